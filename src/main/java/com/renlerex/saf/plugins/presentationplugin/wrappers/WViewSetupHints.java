/*
 * Holds three visibility flags for IViewSetupHints. Each getter turns an unset (null) flag into
 * false and stores that value, so reads never return null.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IViewSetupHints;

public class WViewSetupHints implements IViewSetupHints {
    private Boolean spacesVisible;
    private Boolean spaceBoundariesVisible;
    private Boolean openingsVisible;

    @Override
    public Boolean isSpacesVisible()
    {
        if (spacesVisible == null) {
            spacesVisible = false;
        }
        return spacesVisible;
    }

    @Override
    public void setSpacesVisible(Boolean value)
    {
        this.spacesVisible = value;
    }

    @Override
    public Boolean isSpaceBoundariesVisible()
    {
        if (spaceBoundariesVisible == null) {
            spaceBoundariesVisible = false;
        }
        return spaceBoundariesVisible;
    }

    @Override
    public void setSpaceBoundariesVisible(Boolean value)
    {
        this.spaceBoundariesVisible = value;
    }

    @Override
    public Boolean isOpeningsVisible()
    {
        if (openingsVisible == null) {
            openingsVisible = false;
        }
        return openingsVisible;
    }

    @Override
    public void setOpeningsVisible(Boolean value)
    {
        this.openingsVisible = value;
    }
}
