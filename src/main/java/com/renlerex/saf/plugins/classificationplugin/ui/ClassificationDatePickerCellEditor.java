package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.saf.core.ui.SafDatePickerCellEditor;

/**
 * Date picker cell editor for classification tables.
 *
 */
public class ClassificationDatePickerCellEditor extends SafDatePickerCellEditor implements
    ClassificationTableCellEditorInterface
{
    private static final long serialVersionUID = 1L;

    /**
     * Required by ClassificationTableCellEditorInterface; this editor keeps no defaults.
     */
    @Override
    public void refreshDefaults( )
    {
        // Not needed, defaults should always be empty.
    }
}
