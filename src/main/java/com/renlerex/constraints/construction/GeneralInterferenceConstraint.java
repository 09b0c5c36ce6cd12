package com.renlerex.constraints.construction;

import com.renlerex.constraints.construction.generalinterferencerule.SpecialCase;
import com.renlerex.sae.greenox.ConstraintToolsPanel;
import com.renlerex.sae.renlerex.SEntity;

/**
 * The general clash rule: geometric intersections between the filtered components, except the
 * selected special cases such as pipes through walls or slabs, which are allowed. Decisions are
 * made in the tools panel for all components of a class and type at once.
 */
public class GeneralInterferenceConstraint extends GeometricIntersectionConstraint
{
    static final long serialVersionUID = 3862130277480145596L;

    private final SpecialCase[] specialCases = {
        new SpecialCase(this, 0), new SpecialCase(this, 1), new SpecialCase(this, 2), new SpecialCase(this, 3) };

    @Override
    protected boolean isAccepted(SEntity intersecting, SEntity intersected)
    {
        for (SpecialCase specialCase : specialCases) {
            if (specialCase.matches(intersecting, intersected)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tools panel shows the report table, so it exists once the rule has been checked.
     */
    @Override
    public boolean hasToolsPanel()
    {
        return isReportParameters();
    }

    @Override
    public ConstraintToolsPanel getToolsPanel()
    {
        return new GeneralInterferenceToolsPanel(this);
    }
}
