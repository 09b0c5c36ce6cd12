/*
 * Raw Vector for units; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCUNIT_VECTOR extends Vector {
}
