package builders;

/**
 * Makes the sign-in client for a set of scopes; DispatchTask only reads the one SignInHandler
 * holds, and nothing here asks it for a client.
 */
public interface ClientFactory {
}
