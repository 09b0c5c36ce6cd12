package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.DirectedRelation;
import com.renlerex.sae.redox.Item;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 *  The Visualizes relation, holding the highlighted, invisible, visible and
 *  transparent components.
 */
public class Visualizes
    extends DirectedRelation
{
    /**
     * Creates a new Visualizes object.
     */
    public Visualizes()
    {
    }

    /**
     * Returns the components that are currently highlighted in view GUIs.
     * @return set of Component
     */
    public Set getHighlightedComponents()
    {
        // Callers must not add to the returned set before any highlighted components exist,
        // because EMPTY_SET rejects modification.
        return (highlightedComponents != null)
            ? highlightedComponents
            : Collections.EMPTY_SET;
    }

    /**
     * Returns the components that are currently invisible in view GUIs.
     * @return set of Component
     */
    public Set getInvisibleComponents()
    {
        return (invisibleComponents != null)
            ? invisibleComponents
            : Collections.EMPTY_SET;
    }

    /**
     * Returns the components that are currently visible in view GUIs.
     * @return set of Component
     */
    public Set getVisibleComponents()
    {
        return (visibleComponents != null)
            ? visibleComponents
            : Collections.EMPTY_SET;
    }

    /**
     * Returns the components that are currently visibly transparent in view GUIs.
     * @return set of Component
     */
    public Set getTransparentComponents()
    {
        return (transparentComponents != null)
            ? transparentComponents
            : Collections.EMPTY_SET;
    }

    /**
     * Adds components to be highlighted.
     * @param comps Components
     */
    public void addHighlightedComponents(Collection comps)
    {
        if (highlightedComponents == null) {
            // The set copies comps, so later changes to the caller's collection are not reflected.
            // A null comps throws NullPointerException in both branches.
            highlightedComponents = new HashSet(comps);
        } else {
            highlightedComponents.addAll(comps);
        }
    }

    /**
     * Adds components to be invisible
     * @param comps Components
     */
    public void addInvisibleComponents(Collection comps)
    {
        if (invisibleComponents == null) {
            invisibleComponents = new HashSet(comps);
        } else {
            invisibleComponents.addAll(comps);
        }
    }

    /**
     * Adds components to be visible
     * @param comps Components
     */
    public void addVisibleComponents(Collection comps)
    {
        if (visibleComponents == null) {
            visibleComponents = new HashSet(comps);
        } else {
            visibleComponents.addAll(comps);
        }
    }

    /**
     * Adds components to be visibly transparent
     * @param comps Components
     */
    public void addTransparentComponents(Collection comps)
    {
        if (transparentComponents == null) {
            transparentComponents = new HashSet(comps);
        } else {
            transparentComponents.addAll(comps);
        }
    }

    /**
     * Removes the item from the relation and from all component sets.
     */
    @Override
    protected void remove(Item item)
    {
        // The item is removed from the relation first, then from all four component sets, skipping
        // sets that were never created.
        super.remove(item);

        if (highlightedComponents != null) {
            highlightedComponents.remove(item);
        }

        if (invisibleComponents != null) {
            invisibleComponents.remove(item);
        }

        if (visibleComponents != null) {
            visibleComponents.remove(item);
        }

        if (transparentComponents != null) {
            transparentComponents.remove(item);
        }
    }
    
    private HashSet highlightedComponents = null;
    private HashSet invisibleComponents = null;
    private HashSet visibleComponents = null;
    private HashSet transparentComponents = null;

    private static final long serialVersionUID = 3761685689078722871L;
}
