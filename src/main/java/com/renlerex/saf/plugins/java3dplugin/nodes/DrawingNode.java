package com.renlerex.saf.plugins.java3dplugin.nodes;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

/**
 * A scene-graph part that shows drawings. Visibility is set as a whole, per component, or by a Z
 * range between two levels. Implementations may return null from getNode, as DefaultDrawingNode
 * does, so callers cannot insert its node without checking. reset is meant for when a new model is
 * loaded, while resetToggles only restores visibilities.
 */
public interface DrawingNode {

	/**
	 * Return the node that has to be inserted in the scenegraph. this node has
	 * to be instance of Node or SceneGraphObject.
	 */
	Object getNode();

	/**
	 * Clear everything. For new model
	 */
	void reset();

	/**
	 * Set the node visible or invisible
	 * 
	 * @param a_visible
	 */
	void setVisible(boolean a_visible);

	/**
	 * Show and hide drawing corresponding to the component
	 * 
	 * @param component
	 * @param visible
	 */
	void setVisible(IComponent component, boolean visible);

	/**
	 * Show and hide drawings corresponding to the components
	 * 
	 * @param components
	 * @param visible
	 */
	void setVisible(Collection<IComponent> components, boolean visible);

	/**
	 * Update the node based on the state that the entity receives.
	 * 
	 * @param a_entity
	 */
	void update(SEntity a_entity);

	/**
	 * Request in the ability to toggle this nodes visibility
	 * 
	 * @return The <code>AbstractToggleAction</code>
	 */
	AbstractToggleAction getToggleDrawingAction();

	/**
	 * Reset visibilities of the drawings
	 */
	void resetToggles();

	/**
	 * Set drawings at given level and/or between the bottom and top levels to
	 * the given visibility
	 *
	 * @param bottomLevel Z-coordinate of the lower drawing limit (inclusive)
	 * @param topLevel    Z-coordinate of the upper drawing limit (inclusive)
	 * @param visible     Visibility flag
	 * @param transition  Whether this call is part of a drawing level transition
	 */
	void setVisible(double bottomLevel, double topLevel, boolean visible, boolean transition);

	/**
	 * Finds visible drawing (component) between given levels
	 *
	 * @param visibleComps The list where the visible components are added to
	 * @param getTransitions Whether to look for transitions or non-transitions
	 */
	void getVisible(Collection<IComponent> visibleComps, boolean getTransitions);

}
