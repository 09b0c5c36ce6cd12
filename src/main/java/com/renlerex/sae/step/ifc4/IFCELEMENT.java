/*
 * Base element with a tag read from position 7 and twelve transient relation lists. Subclasses
 * such as IFCELEMENTASSEMBLY continue at position 8. Only FillsVoids and HasOpenings have getters,
 * and these return an empty list instead of null when the field is unset.
 */
package com.renlerex.sae.step.ifc4;

import java.util.Collections;
import java.util.List;

public class IFCELEMENT extends IFCPRODUCT implements IFCSTRUCTURALACTIVITYASSIGNMENTSELECT {
	protected IFCIDENTIFIER Tag;
	protected transient List<IFCRELFILLSELEMENT> FillsVoids;
	protected transient List<IFCRELCONNECTSELEMENTS> ConnectedTo;
	protected transient List<IFCRELINTERFERESELEMENTS> IsInterferedByElements;
	protected transient List<IFCRELINTERFERESELEMENTS> InterferesElements;
	protected transient List<IFCRELPROJECTSELEMENT> HasProjections;
	protected transient List<IFCRELREFERENCEDINSPATIALSTRUCTURE> ReferencedInStructures;
	protected transient List<IFCRELVOIDSELEMENT> HasOpenings;
	protected transient List<IFCRELCONNECTSWITHREALIZINGELEMENTS> IsConnectionRealization;
	protected transient List<IFCRELSPACEBOUNDARY> ProvidesBoundaries;
	protected transient List<IFCRELCONNECTSELEMENTS> ConnectedFrom;
	protected transient List<IFCRELCONTAINEDINSPATIALSTRUCTURE> ContainedInStructure;
	protected transient List<IFCRELCOVERSBLDGELEMENTS> HasCoverings;

	public IFCIDENTIFIER getTag() {
		return Tag;
	}

	public List<IFCRELFILLSELEMENT> getFillsVoids() {
		// Collections.emptyList is immutable, so when the field is null, callers can iterate the
		// result without a null check, but adding to it throws UnsupportedOperationException.
		return FillsVoids != null ? FillsVoids : Collections.<IFCRELFILLSELEMENT>emptyList();
	}

	public List<IFCRELVOIDSELEMENT> getHasOpenings() {
		return HasOpenings != null ? HasOpenings : Collections.<IFCRELVOIDSELEMENT>emptyList();
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Tag = at(a, 7, IFCIDENTIFIER.class);
	}
}
