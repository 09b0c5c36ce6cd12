/*
 * Flags for showing spaces, space boundaries and openings; as Boolean objects, each can also be
 * null.
 */
package com.renlerex.bcf.interfaces;

public interface IViewSetupHints
{
    Boolean isSpacesVisible();

    void setSpacesVisible(Boolean value);

    Boolean isSpaceBoundariesVisible();

    void setSpaceBoundariesVisible(Boolean value);

    Boolean isOpeningsVisible();

    void setOpeningsVisible(Boolean value);
}
