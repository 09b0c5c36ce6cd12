/*
 * Raw Vector subclass that adds no members and no element typing.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCREPRESENTATIONMAP_VECTOR extends Vector {
}
