package transports;

/**
 * engine.io's Transport as the engine socket reports it on upgrades; the app reads nothing from it.
 */
public final class Transport {
}
