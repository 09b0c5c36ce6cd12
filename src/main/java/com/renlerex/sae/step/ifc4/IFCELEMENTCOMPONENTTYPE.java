/*
 * Adds nothing to IFCELEMENTTYPE, so its attributes end with the label at position 8.
 */
package com.renlerex.sae.step.ifc4;

public class IFCELEMENTCOMPONENTTYPE extends IFCELEMENTTYPE {
}
