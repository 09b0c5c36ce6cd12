/*
 * Property subtype in the ifc4 package with no members of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSIMPLEPROPERTY extends IFCPROPERTY {
}
