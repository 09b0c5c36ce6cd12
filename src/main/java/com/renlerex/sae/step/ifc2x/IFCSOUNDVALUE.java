/*
 * Reads a time series, a frequency and a single derived measure from positions 4 to 6 after the
 * superclass call. The single value is typed by interface, so any derived measure class fits.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCSOUNDVALUE extends IFCPROPERTYSETDEFINITION {
	protected IFCTIMESERIES SoundLevelTimeSeries;
	protected IFCFREQUENCYMEASURE Frequency;
	protected IFCDERIVEDMEASUREVALUE SoundLevelSingleValue;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		SoundLevelTimeSeries = at(a, 4, IFCTIMESERIES.class);
		Frequency = at(a, 5, IFCFREQUENCYMEASURE.class);
		SoundLevelSingleValue = at(a, 6, IFCDERIVEDMEASUREVALUE.class);
	}
}
