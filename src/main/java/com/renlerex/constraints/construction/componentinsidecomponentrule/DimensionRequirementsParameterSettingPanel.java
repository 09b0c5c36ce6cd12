/*
 * Builds the value component of the dimension-requirements table parameter. For each surface side
 * except Orphan it adds a header row holding the rule's inner or outer check box, then a row with
 * one DimensionRequirementPanel per surface. Each check box enables or disables its side's panels
 * and triggers a state check over all surfaces. Every panel's min and max fields are registered in
 * the rule's minMaxTextFields map. createValueComponent must run before
 * checkUIStateForSurfaceAndOpposite, because it assigns the check box fields that method reads.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.Surface;
import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.SurfaceSide;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class DimensionRequirementsParameterSettingPanel extends TableParameterSettingPanel {
    private final ComponentInsideComponentRule componentInsideComponentRule;

    private ArrayList<DimensionRequirementPanel> outsidePanels;
    private ArrayList<DimensionRequirementPanel> insidePanels;

    private JCheckBox checkInnerComponentsCB;
    private JCheckBox checkOuterComponentsCB;

    /**
     * Construct a setting parameter panel using the given setting parameter.
     * The panel itself is not created in this constructor.
     *
     * @param settingParameter the setting parameter that this panel is based on
     */
    DimensionRequirementsParameterSettingPanel(ComponentInsideComponentRule componentInsideComponentRule, TableParameter settingParameter) {
        super(settingParameter);
        this.componentInsideComponentRule = componentInsideComponentRule;
        // Editing is enabled only when the parameter has no data source solution.
        setEnabled(settingParameter.getDataSourceSolution() == null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The null check skips any call made before this constructor has assigned
        // componentInsideComponentRule, including one from the superclass constructor.
        if(componentInsideComponentRule != null) {
            super.setEnabled(enabled);
        }
    }

    @Override
    public void cancel() {
        // After the table itself is reverted, the UI fields are reloaded from it. Both check box
        // parameters are then cancelled too, so the check boxes return to their stored state along
        // with the values.
        super.cancel();

        componentInsideComponentRule.initUIValuesFromTable();

        componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpCheckInnerComponents.name()).
        getSettingParameterPanel().cancel();

        componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpCheckOuterComponents.name()).
        getSettingParameterPanel().cancel();
    }


    @Override
    protected Component createValueComponent() {
        // The lists are rebuilt on each call, so the check boxes enable or disable only the panels
        // from the latest value component.
        outsidePanels = new ArrayList<DimensionRequirementPanel>();
        insidePanels = new ArrayList<DimensionRequirementPanel>();

        GridBagConstraints gbc = new GridBagConstraints(0,0,1,1,1.0,1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0);
        JPanel panel = new JPanel(new GridBagLayout());

        // The check box is the value component of the rpCheckInnerComponents parameter's own
        // panel. It is placed into this grid below, and its listener enables only the inside
        // panels.
        checkInnerComponentsCB = (JCheckBox)componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpCheckInnerComponents.name()).
                getSettingParameterPanel().getValueComponent();
        checkInnerComponentsCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setPanelsEnabled(insidePanels,((JCheckBox)e.getSource()).isSelected());
                // After toggling, every surface pair is rechecked and saved, and then the rule
                // rechecks its state from its table.
                checkUIStateForEverySurface();
                componentInsideComponentRule.checkUIStateFromTable();
            }
        });
        checkOuterComponentsCB = (JCheckBox)componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpCheckOuterComponents.name()).
                getSettingParameterPanel().getValueComponent();
        checkOuterComponentsCB.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                setPanelsEnabled(outsidePanels,((JCheckBox)e.getSource()).isSelected());
                checkUIStateForEverySurface();
                componentInsideComponentRule.checkUIStateFromTable();
            }
        });
    
        gbc.gridy = 0;
        // Orphan gets no row. Inside gets the inner check box as its header, and every other side
        // gets the outer one.
        for (SurfaceSide ss : SurfaceSide.values()) {
            if (ss == SurfaceSide.Orphan) {
                continue;
            }
    
            gbc.gridx = 0;
            gbc.gridwidth = 4;
            gbc.insets = new Insets(5,0,0,0);
    
            if (ss.equals(SurfaceSide.Inside)) {
                JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
                innerPanel.add(checkInnerComponentsCB);
                innerPanel.add(componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpCheckInnerComponents.name()).
                        getSettingParameterPanel().getNameComponent());
                panel.add(innerPanel, gbc);
            } else  {
                JPanel outerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
                outerPanel.add(checkOuterComponentsCB);
                outerPanel.add(componentInsideComponentRule.getControlParameter(ComponentInsideComponentRule.Parameters.rpCheckOuterComponents.name()).
                        getSettingParameterPanel().getNameComponent());
                panel.add(outerPanel, gbc);
            }
         
            // The header spans four columns, and the panels that follow share one row with one
            // column per surface. The right gap of 10 is dropped from column index 3 on.
            // GridBagLayout copies the constraints on add, so later changes to gbc do not move
            // earlier components.
            gbc.insets = new Insets(0, 0, 0, 10);
            gbc.gridy++;
            gbc.gridx = 0;
            gbc.gridwidth = 1;
            for (Surface s : Surface.values()) {
                if (gbc.gridx == 3) {
                    gbc.insets.right = 0;
                }

                DimensionRequirement dr = componentInsideComponentRule.getAllDimensionRequirementByType(ss, s);
                DimensionRequirementPanel newDrPanel = null;
                // When no requirement is stored, a placeholder with null bounds is shown inactive.
                // It reaches the rule's table only once a field edit saves it.
                if (dr == null) {
                    DimensionRequirement newDr = new DimensionRequirement(s, ss, null, null);
                    newDrPanel = new DimensionRequirementPanel(componentInsideComponentRule, newDr);
                    newDrPanel.setActive(false);
                    panel.add(newDrPanel, gbc);
                } else {
                    newDrPanel = new DimensionRequirementPanel(componentInsideComponentRule, dr);
                    panel.add(newDrPanel, gbc);
                }

                // Since Orphan was skipped, every panel that is not Outside here is an Inside
                // panel.
                if (ss.equals(SurfaceSide.Outside)) {
                    outsidePanels.add(newDrPanel);
                } else {
                    insidePanels.add(newDrPanel);
                }
                // Keys take the form "<side>,<surface>,min" or "<side>,<surface>,max" using the
                // enum names, so the rule can find each field by side and surface.
                String minKey = ss.name() + ","+s.name()+",min";
                componentInsideComponentRule.minMaxTextFields.put(minKey, newDrPanel.min);
                    
                String maxKey = ss.name() + ","+s.name()+",max";
                componentInsideComponentRule.minMaxTextFields.put(maxKey, newDrPanel.max);

                gbc.gridx++;
            }
            gbc.gridy++;
        }

        // Check box state is applied only after all panels exist. Values are loaded from the table
        // before the rule checks UI state.
        setPanelsEnabled(outsidePanels,this.checkOuterComponentsCB.isSelected());
        setPanelsEnabled(insidePanels,this.checkInnerComponentsCB.isSelected());
        componentInsideComponentRule.initUIValuesFromTable();
        componentInsideComponentRule.checkUIStateFromTable();
        return panel;
    }

    private void checkUIStateForEverySurface() {
        // Passing Inside for each surface also covers the Outside requirement, because the
        // opposite side is handled in the same call.
        for (Surface s : Surface.values()) {
            checkUIStateForSurfaceAndOpposite(SurfaceSide.Inside, s);
        }
    }

    public void checkUIStateForSurfaceAndOpposite(SurfaceSide ss, Surface s) {
        DimensionRequirement dr=null;
        DimensionRequirement opposite=null;
        dr = componentInsideComponentRule.getAllDimensionRequirementByType(ss, s);
        // The arguments are reordered so that checkUIStatesForSurface always receives the inside
        // requirement first and the outside one second, with the check box states in the same
        // order.
        if (ss.equals(SurfaceSide.Inside)) {
            opposite = componentInsideComponentRule.getAllDimensionRequirementByType(SurfaceSide.Outside, s);
            componentInsideComponentRule.checkUIStatesForSurface(dr, opposite, this.checkInnerComponentsCB.isSelected(), this.checkOuterComponentsCB.isSelected());
        } else {
            opposite = componentInsideComponentRule.getAllDimensionRequirementByType(SurfaceSide.Inside, s);
            componentInsideComponentRule.checkUIStatesForSurface(opposite, dr, this.checkInnerComponentsCB.isSelected(), this.checkOuterComponentsCB.isSelected());
        }

        // Both the given requirement and its opposite are saved, so the pair stays in step in the
        // table.
        componentInsideComponentRule.saveDimensionRequirementToTable(dr);
        componentInsideComponentRule.saveDimensionRequirementToTable(opposite);

    }

    private void setPanelsEnabled(ArrayList<DimensionRequirementPanel> panels, boolean enabled) {
        for (DimensionRequirementPanel drp : panels) {
            drp.setEnabled(enabled);
        }
        // notifyParameterChange fires once per group, after all of its panels are updated.
        notifyParameterChange();
    }
}
