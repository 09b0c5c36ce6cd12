/*
 * Empty base for the curve and surface reactions, which each read position 9.
 */
package com.renlerex.sae.step.ifc4;

public class IFCSTRUCTURALREACTION extends IFCSTRUCTURALACTIVITY {
}
