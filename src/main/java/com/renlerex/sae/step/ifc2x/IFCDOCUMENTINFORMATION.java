package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCDOCUMENTINFORMATION extends SuperRoot implements IFCDOCUMENTSELECT {
	protected IFCIDENTIFIER DocumentId;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCDOCUMENTREFERENCE_VECTOR DocumentReferences;
	protected IFCTEXT Purpose;
	protected IFCTEXT IntendedUse;
	protected IFCTEXT Scope;
	protected IFCLABEL Revision;
	protected IFCACTORSELECT DocumentOwner;
	protected IFCACTORSELECT_VECTOR Editors;
	protected IFCDATEANDTIME CreationTime;
	protected IFCDATEANDTIME LastRevisionTime;
	protected IFCDOCUMENTELECTRONICFORMAT ElectronicFormat;
	protected IFCCALENDARDATE ValidFrom;
	protected IFCCALENDARDATE ValidUntil;
	protected IFCDOCUMENTCONFIDENTIALITYENUM Confidentiality;
	protected IFCDOCUMENTSTATUSENUM Status;
	protected transient IFCDOCUMENTINFORMATIONRELATIONSHIP_VECTOR IsPointedTo;
	protected transient IFCDOCUMENTINFORMATIONRELATIONSHIP_VECTOR IsPointer;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	public IFCDOCUMENTSTATUSENUM getStatus() {
		return Status;
	}

	public void setStatus(IFCDOCUMENTSTATUSENUM value) {
		Status = value;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DocumentId = at(a, 0, IFCIDENTIFIER.class);
		Name = at(a, 1, IFCLABEL.class);
		Description = at(a, 2, IFCTEXT.class);
		DocumentReferences = at(a, 3, IFCDOCUMENTREFERENCE_VECTOR.class);
		Purpose = at(a, 4, IFCTEXT.class);
		IntendedUse = at(a, 5, IFCTEXT.class);
		Scope = at(a, 6, IFCTEXT.class);
		Revision = at(a, 7, IFCLABEL.class);
		// DocumentOwner is typed by the IFCACTORSELECT interface, so any implementing class may
		// fill it.
		DocumentOwner = at(a, 8, IFCACTORSELECT.class);
		Editors = at(a, 9, IFCACTORSELECT_VECTOR.class);
		// Positions 10 and 11 give the creation and last revision times; positions 13 and 14 bound
		// the validity period.
		CreationTime = at(a, 10, IFCDATEANDTIME.class);
		LastRevisionTime = at(a, 11, IFCDATEANDTIME.class);
		ElectronicFormat = at(a, 12, IFCDOCUMENTELECTRONICFORMAT.class);
		ValidFrom = at(a, 13, IFCCALENDARDATE.class);
		ValidUntil = at(a, 14, IFCCALENDARDATE.class);
		Confidentiality = at(a, 15, IFCDOCUMENTCONFIDENTIALITYENUM.class);
		Status = at(a, 16, IFCDOCUMENTSTATUSENUM.class);
	}
}
