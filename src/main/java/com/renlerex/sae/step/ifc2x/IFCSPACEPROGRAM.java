/*
 * Reads an identifier, maximum and minimum required areas, a requested location and a standard
 * required area from positions 5 to 9 after the superclass call. The standard area sits at 9,
 * after the location at 8, so the reads follow the list order rather than grouping the areas. Two
 * transient interaction vectors are not read from the list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSPACEPROGRAM extends IFCCONTROL {
	protected IFCIDENTIFIER SpaceProgramIdentifier;
	protected IFCAREAMEASURE MaxRequiredArea;
	protected IFCAREAMEASURE MinRequiredArea;
	protected IFCSPATIALSTRUCTUREELEMENT RequestedLocation;
	protected IFCAREAMEASURE StandardRequiredArea;
	protected transient IFCRELINTERACTIONREQUIREMENTS_VECTOR HasInteractionReqsFrom;
	protected transient IFCRELINTERACTIONREQUIREMENTS_VECTOR HasInteractionReqsTo;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SpaceProgramIdentifier = at(a, 5, IFCIDENTIFIER.class);
		MaxRequiredArea = at(a, 6, IFCAREAMEASURE.class);
		MinRequiredArea = at(a, 7, IFCAREAMEASURE.class);
		RequestedLocation = at(a, 8, IFCSPATIALSTRUCTUREELEMENT.class);
		StandardRequiredArea = at(a, 9, IFCAREAMEASURE.class);
	}
}
