package listeners;

/**
 * Implemented by ApiClient. No caller reaches the client through this type, so it declares nothing.
 */
public interface ChatListener2 {
}
