/*
 * Raw Vector subclass for materials, with no element checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCMATERIAL_VECTOR extends Vector {
}
