/*
 * Raw Vector subclass; IFCAPPLIEDVALUERELATIONSHIP.Components is declared with it.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCAPPLIEDVALUE_VECTOR extends Vector {
}
