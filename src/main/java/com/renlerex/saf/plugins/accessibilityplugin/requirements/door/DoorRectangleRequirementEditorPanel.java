/*
 * Builds the Swing editor for a door rectangle requirement. The top row holds the requirement
 * name, a rule label and a rule combo box; the second row holds the sum, width and depth length
 * fields, all placed with GridBagLayout. The constructor stores the requirement and calls
 * initialize, which loads the localized strings and creates each field through a lazy getter.
 * Editing a field only repaints an optional external component, and getRequirement later copies
 * the field values back into the same requirement. The rule combo box writes the use-door-width
 * flag into the requirement as soon as it changes and toggles the width field, and setEnabled
 * keeps the width field disabled while the door-width rule is selected.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DoorRectangleRequirementEditorPanel extends AccessibilityRequirementEditorPanel
    implements Highlightable
{
    private static final long serialVersionUID = 1L;

    /**
     * Static, so every panel instance shares it; initialize overwrites it from the resource
     * bundle. The rule listener and setEnabled find the door-width rule by comparing the selected
     * item's text with this string.
     */
    private static String DOOR_WIDTH = "";

    /**
     * Text of the minimum-width rule, loaded in initialize and shared by all instances like
     * DOOR_WIDTH; it is the first combo item and the default selection.
     */
    private static String MIN_WIDTH = "";

    /**
     * The rule listener edits this object in place, and getRequirement writes the field values
     * into it and returns it.
     */
    private final DoorRectangleRequirement requirement;

    /**
     * Created on the first call to getWidthField and reused after that; the rule listener and
     * setEnabled turn it on and off.
     */
    private PositiveValueWithUnitField widthField = null;

    private PositiveValueWithUnitField depthField = null;

    private PositiveValueWithUnitField sumTextField = null;

    private JComboBox<String> rulesComboBox = null;

    private JLabel label = null;

    private JLabel widthLabel = null;

    private JLabel depthLabel = null;

    private JLabel sumLabel = null;

    /**
     * Repainted whenever any of the three length fields changes value; it stays null, and nothing
     * is repainted, until setComponentToRepaint is called.
     */
    private JComponent componentToRepaint = null;

    /**
     * The requirement is assigned before initialize runs because the field and combo box getters
     * read its width, depth, sum and flag.
     */
    public DoorRectangleRequirementEditorPanel(DoorRectangleRequirement requirement)
    {
        super();
        this.requirement = requirement;
        initialize();
    }

    private void initialize()
    {
        // The two rule strings must be loaded before getRulesComboBox runs, because it builds its
        // item array from them and its listener compares against them.
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

        DOOR_WIDTH = res.getString("DoorRectangleRequirement.DOOR_WIDTH");
        MIN_WIDTH = res.getString("DoorRectangleRequirement.MIN_WIDTH");

        depthLabel = new JLabel();
        depthLabel.setText(res.getString("DoorRectangleRequirement.MinimumDepth"));

        widthLabel = new JLabel();
        widthLabel.setText(res.getString("DoorRectangleRequirement.MinimumWidth"));

        sumLabel = new JLabel();
        sumLabel.setText(res.getString("HkrDoorRequirement.SumAPlusB"));

        // The name comes from the requirement; for FrontDoorRectangleRequirement it is a localized
        // resource string.
        label = new JLabel(requirement.getName());
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setPreferredSize(new Dimension(170, 20));

        // Grid plan: on row 0 the name spans columns 0 to 1, the rule label sits in column 2 and
        // the combo spans columns 3 to 5; on row 1 the sum label and field take columns 0 and 1,
        // width takes columns 2 and 3, and depth takes columns 4 and 5.
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.insets = new Insets(0, 5, 5, 5);
        labelConstraints.gridx = 0;
        labelConstraints.gridy = 0;
        labelConstraints.gridheight = 1;
        labelConstraints.gridwidth = 2;
        labelConstraints.fill = GridBagConstraints.BOTH;
        labelConstraints.anchor = GridBagConstraints.NORTHWEST;

        GridBagConstraints ruleLabelConstraints = new GridBagConstraints();
        ruleLabelConstraints.gridx = 2;
        ruleLabelConstraints.gridy = 0;
        ruleLabelConstraints.anchor = GridBagConstraints.WEST;
        ruleLabelConstraints.insets = new Insets(0, 5, 5, 5);

        GridBagConstraints ruleConstraints = new GridBagConstraints();
        ruleConstraints.gridx = 3;
        ruleConstraints.gridy = 0;
        ruleConstraints.gridwidth = 3;
        ruleConstraints.anchor = GridBagConstraints.WEST;
        ruleConstraints.fill = GridBagConstraints.HORIZONTAL;
        ruleConstraints.insets = new Insets(0, 5, 5, 5);

        GridBagConstraints sumLabelConstraints = new GridBagConstraints();
        sumLabelConstraints.gridx = 0;
        sumLabelConstraints.gridy = 1;
        sumLabelConstraints.gridwidth = 1;
        sumLabelConstraints.anchor = GridBagConstraints.WEST;
        sumLabelConstraints.insets = new Insets(5, 15, 5, 5);

        GridBagConstraints sumConstraints = new GridBagConstraints();
        sumConstraints.gridx = 1;
        sumConstraints.gridy = 1;
        sumConstraints.gridwidth = 1;
        sumConstraints.anchor = GridBagConstraints.WEST;
        sumConstraints.insets = new Insets(5, 5, 5, 5);

        GridBagConstraints widthLabelConstraints = new GridBagConstraints();
        widthLabelConstraints.gridx = 2;
        widthLabelConstraints.gridy = 1;
        widthLabelConstraints.anchor = GridBagConstraints.WEST;
        widthLabelConstraints.insets = new Insets(5, 5, 5, 5);

        GridBagConstraints widthConstraints = new GridBagConstraints();
        widthConstraints.fill = GridBagConstraints.HORIZONTAL;
        widthConstraints.gridx = 3;
        widthConstraints.gridy = 1;
        // The width field and the depth field both have weightx 1.0, so they share any extra
        // horizontal space equally.
        widthConstraints.weightx = 1.0;
        widthConstraints.anchor = GridBagConstraints.WEST;
        widthConstraints.insets = new Insets(5, 5, 5, 5);

        GridBagConstraints depthLabelConstraints = new GridBagConstraints();
        depthLabelConstraints.gridy = 1;
        depthLabelConstraints.gridx = 4;
        // weighty 1.0 on the depth label and field gives row 1 all of the extra vertical space,
        // which keeps row 0 at its preferred height.
        depthLabelConstraints.weighty = 1.0D;
        depthLabelConstraints.anchor = GridBagConstraints.WEST;
        depthLabelConstraints.insets = new Insets(5, 5, 5, 5);

        GridBagConstraints depthConstraints = new GridBagConstraints();
        depthConstraints.fill = GridBagConstraints.HORIZONTAL;
        depthConstraints.gridx = 5;
        depthConstraints.gridy = 1;
        depthConstraints.weightx = 1.0D;
        depthConstraints.weighty = 1.0D;
        depthConstraints.anchor = GridBagConstraints.WEST;
        depthConstraints.insets = new Insets(5, 5, 5, 5);

        this.setLayout(new GridBagLayout());
        this.add(label, labelConstraints);

        this.add(new JLabel(res.getString("DoorRectangleRequirement.RULE")), ruleLabelConstraints);
        this.add(getRulesComboBox(), ruleConstraints);

        this.add(sumLabel, sumLabelConstraints);
        this.add(getSumTextField(), sumConstraints);

        this.add(widthLabel, widthLabelConstraints);
        this.add(getWidthField(), widthConstraints);

        this.add(depthLabel, depthLabelConstraints);
        this.add(getDepthField(), depthConstraints);

        // The panel starts disabled; the overridden setEnabled also disables every input
        // component.
        this.setEnabled(false);
    }

    /**
     * Copies width and depth from the fields into the requirement. depthSum is written only for
     * the front and behind subtypes, so other subtypes keep their own value. The use-door-width
     * flag is not set here because the combo listener has already written it. The same instance is
     * returned each time, not a copy.
     */
    @Override
    public AccessibilityRequirement getRequirement()
    {
        this.requirement.setWidth(getWidthField().getDoubleValue());
        this.requirement.setDepth(getDepthField().getDoubleValue());
        if (this.requirement instanceof FrontDoorRectangleRequirement)
        {
            ((FrontDoorRectangleRequirement) this.requirement).setDepthSum(getSumTextField().getDoubleValue());
        }
        if (this.requirement instanceof BehindDoorRectangleRequirement)
        {
            ((BehindDoorRectangleRequirement) this.requirement).setDepthSum(getSumTextField().getDoubleValue());
        }


        return this.requirement;
    }

    /**
     * Lazy: the first call builds the field with the current length format and the requirement's
     * width, and later calls return that same field. Its "value" listener repaints
     * componentToRepaint when one is set.
     */
    private ValueWithUnitField getWidthField()
    {
        if (widthField == null)
        {
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            widthField = new PositiveValueWithUnitField(lf);
            widthField.setValue(new Double(requirement.getWidth()));
            widthField.setColumns(5);
            widthField.addPropertyChangeListener("value", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (componentToRepaint != null) {
                        componentToRepaint.repaint();
                    }
                }
            });
        }

        return widthField;
    }


    /**
     * Built the same way as the width field, but seeded from the requirement's depth.
     */
    private ValueWithUnitField getDepthField()
    {
        if (depthField == null)
        {
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            depthField = new PositiveValueWithUnitField(lf);

            depthField.setValue(new Double(requirement.getDepth()));

            depthField.setColumns(5);
            depthField.addPropertyChangeListener("value", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (componentToRepaint != null) {
                        componentToRepaint.repaint();
                    }
                }
            });
        }
        return depthField;
    }

    /**
     * The starting value comes from getDepthSum only for the front or behind subtypes; for any
     * other requirement the field is created without a value.
     */
    private ValueWithUnitField getSumTextField()
    {
        if (sumTextField == null)
        {
            sumTextField = new PositiveValueWithUnitField(UnitSettingPlugin.getInstance().getLengthFormat());
            if (requirement instanceof FrontDoorRectangleRequirement)
            {
                sumTextField.setValue(new Double(((FrontDoorRectangleRequirement) requirement).getDepthSum()));
            }
            if (requirement instanceof BehindDoorRectangleRequirement)
            {

                sumTextField.setValue(new Double(((BehindDoorRectangleRequirement) requirement).getDepthSum()));
            }
            sumTextField.setColumns(5);
            sumTextField.addPropertyChangeListener("value", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (componentToRepaint != null) {
                        componentToRepaint.repaint();
                    }
                }
            });
        }

        return sumTextField;
    }

    /**
     * The items are fixed in order, minimum width first and door width second. The initial
     * selection follows the requirement's useDoorWidth flag. It is set before the item listener is
     * attached, so choosing the starting item writes nothing back to the requirement and does not
     * touch the width field.
     */
    private JComboBox<String> getRulesComboBox()
    {
        if (rulesComboBox == null)
        {
            String[] rules = { MIN_WIDTH, DOOR_WIDTH };
            rulesComboBox = new JComboBox<>(rules);

            if (requirement instanceof FrontDoorRectangleRequirement &&
                ((FrontDoorRectangleRequirement) requirement).getUseDoorWidth())
            {
                rulesComboBox.setSelectedItem(DOOR_WIDTH);
            }
            else if (requirement instanceof BehindDoorRectangleRequirement &&
                ((BehindDoorRectangleRequirement) requirement).getUseDoorWidth())
            {
                rulesComboBox.setSelectedItem(DOOR_WIDTH);
            }
            else
            {
                rulesComboBox.setSelectedItem(MIN_WIDTH);
            }
            rulesComboBox.addItemListener(new ItemListener()
            {

                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // JComboBox fires DESELECTED for the old item and SELECTED for the new one, so
                    // handling only SELECTED applies each rule change once.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        // The rule is recognized by its text: only DOOR_WIDTH selects the
                        // door-width rule, and any other item is treated as the minimum-width
                        // rule.
                        if (e.getItem().toString().equals(DOOR_WIDTH))
                        {
                            if (requirement instanceof FrontDoorRectangleRequirement)
                            {
                                ((FrontDoorRectangleRequirement) requirement).setUseDoorWidth(true);
                                // Under this rule, FrontDoorRectangleRequirement takes its
                                // footprint width from the door, so a manually entered width would
                                // be ignored and the field is locked.
                                widthField.setEnabled(false);
                            }
                            else if (requirement instanceof BehindDoorRectangleRequirement)
                            {
                                ((BehindDoorRectangleRequirement) requirement).setUseDoorWidth(true);
                                widthField.setEnabled(false);
                            }
                        }
                        else
                        {
                            if (requirement instanceof FrontDoorRectangleRequirement)
                            {
                                ((FrontDoorRectangleRequirement) requirement).setUseDoorWidth(false);
                                widthField.setEnabled(true);
                            }
                            else if (requirement instanceof BehindDoorRectangleRequirement)
                            {
                                ((BehindDoorRectangleRequirement) requirement).setUseDoorWidth(false);
                                widthField.setEnabled(true);
                            }
                        }
                    }
                }
            });
            // The renderer is fixed at 100 by 20 so the combo cells keep one size whatever the
            // rule text length.
            ComboBoxRenderer cbr = new ComboBoxRenderer();
            cbr.setPreferredSize(new Dimension(100, 20));
            rulesComboBox.setRenderer(cbr);
        }
        return rulesComboBox;
    }


    /**
     * Every component is enabled first, and then the width field is disabled again if the
     * door-width rule is selected. Because of this order, enabling the panel never reopens the
     * width field while the door's width is in use. The selected item is never null here because
     * the combo box always starts with a selection.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        getDepthField().setEnabled(enabled);
        getWidthField().setEnabled(enabled);
        getSumTextField().setEnabled(enabled);
        getRulesComboBox().setEnabled(enabled);

        if (getRulesComboBox().getSelectedItem().equals(DOOR_WIDTH))
        {
            getWidthField().setEnabled(false);
        }
    }

    /**
     * Only the four input components change color, yellow when highlighted and white otherwise;
     * the labels keep their background.
     */
    @Override
    public void setHighlighted(boolean highlighted)
    {
        Color background = Color.WHITE;
        if (highlighted)
        {
            background = Color.YELLOW;
        }
        getDepthField().setBackground(background);
        getWidthField().setBackground(background);
        getSumTextField().setBackground(background);
        getRulesComboBox().setBackground(background);
    }

    public void setComponentToRepaint(JComponent c) {
        this.componentToRepaint = c;
    }

}
