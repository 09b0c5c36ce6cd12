/*
 * Extends general profile properties with sixteen cross-section values read in a fixed order from
 * positions 7 to 22. These cover torsion and inertia constants, the warping constant, the shear
 * centre and shear areas, the section moduli and the centre of gravity. Only the two
 * centre-of-gravity values have getters.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSTRUCTURALPROFILEPROPERTIES extends IFCGENERALPROFILEPROPERTIES {
	protected IFCMOMENTOFINERTIAMEASURE TorsionalConstantX;
	protected IFCMOMENTOFINERTIAMEASURE MomentOfInertiaYZ;
	protected IFCMOMENTOFINERTIAMEASURE MomentOfInertiaY;
	protected IFCMOMENTOFINERTIAMEASURE MomentOfInertiaZ;
	protected IFCWARPINGCONSTANTMEASURE WarpingConstant;
	/**
	 * Z comes before Y here and in the parse order, unlike the inertia fields: position 12 is Z
	 * and position 13 is Y.
	 */
	protected IFCLENGTHMEASURE ShearCentreZ;
	protected IFCLENGTHMEASURE ShearCentreY;
	/**
	 * These follow the same Z-then-Y order as the shear centre, so position 14 is Z and position
	 * 15 is Y.
	 */
	protected IFCAREAMEASURE ShearDeformationAreaZ;
	protected IFCAREAMEASURE ShearDeformationAreaY;
	/**
	 * Section moduli are read as Y maximum, Y minimum, Z maximum and Z minimum, at positions 16 to
	 * 19.
	 */
	protected IFCSECTIONMODULUSMEASURE MaximumSectionModulusY;
	protected IFCSECTIONMODULUSMEASURE MinimumSectionModulusY;
	protected IFCSECTIONMODULUSMEASURE MaximumSectionModulusZ;
	protected IFCSECTIONMODULUSMEASURE MinimumSectionModulusZ;
	protected IFCSECTIONMODULUSMEASURE TorsionalSectionModulus;
	protected IFCLENGTHMEASURE CentreOfGravityInX;
	protected IFCLENGTHMEASURE CentreOfGravityInY;

	public IFCLENGTHMEASURE getCentreOfGravityInX() {
		return CentreOfGravityInX;
	}

	public IFCLENGTHMEASURE getCentreOfGravityInY() {
		return CentreOfGravityInY;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// Parent fields come first, and position 7 is the first index this class owns; the steel
		// subclass resumes at 23, after the last value read here.
		TorsionalConstantX = at(a, 7, IFCMOMENTOFINERTIAMEASURE.class);
		MomentOfInertiaYZ = at(a, 8, IFCMOMENTOFINERTIAMEASURE.class);
		MomentOfInertiaY = at(a, 9, IFCMOMENTOFINERTIAMEASURE.class);
		MomentOfInertiaZ = at(a, 10, IFCMOMENTOFINERTIAMEASURE.class);
		WarpingConstant = at(a, 11, IFCWARPINGCONSTANTMEASURE.class);
		ShearCentreZ = at(a, 12, IFCLENGTHMEASURE.class);
		ShearCentreY = at(a, 13, IFCLENGTHMEASURE.class);
		ShearDeformationAreaZ = at(a, 14, IFCAREAMEASURE.class);
		ShearDeformationAreaY = at(a, 15, IFCAREAMEASURE.class);
		MaximumSectionModulusY = at(a, 16, IFCSECTIONMODULUSMEASURE.class);
		MinimumSectionModulusY = at(a, 17, IFCSECTIONMODULUSMEASURE.class);
		MaximumSectionModulusZ = at(a, 18, IFCSECTIONMODULUSMEASURE.class);
		MinimumSectionModulusZ = at(a, 19, IFCSECTIONMODULUSMEASURE.class);
		TorsionalSectionModulus = at(a, 20, IFCSECTIONMODULUSMEASURE.class);
		// These last two values, at positions 21 and 22, are the only ones exposed through
		// getters.
		CentreOfGravityInX = at(a, 21, IFCLENGTHMEASURE.class);
		CentreOfGravityInY = at(a, 22, IFCLENGTHMEASURE.class);
	}
}
