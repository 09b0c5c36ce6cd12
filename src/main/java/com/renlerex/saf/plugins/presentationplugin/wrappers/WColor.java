/*
 * Pairs one color string with the list of components it applies to. The list is created empty and
 * returned directly, so callers add components through getComponent. The color stays null until
 * setColor is called.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponent;
import com.renlerex.bcf.interfaces.IComponentColoring;

import java.util.ArrayList;
import java.util.List;

/**
 * Color is component ID to be colored using specific color.
 */
public class WColor implements IComponentColoring.IColor
{

    private List<IComponent> component = new ArrayList<IComponent>();
    private String color = null;

    @Override
    public List<IComponent> getComponent()
    {
        return component;
    }

    @Override
    public String getColor()
    {
        return color;
    }

    @Override
    public void setColor(String value)
    {
        color = value;
    }

}
