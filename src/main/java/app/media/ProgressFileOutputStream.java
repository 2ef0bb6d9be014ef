package app.media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.tasks.BackgroundTask;
import progress.ProgressListener;

/**
 * FileOutputStream that keeps track of how many bytes have been written
 */
public final class ProgressFileOutputStream extends FileOutputStream
{
	/** Different listeners interested in progress updates */
	public final ArrayList<ProgressListener> listeners;

	/** Number of bytes written to the stream */
	public long bytes;
	/** The total number of bytes */
	public long total;
	/** Current progress value between 0 and 1 */
	public float progress;

	/***
	 * Contructor
	 */
	public ProgressFileOutputStream(File file) throws FileNotFoundException
	{
		super(file);
		listeners = new ArrayList<ProgressListener>();
		bytes = 0;
		total = 0;
		progress = 0.0f;
	}

	/***
	 * Close current file stream; an IOException is rethrown unchecked
	 * @see FileOutputStream#close()
	 */
	@Override
	public void close()
	{
		try {
			super.close();

			// Remove all listeners
			synchronized (listeners)
			{
				// Remove all listeners
				listeners.clear();
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	/***
	 * Add listener that will be called when the written data progresses
	 */
	public void addProgressListener(ProgressListener listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
			{
				listeners.add(listener);

				// Notify the current progress
				if (listener != null)
				{
					progress = total < 1 ? 0.0f : (float) bytes / (float) total;

					listener.onProgress(progress);
				}
			}
		}
	}

	/***
	 * Writes number of bytes to the file
	 * @see FileOutputStream#write(byte[], int, int)
	 */
	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException
	{
		super.write(buffer, byteOffset, byteCount);

		// Update the bytes written
		bytes += byteCount;

		// Notify progress listeners
		new Thread(new BackgroundTask(this, 17)).start();
	}

	/***
	 * Rethrows any throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
