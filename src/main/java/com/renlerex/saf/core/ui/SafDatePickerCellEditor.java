package com.renlerex.saf.core.ui;

import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import org.jdesktop.swingx.table.DatePickerCellEditor;

/**
 * Table cell editor with a date picker in the date format of the unit settings.
 */
public class SafDatePickerCellEditor extends DatePickerCellEditor
{
    private static final long serialVersionUID = 1L;

    public SafDatePickerCellEditor()
    {
        super(UnitSettingPlugin.getInstance().getDateOnlyFormat());
    }
}
