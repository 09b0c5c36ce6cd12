/*
 * Shows and edits the min and max of one DimensionRequirement as two unit-formatted fields, with a
 * surface label and an icon. A change in either field is clamped so that min does not exceed max,
 * copied into the requirement and saved through the rule to its table. It then drives the setting
 * panel's state check for that surface and its opposite, after which the rule rechecks its UI and
 * notifies its panel. setActive and setEnabled choose between the normal and the disabled icon.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class DimensionRequirementPanel extends JPanel implements PropertyChangeListener {
    private final ComponentInsideComponentRule componentInsideComponentRule;

    private static final long serialVersionUID = 1L;

    final DimensionRequirement req;
    private JLabel label;
    final PositiveOrEmptyValueWithUnitField min;
    final PositiveOrEmptyValueWithUnitField max;
    private ImageIcon icon;
    private ImageIcon disabledIcon;
    private JLabel iconLabel;
    private JLabel minLabel;
    private JLabel maxLabel;


    DimensionRequirementPanel(ComponentInsideComponentRule componentInsideComponentRule, DimensionRequirement req) {
        super();
        this.componentInsideComponentRule = componentInsideComponentRule;
        this.req = req;

        // Both fields use the length format from the unit settings. Their "value" listeners are
        // attached only after the initial setValue, so loading req does not reach propertyChange.
        min = new PositiveOrEmptyValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        max = new PositiveOrEmptyValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
        min.setValue(req.min);
        max.setValue(req.max);
        min.addPropertyChangeListener("value", this);
        max.addPropertyChangeListener("value", this);
        // The disabled variant is fetched with the "-disabled" suffix, and both icons are looked
        // up once per panel.
        icon = new ImageIcon(componentInsideComponentRule.getImage(req, "").getImage());
        disabledIcon = new ImageIcon(componentInsideComponentRule.getImage(req, "-disabled").getImage());

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0,0,5,0);

        label = new JLabel(componentInsideComponentRule.getString(req.surface + "Surfaces"));

        label.setAlignmentX(0.5f);
        add(label, gbc);

        // The surface label sits on row 0 and the icon spans rows 1 and 2 in column 0. The min
        // label and field are on row 1 and the max pair on row 2, in columns 1 and 2. Only the
        // field column gets weightx, so it absorbs extra width.
        gbc.gridheight = 2;
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        iconLabel = new JLabel(icon);
        add(iconLabel, gbc);

        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.insets = new Insets(8,5,5,5);
        minLabel = new JLabel(componentInsideComponentRule.getString("DimensionRequirementMin"));
        minLabel.setVerticalAlignment(JLabel.BOTTOM);
        add(minLabel, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(5,5,5,5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(min, gbc);

        gbc.gridy++;
        gbc.gridx = 1;
        gbc.insets = new Insets(8,5,5,5);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        maxLabel = new JLabel(componentInsideComponentRule.getString("DimensionRequirementMax"));
        add(maxLabel, gbc);

        gbc.gridx = 2;
        gbc.insets = new Insets(5,5,5,5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(max, gbc);

        this.setPreferredSize(new Dimension(150, 100));
    }



    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Clearing an already empty field (null replacing null or "") carries no change, so the
        // method returns before anything is saved.
        if (evt.getNewValue() == null && (evt.getOldValue() == null || evt.getOldValue().equals("")))  {
            return;
        }

        // When both bounds are set and min exceeds max, the edited field is pulled back to the
        // other one. With max 3, typing 5 into min matches the new value, so min becomes 3. With
        // min 4, typing 2 into max sets max to 4.
        if (min.getDouble() != null && max.getDouble() != null &&
                (min.getDouble() > max.getDouble() || max.getDouble() < min.getDouble())) {
            if (min.getDouble() == Math.abs((Double)evt.getNewValue())) {
                min.setValue(max.getDouble());
            } else {
                max.setValue(min.getDouble());
            }
        }

        // Both bounds are copied back after any clamping, so the requirement matches what the
        // fields show.
        req.max = max.getDouble();
        req.min = min.getDouble();
        
        componentInsideComponentRule.saveDimensionRequirementToTable(req);

        // The setting panel is reached through the rpDimensionRequirements table parameter and
        // must be a DimensionRequirementsParameterSettingPanel for the cast to hold.
        TableParameter param = (TableParameter)componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpDimensionRequirements.name());
        DimensionRequirementsParameterSettingPanel drpp = (DimensionRequirementsParameterSettingPanel) param.getSettingParameterPanel();
        drpp.checkUIStateForSurfaceAndOpposite(req.surfaceSide, req.surface);
        componentInsideComponentRule.checkUIStateFromTable();
        
        if (componentInsideComponentRule.panel != null) {
            componentInsideComponentRule.panel.notifyParameterChange();
        }
    }


    public void setActive(boolean active) {
        // The normal icon appears only when active is true and at least one enabled field holds a
        // value; otherwise the disabled icon is shown.
        if (active && ((min.isEnabled() && min.getDouble() != null) || (max.isEnabled() && max.getDouble() != null))) {
            iconLabel.setIcon(icon);
        } else {
            iconLabel.setIcon(disabledIcon);
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        // JPanel.setEnabled does not propagate to child components, so the fields keep their own
        // enabled state, which setActive then consults.
        super.setEnabled(enabled);
        if (enabled && (min.getDouble() != null || max.getDouble() != null)) {
            setActive(true);
        } else {
            setActive(false);
        }
    }
}
