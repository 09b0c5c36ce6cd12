/*
 * Property template definition with two transient relation lists and no parsing of its own.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYTEMPLATE extends IFCPROPERTYTEMPLATEDEFINITION {
	protected transient List<IFCCOMPLEXPROPERTYTEMPLATE> PartOfComplexTemplate;
	protected transient List<IFCPROPERTYSETTEMPLATE> PartOfPsetTemplate;
}
