package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponentVisibility;
import com.renlerex.bcf.interfaces.IViewSetupHints;

/**
 * ComponentVisibility contains visibility status of components.
 */
public class WComponentVisibility implements IComponentVisibility
{

    /**
     * setExceptions accepts null, and the getter then replaces it with a fresh empty WExceptions.
     */
    private IExceptions exceptions = new WExceptions();
    /**
     * Components are visible by default. As a Boolean it can be set to null, and
     * isDefaultVisibility then returns null.
     */
    private Boolean defaultVisible = true;
    /**
     * Starts null, unlike the hints held by WComponents, which are a separate object.
     */
    private IViewSetupHints viewSetupHints; // optional

    /**
     * Collection of component exceptions. Created on demand if missing.
     */
    @Override
    public IExceptions getExceptions()
    {
        if (exceptions == null) {
            exceptions = new WExceptions();
        }
        return exceptions;
    }

    public void setExceptions(IExceptions value)
    {
        exceptions = value;
    }

    /**
     * Default visibility of components. The default visibility defines
     * the visibility for all elements in the model, which are not included in the exceptions.
     */
    @Override
    public Boolean isDefaultVisibility()
    {
        return defaultVisible;
    }

    @Override
    public void setDefaultVisibility(Boolean value)
    {
        defaultVisible = value;
    }

    /**
     * View setup hints. Optional.
     */
    public IViewSetupHints getViewSetupHints()
    {
        return viewSetupHints;
    }

    public void setViewSetupHints(IViewSetupHints value)
    {
        viewSetupHints = value;
    }

}
