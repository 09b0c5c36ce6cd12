/*
 * Subclass of geometric representation items that adds no fields or behaviour.
 */
package com.renlerex.sae.step.ifc4;

public class IFCTESSELLATEDITEM extends IFCGEOMETRICREPRESENTATIONITEM {
}
