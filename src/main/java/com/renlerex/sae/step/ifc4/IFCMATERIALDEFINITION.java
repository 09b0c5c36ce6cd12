/*
 * Common base for the material classes, implementing three select types; it declares no methods,
 * so nothing in it assigns its three transient inverse lists.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMATERIALDEFINITION extends SuperRoot implements IFCMATERIALSELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected transient List<IFCRELASSOCIATESMATERIAL> AssociatedTo;
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReferences;
	protected transient List<IFCMATERIALPROPERTIES> HasProperties;
}
