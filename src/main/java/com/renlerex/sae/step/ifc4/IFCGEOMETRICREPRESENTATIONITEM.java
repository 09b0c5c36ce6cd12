/*
 * Adds nothing to IFCREPRESENTATIONITEM; geometry classes such as IFCGEOMETRICSET and
 * IFCHALFSPACESOLID extend it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCGEOMETRICREPRESENTATIONITEM extends IFCREPRESENTATIONITEM {
}
