/*
 * External reference to a classification entry, adding its referenced source, a description and a
 * Sort identifier from attribute positions 3 to 5 after the inherited ones.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCLASSIFICATIONREFERENCE extends IFCEXTERNALREFERENCE implements IFCCLASSIFICATIONREFERENCESELECT, IFCCLASSIFICATIONSELECT {
	/**
	 * Typed as a select, so this field can hold an IFCCLASSIFICATION or another
	 * IFCCLASSIFICATIONREFERENCE, which forms a chain of references.
	 */
	protected IFCCLASSIFICATIONREFERENCESELECT ReferencedSource;
	protected IFCTEXT Description;
	protected IFCIDENTIFIER Sort;
	protected transient List<IFCRELASSOCIATESCLASSIFICATION> ClassificationRefForObjects;
	protected transient List<IFCCLASSIFICATIONREFERENCE> HasReferences;

	public IFCCLASSIFICATIONREFERENCESELECT getReferencedSource() {
		return ReferencedSource;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ReferencedSource = at(a, 3, IFCCLASSIFICATIONREFERENCESELECT.class);
		Description = at(a, 4, IFCTEXT.class);
		Sort = at(a, 5, IFCIDENTIFIER.class);
	}
}
