/*
 * Produces the display value for list cells and then delegates to DefaultListCellRenderer. An
 * IObject shows its display name, or nothing when it is deleted. A Boolean shows a localized true
 * or false string. A Class that is a GEntity or SEntity subtype shows that hierarchy's localized
 * class name. Any other value, including other Class objects, is rendered by its toString.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sai.pmi.IObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Special list cell renderer that renders an {@link IObject}'s
 * user presentation name.
 */
public class EntityListCellRenderer
    extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        if (value instanceof IObject) {
            IObject entity = (IObject)value;
            return super.getListCellRendererComponent(list,
                                                      entity.isDeleted() ? null : entity.getDisplayName(),
                                                      index,
                                                      isSelected,
                                                      cellHasFocus);
        } else if (value instanceof Boolean) {
        	// Unlike the table renderer, the strings are fetched from SaeRes on each call.
        	value = Boolean.TRUE.equals(value) ? SaeRes.getString("TRUE") : SaeRes.getString("FALSE");
        }else if (value instanceof Class<?> && GEntity.class.isAssignableFrom((Class<?>)value)) {
            value = GEntity.getLocalizedClassName((Class<?>)value);
        } else if (value instanceof Class<?> && SEntity.class.isAssignableFrom((Class<?>)value)) {
            value = SEntity.getLocalizedClassName((Class<?>)value);
        }
        return super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
    }
}
