/*
 * Wraps a list of selected components. The list is created empty at construction and getComponent
 * returns it directly, so callers add or remove components on that list.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * ComponentSelection is collection of selected component.
 */
public class WComponentSelection implements IComponentSelection
{

    private List<IComponent> component = new ArrayList<IComponent>();

    @Override
    public List<IComponent> getComponent()
    {
        return component;
    }

}
