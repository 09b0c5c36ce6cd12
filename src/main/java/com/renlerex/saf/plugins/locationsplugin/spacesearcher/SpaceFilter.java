/*
 * Search-tree filter that accepts only spaces, either only space groups or only ordinary ones,
 * depending on a flag. It rejects spaces in a given exclusion set and, when a storey collection is
 * present, spaces outside it. SingleSpaceSearcher hands it the spaces it has rejected so far, so
 * that wider searches skip them.
 */
package com.renlerex.saf.plugins.locationsplugin.spacesearcher;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class SpaceFilter
    implements EntityFilterInterface
{
    private static final long serialVersionUID = 1L;

    private final boolean acceptSpaceGroups;
    private final Collection<SSpace> storeySpaces;
    /**
     * accept rejects every space in this set.
     */
    private final Set<SSpace> acceptedSpaces;

    public SpaceFilter(Collection<SSpace> storeySpaces, Set<SSpace> nonMatchingSpaces,
                       boolean acceptSpaceGroups)
    {
        this.acceptedSpaces = nonMatchingSpaces;
        this.acceptSpaceGroups = acceptSpaceGroups;
        // An empty storey collection becomes null here, which means no storey restriction; the
        // two-argument constructor keeps the collection as given.
        this.storeySpaces = (storeySpaces == null) ? storeySpaces
            : ((storeySpaces.isEmpty()) ? null : storeySpaces);
    }

    public SpaceFilter(Collection<SSpace> storeySpaces, boolean acceptSpaceGroups)
    {
        this.storeySpaces = storeySpaces;
        this.acceptSpaceGroups = acceptSpaceGroups;
        this.acceptedSpaces = Collections.emptySet();
    }

    @Override
    public boolean accept(Entity entity)
    {
        if (entity instanceof SSpace) {
            SSpace space = (SSpace) entity;
            return space.isSpaceGroup() == acceptSpaceGroups
                && !acceptedSpaces.contains(space)
                && ((storeySpaces == null) || storeySpaces.contains(space));
        }
        else {
            return false;
        }
    }
}
