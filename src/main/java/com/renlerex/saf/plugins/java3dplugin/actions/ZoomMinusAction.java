/*
 * Moves the 3D camera one step relative to whatever lies under the canvas centre, on the keypad
 * minus key or when the action runs. The static zoom takes a step factor, so other code can reuse
 * it.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.plugins.java3dplugin.J3DUtils;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.vecmath.Point3d;

final class ZoomMinusAction
        extends ThreeDViewAction
{
    private static final long serialVersionUID = 1L;

    ZoomMinusAction(ThreeDView view)
    {
        super(view, "ZoomMinusAction", 0);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0, false));
    }

    @Override
    public void performAction(final ActionEvent e)
    {
        super.performAction(e);
        zoom(view, 1.0);
    }

    static void zoom(final ThreeDView view, final double factor)
    {
        final int x = view.getCanvasPanel().getWidth() / 2;
        final int y = view.getCanvasPanel().getHeight() / 2;
        final Point3d point = new Point3d();
        if (J3DUtils.getPickedPoint(view, x, y, point, null)) {
            // A factor of 1.0 gives 1.1, the counterpart of the 0.9 used by ZoomPlusAction.
            final double zoomPercent = 1.0 + 0.1 * factor;
            view.getCanvasPanel().getCamera().zoomToPoint(point, zoomPercent, false);
        } else {
            // Nothing lies under the centre, so a pivot is set first for PanAction.zoom to work
            // around.
            PanAction.setPivotPoint(view, true);
            PanAction.zoom(view, 50.0 * factor, true);
        }
    }
}
