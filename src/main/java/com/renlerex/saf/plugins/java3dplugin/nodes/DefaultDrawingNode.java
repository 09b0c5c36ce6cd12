package com.renlerex.saf.plugins.java3dplugin.nodes;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

/**
 * Default implementation of drawing node. Does nothing
 */
public final class DefaultDrawingNode implements DrawingNode {

	/**
	 * Always returns null, so a caller must check the result before inserting it into a scene
	 * graph.
	 */
	@Override
	public Object getNode() {
		// nothing to do
		return null;
	}

	@Override
	public void reset() {
		// nothing to do
	}

	@Override
	public void setVisible(boolean visible) {
		// nothing to do
	}

	@Override
	public void setVisible(IComponent component, boolean visible) {
		// nothing to do
	}

	@Override
	public void setVisible(Collection<IComponent> components, boolean visible) {
		// nothing to do
	}

	@Override
	public void update(SEntity drawingEntity) {
		// nothing to do
	}

	@Override
	public AbstractToggleAction getToggleDrawingAction() {
		// Returns null, so there is no toggle action to add to menus or toolbars for this node.
		return null;
	}

	@Override
	public void resetToggles() {
		// nothing to do
	}

	@Override
	public void setVisible(double level, double topLimit, boolean exclusive, boolean asLevels) {
		// nothing to do
	}

	/**
	 * Leaves the given collection unchanged.
	 */
	@Override
	public void getVisible(Collection<IComponent> visibleComps, boolean flush) {
		// Nothing to do here, no state stored
	}
}
