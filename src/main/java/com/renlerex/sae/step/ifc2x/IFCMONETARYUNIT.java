/*
 * Unit whose only own attribute, a currency enum, is read from index 0 after the superclass pass.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCMONETARYUNIT extends SuperRoot implements IFCUNIT {
	protected IFCCURRENCYENUM Currency;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Currency = at(a, 0, IFCCURRENCYENUM.class);
	}
}
