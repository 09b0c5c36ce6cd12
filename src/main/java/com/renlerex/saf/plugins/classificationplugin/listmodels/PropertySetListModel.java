package com.renlerex.saf.plugins.classificationplugin.listmodels;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;

/**
 * List model that provides the values of a property set property for use in drop down boxes.
 *
 */
public final class PropertySetListModel extends AbstractComboBoxPanelModel
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Reference to the property whose values are listed.
     */
    private final PropertySetPropertyReference ref;
    /**
     * Provider of the class the model operates with.
     */
    private final InfoClassGetter classGetter;

    /**
     * Creates an object.
     *
     * @param classGetter Provider of the class the model operates with.
     * @param ref Property reference
     */
    public PropertySetListModel( final InfoClassGetter classGetter, final PropertySetPropertyReference ref )
    {
        this.classGetter = classGetter;
        this.ref = ref;
    }

    @Override
    protected Class getInfoClass( )
    {
        // Read on every call, so the model follows the class the getter currently defines.
        return classGetter.getInfoClass( );
    }

    @Override
    protected Object getInfoValue( Object object )
    {
        Object value = ref.getValue( (Entity)object );
        // Objects are cast to Entity. A missing property value is listed as null rather than the
        // text "null"; any other value as its toString text.
        return value != null ? value.toString( ) : null;
    }
}
