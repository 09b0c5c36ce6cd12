/*
 * Builds a Swing settings panel for a BuildingStoreyConstraint, covering gross area, external wall
 * area, window area and storey height checks, plus a choice between two gross area sources.
 * Construction lays out the sections, loads the current parameter values into the widgets through
 * setValues, and only then registers this panel as listener. After that, each widget action or
 * parameter-panel change re-applies enabling, resets the constraint's checked state, notifies the
 * superclass and writes the widget values back into the constraint parameters. The minimum height,
 * maximum height and height consistency parameters are edited through setting panels owned by
 * those parameters, so enabling, cancel and editable state are forwarded to those panels
 * explicitly.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.BooleanParameterSettingPanel;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Acts as ActionListener for its own checkboxes, fields and radio buttons, and as
 * ParameterChangedListener for the three parameter setting panels taken from the constraint.
 */
public class BuildingStoreyConstraintSettingsPanel extends ConstraintSettingsPanel implements
        ActionListener,
        ParameterChangedListener {
    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor; it supplies label and tooltip text through getString keys and
     * holds the parameters read by setValues and written by setConstraintValues.
     */
    private BuildingStoreyConstraint constraint;

    /**
     * True only while setValues is pushing parameter values into the widgets, so that
     * actionPerformed ignores any events those programmatic updates raise instead of writing
     * half-loaded values back; parameterChanged does not consult it.
     */
    private boolean holdUpdateActions = false;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JPanel grossAreaPanel = new JPanel();
    /**
     * Stays null until getStoreyHeightPanel builds it on first call.
     */
    private JPanel storeyHeightPanel = null;

    private GridBagLayout gridBagLayout3 = new GridBagLayout();

    private JCheckBox checkGrossAreaCB = new JCheckBox();
    private JCheckBox includeHightSpacesCB = new JCheckBox();
    private JCheckBox checkStoreyHeightsCB = new JCheckBox();
    private JCheckBox ignoreLowestCB = new JCheckBox();
    private JCheckBox ignoreHighestCB = new JCheckBox();

    /**
     * Like the other ratio fields, it uses the unit plugin's percent format, so values are shown
     * and parsed as percentages.
     */
    private ValueWithUnitField netAreaRatioField = new ValueWithUnitField(
            UnitSettingPlugin.getInstance().getPercentFormat());
    private ValueWithUnitField emptyAreaRatioField = new ValueWithUnitField(
            UnitSettingPlugin.getInstance().getPercentFormat());

    private JLabel netAreaRatioLabel = new JLabel();
    private JLabel emptyAreaRatioLabel = new JLabel();

    private TitledBorder titledBorder1;
    private JPanel windowAreaPanel = null;
    private JCheckBox checkWindowAreasBox = new JCheckBox();
    private JLabel windowAreaInStoreyLabel = new JLabel();
    private JLabel windowAreaLabel = new JLabel();
    private ValueWithUnitField windowAreaInStoreyField = new ValueWithUnitField(
        UnitSettingPlugin.getInstance().getPercentFormat());
    private ValueWithUnitField windowAreaField = new ValueWithUnitField(
        UnitSettingPlugin.getInstance().getPercentFormat());

    private JPanel externalWallAreaPanel = new JPanel();
    /**
     * This empty-titled border is replaced in jbInit by one titled from the constraint's
     * extWallLabelName text.
     */
    private TitledBorder titledBorder4 = new TitledBorder("");
    private GridBagLayout gridBagLayout5 = new GridBagLayout();

    private JCheckBox checkExtWallRatioCheckBox = new JCheckBox();
    private JLabel extWallGrossAreaRatioLabel = new JLabel();
    private ValueWithUnitField extWallGrossAreaRatioField = new ValueWithUnitField(
            UnitSettingPlugin.getInstance().getPercentFormat());

    /**
     * These four stay null until getGrossAreaButtonPanel runs; jbInit calls it before setValues
     * and before adding listeners, both of which use the radio buttons.
     */
    private JRadioButton useGrossAreaCompartmentRadioButton = null;
    private JRadioButton useGrossAreaGroupRadioButton = null;
    private ButtonGroup grossAreaRadioButtonGroup = null;
    private JPanel grossAreaButtonPanel = null;

    /**
     * Any exception from jbInit is printed and swallowed, so the constructor returns normally with
     * whatever part of the panel was built by then.
     */
    public BuildingStoreyConstraintSettingsPanel(BuildingStoreyConstraint constraint) {
        this.constraint = constraint;

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // Section titles come from the constraint's text keys rather than from parameter objects.
        titledBorder1 = new TitledBorder(constraint.getString("areaLabelName"));

        titledBorder4 = new TitledBorder(constraint.getString("extWallLabelName"));

        this.setLayout(gridBagLayout1);
        grossAreaPanel.setLayout(gridBagLayout3);

        checkGrossAreaCB.setText(constraint.getString("cpCheckStoreyCrossArea.NAME"));

        includeHightSpacesCB.setText(constraint.getString("cpIncludeHighSpaces.NAME"));

        // Unlike the other checkboxes, this one takes its label and tooltip straight from the
        // parameter object instead of a getString key.
        checkStoreyHeightsCB.setText(constraint.cpCheckStoreyHeights.getName());
        ignoreLowestCB.setText(constraint.getString("cpIgnoreLowestStorey.NAME"));
        ignoreHighestCB.setText(constraint.getString("cpIgnoreHighestStorey.NAME"));

        netAreaRatioLabel.setText(constraint.getString("cpNetAreaRatio.NAME"));
        emptyAreaRatioLabel.setText(constraint.getString("cpEmptyAreaRatio.NAME"));

        checkWindowAreasBox.setText(constraint.getString("cpCheckWindowArea.NAME"));
        windowAreaInStoreyLabel.setText(constraint.getString("cpWindowArearatioStorey.NAME"));
        windowAreaLabel.setText(constraint.getString("cpWindowAreaRatio.NAME"));

        checkExtWallRatioCheckBox.setText(constraint.getString("cpCheckExternalWallArea.NAME"));
        extWallGrossAreaRatioLabel.setText(constraint.getString("cpExternalWallGrossAreaRatio.NAME"));

        checkGrossAreaCB.setToolTipText(constraint.getString("cpCheckStoreyCrossArea.DESCRIPTION"));
        includeHightSpacesCB.setToolTipText(constraint.getString("cpIncludeHighSpaces.DESCRIPTION"));
        checkStoreyHeightsCB.setToolTipText(constraint.cpCheckStoreyHeights.getDescription());
        ignoreLowestCB.setToolTipText(constraint.getString("cpIgnoreLowestStorey.DESCRIPTION"));
        ignoreHighestCB.setToolTipText(constraint.getString("cpIgnoreHighestStorey.DESCRIPTION"));

        netAreaRatioLabel.setToolTipText(constraint.getString("cpNetAreaRatio.DESCRIPTION"));
        emptyAreaRatioLabel.setToolTipText(constraint.getString("cpEmptyAreaRatio.DESCRIPTION"));

        checkWindowAreasBox.setToolTipText(constraint.getString("cpCheckWindowArea.DESCRIPTION"));
        windowAreaInStoreyLabel.setToolTipText(constraint.getString("cpWindowArearatioStorey.DESCRIPTION"));
        windowAreaLabel.setToolTipText(constraint.getString("cpWindowAreaRatio.DESCRIPTION"));

        checkExtWallRatioCheckBox.setToolTipText(constraint.getString("cpCheckExternalWallArea.DESCRIPTION"));
        extWallGrossAreaRatioLabel.setToolTipText(constraint.getString("cpExternalWallGrossAreaRatio.DESCRIPTION"));

        // Six columns gives each percentage field the same fixed preferred width across all
        // sections.
        netAreaRatioField.setColumns(6);
        emptyAreaRatioField.setColumns(6);
        extWallGrossAreaRatioField.setColumns(6);
        windowAreaField.setColumns(6);
        windowAreaInStoreyField.setColumns(6);

        grossAreaPanel.setBorder(titledBorder1);
        externalWallAreaPanel.setBorder(titledBorder4);
        externalWallAreaPanel.setLayout(gridBagLayout5);

        // Gross area grid: row 0 holds two checkboxes each spanning two columns; row 1 holds label
        // and field pairs in columns 0-1 and 2-3, and only the labels carry weightx 0.5, so spare
        // width goes to the label columns.
        grossAreaPanel.add(checkGrossAreaCB,
                new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 3, 5), 0, 0));
        grossAreaPanel.add(includeHightSpacesCB,
                new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 3, 5), 0, 0));
        grossAreaPanel.add(netAreaRatioField,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(2, 5, 5, 5), 0, 0));
        grossAreaPanel.add(emptyAreaRatioField,
                new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(2, 5, 5, 5), 0, 0));
        grossAreaPanel.add(netAreaRatioLabel,
                new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(2, 5, 5, 0), 0, 0));
        grossAreaPanel.add(emptyAreaRatioLabel,
                new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(2, 5, 5, 0), 0, 0));

        // The main panel stacks five sections in rows 0 to 4, each spanning two columns; calling
        // getGrossAreaButtonPanel here also creates the radio buttons that setValues needs.
        this.add(this.getGrossAreaButtonPanel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 3, 5), 0,
                0));
        this.add(grossAreaPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 3, 5), 0,
                0));
        this.add(externalWallAreaPanel,
                new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(2, 5, 3, 5), 0, 0));
        this.add(getWindowAreaPanel(),
                new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(2, 5, 3, 5), 0, 0));
        // Only this last row has weighty 1.0, so it takes all spare height; with NORTHWEST anchor
        // and HORIZONTAL fill the storey section stays at the top and the spare space sits below
        // it.
        this.add(getStoreyHeightPanel(), new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));

        // External wall row: checkbox, label and field in columns 0 to 2, with weights 0.6, 0.2
        // and 0.2 sharing spare width.
        externalWallAreaPanel.add(checkExtWallRatioCheckBox,
                new GridBagConstraints(0, 0, 1, 1, 0.6, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        externalWallAreaPanel.add(extWallGrossAreaRatioLabel,
                new GridBagConstraints(1, 0, 1, 1, 0.2, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        externalWallAreaPanel.add(extWallGrossAreaRatioField,
                new GridBagConstraints(2, 0, 1, 1, 0.2, 0.0, GridBagConstraints.EAST,
                        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Values are loaded before any listener is attached, so this first load cannot trigger a
        // write-back; setValues also applies the initial enabling.
        setValues();

        // define listeners for components
        checkGrossAreaCB.addActionListener(this);
        checkStoreyHeightsCB.addActionListener(this);
        ignoreLowestCB.addActionListener(this);
        ignoreHighestCB.addActionListener(this);

        includeHightSpacesCB.addActionListener(this);
        netAreaRatioField.addActionListener(this);
        emptyAreaRatioField.addActionListener(this);

        checkExtWallRatioCheckBox.addActionListener(this);
        extWallGrossAreaRatioField.addActionListener(this);

        checkWindowAreasBox.addActionListener(this);
        windowAreaField.addActionListener(this);
        windowAreaInStoreyField.addActionListener(this);

        // Both radio buttons get this listener.
        useGrossAreaCompartmentRadioButton.addActionListener(this);
        useGrossAreaGroupRadioButton.addActionListener(this);
    }

    /**
     * Lazily builds the window area section: the checkbox spans five columns in row 0, and row 1
     * holds the in-storey label and field in columns 0-1 and the window area label and field in
     * columns 2-3.
     */
    private JPanel getWindowAreaPanel() {
        if (windowAreaPanel == null) {
            windowAreaPanel = new JPanel(new GridBagLayout());
            TitledBorder border = new TitledBorder(constraint.getString("windowAreaLabelName"));
            windowAreaPanel.setBorder(border);

            // Weightx 1.0 on the checkbox lets row 0 absorb spare width while it stays anchored at
            // the top left.
            windowAreaPanel.add(checkWindowAreasBox,
                                new GridBagConstraints(
                                        0, 0, 5, 1,
                                        1.0,
                                        0.0,
                                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                        new Insets(5, 5, 3, 5), 0, 0));

            Insets insets = new Insets(2, 5, 5, 5);
            windowAreaPanel.add(windowAreaField, new GridBagConstraints(3, 1, 1, 3, 0.0,
                    0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
            windowAreaPanel.add(windowAreaInStoreyField, new GridBagConstraints(1, 1, 1,
                    1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,
                    0));
            windowAreaPanel.add(windowAreaLabel,
                    new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(2, 5, 5, 0), 0, 0));
            windowAreaPanel.add(windowAreaInStoreyLabel,
                    new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(2, 5, 5, 0), 0, 0));
        }
        return windowAreaPanel;
    }

    /**
     * Lazily builds the storey height section from local checkboxes plus components taken from the
     * constraint's parameter setting panels. One GridBagConstraints object is mutated between
     * adds, which works because GridBagLayout copies the constraints on each add. Resulting grid:
     * row 0 main checkbox over columns 0-1; row 1 consistency checkbox; row 2 ignore-lowest in
     * column 0 and ignore-highest in column 2; row 3 minimum name and value in columns 0-1 and
     * maximum name and value in columns 2-3.
     */
    private JPanel getStoreyHeightPanel() {
        if (storeyHeightPanel == null) {
            storeyHeightPanel = new JPanel();
            // The font of a local checkbox is reused so components supplied by parameter panels
            // match the rest of this section.
            Font font = ignoreLowestCB.getFont();
            storeyHeightPanel.setLayout(new GridBagLayout());
            TitledBorder border = new TitledBorder(constraint.getString("heightLabelName"));
            storeyHeightPanel.setBorder(border);

            Insets insets = new Insets(5, 5, 5, 5);
            GridBagConstraints gbc =
                    new GridBagConstraints(0,
                                           0,
                                           2,
                                           1,
                                           1.0,
                                           0.0,
                                           GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL,
                                           insets,
                                           0,
                                           0);

            storeyHeightPanel.add(checkStoreyHeightsCB, gbc);

            // Checkbox for consistent storey heights
            ConstraintParameterSettingPanel consistentHeigtPanel =
                    constraint.cpStoreyHeightMustBeConsistent.getSettingParameterPanel();
            // Changes made in this parameter-owned panel arrive in parameterChanged rather than
            // actionPerformed.
            consistentHeigtPanel.addConstraintParameterChangedListener(this);
            ((BooleanParameterSettingPanel) consistentHeigtPanel).setTextEnabled(true);

            // The value component is cast to JCheckBox and given the main checkbox's margin so
            // both line up; only the value component is placed, not the name component.
            Component consistentHeightValue = consistentHeigtPanel.getValueComponent();
            ((JCheckBox) consistentHeightValue).setMargin(checkStoreyHeightsCB.getMargin());
            consistentHeightValue.setFont(font);

            // Row 1 has gridwidth 1, so the consistency checkbox occupies column 0 only.
            gbc.gridy++;
            gbc.gridwidth = 1;

            storeyHeightPanel.add(consistentHeightValue, gbc);

            // Checkboxes for ignoring lowest and highest floor
            gbc.gridy++;
            gbc.gridwidth = 1;
            storeyHeightPanel.add(ignoreLowestCB, gbc);
            // Only gridx changes here, so ignore-highest shares row 2 and skips column 1.
            gbc.gridx = 2;
            storeyHeightPanel.add(ignoreHighestCB, gbc);

            // Text fields for minimum and maximum height
            ConstraintParameterSettingPanel minHeightPanel =
                    constraint.cpMinimumFloorHeight.getSettingParameterPanel();
            ConstraintParameterSettingPanel maxHeightPanel =
                    constraint.cpMaximumFloorHeight.getSettingParameterPanel();
            // Both height panels report edits through parameterChanged.
            minHeightPanel.addConstraintParameterChangedListener(this);
            maxHeightPanel.addConstraintParameterChangedListener(this);

            // gridx must be reset to 0 because the previous add left it at 2.
            gbc.gridy++;
            gbc.gridx = 0;
            Component minHeightName = minHeightPanel.getNameComponent();
            minHeightName.setFont(font);

            storeyHeightPanel.add(minHeightName, gbc);

            gbc.gridx = 1;
            storeyHeightPanel.add(minHeightPanel.getValueComponent(), gbc);

            gbc.gridx = 2;
            Component maxHeightName = maxHeightPanel.getNameComponent();
            maxHeightName.setFont(font);
            storeyHeightPanel.add(maxHeightName, gbc);

            gbc.gridx = 3;
            storeyHeightPanel.add(maxHeightPanel.getValueComponent(), gbc);
        }
        return storeyHeightPanel;
    }

    /**
     * Lazily creates the two radio buttons from their Boolean parameters, puts them in one
     * ButtonGroup, and places them north and south in a BorderLayout with 10 and 2 pixel gaps
     * under a titled border.
     */
    private JPanel getGrossAreaButtonPanel() {
        if (grossAreaButtonPanel == null) {
            useGrossAreaCompartmentRadioButton =
                    buildRadioButton(constraint.cpUseGrossAreaCompartment);
            useGrossAreaGroupRadioButton = buildRadioButton(constraint.cpUseGrossAreaGroup);

            grossAreaRadioButtonGroup = new ButtonGroup();
            // When a selected button is added to a ButtonGroup that already has a selection,
            // ButtonGroup deselects the new one; so if both parameters start true, the compartment
            // button stays selected here.
            grossAreaRadioButtonGroup.add(useGrossAreaCompartmentRadioButton);
            grossAreaRadioButtonGroup.add(useGrossAreaGroupRadioButton);

            grossAreaButtonPanel = new JPanel(new BorderLayout(10, 2));
            grossAreaButtonPanel.setBorder(BorderFactory
                    .createTitledBorder(constraint.getString("grossAreaSourcePreference")));
            grossAreaButtonPanel.add(useGrossAreaCompartmentRadioButton, BorderLayout.NORTH);
            grossAreaButtonPanel.add(useGrossAreaGroupRadioButton, BorderLayout.SOUTH);
        }
        return grossAreaButtonPanel;
    }

    /**
     * Copies the parameter's name, description and current Boolean value into a new radio button;
     * the button is not linked back to the parameter.
     */
    private JRadioButton buildRadioButton(BooleanParameter parameter) {
        JRadioButton button = new JRadioButton(parameter.getName());
        button.setToolTipText(parameter.getDescription());
        button.setSelected(parameter.getBooleanValue());
        return button;
    }

    /**
     * Handles actions from every widget of this panel. Enabling runs first so dependent widgets
     * follow a checkbox just toggled; the constraint is then reset, the superclass notified, and
     * finally the widget values are written to the parameters.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (holdUpdateActions) {
            return;
        }
        setEnabling();
        constraint.resetChecked();
        super.notifyParameterChange();
        setConstraintValues();
    }

    /**
     * Handles edits in the three parameter-owned panels. Enabling is recomputed only for Boolean
     * parameters, such as the consistency checkbox; numeric edits to minimum or maximum height
     * skip straight to the reset, notify and write-back steps.
     */
    public void parameterChanged(ParameterChangedEvent e) {
        if (e.getParameter() instanceof BooleanParameter) {
            setEnabling();
        }
        constraint.resetChecked();
        super.notifyParameterChange();
        setConstraintValues();
    }

    /**
     * Each section's dependent widgets follow its master checkbox; the master checkboxes
     * themselves are never changed here. For example, unchecking checkStoreyHeightsCB disables
     * both ignore checkboxes and all three parameter-owned panels.
     */
    private void setEnabling() {
        boolean enabled = checkGrossAreaCB.isSelected();
        netAreaRatioLabel.setEnabled(enabled);
        emptyAreaRatioLabel.setEnabled(enabled);
        netAreaRatioField.setEnabled(enabled);
        emptyAreaRatioField.setEnabled(enabled);
        includeHightSpacesCB.setEnabled(enabled);

        boolean storeyCheckEnabled = checkStoreyHeightsCB.isSelected();
        ignoreLowestCB.setEnabled(storeyCheckEnabled);
        ignoreHighestCB.setEnabled(storeyCheckEnabled);
        constraint.cpStoreyHeightMustBeConsistent.getSettingParameterPanel().setEnabled(storeyCheckEnabled);
        constraint.cpMinimumFloorHeight.getSettingParameterPanel().setEnabled(storeyCheckEnabled);
        constraint.cpMaximumFloorHeight.getSettingParameterPanel().setEnabled(storeyCheckEnabled);

        boolean enabled3 = checkWindowAreasBox.isSelected();
        windowAreaLabel.setEnabled(enabled3);
        windowAreaField.setEnabled(enabled3);
        windowAreaInStoreyLabel.setEnabled(enabled3);
        windowAreaInStoreyField.setEnabled(enabled3);

        boolean enabled4 = checkExtWallRatioCheckBox.isSelected();
        extWallGrossAreaRatioField.setEnabled(enabled4);
    }

    /**
     * Method called to set the initial values for the parameters into the dialog.
     */
    private void setValues() {
        // Raised so that events caused by the setSelected and setValue calls below are ignored by
        // actionPerformed.
        holdUpdateActions = true;
        checkGrossAreaCB.setSelected(constraint.cpCheckStoreyCrossArea.getBooleanValue());
        checkStoreyHeightsCB.setSelected(constraint.cpCheckStoreyHeights.getBooleanValue());
        ignoreLowestCB.setSelected(constraint.cpIgnoreLowestStorey.getBooleanValue());
        ignoreHighestCB.setSelected(constraint.cpIgnoreHighestStorey.getBooleanValue());
        
        netAreaRatioField.setValue(constraint.cpNetAreaRatio.getValue());
        includeHightSpacesCB.setSelected(constraint.cpIncludeHighSpaces.getBooleanValue());
        emptyAreaRatioField.setValue(constraint.cpEmptyAreaRatio.getValue());

        checkExtWallRatioCheckBox
                .setSelected(constraint.cpCheckExternalWallArea.getBooleanValue());
        extWallGrossAreaRatioField.setValue(constraint.cpExternalWallGrossAreaRatio.getValue());

        checkWindowAreasBox.setSelected(constraint.cpCheckWindowArea.getBooleanValue());
        windowAreaInStoreyField.setValue(constraint.cpWindowAreaRatioStorey.getValue());
        windowAreaField.setValue(constraint.cpWindowAreaRatio.getValue());

        // The group button is set before the compartment button; if both parameters are true, the
        // compartment button is set last and ends selected, because ButtonGroup deselects the
        // other button.
        useGrossAreaGroupRadioButton.setSelected(constraint.cpUseGrossAreaGroup.getBooleanValue());
        useGrossAreaCompartmentRadioButton
                .setSelected(constraint.cpUseGrossAreaCompartment.getBooleanValue());

        // Enabling is applied while the flag is still raised, and the flag is cleared as the last
        // step.
        setEnabling();
        holdUpdateActions = false;
    }

    /**
     * Method for setting parameter values to the parameter objects of constraint.
     */
    public boolean setConstraintValues() {
        // Always returns true. Only parameters backed by this panel's own widgets are written
        // here; minimum height, maximum height and consistency are updated through their own
        // setting panels.
        constraint.cpCheckStoreyCrossArea.setValue(checkGrossAreaCB.isSelected());
        constraint.cpCheckStoreyHeights.setValue(checkStoreyHeightsCB.isSelected());
        constraint.cpIgnoreLowestStorey.setValue(ignoreLowestCB.isSelected());
        constraint.cpIgnoreHighestStorey.setValue(ignoreHighestCB.isSelected());        
        
        constraint.cpNetAreaRatio.setValue(netAreaRatioField.getValue());
        constraint.cpIncludeHighSpaces.setValue(includeHightSpacesCB.isSelected());
        constraint.cpEmptyAreaRatio.setValue(emptyAreaRatioField.getValue());
        constraint.cpCheckExternalWallArea.setValue(checkExtWallRatioCheckBox.isSelected());
        constraint.cpExternalWallGrossAreaRatio.setValue(extWallGrossAreaRatioField.getValue());
        constraint.cpCheckWindowArea.setValue(checkWindowAreasBox.isSelected());
        constraint.cpWindowAreaRatioStorey.setValue(windowAreaInStoreyField.getValue());
        constraint.cpWindowAreaRatio.setValue(windowAreaField.getValue());

        // Both source parameters are derived from the compartment button alone, so exactly one is
        // written true. For example, if neither button is selected, compartment gets FALSE and
        // group gets TRUE.
        constraint.cpUseGrossAreaCompartment.setValue(useGrossAreaCompartmentRadioButton
                .isSelected() ? Boolean.TRUE : Boolean.FALSE);
        constraint.cpUseGrossAreaGroup.setValue(!useGrossAreaCompartmentRadioButton.isSelected()
                ? Boolean.TRUE : Boolean.FALSE);

        return true;
    }

    /**
     * Method for user's pressing cancel in dialog.
     */
    public void cancelParameterValues() {
        // The constraint reverts its parameters first and the three parameter-owned panels cancel
        // their own edits; setValues runs last because it reloads every widget from the reverted
        // parameters.
        constraint.cancelParameterValues();
        constraint.cpStoreyHeightMustBeConsistent.getSettingParameterPanel().cancel();
        constraint.cpMaximumFloorHeight.getSettingParameterPanel().cancel();
        constraint.cpMinimumFloorHeight.getSettingParameterPanel().cancel();
        setValues();
    }

    /**
     * This method sets all parameter components as editable or non-editable according to the given
     * parameter value.
     * 
     * @param editable Boolean describing whether parameter components are set to editable or not.
     */
    public void setEditable(boolean editable) {
        // Sets every widget and parameter-owned panel to the given state, including the radio
        // buttons, which setEnabling never changes.
        useGrossAreaCompartmentRadioButton.setEnabled(editable);
        useGrossAreaGroupRadioButton.setEnabled(editable);
        checkGrossAreaCB.setEnabled(editable);
        checkStoreyHeightsCB.setEnabled(editable);
        ignoreLowestCB.setEnabled(editable);
        ignoreHighestCB.setEnabled(editable);
                
        netAreaRatioField.setEnabled(editable);
        includeHightSpacesCB.setEnabled(editable);
        emptyAreaRatioField.setEnabled(editable);
        checkExtWallRatioCheckBox.setEnabled(editable);
        extWallGrossAreaRatioField.setEnabled(editable);
        checkWindowAreasBox.setEnabled(editable);
        constraint.cpStoreyHeightMustBeConsistent.getSettingParameterPanel().setEnabled(editable);
        constraint.cpMinimumFloorHeight.getSettingParameterPanel().setEnabled(editable);
        constraint.cpMaximumFloorHeight.getSettingParameterPanel().setEnabled(editable);
        windowAreaInStoreyField.setEnabled(editable);
        windowAreaField.setEnabled(editable);

        // When making the panel editable, setEnabling then disables the dependents of unchecked
        // master boxes again. For example, with checkGrossAreaCB unchecked, the net and empty area
        // fields enabled just above end up disabled.
        if (editable) {
            setEnabling();
        }
    }
}
