package com.renlerex.saf.plugins.classificationplugin.listmodels;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;

/**
 * Component type selection list model that can be used in drop down boxes.
 *
 */
public class IdentificationTypeListModel extends AbstractComboBoxPanelModel
{
    private static final long serialVersionUID = 1L;

    /**
     * Identification type in which values are returned.
     */
    private final IdentificationType type;
    /**
     * Parent panel.
     */
    private final InfoClassGetter classGetter;

    /**
     * Creates an object.
     *
     * @param classGetter Parent panel.
     * @param type Identification type.
     */
    public IdentificationTypeListModel( InfoClassGetter classGetter, IdentificationType type )
    {
        this.classGetter = classGetter;
        this.type = type;
    }

    @Override
    protected Class getInfoClass( )
    {
        // The class is read from the getter on every call, so the model follows whatever class the
        // panel defines at that moment.
        return classGetter.getInfoClass( );
    }

    @Override
    protected Object getInfoValue( Object object )
    {
        // Each object is cast to Entity, and anything else throws ClassCastException. The listed
        // value is the string for the configured identification type.
        return type.getStringValue( (Entity)object );
    }
}
