package reflection;

/**
 * Makes a new instance of the type it was built for.
 */
public interface Callback {
    Object newInstance();
}
