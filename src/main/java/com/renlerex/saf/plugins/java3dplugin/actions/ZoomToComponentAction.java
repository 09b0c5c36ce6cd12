package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * ZoomToComponent action. Zooms the view so that the selected component fits into the view.
 * 
 */
final class ZoomToComponentAction
	extends ThreeDViewAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Set by setPopupMouseEvent before the action runs. It is used once and then cleared, so
	 * running the action again without a new event does nothing.
	 */
	private MouseEvent popupEvent = null;

	/**
	 * @param view - owner 3D view
	 */
	protected ZoomToComponentAction(ThreeDView view) {
		super(view, "ZoomToComponentAction", 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public void performAction(ActionEvent e) {
		if (popupEvent != null) {
			super.performAction(e);
			zoomToComponent(popupEvent);
			popupEvent = null;
		}
	}

	/**
	 * Zooms the view so that the selected component fits into the view. The component pointed
	 * out by the mousevent.
	 * 
	 * @param event - a popup mouse event which gives the component to be examined
	 */
	private void zoomToComponent(MouseEvent event)
	{
		int x = event.getX();
		int y = event.getY();
		// The component is picked at the popup's coordinates.
		IComponent component =
			Java3dPlugin.getInstance().getSceneModel().getPickedComponent(x, y);
		Camera camera = view.getCanvasPanel().getCamera();
		// The snapshot must be taken before lookAtComponent so that undo restores the earlier
		// camera.
		AnimationKeyFrame before = camera.getAnimationKeyFrame(1000, false);
		view.getCanvasPanel().getCamera().lookAtComponent(component, true);
		// The edit keeps the component so that redo can look at it again.
		view.undoableEditHappened(new UndoableZoomToComponent(this, before, component));
	}

	/**
	 * Zooms the view so that the selected component fits into the view. The component pointed
	 * out by the mousevent.
	 * 
	 * @param view - 3D view
	 * @param event - a popup mouse event which gives the component to be examined
	 */
	static void zoomToComponent(final ThreeDView view, final MouseEvent event) {
		// Unlike the instance method, this records no snapshot and no undo entry.
		int x = event.getX();
		int y = event.getY();
		IComponent component = Java3dPlugin.getInstance().getSceneModel().getPickedComponent(x, y);
		view.getCanvasPanel().getCamera().lookAtComponent(component, true);
	}

	/**
	 * Sets the popup event for the zoom
	 * 
	 * @param event - the popup mouseevent
	 */
	void setPopupMouseEvent(MouseEvent event) {
		popupEvent = event;
	}

	/**
	 * Undoable edit class for ZoomToComponentAction
	 */
	private static final class UndoableZoomToComponent
		extends Undoable3dEdit
	{
		private static final long serialVersionUID = 1L;

		private final IComponent component;

		UndoableZoomToComponent(
			AbstractSafAction action, AnimationKeyFrame animationKeyFrame, IComponent component)
		{
			super(action, animationKeyFrame);
			this.component = component;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void redo() {
			super.redo();
			// Redo uses the plugin's camera rather than a view passed in.
			Java3dPlugin.getInstance().getCamera().lookAtComponent(component, true);
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isValid() {
			// Once the component is deleted, this edit is no longer valid.
			return !component.isDeleted();
		}
	}
}
