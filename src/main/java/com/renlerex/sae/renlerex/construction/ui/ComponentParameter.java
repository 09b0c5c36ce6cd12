/*
 * Offers a choice among entity classes as a constraint parameter, where each enumeration item is a
 * Class object. A list renderer shows each item as its localized class name from SEntity rather
 * than its raw class name. The parameter keeps the constraint it belongs to, so the setting panel
 * it lazily builds can push each newly chosen class into that constraint. After deserialization
 * the renderer is built again, so the restored parameter still shows localized names.
 */
package com.renlerex.sae.renlerex.construction.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.util.LocalizedString;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ComponentParameter
        extends EnumerationParameter
{
    static final long serialVersionUID = 3865616501922593815L;
    /**
     * Constraint that receives the class picked in the setting panel; package-private so
     * ComponentParameterSettingPanel can reach it.
     */
    Constraint parentConstraint;

    public ComponentParameter(
            String nameID,
            LocalizedString displayName,
            LocalizedString displayDescription,
            Vector value,
            Constraint cons)
    {
        super(nameID, displayName, displayDescription, value);
        this.parentConstraint = cons;
        this.setRenderer(new ComponentRenderer());
    }

    @Override
    public ConstraintParameterSettingPanel getSettingParameterPanel()
    {
        // The panel is built once and reused, while the renderer is handed over on every call; the
        // cast holds only because the panel was created here.
        if (this.settingPanel == null) {
            this.settingPanel = new ComponentParameterSettingPanel(this);
        }
        if (this.renderer != null) {
            ((ComponentParameterSettingPanel) this.settingPanel)
                    .setRenderer(this.renderer);
        }
        return this.settingPanel;
    }

    @Override
    public String getValueAsString()
    {
        Class cl = (Class) getEnumValue().getSelectedItem();
        return SEntity.getLocalizedClassName(cl);
    }

    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();

        // Runs after the default fields are read, so the restored parameter again renders
        // localized class names.
        this.renderer = new ComponentRenderer();
        this.setRenderer(this.renderer);
    }

    static class ComponentRenderer
            extends DefaultListCellRenderer
    {
        public ComponentRenderer()
        {
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            // Colours are copied from the list by hand because the base renderer method is not
            // called; one instance is returned for every cell, so each call must reset them.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            this.setText(SEntity.getLocalizedClassName((Class) value));

            return this;
        }
    }
}
