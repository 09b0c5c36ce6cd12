/*
 * Reuses the material dialog unchanged except for its title, which the overridden getTitleString
 * takes from the plugin's painting resource key when the parent constructor asks for it.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

/**
 * The colour and transparency dialog for painting the selected components.
 */
public final class PaintSettingDialog extends MaterialSettingDialog
{
    private static final long serialVersionUID = 1L;

    public PaintSettingDialog(ApplicationFrame frame)
    {
        super(frame);
    }

    @Override
    protected String getTitleString()
    {
        return Java3dPlugin.getInstance().getString("PaintSettingDialog.TITLE");
    }
}
