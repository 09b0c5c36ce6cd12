/*
 * Curtain wall that adds the areas of doors and windows related through SDecomposes to the totals
 * the wall superclass already computes.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.renlerex.SDecomposes;

import java.util.Iterator;

/**
 * Curtain wall whose door and window areas also include decomposing doors and windows.
 */
public class SCurtainWall extends SWall
{
    private static final long serialVersionUID = -2394169611128064177L;

    @Override
    protected double areaOfDoorsGetValue()
    {
        double sum = super.areaOfDoorsGetValue();
        
        // Each decomposing door adds its own area value; an empty relation leaves the superclass
        // total unchanged.
        Iterator iter = getRelated(SDecomposes.class, true, SDoor.class).iterator();
        while (iter.hasNext())
        {
            SDoor door = (SDoor)iter.next();
            sum += door.area.getDoubleValue();
        }
        return sum;
    }
    

    @Override
    protected double areaOfWindowsGetValue()
    {
        double sum = super.areaOfWindowsGetValue();
        // Windows are summed the same way as doors, on top of the superclass total.
        Iterator iter = getRelated(SDecomposes.class, true, SWindow.class).iterator();
        while (iter.hasNext())
        {
            SWindow window = (SWindow)iter.next();
            sum += window.area.getDoubleValue();
        }
        return sum;
    }
}
