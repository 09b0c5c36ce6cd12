/*
 * Raw Vector subclass with no fields or methods of its own.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCDOCUMENTSELECT_VECTOR extends Vector {
}
