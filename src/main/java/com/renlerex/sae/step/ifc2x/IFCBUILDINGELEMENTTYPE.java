/*
 * Element type subtype with no members; the beam, column and proxy types extend it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCBUILDINGELEMENTTYPE extends IFCELEMENTTYPE {
}
