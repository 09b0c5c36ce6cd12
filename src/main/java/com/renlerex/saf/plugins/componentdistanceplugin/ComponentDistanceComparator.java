package com.renlerex.saf.plugins.componentdistanceplugin;

import com.renlerex.sae.renlerex.SEntity;

import java.util.Comparator;

/**
 * Compares components by their minimum 3D distance to a main component.
 *
 * @param <T> Type of the compared components.
 */
public class ComponentDistanceComparator<T extends SEntity> implements Comparator<T>
{
	private final SEntity comparedComponent;

	public ComponentDistanceComparator(SEntity mainComponent)
	{
		this.comparedComponent = mainComponent;
	}

	@Override
	public int compare(T o1, T o2)
	{
		// Distances are recomputed on every comparison rather than cached. Sorting puts nearer
		// components first, and Double.compare puts NaN last.
		double d1 = ComponentDistancePlugin.getInstance().getThreeDdistance(comparedComponent, o1, null, null,
			ComponentDistancePlugin.DistanceType.Minimum3D);
		double d2 = ComponentDistancePlugin.getInstance().getThreeDdistance(comparedComponent, o2, null, null,
			ComponentDistancePlugin.DistanceType.Minimum3D);

		return Double.compare(d1, d2);
	}

}
