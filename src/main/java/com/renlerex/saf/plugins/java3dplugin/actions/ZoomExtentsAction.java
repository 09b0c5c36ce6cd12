package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * ZoomExtents action. Zooms the view so that everything in the model fits into the view.
 * 
 */
final class ZoomExtentsAction
	extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param view - owner 3D view
	 */
	ZoomExtentsAction(ThreeDView view) {
		super(view, "ZoomExtentsAction", 0);

		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0, true));
	}

	/**
	 * {@inheritDoc}
	 */
	public void performAction(ActionEvent e) {
		super.performAction(e);
		zoomExtents(view, this);
	}

	/**
	 * Zooms to model view seen from current direction but fit to view field size. If model bounds
	 * are undefined (because of no model), then nothing is done.
	 * 
	 * @param view - 3D canvas panel
	 * @param actionForUndo - An action which, when undone, puts the camera in the same position it is
	 *        now or null to prevent the operation from being added to the undo manager.
	 */
	private static void zoomExtents(ThreeDView view, ZoomExtentsAction actionForUndo) {
		// 2000 is only the initial capacity; the list grows as needed.
		ArrayList<IComponent> visible = new ArrayList<IComponent>(2000);
		SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
		ModelClipNode modelClipNode = sceneModel.getModelClipNode();
		/* Collect the visible components. */
		sceneModel.getVisible(visible, true);

		/*
		 * If clipping planes are enabled, the extents of the model must be adjusted. This can be done
		 * by removing the fully clipped components from the list and setting the extents to those of
		 * the visible components, adjusted by the clipping planes.
		 */
		if (modelClipNode.isAnyPlaneEnabled()) {
			// Unclipped components are copied into a new list instead of being removed from
			// visible while iterating over it.
			ArrayList<IComponent> tmp = new ArrayList<IComponent>(visible.size());
			for (IComponent comp : visible) {
				if (!modelClipNode.isClippedComponent(comp)) {
					tmp.add(comp);
				}
			}
			visible = tmp;
		}

		Point3d lower = new Point3d();
		Point3d upper = new Point3d();
		// When the bounds are undefined, nothing changes and no undo entry is recorded.
		if (sceneModel.getBounds(visible, lower, upper)) {
			/*
			 * If clipping planes are enabled, the bounding box needs to be adjusted so that it also
			 * takes the clipping planes into account.
			 */
			if (modelClipNode.isAnyPlaneEnabled()) {
				// The box edges are cut by the clipping planes and a new box is built from what
				// remains, so the box shrinks to the unclipped region.
				Point3d[] tmp = GeomUtils.getBoundingBoxSegments(lower, upper);
				ArrayList<Point3d> segments = new ArrayList<Point3d>(Arrays.asList(tmp));
				modelClipNode.cutWithPlanes(segments);
				Point3d[] array = segments.toArray(new Point3d[segments.size()]);
				GeomUtils.getBoundingBox(array, lower, upper);
			}

			Vector3d dir = new Vector3d();
			Vector3d up = new Vector3d();
			Camera camera = view.getCanvasPanel().getCamera();
			// The current direction and up vector are kept, so only the camera position changes.
			camera.getDirection(dir);
			camera.getUpVector(up);
			// The snapshot must be taken before lookAtBox so that undo restores the earlier
			// camera.
			AnimationKeyFrame before = camera.getAnimationKeyFrame(1000, false);
			camera.lookAtBox(lower, upper, dir, up, true);
			if (actionForUndo != null) {
				view.undoableEditHappened(new UndoableZoomExtents(actionForUndo, before));
			}
		}
	}

	private static final class UndoableZoomExtents
		extends Undoable3dEdit
	{
		private static final long serialVersionUID = 1L;

		private UndoableZoomExtents(
			AbstractSafAction action, AnimationKeyFrame animationKeyFrame)
		{
			super(action, animationKeyFrame);
		}

		@Override
		public void redo() {
			super.redo();
			// Redo recomputes the extents from the current model. Passing null keeps redo from
			// adding another undo entry.
			zoomExtents(Java3dPlugin.getInstance().getThreeDView(), null);
		}

		@Override
		public boolean isValid() {
			// This edit never becomes invalid.
			return true;
		}
	}
}
