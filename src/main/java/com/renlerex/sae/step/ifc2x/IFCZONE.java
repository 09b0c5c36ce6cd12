/*
 * Empty IFCGROUP subclass that adds no fields or methods.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCZONE extends IFCGROUP {
}
