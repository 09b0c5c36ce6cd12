/*
 * Stream wrapper that counts the bytes passing through read and skip and maps the count onto a
 * progress bar's range. The last mapped value is remembered, so the bar is updated only when the
 * value changes. Each update is handed to invokeLater because Swing components belong to the event
 * dispatch thread.
 */
package com.renlerex.saf.core.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows the progress of reading a stream on a progress bar, as a value between its minimum and
 * maximum in proportion to the bytes read.
 */
public class ProgressBarInputStream extends FilterInputStream
{
    private final long length;
    private final JProgressBar progressBar;
    private long count = 0;
    /**
     * Last value sent to the bar. It starts at the bar's minimum and is used to skip repeated
     * updates.
     */
    private int value;

    /**
     * @param length Number of bytes to be read; 0 or less leaves the bar indeterminate
     */
    public ProgressBarInputStream(InputStream in, long length, final JProgressBar progressBar)
    {
        super(in);
        this.length = length;
        this.progressBar = progressBar;
        this.value = progressBar.getMinimum();
        // With no known length, the bar's indeterminate state is left as it is and progress never
        // updates it.
        if (length > 0)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(progressBar.getMinimum());
                }
            });
        }
    }

    private void progress(long n)
    {
        if (n > 0 && length > 0)
        {
            count += n;
            int min = progressBar.getMinimum();
            // Example: minimum 0, maximum 100, length 2000 and 500 bytes read give 0 + 500 * 100 /
            // 2000 = 25. Capping count at length holds the value at the maximum if more bytes
            // arrive than expected. The product is computed in long.
            final int v = min + (int)(Math.min(count, length) * (progressBar.getMaximum() - min) / length);
            if (v != value)
            {
                value = v;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        progressBar.setValue(v);
                    }
                });
            }
        }
    }

    @Override
    public int read() throws IOException
    {
        int b = super.read();
        // At end of stream read returns -1, which counts no byte.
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
}
