/*
 * Lets the user measure between two picked spots in the 3D view and turns each pair of picks into
 * a dimension. Left clicks collect snapping objects in snaps; the first pick is marked in red and
 * enables the cancel action, and the second builds a dimension, records an undo edit and fires a
 * DimensionDone event. Mouse moves draw a yellow rollover snap and, once one pick exists, a
 * preview dimension without text. All in-progress visuals live under the two temporary keys and
 * are removed by restartDimension, listenerChanged and visualizeDimension.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.J3DUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.Dimension;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingObject;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingPoint;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingType;
import com.renlerex.saf.plugins.java3dplugin.ui.DimensionDialog;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * Inserts dimension measurements between different components
 */
public final class DimensionAction extends PointingBehaviorAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Clicked snapping objects in click order; only the first two are used, and the list is
	 * cleared as soon as a second one is added.
	 */
	private final Vector<SnappingObject> snaps = new Vector<>();
	private final String info1 = Java3dPlugin.getInstance().getString("DimensionAction.Step1.Info"); //$NON-NLS-1$
	private final String info2 = Java3dPlugin.getInstance().getString("DimensionAction.Step2.Info"); //$NON-NLS-1$
	private final CancelDimensionAction cancelDimensionAction;
	private final RemoveAllDimensionsAction removeAllDimensionsAction;
	private final JCheckBoxMenuItem showDialogItem;

	/**
	 * Key for the yellow hover marker and the preview dimension; each mouse move removes and
	 * redraws everything under it.
	 */
	private static final String ROLLOVER_SNAP_KEY = "RollOverSnap";
	/**
	 * Key for the red marker of the first pick; it is removed once the dimension is made or the
	 * pick is reset.
	 */
	private static final String CLICKED_SNAP_KEY = "ClickedSnap";

	DimensionAction(ThreeDView view, BehaviorActionGroup group)
	{
		super(view, "DimensionAction", 0, group); //$NON-NLS-1$
		this.cancelDimensionAction = new CancelDimensionAction();
		this.removeAllDimensionsAction = new RemoveAllDimensionsAction();
		// Key 9 triggers the action on key release, since the last argument of getKeyStroke is
		// true.
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_9, 0, true));

		String name = Java3dPlugin.getInstance().getString("Settings.show-dimension-dialog.NAME"); //$NON-NLS-1$
		String tooltip = Java3dPlugin.getInstance().getString(
			"Settings.show-dimension-dialog.SHORT_DESCRIPTION"); //$NON-NLS-1$
		showDialogItem = new JCheckBoxMenuItem(name);
		showDialogItem.setToolTipText(tooltip);
		// The checkbox writes straight into the plugin setting, which processMouseEvent reads on
		// every click to decide whether the locking type is set automatically.
		showDialogItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Java3dPlugin.getInstance().showDimensionDialog.setValue(showDialogItem.isSelected());
			}
		});
	}


	@Override
	public void performAction(ActionEvent e)
	{
		// The pick is reset only when popupEvent is null, so a first pick made before a
		// popup-driven invocation is kept.
		if (popupEvent == null) {
			restartDimension();
		}
		super.performAction(e);
	}


	/**
	 * Returns to step one: shows the first hint, drops both picks' state and their temporary
	 * visuals, and disables cancel.
	 */
	private void restartDimension()
	{
		Application.getApplication().getStatus().setInfoText(info1);
		snaps.clear();
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
		sm.removeTemporaryVisualization(ROLLOVER_SNAP_KEY);
		sm.removeTemporaryVisualization(CLICKED_SNAP_KEY);
		cancelDimensionAction.setEnabled(false);
	}


	/**
	 * Same cleanup as restartDimension, but the status text is left alone.
	 */
	@Override
	public void listenerChanged()
	{
		snaps.clear();
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
		sm.removeTemporaryVisualization(ROLLOVER_SNAP_KEY);
		sm.removeTemporaryVisualization(CLICKED_SNAP_KEY);
		cancelDimensionAction.setEnabled(false);
	}


	@Override
	public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
	{
		if (isClickEvent(event) && SwingUtilities.isLeftMouseButton(event)) {
			final SnappingObject snappingObject = J3DUtils.getSnappingObject(event, view);

			// Shift skips this choice. Otherwise a multi-select click on a component locks to the
			// whole component, Alt locks to a free point, and with the dialog setting off the
			// snap's own dimension type is used. With the setting on, the locking type is left as
			// it came; if it is still null, visualizeDimension opens the dialog.
			if (snappingObject != null && !event.isShiftDown()) {
				// Check the combination of control and alt
				if (Utils.isMultiSelectEvent(event) && snappingObject.getComponent() != null) {
					snappingObject.setLockingType(SnappingType.Component);
				} else if (event.isAltDown()) {
					snappingObject.setLockingType(SnappingType.FreePoint);
				} else if (!Java3dPlugin.getInstance().showDimensionDialog.getValue().booleanValue()) {
					snappingObject.setLockingType(snappingObject.getDimensionType());
				}
			}

			if (snappingObject != null) {
				snappingObject.setVisualizationKey(CLICKED_SNAP_KEY);
				snappingObject.setVisualizationColor(new Color3f(Color.RED));

				// A SnappingPoint already in snaps (by equals) is ignored, so clicking the same
				// point twice adds nothing; other snap kinds are always added.
				if (!(snappingObject instanceof SnappingPoint) || !snaps.contains(snappingObject)) {
					SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
					sm.setModified();

					snaps.add(snappingObject);

					// After the add, snaps holds at least one item: one means wait for the second
					// pick, and two or more means build the dimension and then restart.
					if (snaps.size() == 1) {
						Application.getApplication().getStatus().setInfoText(info2);
						cancelDimensionAction.setEnabled(true);
						visualizeSnapping(snappingObject);
					} else if (snaps.size() >= 2) {
						SnappingObject snap1 = snaps.get(0);
						SnappingObject snap2 = snaps.get(1);
						visualizeDimension(snap1, snap2);
					}
					if (snaps.size() != 1) {
						restartDimension();
					}
				}
			}
		} else {
			// Rolling over component, visualize the snap and a preview dimension once the first point is set
			if (event.getID() == MouseEvent.MOUSE_MOVED) {
				// Hover path: the old rollover visuals are removed first, so at most one yellow
				// marker and one preview exist at a time.
				SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
				sm.setModified();
				SnappingObject snappingObject = J3DUtils.getSnappingObject(event, view);
				sm.removeTemporaryVisualization(ROLLOVER_SNAP_KEY);
				if (snappingObject != null) {
					snappingObject.setVisualizationKey(ROLLOVER_SNAP_KEY);
					snappingObject.setVisualizationColor(new Color3f(Color.YELLOW));
					VisualizationPlugin.getInstance().getVisualizer().visualize(snappingObject);
					if (snaps.size() == 1) {
						SnappingObject snap1 = snaps.get(0);
						SnappingObject snap2 = snappingObject;
						// The preview is drawn only when both locking types are set; picks that
						// would need the dialog get no preview.
						if (snap1.getLockingType() != null && snap2.getLockingType() != null) {
							Dimension dim = createDimension(snap1, snap2);
							if (dim != null) {
								// Tagging the preview with the rollover key lets the next mouse
								// move or a restart remove it.
								dim.setKey(ROLLOVER_SNAP_KEY);
								dim.setShowText(false);
								VisualizationPlugin.getInstance().getVisualizer().visualize(dim);
							}
						}
					}
				}
			}
			// Keep this last!
			super.processMouseEvent(event, lastEvent);
		}
	}


	@Override
	public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
	{
		if (event.getID() == KeyEvent.KEY_PRESSED) {
			switch (event.getKeyCode()) {
			// Escape drops the current pick; the key event still goes to the superclass
			// afterwards.
			case KeyEvent.VK_ESCAPE:
				restartDimension();
			default:
			}
		}
		// Keep this last!
		super.processKeyEvent(event, lastEvent);
	}


	/**
	 * A component lock is drawn as its outline edges, tagged with the snap's key; an outline with
	 * fewer than two points draws nothing. Any other lock draws the snap itself.
	 */
	private static void visualizeSnapping(final SnappingObject snap)
	{
		VisualizerInterface visualizer = VisualizationPlugin.getInstance().getVisualizer();

		if (snap.getLockingType() == SnappingType.Component) {
			Point3d[] points = J3DUtils.getOutlines(snap.getComponent());
			if (points != null && points.length > 1) {
				LineArrayEntity edges = new LineArrayEntity(points, snap.getVisualizationColor(),
                                                            0.0f, 2.0f);
				edges.setUserData(snap.getVisualizationKey());
				visualizer.visualize(edges);
			}

		} else {
			visualizer.visualize(snap);
		}
	}


	/**
	 * Tries progressively looser locks until it gets a dimension at least 0.1 long. For example,
	 * Plane and Edge first retries as FreePoint and Edge, then as FreePoint and FreePoint. Two
	 * free points get no retry. It may still return null.
	 */
	private static Dimension createDimension(final SnappingObject object1,
	                                         final SnappingObject object2)
	{
		SnappingType type1 = object1.getLockingType();
		SnappingType type2 = object2.getLockingType();
		Dimension dim = Dimension.createDimension(object1, object2, type1, type2, Dimension.Direction.Free);
		// A plane lock that gives no dimension, or one shorter than 0.1, is relaxed to a free
		// point on that side only.
		if (type1 == SnappingType.Plane || type2 == SnappingType.Plane) {
			if (dim == null || dim.getDistance() < 0.1) {
				// Try to create dimension with plane locking changed to free point
				type1 = (type1 == SnappingType.Plane) ? SnappingType.FreePoint : type1;
				type2 = (type2 == SnappingType.Plane) ? SnappingType.FreePoint : type2;
				dim = Dimension.createDimension(object1, object2, type1, type2, Dimension.Direction.Free);
			}
		}
		// If failed with requested dimension type and this was not already free point try free point
		// as last option.
		if ((type1 != SnappingType.FreePoint || type2 != SnappingType.FreePoint)
			&& (dim == null || dim.getDistance() < 0.1)) {
			type1 = SnappingType.FreePoint;
			type2 = SnappingType.FreePoint;
			dim = Dimension.createDimension(object1, object2, type1, type2, Dimension.Direction.Free);
		}
		return dim;
	}


	private void visualizeDimension(final SnappingObject object1, final SnappingObject object2)
	{
		visualizeSnapping(object2);

		final Java3dPlugin plugin = Java3dPlugin.getInstance();

		final ArrayList<Dimension> dims = new ArrayList<Dimension>();

		// When a locking type is missing, the dialog runs later through invokeLater. This method
		// therefore returns, and clears the temporary visuals, before the user answers; dims is
		// filled only inside the Runnable.
		if (object1.getLockingType() == null || object2.getLockingType() == null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run()
				{
					DimensionDialog dialog = new DimensionDialog(object1, object2);
					dialog.setVisible(true);

					if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
						dims.addAll(dialog.getDimensions());
						// An empty result from the dialog records no undo edit and fires no event.
						if (!dims.isEmpty()) {
							view.undoableEditHappened(new UndoableDimension(DimensionAction.this,
								dims));
							plugin.firePlugInStateChangedEvent(new Java3dPluginStateChangedEvent(
								dims, Java3dPluginStateChangedEvent.Type.DimensionDone));
						}
					}
				}
			});
		} else {
			Dimension dim = createDimension(object1, object2);
			// Nothing is recorded when even the free-point fallback fails.
			if (dim != null) {
				VisualizationPlugin.getInstance().visualize(dim);
				dims.add(dim);

				view.undoableEditHappened(new UndoableDimension(this, dims));
				plugin.firePlugInStateChangedEvent(new Java3dPluginStateChangedEvent(dims,
					Java3dPluginStateChangedEvent.Type.DimensionDone));
			}
		}
		SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
		sm.removeTemporaryVisualization(ROLLOVER_SNAP_KEY);
		sm.removeTemporaryVisualization(CLICKED_SNAP_KEY);
	}


	@Override
	protected void addMenuActions(ThreeDView view, MouseEvent event, JPopupMenu menu)
	{
		// The checkbox is re-synced with the setting each time the popup is built, so changes made
		// elsewhere show up.
		showDialogItem.setSelected(Java3dPlugin.getInstance().showDimensionDialog.getValue()
		                                                                         .booleanValue());
		menu.addSeparator();
		menu.add(showDialogItem);
		menu.add(cancelDimensionAction);
		menu.add(removeAllDimensionsAction);

	}

	/**
	 * Undoable dimension.
	 */
	private static final class UndoableDimension extends Undoable3dEdit
	{
		private static final long serialVersionUID = 1L;

		private final ArrayList<Dimension> dimensions;


		private UndoableDimension(AbstractSafAction action, ArrayList<Dimension> dimensions)
		{
			super(action);
			// Copies the list, so later changes to the caller's list do not affect undo or redo.
			this.dimensions = new ArrayList<Dimension>(dimensions);
		}


		@Override
		public void undo()
		{
			// Undo removes each dimension's visualization by its own key, and redo draws each one
			// again.
			super.undo();
			SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
			for (Dimension dim : dimensions) {
				sm.removeTemporaryVisualization(dim.getKey());
			}
		}


		@Override
		public void redo()
		{
			super.redo();
			for (Dimension dim : dimensions) {
				VisualizationPlugin.getInstance().visualize(dim);
			}
		}


		@Override
		public boolean isValid()
		{
			// The edit always reports itself as valid.
			return true;
		}
	}

	private class CancelDimensionAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;


		private CancelDimensionAction()
		{
			super("DimensionAction.CancelDimensionAction", Java3dPlugin.getInstance().getResources(), 0); //$NON-NLS-1$
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
			Ui.addAcceleratorToTooltip(this);

			// Enabled at construction; restartDimension disables it until a first pick is made.
			setEnabled(true);
		}


		@Override
		public void performAction(ActionEvent e)
		{
			restartDimension();
		}
	}

	private class RemoveAllDimensionsAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;


		private RemoveAllDimensionsAction()
		{
			super("DimensionAction.RemoveAllDimensionsAction", Java3dPlugin.getInstance().getResources(), 0); //$NON-NLS-1$

			setEnabled(true);
		}


		@Override
		public void performAction(ActionEvent e)
		{
			// Removes visuals whose key matches the pattern; it does not reset snaps or touch the
			// undo history.
			Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualizationWithPattern(
				"Dimension*");
		}
	}
}
