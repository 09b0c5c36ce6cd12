package com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.Operators;

/**
 * Default Filter for checking the type of the entity with the type in string. 
 * A '*' in the type string is interpreted as a wildcard.
 * 
 */

public class DefaultTypeFilter extends AbstractTypeFilter
{

    private static final long serialVersionUID = 5010486366105638870L;


    public DefaultTypeFilter( String targetType )
    {
	super( targetType );
    }

    /**
     * Returns *true*, if the String parameter is empty, *null* or if it matches the types of the given entity.
     * @see Operators
     */
    @Override
    public boolean accept( Entity entity )
    {
	// Null or blank type means no restriction. The trim covers a value assigned directly to the
	// public targetType field.
	String stringType = getTargetType() != null ? getTargetType().toString().trim() : "";
	boolean retVal = true;	
	if( stringType.length() > 0 )
	{
	    Object typeValue = IdentificationType.TYPE.getValue( entity );
	    // Wildcard match of the entity's TYPE identification value against the stored type.
	    retVal = Operators.MATCHES.accept( typeValue, getTargetType() );
	}
	return retVal;
    }
}
