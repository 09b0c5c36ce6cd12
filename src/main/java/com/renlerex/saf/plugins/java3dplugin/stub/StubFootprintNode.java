/*
 * FootprintNode subclass whose overrides all do nothing. It supplies no scene graph node, creates
 * and clears no shapes, and changes no footprint, grid, space-info or visibility rendering.
 * getLevels adds nothing to the passed collection.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Vector3d;

final class StubFootprintNode extends FootprintNode {

	@Override
	public Object getNode() {
		// Null rather than a node, so there is nothing to insert into a scene graph.
		return null;
	}

	@Override
	protected void clearShapes() {
	}

	/**
	 * Leaves the collection unchanged, so callers gathering levels get none from this node.
	 */
	@Override
	public void getLevels(boolean ignore1, 
			Collection<Double> ignore2) {
	}

	@Override
	protected void recreateShapes(
			HashMap<Double, LevelInfo> ignore1,
			Vector3d ignore2) {
	}

	@Override
	protected void setFootprintRendering(boolean ignore1, 
			Color ignore2,
			int ignore3, int ignore4) {
	}

	@Override
	protected void setGridRendering(boolean ignore1, 
			Color ignore2, 
			Color ignore3, 
			int ignore4, int ignore5) {
	}

	@Override
	protected void setLevelsVisibleImpl(Collection<Double> ignore1, boolean ignore2) {
	}

	@Override
	protected void setVisibleImpl(boolean visible) {
	}

	@Override
	protected void setVisibleImpl(double ignore1, double ignore2, boolean ignore3,
			boolean ignore4) {
	}

	@Override
	protected void spaceInfoRendering(boolean ignore1, Color ignore2) {
	}
}
