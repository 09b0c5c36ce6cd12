/*
 * Renders list cells for entities: an SEntity shows its display name, or an empty cell once
 * deleted, because DefaultListCellRenderer turns a null value into empty text; any other value is
 * drawn as usual.
 */
package com.renlerex.sae.renlerex.ui;

import com.renlerex.sae.renlerex.SEntity;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class SEntityListCellRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if (value instanceof SEntity) {
            SEntity entity = (SEntity) value;
            // Passing null rather than the entity keeps the row in place but blank, so a deleted
            // entity still taking a list slot does not show a stale name.
            return super.getListCellRendererComponent(list, !entity.isDeleted() ? entity.getDisplayName() : null, index, isSelected, cellHasFocus);
        }

        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);    
    }
}
