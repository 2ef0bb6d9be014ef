// Stands in for socket.io's Socket: one namespace of a manager's connection.
package l6;

public final class x_2 {
    public final String nsp;
    public String id;

    public x_2(String nsp) {
        this.nsp = nsp;
    }
}
