/*
 * Lists hyperlink templates in a multi-file save table and, on commit, saves every row whose check
 * column is true. A template whose resource exists is saved in place, and any other template goes
 * through the plugin's save-as path.
 */
package com.renlerex.saf.plugins.hyperlinkplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.saf.core.ui.AbstractMultiFileSavePanel;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkTemplate;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;

/**
 * The multi-file save panel of hyperlink templates. Panel contains table
 * representation of the hyperlink templates which are opened in the plugin.
 *
 */
public class SaveHyperlinkTemplatesPanel<T> extends AbstractMultiFileSavePanel<T>
{
    /**
     * Creates a new panel instance for saving the given templates
     */
    public SaveHyperlinkTemplatesPanel(Vector<HyperlinkTemplate> templates, boolean showHeader, String title, Icon imageIcon)
    {
        // The template vector is cast to the panel's element type without a check, so callers must
        // use T as HyperlinkTemplate.
        super(title, imageIcon, (Collection<T>) templates, showHeader, true);
        setOrder(250);
    }

    @Override
    public boolean commit()
    {
        boolean okPressed = true;

        // The loop stops after the first save that returns false, and commit returns that false,
        // so later rows are not saved. A table with no rows returns true.
        for (int row = 0; row < this.getTable().getRowCount() && okPressed; row++)
        {
            // Column 0 holds the check flag and column 1 holds the template.
            Boolean value = (Boolean) this.getTable().getValueAt(row, 0);
            if (value)
            {
                Object t = this.getTable().getValueAt(row, 1);
                HyperlinkTemplate template = (HyperlinkTemplate) t;
                HyperlinkPlugin plugin = HyperlinkPlugin.getInstance();

                Resource resource = template.getResource();
                if (resource != null && resource.exists())
                {
                    okPressed = plugin.saveTemplate(template, this);
                }
                else
                {
                    okPressed = plugin.saveTemplateAs(template, this);
                }
            }
        }

        return okPressed;
    }

    @Override
    protected File getFile(T t)
    {
        // Only a file-backed resource yields a File. Any other resource, or none, gives null.
        Resource location = ((HyperlinkTemplate) t).getResource();

        return location instanceof ResourceFile
            ? ((ResourceFile) location).getFile()
            : null;
    }

    @Override
    protected String getDisplayName(T t)
    {
        return ((HyperlinkTemplate) t).getTopic();
    }

    private static final long serialVersionUID = 1;
}
