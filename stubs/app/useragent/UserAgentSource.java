// Stands in for Firebase's UserAgentPublisher: found by this type and asked for the user agent.
package app.useragent;

public interface UserAgentSource {
    String getUserAgent();
}
