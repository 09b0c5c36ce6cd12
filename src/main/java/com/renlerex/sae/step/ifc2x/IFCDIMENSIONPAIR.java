/*
 * Draughting callout relationship subclass with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDIMENSIONPAIR extends IFCDRAUGHTINGCALLOUTRELATIONSHIP {
}
