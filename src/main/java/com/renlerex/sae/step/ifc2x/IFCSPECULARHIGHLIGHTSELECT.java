/*
 * Marker interface with no methods; the exponent and roughness classes both implement it, so
 * either one fits a single field.
 */
package com.renlerex.sae.step.ifc2x;

public interface IFCSPECULARHIGHLIGHTSELECT {
}
