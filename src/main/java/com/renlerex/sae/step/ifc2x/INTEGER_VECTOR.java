/*
 * Empty raw Vector subclass; the compiler does not type-check its elements.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class INTEGER_VECTOR extends Vector {
}
