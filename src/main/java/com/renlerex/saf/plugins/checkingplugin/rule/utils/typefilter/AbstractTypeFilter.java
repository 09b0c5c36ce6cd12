package com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter;

import com.renlerex.sae.redox.EntityFilterInterface;

/**
 * Abstract Filter for searching entities with the type.
 * 
 */
public abstract class AbstractTypeFilter implements EntityFilterInterface
{

    private static final long serialVersionUID = -5060305220329339205L;
    /**
     * Typed as Object so that a deserialized value other than a String can be held. Readers go
     * through getTargetType, which converts it with toString.
     */
    public Object targetType;


    /**
     * @param targetType type to search for; trimmed, and empty strings are stored as null
     */
    AbstractTypeFilter( String targetType )
    {
	this.targetType = getNonEmptyString( targetType );
    }

    /**
     * Never returns an empty string. For example, "  " becomes null and " Wall " becomes "Wall".
     */
    protected String getNonEmptyString( String string )
    {
	if( string != null )
	{
	    string =string.trim();
	}
	if( string != null && string.length() == 0 )
	{
	    string = null;
	}
	return string;
    }

    public String getTargetType()
    {
	return targetType != null ? targetType.toString() : null; 
    }

    @Override
    public String toString()
    {
	return getTargetType() != null ? getTargetType() : ""; 
    }
}
