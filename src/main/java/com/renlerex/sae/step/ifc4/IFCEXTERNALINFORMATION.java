/*
 * Adds no fields or methods to SuperRoot and only takes on the IFCRESOURCEOBJECTSELECT type.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;

public class IFCEXTERNALINFORMATION extends SuperRoot implements IFCRESOURCEOBJECTSELECT {
}
