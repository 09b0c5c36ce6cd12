/*
 * Groups spaces that share a storey and four descriptive strings, starting from the space given to
 * the constructor. isSimilar tells whether a storey and four strings match this group, addSpace
 * adds a space to it, and getAmount returns how many distinct spaces it holds.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.HashSet;

/**
 * Groups the spaces of one storey under one classification, type, name and number. The amount is
 * the number of distinct spaces in the group.
 */
class SpaceTypesOnStorey
{
    private final SBuildingStorey storey;
    private final String classification;
    private final String type;
    private final String name;
    private final String number;
    /**
     * A set, so adding the same space twice leaves getAmount unchanged; SSpace's equals and
     * hashCode decide what counts as the same.
     */
    private final HashSet<SSpace> spaces = new HashSet<SSpace>();

    SpaceTypesOnStorey(SBuildingStorey storey, String classification, String type, String name,
        String number, SSpace space)
    {
        this.storey = storey;
        this.classification = classification;
        this.type = type;
        this.name = name;
        this.number = number;
        spaces.add(space);
    }

    void addSpace(SSpace space)
    {
        spaces.add(space);
    }

    HashSet<SSpace> getSpaces()
    {
        return spaces;
    }

    int getAmount()
    {
        return spaces.size();
    }

    SBuildingStorey getStorey()
    {
        return storey;
    }

    String getSpaceType()
    {
        return type;
    }

    String getSpaceName()
    {
        return name;
    }

    /**
     * Same storey and the same four values, case ignored.
     */
    boolean isSimilar(SBuildingStorey aStorey, String aClassification, String aType, String aName,
        String aNumber)
    {
        // The storey must be the very same object, so equal but distinct storey objects do not
        // match.
        return storey == aStorey && same(classification, aClassification) && same(type, aType)
            && same(name, aName) && same(number, aNumber);
    }

    private static boolean same(String s1, String s2)
    {
        // Null matches only null, and a non-null value never matches null.
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }
}
