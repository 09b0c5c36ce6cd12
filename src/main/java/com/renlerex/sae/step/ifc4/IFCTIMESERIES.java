/*
 * Metadata for a time series: name, description, start and end, data type, origin, a user-defined
 * origin label and a unit, read in declaration order from positions 0 to 7 after the SuperRoot
 * call. It implements three select interfaces, so it can be stored in a field typed by any one of
 * them.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTIMESERIES extends SuperRoot implements IFCMETRICVALUESELECT, IFCOBJECTREFERENCESELECT, IFCRESOURCEOBJECTSELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCDATETIME StartTime;
	protected IFCDATETIME EndTime;
	protected IFCTIMESERIESDATATYPEENUM TimeSeriesDataType;
	protected IFCDATAORIGINENUM DataOrigin;
	protected IFCLABEL UserDefinedDataOrigin;
	protected IFCUNIT Unit;
	/**
	 * Transient, so Java serialization skips it.
	 */
	protected transient List<IFCEXTERNALREFERENCERELATIONSHIP> HasExternalReference;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		// These are IFCDATETIME values, unlike the IFCTIME pair that IFCTIMEPERIOD holds.
		StartTime = at(a, 2, IFCDATETIME.class);
		EndTime = at(a, 3, IFCDATETIME.class);
		TimeSeriesDataType = at(a, 4, IFCTIMESERIESDATATYPEENUM.class);
		DataOrigin = at(a, 5, IFCDATAORIGINENUM.class);
		UserDefinedDataOrigin = at(a, 6, IFCLABEL.class);
		Unit = at(a, 7, IFCUNIT.class);
	}
}
