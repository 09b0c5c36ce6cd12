package com.renlerex.saf.core.ui;

import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.text.DateFormat;
import java.util.Date;

import org.jdesktop.swingx.JXDatePicker;

/** Thin wrapper around JXDatePicker that uses the date format of the unit settings. */
public class SafDatePicker extends JXDatePicker {
    private static final long serialVersionUID = 1L;

    public SafDatePicker() {
        // The format is read once here; setFormats is not called again.
        DateFormat df = UnitSettingPlugin.getInstance().getDateOnlyFormat();
        setFormats(new DateFormat[]{df});
    }

    public SafDatePicker(Date date) {
        this();
        setDate(date);
    }
}
