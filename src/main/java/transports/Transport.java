package transports;

/**
 * engine.io's Transport as the engine socket reports it on upgrades: the name of the transport
 * ("polling", "websocket").
 */
public final class Transport {
    public final String name;

    public Transport(String name) {
        this.name = name;
    }
}
