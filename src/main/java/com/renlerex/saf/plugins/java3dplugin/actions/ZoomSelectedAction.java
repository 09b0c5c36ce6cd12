package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * ZoomSelected action. Zooms the view so that all the selected components fit into the view.
 * 
 */
final class ZoomSelectedAction
	extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the same view that is passed to the superclass constructor.
	 */
	private final ThreeDView view;

	/**
	 * @param view - owner 3D view
	 */
	ZoomSelectedAction(ThreeDView view) {
		super(view, "ZoomSelectedAction", 0);
		this.view = view;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void performAction(ActionEvent e) {
		zoomSelected(view, this);
	}

	/**
	 * Zooms to model view seen from current direction but fit to view field size. If model bounds
	 * are undefined (because of no model or no selection exists), then nothing is done.
	 * 
	 * @param view - 3D canvas panel
	 * @param actionForUndo - An action which, when undone, puts the camera in the same position it is
	 *        now or null to prevent the operation from being added to the undo manager.
	 */
	private static void zoomSelected(ThreeDView view, ZoomSelectedAction actionForUndo) {
		Collection<IComponent> selection = SelectionPlugin.getInstance().getSelection();
		// An empty selection only shows a message, and only when called from the action; redo
		// passes null and stays silent.
		if (selection.isEmpty()) {
			if (actionForUndo != null) {
				// The dialog is shown later on the event thread, after the current event has
				// finished.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						String title = (String) actionForUndo.getValue(Action.SHORT_DESCRIPTION);
						String message = Java3dPlugin.getInstance().getString(
								"ZoomSelectedAction.SELECTION_MESSAGE");
						JOptionPane.showMessageDialog(view.getCanvasPanel(), message, title,
								JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		} else {
			SceneModel sceneModel = Java3dPlugin.getInstance().getSceneModel();
			ModelClipNode modelClipNode = sceneModel.getModelClipNode();

			/*
			 * If clipping planes are enabled, the extents of the model must be adjusted. This can be done
			 * by removing the fully clipped components from the list and setting the extents to those of
			 * the visible components, adjusted by the clipping planes.
			 */
			if (modelClipNode.isAnyPlaneEnabled()){
				// The unclipped components go into a new list, so the collection returned by
				// SelectionPlugin is not modified.
				ArrayList<IComponent> tmp = new ArrayList<IComponent>(selection.size());
				for (IComponent comp : selection) {
					if (!modelClipNode.isClippedComponent(comp)) {
						tmp.add(comp);
					}
				}
				selection = tmp;
			}

			Point3d lower = new Point3d();
			Point3d upper = new Point3d();
			// When no bounds can be computed, the camera and undo history stay unchanged.
			if (sceneModel.getBounds(selection, lower, upper)) {
				/*
				 * If clipping planes are enabled, the bounding box needs to be adjusted so that it also
				 * takes the clipping planes into account.
				 */
				if (modelClipNode.isAnyPlaneEnabled()) {
					// The box is cut by the clipping planes and rebuilt from the remaining segment
					// points.
					Point3d[] tmp = GeomUtils.getBoundingBoxSegments(lower,upper);
					ArrayList<Point3d> segments = new ArrayList<Point3d>(Arrays.asList(tmp));
					modelClipNode.cutWithPlanes(segments);
					Point3d[] array = segments.toArray(new Point3d[segments.size()]);
					GeomUtils.getBoundingBox(array, lower, upper);
				}
				
				Vector3d dir = new Vector3d();
				Vector3d up = new Vector3d();
				Camera camera = view.getCanvasPanel().getCamera();
				// The viewing direction and up vector are kept; only the camera position is fitted
				// to the box.
				camera.getDirection(dir);
				camera.getUpVector(up);
				// The snapshot must be taken before lookAtBox so that undo restores the earlier
				// camera.
				AnimationKeyFrame before = camera.getAnimationKeyFrame(1000, false);
				camera.lookAtBox(lower, upper, dir, up, true);
				if (actionForUndo != null) {
					view.undoableEditHappened(new UndoableZoomSelectedAction(actionForUndo, before));
				}
			}
		}
	}

	/**
	 * Undoable edit class for ZoomSelectedAction
	 */
	private static final class UndoableZoomSelectedAction
		extends Undoable3dEdit
	{
		private static final long serialVersionUID = 1L;

		private UndoableZoomSelectedAction(
				AbstractSafAction action, AnimationKeyFrame animationKeyFrame) {
			super(action, animationKeyFrame);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void redo() {
			super.redo();
			// Redo zooms to whatever is selected at redo time. Passing null stops it from adding a
			// new undo entry or showing a dialog.
			zoomSelected(Java3dPlugin.getInstance().getThreeDView(), null);
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isValid() {
			// This edit never becomes invalid.
			return true;
		}
	}
}
