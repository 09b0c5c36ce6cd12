/*
 * Presents one identification attribute of a component, selected by an IdentificationType, as a
 * filter property. The type decides the operator set, the cell editor and renderer, the quantity
 * class, how values are read from an entity and how they are serialized. For choices drawn from
 * the model, getTargetValues collects the distinct values found on every entity of a class in the
 * current model. It sorts them with the type as comparator and caches the list per class until
 * resetTargetValues clears it. Equality and hashing depend only on the type.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This class wraps the identification properties of a component.
 */
public final class IdentificationPropertyReference
    extends DiscretePropertyReference
{
    private static final long serialVersionUID = 3257009864814637362L;

    /**
     * Shared scratch set for collecting distinct values. Every use is inside a block synchronized
     * on the set and clears it before and after, so concurrent callers never see each other's
     * entries.
     */
    private static final HashSet optionSet = new HashSet();

    /**
     * Operators that only test membership or presence, used for the DOMAIN and GEOMETRY types.
     */
    private static final Operators[] OBJECT_OPERATORS = {
        Operators.ONE_OF,
        Operators.NONE_OF,
        Operators.IS_UNDEFINED,
        Operators.IS_DEFINED
    };

    /**
     * Plain text editor shared by all instances, used for the MATCHES, MATCHES_CASE and CONTAINS
     * operators on non-numeric types.
     */
    private static final TableCellEditor MATCHES_EDITOR = new DefaultCellEditor( new JTextField() );

    /**
     * Option lists keyed by entity class. The map is transient and created lazily by
     * getOptionsByClass, so it starts empty again after deserialization.
     */
    private transient HashMap optionsByClass = null;
    private final IdentificationType type;

    public IdentificationPropertyReference( IdentificationType type )
    {
        this.type = type;
    }

    private HashMap getOptionsByClass()
    {
        if( optionsByClass == null )
        {
            optionsByClass = new HashMap();
        }
        return optionsByClass;
    }

    public IdentificationType getType()
    {
        return type;
    }

    @Override
    public OperatorInterface[] getOperators()
    {
        // Order matters: the string checks come first, so a type that is both a string and
        // discrete gets the combined operator set, and area and plain numbers both get the numeric
        // operators.
        if( type.isString() && !type.isDiscrete() )
        {
            return Operators.STRING_OPERATORS;
        }
        else if( type.isString() && type.isDiscrete() )
        {
            return Operators.DISCRETE_AND_STRING_OPERATORS;
        }
        else if( type.isArea() )
        {
            return Operators.NUMBER_OPERATORS;
        }
        else if( type.isNumber() )
        {
            return Operators.NUMBER_OPERATORS;
        }
        else if( type.isBoolean() )
        {
            return Operators.BOOLEAN_OPERATORS;
        }
        else if( type == IdentificationType.DOMAIN || type == IdentificationType.GEOMETRY )
        {
            return OBJECT_OPERATORS;
        }
        else
        {
            return super.getOperators();
        }
    }

    @Override
    public TableCellEditor getTableCellEditor( Class componentClass, OperatorInterface operator )
    {
        // Numeric types always get a rounding editor, area before length, whatever the operator;
        // only other types consult the operator.
        if( type.isArea() )
        {
            return UnitSettingUtils.getRoundingCellEditor( AreaFormat.class );
        }
        else if( type.isNumber() )
        {
            return UnitSettingUtils.getRoundingCellEditor( LengthFormat.class );
        }
        else if( operator == Operators.MATCHES || operator == Operators.MATCHES_CASE || operator == Operators.CONTAINS )
        {
            return MATCHES_EDITOR;
        }
        else
        {
            return super.getTableCellEditor( componentClass, operator );
        }
    }

    @Override
    public TableCellRenderer getRendererDelegate()
    {
        if( type.isArea() )
        {
            return UnitSettingUtils.getTableCellRenderer( AreaFormat.class );
        }
        else if( type.isNumber() )
        {
            return UnitSettingUtils.getTableCellRenderer( LengthFormat.class );
        }

        return super.getRendererDelegate();
    }

    @Override
    public Vector getTargetValues( Class clazz )
    {
        // Domains come from the domain list rather than the model, and they are neither cached nor
        // sorted.
        if( type == IdentificationType.DOMAIN )
        {
            Vector options = new Vector();
            for( BuildingIndustryDomains domain : BuildingIndustryDomains.getAllDomains( false ) )
            {
                options.add( domain );
            }
            return options;
        }

        Vector options = (Vector) getOptionsByClass().get( clazz );

        // Example: on the first call for a class, all of its entities in the current model are
        // scanned. If they hold "B", "A", "B" and "", the set keeps A and B, the empty string is
        // dropped, and the sorted list [A, B] is cached for later calls.
        if( options == null )
        {
            synchronized( optionSet )
            {
                optionSet.clear();
                Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
                // With no current model, an empty list is cached for the class.
                if( m != null )
                {
                    Enumeration componentEnum = m.getEntities( clazz );

                    while( componentEnum.hasMoreElements() )
                    {
                        Entity entity = (Entity) componentEnum.nextElement();
                        Object value = getValue( entity );

                        // Collection values contribute all of their elements, without the null and
                        // empty-string filtering applied to single values.
                        if( value instanceof Collection )
                        {
                            optionSet.addAll( (Collection) value );
                        }
                        else
                        {
                            if( value != null &&
                                ( !( value instanceof String ) || !( (String) value ).isEmpty() ) )
                            {
                                optionSet.add( value );
                            }
                        }
                    }
                }
                options = new Vector( optionSet );
                optionSet.clear();
            }

            // The vector is cached before it is sorted, but it is the same object, so the cached
            // list ends up sorted too.
            getOptionsByClass().put( clazz, options);
            Collections.sort( options, type );
        }

        return options;
    }

    @Override
    public Object getValue( Entity component )
    {
        Object value = null;
        // The instanceof test on the Entity parameter only excludes null, in which case null is
        // returned.
        if( component instanceof Entity )
        {
            if( type.isEntity() )
            {
                value = type.getValue( component );
            }
            else if( type.isString() )
            {
                value = type.getStringValue( component );
            }
            else
            {
                value = type.getValue( component );
            }
        }

        return value;
    }

    @Override
    public String getStringValue( Object object )
    {
        // Entities are converted through the type's string form, and a null result gives an empty
        // string. Other values go through the numeric Format when the renderer provides one, and
        // otherwise through toString.
        if( object instanceof Entity )
        {
            object = type.getStringValue( (Entity) object );
        }
        else
        {
            TableCellRenderer delegate = getRendererDelegate();
            if( delegate instanceof FormattedTableCellRenderer )
            {
                return ( (FormattedTableCellRenderer) delegate ).getFormat().format( object );
            }
        }

        return object != null ? object.toString() : "";
    }

    @Override
    public String toString()
    {
        return type.getName();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( type == null ) ? 0 : type.hashCode() );
        return result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( obj == null )
        {
            return false;
        }
        if( getClass() != obj.getClass() )
        {
            return false;
        }
        IdentificationPropertyReference other = (IdentificationPropertyReference) obj;
        if( type == null )
        {
            if( other.type != null )
            {
                return false;
            }
        }
        else if( !type.equals( other.type ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public void resetTargetValues()
    {
        // Drops all cached option lists so that the next getTargetValues rescans the model; DOMAIN
        // lists are unaffected because they are never cached.
        getOptionsByClass().clear();
    }

    @Override
    public Object serializeValue( Object object )
    {
        return type.serializeValue( object );
    }

    @Override
    public Object deserializeValue( Object input )
    {
        return type.deserializeValue( input );
    }

    @Override
    public Class<?> getQuantityType()
    {
        // String is checked first and area before number, matching the preference of AreaFormat
        // over LengthFormat in the editor and renderer.
        if( type.isString() )
        {
            return String.class;
        }
        else if( type.isArea() )
        {
            return AreaFormat.class;
        }
        else if( type.isBoolean() )
        {
            return Boolean.class;
        }
        else if( type.isNumber() )
        {
            return LengthFormat.class;
        }
        else if( type.isEntity() )
        {
            return Entity.class;
        }
        else if( type.isCollection() )
        {
            return Collection.class;
        }
        else
        {
            return Object.class;
        }
    }

    @Override
    public Object getValues( Entity ent ) 
    {
    	// A null value yields an empty array; any other value yields a one-element array, even
    	// when the value is itself a Collection.
    	Object value = getValue( ent );
    	if( value == null )
    	{
    		return new Object[0];
    	}
    	else
    	{
    		return new Object[]{ value };
    	}
    	
    }
}
