package com.renlerex.constraints.construction;

import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.HashSet;

/**
 * Collects a type and area to be filled with the spaces that correspond to this type.
 */
class SpaceTypeAndArea
{
    /**
     * Identification values are never null after construction; null arguments are stored as "".
     */
    final transient String spaceClassification;
    final transient String spaceType;
    final transient String spaceName;
    final transient String spaceNumber;
    /**
     * A set, so adding the same space twice counts it once in getAmount.
     */
    final transient HashSet<SSpace> spaces = new HashSet<SSpace>();
    final transient double area;


    SpaceTypeAndArea(/*@Nullable*/ String classification, /*@Nullable*/ String type,
        /*@Nullable*/ String name, /*@Nullable*/String number, 
        SSpace aSpace, double spaceArea)
    {
        this.spaceClassification = (classification==null)? "" : classification;
        this.spaceType = (type == null)? "" : type;
        this.spaceName = (name == null)? "" : name;
        this.spaceNumber = (number == null)? "" : number;
        this.spaces.add(aSpace);
        this.area = spaceArea;
    }

    /**
     * In spite of the method name this sentence returns the amount of spaces that match with this
     * type.
     * 
     * @return amount
     */
    public int getAmount()
    {
        return this.spaces.size();
    }

    /**
     * Return the found spaces that match for this element.
     * 
     * @return set of spaces
     */
    public HashSet<SSpace> getSpaces()
    {
        return this.spaces;
    }

    public double getArea()
    {
        return this.area;
    }

    public String getSpaceClassification()
    {
        return this.spaceClassification;
    }

    public String getSpaceType()
    {
        return this.spaceType;
    }

    public String getSpaceName()
    {
        return this.spaceName;
    }

    public String getSpaceNumber()
    {
        return this.spaceNumber;
    }

    public void addSpace(SSpace aSpace)
    {
        this.spaces.add(aSpace);
    }

    public boolean isSimilar(String classification, String type, String name, String number, double aArea)
    {
        classification = (classification==null)? "" : classification;
        type = (type == null)? "" : type;
        name = (name == null)? "" : name;
        number = (number == null)? "" : number;
        
        // Only the arguments are trimmed; stored values are compared as given. Areas must be
        // exactly equal, with no tolerance.
        if (classification.trim().equalsIgnoreCase(this.spaceClassification) &&
            type.trim().equalsIgnoreCase(this.spaceType) &&
            name.trim().equalsIgnoreCase(this.spaceName) &&
            number.trim().equalsIgnoreCase(this.spaceNumber) &&
            this.area == aArea)
            return true;
        else
            return false;
    }

}
