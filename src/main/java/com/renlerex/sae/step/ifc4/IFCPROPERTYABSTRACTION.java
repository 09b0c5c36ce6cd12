/*
 * Base for properties that holds one transient list of external reference relationships, which no
 * code here sets.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCPROPERTYABSTRACTION extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReferences;
}
