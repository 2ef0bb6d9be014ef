package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import app.tasks.BackgroundTask;
import progress.ProgressListener;

/**
 * FileInputStream that holds track of how many bytes have been read
 */
public final class ProgressFileInputStream extends FileInputStream
{
	/** Different listeners interested in progress updates */
	public final ArrayList<ProgressListener> listeners;

	/** Number of bytes read from the stream */
	public long bytes;
	/** The total number of bytes */
	public long total;
	/** Current progress value between 0 and 1 */
	public float progress;

	/***
	 * Contructor
	 */
	public ProgressFileInputStream(File file) throws FileNotFoundException
	{
		super(file);
		listeners = new ArrayList<ProgressListener>();
		bytes = 0;
		total = 0;
		progress = 0.0f;
	}

	/***
	 * Close current file stream
	 * @see FileInputStream#close()
	 */
	@Override
	public void close() throws IOException
	{
		super.close();

		// Remove all listeners
		synchronized (listeners)
		{
			// Remove all listeners
			listeners.clear();
		}
	}

	/***
	 * Add listener that will be called when the read data progresses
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
	 * Read a byte from the file
	 * @see InputStream#read()
	 */
	@Override
	public int read() throws IOException
	{
		int byteVal = super.read();

		if (byteVal != -1)
		{
			// Increment the amount of bytes read
			bytes++;

			// Notify progress listeners
			new Thread(new BackgroundTask(this, 16)).start();
		}
		return byteVal;
	}

	/***
	 * Read number of bytes from file
	 * @see InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
	{
		int bytesRead = super.read(buffer, byteOffset, byteCount);

		if (bytesRead != -1)
		{
			// Update the bytes read
			bytes += bytesRead;
		}
		else
		{
			// There are no more bytes, set the counter on the total
			bytes = total;
		}
		// Notify progress listeners
		new Thread(new BackgroundTask(this, 16)).start();

		return bytesRead;
	}

	/***
	 * Set the total number of bytes that this stream will read
	 */
	public void setTotalBytes(final long total)
	{
		this.total = total;
	}
}
