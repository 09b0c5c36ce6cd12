package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.unitsettingplugin.AngleFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeFormat;

import java.awt.Component;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of the value classes (formats) a column or property can have. Each class is shown
 * by the text of the key "ColumnClassList." plus its simple name.
 */
public class ColumnClassList extends JComboBox<Class<?>>
{
    private static final long serialVersionUID = 1L;

    /**
     * @param selected Class selected first, or null for no selection
     * @param includeQuantities True to offer the length, area, volume, percent and angle formats
     * @param includeDate True to offer the date format
     */
    public ColumnClassList(Class<?> selected, boolean includeQuantities, boolean includeDate)
    {
        this(selected, classes(includeQuantities, includeDate));
    }

    /**
     * @param selected Class selected first, or null for no selection
     * @param classes Classes offered
     */
    public ColumnClassList(Class<?> selected, Class<?>... classes)
    {
        super(classes);
        setRenderer(new DefaultListCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                if (value instanceof Class)
                {
                    value = Application.getResources().getString(
                        "ColumnClassList." + ((Class<?>)value).getSimpleName());
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        setSelectedItem(selected);
    }

    private static Class<?>[] classes(boolean includeQuantities, boolean includeDate)
    {
        List<Class<?>> list = new ArrayList<Class<?>>(Arrays.<Class<?>>asList(String.class,
            Boolean.class, Integer.class, DecimalFormat.class));
        if (includeQuantities)
        {
            list.addAll(Arrays.<Class<?>>asList(LengthFormat.class, AreaFormat.class,
                VolumeFormat.class, PercentFormat.class, AngleFormat.class));
        }
        if (includeDate)
        {
            list.add(DateFormat.class);
        }
        return list.toArray(new Class<?>[list.size()]);
    }
}
