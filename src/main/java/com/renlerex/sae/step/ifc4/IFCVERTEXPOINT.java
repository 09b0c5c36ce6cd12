/*
 * Vertex that carries its point geometry, read from position 0 after the superclass has read the
 * same list.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCVERTEXPOINT extends IFCVERTEX implements IFCPOINTORVERTEXPOINT {
	protected IFCPOINT VertexGeometry;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		VertexGeometry = at(a, 0, IFCPOINT.class);
	}
}
