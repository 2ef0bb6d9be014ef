package pipeline;

/**
 * A pipeline node that gives data to the next node of a connection.
 */
public interface Source {
}
