/*
 * Named subclass of raw java.util.Vector that declares nothing of its own.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCORGANIZATION_VECTOR extends Vector {
}
