/*
 * Raw Vector subclass; nothing here limits which elements it holds.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCAPPROVALRELATIONSHIP_VECTOR extends Vector {
}
