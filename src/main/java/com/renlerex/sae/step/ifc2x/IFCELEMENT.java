package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCELEMENT extends IFCPRODUCT implements IFCSTRUCTURALACTIVITYASSIGNMENTSELECT {
	protected IFCIDENTIFIER Tag;
	protected transient IFCRELCONNECTSSTRUCTURALELEMENT_VECTOR HasStructuralMember;
	protected transient IFCRELFILLSELEMENT_VECTOR FillsVoids;
	/**
	 * ConnectedTo and ConnectedFrom share a vector type, so the field, not the type, gives the
	 * direction.
	 */
	protected transient IFCRELCONNECTSELEMENTS_VECTOR ConnectedTo;
	protected transient IFCRELCOVERSBLDGELEMENTS_VECTOR HasCoverings;
	protected transient IFCRELPROJECTSELEMENT_VECTOR HasProjections;
	protected transient IFCRELREFERENCEDINSPATIALSTRUCTURE_VECTOR ReferencedInStructures;
	protected transient IFCRELCONNECTSPORTTOELEMENT_VECTOR HasPorts;
	protected transient IFCRELVOIDSELEMENT_VECTOR HasOpenings;
	protected transient IFCRELCONNECTSWITHREALIZINGELEMENTS_VECTOR IsConnectionRealization;
	protected transient IFCRELSPACEBOUNDARY_VECTOR ProvidesBoundaries;
	protected transient IFCRELCONNECTSELEMENTS_VECTOR ConnectedFrom;
	protected transient IFCRELCONTAINEDINSPATIALSTRUCTURE_VECTOR ContainedInStructure;

	public IFCIDENTIFIER getTag() {
		return Tag;
	}

	public IFCRELFILLSELEMENT_VECTOR getFillsVoids() {
		return FillsVoids;
	}

	public IFCRELVOIDSELEMENT_VECTOR getHasOpenings() {
		return HasOpenings;
	}

	public IFCRELCONNECTSELEMENTS_VECTOR getConnectedFrom() {
		return ConnectedFrom;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Tag = at(a, 7, IFCIDENTIFIER.class);
	}
}
