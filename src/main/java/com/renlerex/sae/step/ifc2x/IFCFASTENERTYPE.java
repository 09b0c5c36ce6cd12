/*
 * Element component type subclass with no fields of its own.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFASTENERTYPE extends IFCELEMENTCOMPONENTTYPE {
}
