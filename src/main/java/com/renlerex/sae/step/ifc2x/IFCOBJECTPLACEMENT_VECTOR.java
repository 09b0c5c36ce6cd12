/*
 * Named subclass of the raw java.util.Vector that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCOBJECTPLACEMENT_VECTOR extends Vector {
}
