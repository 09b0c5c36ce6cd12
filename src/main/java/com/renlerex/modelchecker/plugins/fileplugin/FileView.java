/*
 * A view with the id "SMC_FILE" that holds a single FileViewPanel. Its title comes from
 * FilePlugin's resources, and it is marked fixed and not opaque.
 */
package com.renlerex.modelchecker.plugins.fileplugin;

import com.renlerex.modelchecker.plugins.fileplugin.ui.FileViewPanel;
import com.renlerex.saf.core.DefaultView;

/**
 * Defines the FileView class.
 */
public final class FileView
    extends DefaultView
{

    /**
     * Field initializers run after the super constructor but before the rest of the constructor
     * body, so the panel exists when setViewPanel is called.
     */
    private final FileViewPanel viewPanel = new FileViewPanel(this);

    /* package */FileView()
    {
        // Reading the title through FilePlugin.getInstance() creates the plug-in if it does not
        // exist yet.
        super("SMC_FILE", FilePlugin.getInstance().getResources().getString("FileView.NAME"),
            0);
        setViewPanel(viewPanel);
        setFixed(true);
        setOpaqueView(false);
    }

    public FileViewPanel getFileViewPanel()
    {
        return viewPanel;
    }
}
