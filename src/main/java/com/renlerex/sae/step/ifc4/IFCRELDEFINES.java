/*
 * Adds no fields; the defines-by-object, -properties, -template and -type relations extend it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCRELDEFINES extends IFCRELATIONSHIP {
}
