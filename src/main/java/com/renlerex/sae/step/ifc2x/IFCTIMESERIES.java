/*
 * Named series of timed data with description, start and end times, data type, origin and unit,
 * filled from positions 0 to 7; name and description can also be replaced through setters
 * afterwards.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCTIMESERIES extends SuperRoot implements IFCMETRICVALUESELECT, IFCOBJECTREFERENCESELECT {
	protected IFCLABEL Name;
	protected IFCTEXT Description;
	protected IFCDATETIMESELECT StartTime;
	protected IFCDATETIMESELECT EndTime;
	protected IFCTIMESERIESDATATYPEENUM TimeSeriesDataType;
	protected IFCDATAORIGINENUM DataOrigin;
	protected IFCLABEL UserDefinedDataOrigin;
	protected IFCUNIT Unit;
	/**
	 * Transient and not assigned anywhere in this class, so setAllAttributes leaves it unset.
	 */
	protected transient IFCTIMESERIESREFERENCERELATIONSHIP_VECTOR DocumentedBy;

	public IFCLABEL getName() {
		return Name;
	}

	public void setName(IFCLABEL value) {
		Name = value;
	}

	public IFCTEXT getDescription() {
		return Description;
	}

	public void setDescription(IFCTEXT value) {
		Description = value;
	}

	public IFCUNIT getUnit() {
		return Unit;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		Name = at(a, 0, IFCLABEL.class);
		Description = at(a, 1, IFCTEXT.class);
		// Start and end share one select type, and name and user-defined origin share the label
		// type, so each pair depends only on index order.
		StartTime = at(a, 2, IFCDATETIMESELECT.class);
		EndTime = at(a, 3, IFCDATETIMESELECT.class);
		TimeSeriesDataType = at(a, 4, IFCTIMESERIESDATATYPEENUM.class);
		DataOrigin = at(a, 5, IFCDATAORIGINENUM.class);
		UserDefinedDataOrigin = at(a, 6, IFCLABEL.class);
		Unit = at(a, 7, IFCUNIT.class);
	}
}
