/*
 * Property abstraction subtype that declares no fields or parsing of its own.
 */
package com.renlerex.sae.step.ifc4;

public class IFCPREDEFINEDPROPERTIES extends IFCPROPERTYABSTRACTION {
}
