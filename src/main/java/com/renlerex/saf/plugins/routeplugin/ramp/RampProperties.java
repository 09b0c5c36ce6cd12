/*
 * Holds a ramp's flights and landings in the order of the list it was built from, which RampUtils
 * sorts by elevation. getFirstFlight scans from the front and getLastFlight from the back, both
 * skipping landings and returning null when no flight exists.
 */
package com.renlerex.saf.plugins.routeplugin.ramp;

import com.renlerex.saf.plugins.routeplugin.VerticalAccessElement;

import java.util.ArrayList;

public class RampProperties
{
    private final VerticalAccessElement[] elements;

    RampProperties(ArrayList elementList)
    {
        // Copies the list into a typed array, so later changes to the list do not alter this
        // object.
        this.elements = (VerticalAccessElement[]) elementList.toArray(new VerticalAccessElement[elementList.size()]);
    }

    public VerticalAccessElement[] getElements()
    {
        return this.elements;
    }

    public RampFlight getFirstFlight()
    {
        for (int i = 0; i < this.elements.length; i++)
        {
            if (this.elements[i] instanceof RampFlight)
            {
                return (RampFlight) this.elements[i];
            }
        }
        return null;
    }

    public RampFlight getLastFlight()
    {
        for (int i = this.elements.length - 1; i >= 0; i--)
        {
            if (this.elements[i] instanceof RampFlight)
            {
                return (RampFlight) this.elements[i];
            }
        }
        return null;
    }
}
