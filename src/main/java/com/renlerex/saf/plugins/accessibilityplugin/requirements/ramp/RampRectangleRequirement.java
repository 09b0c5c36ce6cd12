package com.renlerex.saf.plugins.accessibilityplugin.requirements.ramp;

import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.ramp.RampFlight;
import com.renlerex.saf.plugins.routeplugin.ramp.RampProperties;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

/**
 * Rectangular enforcement region to prevent other elements from entering the 3D-space under certain
 * Ramps.
 *
 */
abstract class RampRectangleRequirement
    extends AbstractRectangleRequirement
{

    /**
     * Generated serial version UID for this serializable class.
     */
    private static final long serialVersionUID = -8589104226171247152L;

    /**
     * A fixed bottom tolerance shared by the beginning and end regions. It is the only value
     * getBottomTolerance returns.
     */
    private static final double BOTTOM_TOLERANCE = 20;

    @Override
    public boolean isViolatingComponent(IComponent component, IComponent candidate)
    {
        // Only building elements that are not slabs, openings or stairs can violate this
        // requirement
        return (candidate instanceof SElement && !(candidate instanceof SSlab)
            && !(candidate instanceof SOpening) && !(candidate instanceof SStair));
    }

    @Override
    public double getBottomTolerance()
    {
        return BOTTOM_TOLERANCE;
    }

    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // No parameters, so no editor UI.
        return null;
    }

    /**
     * Subclasses return the slabs at their own end of the ramp. The result goes into every
     * violation as info components and may be empty, but it must not be null.
     */
    protected abstract Collection getInfoComponents(IComponent component);

    @Override
    protected RequirementViolation createRequirementViolation(IComponent component,
        Collection violations, String description)
    {
        // Info components are looked up per violation, so they always come from the same flight
        // end the subclass chose.
        Collection infoComponents = getInfoComponents(component);
        return new RequirementViolation(component, infoComponents, violations, description);
    }

    /**
     * Gets the first or the last flight of a ramp.
     *
     * @param component the ramp to process
     * @param first if true, return the first flight of the ramp, else the last one
     *
     * @return The requested ramp flight, or null if the ramp has no ramp properties.
     */
    protected static RampFlight getRampFlight(IComponent component, boolean first)
    {
        RampFlight flight = null;
        // When the ramp has no ramp properties, the result is null. Every caller checks for null
        // before using the flight.
        RampProperties properties = RoutePlugin.getInstance().getRampProperties(component);
        if (properties != null) {
            flight = first ? properties.getFirstFlight() : properties.getLastFlight();
        }

        return flight;
    }

}
