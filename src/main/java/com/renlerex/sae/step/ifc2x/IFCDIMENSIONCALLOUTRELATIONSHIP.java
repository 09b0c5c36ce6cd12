/*
 * Subclass of the draughting callout relationship that adds no members.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDIMENSIONCALLOUTRELATIONSHIP extends IFCDRAUGHTINGCALLOUTRELATIONSHIP {
}
