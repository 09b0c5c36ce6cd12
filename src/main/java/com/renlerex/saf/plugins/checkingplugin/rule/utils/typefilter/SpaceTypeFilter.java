package com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Tests objects given to this filter have space that fit the following criteria :<br>
 *   have type that matches type set, and<br>
 *   have space number that matches the required space number, and<br>
 *   have space name that matches the required space name.<br>
 *   Matching is done using wild card matching operator in {@link Operators}.<br>
 *
 */
public class SpaceTypeFilter extends AbstractTypeFilter
{

    private static final long serialVersionUID = 8348512977790575770L;
    private String name;    
    private String number;

    /**
     * Passing null or empty strings results in no restriction for the corresponding space property.
     *
     * @param type Type of the space
     * @param name Name of the room
     * @param number Number of the room
     */
    public SpaceTypeFilter( String type, String name, String number )
    {
	super( type );
	// Unlike the type, name and number are not trimmed. A single blank is kept and must then be
	// matched.
	this.name = name != null && name.length() > 0 ? name : null;		
	this.number = number != null && number.length() > 0 ? number : null;
    }
    
    /*
     * Custom deserialization, so that the old "type" field and an old nested filter stored as the type can be read.
     */
    private void readObject( java.io.ObjectInputStream ois ) throws ClassNotFoundException, IOException
    {
	// Fields are read by name, so a stream without name or number leaves them null, which means no
	// restriction.
	ObjectInputStream.GetField field = ois.readFields();
	this.name = (String) field.get("name", null);   	  
	this.number = (String) field.get("number", null);
	// getField returns null when the stream's class had no "type" field, so the value is read only
	// if that field exists.
	if( field.getObjectStreamClass().getField("type") != null )
	{ 
	    Object type = field.get("type", null);
	    if( type != null )
	    { 
		this.targetType = type instanceof SpaceTypeFilter ? type : type.toString();
	    }
	}
	// If targetType holds a nested SpaceTypeFilter after reading, its type, name and number
	// replace this object's values.
	if( this.targetType instanceof SpaceTypeFilter )
	{
	    SpaceTypeFilter stf = (SpaceTypeFilter) this.targetType;
	    this.targetType = stf.getTargetType();
	    this.name = stf.getName();
	    this.number = stf.getNumber();
	}

    }    

    /**
     * If the type is *null*, it matches to any type. 
     *
     * The name and number parameters support wild character matching, see {@link Operators#MATCHES}
     * @param entity Entity to check against the rules of this filter. 
     * @return Returns true if the entity has space properties matching the required conditions.
     */
    @Override
    public boolean accept( Entity entity )
    {
	if( entity instanceof SSpace )
	{
	    SSpace space = ( (SSpace) entity );
	    Object type = getTargetType();
	    // All three conditions must hold, and a null condition imposes no restriction. Entities
	    // that are not SSpace are always rejected.
	    return ( type == null || Operators.MATCHES.accept( space.getType( true ), type ) ) && 
			( name == null || Operators.MATCHES.accept( space.name.getStringValue(), name ) ) && 
			( number == null || Operators.MATCHES.accept( space.spaceNumber.getStringValue(), number ) );					
	}
	return false;
    }

    public String getName()
    {
	return name;
    }

    public String getNumber()
    {
	return number;
    }

    /**
     * A comma goes only before a non-empty string and only when the buffer already has text. With
     * type null, name "Office" and number "101", the result is "Office,101".
     */
    private void appendWithComma( String string, StringBuilder buffer )
    {
	if (string != null && string.length() > 0 && buffer.length() > 0)
	{
	    buffer.append( ',' );
	}
	buffer.append( string != null ? string : "" );
    }
    
    @Override
    public String toString()
    {
	StringBuilder buffer = new StringBuilder();
	String type = getTargetType() != null ? getTargetType().toString() : null;
	appendWithComma( type, buffer );
	appendWithComma( name, buffer );
	appendWithComma( number, buffer );
	return buffer.toString();
    }
}
