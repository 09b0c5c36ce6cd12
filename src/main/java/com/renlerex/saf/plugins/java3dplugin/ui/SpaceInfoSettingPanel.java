/*
 * getSettingUI routes every StringSetting of the group to a RowSettingUI, and other settings get
 * the superclass editor. A RowSettingUI splits the row string into its check box state and a
 * selection in a combo box of space properties. commit writes the pair back through
 * FootprintNode.setValue. cancel resets the setting's edit value to its committed value. reset
 * only redisplays the default without writing it.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Settings panel of the space infos on the footprints. A text row setting (enabled flag and
 * property reference, see FootprintNode.setValue) is edited with a check box and a property of
 * spaces; the other settings get the default editors.
 */
public final class SpaceInfoSettingPanel extends SettingsPanel
{
    private static final long serialVersionUID = 1L;

    private static final class RowSettingUI extends JPanel implements SettingUI
    {
        private static final long serialVersionUID = 1L;

        private final StringSetting setting;
        private final JCheckBox enabled = new JCheckBox();
        /**
         * Each row fills its model once with the properties the filtering plugin lists for spaces.
         * showValue may append further references to it.
         */
        private final DefaultComboBoxModel<PropertyReference> properties =
            new DefaultComboBoxModel<PropertyReference>(
                FilteringPlugin.getInstance().getPropertiesForClass(SSpace.class));

        private RowSettingUI(StringSetting setting)
        {
            super(new BorderLayout(5, 0));
            this.setting = setting;
            setOpaque(false);
            enabled.setOpaque(false);
            add(enabled, BorderLayout.WEST);
            add(new JComboBox<PropertyReference>(properties), BorderLayout.CENTER);
            showValue(setting.getValue());
        }

        /**
         * Shows a row value: the flag character followed by the serialized property reference.
         */
        private void showValue(String value)
        {
            // Only a leading "t" selects the check box; any other first character, or an empty
            // string, clears it.
            enabled.setSelected(value.startsWith("t"));
            // A value of one character or fewer carries no reference, so the combo box shows no
            // selection.
            PropertyReference reference =
                value.length() > 1 ? PropertyReferenceSerializer.getPropertyReference(value.substring(1)) : null;
            // A stored property missing from the list is appended so it can still be shown and
            // selected. The index check keeps an equal reference from being added twice.
            if (reference != null && properties.getIndexOf(reference) < 0)
            {
                properties.addElement(reference);
            }
            properties.setSelectedItem(reference);
        }

        @Override
        public void commit()
        {
            PropertyReference reference = (PropertyReference) properties.getSelectedItem();
            // A row without a property stays as it is.
            if (reference != null)
            {
                FootprintNode.setValue(enabled.isSelected(), reference, setting);
            }
        }

        @Override
        public void cancel()
        {
            // Discards pending edits by setting the edit value back to the committed value. The
            // check box and combo box are not refreshed here.
            setting.setEditValue(setting.getValue());
        }

        @Override
        public void reset()
        {
            // Only the widgets show the default; the setting itself changes when commit runs.
            showValue(setting.getDefaultValue());
        }

        @Override
        public void setEnabled(boolean enabled)
        {
            super.setEnabled(enabled);
            this.enabled.setEnabled(enabled);
            // Index 1 is the combo box, because it was added second in the constructor.
            getComponent(1).setEnabled(enabled);
        }
    }

    public SpaceInfoSettingPanel(SettingGroup group, ResourceBundle res, String prefix)
    {
        super(group, res, prefix);
    }

    @Override
    protected SettingUI getSettingUI(Setting setting, String name)
    {
        if (setting instanceof StringSetting)
        {
            // showValue calls startsWith on the setting's value, so a string setting routed here
            // needs a non-null value.
            return new RowSettingUI((StringSetting) setting);
        }
        return super.getSettingUI(setting, name);
    }
}
