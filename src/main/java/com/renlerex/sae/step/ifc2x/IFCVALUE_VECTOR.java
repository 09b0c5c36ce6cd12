/*
 * Empty subclass of raw Vector, giving this list type its own name.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCVALUE_VECTOR extends Vector {
}
