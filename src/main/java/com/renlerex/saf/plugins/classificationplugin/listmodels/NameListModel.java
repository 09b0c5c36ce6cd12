package com.renlerex.saf.plugins.classificationplugin.listmodels;

import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;

/**
 * Component type selection list model that can be used in drop down boxes.
 *
 */
public class NameListModel extends IdentificationTypeListModel
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates an object.
     *
     * @param classGetter Parent panel.
     */
    public NameListModel( InfoClassGetter classGetter )
    {
        // Lists the NAME identification value of each entity, within the class given by the
        // getter.
        super( classGetter, IdentificationType.NAME );
    }
}
