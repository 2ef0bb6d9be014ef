package pipeline;

import java.util.LinkedList;

/**
 * The commands a pipeline node has queued for its neighbour, each with the id of the track it is
 * about, taken in the order they were queued.
 */
public final class CommandQueue {

    public final LinkedList<Pair> commands = new LinkedList<>();

    public synchronized void queue(Command command, int trackId) {
        commands.add(new Pair(command, trackId));
    }

    public synchronized Pair dequeue() {
        return commands.poll();
    }

    public synchronized void clear() {
        commands.clear();
    }
}
