/*
 * Relates one organization to a list of other organizations, read from indices 2 and 3 after the
 * inherited relationship attributes.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCORGANIZATIONRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCORGANIZATION RelatingOrganization;
	protected List<IFCORGANIZATION> RelatedOrganizations;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingOrganization = at(a, 2, IFCORGANIZATION.class);
		RelatedOrganizations = at(a, 3, List.class);
	}
}
