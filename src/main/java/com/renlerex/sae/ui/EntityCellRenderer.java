/*
 * Turns table cell values into display text and then lets DefaultTableCellRenderer draw them. An
 * IObject shows its display name, or an empty cell once it is deleted. A Boolean, or a collection
 * of up to three elements holding a Boolean, shows the localized true and false strings. A Class
 * value is handed to the renderer from Ui.getClassTableCellRenderer(), and any other value passes
 * through unchanged.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sai.pmi.IObject;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Special renderer that shows Boolean values with locale specific strings and {@link IObject} values with user presentation names
 * 
 *
 */
public class EntityCellRenderer
    extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Both strings are looked up once, when the class is initialized, so each render reuses them.
     */
    private static final String FALSE_STRING = SaeRes.getString("FALSE");
    private static final String TRUE_STRING = SaeRes.getString("TRUE");

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        if (value instanceof IObject) {
            IObject entity = (IObject)value;
            // Passing null for a deleted entity makes the superclass show empty text rather than a
            // stale name.
            return super.getTableCellRendererComponent(table,
                                                       entity.isDeleted() ? null : entity.getDisplayName(),
                                                       isSelected,
                                                       hasFocus,
                                                       row,
                                                       column);
        } else if (value instanceof Boolean) {
            value = Boolean.TRUE.equals(value) ? TRUE_STRING : FALSE_STRING;
        } else if (value instanceof Class<?>) {
            // Returns that renderer's component directly, so none of this renderer's own state is
            // set for the cell.
            return Ui.getClassTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        } else if (value instanceof Collection<?>) {
            Collection<?> oldValue = (Collection<?>)value;
            // Only small collections are converted, so [true, null] becomes [TRUE_STRING, null]. A
            // collection of four or more elements, or one with no Boolean, is shown by its own
            // toString.
            if (oldValue.size() <= 3 && (oldValue.contains(Boolean.TRUE) || oldValue.contains(Boolean.FALSE))) {
                // A new list is built so that the model's collection is never modified by
                // rendering.
                ArrayList<Object> newValue = new ArrayList<Object>(oldValue.size());
                for (Object obj : oldValue) {
                    if (Boolean.TRUE.equals(obj)) {
                        newValue.add(TRUE_STRING);
                    } else if (Boolean.FALSE.equals(obj)) {
                        newValue.add(FALSE_STRING);
                    } else {
                        newValue.add(obj);
                    }
                }
                value = newValue;
            }
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
