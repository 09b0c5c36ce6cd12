/*
 * Extends the external reference vector without adding any members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDOCUMENTREFERENCE_VECTOR extends IFCEXTERNALREFERENCE_VECTOR {
}
