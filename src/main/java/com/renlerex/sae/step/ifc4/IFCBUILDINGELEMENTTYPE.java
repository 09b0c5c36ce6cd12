/*
 * Element type subtype with no fields, the base of the beam, chimney and proxy types.
 */
package com.renlerex.sae.step.ifc4;

public class IFCBUILDINGELEMENTTYPE extends IFCELEMENTTYPE {
}
