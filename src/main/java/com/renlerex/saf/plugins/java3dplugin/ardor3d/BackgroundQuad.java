/*
 * Draws a screen-filling quad behind the scene with a vertical two-color gradient stored as
 * per-vertex colors. updateBackgroundGradient takes the colors from the plugin's background
 * settings, or from the enclosing PerspectivePanel's GradientPaint sampled at the canvas's edges.
 * Both it and the public setGradient pass into a private method that rebuilds the color buffer
 * only when the RGBA values change. On each draw the quad resizes itself to the current camera's
 * pixel size and renders in orthographic mode.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.renderer.Camera;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.FogState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.scenegraph.hint.SceneHints;
import com.ardor3d.scenegraph.hint.TextureCombineMode;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.PaintContext;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * A quad that fills the view with a vertical two-color gradient.
 */
final class BackgroundQuad extends Quad2D
{

    /**
     * Camera size in pixels last applied to the vertices; draw compares against it so the vertices
     * are rebuilt only on a resize. Starts at 1 to match the initial unit quad.
     */
    private float width;
    private float height;
    /**
     * RGBA last written into the color buffer, compared with each new request so an unchanged
     * gradient skips allocating a new buffer.
     */
    private final float[] lastBottomColor;
    private final float[] lastTopColor;
    /**
     * Reusable four-component scratch arrays, filled by getRGBComponents, getComponents or the
     * raster read before being passed on.
     */
    private final float[] bottomSample;
    private final float[] topSample;
    /**
     * Identity transform passed to GradientPaint.createContext, so the paint is sampled in the
     * panel's own pixel coordinates.
     */
    private final AffineTransform transform;


    BackgroundQuad()
    {
        super("BackgroundQuad");
        width = 1;
        height = 1;
        lastBottomColor = new float[] {1, 1, 1, 1};
        lastTopColor = new float[] {1, 1, 1, 1};
        bottomSample = new float[] {1, 1, 1, 1};
        topSample = new float[] {1, 1, 1, 1};
        transform = new AffineTransform();

        // Unit-sized placeholder; draw replaces it with the camera's width and height before the
        // quad is rendered.
        setVertices(0, width, 0, height);
        SceneHints sceneHints = getSceneHints();
        // Excluded from picking, never culled, unlit and placed in the renderer's background
        // bucket, so it is drawn as a backdrop whatever the camera bounds.
        sceneHints.setPickingHint(PickingHint.Pickable, false);
        sceneHints.setCullHint(CullHint.Never);
        sceneHints.setLightCombineMode(LightCombineMode.Off);
        sceneHints.setRenderBucketType(Ardor3dRenderer.RenderBucket.background);
        sceneHints.setTextureCombineMode(TextureCombineMode.Replace);

        // Depth testing is off, so the quad neither hides other geometry nor is hidden by it; fog
        // is off so the colors show unaltered.
        ZBufferState zbuff = new ZBufferState();
        zbuff.setEnabled(false);
        setRenderState(zbuff);

        FogState fs = new FogState();
        fs.setEnabled(false);
        setRenderState(fs);
    }


    /**
     * Sets the linear gradient between the two colors.
     *
     * @param bottom Color of the bottom edge.
     * @param top Color of the top edge.
     */
    public void setGradient(Color bottom, Color top)
    {
        // getRGBComponents fills all four slots with values in 0..1, alpha included.
        bottom.getRGBComponents(bottomSample);
        top.getRGBComponents(topSample);
        setGradient(bottomSample, topSample);
    }


    private void setGradient(float[] bottomRgb, float[] topRgb)
    {
        // Compares all four components, alpha included, against the last applied colors.
        if (!Arrays.equals(lastBottomColor, bottomRgb) || !Arrays.equals(lastTopColor, topRgb))
        {
            // Six RGBA entries, one per vertex of the quad's two triangles in Quad2D's vertex
            // order; alpha is written as 1 whatever the input alpha.
            FloatBuffer buffer = BufferUtils.createVector4Buffer(6);

            // Two triangles with the same gradient.
            buffer.put(bottomRgb[0]).put(bottomRgb[1]).put(bottomRgb[2]).put(1);
            buffer.put(topRgb[0]).put(topRgb[1]).put(topRgb[2]).put(1);
            buffer.put(topRgb[0]).put(topRgb[1]).put(topRgb[2]).put(1);

            buffer.put(bottomRgb[0]).put(bottomRgb[1]).put(bottomRgb[2]).put(1);
            buffer.put(topRgb[0]).put(topRgb[1]).put(topRgb[2]).put(1);
            buffer.put(bottomRgb[0]).put(bottomRgb[1]).put(bottomRgb[2]).put(1);

            getMeshData().setColorBuffer(buffer);

            // Remembered only after the buffer is set, so the next identical request returns
            // early.
            for (int i = 0; i < 4; i++)
            {
                lastBottomColor[i] = bottomRgb[i];
                lastTopColor[i] = topRgb[i];
            }
        }
    }


    @Override
    public void draw(Renderer renderer)
    {
        // Size comes from the camera of the current render context, i.e. the viewport being drawn.
        Camera camera = ContextManager.getCurrentContext().getCurrentCamera();
        float w = camera.getWidth();
        float h = camera.getHeight();

        // Example: a resize to 800 by 600 sets vertices spanning x 0..800 and y 0..600, which
        // setOrtho maps onto the whole view.
        if (width != w || height != h)
        {
            width = w;
            height = h;
            setVertices(0, width, 0, height);
        }

        // Ortho mode is unset straight after, so later spatials render with the normal projection.
        renderer.setOrtho();
        super.draw(renderer);
        renderer.unsetOrtho();
    }


    void updateBackgroundGradient()
    {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        Color top = plugin.backgroundTopColor.getValue();
        Color bottom = plugin.backgroundBottomColor.getValue();

        // Defaults to the plugin's configured colors; getComponents writes each color's components
        // in its own color space plus alpha.
        bottom.getComponents(bottomSample);
        top.getComponents(topSample);

        // Uses the gradient paint of the enclosing perspective panel if it has one.
        Component canvas = getCanvasComponent();
        // A null canvas gives a null root, which fails the instanceof test and keeps the
        // configured colors.
        Component rootComponent = getRootComponent(canvas);

        if (rootComponent instanceof PerspectivePanel)
        {
            PerspectivePanel pp = (PerspectivePanel)rootComponent;
            GradientPaint gradient = pp.getGradientPaint();

            if (gradient != null)
            {
                // Samples the panel's gradient at the canvas's top and bottom edges.
                Point location = getLocationOnComponent(pp, canvas);
                int y = location.y;
                int h = canvas.getHeight();
                // With an identity transform, device space equals panel coordinates, so row y is
                // the canvas's top edge and y + h the row just below it.
                PaintContext paintContext = gradient.createContext(ColorModel.getRGBdefault(),
                                                                   null, null, transform, null);

                // getPixel writes integer channel values 0..255 into the float arrays, so they are
                // normalized below; for example 128 becomes about 0.502.
                paintContext.getRaster(0, y, 1, 1).getPixel(0, 0, bottomSample);
                paintContext.getRaster(0, y + h, 1, 1).getPixel(0, 0, topSample);

                for (int i = 0; i < 4; i++)
                {
                    bottomSample[i] /= 255;
                    topSample[i] /= 255;
                }
            }
        }

        setGradient(bottomSample, topSample);
    }


    /**
     * Null when the plugin has no canvas yet.
     */
    private Component getCanvasComponent()
    {
        Java3dPlugin plugin = Java3dPlugin.getInstance();
        Canvas canvas = plugin.getCanvas();

        if (canvas != null)
        {
            return canvas.getComponent();
        }

        return null;
    }


    /**
     * Prefers the content pane of the enclosing Swing window and falls back to the window itself,
     * which is null when the component is not inside one.
     */
    private static Component getRootComponent(Component component)
    {
        if (component == null)
        {
            return null;
        }

        Window window = SwingUtilities.getWindowAncestor(component);

        if (window instanceof RootPaneContainer)
        {
            RootPaneContainer rpc = (RootPaneContainer)window;
            Component cp = rpc.getRootPane().getContentPane();
            if (cp != null)
            {
                return cp;
            }
        }

        return window;
    }


    /**
     * Offset from the difference of screen positions: a parent at (100, 50) and a component at
     * (110, 80) give (10, 30). Both must be showing, or getLocationOnScreen throws.
     */
    private static Point getLocationOnComponent(Component parent, Component component)
    {
        Point parentLoc = parent.getLocationOnScreen();
        Point componentLoc = component.getLocationOnScreen();
        componentLoc.x -= parentLoc.x;
        componentLoc.y -= parentLoc.y;
        return componentLoc;
    }

}
