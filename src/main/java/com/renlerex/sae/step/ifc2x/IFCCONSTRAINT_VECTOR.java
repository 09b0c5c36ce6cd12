/*
 * Raw Vector subclass with no members; it only names the collection type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCONSTRAINT_VECTOR extends Vector {
}
