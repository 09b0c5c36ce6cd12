/*
 * Holds two monetary units, a positive ratio between them, and the date-time and source of that
 * ratio; setAllAttributes reads the five values from positions 0 to 4, and the class exposes none
 * of them.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCURRENCYRELATIONSHIP extends SuperRoot {
	protected IFCMONETARYUNIT RelatingMonetaryUnit;
	protected IFCMONETARYUNIT RelatedMonetaryUnit;
	protected IFCPOSITIVERATIOMEASURE ExchangeRate;
	protected IFCDATEANDTIME RateDateTime;
	protected IFCLIBRARYINFORMATION RateSource;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingMonetaryUnit = at(a, 0, IFCMONETARYUNIT.class);
		RelatedMonetaryUnit = at(a, 1, IFCMONETARYUNIT.class);
		ExchangeRate = at(a, 2, IFCPOSITIVERATIOMEASURE.class);
		RateDateTime = at(a, 3, IFCDATEANDTIME.class);
		RateSource = at(a, 4, IFCLIBRARYINFORMATION.class);
	}
}
