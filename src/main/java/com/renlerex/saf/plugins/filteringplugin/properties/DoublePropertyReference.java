/*
 * Exposes a numeric DoubleProperty field of an entity as a filter property whose values are
 * rounded and displayed according to a unit quantity type. The quantity type is an int that is
 * either passed in at construction or looked up from the field name on first use. getQuantityType
 * maps that int to a format class, and the class selects the cell editor, the renderer and the
 * rounding applied in getValue. Raw values come from the reflective lookup in
 * FieldPropertyReference, and getStringValue and getValues build on the rounded getValue.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.FormattedTableCellRenderer;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.lang.reflect.Field;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DoublePropertyReference extends FieldPropertyReference
{
    private static final long serialVersionUID = 3544955463125842227L;

    /**
     * -1 marks the type as unresolved; getDoublePropertyQuantityType fills it in on the first call
     * and reuses it afterwards.
     */
    private int quantityType = -1;

    @Override
    public TableCellEditor getTableCellEditor( Class<?> componentClass, OperatorInterface operator )
    {
        Class<?> quantityType = getQuantityType();
        return UnitSettingUtils.getRoundingCellEditor( quantityType );
    }

    @Override
    public TableCellRenderer getRendererDelegate()
    {
        Class<?> quantityType = getQuantityType();
        return UnitSettingUtils.getTableCellRenderer( quantityType );
    }

    @Override
    public Object getValue( Entity component )
    {
        // The superclass returns the property's raw value, cast to Double here, and it is then
        // rounded with the format class from getQuantityType.
        return UnitSettingUtils.getRoundedInternalValue( (Double) super.getValue( component ), getQuantityType() );
    }

    @Override
    public String getStringValue( Object object )
    {
        // Entities are first reduced to their rounded value, and any other object is formatted as
        // given.
        if( object instanceof Entity )
        {
            object = getValue( (Entity) object );
        }

        if( object != null )
        {
            TableCellRenderer delegate = getRendererDelegate();
            // Only a FormattedTableCellRenderer exposes a Format; with any other renderer the
            // value falls back to toString, and null yields an empty string.
            if( delegate instanceof FormattedTableCellRenderer )
            {
                return ( (FormattedTableCellRenderer) delegate ).getFormat().format( object );
            }
        }

        return object != null ? object.toString() : "";
    }

    @Override
    public Class<?> getQuantityType()
    {
        return DoubleProperty.getQuantityFormat( getDoublePropertyQuantityType() );
    }

    public int getDoublePropertyQuantityType()
    {
        if( quantityType < 0 )
        {
            // Example: a reference built from a Field alone starts at -1, so the first call looks
            // the type up by field name and stores it, and later calls return the stored int.
            quantityType = DoubleProperty.getQuantityType( getFieldName() );
        }

        return quantityType;
    }

    /**
     * Creates a field property reference representing a DoubleProperty field whose quantity type is known in advance.
     * In this case, the quantity type does not have to be looked up from the field name.
     * @param field the field
     * @param quantityType quantity type of the field
     */
    public DoublePropertyReference( Field field, int quantityType )
    {
        this( field );
        this.quantityType = quantityType;
    }

    public DoublePropertyReference( Field field )
    {
        super( field );
    }

    public DoublePropertyReference( String fieldName, Class<?> clazz )
    {
        super( fieldName, clazz );
    }

    @SuppressWarnings( "nls" )
    @Override
    public OperatorInterface[] getOperators()
    {
        return Operators.NUMBER_OPERATORS;
    }

    @Override
    public Object serializeValue( Object value )
    {
        // Filter values pass through unchanged in both directions.
        return value;
    }

    @Override
    public Object deserializeValue( Object value )
    {
        return value;
    }

    /**
     * Rounds a value for any PropertyReference, not only this class, using that reference's own
     * quantity format.
     */
    public static Double getRoundedInternalValue( PropertyReference propertyReference, Double value )
    {
        Class<?> type = propertyReference.getQuantityType();
        return UnitSettingUtils.getRoundedInternalValue( value, type );
    }

    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;

        if( !super.equals( obj ) )
            return false;

        if( getClass() != obj.getClass() )
            return false;

        DoublePropertyReference other = (DoublePropertyReference) obj;
        // super.equals already rejects other classes and differing field names, and this adds a
        // check that the quantity type int is the same.
        if( quantityType != other.quantityType )
            return false;
        return true;
    }    

    @Override
    public Object getValues( Entity ent ) 
    {
    	// No value gives an empty array, and a value of 12.5 gives a one-element array.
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
