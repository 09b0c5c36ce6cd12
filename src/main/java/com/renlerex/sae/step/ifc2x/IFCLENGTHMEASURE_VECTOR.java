/*
 * Raw Vector subclass that names a list of lengths, with no element checks.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCLENGTHMEASURE_VECTOR extends Vector {
}
