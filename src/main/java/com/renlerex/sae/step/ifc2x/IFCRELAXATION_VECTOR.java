/*
 * Raw Vector subclass without members, holding elements of any type.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCRELAXATION_VECTOR extends Vector {
}
