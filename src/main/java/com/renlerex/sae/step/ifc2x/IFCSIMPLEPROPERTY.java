/*
 * Property subtype that adds no fields or parsing of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSIMPLEPROPERTY extends IFCPROPERTY {
}
