package app.tasks2;

/**
 * A fixed number of the latest call statistics samples. buffer is a float[] for type 3 (audio
 * volumes) and a long[] for type 4 (bitrates); position is the next slot to overwrite, and the
 * writers wrap it to 0 after the last slot.
 */
public final class RingBuffer {

    public final Object buffer;
    public int position;

    public RingBuffer(int capacity, int type) {
        switch (type) {
            case 3:
                this.buffer = new float[capacity];
                break;
            case 4:
                this.buffer = new long[capacity];
                break;
            default:
                throw new IllegalArgumentException("Unknown sample type " + type);
        }
    }
}
