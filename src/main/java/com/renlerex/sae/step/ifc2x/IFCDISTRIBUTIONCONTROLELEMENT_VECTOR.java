/*
 * Extends the distribution element vector without adding any members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISTRIBUTIONCONTROLELEMENT_VECTOR extends IFCDISTRIBUTIONELEMENT_VECTOR {
}
