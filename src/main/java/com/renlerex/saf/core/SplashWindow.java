/*
 * Shows a borderless window that holds one image, centered on the screen. The image constructor
 * starts a worker that waits for the image to load, sizes the window to match it and shows it,
 * unless dispose has already run. paint only draws the image.
 */
package com.renlerex.saf.core;

import com.renlerex.sae.ui.SwingWorker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JWindow;

public class SplashWindow extends JWindow
{
	private Image image;

	public SplashWindow(URL url)
	{
		this(Toolkit.getDefaultToolkit().getImage(url));
	}

	public SplashWindow(Image image)
	{
		this.image = image;
		// Field initializers run before this body, so isDisposed is already false when the worker
		// starts.
		SwingWorker worker = new SwingWorker("Splash")
		{
			@Override
			public Object construct()
			{
				MediaTracker mediaTracker = new MediaTracker(SplashWindow.this);
				mediaTracker.addImage(image, 0);
				try
				{
					mediaTracker.waitForID(0);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				int height = image.getHeight(SplashWindow.this);
				int width = image.getWidth(SplashWindow.this);
				setSize(width, height);
				Dimension screendim = Toolkit.getDefaultToolkit().getScreenSize();Rectangle winDim = getBounds();
				// Centers the window on screen: a 1920x1080 screen and a 400x300 image give the
				// location (760, 390).
				setLocation((screendim.width - winDim.width)/2, (screendim.height - winDim.height)/2);
				if (!isDisposed)
				{
					setVisible(true);
				}
				return null;
			}
		};
		worker.start();
	}

	private transient boolean isDisposed = false;

	@Override
	public void dispose()
	{
		isDisposed = true;
		super.dispose();
	}

	@Override
	public void paint(Graphics g)
	{
		if (image != null)
		{
			g.drawImage(image, 0, 0, this);
		}
	}
}
