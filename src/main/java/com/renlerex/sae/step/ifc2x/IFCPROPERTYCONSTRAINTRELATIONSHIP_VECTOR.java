/*
 * Raw Vector subclass with no members; its elements are untyped, so readers must cast them.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCPROPERTYCONSTRAINTRELATIONSHIP_VECTOR extends Vector {
}
