/*
 * Subclass of IFCELEMENT with no fields; IFCFURNITURE derives from it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFURNISHINGELEMENT extends IFCELEMENT {
}
