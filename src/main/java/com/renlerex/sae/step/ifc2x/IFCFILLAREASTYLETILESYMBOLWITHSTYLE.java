/*
 * Tile shape holding one annotation symbol occurrence, read from attribute position 0 after the
 * geometric item superclass call.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCFILLAREASTYLETILESYMBOLWITHSTYLE extends IFCGEOMETRICREPRESENTATIONITEM implements IFCFILLAREASTYLETILESHAPESELECT {
	protected IFCANNOTATIONSYMBOLOCCURRENCE Symbol;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Symbol = at(a, 0, IFCANNOTATIONSYMBOLOCCURRENCE.class);
	}
}
