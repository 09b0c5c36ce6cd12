/*
 * Interaction requirement connection between two space programs, carrying a daily interaction
 * count, an importance ratio and a location. Positions 4 to 8 fill them in field order, with the
 * related program at 7 read before the relating program at 8.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCRELINTERACTIONREQUIREMENTS extends IFCRELCONNECTS {
	protected IFCCOUNTMEASURE DailyInteraction;
	protected IFCNORMALISEDRATIOMEASURE ImportanceRating;
	protected IFCSPATIALSTRUCTUREELEMENT LocationOfInteraction;
	protected IFCSPACEPROGRAM RelatedSpaceProgram;
	protected IFCSPACEPROGRAM RelatingSpaceProgram;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DailyInteraction = at(a, 4, IFCCOUNTMEASURE.class);
		ImportanceRating = at(a, 5, IFCNORMALISEDRATIOMEASURE.class);
		LocationOfInteraction = at(a, 6, IFCSPATIALSTRUCTUREELEMENT.class);
		RelatedSpaceProgram = at(a, 7, IFCSPACEPROGRAM.class);
		RelatingSpaceProgram = at(a, 8, IFCSPACEPROGRAM.class);
	}
}
