/*
 * Appends one positive bitrate sample to a window's video ring buffer in mode 0, or to its audio
 * ring buffer otherwise, running from the window's message queue.
 */
package app.call;

import app.tasks2.RingBuffer;

public final class StatsSampleTask implements Runnable {

    public final int mode;
    public final long value;
    public final StatsCallback owner;

    public StatsSampleTask(StatsCallback owner, long value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                RingBuffer buffer = ((CallWindowView)owner.target).videoBitrates;
                long[] data = (long[])buffer.buffer;
                int position = buffer.position;
                buffer.position = position + 1;
                data[position] = value;
                // The write position wraps to zero after the last slot: with a 10-slot array, the
                // sample written at index 9 resets it, and the next sample overwrites index 0.
                if (position + 1 >= data.length) {
                    buffer.position = 0;
                }
                break;
            }
            default: {
                RingBuffer buffer = ((CallWindowView)owner.target).audioBitrates;
                long[] data = (long[])buffer.buffer;
                int position = buffer.position;
                buffer.position = position + 1;
                data[position] = value;
                if (position + 1 >= data.length) {
                    buffer.position = 0;
                }
                break;
            }
        }
    }
}
