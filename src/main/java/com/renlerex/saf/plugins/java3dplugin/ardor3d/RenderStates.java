/*
 * Holds one preconfigured, shared instance each for common depth, blend, cull and wireframe render
 * states, all set up once when the class loads. Every user receives the same object, so changing
 * one of them changes it everywhere it is applied.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.CullState;
import com.ardor3d.renderer.state.WireframeState;
import com.ardor3d.renderer.state.ZBufferState;

/**
 * Shared render state instances.
 */
public final class RenderStates
{

    /**
     * RenderState using blending with src alpha
     */
    public static final BlendState BLEND_ON;

    public static final BlendState BLEND_OFF;

    /**
     * RenderState with writable depth buffer
     */
    public static final ZBufferState Z_WRITE_ON = new ZBufferState();

    /**
     * RenderState with non writable depth buffer
     */
    public static final ZBufferState Z_WRITE_OFF;

    /**
     * RenderState with back side culling
     */
    public static final CullState CULL_BACK;

    /**
     * RenderState with culling off
     */
    public static final CullState CULL_NONE;

    public static final WireframeState WIREFRAME_ON;

    public static final WireframeState WIREFRAME_OFF;

    static {
        Z_WRITE_ON.setEnabled(true);
        // Both depth states test with LessThanOrEqualTo; Z_WRITE_OFF differs only in not writing,
        // so surfaces drawn with it are depth-tested but leave the depth buffer unchanged.
        Z_WRITE_ON.setFunction(ZBufferState.TestFunction.LessThanOrEqualTo);

        Z_WRITE_OFF = new ZBufferState();
        Z_WRITE_OFF.setEnabled(true);
        Z_WRITE_OFF.setFunction(ZBufferState.TestFunction.LessThanOrEqualTo);
        Z_WRITE_OFF.setWritable(false);

        BLEND_ON = new BlendState();
        // Enables the alpha test as well as blending, but leaves its reference and test function
        // at BlendState's values.
        BLEND_ON.setTestEnabled(true);
        BLEND_ON.setBlendEnabled(true);
        BLEND_ON.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
        BLEND_ON.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
        CULL_BACK = new CullState();
        CULL_BACK.setCullFace(CullState.Face.Back);
        CULL_NONE = new CullState();
        CULL_NONE.setCullFace(CullState.Face.None);
        BLEND_OFF = new BlendState();
        // BLEND_OFF disables the whole state rather than configuring its functions.
        BLEND_OFF.setEnabled(false);

        WIREFRAME_ON = new WireframeState();
        WIREFRAME_ON.setEnabled(true);

        WIREFRAME_OFF = new WireframeState();
        WIREFRAME_OFF.setEnabled(false);

    }
}
