/*
 * Raw Vector subclass that adds no fields or methods.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCDERIVEDUNITELEMENT_VECTOR extends Vector {
}
