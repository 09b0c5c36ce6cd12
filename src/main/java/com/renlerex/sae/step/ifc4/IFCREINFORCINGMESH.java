/*
 * Describes a reinforcing mesh: its overall length and width, a predefined kind, and, for both the
 * longitudinal and the transverse bars, a nominal diameter, a cross-section area and a spacing.
 * setAllAttributes fills these from positions 9 to 17 after the parent reads the steel grade at 8.
 * The getters return the eight measures exactly as stored.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCREINFORCINGMESH extends IFCREINFORCINGELEMENT {
	protected IFCPOSITIVELENGTHMEASURE MeshLength;
	protected IFCPOSITIVELENGTHMEASURE MeshWidth;
	protected IFCPOSITIVELENGTHMEASURE LongitudinalBarNominalDiameter;
	protected IFCPOSITIVELENGTHMEASURE TransverseBarNominalDiameter;
	protected IFCAREAMEASURE LongitudinalBarCrossSectionArea;
	protected IFCAREAMEASURE TransverseBarCrossSectionArea;
	protected IFCPOSITIVELENGTHMEASURE LongitudinalBarSpacing;
	protected IFCPOSITIVELENGTHMEASURE TransverseBarSpacing;
	/**
	 * Read at position 17 but, unlike the eight measures, not exposed by a getter.
	 */
	protected IFCREINFORCINGMESHTYPEENUM PredefinedType;

	public IFCPOSITIVELENGTHMEASURE getMeshLength() {
		return MeshLength;
	}

	public IFCPOSITIVELENGTHMEASURE getMeshWidth() {
		return MeshWidth;
	}

	public IFCPOSITIVELENGTHMEASURE getLongitudinalBarNominalDiameter() {
		return LongitudinalBarNominalDiameter;
	}

	public IFCPOSITIVELENGTHMEASURE getTransverseBarNominalDiameter() {
		return TransverseBarNominalDiameter;
	}

	public IFCAREAMEASURE getLongitudinalBarCrossSectionArea() {
		return LongitudinalBarCrossSectionArea;
	}

	public IFCAREAMEASURE getTransverseBarCrossSectionArea() {
		return TransverseBarCrossSectionArea;
	}

	public IFCPOSITIVELENGTHMEASURE getLongitudinalBarSpacing() {
		return LongitudinalBarSpacing;
	}

	public IFCPOSITIVELENGTHMEASURE getTransverseBarSpacing() {
		return TransverseBarSpacing;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Fields come in longitudinal and transverse pairs at consecutive positions: diameters at
		// 11 and 12, areas at 13 and 14, and spacings at 15 and 16.
		MeshLength = at(a, 9, IFCPOSITIVELENGTHMEASURE.class);
		MeshWidth = at(a, 10, IFCPOSITIVELENGTHMEASURE.class);
		LongitudinalBarNominalDiameter = at(a, 11, IFCPOSITIVELENGTHMEASURE.class);
		TransverseBarNominalDiameter = at(a, 12, IFCPOSITIVELENGTHMEASURE.class);
		LongitudinalBarCrossSectionArea = at(a, 13, IFCAREAMEASURE.class);
		TransverseBarCrossSectionArea = at(a, 14, IFCAREAMEASURE.class);
		LongitudinalBarSpacing = at(a, 15, IFCPOSITIVELENGTHMEASURE.class);
		TransverseBarSpacing = at(a, 16, IFCPOSITIVELENGTHMEASURE.class);
		PredefinedType = at(a, 17, IFCREINFORCINGMESHTYPEENUM.class);
	}
}
