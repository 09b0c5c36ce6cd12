/*
 * Edge boundary condition adding six stiffness values per unit length. The translational values
 * along X, Y and Z come from attribute positions 1 to 3, and the rotational values about X, Y and
 * Z come from positions 4 to 6. Position 0 holds the name, which the superclass call reads before
 * these fields are set.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCBOUNDARYEDGECONDITION extends IFCBOUNDARYCONDITION {
	protected IFCMODULUSOFTRANSLATIONALSUBGRADEREACTIONSELECT TranslationalStiffnessByLengthX;
	protected IFCMODULUSOFTRANSLATIONALSUBGRADEREACTIONSELECT TranslationalStiffnessByLengthY;
	protected IFCMODULUSOFTRANSLATIONALSUBGRADEREACTIONSELECT TranslationalStiffnessByLengthZ;
	protected IFCMODULUSOFROTATIONALSUBGRADEREACTIONSELECT RotationalStiffnessByLengthX;
	protected IFCMODULUSOFROTATIONALSUBGRADEREACTIONSELECT RotationalStiffnessByLengthY;
	protected IFCMODULUSOFROTATIONALSUBGRADEREACTIONSELECT RotationalStiffnessByLengthZ;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		// The field order X, Y, Z must match positions 1, 2, 3; reordering these lines would swap
		// the axes.
		TranslationalStiffnessByLengthX = at(a, 1, IFCMODULUSOFTRANSLATIONALSUBGRADEREACTIONSELECT.class);
		TranslationalStiffnessByLengthY = at(a, 2, IFCMODULUSOFTRANSLATIONALSUBGRADEREACTIONSELECT.class);
		TranslationalStiffnessByLengthZ = at(a, 3, IFCMODULUSOFTRANSLATIONALSUBGRADEREACTIONSELECT.class);
		// Rotational values start at position 4, directly after the three translational ones.
		RotationalStiffnessByLengthX = at(a, 4, IFCMODULUSOFROTATIONALSUBGRADEREACTIONSELECT.class);
		RotationalStiffnessByLengthY = at(a, 5, IFCMODULUSOFROTATIONALSUBGRADEREACTIONSELECT.class);
		RotationalStiffnessByLengthZ = at(a, 6, IFCMODULUSOFROTATIONALSUBGRADEREACTIONSELECT.class);
	}
}
