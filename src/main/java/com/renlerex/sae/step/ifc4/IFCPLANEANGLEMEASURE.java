/*
 * Real-valued angle that fits both bending-parameter and measure-value select fields.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCPLANEANGLEMEASURE extends REAL implements IFCBENDINGPARAMETERSELECT, IFCMEASUREVALUE {

	public IFCPLANEANGLEMEASURE(String token) {
		super(token);
	}
}
