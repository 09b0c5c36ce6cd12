/*
 * ModelTree that holds no components: contains and isVisible return false, bounds queries return
 * false without touching min and max, and search, visibility, presentation and material calls do
 * nothing. Queries that must return an object get a fixed or freshly made value: an identity
 * transform, a default bounding sphere, a one-element location array, the shared empty iterators
 * and the default material.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.PointIterator;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelTree;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Component;
import java.util.Collection;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.vecmath.Tuple3d;

final class StubModelTree implements ModelTree {

	@Override
	public boolean addBounds(IComponent ignore1,
			Tuple3d ignore2, Tuple3d ignore3) {
		// False tells the caller that nothing was added; min and max keep the values the caller
		// passed in.
		return false;
	}

	@Override
	public void build(Component ignore) {
	}

	@Override
	public void clear() {
	}

	@Override
	public boolean contains(IComponent ignore) {
		return false;
	}

	@Override
	public void createPresentation(IComponent ignore) {
	}

	@Override
	public Transform3D getTransform(IComponent component) {
		// A new Transform3D is the identity, so applying it leaves coordinates unchanged.
		return new Transform3D();
	}

	@Override
	public boolean getBounds(IComponent ignore1,
			Tuple3d ignore2,
			Tuple3d ignore3) {
		return false;
	}

	@Override
	public ModelLocation[] getLocations() {
		// One default-constructed location rather than an empty array, so index 0 is always
		// present.
		return new ModelLocation[] { new ModelLocation() };
	}

	@Override
	public BoundingSphere getModelTreeBounds() {
		// A new default BoundingSphere, centered at the origin with radius 1.
		return new BoundingSphere();
	}

	@Override
	public PointIterator getPointIterator(IComponent ignore) {
		// The shared empty iterator rather than null, so callers can loop over it and get no
		// points.
		return PointIterator.EMPTY_ITERATOR;
	}

	@Override
	public TriangleIterator getTriangleIterator(IComponent ignore) {
		return TriangleIterator.EMPTY_ITERATOR;
	}

	@Override
	public void getVisible(Collection<IComponent> ignore1,
			boolean ignore2) {
	}

	@Override
	public boolean isVisible(IComponent ignore) {
		// False for every component, matching contains.
		return false;
	}

	@Override
	public void removePresentation(IComponent ignore) {
	}

	@Override
	public void resetAppearance(IComponent ignore) {
	}

	@Override
	public void search(Tuple3d ignore1,
			Tuple3d ignore2,
			EntityFilterInterface ignore3,
			Collection<? extends IComponent> ignore4) {
	}

	@Override
	public void setAllVisible(boolean ignore) {
	}

	@Override
	public void setVisible(
			Collection<? extends IComponent> ignore1,
			boolean ignore2) {
	}

	@Override
	public void setVisible(IComponent ignore1,
			boolean ignore2) {
	}
	
	@Override
	public void setMaterialInfo(Collection<? extends IComponent> ignore1,
			MaterialInfo ignore2) {
	}
	
	@Override
	public void setMaterialInfo(IComponent ignore1, MaterialInfo ignore2) {
	}

	@Override
	public MaterialInfo getMaterialInfo(IComponent component) {
		// The default material for every component, since both setMaterialInfo overloads ignore
		// their input.
		return MaterialInfo.DEFAULT_MATERIAL;
	}
}
