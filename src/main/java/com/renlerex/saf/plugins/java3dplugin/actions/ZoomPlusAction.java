/*
 * Mirrors ZoomMinusAction on the keypad plus key, stepping the camera the other way. It scales the
 * distance to the centre-picked point, or falls back to a pivot-based pan zoom when nothing is
 * picked.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.plugins.java3dplugin.J3DUtils;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.vecmath.Point3d;

final class ZoomPlusAction
	extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	ZoomPlusAction(ThreeDView view) {
		super(view, "ZoomPlusAction", 0);
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0, false));
	}

	@Override
	public void performAction(final ActionEvent e) {
		super.performAction(e);
		zoom(view, 1.0);
	}

	static void zoom(final ThreeDView view, final double factor) {
		final int x = view.getCanvasPanel().getWidth() / 2;
		final int y = view.getCanvasPanel().getHeight() / 2;
		final Point3d point = new Point3d();
		if (J3DUtils.getPickedPoint(view, x, y, point, null)) {
			// A factor of 1.0 gives 0.9, the counterpart of ZoomMinusAction's 1.1.
			final double zoomPercent = 1.0 - 0.1 * factor;
			view.getCanvasPanel().getCamera().zoomToPoint(point, zoomPercent, false);
		} else {
			PanAction.setPivotPoint(view, true);
			// The step is negated, mirroring the +50 used in ZoomMinusAction.
			PanAction.zoom(view, -50.0 * factor, true);
		}
	}
}
