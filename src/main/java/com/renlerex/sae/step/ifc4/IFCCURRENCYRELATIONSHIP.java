/*
 * Relationship between two monetary units that holds an exchange rate, the rate's date-time and
 * its source. setAllAttributes fills these from indexes 2 to 6 after the parent's fields, and none
 * of them has a getter.
 */
package com.renlerex.sae.step.ifc4;

import java.util.List;

public class IFCCURRENCYRELATIONSHIP extends IFCRESOURCELEVELRELATIONSHIP {
	protected IFCMONETARYUNIT RelatingMonetaryUnit;
	protected IFCMONETARYUNIT RelatedMonetaryUnit;
	protected IFCPOSITIVERATIOMEASURE ExchangeRate;
	protected IFCDATETIME RateDateTime;
	protected IFCLIBRARYINFORMATION RateSource;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		RelatingMonetaryUnit = at(a, 2, IFCMONETARYUNIT.class);
		RelatedMonetaryUnit = at(a, 3, IFCMONETARYUNIT.class);
		ExchangeRate = at(a, 4, IFCPOSITIVERATIOMEASURE.class);
		RateDateTime = at(a, 5, IFCDATETIME.class);
		RateSource = at(a, 6, IFCLIBRARYINFORMATION.class);
	}
}
