/*
 * Marker interface combining the fill-style and symbol-style select types.
 */
package com.renlerex.sae.step.ifc2x;

public interface IFCCOLOUR extends IFCFILLSTYLESELECT, IFCSYMBOLSTYLESELECT {
}
