/*
 * Property definition that adds three transient relation lists and relies on the inherited
 * setAllAttributes for parsing.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCPROPERTYSETDEFINITION extends IFCPROPERTYDEFINITION implements IFCPROPERTYSETDEFINITIONSELECT {
	protected transient List<IFCTYPEOBJECT> DefinesType;
	protected transient List<IFCRELDEFINESBYTEMPLATE> IsDefinedBy;
	protected transient List<IFCRELDEFINESBYPROPERTIES> DefinesOccurrence;
}
