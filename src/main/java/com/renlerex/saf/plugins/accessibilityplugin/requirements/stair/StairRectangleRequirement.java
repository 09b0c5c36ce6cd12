package com.renlerex.saf.plugins.accessibilityplugin.requirements.stair;

import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AbstractRectangleRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.routeplugin.RoutePlugin;
import com.renlerex.saf.plugins.routeplugin.stair.StairFlight;
import com.renlerex.saf.plugins.routeplugin.stair.StairProperties;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

/**
 * Shared base for the rectangles required at a stair's beginning and end. Subclasses choose the
 * flight and the slabs attached to violations.
 */
abstract class StairRectangleRequirement extends AbstractRectangleRequirement
{
    private static final long serialVersionUID = 7577242171892021338L;

    /**
     * vertical tolerance from the floor level of the stair area
     */
    private static final double BOTTOM_TOLERANCE = 20.0;

    @Override
    public boolean isViolatingComponent(IComponent component, IComponent violatingCandidate)
    {
        // Only SElement instances can block the rectangle. Slabs, openings and every stair,
        // including the one being checked, are never reported.
        return (
        // it should be an element, so it can have physical size
        (violatingCandidate instanceof SElement)
            && !(violatingCandidate instanceof SSlab || violatingCandidate instanceof SOpening) &&
            !(violatingCandidate instanceof SStair));
    }

    @Override
    public double getBottomTolerance()
    {
        return BOTTOM_TOLERANCE;
    }

    /**
     * Callers must accept null here: these requirements have no editor panel.
     */
    @Override
    public AccessibilityRequirementEditorPanel getEditorInterface()
    {
        // these requirements have no user interface components
        return null;
    }

    /**
     * Returns components that will be attached to violations of this requirement
     * 
     * @param component the stair component for which information components should be returned
     * @return the information components
     */
    protected abstract Collection getInfoComponents(IComponent component);

    @Override
    protected RequirementViolation createRequirementViolation(
        IComponent component,
        Collection violatingComponents,
        String violationMsg)
    {
        // Info components come from the subclass for the same stair component, so beginning and
        // end violations show different slabs.
        Collection infoComponents = getInfoComponents(component);
        return new RequirementViolation(component, infoComponents, violatingComponents,
            violationMsg);
    }

    /**
     * Returns the {@link StairFlight} of the specified stair component
     * 
     * @param stairComponent the stair component
     * @param first {@code true} if the first stair flight is required, {@code false} if the last
     *            stair flight is required
     * @return the stair flight
     */
    protected static StairFlight getStairFlight(IComponent stairComponent, final boolean first)
    {
        // Null when RoutePlugin has no stair properties for the component. Every caller in the
        // subclasses checks for null before use.
        StairFlight flight = null;
        final RoutePlugin plugin = RoutePlugin.getInstance();
        StairProperties properties = plugin.getStairProperties(stairComponent);
        if (properties != null) {
            // first selects the first flight (used for the beginning) and otherwise the last
            // flight (used for the end).
            flight = first ? properties.getFirstFlight() : properties.getLastFlight();
        }

        return flight;
    }

}
