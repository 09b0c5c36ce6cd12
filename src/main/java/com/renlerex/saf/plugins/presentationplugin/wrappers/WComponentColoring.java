/*
 * Holds the list of color entries. The list starts empty and getColor returns it directly, so
 * entries are added through that getter.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IComponentColoring;

import java.util.ArrayList;
import java.util.List;

/**
 * ComponentColoring is collection of colored component.
 */
public class WComponentColoring implements IComponentColoring
{

    private List<IColor> color = new ArrayList<IColor>();

    @Override
    public List<IColor> getColor()
    {
        return color;
    }

}
