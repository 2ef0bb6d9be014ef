package engine;

/**
 * States of an engine socket (engine.io's Socket.ReadyState, merged by R8).
 */
public enum ReadyState {
    OPENING, OPEN, CLOSING, CLOSED
}
