/*
 * Holds the exception components of a component visibility setting. The list starts empty and
 * getComponent returns it directly for callers to fill.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentVisibility;

import java.util.ArrayList;
import java.util.List;

public class WExceptions implements IComponentVisibility.IExceptions
{
    private List<IComponent> component = new ArrayList<IComponent>();

    @Override
    public List<IComponent> getComponent()
    {
        return component;
    }

}
