/*
 * Builds the settings form for BuildingMustHaveInstancesOfClassConstraint. The form stacks the
 * domain choice, the scope, classification and unclassified-check fields, the required-classes
 * table, and two radio buttons that together stand for the boolean cpAllRowsMustMatch. The form
 * registers itself as change listener on each parameter panel it shows, while the radio buttons
 * write the flag directly and raise the same kind of change event. setEditable and
 * cancelParameterValues loop over all of the rule's control parameters and handle the radio
 * buttons by hand, since they belong to no parameter panel.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.ui.ParameterChangedEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

public class BuildingMustHaveInstancesOfClassConstraintSettingsPanel extends DefaultConstraintSettingsPanel
{
    private static final long serialVersionUID = 1L;
    private final JRadioButton requireAllButton;
    private final JRadioButton requireAtLeastOneButton;
    /**
     * Kept so setEditable and cancelParameterValues can reach the rule's parameters after
     * construction.
     */
    private BuildingMustHaveInstancesOfClassConstraint rule;

    BuildingMustHaveInstancesOfClassConstraintSettingsPanel(final BuildingMustHaveInstancesOfClassConstraint rule)
    {
        super(rule, true);
        this.rule = rule;

        requireAllButton = new JRadioButton(rule.getString("cpAllRowsMustMatch.NAME_ALL"));
        requireAllButton.setToolTipText(rule.getString("cpAllRowsMustMatch.DESCRIPTION_ALL"));
        requireAtLeastOneButton = new JRadioButton(rule.getString("cpAllRowsMustMatch.NAME_AT_LEAST_ONE"));
        requireAtLeastOneButton.setToolTipText(rule.getString("cpAllRowsMustMatch.DESCRIPTION_AT_LEAST_ONE"));

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(requireAllButton);
        buttonGroup.add(requireAtLeastOneButton);
        // The initial selection mirrors the flag: true selects "all", and false selects "at least
        // one".
        ButtonModel selectedModel =
                rule.cpAllRowsMustMatch.getBooleanValue() ? requireAllButton.getModel() : requireAtLeastOneButton.getModel();
        buttonGroup.setSelected(selectedModel, true);

        setLayout(new GridBagLayout());
        // Left column: the domain value spans both columns in row 0. Rows 1 to 3 hold the field
        // labels in column 0, row 4 the table, which spans both columns and takes all extra
        // height, and rows 5 and 6 the radio buttons.
        GridBagConstraints left =
                new GridBagConstraints(0, 0, 2,
                                       1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
        ConstraintParameterSettingPanel<EnumerationParameter> domain =
                rule.cpDomain.getSettingParameterPanel();
        ConstraintParameterSettingPanel<EnumerationParameter> scope =
                rule.cpRequiredInScope.getSettingParameterPanel();
        ConstraintParameterSettingPanel<ClassificationParameter> classification =
                rule.cpClassification.getSettingParameterPanel();
        ConstraintParameterSettingPanel<BooleanParameter> checkUnclassified =
                rule.cpCheckUnclassified.getSettingParameterPanel();
        ConstraintParameterSettingPanel<TableParameter> requiredClasses =
                rule.cpRequiredClasses.getSettingParameterPanel();
        add(domain.getValueComponent(), left);
        left.gridy++;
        left.fill = GridBagConstraints.NONE;
        left.gridwidth = 1;
        add(scope.getNameComponent(), left);
        left.gridy++;
        add(classification.getNameComponent(), left);
        left.gridy++;
        add(checkUnclassified.getNameComponent(), left);
        left.gridy++;
        left.weighty = 1.0;
        left.fill = GridBagConstraints.BOTH;
        left.gridwidth = 2;
        add(requiredClasses.getValueComponent(), left);
        left.gridy++;
        left.weighty = 0.0;
        left.fill = GridBagConstraints.NONE;
        add(requireAllButton, left);
        left.gridy++;
        // Changes the shared Insets of the left constraint, so only the second radio button loses
        // its top gap and the pair sits close together.
        left.insets.top = 0;
        add(requireAtLeastOneButton, left);

        // Starts at column 1, row 1, so the scope, classification and unclassified value fields
        // line up beside their labels in rows 1 to 3, and takes the extra width.
        GridBagConstraints right =
                new GridBagConstraints(1, 1, 1,
                                       1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0);
        add(scope.getValueComponent(), right);
        right.gridy++;
        add(classification.getValueComponent(), right);
        right.gridy++;
        add(checkUnclassified.getValueComponent(), right);

        domain.addConstraintParameterChangedListener(this);
        scope.addConstraintParameterChangedListener(this);
        classification.addConstraintParameterChangedListener(this);
        checkUnclassified.addConstraintParameterChangedListener(this);
        requiredClasses.addConstraintParameterChangedListener(this);

        // Registered on both buttons, so a change on either one sets the flag from whether the
        // "all" button is selected.
        ItemListener listener = new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                rule.cpAllRowsMustMatch.setValue(requireAllButton.isSelected());
                // Reports the flag change the same way the parameter panels report theirs.
                parameterChanged(new ParameterChangedEvent(this, rule.cpAllRowsMustMatch));
            }
        };
        requireAllButton.addItemListener(listener);
        requireAtLeastOneButton.addItemListener(listener);
    }

    @Override
    public void setEditable(boolean editable)
    {
        requireAllButton.setEnabled(editable);
        requireAtLeastOneButton.setEnabled(editable);
        // The radio buttons are enabled separately, because they are not part of any parameter's
        // setting panel.
        for (ConstraintParameter parameter : rule.getControlParameters())
        {
            parameter.getSettingParameterPanel().setEnabled(editable);
        }
    }

    @Override
    public void cancelParameterValues()
    {
        for (ConstraintParameter parameter : rule.getControlParameters())
        {
            parameter.getSettingParameterPanel().cancel();

            // The radio buttons belong to no parameter panel, so after the cancel they are set by
            // hand from the flag's cloned value.
            if (parameter == rule.cpAllRowsMustMatch)
            {
                Boolean cloneValue = (Boolean) parameter.cloneValue();
                requireAllButton.setSelected(cloneValue);
                requireAtLeastOneButton.setSelected(!cloneValue);
            }
        }
    }
}
