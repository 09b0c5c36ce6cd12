/*
 * Raw Vector subclass with no members, so its elements are unchecked Objects.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCPROPERTY_VECTOR extends Vector {
}
