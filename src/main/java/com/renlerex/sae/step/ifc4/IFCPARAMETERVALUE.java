/*
 * Real-valued parameter that fits both measure-value and trimming select fields. IFCPOINTONCURVE
 * uses it.
 */
package com.renlerex.sae.step.ifc4;

import com.renlerex.ifc.ifc.REAL;

public class IFCPARAMETERVALUE extends REAL implements IFCMEASUREVALUE, IFCTRIMMINGSELECT {

	public IFCPARAMETERVALUE(String token) {
		super(token);
	}
}
