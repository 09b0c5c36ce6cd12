/*
 * Classification system record holding a source, edition, edition date, name, description,
 * location and reference tokens, read from attribute positions 0 to 6 after the super call. It can
 * be held both as a classification reference select and as a classification select.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCLASSIFICATION extends IFCEXTERNALINFORMATION implements IFCCLASSIFICATIONREFERENCESELECT, IFCCLASSIFICATIONSELECT {
	protected IFCLABEL Source;
	protected IFCLABEL Edition;
	protected IFCDATE EditionDate;
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCURIREFERENCE Location;
	protected List<IFCIDENTIFIER> ReferenceTokens;
	/**
	 * These two transient lists are never set by setAllAttributes, and Java serialization skips
	 * them.
	 */
	protected transient List<IFCRELASSOCIATESCLASSIFICATION> ClassificationForObjects;
	protected transient List<IFCCLASSIFICATIONREFERENCE> HasReferences;

	public IFCLABEL getSource() {
		return Source;
	}

	public IFCLABEL getEdition() {
		return Edition;
	}

	public IFCLABEL getName() {
		return Name;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Source = at(a, 0, IFCLABEL.class);
		Edition = at(a, 1, IFCLABEL.class);
		EditionDate = at(a, 2, IFCDATE.class);
		Name = at(a, 3, IFCLABEL.class);
		Description = at(a, 4, IFCTEXT.class);
		Location = at(a, 5, IFCURIREFERENCE.class);
		ReferenceTokens = at(a, 6, List.class);
	}
}
