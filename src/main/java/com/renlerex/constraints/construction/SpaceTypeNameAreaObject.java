/*
 * Groups spaces that share a type, name, number and area. The object starts with one space and can
 * take more through addSpace. isSimilar decides whether another space's attributes belong to the
 * same group, and getCount reports the group size.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.renlerex.construction.SSpace;

import java.util.HashSet;

class SpaceTypeNameAreaObject
{
    String type;
    String name;
    String number;
    double area;
    int count = 0;
    HashSet spaces;

    SpaceTypeNameAreaObject(String spaceType,
        String spaceName,
        String spaceNumber,
        double spaceArea,
        SSpace aSpace)
    {
        type = spaceType;
        name = spaceName;
        number = spaceNumber;
        area = spaceArea;
        spaces = new HashSet<SSpace>();
        spaces.add(aSpace);
    }

    void addSpace(SSpace aSpace)
    {
        spaces.add(aSpace);
    }

    String getSpaceType()
    {
        return type;
    }

    String getSpaceName()
    {
        return name;
    }

    String getSpaceNumber()
    {
        return number;
    }

    double getArea()
    {
        return area;
    }

    /**
     * The count is the size of the set, so adding the same space twice counts it only once.
     */
    int getCount()
    {
        return spaces.size();
    }

    /**
     * Areas must be exactly equal (for example, 12.0 against 12.0001 fails). Each text attribute
     * then matches if the argument is null, the stored value is "", or the two are equal ignoring
     * case. The stored values must not be null unless the matching argument is null.
     */
    boolean isSimilar(String spaceType, String spaceName, String spaceNumber, double areaValue)
    {
        // compare areas

        if (area != areaValue)
        { // if areas dont match then not similar
            return false;
        }
        else
        { // if areas match then check rest
            // compare types

            boolean typeOk = false;
            // Example: a stored type of "" accepts any given type, and a null spaceType argument
            // accepts any stored type.
            if (spaceType == null)
                typeOk = true;
            else if (type.equals(""))
                typeOk = true;
            else
                typeOk = type.equalsIgnoreCase(spaceType);

            // compare names
            boolean nameOk = false;
            if (spaceName == null)
                nameOk = true;
            else if (name.equals(""))
                nameOk = true;
            else
                nameOk = name.equalsIgnoreCase(spaceName);

            // compare numbers
            boolean numberOk = false;
            if (spaceNumber == null)
                numberOk = true;
            else if (number.equals(""))
                numberOk = true;
            else
                numberOk = number.equalsIgnoreCase(spaceNumber);

            return (typeOk && nameOk && numberOk);
        }
    }
}
