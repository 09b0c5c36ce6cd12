/*
 * Named subclass of raw java.util.Vector that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.Vector;

public class IFCPERSONANDORGANIZATION_VECTOR extends Vector {
}
