package lazy;

/**
 * Gives an instance of a service.
 */
public interface ServiceProvider {
    Object get();
}
