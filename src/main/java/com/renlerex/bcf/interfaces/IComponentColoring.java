package com.renlerex.bcf.interfaces;

import java.util.List;

public interface IComponentColoring
{
    List<IColor> getColor();

    /**
     * One colour (hex ARGB or RGB) and the components shown in it.
     */
    interface IColor
    {
        String getColor();

        void setColor(String value);

        List<IComponent> getComponent();
    }
}
