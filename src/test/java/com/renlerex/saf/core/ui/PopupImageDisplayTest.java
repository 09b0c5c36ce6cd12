package com.renlerex.saf.core.ui;

import static org.junit.Assert.assertTrue;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A popup shown again stays up past the hide delay of the earlier showing. */
public class PopupImageDisplayTest
{
	@Test
	public void showingAgainOutlivesEarlierHideDelay() throws Exception
	{
		PopupImage popupImage = new PopupImage();
		popupImage.show(new JPanel(), 0, 0, 200);
		popupImage.show(new JPanel(), 0, 0, 0);

		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> { });

		assertTrue(popupImage.isVisible());
		popupImage.hide();
	}
}
