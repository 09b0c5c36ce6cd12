/*
 * Reads a named public field of an entity by reflection and returns the value of the Property
 * object stored there, as the base for field-backed filter properties. A reference is identified
 * by its field name, which equals and hashCode use, together with its declaring class. Both are
 * transient and are written by custom serialization in a fixed order. Before each lookup, door and
 * window area names are switched to the spelling used by spaces or by walls, and deserialization
 * maps old SBeam dimension names to current ones.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.ConstructionUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public abstract class FieldPropertyReference extends AbstractPropertyReference 
{
    /**
     * Two spellings of the same quantities: spaces use doorArea and windowArea, while walls use
     * areaOfDoors and areaOfWindows.
     */
    private static final String AREA_OF_WINDOWS = "areaOfWindows";
    private static final String WINDOW_AREA = "windowArea";
    private static final String AREA_OF_DOORS = "areaOfDoors";
    private static final String DOOR_AREA = "doorArea";

	static final long serialVersionUID = 2587757661850053538L;
    
	/**
	 * All three fields are transient; writeObject and readObject handle clazz and fieldName, while
	 * localizedFieldName is not written and is rebuilt by the next toString.
	 */
	private transient String fieldName = null;
	private transient String localizedFieldName = null;
    private transient Class<?> clazz = Entity.class;
    
    public FieldPropertyReference( Field field )
    {
    	// A null field leaves the name null and the class at its Entity default.
    	if( field != null )
    	{
    		this.fieldName = field.getName();
    		this.clazz = field.getDeclaringClass();
    	}
    }
    
    public FieldPropertyReference( String fieldName, Class<?> clazz )
    {
        this.fieldName = fieldName;
        this.clazz = clazz;
    }
    
    public Class<?> getClazz()
    {
        return clazz;
    }
    
    @Override
    public Object getValue( Entity component ) 
    {        
        if( component != null )
        {
            // The entity kind is recognised by the prefix of its toString. The chosen spelling is
            // written back to fieldName, so it also applies to later calls and to equals and
            // hashCode.
            if( component.toString().startsWith( SSpace.class.getSimpleName() ) )
            {
                if( AREA_OF_DOORS.equals( fieldName ) )
                {
                    fieldName = DOOR_AREA;
                }
                else if( AREA_OF_WINDOWS.equals( fieldName ) )
                {
                    fieldName = WINDOW_AREA;
                }
            }
            else if( component.toString().startsWith( SWall.class.getSimpleName() ) )
            {
                if( DOOR_AREA.equals( fieldName ) )
                {
                    fieldName = AREA_OF_DOORS;
                }
                else if( WINDOW_AREA.equals( fieldName ) )
                {
                    fieldName = AREA_OF_WINDOWS;
                }
            }
            
            try 
            {
                // getField finds only public fields, including inherited ones.
                Field field = component.getClass().getField( fieldName );
                if( field == null )
                {
                    return null;
                }
                
                Object object = field.get( component );
                // Fields that do not hold a Property wrapper yield null rather than a raw value.
                if( !(object instanceof Property) )
                {
                    return null;
                }
                
                Property<?> property = (Property<?>) object;
                return property.getValue();
            } catch ( SecurityException e ) 
            {
                // Access and argument failures are printed and then fall through to the null
                // return.
                e.printStackTrace();
            } catch (IllegalArgumentException e) 
            {
                e.printStackTrace();
            } catch (IllegalAccessException e) 
            {
                e.printStackTrace();
            } catch (NoSuchFieldException e)
            {
            	// some entities do not have all the fields defined in the general type
            }
        }
        
        return null;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the field name contributes, matching equals, which also ignores clazz.
        result = prime * result + ( ( fieldName == null ) ? 0 : fieldName.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        FieldPropertyReference other = (FieldPropertyReference) obj;
        if( fieldName == null )
        {
            if( other.fieldName != null )
                return false;
        }
        else if( !fieldName.equals( other.fieldName ) )
            return false;
        return true;
    }

    public String getFieldName()
	{
		return fieldName;
	}

    @Override
    public String toString()
    {
    	// Computed once per instance; after deserialization the cache is empty and is recomputed.
    	if( localizedFieldName == null )
    	{
    		localizedFieldName = ConstructionUtils.getPropertyLocalizedName( fieldName );
    	}
    	
        return localizedFieldName;
    }
    
    private void writeObject( ObjectOutputStream oos ) throws IOException
    {
        // readObject must read in this same order, class first and then name.
        oos.writeObject( clazz );
        oos.writeObject( fieldName );
    }
    
    private void readObject( ObjectInputStream ois ) throws ClassNotFoundException, IOException
    {
        this.clazz = (Class<?>) ois.readObject();
        this.fieldName = (String) ois.readObject();
        // the height and width of SBeam are now named profHeight and profWidth
        if( clazz != null && clazz.getName().endsWith( "SBeam" ) )
        {
        	if( "height".equals( fieldName ) )
	        {
	        	fieldName = "profHeight";
	        }
	        else if( "width".equals( fieldName ) ) 
	        {
	        	fieldName = "profWidth";
	        }
        }
    }
}
