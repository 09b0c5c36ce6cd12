/*
 * An undoable edit of the section clip planes that holds a before set and an after set of planes,
 * each with its selected-plane index. Undo pushes the before set into the scene's ModelClipNode
 * and redo pushes the after set. update replaces only the after state, so a caller can keep
 * extending one edit while the change goes on. The presentation name comes from a localized string
 * per edit type, except for Special.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public final class UndoableSectionEdit extends Undoable3dEdit {
	private static final long serialVersionUID = 1L;
	public static enum EditType {
		Move,
		Rotate,
		Select,
		Create,
		Delete,
		Flip,
		Special
	}
	
	/**
	 * oldPlanes is assigned only in the constructor; newPlanes and newSelected are also replaced
	 * by update.
	 */
	private ClipPlane[] oldPlanes, newPlanes;
	private int newSelected;
	private final int oldSelected;
	private final EditType editType;
	
	
	public UndoableSectionEdit(AbstractSafAction action, EditType type, Collection<ClipPlane> oldPlanes, int oldSelected, Collection<ClipPlane> newPlanes, int newSelected) {
		super(action);
		editType = type;
		this.oldSelected = oldSelected;
		this.newSelected = newSelected;
		// The collections are copied into new arrays, so later additions or removals in the
		// caller's collections do not change the stored states; the ClipPlane objects themselves
		// are shared, not copied.
		this.oldPlanes = new ClipPlane[oldPlanes.size()];
		oldPlanes.toArray(this.oldPlanes);
		this.newPlanes = new ClipPlane[newPlanes.size()];
		newPlanes.toArray(this.newPlanes);
	}
	
	public EditType getEditType() {
		return editType;
	}
	
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		apply(oldPlanes, oldSelected);
	}
	
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		apply(newPlanes, newSelected);
	}
	
	private void apply(ClipPlane[] planes, int selected) {
		// The planes and the selection are written in this order, so the selected index refers to
		// the list that was just set.
		ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
		clipNode.setPlanes(this, Arrays.asList(planes));
		clipNode.setSelectedPlane(selected);
	}
	
    @Override
    public String getPresentationName() {
		if (editType == EditType.Special) {
			return super.getPresentationName();
		} else {
			// The lookup key is the prefix plus the enum constant name, for example
			// "UndoableSectionEdit.Move".
			return Java3dPlugin.getInstance().getString("UndoableSectionEdit." + editType);
		}
    }
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	/**
	 * The old state is fixed at construction; only the state that redo restores changes here.
	 */
	public void update(Collection<ClipPlane> newPlanes, int selectedPlane) {
		this.newPlanes = new ClipPlane[newPlanes.size()];
		newPlanes.toArray(this.newPlanes);
		this.newSelected = selectedPlane;
	}
}
