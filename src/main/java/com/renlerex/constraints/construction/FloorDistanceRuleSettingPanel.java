/*
 * Settings panel for FloorDistanceRule that adds one step to the default panel: when editability
 * changes, the rule works out again which distance parameters are enabled.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;

/*package*/class FloorDistanceRuleSettingPanel extends DefaultConstraintSettingsPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param constraint
     *            the corresponding constraint
     */
    public FloorDistanceRuleSettingPanel(Constraint constraint)
    {
        super(constraint);
    }

    @Override
    public void setEditable(boolean editable)
    {
        // Runs after super, so the rule sees the new enabled state of the checkbox components.
        super.setEditable(editable);
        ((FloorDistanceRule) constraint).updateParameterEnabledStates();
    }
}
