/*
 * Immutable value object pairing a component id with material settings (color, transparency,
 * emission). Equal instances are interned through a static map: create and readResolve both return
 * the first instance registered for an equal value, so equal components share one object. clearMap
 * empties that cache. equals, hashCode and compareTo all use the same fields, so the type works in
 * hash maps and sorted collections alike.
 */
package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

import javax.vecmath.Color3f;

final class VisualizationComponent
    implements Serializable, Comparable<VisualizationComponent>
{
    /**
     * Maps each value to its own canonical instance; a lookup with any equal object returns the
     * stored one.
     */
    private static final HashMap<VisualizationComponent, VisualizationComponent> VC_MAP =
        new HashMap<VisualizationComponent, VisualizationComponent>();

    static void clearMap()
    {
        VC_MAP.clear();
    }

    /**
     * Returns the stored equal instance, or registers vc itself when none exists and returns it.
     */
    static VisualizationComponent getMappedVisualizationComponent(VisualizationComponent vc)
    {
        VisualizationComponent mapped = VC_MAP.get(vc);
        if (mapped == null) {
            VC_MAP.put(vc, vc);
        } else {
            vc = mapped;
        }
        return vc;
    }

    static VisualizationComponent create(Entity entity, MaterialInfo materialInfo)
    {
        VisualizationComponent vc = new VisualizationComponent(entity, materialInfo);
        return getMappedVisualizationComponent(vc);
    }

    /**
     * Return the already mapped instance equal to this component, if any. This
     * keeps identical visualization components shared after deserialization.
     * 
     * @return The canonical object
     * @throws ObjectStreamException
     */
    private Object readResolve()
    throws ObjectStreamException
    {
        return getMappedVisualizationComponent(this);
    }

    private final float emission;
    private final float transparency;
    private final Color3f color;
    private final int componentId;
    private final boolean visible;

    /**
     * Copies the material values, so later changes to mat do not affect this component.
     */
    private VisualizationComponent(Entity entity, MaterialInfo mat)
    {
        componentId = entity.getId();
        // The only constructor sets this and the field is final, so every instance is visible.
        visible = true;
        color = new Color3f(mat.red, mat.green, mat.blue);
        transparency = mat.transparency;
        emission = mat.emission;
    }

    public MaterialInfo convertToMatrialInfo()
    {
        // Rebuilds a material from the stored values, passing color x, y and z, then transparency
        // and emission, in that order.
        return new MaterialInfo(color.x, color.y, color.z, transparency, emission);
    }

    /**
     * Returns the instance that equals and hashCode read, so changing it changes how this object
     * is found in VC_MAP.
     */
    public Color3f getColor()
    {
        return color;
    }

    public int getComponentId()
    {
        return componentId;
    }

    public float getTransparency()
    {
        return transparency;
    }

    public float getEmission()
    {
        return emission;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public boolean isHighlighted()
    {
        // For example, emission 0 gives false and 0.2 gives true.
        return emission > 0.0;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Worked example: componentId 5 gives 31*1+5 = 36; visible true then gives 31*36+1231 =
        // 2347; emission 0f, whose bits are 0, gives 31*2347 = 72757.
        result = prime * result + componentId;
        result = prime * result + (visible ? 1231 : 1237);
        result = prime * result + Float.floatToIntBits(emission);
        result = prime * result + Float.floatToIntBits(transparency);
        result = prime * result + Float.floatToIntBits(color.x);
        result = prime * result + Float.floatToIntBits(color.y);
        result = prime * result + Float.floatToIntBits(color.z);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VisualizationComponent other = (VisualizationComponent)obj;
        if (componentId != other.componentId)
            return false;
        if (!color.equals(other.color))
            return false;
        if (emission != other.emission)
            return false;
        if (transparency != other.transparency)
            return false;
        if (visible != other.visible)
            return false;
        return true;
    }

    private static final long serialVersionUID = 1422415471363601679L;

    /**
     * Orders by color x, y, z, then emission, transparency, visibility (visible first) and
     * component id. For example, two components with the same color and emissions 0 and 0.5 sort
     * with the 0 one first.
     */
    @Override
    public int compareTo(VisualizationComponent other)
    {
        if (this == other) {
            return 0;
        }
        if (color.x != other.color.x) {
            return color.x < other.color.x ? -1 : 1;
        }
        if (color.y != other.color.y) {
            return color.y < other.color.y ? -1 : 1;
        }
        if (color.z != other.color.z) {
            return color.z < other.color.z ? -1 : 1;
        }
        if (emission != other.emission) {
            return emission < other.emission ? -1 : 1;
        }
        if (transparency != other.transparency) {
            return transparency < other.transparency ? -1 : 1;
        }
        if (visible != other.visible) {
            return visible ? -1 : 1;
        }
        if (componentId != other.componentId) {
            return componentId < other.componentId ? -1 : 1;
        }
        return 0;
    }
}
