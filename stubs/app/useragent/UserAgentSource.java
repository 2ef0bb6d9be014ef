// Stands in for Firebase's user agent publisher: the heartbeat controller is handed a provider of
// this type and asks nothing of it here.
package app.useragent;

public interface UserAgentSource {
}
