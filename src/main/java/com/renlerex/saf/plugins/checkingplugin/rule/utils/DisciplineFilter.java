/*
 * Accepts an entity when the domain of its model is among the items selected in an enumeration
 * parameter, or when the ANY domain is selected.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.utils;

import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

public class DisciplineFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = 1L;
    EnumerationParameter rpDiscipline = null;

    public DisciplineFilter(EnumerationParameter rpDiscipline)
    {
        this.rpDiscipline = rpDiscipline;
    }

    @Override
    public boolean accept(Entity entity)
    {
        // An SModel is checked against its own domain, and any other entity uses the model it
        // belongs to, which must be an SModel.
        SModel m = entity instanceof SModel ? (SModel) entity : (SModel) entity.getModel();

        for (Object item : rpDiscipline.getSelectedItems())
        {
            // Domains are compared by identity, and an empty selection accepts nothing.
            if (item == BuildingIndustryDomains.ANY || item == m.getDomain())
            {
                return true;
            }
        }
        return false;
    }
}
