/*
 * Raw Vector type that IFCREPRESENTATION reads from position 3 for its items.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCREPRESENTATIONITEM_VECTOR extends Vector {
}
