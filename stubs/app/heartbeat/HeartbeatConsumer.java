// Stands in for Firebase's HeartBeatConsumer: a marker a component carries to ask for heartbeats.
package app.heartbeat;

public interface HeartbeatConsumer {
    // A marker only: components are found by this type.
}
