/*
 * Works as a real-valued parameter whose setting panel shows and edits the value as a percentage,
 * using the percent format from UnitSettingPlugin.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.Format;

public class RatioParameter
    extends RealParameter
{
    /** Serial version uid */
    static final long serialVersionUID = 4952200275145399465L;

    public RatioParameter( Constraint rule, final String nameID )
    {
        super( rule, nameID );
    }


    public RatioParameter( final String nameID, final LocalizedString displayName,
        final LocalizedString displayDescription, final Object defaultValue )
    {
        super( nameID, displayName, displayDescription, defaultValue );
    }


    @Override
    public ConstraintParameterSettingPanel<RealParameter> getSettingParameterPanel()
    {
        if ( settingPanel == null ) {
            // The format is read once, when the panel is first built, so a later change to the
            // plugin's percent format does not reach an existing panel.
            final Format format = UnitSettingPlugin.getInstance().getPercentFormat();
            settingPanel = new RealParameterSettingPanel( this, format );
        }
        return settingPanel;
    }
}
