/*
 * Representation subtype that adds no fields; IFCSTYLEDREPRESENTATION builds on it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCSTYLEMODEL extends IFCREPRESENTATION {
}
