/*
 * SceneModel built from the stub footprint, clip and tree nodes plus a NavigationMap, with every
 * override doing nothing. Picking never finds anything: single picks return null, the multi-pick
 * returns an empty array, and the boolean picks return false while leaving their Point3d and
 * Vector3d outputs as passed. Temporary visualizations are neither stored nor reported, and
 * lighting, culling, normal flip and polygon mode settings are ignored.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

final class StubSceneModel extends SceneModel {

	protected StubSceneModel() {
		// The parts go to the SceneModel constructor in this order: footprint node, clip node,
		// navigation map, model tree. Only the NavigationMap is not a stub class from this
		// package.
		super(new StubFootprintNode(), new StubModelClipNode(), new NavigationMap(), new StubModelTree());
	}

	@Override
	public void addTemporaryVisualization(VisualizationEntity ignore) {
	}

	@Override
	public void cameraMoved(Camera ignore) {
	}

	@Override
	public void clearTemporaryVisualization() {
	}

	@Override
	public IComponent getPickedComponent(Point3d ignore1, Point3d ignore2) {
		// Null for every pair of points.
		return null;
	}

	@Override
	public IComponent getPickedComponent(int ignore1, int ignore2) {
		return null;
	}

	@Override
	public IComponent getPickedComponent(int ignore1, int ignore2,
			EntityFilterInterface ignore3) {
		return null;
	}

	@Override
	public IComponent[] getPickedComponents(int ignore1, int ignore2,
			EntityFilterInterface ignore3) {
		// An empty array rather than null, so callers can iterate over the result directly.
		return new IComponent[0];
	}

	@Override
	public boolean getPickedClipPlane(int ignore1, int ignore2, Point3d ignore3, Vector3d ignore4) {
		// False, and the point and vector arguments are left unchanged.
		return false;
	}
	@Override
	public boolean getPickedLine(int ignore1, int ignore2, Point3d ignore3, Point3d ignore4, Point3d ignore5) {
		return false;
	}
	@Override
	public boolean getPickIntersection(int ignore1, int ignore2,
			Point3d ignore3, Vector3d ignore4) {
		return false;
	}

	@Override
	public Point3d getPickedPoint(Point3d ignore1, Point3d ignore2) {
		return null;
	}

	@Override
	public Object getPickedObject(int ignore1, int ignore2) {
		return null;
	}

	/**
	 * Adds nothing to the collection, so callers see no visualization entities.
	 */
	@Override
	public void getVisualizationEntities(Collection<VisualizationEntity> ignore) {
	}

	@Override
	public void removeTemporaryVisualization(Object ignore) {
	}

	@Override
	public void removeTemporaryVisualizationWithPattern(String ignore) {
	}

	@Override
	public void setAppearanceMode(Java3dPlugin.PolygonMode ignore) {
	}

	@Override
	public void setBackFaceCulling(boolean ignore) {
	}

	@Override
	public void setBackFaceNormalFlip(boolean ignore) {
	}

	@Override
	public void setDirectionalLight(Java3dPlugin.LightMode ignore) {
	}

	@Override
	public void setLightIntensity(float ignore) {
	}

	@Override
	public void setSpecularEnabled(boolean ignore) {
	}

	@Override
	public Point3d pickCylinder(Point3d ignore1, Point3d ignore2, double ignore3, EntityFilterInterface ignore4) {
		// Null for every cylinder pick, whatever the radius and filter.
		return null;
	}

}
