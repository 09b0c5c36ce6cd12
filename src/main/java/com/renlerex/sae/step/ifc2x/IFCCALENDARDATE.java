/*
 * Date split into day, month and year components, read in that order from indices 0 to 2 and
 * exposed read-only. It implements two select interfaces, so a date can fill a field typed as
 * either IFCDATETIMESELECT or IFCOBJECTREFERENCESELECT.
 */
package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.SuperRoot;
import java.util.List;

public class IFCCALENDARDATE extends SuperRoot implements IFCDATETIMESELECT, IFCOBJECTREFERENCESELECT {
	protected IFCDAYINMONTHNUMBER DayComponent;
	protected IFCMONTHINYEARNUMBER MonthComponent;
	protected IFCYEARNUMBER YearComponent;

	public IFCDAYINMONTHNUMBER getDayComponent() {
		return DayComponent;
	}

	public IFCMONTHINYEARNUMBER getMonthComponent() {
		return MonthComponent;
	}

	public IFCYEARNUMBER getYearComponent() {
		return YearComponent;
	}

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		DayComponent = at(a, 0, IFCDAYINMONTHNUMBER.class);
		MonthComponent = at(a, 1, IFCMONTHINYEARNUMBER.class);
		YearComponent = at(a, 2, IFCYEARNUMBER.class);
	}
}
