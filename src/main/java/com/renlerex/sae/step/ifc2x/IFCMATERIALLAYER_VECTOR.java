/*
 * Raw Vector subclass for material layers, with no element checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCMATERIALLAYER_VECTOR extends Vector {
}
