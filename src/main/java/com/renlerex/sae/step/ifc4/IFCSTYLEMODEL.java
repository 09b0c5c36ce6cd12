/*
 * Representation subtype adding nothing; IFCSTYLEDREPRESENTATION extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTYLEMODEL extends IFCREPRESENTATION {
}
