/*
 * Site product holding elevation, perimeter and area quantities, latitude and longitude, an
 * address and a number. Deserialization replaces properties missing from older streams with empty
 * ones and reapplies the quantity types. The display name is computed once and cached in
 * displayName, except for deleted sites.
 */
package com.renlerex.sae.renlerex.construction;

import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.ObjectProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SAddress;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SSite
    extends SProduct
{
    static final long serialVersionUID = 2379300591719687967L;

    /**
     * The third argument is the quantity type, which readObject sets again with the same values.
     */
    public DoubleProperty elevation = new DoubleProperty( this, 0.0, 1 );
    public DoubleProperty perimeter = new DoubleProperty( this, 0.0, 1 );
    public DoubleProperty area = new DoubleProperty( this, 0.0, 2 );
    public ObjectProperty< SAngleMeasure > latitude = new ObjectProperty< SAngleMeasure >( this );
    public ObjectProperty< SAngleMeasure > longitude = new ObjectProperty< SAngleMeasure >( this );
    public ObjectProperty< SAddress > address = new ObjectProperty< SAddress >( this );
    public StringProperty number = new StringProperty( this );

    /**
     * No site-specific calculators are added; only the parent's are installed.
     */
    @Override
    public void setCalculators()
    {
        super.setCalculators();
    }

    /**
     * Method for deserializing the object.
     * 
     * @param ois the ObjectInputStream
     * @throws IOException In case of io-error
     * @throws ClassNotFoundException In case the class which is going to be read cannot be found
     */
    private void readObject( final ObjectInputStream ois )
        throws IOException,
            ClassNotFoundException
    {
        ois.defaultReadObject();

        // Fields absent from an older stream are null after defaultReadObject, because
        // initializers are not run.
        if ( latitude == null )
        {
            latitude = new ObjectProperty< SAngleMeasure >( this );
        }

        if ( longitude == null )
        {
            longitude = new ObjectProperty< SAngleMeasure >( this );
        }

        if ( address == null )
        {
            address = new ObjectProperty< SAddress >( this );
        }

        if ( number == null )
        {
            number = new StringProperty( this );
        }

        elevation.setQuantityType( 1 );
        perimeter.setQuantityType( 1 );
        area.setQuantityType( 2 );
    }

    /**
     * Returns the display name: the label, or the class name with the index.
     * @return the display name
     */
    @Override
    public String getDisplayName()
    {
        // A deleted site returns this marker without reading or filling the cache.
        if ( isDeleted() == true )
        {
            return "Deleted! :" + toString();
        }

        // Once cached, later label changes are not reflected by this method.
        if ( displayName != null )
        {
            return displayName;
        }

        String name = getLabel();

        // A label of "Undefined" counts as no label, so the name falls back to the localized class
        // name, a dot and the index value.
        if ( name != null && name.length() > 0 && name.equals( "Undefined" ) == false )
        {
            displayName = getSubModelIndicator() + getLabel();
        }
        else
        {
            displayName = getSubModelIndicator() + getLocalizedClassName() +
                "." +
                getIndex().getValue();
        }
        return displayName;
    }

}
