package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.saf.core.ui.AbstractMultiFileSavePanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;

/**
 * The panel for saving Classifications.
 * 
 */
public final class SaveClassificationsPanel<T extends Classification>
        extends AbstractMultiFileSavePanel<T>
{
    private static final long serialVersionUID = 1L;

    public SaveClassificationsPanel(Vector<?> classifications,
                                    boolean showHeader,
                                    String title,
                                    Icon icon)
    {
        // Unchecked cast: every element must be a T, or a ClassCastException occurs when it is
        // used. The last argument is the negation of isModel().
        super(title, icon, (Collection<T>) classifications, showHeader,
              !ProductModelHandlingPlugin.getInstance().isModel());
        setOrder(200);
    }

    /**
     * Saves the selected classifications to files from which they were opened. The user is
     * prompted for file selection if a classification is not associated with an existing file.
     *
     * @return true if all selected classifications were saved, false if saving one of them
     * did not succeed, for example because the user cancelled the file selection
     */
    @Override
    public boolean commit()
    {
        // The loop stops at the first failed or cancelled save. Later checked rows are left
        // unsaved, and the method returns false.
        boolean okPressed = true;
        for (int row = 0; row < getTable().getRowCount() && okPressed; row++) {
            // Column 0 holds the check box value and column 1 the classification. A null in column
            // 0 would throw a NullPointerException on unboxing.
            boolean value = (Boolean) getTable().getValueAt(row, 0);
            if (value) {
                Object c = getTable().getValueAt(row, 1);
                Classification classification = (Classification) c;
                ClassificationPlugin plugin = ClassificationPlugin.getInstance();
                File file = classification.getFile();

                // A classification with an existing file is saved in place. Otherwise saving falls
                // back to save-as, where the user picks a file.
                if (file != null && file.exists()) {
                    okPressed = plugin.saveClassification(classification, this);
                }
                else {
                    okPressed = plugin.saveAsClassification(classification, this);
                }
            }
        }
        return okPressed;
    }

    /**
     * Gets the file that the given model is associated with.
     *
     * @param model The model for which the file is needed
     * @return the file that the given model is associated with
     */
    @Override
    protected File getFile(T model)
    {
        return model.getFile();
    }

    @Override
    protected String getDisplayName(T model)
    {
        return model.getDisplayName();
    }
}
