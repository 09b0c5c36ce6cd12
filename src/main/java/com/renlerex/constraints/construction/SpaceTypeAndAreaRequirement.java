package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;

import java.util.HashSet;

/**
 * One required group of spaces: the identification texts to match, the target area with its
 * relative tolerance, the required count, and the spaces found for it.
 */
class SpaceTypeAndAreaRequirement
{
    transient /* @ Nullable */String spaceClassification;
    transient /* @ Nullable */String spaceType;
    transient /* @ Nullable */String spaceName;
    transient /* @ Nullable */String spaceNumber;
    transient HashSet<SSpace> spaces;
    transient double targetArea;
    transient int requiredAmount;
    transient double tolerance;

    SpaceTypeAndAreaRequirement(
                                /* @ Nullable */String classification,
                                /* @ Nullable */String type,
                                /* @ Nullable */String name,
                                /* @ Nullable */String number,
                                int reqCount,
                                double area,
                                double toleranceValue)
    {
        // The constructor replaces null texts with "", so the getters return "" rather than null
        // for values set here.
        this.spaceClassification = classification;
        if (this.spaceClassification == null)
            this.spaceClassification = "";
        this.spaceType = type;
        if (this.spaceType == null)
            this.spaceType = "";
        this.spaceName = name;
        if (this.spaceName == null)
            this.spaceName = "";
        this.spaceNumber = number;
        if (this.spaceNumber == null)
            this.spaceNumber = "";
        this.spaces = new HashSet<SSpace>();
        this.targetArea = area;
        this.requiredAmount = reqCount;
        this.tolerance = toleranceValue;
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
     * @return the required amount of spaces for this requirement.
     */
    public int getRequiredAmount()
    {
        return this.requiredAmount;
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

    /**
     * @return required area in internal units.
     */
    public double getArea()
    {
        return this.targetArea;
    }

    /**
     * If number is negative, then amount will be subtracted.
     * 
     * @param amount
     */
    public void addAmount(int amount)
    {
        // No lower bound is enforced, so repeated subtraction can make the required amount
        // negative.
        this.requiredAmount += amount;
    }

    /**
     * @return tolerance for target area
     */
    public double getTolerance()
    {
        return this.tolerance;
    }

    /**
     * @return minimum area limit, rounded as square meters.
     */
    public double getMinArea()
    {
        // The tolerance is a fraction of the target. For example, a target of 20 with tolerance
        // 0.1 gives limits of 18 and 22 before rounding.
        double value = targetArea - targetArea * tolerance;
        value = AreaUnitType.SQUARE_METER.getRoundedInternalValue(value);

        return value;
    }

    /**
     * @return maximum area limit, rounded as square meters.
     */
    public double getMaxArea()
    {
        double value = targetArea + targetArea * tolerance;
        value = AreaUnitType.SQUARE_METER.getRoundedInternalValue(value);

        return value;
    }

    /**
     * @return the predefined space classification that should be in one of the spaces.
     */
    public /* @ Nullable */String getSpaceClassification()
    {
        return this.spaceClassification;
    }

    /**
     * @return the predefined space type string that should be in one of the spaces.
     */
    public /* @ Nullable */String getSpaceType()
    {
        return this.spaceType;
    }

    /**
     * @return the predefined space name that should be in one of the spaces.
     */
    public /* @ Nullable */String getSpaceName()
    {
        return this.spaceName;
    }

    /**
     * @return the predefined space number that should be in one of the spaces.
     */
    public /* @ Nullable */String getSpaceNumber()
    {
        return this.spaceNumber;
    }

    /**
     * Checks whether given texts match with this requirement.
     * 
     * @param testClassification Current space classification attribute.
     * @param testType Current space type attribute.
     * @param testName Current space name attribute.
     * @param testNumber Current space number attribute.
     * @return True when the given texts match with this requirement and false when not.
     */
    public boolean identificationMatches(
                                         /* @ Nullable */String testClassification,
                                         /* @ Nullable */String testType,
                                         /* @ Nullable */String testName,
                                         /* @ Nullable */String testNumber)
    {
        boolean classificationOk = false;
        boolean typeOk = false;
        boolean nameOk = false;
        boolean numberOk = false;

        // A blank requirement attribute matches any value, null included; the other attributes are
        // matched with isValueIncluded.
        if ((this.spaceClassification == null)
            || (this.spaceClassification.trim().length() == 0))
        {
            classificationOk = true;
        }
        else
        {
            classificationOk = ConstraintUtils.isValueIncluded(this.spaceClassification, testClassification, false);
        }

        if ((this.spaceType == null)
            || (this.spaceType.trim().length() == 0))
        {
            typeOk = true;
        }
        else
        {
            typeOk = ConstraintUtils.isValueIncluded(this.spaceType, testType, false);
        }
        
        
        if ((this.spaceName == null)
            || (this.spaceName.trim().length() == 0))
        {
            nameOk = true;
        }
        else
        {
            nameOk = ConstraintUtils.isValueIncluded(this.spaceName, testName, false);
        }

        if ((this.spaceNumber == null)
            || (this.spaceNumber.trim().length() == 0))
        {
            numberOk = true;
        }
        else
        {
            numberOk = ConstraintUtils.isValueIncluded(this.spaceNumber, testNumber, false);
        }

        return classificationOk && typeOk && nameOk && numberOk;
    }

    /**
     * @param area An area which is compared to this space requirement
     * @return true if the area is with the limits of this requirement and false if not.
     */
    public boolean areaIsInsideLimits(double area)
    {
        // The area is rounded in the same way as the limits, so a value on a limit compares equal.
        // Both limits are inclusive.
        area = AreaUnitType.SQUARE_METER.getRoundedInternalValue(area);

        if (area >= this.getMinArea() && area <= this.getMaxArea())
            return true;
        else
            return false;
    }

    /**
     * Tells whether a space is acceptable regarding area and type.
     * 
     * @param classification Attribute value to be matched with the spaces.
     * @param type Attribute value to be matched with the spaces.
     * @param name Attribute value to be matched with the spaces.
     * @param number Attribute value to be matched with the spaces.
     * @param area Area value to be evaluated.
     * @param isIndividualArea Whether the requirement has the individual area option turned on.
     * @return True if the space type and area passes the limits.
     */
    public boolean isSpaceAcceptable(
    		String classification, 
    		String type, 
    		String name, 
    		String number, 
                                     double area,
                                     boolean isIndividualArea)
    {

        // The area is checked only when isIndividualArea is set; otherwise only the identification
        // must match.
        if ((identificationMatches(classification, type, name, number))
            && ((isIndividualArea == false) || (areaIsInsideLimits(area))))
            return true;
        else
            return false;
    }

    /**
     * Adds a space to the referred set of spaces to be handled this requirement.
     * 
     * @param aSpace space to be added.
     */
    public void addSpace(SSpace aSpace)
    {
        this.spaces.add(aSpace);
    }

    /**
     * @param aSpace to be removed.
     */
    public void removeSpace(SSpace aSpace)
    {
        // Removing a space does not change requiredAmount.
        this.spaces.remove(aSpace);
    }

    /**
     * @return pretty string that displays the check. Attributes whose flag is false or whose value
     *         is empty are not mentioned here.
     */
    public String getReqPrettyIdentification(
    		boolean isClassificationU,
    		boolean isTypeU, 
    		boolean isNameU, 
    		boolean isNumberU)
    {
        // n counts the attributes already written and chooses the joining word. With all four set
        // and all flags true the result is "<classificationIs> <isString> C <andString> <typeIs>
        // <isString> T , <nameIs> <isString> N <andString> <numberIs> <isString> 7".
        StringBuilder result = new StringBuilder();
        int n = 0;

        if (isClassificationU)
        {
	        if(this.spaceClassification != null && this.spaceClassification.length() > 0)
	        {
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
		        "classificationIs")
		        + " ");
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
		        "isString")
		        + " ");
				result.append(this.spaceClassification + " ");
				n++;
	        }
        }
        if (isTypeU)
        {
	        if (this.spaceType != null && this.spaceType.length() > 0)
	        {
	            // Type is joined with "and" only when classification alone came before it.
	            if (n == 1)
	                result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                    "andString")
	                    + " ");
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                "typeIs")
	                + " ");
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                "isString")
	                + " ");
				result.append(this.spaceType + " ");
				n++;
	        }
        }
        if (isNameU)
        {
	        if (this.spaceName != null && this.spaceName.length() > 0)
	        {
	            if (n > 0)
	            {
	                // When a number follows, name is joined with a comma, and the number then adds
	                // "and".
	                if (isNumberU && this.spaceNumber != null && this.spaceNumber.length() > 0)
	                    result.append(", ");
	                else
	                    result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                        "andString")
	                        + " ");
	            }
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                "nameIs")
	                + " ");
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                "isString")
	                + " ");
				result.append(this.spaceName + " ");
				n++;
	        }
        }
        if (isNumberU)
        {
	        if (this.spaceNumber != null && this.spaceNumber.length() > 0)
	        {
	            if (n > 0)
	                result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                    "andString")
	                    + " ");
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                "numberIs")
	                + " ");
	            result.append(Constraint.getString(NumberOfSpacesWithRequiredTypeAndSizeConstraint.class,
	                "isString")
	                + " ");
				result.append(this.spaceNumber);
	        }
        }
        return result.toString();
    }

}
