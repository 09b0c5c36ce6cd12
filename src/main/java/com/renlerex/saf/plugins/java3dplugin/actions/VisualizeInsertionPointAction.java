/*
 * An action that draws a temporary axis triad, either at the world origin or at the insertion
 * point of the entity under the popup's mouse position. Each axis becomes a coloured arrow made of
 * line segments plus two text labels that face opposite ways. The point's coordinates are shown in
 * the status bar, an undoable edit that removes or re-adds the drawn entities is registered, and
 * the camera then zooms to a box around the point. When origin is false, setPopupMouseEvent has to
 * be called before performAction, because the picked position is read from that event.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

final class VisualizeInsertionPointAction extends ThreeDViewAction {

	/**
	 * In origin mode this identity matrix maps the origin to (0,0,0) and leaves the world axes
	 * unchanged.
	 */
	private final static TransformationMatrix IDENTITYMATRIX = new TransformationMatrix();
	private static final long serialVersionUID = 1L;
	private final String insertionPointInfo;
	private static final Color3f X_COLOR = new Color3f(new Color(200, 50, 50));
	private static final Color3f Y_COLOR = new Color3f(new Color(50, 200, 50));
	private static final Color3f Z_COLOR = new Color3f(new Color(50, 50, 200));
	/**
	 * Only its x and y coordinates are used, for picking in insertion-point mode.
	 */
	private MouseEvent mouseEvent;
	private final boolean origin;

	VisualizeInsertionPointAction(final ThreeDView view, boolean origin) {
		super(view, origin ? "VisualizeOriginPointAction" : "VisualizeInsertionPointAction", 0);
		this.origin = origin;
		insertionPointInfo = Java3dPlugin.getInstance().getString(origin ? "VisualizeOriginPointAction.INFO" : "VisualizeInsertionPointAction.INFO");
		setEnabled(true);
	}

	void setPopupMouseEvent(final MouseEvent mouseEvent) {
		this.mouseEvent = mouseEvent;
	}

	@Override
	public void performAction(final ActionEvent event) {
		if (origin) {
			visualizeAxis(IDENTITYMATRIX);
		} else {
			final int mx = mouseEvent.getX();
			final int my = mouseEvent.getY();
			final IComponent component = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(mx, my);
			// If the pick finds nothing or a component that is not an SEntity, nothing is drawn
			// and no edit is registered.
			if (component instanceof SEntity) {
				final SEntity entity = (SEntity) component;
				final TransformationMatrix entityTransformation = entity.getGlobalTransformation();
				visualizeAxis(entityTransformation);
			}
		}

	}

	private void visualizeAxis(final TransformationMatrix entityTransformation) {
		final ArrayList<VisualizationEntity> addedVizEntities = new ArrayList<>();
		final Point3d o = new Point3d();
		final Vector3d x = new Vector3d();
		final Vector3d y = new Vector3d();
		final Vector3d z = new Vector3d();
		final Point3d tx = new Point3d();
		final Point3d ty = new Point3d();
		final Point3d tz = new Point3d();
		
		getPointAndDirections(entityTransformation, o, x, y, z);
			
		final Point3d cameraPosition = new Point3d();
		view.getCanvasPanel().getCamera().getPosition(cameraPosition);
		final double distance = cameraPosition.distance(o);
		// For example, a distance of 5000 gives 500, a distance of 1000 gives 100, which is
		// clamped up to 200, and a distance of 50000 is clamped down to 2000.
		final double s = Math.min(2000, Math.max(200, 0.1 * distance)); // Visualization length 10 % of camera distance, clamped between 200 and 2000
		
		// The second direction sets the plane of the arrowhead, so the x head lies in the x–y
		// plane, the y head in the y–z plane and the z head in the z–x plane.
		final Point3d[] lines_x = getLinesAndTextPoint(o, x, y, s, tx);
		createLineVisualization(lines_x, X_COLOR, addedVizEntities);
			
		final Point3d[] lines_y = getLinesAndTextPoint(o, y, z, s, ty);
		createLineVisualization(lines_y, Y_COLOR, addedVizEntities);
		
		final Point3d[] lines_z = getLinesAndTextPoint(o, z, x, s, tz);
		createLineVisualization(lines_z, Z_COLOR, addedVizEntities);
		
		// Each label gets a facing normal and an up vector taken from the other two axes, and its
		// position comes from the matching arrow call above.
		createTextVisualization(z, y, s, tx, addedVizEntities,X_COLOR, "x");
		createTextVisualization(x, z, s, ty, addedVizEntities,Y_COLOR, "y");
		createTextVisualization(y, z, s, tz, addedVizEntities,Z_COLOR, "z");
		final LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
		final String text = insertionPointInfo + ": (" + lf.format(o.x) + ", " + lf.format(o.y) + ", " + lf.format(o.z) + ")";

		Application.getApplication().getStatus().setInfoText(text);
		
		// The list handed to the edit is the same one the entities were added to, so undo and redo
		// act on exactly the entities drawn here.
		view.undoableEditHappened(new UndoableVisualizeInsertionPointAction(this, addedVizEntities));
		
		// Zoom to Visualization
		final double t = 2000; // Half size of the box around the point
		// The zoom box spans 4000 units per axis centred on the point, whatever the arrow length s
		// is.
		final Point3d max = new Point3d(o.x + t, o.y + t, o.z + t);
		final Point3d min = new Point3d(o.x - t, o.y - t, o.z - t);
		view.getCanvasPanel().getCamera().lookAtBox(min, max, true);
	}

	private void createTextVisualization(final Vector3d normal, final Vector3d up, final double scale, final Point3d textPoint,
			final ArrayList<VisualizationEntity> addedVizEntities, final Color3f color, final String text) {
		// The label height is a fifth of the arrow length, for example 100 when s is 500; the
		// second label uses the reversed normal so that the text can be read from both sides.
		final TextEntity tx_z1 = new TextEntity(text, TextEntity.DEFAULT_FONT, color, (float) (scale / 5.0), 0.0F, normal, up, new Vector3d(textPoint));
		final TextEntity tx_z2 = new TextEntity(text, TextEntity.DEFAULT_FONT, color, (float) (scale / 5.0), 0.0F, new Vector3d(-normal.x, -normal.y, -normal.z), up,
				new Vector3d(textPoint));
		
		
		// Display Text
		VisualizationPlugin.getInstance().visualize(tx_z1);
		VisualizationPlugin.getInstance().visualize(tx_z2);
		
		// Set UserData to access Visualization for Undo
		tx_z1.setUserData("InsertionPoint" + System.currentTimeMillis());
		tx_z2.setUserData("InsertionPoint" + System.currentTimeMillis());
		addedVizEntities.add(tx_z1);
		addedVizEntities.add(tx_z2);
	}

	private void createLineVisualization(final Point3d[] lineSegments, final Color3f color, final ArrayList<VisualizationEntity> addedVizEntities) {
		// Origin arrows are drawn 6 units wide and insertion-point arrows 3 units wide.
		final LineArrayEntity line = new LineArrayEntity(lineSegments, color, 0.0F, origin ? 6.0F : 3.0F); // Origin is drawn with thicker lines
		line.setPatternScaleFactor(5);
		
		// Set UserData to access Visualization for Undo
		line.setUserData("InsertionPoint" + System.currentTimeMillis());
		
		// Display Line
		VisualizationPlugin.getInstance().visualize(line);
		addedVizEntities.add(line);
	}

	/*
	 * Creates the line segments representing an x,y or z arrow.
	 */
	private Point3d[] getLinesAndTextPoint(final Point3d orig, final Vector3d lineDir, final Vector3d orthogonalDir, final double scale, final Point3d textPoint) {
		final Point3d px = getPointAtDistance(orig, lineDir, scale);
		// The arrow also extends into the negative direction
		final Point3d ox = getPointAtDistance(orig, lineDir, -(origin ? 0.6 : 0.4) * scale);
		// Create two arrowhead sides at 90 % of the arrow length
		final Point3d sidePoint1 = getArrowSidePoint(orig, lineDir, orthogonalDir, scale, true);
		final Point3d sidePoint2 = getArrowSidePoint(orig, lineDir, orthogonalDir, scale,false);

		// Position of the axis label near the arrow tip
		textPoint.set(getTextPosition(orig, lineDir, orthogonalDir, scale));

		// Consecutive pairs form the segments: the shaft from ox to px, then the two head strokes
		// from px to each side point.
		final Point3d[] lines_x = { ox, px, px, sidePoint1, px, sidePoint2 };

		return lines_x;
	}

	/*
	 * Calculates a Text position given origin of arrow, direction, orthogonal direction (up) and scale
	 */
	private Point3d getTextPosition(final Point3d orig, final Vector3d arrowDir, final Vector3d orthoDir, final double scale) {
		// The result is orig + 0.8325·scale·arrowDir + 0.09·scale·orthoDir; with scale 500 the
		// label sits 416.25 along the arrow and 45 to its side.
		final Point3d tx = new Point3d(arrowDir);
		tx.scale(9.25);
		tx.add(orthoDir);
		tx.scale(0.09);
		tx.scale(scale);
		tx.add(orig);
		return tx;
	}
	/*
	 * Calculates the point of one side of the arrowhead, offset along the orthogonal direction
	 */
	private Point3d getArrowSidePoint(final Point3d orig, final Vector3d arrowDir, final Vector3d orthogonalDir, final double scale, boolean left) {
		// The result is orig + 0.9·scale·arrowDir ± 0.1·scale·orthogonalDir; with scale 200 each
		// head stroke ends 180 along the arrow and 20 to either side.
		final Point3d arrowSidePoint = new Point3d(arrowDir);
		arrowSidePoint.scale(9.0); 
		if (left) {
			arrowSidePoint.add(orthogonalDir);
		} else {
			arrowSidePoint.sub(orthogonalDir);
		}
		arrowSidePoint.scale(0.1);
		arrowSidePoint.scale(scale);
		arrowSidePoint.add(orig);
		return arrowSidePoint;
	}

	/*
	 * Scale Vector from point by given scale
	 */
	private Point3d getPointAtDistance(final Point3d o, final Vector3d x, final double s) {
		// For example, o (1,2,3), x (0,1,0) and s 10 give (1,12,3).
		return new Point3d(o.x + s * x.x, o.y + s * x.y, o.z + s * x.z);
	}

	/*
	 * Get Coordinate Vectors from transformation Matrix
	 */
	private void getPointAndDirections(final TransformationMatrix entityTransformation, final Point3d o, final Vector3d x, final Vector3d y, final Vector3d z) {
		// Origin of transformation
		o.set(0, 0, 0);
		// x,y,z of matrix
		x.set(1, 0, 0);
		y.set(0, 1, 0);
		z.set(0, 0, 1);
		// set values to actual transformation
		entityTransformation.transform(o);
		entityTransformation.transform(x);
		entityTransformation.transform(y);
		entityTransformation.transform(z);
		// normalize x,y,z
		x.normalize();
		y.normalize();
		z.normalize();
	}

	private static final class UndoableVisualizeInsertionPointAction extends Undoable3dEdit {
		private static final long serialVersionUID = 1L;
		final private ArrayList<VisualizationEntity> entities;

		private UndoableVisualizeInsertionPointAction(final VisualizeInsertionPointAction action, final ArrayList<VisualizationEntity> vizEntities) {
			super(action);
			entities = vizEntities;
		}

		@Override
		public void undo() {
			// Undo removes each entity through the scene model by its user-data key; redo
			// visualizes the same entity objects again.
			super.undo();
			for (final VisualizationEntity entity : entities) {
				Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualization(entity.getUserData());
			}
		}

		@Override
		public void redo() {
			super.redo();
			for (final VisualizationEntity entity : entities) {
				VisualizationPlugin.getInstance().visualize(entity);
			}
		}

		@Override
		public boolean isValid() {
			return true;
		}
	}
}
