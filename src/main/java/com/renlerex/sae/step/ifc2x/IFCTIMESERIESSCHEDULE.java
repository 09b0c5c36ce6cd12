/*
 * Control subtype naming applicable dates, a schedule type and a time series, read from positions
 * 5 to 7 after the parent call on the same list.
 */
package com.renlerex.sae.step.ifc2x;

import java.util.List;

public class IFCTIMESERIESSCHEDULE extends IFCCONTROL {
	protected IFCDATETIMESELECT_VECTOR ApplicableDates;
	protected IFCTIMESERIESSCHEDULETYPEENUM TimeSeriesScheduleType;
	protected IFCTIMESERIES TimeSeries;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ApplicableDates = at(a, 5, IFCDATETIMESELECT_VECTOR.class);
		TimeSeriesScheduleType = at(a, 6, IFCTIMESERIESSCHEDULETYPEENUM.class);
		TimeSeries = at(a, 7, IFCTIMESERIES.class);
	}
}
