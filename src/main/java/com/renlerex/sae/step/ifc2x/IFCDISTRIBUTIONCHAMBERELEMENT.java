/*
 * Distribution flow element subclass that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISTRIBUTIONCHAMBERELEMENT extends IFCDISTRIBUTIONFLOWELEMENT {
}
