package connection;

/**
 * Names one API a client connects to; ApiManager keeps one client connection per key. The app
 * makes no key of its own.
 */
public final class ApiKey {
}
