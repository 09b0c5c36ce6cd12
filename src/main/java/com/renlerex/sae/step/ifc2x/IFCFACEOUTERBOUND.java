/*
 * Outer face bound; it adds nothing to IFCFACEBOUND, including how its attributes are read.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFACEOUTERBOUND extends IFCFACEBOUND {
}
