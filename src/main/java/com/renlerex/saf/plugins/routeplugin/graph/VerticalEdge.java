package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sai.pmi.IComponent;

/**
 * Instances of this class represent the edges of vertical elements in the route graph.
 */
public class VerticalEdge
    extends RouteEdge
{
    private static final long serialVersionUID = 1386743116634851828L;

    /**
     * Constructs a new vertical edge.
     *
     * @param start Start vertex.
     * @param end End vertex.
     */
    public VerticalEdge(VerticalVertex start, RoutePoint end)
    {
        super(start, end);
    }

    /**
     * @return Vertical component.
     */
    public IComponent getVerticalComponent()
    {
        return getVerticalVertex().getVerticalComponent();
    }

    /**
     * @return Vertical vertex.
     */
    public VerticalVertex getVerticalVertex()
    {
        // The constructor only accepts a VerticalVertex as start, and this cast relies on that.
        return (VerticalVertex)getSource();
    }

    @Override
    public double getWeight()
    {
        // The weight comes from RouteGraph, like the other edge types.
        return RouteGraph.getWeigth(this);
    }
}
