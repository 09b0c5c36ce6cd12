/*
 * Holds an entity property choice as its string value and turns that string back into a
 * PropertyReference through PropertyReferenceSerializer. The setting panel it hands out is built
 * on the first request and reused afterwards.
 */
package com.renlerex.sae.greenox;

import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;

/**
 * Parameter superclass which allows selecting a property of an entity.
 */
public class PropertyParameter
    extends StringParameter
{
    private static final long serialVersionUID = 1L;


    public PropertyParameter( Constraint rule, final String nameID )
    {
        super( rule, nameID );
    }


    public PropertyReference getPropertyReference()
    {
        final String propString = getValueAsString();
        return PropertyReferenceSerializer.getPropertyReference( propString );
    }


    @Override
    public ConstraintParameterSettingPanel<PropertyParameter> getSettingParameterPanel()
    {
        // Built once and kept in settingPanel, so later calls return the same panel unless
        // setSettingParameterPanel replaces it.
        if ( settingPanel == null ) {
            settingPanel = new PropertyParameterSettingPanel( this );
        }
        return settingPanel;
    }


    /**
     * Set PropertyParameterSettingPanel for this PropertyParameter
     */
    public void setSettingParameterPanel( PropertyParameterSettingPanel panel )
    {
        settingPanel = panel;
    }

}
