/*
 * Adds nothing to IFCELEMENT; the addition and subtraction feature classes extend it.
 */
package com.renlerex.sae.step.ifc4;

public class IFCFEATUREELEMENT extends IFCELEMENT {
}
