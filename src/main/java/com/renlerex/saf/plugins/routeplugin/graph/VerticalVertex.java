package com.renlerex.saf.plugins.routeplugin.graph;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sai.pmi.IComponent;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * VerticalVertex is representation of the vertex of vertical element in the route graph.
 */
public class VerticalVertex
    extends RoutePoint
{
    private static final long serialVersionUID = -563015649567237757L;
    /**
     * This field is not final so that readObject can assign it.
     */
    private IComponent verticalComponent;

    /**
     * Constructs a new vertex.
     *
     * @param point Location
     * @param verticalComponent Component
     */
    public VerticalVertex(Point point, IComponent verticalComponent)
    {
        super(point);
        this.verticalComponent = verticalComponent;
    }

    /**
     * @return Vertical component.
     */
    public IComponent getVerticalComponent()
    {
        return verticalComponent;
    }

    /* Custom serialization, also reading the older "verticalElement" field */
    private void readObject(ObjectInputStream ois)
        throws Exception
    {
        // Fields are read by name instead of through defaultReadObject, because the stream may use
        // either field name.
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();
        // The stream's own class descriptor decides which name to read, so the old and current
        // forms both load into verticalComponent.
        if (null != osc.getField("verticalElement")) {
            verticalComponent = (IComponent)gf.get("verticalElement", null);
        } else {
            verticalComponent = (IComponent)gf.get("verticalComponent", null);
        }
    }

    @Override
    public boolean isDeleted()
    {
        // A null component never counts as deleted.
        return verticalComponent != null && verticalComponent.isDeleted();
    }
}
