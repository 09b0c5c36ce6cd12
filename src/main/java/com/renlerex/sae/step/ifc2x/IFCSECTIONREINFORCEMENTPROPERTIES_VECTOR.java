/*
 * Raw Vector subclass that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCSECTIONREINFORCEMENTPROPERTIES_VECTOR extends Vector {
}
