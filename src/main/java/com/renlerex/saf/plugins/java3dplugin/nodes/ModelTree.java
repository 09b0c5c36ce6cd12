package com.renlerex.saf.plugins.java3dplugin.nodes;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Component;
import java.util.Collection;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;

/**
 * Spatial index and presentation store for the model's components. It answers bounds, geometry,
 * visibility and material queries per component. Components not in the tree make the bounds
 * methods return false.
 */
public interface ModelTree {

	/**
	 * Return the currently visible bounds.
	 */
	public BoundingSphere getModelTreeBounds();

	/**
	 * Returns the bounds of the given component as an axis-aligned bounding box defined by the
	 * corner extremes min and max. This is an total bounding box in world coordinates, summing the
	 * bounds of all the geometries represented by the component.
	 * 
	 * @param component   the component
	 * @param min         stores the minimum corner of the bounding box
	 * @param max         stores the maximum corner of the bounding box
	 * @return            true if component is available in the tree and the bounds were added to min and max
	 */
	public boolean addBounds(IComponent component, Tuple3d min, Tuple3d max);

	/**
	 * Returns the bounds of the given component as an axis-aligned bounding box defined by the
	 * corner extremes min and max. This is an total bounding box in world coordinates, summing the
	 * bounds of all the geometries represented by the component.
	 * 
	 * @param component   the component
	 * @param min         stores the minimum corner of the bounding box
	 * @param max         stores the maximum corner of the bounding box
	 * @return            true if component is available in the tree and the bounds are calculated
	 */
	public boolean getBounds(IComponent component, Tuple3d min, Tuple3d max);

	/**
	 * Implementations may return a fixed array; the stub one always holds exactly one default
	 * location.
	 */
	public ModelLocation[] getLocations();

	/**
	 * Implementations return a transform even for components they do not hold; the stub one
	 * returns an identity transform.
	 */
	public Transform3D getTransform(IComponent component);

	/**
	 * Returns a {@link TriangleIterator} iterating over all geometries that represent
	 * this component
	 * 
	 * @param component   the component
	 * @return triangle iterator over the geometry of the component
	 */
	public TriangleIterator getTriangleIterator(IComponent component);

	/**
	 * Returns a {@link PointIterator} iterating over all points of all geometries
	 * that represent this component
	 * 
	 * @param component   the component
	 * @return point iterator over the geometry of the component
	 */
	public PointIterator getPointIterator(IComponent component);

	/**
	 * Builds the tree from the current model; clear empties it again.
	 */
	public void build(Component observer);

	/**
	 * Removes all components and all data from the model tree.
	 */
	public void clear();

	public boolean contains(IComponent component);
	public void getVisible(Collection<IComponent> visibleComps, boolean getTransitions);
	public boolean isVisible(IComponent component);
	/**
	 * Finds components whose bounds fall in the box from min to max that pass the filter, and puts
	 * them into results.
	 */
	public void search(Tuple3d min, Tuple3d max, EntityFilterInterface filter,Collection<? extends IComponent> results);
	/**
	 * Applies to every component in the tree, unlike the overloads that take one component or a
	 * collection.
	 */
	public void setAllVisible(boolean visible);
	public void setVisible(Collection<? extends IComponent> components, boolean visible);
	public void setVisible(IComponent component, boolean visible);
	/**
	 * Counterpart of createPresentation; resetAppearance only restores visuals and keeps the
	 * presentation.
	 */
	public void removePresentation(IComponent component);

	/**
	 * Creates a presentation representing the component if it has more than one
	 * component presentations yet.
	 *
	 * @param component   the component
	 */
	public void createPresentation(IComponent component);

	/**
	 * Restores the initial visuals for this component
	 *
	 * @param component   the component
	 */
	public void resetAppearance(IComponent component);

	/**
	 * Assigns a MaterialInfo to an IComponent.
	 * 
	 * @param component      the component
	 * @param materialInfo   the material info
	 */
	public void setMaterialInfo(IComponent component, MaterialInfo materialInfo);

	/**
	 * Assigns a single MaterialInfo to multiple IComponents.
	 *
	 * @param components     the components
	 * @param materialInfo   the material info
	 */
	void setMaterialInfo(Collection<? extends IComponent> components, MaterialInfo materialInfo);

	/**
	 * Returns the material info of a component.
	 *
	 * @param component   the component
	 * @return the material info of the component
	 */
	public MaterialInfo getMaterialInfo(IComponent component);
}
