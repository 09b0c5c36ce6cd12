package com.renlerex.saf.plugins.presentationplugin.ui;

import static org.junit.Assert.assertEquals;

import com.renlerex.saf.core.ui.ModifiableTableModel;

import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The identity rows of the component settings move as the table's move actions ask. */
public class ComponentSettingsPanelTest
{
    @Test
    public void adjacentRowsMovedDownKeepTheirOrder() throws Exception
    {
        Constructor<?> constructor = Class.forName(ComponentSettingsPanel.class.getName() + "$IdentityTableModel")
            .getDeclaredConstructor();
        constructor.setAccessible(true);
        DefaultTableModel model = (DefaultTableModel) constructor.newInstance();
        model.setRowCount(0);
        for (String delimiter : new String[] { "a", "b", "c", "d" })
        {
            Vector<Object> row = new Vector<Object>(2);
            row.add(null);
            row.add(delimiter);
            model.addRow(row);
        }

        // rows 1 and 2 selected, moved down by one, as SafTable's move down action does
        ((ModifiableTableModel) model).moveRows(new int[] { 1, 2 }, 1);

        String order = "";
        for (int i = 0; i < model.getRowCount(); i++)
        {
            order += model.getValueAt(i, 1);
        }
        assertEquals("adbc", order);
    }
}
