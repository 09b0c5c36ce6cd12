/*
 * Plain java.util.Vector subclass with no members; being raw, it accepts elements of any type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCONSTRAINTAGGREGATIONRELATIONSHIP_VECTOR extends Vector {
}
