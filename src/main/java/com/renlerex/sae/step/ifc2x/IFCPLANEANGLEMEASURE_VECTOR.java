/*
 * Named subclass of raw java.util.Vector, adding no members.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCPLANEANGLEMEASURE_VECTOR extends Vector {
}
