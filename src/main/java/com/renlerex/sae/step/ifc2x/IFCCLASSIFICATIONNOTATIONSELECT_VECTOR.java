/*
 * Raw java.util.Vector subclass for notation select values, with no element type checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCLASSIFICATIONNOTATIONSELECT_VECTOR extends Vector {
}
