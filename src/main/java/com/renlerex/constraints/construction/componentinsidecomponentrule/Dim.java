package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

/**
 * A measured dimension from p1 (on the source) to p2 (on the target). Dimensions order by their
 * length.
 */
class Dim implements Comparable<Dim>
{
    final Point p1 = new Point();
    final Point p2 = new Point();

    Point getP1()
    {
        return p1;
    }

    Point getP2()
    {
        return p2;
    }

    double getDistance()
    {
        return p1.distance(p2);
    }

    /**
     * The length rounded as the current length format shows it.
     */
    double getRoundedDistance()
    {
        return UnitSettingPlugin.getInstance().getLengthFormat().getRoundedInternalValue(getDistance());
    }

    boolean goesUpwards()
    {
        return p2.z > p1.z;
    }

    boolean goesDownwards()
    {
        return p2.z < p1.z;
    }

    @Override
    public int compareTo(Dim other)
    {
        return Double.compare(getDistance(), other.getDistance());
    }

    @Override
    public String toString()
    {
        return UnitSettingPlugin.getInstance().getLengthFormat().format(getDistance());
    }
}
