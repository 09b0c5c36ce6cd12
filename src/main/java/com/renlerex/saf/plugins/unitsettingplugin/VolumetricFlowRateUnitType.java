/*
 * Unit type for volumetric flow rates. Each instance takes a sequence number from a static
 * counter, and getFormat supplies no format, returning null.
 */
package com.renlerex.saf.plugins.unitsettingplugin;

public final class VolumetricFlowRateUnitType extends UnitType {
	private static final long serialVersionUID = 6343200207747547260L;

	private final int index = VolumetricFlowRateUnitType.currentIndex++;
	private static int currentIndex = 0;

	protected VolumetricFlowRateUnitType(
			String referenceName,
			String unit,
			double coefficient,
			boolean isSIUnit) {
		super(referenceName, unit, coefficient, isSIUnit);
	}

	@Override
	public UnitFormat<?> getFormat() {
		return null;
	}

}
