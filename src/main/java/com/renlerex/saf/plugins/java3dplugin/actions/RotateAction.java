package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * An action for rotating the camera around a pivot point.
 */
final class RotateAction
    extends NavigationBehaviorAction
{
	private static final long serialVersionUID = 1L;

    private final String info = Java3dPlugin.getInstance()
            .getResources().getString("RotateAction.INFO");

	private static final String PIVOT_KEY = "Pivot";


	// Estimated distance from the camera to the pivot point
	private static double cameraPivotDistance = 1000;

	// Circles denoting the selected rotation point
	private static VisualizationEntity visualization = null;

	static final Cursor ROTATE_CURSOR;
	static {
		ImageIcon icon = Icons.getIcon("/icons/3d/spin_cursor_32x32.png");

		ROTATE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
		    icon.getImage(), new Point(16, 16), "rotateCursor");
	}

	RotateAction(ThreeDView view, BehaviorActionGroup group) {
		super(view, "RotateAction", 0, group);

        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_2, 0,
            true));
	}

    @Override
    public void performAction(ActionEvent e) {
        super.performAction(e);
        Application.getApplication().getStatus().setInfoText(info);
        Application.getApplication().getStatus().updateIndicator("Location",
            "");
    }

	private boolean visualizePivot = false;
	private static final Color3f MAGENTA = new Color3f(1F, 0F, 1F);

	/**
	 * @see NavigationBehaviorAction#processMouseEvent(MouseEvent, MouseEvent)
	 */
	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED &&
		    SwingUtilities.isLeftMouseButton(event)) {
			// choose the new pivot point
			Point3d newPivot = getBestPivotPoint(event);

			setPivotPoint(view, newPivot);

			// A press only arms the marker. It appears on the first rotating drag, so a plain
			// click never shows it.
			visualizePivot = true;
		} else if (event.getID() == MouseEvent.MOUSE_RELEASED &&
			SwingUtilities.isLeftMouseButton(event)) {
			// hide the temporary visualization of pivot point
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			visualizePivot(false);
		} else if (event.getID() == MouseEvent.MOUSE_DRAGGED &&
		    lastEvent.getID() == MouseEvent.MOUSE_DRAGGED &&
		    SwingUtilities.isLeftMouseButton(event) &&
		    SwingUtilities.isLeftMouseButton(lastEvent)) {
			// else complete last mouse drag with a rotation
			if (visualizePivot) {
				visualizePivot(true);
				// Cleared so the marker is sent to the visualizer once per press, not on every
				// drag.
				visualizePivot = false;
			}
			// Deltas are previous minus current: moving from x 120 to x 130 gives dx -10.
			double dx = lastEvent.getX() - event.getX();
			double dy = lastEvent.getY() - event.getY();
			setCursor(ROTATE_CURSOR);
			rotate(view, dx, dy);
		} else {
			super.processMouseEvent(event, lastEvent);
		}
	}

	/**
	 * Rotates the camera based on mouse movement direction and distance.
	 *
	 * @param view A view.
	 * @param dx The horizontal mouse movement (screen coordinates).
	 * @param dy The vertical mouse movement (screen coordinates).
	 */
	static void rotate(ThreeDView view, double dx, double dy) {
		view.getCanvasPanel().getCamera().pivotAroundPoint(dx, dy, pivotPoint);
	}

	/**
	 * Sets the pivot point visible or invisible.
	 *
	 * @param enable If true, make the pivot visible.
	 */
	static void visualizePivot(boolean enable) {
		if (enable) {
			VisualizationPlugin.getInstance().getVisualizer().visualize(
			    visualization);
		} else {
			Java3dPlugin.getInstance().getSceneModel()
		    	.removeTemporaryVisualization(PIVOT_KEY);
		}
	}

	/**
	 * Sets a new pivot point for the camera.
	 *
	 * @param view A view.
	 *
	 * @param newPivotPoint The new pivot point.
	 */
	static void setPivotPoint(ThreeDView view, Point3d newPivotPoint) {
		Point3d cameraPosition = new Point3d();
		view.getCanvasPanel().getCamera().getPosition(cameraPosition);

		double distance = cameraPosition.distance(newPivotPoint);

		// The pivot and its marker are rebuilt only if no marker exists yet, the new point differs
		// from the old by more than 10 on some axis, or the camera distance changed by more than
		// 1000. Smaller changes keep the old pivot.
		if (visualization == null ||
		    !pivotPoint.epsilonEquals(newPivotPoint, 10) ||
		    Math.abs(cameraPivotDistance - distance) > 1000) {
			pivotPoint.set(newPivotPoint);
			cameraPivotDistance = distance;
			resetPivotVisualization(newPivotPoint, distance);
		}
	}

	private static void resetPivotVisualization(Point3d newPivotPoint,
	    double distance) {

		ArrayList<Point3d> points = new ArrayList<Point3d>();

		int t = 32;
		// The radius grows with distance but never drops below 100. At distance 50000 it is 500;
		// at 5000 it is 100, not 50.
		double size = Math.max(0.01 * distance, 100);

		double lastCos = Math.cos(0) * size;
		double lastSin = Math.sin(0) * size;

		double step = Math.PI * 2 / t;
		// Builds three circles in the XY, YZ and XZ planes from 32 chords each. Every pass adds
		// one segment per circle, 192 points in all.
		for (int i = 1; i <= t; i++) {
			double angle = i * step;

			double cos = Math.cos(angle) * size;
			double sin = Math.sin(angle) * size;

			points.add(new Point3d(lastCos, lastSin, 0));
			points.add(new Point3d(cos, sin, 0));

			points.add(new Point3d(0, lastCos, lastSin));
			points.add(new Point3d(0, cos, sin));

			points.add(new Point3d(lastCos, 0, lastSin));
			points.add(new Point3d(cos, 0, sin));

			lastCos = cos;
			lastSin = sin;
		}

		visualization = new LineArrayEntity(points, MAGENTA, 0, 2);
		// pivotPoint is assigned in setPivotPoint before this call, so the circles are centred on
		// the new pivot.
		visualization.setTranslation(pivotPoint);
		visualization.setUseClipping(false);
		// visualizePivot(false) passes this key to removeTemporaryVisualization to remove the
		// marker.
		visualization.setUserData(PIVOT_KEY);
	}
}
