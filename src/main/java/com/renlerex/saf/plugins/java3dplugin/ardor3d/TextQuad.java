package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.image.Image;
import com.ardor3d.image.Texture;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.MathUtils;
import com.ardor3d.math.type.ReadOnlyColorRGBA;
import com.ardor3d.renderer.state.BlendState;
import com.ardor3d.renderer.state.CullState;
import com.ardor3d.renderer.state.TextureState;
import com.ardor3d.scenegraph.hint.TextureCombineMode;
import com.ardor3d.util.TextureManager;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * A quad textured with text drawn through AWT. Its world height is given, and its width follows
 * the text's aspect ratio.
 */
public class TextQuad extends Quad2D {

    /*
     * If true, textures used will have sizes equal to a power of two. 
     */
    public boolean POWER_TWO_TEXTURES = true;
    
    
    /**
     * Shared by all instances and never cleared, so each distinct Font keeps its metrics.
     */
    private static final HashMap<Font,FontMetrics> metricsMap = new HashMap<Font,FontMetrics>();
    
    
    /**
     * With the alpha test, texels whose alpha is 0 are discarded. The transparent background then
     * writes neither colour nor depth.
     */
    private static final BlendState blendState = new BlendState();
    static {
        blendState.setBlendEnabled( true );
        blendState.setSourceFunction( BlendState.SourceFunction.SourceAlpha );
        blendState.setDestinationFunction( BlendState.DestinationFunction.OneMinusSourceAlpha );
        blendState.setTestEnabled( true );
        blendState.setReference( 0 );
        blendState.setTestFunction( BlendState.TestFunction.GreaterThan );
    }
    
    
    /**
     * Back faces are culled, so the text shows only from the side its normal faces.
     */
    private static final CullState cullBackState = new CullState();
    static {
        cullBackState.setCullFace(CullState.Face.Back);
    }
    
    
    private final String text;
    
    
    public TextQuad(final TextEntity entity) {
        this( entity.getText(),
                entity.getFont(), 
                entity.getSize(), 
                Ardor3dUtils.convert(entity.getColor(), entity.getTransparency()) 
        );
        
        // Set properties 
        getSceneHints().setTextureCombineMode(TextureCombineMode.Replace);
        setRenderState( cullBackState );
        setRenderState( blendState );
        
        // Transform the text to be in the correct plane
        final Transform3D transform = new Transform3D();
        final Vector3d x = new Vector3d();
        // x = up × normal gives the basis (x, up, normal), so the text runs along x. If up and
        // normal are parallel, x is zero and the rotation collapses.
        x.cross( entity.getUp(), entity.getNormal() );
        final Matrix3d m = new Matrix3d();
        m.setColumn( 0, x );
        m.setColumn( 1, entity.getUp() );
        m.setColumn( 2, entity.getNormal() );
        transform.setRotation( m );
        // transform to coordinates:
        final Transform3D tm = entity.getTransform();
        // The product is tm * rotation: the plane rotation is applied first, then the entity
        // transform.
        transform.mul( tm, transform );
        Ardor3dUtils.setTransform(this, transform);
    }
    
    
    /**
     * Constructs a new TextQuad.
     * 
     * @param text         Text to show.
     * @param font         Font to use.
     * @param height       Height of the quad.
     * @param foreground   Colour to use.
     */
    public TextQuad(final String text, final Font font, final double height, 
            final ReadOnlyColorRGBA foreground) {
        // The default background is black with zero alpha, so the alpha test drops it.
        this( text, font, height, foreground, ColorRGBA.BLACK_NO_ALPHA );
    }
    
    
    /**
     * Constructs a new TextQuad.
     * 
     * @param text         Text to show.
     * @param font         Font to use.
     * @param height       Height of the quad.
     * @param foreground   Colour to use.
     * @param background   Colour of the background.
     */
    public TextQuad(final String text, final Font font, final double height, 
            final ReadOnlyColorRGBA foreground, 
            final ReadOnlyColorRGBA background) {
        super(text);
        
        this.text = text;
        
        final FontMetrics fm;
            
        // -- Calculate the font metrics
            
        FontMetrics tempMetrics = metricsMap.get(font);
        if (tempMetrics == null) {
            fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
            metricsMap.put(font, fm);
        }
        else {
            fm = tempMetrics;
        }
            
        final int descent = fm.getMaxDescent();
        final int ascent = fm.getMaxAscent();
        final int strWidth = fm.stringWidth(text);
        // Max ascent and max descent are used rather than the string's own, so every text in one
        // font gets the same row height.
        final int height2 = descent + ascent;
            
        final int actualWidth;
        final int actualHeight;
            
        if( POWER_TWO_TEXTURES ) {
            // Rounded up, so tx and ty below stay within 0..1; for example 100 becomes 128.
            actualWidth = MathUtils.nearestPowerOfTwo(strWidth);
            actualHeight = MathUtils.nearestPowerOfTwo(height2);
        }
        else {
            actualWidth = strWidth;
            actualHeight = height2;
        }
            
        // Keeps the aspect ratio: height 1.0, strWidth 120 and height2 20 give width 6.0.
        final double width = height * strWidth / height2;
            
        // -- Create a buffered image with this size - it may have changed due to the font size changing...
            
        if( actualWidth > 0 && actualHeight > 0 ) {
            BufferedImage bi = new BufferedImage( actualWidth, actualHeight, BufferedImage.TYPE_INT_ARGB );
            
            // -- Create a graphics context for the buffered image to draw the text
            
            Graphics2D graphics = bi.createGraphics();
            
            // Write pixels as is, including their alpha
            AlphaComposite ac = AlphaComposite.Src;
            // Src replaces pixels, alpha included, instead of blending them over what is already
            // there.
            graphics.setComposite( ac );
                
            // Clear the image so all pixels have a base alpha value
            graphics.setColor( new Color(background.asIntARGB(), true) );
            graphics.fillRect( 0, 0, actualWidth, actualHeight );
            
            graphics.setFont( font );
            // The text is drawn white; the foreground colour is set on the quad with
            // setSolidColor.
            graphics.setColor( Color.WHITE );
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                
            /* -- Important is that the descending parts of letters (y py j p q) are still 
             * drawn inside the buffer. That's why the point where the text is painted has
             * to be high enough that it leaves room for descending parts:
             * 
             *  --------------------
             * 0__________^_________|
             * |          |         |
             * |    -x    y    x    |
             * |          |         |
             * |         --         |
             * --------------------- */
            graphics.drawString(text, 0, actualHeight - descent);
                
            // Create texture and texture state
            final Image ardor3dImage = Ardor3dUtils.createArdor3dImage(bi);
            final Texture texture = TextureManager.loadFromImage(ardor3dImage, Texture.MinificationFilter.Trilinear);
            final TextureState ts = new TextureState();
            ts.setTexture(texture);
            setRenderState(ts);
        }
            
        final float hw = (float) width / 2;
        final float hh = (float) height / 2;
        setVertices(-hw, hw, -hh, hh);
            
        // the texture coordinates may have scaling (between 0.0 and 1.0) if 
        // the width or height is not equal to a power of 2
        final float tx = (float) strWidth / actualWidth;
        final float ty = (float) height2 / actualHeight;
        setTexCoords(0, tx, 1, 1-ty);
            
        setSolidColor(foreground);
        setModelBound(new BoundingBox());
    }
    
    
    
    public String getText() {
        return text;
    }
}
