/*
 * Named subclass of raw java.util.Vector that declares nothing further.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCPERSON_VECTOR extends Vector {
}
