/*
 * Raw Vector subclass holding surface style elements; it adds no type checks of its own.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCSURFACESTYLEELEMENTSELECT_VECTOR extends Vector {
}
