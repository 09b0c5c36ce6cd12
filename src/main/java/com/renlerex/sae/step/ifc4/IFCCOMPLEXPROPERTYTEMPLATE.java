/*
 * Property template that groups child templates. After the parent's fields are set,
 * setAllAttributes fills the usage name, the template type and the child list from indexes 4, 5
 * and 6.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCOMPLEXPROPERTYTEMPLATE extends IFCPROPERTYTEMPLATE {
	protected IFCLABEL UsageName;
	protected IFCCOMPLEXPROPERTYTEMPLATETYPEENUM TemplateType;
	protected List<IFCPROPERTYTEMPLATE> HasPropertyTemplates;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		UsageName = at(a, 4, IFCLABEL.class);
		TemplateType = at(a, 5, IFCCOMPLEXPROPERTYTEMPLATETYPEENUM.class);
		HasPropertyTemplates = at(a, 6, List.class);
	}
}
