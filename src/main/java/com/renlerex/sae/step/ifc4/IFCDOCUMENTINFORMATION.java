/*
 * Document record whose seventeen own attributes fill positions 0 to 16 of the attribute list,
 * read in field order after the super call. Its four transient relation lists are not filled by
 * setAllAttributes here, and default Java serialization skips them.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCDOCUMENTINFORMATION extends IFCEXTERNALINFORMATION implements IFCDOCUMENTSELECT {
	protected IFCIDENTIFIER Identification;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCURIREFERENCE Location;
	protected IFCTEXT Purpose;
	protected IFCTEXT IntendedUse;
	protected IFCTEXT Scope;
	protected IFCLABEL Revision;
	protected IFCACTORSELECT DocumentOwner;
	/**
	 * Read as a raw List, so the editor entries are not type-checked when they are assigned.
	 */
	protected List<IFCACTORSELECT> Editors;
	protected IFCDATETIME CreationTime;
	protected IFCDATETIME LastRevisionTime;
	protected IFCIDENTIFIER ElectronicFormat;
	protected IFCDATE ValidFrom;
	protected IFCDATE ValidUntil;
	protected IFCDOCUMENTCONFIDENTIALITYENUM Confidentiality;
	protected IFCDOCUMENTSTATUSENUM Status;
	/**
	 * None of the code here assigns these back-reference lists, so each keeps the Java default of
	 * null unless something else sets it.
	 */
	protected transient List<IFCRELASSOCIATESDOCUMENT> DocumentInfoForObjects;
	protected transient List<IFCDOCUMENTREFERENCE> HasDocumentReferences;
	protected transient List<IFCDOCUMENTINFORMATIONRELATIONSHIP> IsPointedTo;
	protected transient List<IFCDOCUMENTINFORMATIONRELATIONSHIP> IsPointer;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Identification = at(a, 0, IFCIDENTIFIER.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		Location = at(a, 3, IFCURIREFERENCE.class);
		Purpose = at(a, 4, IFCTEXT.class);
		IntendedUse = at(a, 5, IFCTEXT.class);
		Scope = at(a, 6, IFCTEXT.class);
		Revision = at(a, 7, IFCLABEL.class);
		// Declared through an interface type, so any class that implements IFCACTORSELECT can be
		// stored here.
		DocumentOwner = at(a, 8, IFCACTORSELECT.class);
		Editors = at(a, 9, List.class);
		CreationTime = at(a, 10, IFCDATETIME.class);
		LastRevisionTime = at(a, 11, IFCDATETIME.class);
		ElectronicFormat = at(a, 12, IFCIDENTIFIER.class);
		ValidFrom = at(a, 13, IFCDATE.class);
		ValidUntil = at(a, 14, IFCDATE.class);
		Confidentiality = at(a, 15, IFCDOCUMENTCONFIDENTIALITYENUM.class);
		Status = at(a, 16, IFCDOCUMENTSTATUSENUM.class);
	}
}
