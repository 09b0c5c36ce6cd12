/*
 * Links one time series at position 0 to a raw vector of document references at position 1;
 * neither field has an accessor in this class.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTIMESERIESREFERENCERELATIONSHIP extends SuperRoot {
	protected IFCTIMESERIES ReferencedTimeSeries;
	protected IFCDOCUMENTSELECT_VECTOR TimeSeriesReferences;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ReferencedTimeSeries = at(a, 0, IFCTIMESERIES.class);
		TimeSeriesReferences = at(a, 1, IFCDOCUMENTSELECT_VECTOR.class);
	}
}
