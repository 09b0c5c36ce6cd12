/*
 * Base class for 3D undoable edits that captures a camera keyframe when the edit is created and
 * animates the camera back to it on undo, so undoing also returns the view to where it was.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.AbstractSafUndoableEdit;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

abstract class Undoable3dEdit extends AbstractSafUndoableEdit {
	private static final long serialVersionUID = 1L;
	private final AnimationKeyFrame animationKeyFrame;
	
	Undoable3dEdit(AbstractSafAction action) {
		super(action);
		// The keyframe is taken from the current camera at the moment the edit is built, which is
		// usually just before the change it records.
		animationKeyFrame = Java3dPlugin.getInstance().getCamera().getAnimationKeyFrame(1000L, false);
	}
	
	Undoable3dEdit(AbstractSafAction action, AnimationKeyFrame animationKeyFrame) {
		super(action);
		this.animationKeyFrame = animationKeyFrame;
	}
	
	@Override
	public void undo() {
		super.undo();

		// A null keyframe, possible only through the second constructor, leaves the camera
		// unchanged on undo.
		if (animationKeyFrame != null) {
			Java3dPlugin.getInstance().getCamera().animate(animationKeyFrame);
		}
	}
}
