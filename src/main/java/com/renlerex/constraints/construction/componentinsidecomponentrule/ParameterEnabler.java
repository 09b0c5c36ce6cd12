/*
 * Ties the enabled state of a group of constraint parameters' setting panels to a boolean
 * parameter. setEnabler creates an instance that listens for parameter changes on the boolean's
 * panel, applies the current state at once, and recomputes it on every later change.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;

/**
 * The enabler of a set of parameters.
 */
final class ParameterEnabler
    implements ParameterChangedListener
{
    private final BooleanParameter enabler;
    private final ConstraintParameter[] parameters;

    /**
     * Set parameters as enableable by {@code enabler}.
     * 
     * @param enabler
     *            Enabler
     * @param parameters
     *            Parameters
     */
    static void setEnabler(BooleanParameter enabler, ConstraintParameter... parameters)
    {
        new ParameterEnabler(enabler, parameters);
    }

    private ParameterEnabler(BooleanParameter enabler, ConstraintParameter... parameters)
    {
        this.enabler = enabler;
        this.parameters = parameters;
        enabler.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        // Applies the initial state immediately; the event argument is never read, so null is
        // acceptable here.
        parameterChanged(null);
    }

    @Override
    public void parameterChanged(ParameterChangedEvent e)
    {
        // Dependents are enabled only when the box is checked and the enabler's own panel is
        // enabled.
        boolean isEnabled = enabler.getBooleanValue()
            && enabler.getSettingParameterPanel().isEnabled();

        for (ConstraintParameter param : parameters) {
            param.getSettingParameterPanel().setEnabled(isEnabled);
        }
    }

}
