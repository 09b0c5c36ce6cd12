/*
 * Raw Vector holding trimming values; element types are not enforced.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCTRIMMINGSELECT_VECTOR extends Vector {
}
