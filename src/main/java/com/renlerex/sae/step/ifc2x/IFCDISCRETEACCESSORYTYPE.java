/*
 * Element component type subclass with no members of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCDISCRETEACCESSORYTYPE extends IFCELEMENTCOMPONENTTYPE {
}
