/*
 * Constraint parameter whose value is a MaterialInfo, edited through a
 * MaterialParameterSettingPanel that is created on first request. Its string form is the
 * material's toString, or null when no material is set; the type reported is COLOR, and there is
 * no default value.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.util.LocalizedString;

/**
 *
 * This class is a parameter that holds value of material information.
 *
 *
 */
public class MaterialParameter
    extends ConstraintParameter
{
    private static final long serialVersionUID = 4524168753207136342L;

    public MaterialParameter( Constraint constraint, String id )
    {
        super( constraint, id );
    }

    public MaterialParameter( Constraint constraint, String id, MaterialInfo value )
    {
        super( constraint, id );
        // Stores the given material as the initial value after the base setup.
        setValue( value );
    }

    public MaterialParameter( String id, LocalizedString name, LocalizedString description, Object value )
    {
        super( id, name, description, value );
    }


    @Override
    public ConstraintParameterSettingPanel<MaterialParameter>
    getSettingParameterPanel()
    {
        if( settingPanel == null )
            settingPanel = new MaterialParameterSettingPanel( this );

        return settingPanel;
    }


    @Override
    public
    ConstraintParameterTypeEnumeration getType()
    {
        return ConstraintParameterTypeEnumeration.COLOR;
    }

    @Override
    public
    String getValueAsString()
    {
        MaterialInfo mi = getMaterialValue();
        // Returns null rather than an empty string when no material is set.
        return mi != null ? mi.toString() : null;
    }

    public
    MaterialInfo getMaterialValue()
    {
        return ( MaterialInfo ) getValue();
    }

    @Override
    public
    Object cloneValue()
    {
        // Returns the value as getMaterialValue gives it; nothing in this method builds a new
        // MaterialInfo.
        return getMaterialValue();
    }

    @Override
    public
    Object getDefaultValue()
    {
        // No default material, so a reset value is null.
        return null;
    }

}
