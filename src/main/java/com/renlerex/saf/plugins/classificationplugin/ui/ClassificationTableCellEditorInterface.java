package com.renlerex.saf.plugins.classificationplugin.ui;

import javax.swing.table.TableCellEditor;

/**
 * Editor of classification names, offering the names the classification already knows.
 */
public interface ClassificationTableCellEditorInterface extends TableCellEditor
{
    /**
     * Reloads the offered names from the classification.
     */
    public void refreshDefaults();
}
