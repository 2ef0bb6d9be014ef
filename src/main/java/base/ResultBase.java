package base;

/**
 * The base of a result: the value it carries and its status code.
 */
public abstract class ResultBase {

    public final Object value;
    public final int code;

    protected ResultBase(Object value, int code) {
        this.value = value;
        this.code = code;
    }
}
