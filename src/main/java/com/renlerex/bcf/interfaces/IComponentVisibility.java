package com.renlerex.bcf.interfaces;

import java.util.List;

public interface IComponentVisibility
{
    Boolean isDefaultVisibility();

    void setDefaultVisibility(Boolean value);

    IExceptions getExceptions();

    /**
     * Components whose visibility is the opposite of the default.
     */
    interface IExceptions
    {
        List<IComponent> getComponent();
    }
}
