package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.saf.core.ui.AbstractMultiFileSavePanel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.sai.pmi.IModel;

import java.io.File;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Implementation of the abstract MultiFileSavePanel class for saving several models of an arbitrary
 * model type.
 */
public final class MultiModelSavePanel<T extends IModel>
    extends AbstractMultiFileSavePanel<T>
{

    private static final long serialVersionUID = 1L;

    private final ModelHandlingPlugin<T> plugin;

    /**
     * Creates a multifile save panel.
     * @param plugin The given plugin.
     * @param modelsToBeSaved The given models.
     * @param showBorderHeader The showBorderHeader.
     * @param title The title.
     * @param icon The given icon.
     * @param saveState The save state.
     */
    public MultiModelSavePanel(
            ModelHandlingPlugin<T> plugin, 
            Collection<T> modelsToBeSaved, 
            boolean showBorderHeader, 
            String title, 
            Icon icon, 
            boolean saveState)
    {
        super(title, icon, modelsToBeSaved, showBorderHeader, saveState);
        this.plugin = plugin;
    }

    @Override
    public void cancel()
    {
        // Nothing to cancel here.    
    }

    @Override
    public boolean commit()
    {
        boolean okPressed = true;
        for (int row = 0; row < getTable().getRowCount() && okPressed; row++) {
            if (Boolean.TRUE.equals(getTable().getValueAt(row, 0))) {
                T model = (T) getTable().getValueAt(row, 1);
                okPressed = plugin.getSaveAction().saveModel(model, this);
            }
        }
        return okPressed;
    }

    @Override
    protected File getFile(T model)
    {
        return this.plugin.getFile(model);
    }

    @Override
    protected String getDisplayName(T model)
    {
        return model.getDisplayName();
    }

}
