/*
 * Checks PopupImage against the Swing event thread in three ways. A second show must keep the
 * popup visible past the delay of the first. showAbove must keep the window's bottom edge at or
 * above the given point, even after the text grows. showAbove and showBelow called from the test
 * thread must mark components dirty only on the event thread. Each test waits for queued event
 * work with an empty invokeAndWait before asserting, and ends with hide.
 */
package com.renlerex.saf.core.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A popup shown again stays up past the hide delay of the earlier showing. */
public class PopupImageDisplayTest
{
	@Test
	public void showingAgainOutlivesEarlierHideDelay() throws Exception
	{
		PopupImage popupImage = new PopupImage();
		// Two shows in a row with different last arguments. The assertion below fails if anything
		// the first show scheduled still hides the popup after the second.
		popupImage.show(new JPanel(), 0, 0, 200);
		popupImage.show(new JPanel(), 0, 0, 0);

		// The sleep lasts a full second, well past the first show's 200. The empty invokeAndWait
		// then runs event-thread work already queued, such as a timer's hide, before visibility is
		// read.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> { });

		assertTrue(popupImage.isVisible());
		popupImage.hide();
	}

	/** showAbove keeps the whole popup above the point, on the first showing and after the text grew. */
	@Test
	public void showAboveEndsAboveThePoint() throws Exception
	{
		PopupImage popupImage = new PopupImage();
		// A 100 by 50 image gives the popup a fixed height besides its text.
		popupImage.setImage(new ImageIcon(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB)));
		Point point = new Point(640, 600);
		// The second text has six lines against two, so the popup grows between showings and
		// showAbove must move it further up.
		for (String text : new String[] { "one<br>two", "one<br>two<br>three<br>four<br>five<br>six" })
		{
			popupImage.setText(text);
			SwingUtilities.invokeAndWait(() -> popupImage.showAbove(point, 0, SwingConstants.CENTER));
			// A one-element array lets the lambda on the event thread hand the bounds back. The
			// loop keeps the bounds of the last showing window, so the popup must be the only
			// window showing.
			Rectangle[] bounds = new Rectangle[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
				{
					if (window.isShowing())
					{
						bounds[0] = window.getBounds();
					}
				}
			});
			// The bottom edge, y + height, may touch point.y (600) but not pass it.
			assertTrue(text + ": " + bounds[0], bounds[0].y + bounds[0].height <= point.y);
		}
		popupImage.hide();
	}

	/** showAbove and showBelow called from another thread change the shown components on the event thread only. */
	@Test
	public void showFromOtherThreadChangesComponentsOnEventThread() throws Exception
	{
		PopupImage popupImage = new PopupImage();
		popupImage.setHeaderText("first");
		// The popup is shown once and the queue drained, so the calls below change an already
		// shown popup.
		popupImage.showBelow(new Point(100, 100), 0);
		SwingUtilities.invokeAndWait(() -> { });
		AtomicBoolean offEventThread = new AtomicBoolean();
		// The current manager is kept so the finally block can restore it; otherwise later code
		// would keep the recording manager.
		RepaintManager manager = RepaintManager.currentManager((JComponent) null);
		RepaintManager.setCurrentManager(new RepaintManager()
		{
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
			{
				// compareAndSet from false latches the first off-thread dirty region: once true,
				// the flag stays true.
				offEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try
		{
			// These calls run on the test thread, so any component change they made directly would
			// add a dirty region off the event thread.
			popupImage.setHeaderText("second");
			popupImage.showAbove(new Point(300, 300), 0);
			popupImage.setHeaderText("third");
			popupImage.showBelow(new Point(100, 100), 0);
			// Two drains give work queued by the tasks of the first drain its turn as well before
			// the manager is restored.
			SwingUtilities.invokeAndWait(() -> { });
			SwingUtilities.invokeAndWait(() -> { });
		}
		finally
		{
			RepaintManager.setCurrentManager(manager);
		}
		assertFalse(offEventThread.get());
		popupImage.hide();
	}
}
