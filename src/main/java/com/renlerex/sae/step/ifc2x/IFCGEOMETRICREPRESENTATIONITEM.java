/*
 * Representation item subclass with no fields; the geometric entities here derive from it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCGEOMETRICREPRESENTATIONITEM extends IFCREPRESENTATIONITEM {
}
