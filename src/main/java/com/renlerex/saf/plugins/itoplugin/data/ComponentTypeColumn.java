/*
 * Gives each component's runtime Class as its value and reports Class.class as the column type, so
 * rows are distinguished by concrete implementation type. The copy is a fresh instance with the
 * base-class state carried over by copyValues.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.sai.pmi.IComponent;

/**
 * Column that shows the type of each component.
 */
public final class ComponentTypeColumn
        extends ItoColumn {

    private static final long serialVersionUID = -1053967663445835170L;

    private static final String DEFAULT_NAME = ItoPlugin.getInstance().getString( "ComponentTypeColumn.DEFAULT_NAME" );

    public ComponentTypeColumn() {
        super( DEFAULT_NAME );
    }

    @Override
    protected ItoColumn createCopy() {
        ComponentTypeColumn copy = new ComponentTypeColumn();
        super.copyValues( copy );
        return copy;
    }

    @Override
    public Object getValue( IComponent component ) {
        // Two components of the same concrete class give the same value here.
        return component.getClass();
    }

    @Override
    public Class<?> getColumnClass() {
        return Class.class;
    }
}
