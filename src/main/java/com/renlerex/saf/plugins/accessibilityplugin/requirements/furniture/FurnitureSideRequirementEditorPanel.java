/*
 * Builds a Swing form for editing a furniture side requirement and hands back the edited values on
 * request. The constructor makes a new FurnitureSideRequirement from the one passed in. Each
 * editor is seeded from that instance by a lazily creating getter, so a component is built once
 * however often its getter runs. initialize places the icon, labels and editors on a
 * GridBagLayout. getRequirement later copies the widget state into the same instance and returns
 * it, and the free-length check box enables or disables the length field as it is toggled.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.furniture;

import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FurnitureSideRequirementEditorPanel extends
        AccessibilityRequirementEditorPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Instance built in the constructor from the caller's requirement. Every editor reads its
     * starting value from it, and getRequirement writes into it and returns it, so repeated calls
     * hand out the same object.
     */
    private final FurnitureSideRequirement requirement;
    private final Icon icon;

    private ValueWithUnitField lengthField = null;
    private ValueWithUnitField widthField = null;

    private JLabel iconLabel = null;
    private JLabel lengthLabel = null;
    private JLabel widthLabel = null;
    private JLabel classificationLabel = null;

    /**
     * Holds the free-length check box, which maps to the requirement's free-depth flag; it is only
     * reached through getFreeLengthCheckBox.
     */
    private JCheckBox freeWidthCheckBox = null;
    private JCheckBox doubleSidedCheckBox = null;

    /**
     * Either the classification's own table cell editor component or an empty combo box; see
     * getFurnitureClassificationEditor.
     */
    private JComboBox furnitureClassificationEditor = null;
    private JCheckBox frontAndBackCheckBox;

    public FurnitureSideRequirementEditorPanel(
            FurnitureSideRequirement requirement) {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

        // The icon path comes from a bundle key and is resolved by Class.getResource relative to
        // FurnitureSideRequirement's package, not this panel's class.
        this.icon = new ImageIcon(FurnitureSideRequirement.class
                .getResource(res.getString("FurnitureSideRequirement.ICON")));

        // The requirement must be set before initialize, because every getter called during layout
        // seeds its widget from this.requirement.
        this.requirement = new FurnitureSideRequirement(requirement);
        initialize();
    }

    private void initialize() {
        ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

        this.widthLabel = new JLabel();
        this.widthLabel.setText(res
                .getString("FurnitureSideRequirement.MinimumWidth"));
        this.lengthLabel = new JLabel();
        this.lengthLabel.setText(res
                .getString("FurnitureSideRequirement.MinimumLength"));

        this.classificationLabel = new JLabel();
        this.classificationLabel.setText(res
                .getString("FurnitureSideRequirement.FurnitureClassification"));

        JLabel freeLengthLabel =
                new JLabel(res
                        .getString("FurnitureSideRequirement.FreeLength"));

        JLabel doubleSidedLabel =
                new JLabel(res
                        .getString("FurnitureSideRequirement.DoubleSided"));

        JLabel frontAndBackLabel =
                new JLabel(res
                        .getString("FurnitureSideRequirement.FrontAndBack"));

        this.iconLabel = new JLabel(this.icon);

        // LAYOUT

        GridBagConstraints iconConstraints = new GridBagConstraints();
        // Column 0 holds only the icon, spanning rows 0 and 1 beside the classification and length
        // rows; column 1 holds the labels and column 2 the editors.
        iconConstraints.insets = new Insets(5, 5, 5, 5);
        iconConstraints.gridx = 0;
        iconConstraints.gridy = 0;
        iconConstraints.gridheight = 2;
        iconConstraints.fill = GridBagConstraints.BOTH;
        iconConstraints.anchor = GridBagConstraints.NORTHWEST;

        // Rows run top to bottom: 0 classification, 1 length, 2 free length, 3 front and back, 4
        // width, 5 double sided.
        int row = 0;

        GridBagConstraints classificationLabelConstraints =
                new GridBagConstraints();
        classificationLabelConstraints.gridx = 1;
        classificationLabelConstraints.gridy = row;
        classificationLabelConstraints.anchor = GridBagConstraints.WEST;
        classificationLabelConstraints.insets = new Insets(5, 5, 0, 0);

        GridBagConstraints classificationConstraints = new GridBagConstraints();
        classificationConstraints.fill = GridBagConstraints.HORIZONTAL;
        classificationConstraints.gridx = 2;
        classificationConstraints.gridy = row;
        // Setting weightx 1.0 on the column 2 cells gives any extra horizontal space to the
        // editors, so the label column stays at its preferred width.
        classificationConstraints.weightx = 1.0;
        classificationConstraints.anchor = GridBagConstraints.WEST;
        classificationConstraints.insets = new Insets(5, 5, 0, 0);

        row++;

        GridBagConstraints lengthLabelConstraints = new GridBagConstraints();
        lengthLabelConstraints.gridx = 1;
        lengthLabelConstraints.gridy = row;
        lengthLabelConstraints.anchor = GridBagConstraints.WEST;
        lengthLabelConstraints.insets = new Insets(5, 5, 0, 0);

        GridBagConstraints lengthConstraints = new GridBagConstraints();
        lengthConstraints.fill = GridBagConstraints.HORIZONTAL;
        lengthConstraints.gridx = 2;
        lengthConstraints.gridy = row;
        lengthConstraints.weightx = 1.0;
        lengthConstraints.anchor = GridBagConstraints.WEST;
        lengthConstraints.insets = new Insets(5, 5, 0, 0);

        row++;

        GridBagConstraints freeLengthConstraints = new GridBagConstraints();
        // Check boxes use fill NONE so they keep their natural size. The zero top insets on this
        // row and the next pull them close under the length row.
        freeLengthConstraints.fill = GridBagConstraints.NONE;
        freeLengthConstraints.gridx = 2;
        freeLengthConstraints.gridy = row;
        freeLengthConstraints.weightx = 1.0;
        freeLengthConstraints.anchor = GridBagConstraints.WEST;
        freeLengthConstraints.insets = new Insets(0, 0, 0, 0);

        GridBagConstraints freeLengthLabelConstraints = new GridBagConstraints();
        freeLengthLabelConstraints.gridx = 1;
        freeLengthLabelConstraints.gridy = row;
        freeLengthLabelConstraints.anchor = GridBagConstraints.WEST;
        freeLengthLabelConstraints.insets = new Insets(0, 5, 0, 0);

        row++;

        GridBagConstraints frontAndBackConstraints = new GridBagConstraints();
        frontAndBackConstraints.fill = GridBagConstraints.NONE;
        frontAndBackConstraints.gridx = 2;
        frontAndBackConstraints.gridy = row;
        frontAndBackConstraints.weightx = 1.0;
        frontAndBackConstraints.anchor = GridBagConstraints.WEST;
        frontAndBackConstraints.insets = new Insets(0, 0, 0, 0);

        GridBagConstraints frontAndBackLabelConstraints = new GridBagConstraints();
        frontAndBackLabelConstraints.gridx = 1;
        frontAndBackLabelConstraints.gridy = row;
        frontAndBackLabelConstraints.anchor = GridBagConstraints.WEST;
        frontAndBackLabelConstraints.insets = new Insets(0, 5, 0, 0);

        row++;

        GridBagConstraints widthLabelConstraints = new GridBagConstraints();
        widthLabelConstraints.gridy = row;
        widthLabelConstraints.gridx = 1;
        // The width and double-sided rows are the only ones with weighty, so extra vertical height
        // is shared between them and the upper rows keep their preferred height.
        widthLabelConstraints.weighty = 1.0D;
        widthLabelConstraints.anchor = GridBagConstraints.WEST;
        widthLabelConstraints.insets = new Insets(5, 5, 0, 0);

        GridBagConstraints widthConstraints = new GridBagConstraints();
        widthConstraints.fill = GridBagConstraints.HORIZONTAL;
        widthConstraints.gridx = 2;
        widthConstraints.gridy = row;
        widthConstraints.weightx = 1.0;
        widthConstraints.weighty = 1.0;
        widthConstraints.anchor = GridBagConstraints.WEST;
        widthConstraints.insets = new Insets(5, 5, 0, 0);

        row++;

        GridBagConstraints doubleSidedLabelConstraints =
                new GridBagConstraints();
        doubleSidedLabelConstraints.gridy = row;
        doubleSidedLabelConstraints.gridx = 1;
        doubleSidedLabelConstraints.weighty = 1.0D;
        doubleSidedLabelConstraints.anchor = GridBagConstraints.WEST;
        doubleSidedLabelConstraints.insets = new Insets(5, 5, 0, 0);

        GridBagConstraints doubleSidedConstraints = new GridBagConstraints();
        doubleSidedConstraints.fill = GridBagConstraints.HORIZONTAL;
        doubleSidedConstraints.gridx = 2;
        doubleSidedConstraints.gridy = row;
        doubleSidedConstraints.weightx = 1.0;
        doubleSidedConstraints.weighty = 1.0;
        doubleSidedConstraints.anchor = GridBagConstraints.WEST;
        doubleSidedConstraints.insets = new Insets(5, 0, 0, 0);

        // Components are added in a different order from their rows; placement comes only from
        // each constraint's gridx and gridy. Because getLengthField runs before
        // getFreeLengthCheckBox here, the check box is first created inside getLengthField.
        this.setLayout(new GridBagLayout());
        this.add(this.classificationLabel, classificationLabelConstraints);
        this.add(getFurnitureClassificationEditor(),
                classificationConstraints);
        this.add(this.iconLabel, iconConstraints);
        this.add(this.lengthLabel, lengthLabelConstraints);
        this.add(freeLengthLabel, freeLengthLabelConstraints);
        this.add(getLengthField(), lengthConstraints);
        this.add(frontAndBackLabel, frontAndBackLabelConstraints);
        this.add(getFrontAndBackCheckBox(), frontAndBackConstraints);
        this.add(getFreeLengthCheckBox(), freeLengthConstraints);
        this.add(this.widthLabel, widthLabelConstraints);
        this.add(getWidthField(), widthConstraints);
        this.add(doubleSidedLabel, doubleSidedLabelConstraints);
        this.add(getDoubleSidedCheckBox(), doubleSidedConstraints);
    }

    @Override
    public AccessibilityRequirement getRequirement() {
        // Values are read from the widgets at call time. The length field maps to depth and is
        // written even when free depth is ticked and the field is disabled.
        this.requirement.setWidth(getWidthField().getDoubleValue());
        this.requirement.setDepth(getLengthField().getDoubleValue());
        this.requirement.setFreeDepth(getFreeLengthCheckBox().isSelected());
        // The field is read directly rather than through its getter, relying on initialize having
        // set it. With no selection, for example an empty box, the classification name becomes
        // null; otherwise the selected item's toString is stored.
        Object classification = this.furnitureClassificationEditor
                .getSelectedItem();
        this.requirement
                .setClassificationName(classification != null ? classification
                        .toString() : null);
        this.requirement.setDoubleSided(getDoubleSidedCheckBox().isSelected());
        this.requirement.setFrontAndBack(getFrontAndBackCheckBox()
                .isSelected());
        // The same instance is returned on every call, updated in place each time.
        return this.requirement;
    }

    private ValueWithUnitField getLengthField() {
        if (this.lengthField == null) {
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            this.lengthField = new ValueWithUnitField(lf);
            this.lengthField
                    .setValue(new Double(this.requirement.getDepth()));
            // lengthField is assigned before this call. If getFreeLengthCheckBox creates the box
            // now, its listener's later calls to getLengthField find the field already built. The
            // field starts disabled when free depth is set.
            this.lengthField
                    .setEnabled(!getFreeLengthCheckBox().isSelected());
        }
        return this.lengthField;
    }

    private ValueWithUnitField getWidthField() {
        if (this.widthField == null) {
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            this.widthField = new ValueWithUnitField(lf);
            // The stored width is boxed into a Double for the field; unlike the length field, this
            // one has no dependency on any check box.
            this.widthField
                    .setValue(new Double(this.requirement.getWidth()));
        }
        return this.widthField;
    }

    private JCheckBox getFrontAndBackCheckBox() {
        if (frontAndBackCheckBox == null) {
            ResourceBundle res = AccessibilityPlugin.getInstance()
                    .getResources();
            this.frontAndBackCheckBox = new JCheckBox();
            this.frontAndBackCheckBox
                    .setToolTipText(res
                            .getString("FurnitureSideRequirement.FrontAndBack.TOOLTIP"));
            // The initial state comes from the requirement; nothing listens to this box, and its
            // value is only read back in getRequirement.
            this.frontAndBackCheckBox
                    .setSelected(this.requirement.isFrontAndBack());
        }
        return this.frontAndBackCheckBox;
    }

    private JCheckBox getFreeLengthCheckBox() {
        if (freeWidthCheckBox == null) {
            ResourceBundle res = AccessibilityPlugin.getInstance()
                    .getResources();
            this.freeWidthCheckBox = new JCheckBox();
            this.freeWidthCheckBox
                    .setToolTipText(res
                            .getString("FurnitureSideRequirement.FreeLength.TOOLTIP"));
            // The selection is set before the listener is attached, so seeding the initial state
            // does not fire itemStateChanged. The length field's starting enabled state is set in
            // getLengthField instead.
            this.freeWidthCheckBox.setSelected(this.requirement.isFreeDepth());
            this.freeWidthCheckBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Each toggle re-derives the enabled state from the box itself. For example,
                    // ticking it disables the length field and unticking re-enables it; the typed
                    // value stays in the field either way.
                    getLengthField().setEnabled(
                            !getFreeLengthCheckBox().isSelected());
                }
            });
        }
        return this.freeWidthCheckBox;
    }

    private JCheckBox getDoubleSidedCheckBox() {
        if (doubleSidedCheckBox == null) {
            ResourceBundle res = AccessibilityPlugin.getInstance()
                    .getResources();
            this.doubleSidedCheckBox = new JCheckBox();
            this.doubleSidedCheckBox
                    .setToolTipText(res
                            .getString("FurnitureSideRequirement.DoubleSided.TOOLTIP"));
            // Like the front-and-back box, this one is seeded once from the requirement and only
            // read back in getRequirement.
            this.doubleSidedCheckBox.setSelected(this.requirement
                    .isDoubleSided());
        }
        return doubleSidedCheckBox;
    }

    /**
     * Unlike the other getters, this one is public. When the parameter has a classification value,
     * the classification's table cell editor is asked for its component with no table, the stored
     * classification name as the value, not selected, at row 0 and column 0. The cast throws
     * ClassCastException if that component is not a JComboBox.
     */
    public JComboBox getFurnitureClassificationEditor() {
        if (this.furnitureClassificationEditor == null) {
            ClassificationParameter cp = requirement
                    .getFurnitureClassificationParameter();
            Classification classification = cp
                    .getClassificationValue();

            if (classification != null) {
                this.furnitureClassificationEditor = (JComboBox) classification
                        .getClassificationTableCellEditor()
                        .getTableCellEditorComponent(
                                null,
                                requirement.getClassificationName(),
                                false,
                                0,
                                0);
            } else {
                // Without a classification value the box has no items, so getRequirement stores a
                // null classification name.
                this.furnitureClassificationEditor = new JComboBox();
            }
        }
        return this.furnitureClassificationEditor;
    }
}
