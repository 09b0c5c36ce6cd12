/*
 * Raw Vector subclass with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCDOCUMENTINFORMATIONRELATIONSHIP_VECTOR extends Vector {
}
