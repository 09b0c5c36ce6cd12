/*
 * Edits a component distance rule through a two-by-two grid of titled panels: distance settings,
 * space grouping and two classification panels, all built from the rule's parameter editors. Two
 * grouped radio buttons stand for the boolean maximum-distance parameter. Picking one writes that
 * parameter, switches which distance value and minimum amount fields are enabled, and then reruns
 * the normal change handling. parameterChanged is registered on every control parameter; it
 * redraws the picture and tooltip of the distance method and shows or hides the surface and
 * footprint-offset fields. It also enables the space group type table only while containment is
 * SPACE_GROUP. The panel getters build each panel once and reuse it, and the radio buttons must
 * exist before the distance panel adds them.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.ui.ParameterChangedEvent;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Settings panel of component distance rule.
 */
final class ComponentDistanceRuleSettingsPanel extends DefaultConstraintSettingsPanel implements
    ItemListener {
    private static final long serialVersionUID = 1L;

    /**
     * Maximum and minimum share one ButtonGroup, so exactly one is selected; maximum selected
     * means the rule's maximum-distance parameter is true.
     */
    private final JRadioButton checkMinimumDistance;

    private final JRadioButton checkMaximumDistance;

    /**
     * White, opaque, etched label holding the picture of the current distance method; placed in
     * the distance panel's right column across six rows.
     */
    private final JLabel labelImageContainer = new JLabel();

    /**
     * Each panel field stays null until its getter first builds it, and the same instance is
     * returned after that.
     */
    private JPanel distancePanel = null;
    private JPanel spaceGroupingPanel = null;
    private JPanel classificationPanel1 = null;
    private JPanel classificationPanel2 = null;

    private final ComponentDistanceRule rule;

    /**
     * Instantiates a new component distance rule settings panel.
     *
     * @param rule
     *            component distance rule
     */
    public ComponentDistanceRuleSettingsPanel(ComponentDistanceRule rule)
    {
        super(rule, true);
        this.rule = rule;

        checkMaximumDistance = new JRadioButton(rule.getString("rpCheckMaximumDistance.NAME"));
        checkMaximumDistance.setToolTipText(rule.getString("rpCheckMaximumDistance.DESCRIPTION"));
        // The minimum button uses the Off texts of the maximum parameter, since picking minimum
        // just sets that parameter to false.
        checkMinimumDistance = new JRadioButton(rule.getString("rpCheckMaximumDistance.Off.NAME"));
        checkMinimumDistance.setToolTipText(rule.getString("rpCheckMaximumDistance.Off.DESCRIPTION"));

        ButtonGroup group = new ButtonGroup();
        group.add(checkMinimumDistance);
        group.add(checkMaximumDistance);

        // Initial selection comes from the parameter: true selects maximum, false minimum. It is
        // set before the item listeners are added, so it does not run itemStateChanged and write
        // the value back.
        ButtonModel m = rule.rpCheckMaximumDistance.getBooleanValue() ? checkMaximumDistance.getModel()
            : checkMinimumDistance.getModel();
        group.setSelected(m, true);

        checkMaximumDistance.addItemListener(this);
        checkMinimumDistance.addItemListener(this);

        // Set distance panel positioning and layout.
        add(getDistancePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(10, 10, 0, 0), 0, 0));
        // Set space grouping panel on 1st row right side.
        add(getSpaceGroupPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(10, 10, 0, 10), 0, 0));
        // Set FilterParameter panel on 2nd row left side.
        add(getClassificationPanel1(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(10, 10, 10, 0), 0, 0));
        // Set otherFilterParameter panel on 2nd row right side.
        add(getClassificationPanel2(), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(10, 10, 10, 10), 0, 0));

        // For a vertical method the icon name joins the method name and the surfaces icon name, so
        // a method M with surfaces icon S looks up M_S; any other method uses its own icon name.
        labelImageContainer.setBackground(Color.WHITE);
        labelImageContainer.setOpaque(true);
        if (rule.getDistanceMethod().isVertical()) {
            String combinedIconName = rule.getDistanceMethod().name() + "_"
                + rule.getComponentSurfacesValue().getIconName();
            labelImageContainer.setIcon(rule.getIcon(combinedIconName));
        } else {
            labelImageContainer.setIcon(rule.getIcon(rule.getDistanceMethod().getIconName()));
        }
        labelImageContainer.setToolTipText(rule.getDistanceMethod().getTooltipText());
        labelImageContainer.setBorder(BorderFactory.createEtchedBorder());

        Object selectedItem = rule.rpSpaceOrSpaceGroupContainmentIn.getEnumValue().getSelectedItem();
        // The table is enabled only when the selected containment item's string equals the
        // SPACE_GROUP constant name; the comparison uses toString, not the enum value.
        boolean tableEnabled = selectedItem.toString().equals(
            ComponentDistanceRule.SpaceOrSpaceGroupContainmentType.SPACE_GROUP.name());
        rule.rpSpaceGroupTypeNames.getSettingParameterPanel().setEnabled(tableEnabled);

        // Listen to parameter changes to do some of the field dependencies (i.e. label images, and hiding/showing some
        // fields when others affect them).
        ConstraintParameter[] params = rule.getControlParameters();
        // Every control parameter editor reports changes to this panel, so parameterChanged runs
        // on each edit.
        for (ConstraintParameter param : params) {
            param.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        }

        // The returned icon name is ignored here because the label icon was already set above.
        setParameterVisibilityAndIconName();
    }

    /**
     * @see com.renlerex.sae.ui.ConstraintSettingsPanel#cancelParameterValues()
     */
    @Override
    public void cancelParameterValues() {
        // Each control parameter editor reverts its own pending edit.
        ConstraintParameter[] parameters = rule.getControlParameters();
        for (int i = 0; i < parameters.length; i++) {
            parameters[i].getSettingParameterPanel().cancel();
        }
    }

    /**
     * @see com.renlerex.sae.ui.ConstraintSettingsPanel#setEditable(boolean)
     */
    @Override
    public void setEditable(boolean editable) {
        // The radio buttons follow the editable state along with every control parameter editor.
        checkMaximumDistance.setEnabled(editable);
        checkMinimumDistance.setEnabled(editable);
        ConstraintParameter[] controlParameters = rule.getControlParameters();
        for (int i = 0; i < controlParameters.length; i++) {
            controlParameters[i].getSettingParameterPanel().setEnabled(editable);
        }
        /*
         * The two dependent fields should only be enabled, if the edition status is on.
         * Thus in case we want the edition status off, skip the enabling step in any case.
         */
        boolean maximum = rule.rpCheckMaximumDistance.getBooleanValue();
        if (editable) {
            enableDistanceDependentFields(maximum);
        }
        Object selectedItem = rule.rpSpaceOrSpaceGroupContainmentIn.getEnumValue()
            .getSelectedItem();
        boolean tableEnabled = selectedItem.toString().equals(
            ComponentDistanceRule.SpaceOrSpaceGroupContainmentType.SPACE_GROUP.name());
        // Set after the loop, so the table needs both editing on and SPACE_GROUP containment.
        rule.rpSpaceGroupTypeNames.getSettingParameterPanel().setEnabled(editable && tableEnabled);
    }

    /**
     * Gets the distance panel.
     *
     * @return the distance panel
     */
    private JPanel getDistancePanel() {
        if (distancePanel == null) {
            distancePanel = new JPanel(new GridBagLayout());
            distancePanel.setBorder(new TitledBorder(rule.getString("DistancePanel.TITLE")));

            // One constraints object is changed and reused row by row; GridBagLayout copies
            // constraints on add, so each row must reset the gridx, gridy, weightx, fill and
            // gridwidth it needs.
            GridBagConstraints left = new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0),
                0, 0);
            // Column 2, six rows tall, with all the vertical weight; holds only the image label.
            GridBagConstraints right = new GridBagConstraints(
                2, 0, 1, 6, 0.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10),
                0,
                0);

            // 1st Row. Overlapping projection label.
            distancePanel.add(rule.rpOverlappingProjection.getSettingParameterPanel()
                .getNameComponent(), left);

            // 2nd Row. Overlapping projection value over two columns.
            left.gridy++;
            left.weightx = 1.0;
            left.fill = GridBagConstraints.HORIZONTAL;
            // Spans columns 0 and 1; reset to 1 straight after so later rows use single cells.
            left.gridwidth = 2;
            distancePanel.add(rule.rpOverlappingProjection.getSettingParameterPanel()
                .getValueComponent(),
                left);
            left.gridwidth = 1;

            // 3rd Row. Component surfaces on left and HorizontalFootprintOffset to right side.
            left.gridx = 0;
            left.gridy++;
            left.weightx = 0.0;
            left.fill = GridBagConstraints.NONE;
            distancePanel.add(rule.rpComponentSurfaces.getSettingParameterPanel().getNameComponent(),
                left);
            left.gridx++;
            distancePanel.add(rule.rpHorizontalFootprintOffset.getSettingParameterPanel()
                .getNameComponent(), left);

            // 4th Row. Component surfaces value on left and HorizontalFootprintOffset value to right side.
            left.gridy++;
            left.gridx = 0;
            left.weightx = 1.0;
            left.fill = GridBagConstraints.HORIZONTAL;
            distancePanel.add(rule.rpComponentSurfaces.getSettingParameterPanel().getValueComponent(), left);
            left.gridx++;
            distancePanel.add(rule.rpHorizontalFootprintOffset.getSettingParameterPanel()
                .getValueComponent(),
                left);

            // Apply the initial visibility of the component surfaces and footprint offset fields.
            setParameterVisibilityAndIconName();

            // 5th Row. Maximum distance selection on left, and max value on right.
            left.gridx = 0;
            left.gridy++;
            left.gridwidth = 1;
            left.weightx = 0.0;
            left.fill = GridBagConstraints.NONE;
            // The radio buttons take the place of name labels for the maximum and minimum distance
            // values.
            distancePanel.add(checkMaximumDistance, left);
            left.gridx++;
            left.weightx = 1.0;
            left.fill = GridBagConstraints.HORIZONTAL;
            distancePanel.add(rule.rpDistanceMax.getSettingParameterPanel().getValueComponent(), left);
            // 6th Row. Minimum distance selection on left, and min value on right.
            left.gridx = 0;
            left.gridy++;
            left.weightx = 0.0;
            left.fill = GridBagConstraints.NONE;
            distancePanel.add(checkMinimumDistance, left);
            left.gridx++;
            left.weightx = 1.0;
            left.fill = GridBagConstraints.HORIZONTAL;
            distancePanel.add(rule.rpDistanceMin.getSettingParameterPanel().getValueComponent(), left);
            // Added last, filling the right column beside all six rows.
            distancePanel.add(labelImageContainer, right);
        }
        return distancePanel;
    }

    /**
     * Gets the space grouping panel.
     *
     * @return the space grouping panel
     */
    private JPanel getSpaceGroupPanel() {
        if (spaceGroupingPanel == null) {
            spaceGroupingPanel = new JPanel(new GridBagLayout());
            spaceGroupingPanel.setBorder(new TitledBorder(rule.getString("SpaceGroupingPanel.TITLE")));

            GridBagConstraints left = new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0),
                0, 0);
            // Right column takes the horizontal weight, so the containment value field stretches
            // and its label keeps its own width.
            GridBagConstraints right = new GridBagConstraints(
                1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10),
                0, 0);
            // Row 2 across both columns takes all extra space, for the space group type table.
            GridBagConstraints bottom = new GridBagConstraints(
                0, 2, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0,
                0);

            spaceGroupingPanel.add(
                    /* left */rule.rpSpaceOrSpaceGroupContainmentIn.getSettingParameterPanel()
                        .getNameComponent(),
                left);
            spaceGroupingPanel.add(
                    /* right */rule.rpSpaceOrSpaceGroupContainmentIn.getSettingParameterPanel()
                        .getValueComponent(),
                right);
            left.weighty = 1.0;
            right.weighty = 1.0;
            left.gridy++;
            right.gridy++;
            // The type table gets no name label; only its value component is placed.
            spaceGroupingPanel.add(
                rule.rpSpaceGroupTypeNames.getSettingParameterPanel().getValueComponent(),
                bottom);
        }
        return spaceGroupingPanel;
    }

    /**
     * Gets the first classification panel.
     *
     * @return the first classification panel
     */
    private JPanel getClassificationPanel1() {
        if (classificationPanel1 == null) {
            classificationPanel1 = new JPanel(new GridBagLayout());
            classificationPanel1.setBorder(new TitledBorder(rule.getString("ClassificationPanel1.TITLE")));

            GridBagConstraints left = new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0, 0);

            // The source filter alone fills the whole first classification panel.
            classificationPanel1
                .add(rule.rpSourceComponentFilter.getSettingParameterPanel().getValueComponent(),
                    left);
        }
        return classificationPanel1;
    }

    /**
     * Gets the second classification panel.
     *
     * @return the second classification panel
     */
    private JPanel getClassificationPanel2() {
        if (classificationPanel2 == null) {
            classificationPanel2 = new JPanel(new GridBagLayout());
            classificationPanel2.setBorder(new TitledBorder(rule.getString("ClassificationPanel2.TITLE")));

            // Row 0 spans two columns for the target filter; row 1 then holds the minimum amount
            // label and field.
            GridBagConstraints gbc = new GridBagConstraints(
                0, 0, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0, 0);

            classificationPanel2
                .add(rule.rpTargetComponentFilter.getSettingParameterPanel().getValueComponent(), gbc);

            gbc.gridwidth = 1;
            gbc.gridy++;
            // Row 1 drops the top inset and vertical weight, so the target filter gets all the
            // extra height.
            gbc.insets = new Insets(0, 10, 10, 10);
            gbc.weighty = 0.0;

            gbc.weightx = 0.0;
            classificationPanel2
                .add(rule.rpMinimumAmount.getSettingParameterPanel().getNameComponent(), gbc);
            gbc.gridx++;
            gbc.weightx = 1.0;
            classificationPanel2
                .add(rule.rpMinimumAmount.getSettingParameterPanel().getValueComponent(), gbc);
        }
        return classificationPanel2;
    }

    /**
     * Callback method called when a parameter is changed; updates the fields depending on it.
     *
     */
    @Override
    public void parameterChanged(ParameterChangedEvent e) {
        // The default handling runs first, then the field dependencies below.
        super.parameterChanged(e);
        ConstraintParameter parameter = e.getParameter();

        if (parameter == rule.rpOverlappingProjection) {
            String iconName = rule.getDistanceMethod().name() + "_"
                + rule.getComponentSurfacesValue().getIconName();
            // The icon used is this result: method and surfaces joined for the four Above and
            // Below methods, or the method's own icon name for Horizontal, Minimum3D, Minimum2D
            // and Overlapping2D.
            iconName = setParameterVisibilityAndIconName();
            labelImageContainer.setIcon(rule.getIcon(iconName));
            labelImageContainer.setToolTipText(rule.getDistanceMethod().getTooltipText());
        } else if (parameter == rule.rpComponentSurfaces) {
            // Only these four surface values redraw the picture, and only for a vertical method;
            // any other value leaves it unchanged.
            switch (rule.getComponentSurfacesValue()) {
            case TopToBottom:
            case BottomToTop:
            case TopToTop:
            case BottomToBottom:
                if (rule.getDistanceMethod().isVertical()) {
                    String iconName = rule.getDistanceMethod().name() + "_"
                        + rule.getComponentSurfacesValue().getIconName();
                    labelImageContainer.setIcon(rule.getIcon(iconName));
                    labelImageContainer.setToolTipText(rule.getDistanceMethod().getTooltipText());
                }
                break;
            default:
                break;
            }
        } else if (parameter == rule.rpSpaceOrSpaceGroupContainmentIn) {
            // Same SPACE_GROUP test as the constructor; this path does not check the editable
            // state.
            rule.rpSpaceGroupTypeNames.getSettingParameterPanel().setEnabled(
                rule.rpSpaceOrSpaceGroupContainmentIn.getEnumValue().getSelectedItem().toString()
                    .equals(ComponentDistanceRule.SpaceOrSpaceGroupContainmentType.SPACE_GROUP.name()));
        }
    }

    /**
     * Shows or hides the component surface and footprint offset fields for the current distance method.
     *
     * @return the icon name for the current settings
     */
    private String setParameterVisibilityAndIconName() {
        // The joined name is the default, and the default case also leaves field visibility
        // untouched.
        String iconName = rule.getDistanceMethod().name() + "_" +
            rule.getComponentSurfacesValue().getIconName();
        switch (rule.getDistanceMethod()) {
        case Above:
            // Above and Below show the surfaces only; the WithinOffsetFootprint variants show
            // surfaces and offset; the remaining listed methods hide both.
            setParameterVisibility(true, false);
            break;
        case AboveWithinOffsetFootprint:
            setParameterVisibility(true, true);
            break;
        case Below:
            setParameterVisibility(true, false);
            break;
        case BelowWithinOffsetFootprint:
            setParameterVisibility(true, true);
            break;
        case Horizontal:
            setParameterVisibility(false, false);
            iconName = rule.getDistanceMethod().getIconName();
            break;
        case Minimum3D:
        case Minimum2D:
        case Overlapping2D:
            setParameterVisibility(false, false);
            iconName = rule.getDistanceMethod().getIconName();
            break;
        default:
            break;
        }
        return iconName;
    }

    /**
     * Sets the parameter visibility.
     *
     * @param showComponentSurfaces
     *            the show component surfaces
     * @param showHorizontalFootprintOffset
     *            the show horizontal footprint offset
     */
    private void setParameterVisibility(boolean showComponentSurfaces,
        boolean showHorizontalFootprintOffset) {
        // The name and value components are toggled together, so a label never shows without its
        // field.
        rule.rpComponentSurfaces.getSettingParameterPanel().getNameComponent()
            .setVisible(showComponentSurfaces);
        rule.rpComponentSurfaces.getSettingParameterPanel().getValueComponent()
            .setVisible(showComponentSurfaces);
        rule.rpHorizontalFootprintOffset.getSettingParameterPanel().getNameComponent()
            .setVisible(showHorizontalFootprintOffset);
        rule.rpHorizontalFootprintOffset.getSettingParameterPanel().getValueComponent()
            .setVisible(showHorizontalFootprintOffset);
    }

    /**
     * Item state changed.
     *
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // true = max, false = min, to match with the rule parameter type (BooleanValue)
        boolean maxSelected = checkMaximumDistance.isSelected();
        // The parameter is stored before the change event below, so parameterChanged sees the new
        // value.
        rule.rpCheckMaximumDistance.setValue(maxSelected ? Boolean.TRUE : Boolean.FALSE);
        enableDistanceDependentFields(maxSelected);
        // Handle the selection like any other parameter change.
        this.parameterChanged(new ParameterChangedEvent(this, rule.rpCheckMaximumDistance));
    }

    /**
     * Enables the minimum amount and maximum value when maximum is picked, otherwise only the
     * minimum value; with false, minimum amount and maximum are disabled and minimum is enabled.
     */
    private void enableDistanceDependentFields(boolean maxSelected) {
        // The minimum amount is only used when checking the maximum distance.
        rule.rpMinimumAmount.getSettingParameterPanel().setEnabled(maxSelected);

        // Whether max distance field is enabled, depends purely on the usage of max distance.
        rule.rpDistanceMax.getSettingParameterPanel().getValueComponent().setEnabled(maxSelected);
        // Min distance field is, of course, the exact opposite.
        rule.rpDistanceMin.getSettingParameterPanel().getValueComponent().setEnabled(!maxSelected);
    }
}
