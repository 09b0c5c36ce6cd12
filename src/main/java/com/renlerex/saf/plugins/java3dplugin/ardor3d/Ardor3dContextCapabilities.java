/*
 * LWJGL context capabilities for Ardor3D. Built from LWJGL capabilities, they report geometry
 * instancing only when ARB draw-instanced and OpenGL 3.1 are both present.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.ContextCapabilities;
import com.ardor3d.renderer.lwjgl.LwjglContextCapabilities;

public final class Ardor3dContextCapabilities
    extends LwjglContextCapabilities
{

    public Ardor3dContextCapabilities(ContextCapabilities caps)
    {
        super(caps);
    }

    public Ardor3dContextCapabilities(org.lwjgl.opengl.ContextCapabilities caps)
    {
        super(caps);
        _geometryInstancingSupported = caps.GL_ARB_draw_instanced && caps.OpenGL31;
    }
}
