/*
 * Growable list of property set definitions that also counts as the select type.
 */
package com.renlerex.sae.step.ifc4;

import java.util.ArrayList;

public class IFCPROPERTYSETDEFINITIONSET extends ArrayList<IFCPROPERTYSETDEFINITION> implements IFCPROPERTYSETDEFINITIONSELECT {
}
