package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.scenegraph.MeshData;

/**
 * A mesh that contribution culling may skip when its share of the screen is small.
 */
interface CullableNode {
	double getContribution();

	void setContribution(double contribution);

	boolean isTransparent();

	MeshData getMeshData();
}
