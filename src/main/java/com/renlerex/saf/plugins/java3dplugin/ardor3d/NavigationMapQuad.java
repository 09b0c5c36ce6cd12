/*
 * Draws a screen-space navigation overlay as a scene node with two textured quads. One is a map
 * quad whose texture is repainted from the NavigationMap's Java2D painting; the other is a
 * 16-pixel avatar quad placed and rotated from the map's avatar position. Both share UiQuad, which
 * turns off depth testing, fog, lighting, picking and culling, enables alpha blending and draws
 * between setOrtho and unsetOrtho. On each draw, the quads push the canvas size into the
 * NavigationMap and read back its rectangle or avatar pose. They convert the canvas' y-down
 * coordinates to the y-up ortho frame and render only for the engine's main renderer.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.image.Image;
import com.ardor3d.image.Texture;
import com.ardor3d.image.Texture2D;
import com.ardor3d.renderer.ContextManager;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.FogState;
import com.ardor3d.renderer.state.RenderState;
import com.ardor3d.renderer.state.TextureState;
import com.ardor3d.renderer.state.ZBufferState;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.scenegraph.hint.SceneHints;
import com.ardor3d.scenegraph.hint.TextureCombineMode;
import com.ardor3d.util.TextureManager;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.saf.plugins.java3dplugin.Canvas;
import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.NavigationMap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import javax.media.j3d.Transform3D;
import javax.swing.ImageIcon;
import javax.vecmath.Point3f;

/**
 * Renders the background map image and the avatar image within the NavigationMap rendered area.
 * 
 */
final class NavigationMapQuad
    extends Node
{

    private final MapQuad mapQuad;

    private final AvatarQuad avatarQuad;

    NavigationMapQuad(NavigationMap navigationMap) {
        super("NavigationMapNode");
        mapQuad = new MapQuad(navigationMap);
        avatarQuad = new AvatarQuad(navigationMap);
        // The map quad is attached before the avatar quad, so the avatar comes after it in the
        // child list.
        this.attachChild(mapQuad);
        this.attachChild(avatarQuad);
    }

    /**
     * Base class for quads. Draws an image on the screen within a quad defined by two triangles.
     * TexCoord parameters are in form - x,y pairs starting from lower left: 0,1 0,0 1,0 1,1
     */
    private static class UiQuad
        extends Quad2D
    {

        /**
         * While AlphaComposite.Clear is in effect the fill writes zero into every pixel, so this
         * colour never reaches the image.
         */
        private static final Color CLEAR_COLOR = new Color(255, 255, 255, 255);

        /**
         * Four reused corners, written by updateVertices in the order lower-left, upper-left,
         * upper-right, lower-right (before any rotation); Quad2D turns them into two triangles.
         */
        private final Point3f[] vertices = { new Point3f(), new Point3f(), new Point3f(),
            new Point3f(), };

        /**
         * Reused on each rotated update; rotZ replaces its whole matrix, so nothing from an
         * earlier angle remains.
         */
        private final Transform3D rotationTransform = new Transform3D();

        private UiQuad(String name) {
            super(name);

            // The overlay can never be picked or culled away and ignores scene lighting; it goes
            // into the navigationMap render bucket rather than the default one.
            final SceneHints sceneHints = getSceneHints();
            sceneHints.setPickingHint(PickingHint.Pickable, false);
            sceneHints.setCullHint(CullHint.Never);
            sceneHints.setLightCombineMode(LightCombineMode.Off);
            sceneHints.setRenderBucketType(Ardor3dRenderer.RenderBucket.navigationMap);
            // Replace makes only this quad's own TextureState count, not textures inherited from
            // parent nodes.
            sceneHints.setTextureCombineMode(TextureCombineMode.Replace);

            // With depth testing off the overlay draws over whatever geometry is already in the
            // frame, and with fog off distance never tints it.
            final ZBufferState zbuff = new ZBufferState();
            zbuff.setEnabled(false);
            setRenderState(zbuff);

            final FogState fs = new FogState();
            fs.setEnabled(false);
            setRenderState(fs);

            final BlendState bs = new BlendState();
            bs.setBlendEnabled(true); // Enabling texture transparency
            bs.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
            bs.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
            // The alpha test with reference 0 and GreaterThan drops fully transparent texels, so
            // cleared parts of the texture leave the scene underneath untouched.
            bs.setTestEnabled(true);
            bs.setReference(0.0F);
            bs.setTestFunction(BlendState.TestFunction.GreaterThan);
            setRenderState(bs);

            // Starts with the whole texture mapped: vertex 0 gets (0,1), vertex 1 (0,0), vertex 2
            // (1,0) and vertex 3 (1,1); MapQuad later narrows this to the painted area.
            setTexCoords(0, 1, 0, 1);
        }

        /**
         * (x, y) is the top-left corner in the y-up ortho frame, so the quad spans x..x+w and
         * y-h..y; for example x=100, y=200, w=h=16 gives corners (100,184), (100,200), (116,200),
         * (116,184).
         */
        public void updateVertices(float x, float y, float w, float h, double avatarRotation) {
            // A non-zero angle builds the corners around the origin, rotates them, then moves them
            // to the centre (x + w/2, y - h/2), so the quad turns about its middle; for x=100,
            // y=200, w=h=16 that centre is (108,192).
            if (avatarRotation != 0.0) {
                vertices[0].set(-w / 2, -h / 2, 0);
                vertices[1].set(-w / 2, h / 2, 0);
                vertices[2].set(w / 2, h / 2, 0);
                vertices[3].set(w / 2, -h / 2, 0);
                // The angle is negated because rotZ turns counter-clockwise for positive angles in
                // a y-up frame; negating it makes a positive avatar rotation turn clockwise on
                // screen.
                rotationTransform.rotZ(-avatarRotation);
                for (int i = 0; i < vertices.length; i++) {
                    rotationTransform.transform(vertices[i]);
                    vertices[i].x += x + w / 2;
                    vertices[i].y += y - h / 2;
                }
            }
            else {
                vertices[0].set(x, y - h, 0);
                vertices[1].set(x, y, 0);
                vertices[2].set(x + w, y, 0);
                vertices[3].set(x + w, y - h, 0);
            }
            // Quad2D writes these corners into its six-vertex buffer as triangles 0-1-2 and 0-2-3.
            setVertices(vertices);
        }

        @Override
        public void draw(final Renderer r)
        {
            // Draws in a screen-pixel orthographic projection; unsetOrtho must follow so later
            // geometry is not left in ortho mode.
            r.setOrtho();
            super.draw(r);
            r.unsetOrtho();
        }

        protected void clearGraphics(final Graphics2D graphics, final int w, final int h)
        {
            // The Clear composite zeroes colour and alpha in the filled area and stays set
            // afterwards, so a caller must choose another composite before painting.
            graphics.setComposite(AlphaComposite.Clear);
            graphics.setColor(CLEAR_COLOR);
            graphics.fillRect(0, 0, w, h);
        }
    }

    /**
     * Quad to render the avatar image within the NavigationMap rendered area
     */
    private static final class AvatarQuad
        extends UiQuad
    {

        private final NavigationMap navigationMap;

        private AvatarQuad(NavigationMap navigationMap) {
            super("AvatarQuad");
            this.navigationMap = navigationMap;

            // The draw method sizes this quad at 16 by 16 pixels, whatever size the icon has.
            final ImageIcon icon = (ImageIcon) Java3dPlugin.getInstance().getIcon("avatar_16.gif");
            final Texture texture = Ardor3dUtils.createTexture(icon);

            final TextureState ts = new TextureState();
            ts.setEnabled(true);
            ts.setTexture(texture);
            setRenderState(ts);
        }

        @Override
        public void draw(final Renderer r)
        {
            // The avatar is hidden when the map is not visible, when the map reports itself
            // invalid, or when the camera is in orthogonal mode.
            if (NavigationMap.isVisible() && navigationMap.isValid()
                && !Java3dPlugin.getInstance().getCamera().isOrthogonalMode()) {

                // Only update once the texture exists in the current GL context
                final Texture texture =
                    ((TextureState) getLocalRenderState(
                        RenderState.StateType.Texture)).getTexture();
                // A texture id of 0 means the texture is not yet in the current GL context, so the
                // position is left unchanged; the quad can still be drawn below with its old
                // vertices.
                if (texture.getTextureIdForContext(ContextManager.getCurrentContext()
                    .getGlContextRep()) != 0) {
                    final Canvas canvas = Java3dPlugin.getInstance().getCanvasPanel().getCanvas();
                    if (canvas != null) {
                        // The map needs the current canvas size before it can compute the avatar
                        // position.
                        navigationMap.setCanvasSize(canvas.getWidth(), canvas.getHeight());
                        final Point avatarPosition = navigationMap.getAvatarPosition(0, 0);
                        final double avatarRotation = navigationMap.getAvatarRotation();
                        // Centres the 16-pixel quad on the avatar and flips y: with canvas height
                        // 600 and avatar at (200,100), the top-left is (192,508) and the quad
                        // spans y 492..508 around y=500.
                        updateVertices(
                            avatarPosition.x - 16 / 2,
                            canvas.getHeight() - avatarPosition.y + 16 / 2,
                            16,
                            16,
                            avatarRotation);
                    }
                }

                // The vertex update above runs for any renderer; only the drawing is limited to
                // the engine's main renderer.
                if (!mainWindowRenderer(r)) {
                    return;
                }
                super.draw(r);
            }
        }
    }

    /**
     * @return false if the engine is an Ardor3d engine whose main renderer is not the given one
     */
    private static boolean mainWindowRenderer(Renderer r)
    {
        // Engines other than Ardor3dEngine are not checked and always count as the main window.
        final Engine engine = Java3dPlugin.getInstance().getEngine();
        if (engine instanceof Ardor3dEngine) {
            final Ardor3dEngine ardorEngine = (Ardor3dEngine) engine;
            // Compares by identity with the renderer held by the engine's Ardor3d renderer.
            if (ardorEngine.getRenderer().getRenderer() != r) {
                return false;
            }
        }
        return true;
    }

    /**
     * Quad to render the background map image within the NavigationMap rendered area
     */
    private static final class MapQuad
        extends UiQuad
    {

        /**
         * Side of the square texture the map is painted into; map areas beyond it in either
         * direction are clipped from the painting, and the full texture is then stretched over the
         * larger quad.
         */
        private static final int TEXTURE_SIZE = 1024;

        /**
         * Java2D painting surface; ARGB keeps the alpha that the blending and alpha test rely on.
         */
        private final BufferedImage image = new BufferedImage(
            TEXTURE_SIZE,
            TEXTURE_SIZE,
            BufferedImage.TYPE_INT_ARGB);

        /**
         * Scratch array for Ardor3dUtils.convertToBytes, one int per pixel.
         */
        private final int[] pixels = new int[TEXTURE_SIZE * TEXTURE_SIZE];

        /**
         * Four bytes per pixel: 1024 × 1024 × 4 = 4,194,304 bytes.
         */
        private final byte[] bytes = new byte[pixels.length * 4];

        /**
         * Buffer sized to hold the whole byte array for each sub-image upload.
         */
        private final ByteBuffer imageBuffer = BufferUtils.createByteBuffer(bytes.length);

        /**
         * Created once and reused for every repaint, so its composite carries over between frames;
         * draw sets the composite before painting each time.
         */
        private final Graphics2D graphics = image.createGraphics();

        /**
         * Starts as a 1×1 rectangle so the first real map rectangle normally differs, which forces
         * the first repaint and vertex update.
         */
        private Rectangle lastMapRectangle = new Rectangle(0, 0, 1, 1);

        private final NavigationMap navigationMap;

        private MapQuad(NavigationMap navigationMap) {
            super("MapQuad");
            this.navigationMap = navigationMap;
            // The still-blank image is converted once so the texture exists at its full 1024 size
            // before any map is painted; later frames only replace sub-regions of it.
            Ardor3dUtils.convertToBytes(image, bytes, pixels);
            final Image im = Ardor3dUtils.createArdor3dImage(TEXTURE_SIZE, TEXTURE_SIZE, bytes);
            // Trilinear minification and bilinear magnification smooth the map when the quad is
            // drawn at a different size than its texels.
            final Texture texture =
                TextureManager.loadFromImage(im, Texture.MinificationFilter.Trilinear);
            texture.setMagnificationFilter(Texture.MagnificationFilter.Bilinear);

            final TextureState ts = new TextureState();
            ts.setEnabled(true);
            ts.setTexture(texture);
            setRenderState(ts);
        }

        @Override
        public void draw(final Renderer r)
        {
            // Unlike AvatarQuad, the renderer check comes first, so other renderers never trigger
            // a repaint or upload.
            if (!mainWindowRenderer(r)) {
                return;
            }

            if (NavigationMap.isVisible()) {
                // Only update once the texture exists in the current GL context
                final Texture texture =
                    ((TextureState) getLocalRenderState(
                        RenderState.StateType.Texture)).getTexture();
                // A sub-image upload needs a texture already present in the current GL context;
                // until its id is non-zero, the quad is drawn with its current texture and
                // vertices.
                if (texture.getTextureIdForContext(ContextManager.getCurrentContext()
                    .getGlContextRep()) != 0) {

                    final Canvas canvas = Java3dPlugin.getInstance().getCanvasPanel().getCanvas();
                    if (canvas != null) {
                        navigationMap.setCanvasSize(canvas.getWidth(), canvas.getHeight());
                        final Rectangle mapRectangle = navigationMap.getMapRectangle();

                        // Repaints when the rectangle moved or changed size, or when the map asks
                        // to be painted.
                        if (!mapRectangle.equals(lastMapRectangle) || navigationMap.shouldBePainted()) {
                            // Clears the whole 1024 square, then switches to Src so the map's
                            // painting replaces pixels, alpha included, instead of blending over
                            // them.
                            clearGraphics(graphics, TEXTURE_SIZE, TEXTURE_SIZE);
                            graphics.setComposite(AlphaComposite.Src);
                            navigationMap.paint(graphics, false, true);

                            Ardor3dUtils.convertToBytes(image, bytes, pixels);

                            // put fills the buffer from its current position, then flip sets the
                            // limit there and the position to 0, so the upload reads the whole
                            // array from the start.
                            imageBuffer.put(bytes);
                            imageBuffer.flip();

                            // Only the painted top-left region is uploaded, clamped to the texture
                            // size; the last argument is the source row length, matching the
                            // 1024-wide image, so a 300×200 map uploads 300×200 texels with
                            // correct row stride.
                            final int w = Math.min(TEXTURE_SIZE, mapRectangle.width);
                            final int h = Math.min(TEXTURE_SIZE, mapRectangle.height);
                            r.updateTexture2DSubImage(
                                (Texture2D) texture,
                                0,
                                0,
                                w,
                                h,
                                imageBuffer,
                                0,
                                0,
                                TEXTURE_SIZE);
                        }

                        // Geometry and texture coordinates change only when the rectangle changes;
                        // a repaint alone keeps the same area.
                        if (!mapRectangle.equals(lastMapRectangle)) {
                            final int x = mapRectangle.x;
                            // Converts the top edge from the canvas' y-down coordinates to the
                            // y-up ortho frame: with canvas height 600 and rect.y 20, the quad's
                            // top is at 580.
                            final int y = canvas.getHeight() - mapRectangle.y;
                            final int w = mapRectangle.width;
                            final int h = mapRectangle.height;
                            updateVertices(x, y, w, h, 0.0);
                            // Maps only the painted part of the texture: a 256×128 map gives tx
                            // 0.25 and ty 0.125, while 1024 or more gives 1.
                            final float tx =
                                mapRectangle.width >= TEXTURE_SIZE ? 1 : w / (float) TEXTURE_SIZE;
                            final float ty =
                                mapRectangle.height >= TEXTURE_SIZE ? 1 : h / (float) TEXTURE_SIZE;
                            setTexCoords(0, tx, 0, ty);
                        }
                        // setRect copies the values, so the next frame compares against this
                        // frame's rectangle even if the map reuses and changes its own object.
                        lastMapRectangle.setRect(mapRectangle);
                    }
                }

                // Draws whenever the map is visible, whether or not anything was updated this
                // frame.
                super.draw(r);
            }
        }
    }
}
