/*
 * Subclass of IFCELEMENT with no fields of its own; feature element kinds derive from it.
 */
package com.renlerex.sae.step.ifc2x;

public class IFCFEATUREELEMENT extends IFCELEMENT {
}
