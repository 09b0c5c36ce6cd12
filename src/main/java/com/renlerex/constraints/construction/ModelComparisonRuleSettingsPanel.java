/*
 * Builds the settings panel for a ModelComparisonRule by placing the name and value components of
 * the rule's parameter setting panels in a GridBagLayout, and it adds no editing logic of its own.
 * The constructor stores the rule, lays out five stacked rows (models, GUID check box, component
 * filter, comparison, reporting), then listens to every control parameter's setting panel. The one
 * cross-parameter rule is that the property-sets editor is enabled only while cpComparePsets is
 * true, kept in step by setEditable and parameterChanged. Cancelling is delegated to each control
 * parameter's setting panel.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
final class ModelComparisonRuleSettingsPanel extends ConstraintSettingsPanel implements ParameterChangedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Source of every parameter and component shown here; all layout and enable logic reads its cp
     * fields.
     */
    private final ModelComparisonRule rule; 
        
    /**
     * @param rule     The rule this settings panel belongs to.
     */
    ModelComparisonRuleSettingsPanel(ModelComparisonRule rule)
    {
        // The rule must be assigned before initialize, which reads its fields, and listeners are
        // registered only after the layout is built, so a setting panel that initialize installs
        // on a control parameter is the one that receives the listener.
        setLayout(new GridBagLayout());
        this.rule = rule;
        initialize();
        registerListeners();
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////////////
    
    private void initialize()
    {
        // Rows are stacked by incrementing gridy: 0 models, 1 GUID box, 2 filter, 3 comparison, 4
        // reporting. Rows 0 and 1 keep weighty 0, so spare height goes to rows 2 to 4 in the ratio
        // 0.5:1:1; with 250 spare pixels that is 50, 100 and 100.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        add(getModelPanel(), gbc);
        
        // The check box row keeps its natural size, anchored top-left with a 5 pixel indent.
        gbc.weightx = 0;
        ++gbc.gridy;
        gbc.insets.left = 5;
        gbc.fill = GridBagConstraints.NONE;
        add(getGuidCheckBoxPanel(), gbc);
        
        gbc.insets.left = 0;
        gbc.fill = GridBagConstraints.BOTH;
        ++gbc.gridy;
        gbc.insets = new Insets(0, 10, 10, 10);
        gbc.weighty = 0.5;
        gbc.weightx = 1.0;
        // The filter's value component is added without its name component.
        add(rule.cpComponentFilter.getSettingParameterPanel().getValueComponent(), gbc);
        
        ++gbc.gridy;
        gbc.weighty = 1.0;
        add(getComparisonPanel(), gbc);
        
        ++gbc.gridy;
        add(getReportingPanel(), gbc);
    }
    
    /*
     * Panel containing the cpIdentifyComponentsWithGUID property, which is presented using a check box.
     */
    private JPanel getGuidCheckBoxPanel()
    {
        JPanel guidCheckBoxPanel = new JPanel(new GridBagLayout());
        addComparisonProperty(guidCheckBoxPanel, rule.cpIdentifyComponentsWithGUID, 0, 0);
        return guidCheckBoxPanel;
    }
    
    public void setEditable(boolean editable)
    {
        // Parameters are matched by identity; the property-sets panel needs both editable and a
        // true cpComparePsets, while all others follow editable alone.
        ConstraintParameter[] controlParameters = rule.getControlParameters();
        for (int i = 0; i < controlParameters.length; ++i)
        {
            ConstraintParameter parameter = controlParameters[i];
            if (parameter == rule.cpPropertySets)
                parameter.getSettingParameterPanel().setEnabled(editable && rule.cpComparePsets.getBooleanValue());
            else
                parameter.getSettingParameterPanel().setEnabled(editable);
        }
    }
    
    private void registerListeners()
    {
        // Each change on any control parameter's setting panel reaches parameterChanged below.
        ConstraintParameter[] controlParameters = rule.getControlParameters();
        for (int i = 0; i < controlParameters.length; ++i)
        {
            controlParameters[i].getSettingParameterPanel().addConstraintParameterChangedListener(this);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // ConstraintSettingsPanel methods
    ///////////////////////////////////////////////////////////////////////////
    
    @Override
    public boolean setConstraintValues()
    {
        // Reports success without copying anything from this panel.
        return true;
    }
    
    @Override
    public void cancelParameterValues()
    {
        // Every control parameter's setting panel is told to cancel; this panel keeps no values of
        // its own.
        ConstraintParameter[] controlParameters = rule.getControlParameters();
        for (int i = 0; i < controlParameters.length; ++i)
            controlParameters[i].getSettingParameterPanel().cancel();
    }

    
    ///////////////////////////////////////////////////////////////////////////
    // Private methods
    ///////////////////////////////////////////////////////////////////////////
    
    private JPanel getModelPanel()
    {
        // Both models share row 0: model 1 fills columns 0 to 2 and model 2 columns 3 to 5,
        // through the column offset passed to fillModelPanel.
        JPanel modelPanel = new JPanel(new GridBagLayout());            
        {
            Component model1Name = rule.cpModelIndex1.getSettingParameterPanel().getNameComponent();
            Component model1Value = rule.cpModelIndex1.getSettingParameterPanel().getValueComponent();
            Component model1Material = rule.cpModelMaterial1.getSettingParameterPanel().getValueComponent();
            fillModelPanel(modelPanel, model1Name, model1Value, model1Material, 0);
            Component model2Name = rule.cpModelIndex2.getSettingParameterPanel().getNameComponent();
            Component model2Value = rule.cpModelIndex2.getSettingParameterPanel().getValueComponent();
            Component model2Material = rule.cpModelMaterial2.getSettingParameterPanel().getValueComponent();
            fillModelPanel(modelPanel, model2Name, model2Value, model2Material, 3);

        }
        return modelPanel;
    }
    
    /**
     * Places name, value and material at columns x, x+1 and x+2; with x = 3 that is 3, 4, 5. Only
     * the value column has weightx 1.0, so spare width is split evenly between the two model value
     * components.
     */
    private void fillModelPanel(JPanel modelPanel, Component modelName, Component modelValue, Component modelMaterial, int x)
    {
        // Add model name
        GridBagConstraints nameConstraints = new GridBagConstraints();
        {
            nameConstraints.gridx = 0 + x;
            nameConstraints.gridy = 0;
            nameConstraints.fill = GridBagConstraints.VERTICAL;
            nameConstraints.anchor = GridBagConstraints.NORTHWEST;
            // The 10 pixel left inset on the name and the 10 pixel right inset on the material
            // keep the two model groups apart.
            nameConstraints.insets = new Insets(5, 10, 5, 0);
            modelPanel.add(modelName, nameConstraints);
        }
        // Add the model combobox
        GridBagConstraints valueConstraints = new GridBagConstraints();
        {
            valueConstraints.gridx = 1 + x;
            valueConstraints.gridy = 0;
            valueConstraints.weightx = 1.0;
            valueConstraints.fill = GridBagConstraints.HORIZONTAL;
            valueConstraints.insets = new Insets(5, 5, 5, 0);
            modelPanel.add(modelValue, valueConstraints);
        }
        // Add the material combobox
        GridBagConstraints materialConstraints = new GridBagConstraints();
        {
            materialConstraints.gridx = 2 + x;
            materialConstraints.gridy = 0;
            materialConstraints.fill = GridBagConstraints.HORIZONTAL;
            materialConstraints.insets = new Insets(5, 5, 5, 10);
            modelPanel.add(modelMaterial, materialConstraints);
        }
    }
    
    private JPanel getComparisonPanel()
    {
        JPanel comparisonPanel = new JPanel(new GridBagLayout());            
        // The border title is looked up through Constraint.getString with the rule class and the
        // key "stringCompare".
        comparisonPanel.setBorder(BorderFactory.createTitledBorder(Constraint.getString(ModelComparisonRule.class, "stringCompare")));
        
        addComparisonProperty(comparisonPanel, rule.cpCompareGeometries, 0, 0);
        // The geometry check box takes cell (0,0); the properties table starts at row 1, spans 2
        // columns and 5 rows and takes all spare space.
        GridBagConstraints gbc = new GridBagConstraints( 0, 1, 2, 5
                                                       , 1.0, 1.0
                                                       , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
                                                       , new Insets(0, 5, 5, 5)
                                                       , 0, 0
                                                       );
        comparisonPanel.add( rule.cpPropertiesTable.getSettingParameterPanel().getValueComponent()
                           , gbc
                           );

        return comparisonPanel;
    }

    private JPanel getReportingPanel()
    {
        JPanel reportingPanel = new JPanel(new GridBagLayout());
        // The same constraints are reused with only gridx advanced, so the column-order panel and
        // the components panel sit side by side with equal weights and share spare width evenly.
        GridBagConstraints columnOrderConstraints = new GridBagConstraints( 0, 0, 1, 1
                                                                          , 1.0, 1.0
                                                                          , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
                                                                          , new Insets(5, 5, 5, 5)
                                                                          , 0, 0
                                                                          );
        reportingPanel.add(getColumnOrderPanel(), columnOrderConstraints);
        ++columnOrderConstraints.gridx;
        reportingPanel.add( getComponentsToComparePanel(), columnOrderConstraints);
        reportingPanel.setBorder(BorderFactory.createTitledBorder(rule.cpReportColumns.getName()));
        return reportingPanel;
    }

    /**
     * Puts the value component (the check box) at (x,y) and the name component at (x+1,y); x = 0
     * gives columns 0 and 1. The 2 pixel gap keeps the name next to its box, and the 10 pixel
     * right inset separates it from a following property.
     */
    private void addComparisonProperty(JPanel panel, BooleanParameter booleanParameter, int x, int y)
    {
        ConstraintParameterSettingPanel<BooleanParameter> booleanParamPanel = booleanParameter.getSettingParameterPanel();
        GridBagConstraints gbc = new GridBagConstraints(x, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        panel.add(booleanParamPanel.getValueComponent(), gbc);
        ++gbc.gridx;
        gbc.weightx = 0.0;
        gbc.insets.left = 2;
        gbc.insets.right = 10;
        panel.add(booleanParamPanel.getNameComponent(), gbc);
    }
    
    private JPanel getColumnOrderPanel()
    {
        JPanel columnOrderPanel = new JPanel(new GridBagLayout());
        GridBagConstraints headerConstraints = new GridBagConstraints();
        {
            headerConstraints.fill = GridBagConstraints.NONE;
            headerConstraints.gridy = 0;
            headerConstraints.anchor = GridBagConstraints.NORTHEAST;
            headerConstraints.gridx = 0;
            headerConstraints.insets = new Insets(5, 0, 5, 5);
        }
        GridBagConstraints tableConstraints = new GridBagConstraints();
         
        {
            tableConstraints.anchor = GridBagConstraints.NORTHWEST;
            tableConstraints.fill = GridBagConstraints.BOTH;
            tableConstraints.gridy = 1;
            tableConstraints.weightx = 1;
            tableConstraints.weighty = 1;
            tableConstraints.gridx = 0;
        }
        
        // Installing this panel on cpReportColumns makes later calls through
        // getSettingParameterPanel, such as setEditable, cancel and listener registration, reach
        // it rather than whatever panel the parameter had before.
        ColumnOrderSettingPanel panel = new ColumnOrderSettingPanel(rule.cpReportColumns);
        rule.cpReportColumns.setSettingParameterPanel(panel);
        
        panel.setAddRemoveRowsEnabled(false);
        
        // The panel returned is the value component of the installed setting panel.
        columnOrderPanel = (JPanel) panel.getValueComponent();
        return columnOrderPanel;
    }

    /**
     * Table setting panel for the report columns, with row adding and removing switched off and a
     * name component that never shows text.
     */
    private static class ColumnOrderSettingPanel extends TableParameterSettingPanel
    {
        /**
         * Ignores every setText call, so whatever text the superclass passes, the label stays
         * blank.
         */
        private static final class ShowNothingLabel extends JLabel
        {
            private static final long serialVersionUID = 1L;
            @Override
            public void setText(String text)
            {
            }
        }

        public ColumnOrderSettingPanel(TableParameter parameter)
        {
            super(parameter);
            setAddRemoveRowsEnabled(false);
        }

        @Override
        protected Component createNameComponent()
        {
            return new ShowNothingLabel();
        }
    }
    
    private void removeLabelComponentFromTableParameterPanel(JPanel tablePanel)
    {
        // Only direct JLabel children are hidden, not removed, and labels nested deeper are left
        // as they are.
        Component[] components = tablePanel.getComponents();
        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] instanceof JLabel)
                components[i].setVisible(false);
        }
    }

    private JPanel getComponentsToComparePanel()
    {
        JPanel componentsToComparePanel = new JPanel(new BorderLayout());
        // Labels are hidden before the table panel is placed in CENTER, where it takes all the
        // space of the wrapper.
        JPanel tablePanel = (JPanel)rule.cpComponents.getSettingParameterPanel().getValueComponent();
        removeLabelComponentFromTableParameterPanel(tablePanel);
        componentsToComparePanel.add(tablePanel, BorderLayout.CENTER);
        return componentsToComparePanel;
    }

    /*
     * Implements the ParameterChangedListener interface
     */
    public void parameterChanged(ParameterChangedEvent e)
    {
        ConstraintParameter parameter = e.getParameter();
        // Any change to cpComparePsets re-enables or disables the property-sets editor to match
        // its new value.
        if (parameter == rule.cpComparePsets)
            rule.cpPropertySets.getSettingParameterPanel().setEnabled(rule.cpComparePsets.getBooleanValue());
        // Every parameter change, not only cpComparePsets, is forwarded through the superclass
        // notification.
        super.notifyParameterChange();
    }
}
