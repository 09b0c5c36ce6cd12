package com.renlerex.sae.step.ifc2x;

import com.renlerex.ifc.ifc.INTEGER;
import java.util.List;

public class IFCELECTRICALBASEPROPERTIES extends IFCENERGYPROPERTIES {
	protected IFCELECTRICCURRENTENUM ElectricCurrentType;
	protected IFCELECTRICVOLTAGEMEASURE InputVoltage;
	protected IFCFREQUENCYMEASURE InputFrequency;
	protected IFCELECTRICCURRENTMEASURE FullLoadCurrent;
	protected IFCELECTRICCURRENTMEASURE MinimumCircuitCurrent;
	protected IFCPOWERMEASURE MaximumPowerInput;
	protected IFCPOWERMEASURE RatedPowerInput;
	protected INTEGER InputPhase;

	@Override
	public void setAllAttributes(List a) {
		super.setAllAttributes(a);
		ElectricCurrentType = at(a, 6, IFCELECTRICCURRENTENUM.class);
		InputVoltage = at(a, 7, IFCELECTRICVOLTAGEMEASURE.class);
		InputFrequency = at(a, 8, IFCFREQUENCYMEASURE.class);
		// The full-load and minimum circuit currents share one measure type, as do the maximum and
		// rated power, so only their position tells them apart.
		FullLoadCurrent = at(a, 9, IFCELECTRICCURRENTMEASURE.class);
		MinimumCircuitCurrent = at(a, 10, IFCELECTRICCURRENTMEASURE.class);
		MaximumPowerInput = at(a, 11, IFCPOWERMEASURE.class);
		RatedPowerInput = at(a, 12, IFCPOWERMEASURE.class);
		InputPhase = at(a, 13, INTEGER.class);
	}
}
