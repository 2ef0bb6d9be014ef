// Stands in for the library argument type that app.text.TextUtil.checkNotNull checks for null; no member of it is called.
package args;

public interface RequiredValue {
}
