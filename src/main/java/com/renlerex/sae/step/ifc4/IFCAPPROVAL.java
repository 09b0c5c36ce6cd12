/*
 * SuperRoot entity holding nine attributes from positions 0 to 8: an identifier, a name, two
 * texts, a date-time, two labels and the requesting and giving actors.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCAPPROVAL extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
	protected IFCIDENTIFIER Identifier;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCDATETIME TimeOfApproval;
	protected IFCLABEL Status;
	protected IFCLABEL Level;
	protected IFCTEXT Qualifier;
	protected IFCACTORSELECT RequestingApproval;
	protected IFCACTORSELECT GivingApproval;
	/**
	 * The five transient lists below are not assigned in this class and are skipped by Java
	 * serialization.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReferences;
	protected transient List<IFCRELASSOCIATESAPPROVAL> ApprovedObjects;
	protected transient List<IFCRESOURCEAPPROVALRELATIONSHIP> ApprovedResources;
	/**
	 * IsRelatedWith and Relates share the element type IFCAPPROVALRELATIONSHIP.
	 */
	protected transient List<IFCAPPROVALRELATIONSHIP> IsRelatedWith;
	protected transient List<IFCAPPROVALRELATIONSHIP> Relates;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identifier = at(a, 0, IFCIDENTIFIER.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		TimeOfApproval = at(a, 3, IFCDATETIME.class);
		Status = at(a, 4, IFCLABEL.class);
		Level = at(a, 5, IFCLABEL.class);
		Qualifier = at(a, 6, IFCTEXT.class);
		// Both actor fields use the IFCACTORSELECT select type.
		RequestingApproval = at(a, 7, IFCACTORSELECT.class);
		GivingApproval = at(a, 8, IFCACTORSELECT.class);
	}
}
