// Stands in for Google datatransport's Encoding: the name of the format an event payload is in.
package app.transport;

public final class PayloadEncoding {
    public final String name;

    public PayloadEncoding(String name) {
        this.name = name;
    }
}
