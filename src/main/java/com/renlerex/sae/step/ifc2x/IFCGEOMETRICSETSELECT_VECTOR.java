/*
 * Raw Vector subclass for geometric set members; element types are not checked.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCGEOMETRICSETSELECT_VECTOR extends Vector {
}
