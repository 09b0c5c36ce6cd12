/*
 * Swing panel implementing Canvas that reports a fixed 400 by 400 size and does nothing for
 * rendering, focus or destroy calls.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.Canvas;

import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class StubCanvas extends JPanel implements Canvas {
	private static final long serialVersionUID = 1L;

	@Override
	public void destroy() {
	}

	@Override
	public BufferedImage getCapturedImage() {
		// A new blank ARGB image on each call, sized like getWidth and getHeight; every pixel
		// starts fully transparent.
		return new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Overrides the JPanel size getter, so the reported size stays 400 whatever bounds layout
	 * gives the panel.
	 */
	@Override
	public int getHeight() {
		return 400;
	}

	@Override
	public int getWidth() {
		return 400;
	}

	@Override
	public void postRender() {
	}

	@Override
	public void renderOnce() {
	}

	@Override
	public void renderOnceLater() {
	}

	@Override
	public void requestFocus() {
	}

	@Override
	public void startRenderer() {
	}

	@Override
	public void stopRenderer() {
	}

}
