/*
 * Raw Vector subclass for layered items; it adds nothing and does not check elements.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCLAYEREDITEM_VECTOR extends Vector {
}
