/*
 * Empty raw Vector subclass giving a distinct list type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCVIRTUALGRIDINTERSECTION_VECTOR extends Vector {
}
