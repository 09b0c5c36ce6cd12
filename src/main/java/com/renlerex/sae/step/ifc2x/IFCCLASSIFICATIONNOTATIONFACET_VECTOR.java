/*
 * Raw java.util.Vector subclass for notation facets, with no element type checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCCLASSIFICATIONNOTATIONFACET_VECTOR extends Vector {
}
