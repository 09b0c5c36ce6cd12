/*
 * Property set template that adds a template type, an applicable entity identifier and a list of
 * property templates, read from indexes 4 to 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYSETTEMPLATE extends IFCPROPERTYTEMPLATEDEFINITION {
	protected IFCPROPERTYSETTEMPLATETYPEENUM TemplateType;
	protected IFCIDENTIFIER ApplicableEntity;
	protected List<IFCPROPERTYTEMPLATE> HasPropertyTemplates;
	/**
	 * Transient, and not set by setAllAttributes, so it stays null here.
	 */
	protected transient List<IFCRELDEFINESBYTEMPLATE> Defines;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		TemplateType = at(a, 4, IFCPROPERTYSETTEMPLATETYPEENUM.class);
		ApplicableEntity = at(a, 5, IFCIDENTIFIER.class);
		HasPropertyTemplates = at(a, 6, List.class);
	}
}
