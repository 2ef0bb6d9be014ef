// Stands in for okhttp's header checks (private in Headers): a name is non-empty printable ASCII
// without spaces; a value is printable ASCII or tab.
package k7;

public final class v_2 {

    private v_2() {
    }

    public static void a(String name) {
        if (name == null) {
            throw new NullPointerException("header without a name");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("header with an empty name");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c <= ' ' || c >= '\u007f') {
                throw new IllegalArgumentException("header name " + name + " holds char " + (int) c + " at " + i);
            }
        }
    }

    public static void b(String value, String name) {
        if (value == null) {
            throw new NullPointerException("header " + name + " without a value");
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c < ' ' && c != '\t') || c >= '\u007f') {
                throw new IllegalArgumentException("header " + name + " holds char " + (int) c + " at " + i + " of its value");
            }
        }
    }
}
