/*
 * Adds nothing to IFCELEMENT, so its attributes end with the tag at position 7.
 */
package com.renlerex.sae.step.ifc4;

public class IFCELEMENTCOMPONENT extends IFCELEMENT {
}
