/*
 * Raw Vector subclass for grid axes; element types are not checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCGRIDAXIS_VECTOR extends Vector {
}
