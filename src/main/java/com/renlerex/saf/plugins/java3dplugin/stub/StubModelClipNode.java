/*
 * ModelClipNode subclass with no scene graph node. Clip updates, shape and transform updates,
 * plane replacement and plane visibility changes are all ignored.
 */
package com.renlerex.saf.plugins.java3dplugin.stub;

import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;

import java.util.Collection;

import javax.vecmath.Vector4d;

final class StubModelClipNode extends ModelClipNode {

	@Override
	public Object getNode() {
		return null;
	}

	@Override
	protected void updateClip(int ignore1, Vector4d ignore2,
			boolean ignore3, boolean ignore4) {
	}

	@Override
	protected void updateClipShapes(int ignore1) {
	}

	@Override
	protected void updatePlaneShapeAndTransform(int ignore1) {
	}

	/**
	 * The planes collection is neither read nor stored, so the planes it holds are not kept.
	 */
	@Override
	public void setPlanes(Object ignore1,
			Collection<ClipPlane> ignore2) {
	}

	@Override
	public void setPlanesVisible(boolean ignore1) {
	}
}
