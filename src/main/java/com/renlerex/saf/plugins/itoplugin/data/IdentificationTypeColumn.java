/*
 * Shows the value of one IdentificationType for each component. getColumnType sorts the type into
 * a category by identity search in three IdentificationType arrays, with HYPERLINK as the
 * fallback. The constructor uses that category to turn off grouping for area and hyperlink columns
 * and to set SUM for area columns. getValue flattens collection values into one comma-separated
 * string. getColumnClass picks the reported type by checks made in a fixed order.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

/**
 * Column that shows the value of the given identification type.
 */
public final class IdentificationTypeColumn
        extends ItoColumn {

    private static final long serialVersionUID = 5139014985526322241L;


    public enum ColumnType {
        IDENTIFICATION("ItoColumnDialog.IdentificationColumnPanel"),
        LOCATION("ItoColumnDialog.LocationColumnPanel"),
        SPACE_BOUNDARY_VALUES("ItoColumnDialog.SpaceBoundaryAreasColumnPanel"),
        HYPERLINK("ItoColumnDialog.HyperlinkColumnPanel");

        ColumnType( String key ) {
        }
    }


    private IdentificationType identificationType;

    public IdentificationTypeColumn( IdentificationType identificationType ) {
        // The header is the type's name, so a null identificationType fails here with a
        // NullPointerException.
        super( identificationType.getName() );
        this.identificationType = identificationType;

        // This depends on the field assigned just above, because getColumnType reads it.
        if ( getColumnType() == ColumnType.SPACE_BOUNDARY_VALUES ) {
            setGrouping( false );
            setOperator( ItoColumnValueOperator.SUM );
        } else if ( getColumnType() == ColumnType.HYPERLINK ) {
            setGrouping( false );
        }
    }

    public ColumnType getColumnType() {
        // Matching is by reference. A type listed in several arrays gets the first category
        // checked, in the order identification, location, then area.
        for ( IdentificationType type : IdentificationType.IDENTIFICATION_VALUES ) {
            if ( this.identificationType == type ) {
                return ColumnType.IDENTIFICATION;
            }
        }

        for ( IdentificationType type : IdentificationType.LOCATION_VALUES ) {
            if ( this.identificationType == type ) {
                return ColumnType.LOCATION;
            }
        }

        for ( IdentificationType type : IdentificationType.SPACE_BOUNDARY_AREA_VALUES ) {
            if ( this.identificationType == type ) {
                return ColumnType.SPACE_BOUNDARY_VALUES;
            }
        }

        // Every type not found in the three arrays, including null, ends up here.
        return ColumnType.HYPERLINK;
    }

    @Override
    protected ItoColumn createCopy() {
        IdentificationTypeColumn copy = new IdentificationTypeColumn( this.identificationType );
        super.copyValues( copy );
        return copy;
    }

    public IdentificationType getIdentificationType() {
        return this.identificationType;
    }

    public void setIdentificationType( IdentificationType identificationType ) {
        // Only the field changes; the header, grouping and operator set by the constructor are
        // left as they were.
        this.identificationType = identificationType;
    }

    @Override
    public Object getValue( IComponent component ) {
        Object value;
        value = this.identificationType.getValue( (Entity)component );
        // Collections become one string, so multi-valued cells compare and group as text.
        if ( value instanceof Collection ) {
            value = toCommaSeparatedString( (Collection)value );
        }
        return value;
    }

    public String getStringValue( IComponent component ) {
        // Delegates straight to the type's own string form, without the collection flattening done
        // in getValue.
        return this.identificationType.getStringValue( (Entity)component );
    }

    @Override
    public Class<?> getColumnClass() {
        // The three specific types are checked first, then the predicates in order. The first
        // match wins, so a type that is both an area and a number reports AreaFormat.
        if ( this.identificationType == IdentificationType.TRIANGLE_COUNT ) {
            return Integer.class;
        }
        
        if ( this.identificationType == IdentificationType.GEOMETRY ) {
            return Class.class;
        }
        
        if ( this.identificationType == IdentificationType.DOMAIN ) {
            return BuildingIndustryDomains.class;
        }
        
        if ( identificationType.isEntity() ) {
            return Entity.class;
        }
        if ( identificationType.isString() ) {
            return String.class;
        }
        if ( identificationType.isArea() ) {
            return AreaFormat.class;
        }
        if ( identificationType.isNumber() ) {
            return LengthFormat.class;
        }
        if ( identificationType.isBoolean() ) {
            return Boolean.class;
        }
        // Types that match none of the checks report Object.
        return Object.class;
    }

}
