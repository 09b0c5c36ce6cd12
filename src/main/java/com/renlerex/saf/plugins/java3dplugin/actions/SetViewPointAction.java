/*
 * Moves the camera to look at the scene from one of ten fixed directions, each bound to Ctrl plus
 * a key code. The camera's key frame is captured before the move and stored in an undoable edit,
 * whose redo turns the camera to the same direction again.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.KeyStroke;
import javax.vecmath.Vector3d;

/**
 * An action for predefined viewpoints.
 * 
 */
final class SetViewPointAction
	extends ThreeDViewAction {

	/**
	 * Pairs a resource key suffix with the direction passed to the camera's lookFromDirection; the
	 * diagonal directions such as (2, 3, 1) are not unit length.
	 */
	static final class ViewPoint {
		private final String key;
		private final Vector3d direction;

		private ViewPoint(String key, Vector3d direction) {
			this.key = key;
			this.direction = direction;
		}
	}	
	
	static final ViewPoint FRONT =
		new ViewPoint("Front", new Vector3d(0, -1, 0));
	
	static final ViewPoint BACK =
		new ViewPoint("Back", new Vector3d(0, 1, 0));
	
	static final ViewPoint LEFT =
		new ViewPoint("Left", new Vector3d(-1, 0, 0));
	
	static final ViewPoint RIGHT =
		new ViewPoint("Right", new Vector3d(1, 0, 0));
	
	static final ViewPoint TOP =
		new ViewPoint("Top", new Vector3d(0, 0, 1));
	
	static final ViewPoint BOTTOM =
		new ViewPoint("Bottom", new Vector3d(0, 0, -1));
	
	static final ViewPoint TOP_BACK_LEFT =
		new ViewPoint("TopBackLeft", new Vector3d(2, 3, 1));
	
	static final ViewPoint TOP_BACK_RIGHT =
		new ViewPoint("TopBackRight", new Vector3d(-2, 3, 1));
	
	static final ViewPoint TOP_FRONT_LEFT =
		new ViewPoint("TopFrontLeft", new Vector3d(-2, -3, 1));
	
	static final ViewPoint TOP_FRONT_RIGHT =
		new ViewPoint("TopFrontRight", new Vector3d(2, -3, 1));


	private static final long serialVersionUID = 1L;
	private final ViewPoint viewPoint;

	protected SetViewPointAction(ThreeDView view, ViewPoint viewPoint,
	    int keyCode) {
		// The action name is built from the key, e.g. FRONT gives "SetViewPointAction.Front".
		super(view, "SetViewPointAction." + viewPoint.key, 0);		
		
		this.viewPoint = viewPoint;

		// The final true makes the shortcut fire on key release.
		putValue(ACCELERATOR_KEY,
		    KeyStroke.getKeyStroke(keyCode, InputEvent.CTRL_MASK, true));
	}

	@Override
	public void performAction(ActionEvent e) {
		super.performAction(e);

		// The key frame is read before lookFromDirection, so undo restores the earlier camera.
		AnimationKeyFrame before = 
			view.getCanvasPanel().getCamera().getAnimationKeyFrame(1000, false);
		view.getCanvasPanel().getCamera().lookFromDirection(
				viewPoint.direction, 1000);
		// The edit is registered only after the move, carrying the pre-move frame as its undo
		// state.
		view.undoableEditHappened(new UndoableViewPointAction(this, before, viewPoint));
	}
	
	private static final class UndoableViewPointAction extends Undoable3dEdit {
		private static final long serialVersionUID = 1L;
		private final ViewPoint viewPoint;
		
		UndoableViewPointAction(AbstractSafAction action, AnimationKeyFrame animationKeyFrame, ViewPoint viewPoint) {
			super(action, animationKeyFrame);
			this.viewPoint = viewPoint;
		}
		
		@Override
		public void redo() {
			// The base edit runs first, then the direction is reapplied through the plugin's
			// camera.
			super.redo();
			Java3dPlugin.getInstance().getCamera()
					.lookFromDirection(viewPoint.direction, 1000);
		}

		@Override
		public boolean isValid() {
			return true;
		}
	}
}
