/*
 * Edge that starts at a vertex inside a space and ends at any route point; its space comes from
 * that source vertex and its weight from RouteGraph.
 */
package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.renlerex.construction.SSpace;

public class SpaceEdge
    extends RouteEdge
{
    private static final long serialVersionUID = -179883006330879687L;

    public SpaceEdge(SpaceVertex start, RoutePoint end)
    {
        super(start, end);
    }

    public SSpace getSpace()
    {
        return getSpaceVertex().getSpace();
    }

    public SpaceVertex getSpaceVertex()
    {
        return (SpaceVertex)getSource();
    }

    @Override
    public double getWeight()
    {
        return RouteGraph.getWeigth(this);
    }
}
