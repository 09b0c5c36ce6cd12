/*
 * Extends the element vector without adding any members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISTRIBUTIONELEMENT_VECTOR extends IFCELEMENT_VECTOR {
}
