/*
 * Builds a text label as a node holding one textured quad per character, laid out left to right
 * and centered on the entity's origin. The constructor orients the node from the entity's up and
 * normal vectors and its transform, and scales glyph pixels to the entity's size. It then attaches
 * the quads and applies shared blend and back-face cull states. Each glyph is rasterized once per
 * font and character into a square ARGB image with AWT, turned into an Ardor3D texture, and kept
 * in a static map shared by all instances.
 */
package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.image.Image;
import com.ardor3d.image.Texture;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.MathUtils;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.CullState;
import com.ardor3d.renderer.state.TextureState;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.Spatial;
import com.ardor3d.scenegraph.hint.TextureCombineMode;
import com.ardor3d.util.TextureManager;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * Three-dimensional text built from one textured quad per character.
 * <p>
 * Textures for individual characters are cached and shared between texts.
 */
final class CachedText2D extends Node
{

    /**
     * Maps each character-and-font key to its canonical cached entry, so a lookup returns the
     * instance whose texture may already exist; the constructor adds entries and all texts share
     * them.
     */
    private static final HashMap<ChachedTexture, ChachedTexture> TEXTURE_MAP =
            new HashMap<ChachedTexture, ChachedTexture>(101);

    /**
     * Shared by all instances: standard alpha blending plus an alpha test that discards texels
     * with alpha 0, so each glyph image's transparent background is not drawn.
     */
    private static final BlendState blendState;
    private static final CullState cullBackState;
    static
    {
        blendState = new BlendState();
        blendState.setBlendEnabled(true);
        blendState.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
        blendState.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
        blendState.setTestEnabled(true);
        blendState.setReference(0f);
        blendState.setTestFunction(BlendState.TestFunction.GreaterThan);

        // Back faces are culled, so each quad is visible from one side only.
        cullBackState = new CullState();
        cullBackState.setCullFace(CullState.Face.Back);
    }

    private final String text;


    CachedText2D(TextEntity entity)
    {
        // Trimmed so leading or trailing spaces do not shift the centering; an empty result
        // attaches no quads.
        text = entity.getText().trim();

        // Orients the text by the entity's up and normal vectors.
        Transform3D transform = new Transform3D();
        // x = up × normal completes a frame; with columns (x, up, normal) the rotation maps local
        // X, Y and Z onto them, so text runs along x and faces along normal.
        Vector3d x = new Vector3d();
        x.cross(entity.getUp(), entity.getNormal());
        Matrix3d m = new Matrix3d();
        m.setColumn(0, x);
        m.setColumn(1, entity.getUp());
        m.setColumn(2, entity.getNormal());
        transform.setRotation(m);
        Transform3D tm = entity.getTransform();
        // Computes tm * rotation: the orientation applies first, then the entity's transform.
        transform.mul(tm, transform);
        Ardor3dUtils.setTransform(this, transform);

        ColorRGBA color = Ardor3dUtils.convert(entity.getColor(), entity.getTransparency());
        Font font = entity.getFont();
        FontMetrics metrics = TextEntity.getMetrics(font);
        // The scale maps font pixels to world units; for size 2 with ascent 12 and descent 4,
        // scale = 2 / 16 = 0.125.
        double fontSize = metrics.getAscent() + metrics.getDescent();
        double scale = entity.getSize() / fontSize;
        // Starts half the scaled string width left of the origin, so the text is centered.
        double transX = -0.5 * scale * metrics.stringWidth(text);

        for (int i = 0; i < text.length(); i++)
        {
            ChachedTexture tmp = new ChachedTexture(font, metrics, text.charAt(i));
            // Lookup with a temporary key; on a miss the key itself becomes the cached entry.
            ChachedTexture tex = TEXTURE_MAP.get(tmp);

            if (tex == null)
            {
                tex = tmp;
                TEXTURE_MAP.put(tex, tex);
            }

            CullableQuad2D quad = new CullableQuad2D("");
            quad.setUserData(entity);
            quad.setRenderState(tex.getTextureState());

            // Advances half a width before and after placing each quad's center. Example at scale
            // 0.125 with widths 8 and 6 and a start of -0.875: centers fall at -0.375 and 0.5,
            // ending at 0.875.
            double halfCharWidth = 0.5 * scale * tex.getWidth();
            transX += halfCharWidth;
            quad.setTranslation(transX, 0, 0);
            transX += halfCharWidth;

            // The quad is centered on its translation and sized from the glyph cell (char width by
            // max ascent plus max descent), not from the larger image.
            float hw = (float)(0.5 * scale * tex.getWidth());
            float hh = (float)(0.5 * scale * tex.getHeight());
            quad.setVertices(-hw,  hw, -hh, hh);

            // Fractions of the square image covered by the glyph cell, so the texture coordinates
            // use only that part; width 7 in a 16-pixel image gives 0.4375.
            float tx = (float)tex.getWidth()  / tex.getImgWidth();
            float ty = (float)tex.getHeight() / tex.getImgHeight();
            quad.setTexCoords(0, tx, 1, 1 - ty);
            quad.setModelBound(new BoundingBox());
            attachChild(quad);
        }

        // Must follow the loop, since setSolidColor colors only the children already attached.
        setSolidColor(color);
        setUserData(entity);

        getSceneHints().setTextureCombineMode(TextureCombineMode.Replace);
        setRenderState(cullBackState);
        setRenderState(blendState);
        // Computes world transforms and bounds for the new subtree once the children and states
        // are in place.
        updateGeometricState(0);
    }


    /**
     * Casts every child to Quad2D, so only quads may be attached to this node.
     */
    void setSolidColor(ColorRGBA color)
    {
        for (Spatial child : getChildren())
        {
            ((Quad2D)child).setSolidColor(color);
        }
    }


    String getText()
    {
        return text;
    }


    private static final class ChachedTexture
    {

        /**
         * BLACK_NO_ALPHA as ARGB with its alpha kept; used to clear each glyph image.
         */
        private static Color TRANSPARENT_COLOR =
                new Color(ColorRGBA.BLACK_NO_ALPHA.asIntARGB(), true);

        private final Font font;
        private final char character;
        /**
         * Created lazily by getTextureState, then reused by every quad that shows this character
         * in this font.
         */
        private TextureState textureState;
        private final FontMetrics metrics;
        /**
         * -1 marks dimensions not yet computed; initDimensions tests only width.
         */
        private int width;
        private int height;
        private int descent;
        private int ascent;
        private int imgWidth;
        private int imgHeight;


        private ChachedTexture(Font font, FontMetrics metrics, char character)
        {
            textureState = null;
            width = -1;
            height = -1;
            descent = -1;
            ascent = -1;
            imgWidth = -1;
            imgHeight = -1;
            this.font = font;
            this.metrics = metrics;
            this.character = character;
        }


        private TextureState getTextureState()
        {
            // Rasterizes and uploads the glyph only on the first request, with trilinear
            // minification.
            if (textureState == null)
            {
                BufferedImage image = createImage();
                Image ardor3dImage = Ardor3dUtils.createArdor3dImage(image);
                Texture texture = TextureManager.loadFromImage(ardor3dImage,
                                                               Texture.MinificationFilter.Trilinear);
                textureState = new TextureState();
                textureState.setTexture(texture);
            }

            return textureState;
        }


        private int getHeight()
        {
            initDimensions();
            return height;
        }


        private int getWidth()
        {
            initDimensions();
            return width;
        }


        private int getImgHeight()
        {
            initDimensions();
            return imgHeight;
        }


        private int getImgWidth()
        {
            initDimensions();
            return imgWidth;
        }


        private void initDimensions()
        {
            if (width == -1)
            {

                // Max ascent and descent give every glyph of a font the same cell height, so
                // baselines line up across characters.
                descent = metrics.getMaxDescent();
                ascent = metrics.getMaxAscent();
                width = metrics.charWidth(character);
                height = descent + ascent;

                // The square side is a power of two taken from the larger of width and height.
                imgWidth = imgHeight = MathUtils.nearestPowerOfTwo(Math.max(width, height));
            }
        }


        private BufferedImage createImage()
        {
            initDimensions();

            BufferedImage image = new BufferedImage(imgWidth,
                                                    imgHeight,
                                                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            // Src replaces pixels, alpha included, so the fill leaves a fully transparent image.
            graphics.setComposite(AlphaComposite.Src);
            graphics.setColor(TRANSPARENT_COLOR);
            graphics.fillRect(0, 0, imgWidth, imgHeight);

            graphics.setFont(font);
            graphics.setColor(Color.WHITE);
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // A baseline at imgHeight - descent leaves exactly the max descent of room at the
            // image's bottom edge.
            graphics.drawString(Character.toString(character), 0, imgHeight - descent);
            return image;
        }


        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Hash and equality use only the character and font. Metrics take no part, so a later
            // lookup with the same font gets the entry cached with the first metrics.
            result = prime * result + character;
            result = prime * result + font.hashCode();
            return result;
        }


        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            ChachedTexture other = (ChachedTexture)obj;

            if (character != other.character)
            {
                return false;
            }

            if (!font.equals(other.font))
            {
                return false;
            }

            return true;
        }

    }


    private class CullableQuad2D extends Quad2D implements CullableNode
    {
        /**
         * Set and read only through the CullableNode methods below; starts at 0.
         */
        double contribution = 0;


        CullableQuad2D(String name)
        {
            super(name);
        }


        @Override
        public double getContribution()
        {
            return contribution;
        }


        @Override
        public void setContribution(double contribution)
        {
            this.contribution = contribution;
        }


        /**
         * Text quads are always treated as transparent.
         *
         * @return Always <code>true</code>.
         */
        @Override
        public boolean isTransparent()
        {
            return true;
        }
    }

}
