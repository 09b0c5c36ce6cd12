/*
 * Untyped Vector subclass that declares nothing beyond what Vector provides.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCREINFORCEMENTBARPROPERTIES_VECTOR extends Vector {
}
