// Stands in for socket.io's Socket: one namespace of a manager's connection, known by its id.
package l6;

public final class x_2 {
    public String id;
}
