/*
 * Adds nothing to IFCELEMENT; IFCFURNITURE extends it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFURNISHINGELEMENT extends IFCELEMENT {
}
