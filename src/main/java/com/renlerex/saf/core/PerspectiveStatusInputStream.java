package com.renlerex.saf.core;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Shows the progress of reading a stream, in percent of its length, on the status bar of the
 * application. The progress ends when the stream is closed.
 */
public class PerspectiveStatusInputStream extends FilterInputStream
{
	private final String label;
	private final long length;
	private final PerspectiveStatus status;
	private long count = 0;
	private int percent = 0;

	/**
	 * The length is the number of bytes available when the stream is created.
	 */
	public PerspectiveStatusInputStream(String label, BufferedInputStream in) throws IOException
	{
		this(label, in.available(), in);
	}

	/**
	 * @param label Name of the progress on the status bar
	 * @param length Number of bytes to be read, or 0 if unknown
	 * @param in Stream to read
	 */
	public PerspectiveStatusInputStream(String label, long length, BufferedInputStream in)
	{
		super(in);
		this.label = label;
		this.length = length;
		this.status = Application.getApplication().getStatus();
		status.startProgress(label, length > 0 ? 100 : 0);
	}

	private void progress(long n)
	{
		if (n > 0 && length > 0)
		{
			count += n;
			int p = (int)Math.min(100, count * 100 / length);
			if (p != percent)
			{
				percent = p;
				status.updateProgress(label, p);
			}
		}
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		progress(b != -1 ? 1 : 0);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		int n = super.read(b, off, len);
		progress(n);
		return n;
	}

	@Override
	public long skip(long n) throws IOException
	{
		long skipped = super.skip(n);
		progress(skipped);
		return skipped;
	}

	@Override
	public void close() throws IOException
	{
		super.close();
		status.endProgress(label);
	}
}
