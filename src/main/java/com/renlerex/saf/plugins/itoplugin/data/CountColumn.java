/*
 * Counts the components on each row. The constructor sets the SUM operator and turns grouping and
 * ascending order off. Each component contributes the constant 1, and the row-level getValue
 * returns the size of the row's component list directly. For example, a row holding three
 * components shows 3.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.sai.pmi.IComponent;

/**
 * Column that counts the components.
 */
public final class CountColumn
        extends ItoColumn {

    private static final String DEFAULT_NAME = ItoPlugin.getInstance().getString( "CountColumn.DEFAULT_NAME" );

    private static final long serialVersionUID = -9029677730007108633L;

    /**
     * One boxed instance is shared and returned for every component.
     */
    private static final Integer ONE = new Integer( 1 );

    public CountColumn() {
        super( DEFAULT_NAME );
        setOperator( ItoColumnValueOperator.SUM );
        setGrouping( false );
        setAscending( false );
    }

    @Override
    protected ItoColumn createCopy() {
        CountColumn copy = new CountColumn();
        // Copy the base-class state onto the fresh instance, which already has the constructor
        // defaults.
        copyValues( copy );
        return copy;
    }

    @Override
    public Object getValue( IComponent component ) {
        return ONE;
    }


    @Override
    public Object getValue( ItoColumn column, ItoRow row ) {
        // Count the components on each row.
        return new Integer( row.getComponents().size() );
    }


    @Override
    public Class<?> getColumnClass() {
        return Integer.class;
    }
}
