package com.renlerex.saf.plugins.java3dplugin.java3d;

import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JLabel;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

/**
 * This is a cached version of a Text2D object
 * The special feature of the cached version is, that when we need several
 * text2D objects with the same text string in the scene, javax3d will create
 * the geometry for each of these. The patterns, letters and appearances for
 * letters will be the same for all, and we can save a lot of occupied memory
 * space with using the cached version of this shape class.
 */
public class CachedText2D extends BranchGroup
{
    /** Map of used geometry and appearances for chars given font */
    private static HashMap fontMap = null;

    /** Get corresponding Font metrics */
    private static HashMap fontMetricsMap = null;
    /**
     * Used only as a source of FontMetrics. It is created together with fontMetricsMap.
     */
    private static JLabel fontMetricsLabel = null;


    /**
     * Geometry and appearance taken from one Text2D and shared by every Shape3D that shows this
     * character. The width is in font pixels.
     */
    private static final class CachedChar
    {
        private final Geometry geometry;
        private final Appearance appearance;
        private final int width;

        private CachedChar(Text2D text2d, int width)
        {
            this.geometry = text2d.getGeometry();
            this.appearance = text2d.getAppearance();
            this.width = width;
        }
    }


    /**
     * Get the transform matrix for this text
     */
    private static Transform3D getTransform(TextEntity entity)
    {
        Transform3D transform = new Transform3D();
        Vector3d x = new Vector3d();
        // x = up × normal, so the columns map local x, y and z to that axis, up and normal. This
        // is a pure rotation only if up and normal are unit length and perpendicular.
        x.cross(entity.getUp(), entity.getNormal());
        Matrix3d m = new Matrix3d();
        m.setColumn(0, x);
        m.setColumn(1, entity.getUp());
        m.setColumn(2, entity.getNormal());
        transform.setRotation(m);
        Transform3D tm = entity.getTransform();
        // The entity transform is applied after the rotation.
        transform.mul(tm, transform);
        return transform;
    }

    /**
     * Construct a new cached Text2D
     */
    public CachedText2D(TextEntity entity)
    {
        // Use the transform defined by the textEntity
        Transform3D transform = getTransform(entity);
        Font font = entity.getFont();// Get font and height for this
        double charHeight = entity.getSize();

        boolean centered = true;
        setUserData(entity);// Set user data for this object

        HashMap map = getCharMap(font, entity.getColor());
        Vector3d translation = new Vector3d();
        FontMetrics metrics = getFontMetrics(font);
        // Converts Text2D units to world units. For font size 12 and charHeight 0.5 this is 256 /
        // 12 * 0.5 ≈ 10.67.
        double scaleFactor = (double)256F / (double)font.getSize() * charHeight;
        if (centered) {
            double textWidth = (double)metrics.stringWidth(entity
                                                                 .getText());
            // Shifts by half the text width. For 60 px: 0.5 * 10.67 * 60 / 256 = 1.25, which is
            // half of getTextWidth's 2.5.
            translation.x -= 0.5D * scaleFactor * textWidth / (double)256F;
            // Centres the text vertically by moving it down half a character height.
            translation.y -= 0.5D * charHeight;
        }
        Transform3D trm = new Transform3D();
        for (int i = 0; i < entity.getText().length(); i++) {
            Character character = new Character(entity.getText().charAt(i));
            CachedChar chachedChar = getCachedChar(map, character, font, entity
                                                                               .getColor());
            int charWidth = chachedChar.width;
            // Advance in world units. Width 6 px, size 12 and height 0.5 give 0.25.
            double transX = (double)charWidth / (double)font.getSize() * charHeight;
            trm.setIdentity();
            trm.setTranslation(translation);
            trm.setScale(scaleFactor);
            if (transform != null) {
                trm.mul(transform, trm);
            }
            // Advances only after the current character's transform has taken the old position.
            translation.x += transX;
            TransformGroup tg = new TransformGroup(trm);
            Shape3D shape = new Shape3D(chachedChar.geometry,
                                        chachedChar.appearance);

            // Set the user data for this shape, so we can
            // identify it as the textEntity
            Object userData = entity.getUserData();
            // Only text whose entity carries user data is made pickable.
            if (userData != null) {
                shape.setUserData(userData);
                shape.setPickable(true);
                Java3dUtils.setShapeCapabilities(shape);
            }

            tg.addChild(shape);
            addChild(tg);
        }
        // After compile this group's children cannot be changed without matching capabilities.
        compile();
    }

    /**
     * Gets the width of a text string
     */
    public static double getTextWidth(String text, Font font, double charHeight)
    {
        // Empty text gives width 0 without querying metrics.
        double textWidth = text.length() == 0 ? 0 :
                           (double)getFontMetrics(font).stringWidth(text);
        return charHeight * textWidth / font.getSize();
    }

    /**
     * Get the char cache for a particular font
     */
    private static HashMap getCharMap(Font font, Color3f color)
    {
        // Static caches nested as font → colour → character. Entries are never removed, so they
        // grow with each distinct font, colour and character.
        if (fontMap == null) {
            fontMap = new HashMap();
        }

        HashMap colorMap = (HashMap)fontMap.get(font);
        if (colorMap == null) {
            colorMap = new HashMap();
            fontMap.put(font, colorMap);
        }

        HashMap charMap = (HashMap)colorMap.get(color);
        if (charMap == null) {
            charMap = new HashMap();
            colorMap.put(color, charMap);
        }
        return charMap;
    }

    /**
     * Fetch a cached char, construct it if necessary
     */
    private CachedChar getCachedChar(HashMap charMap, Character character, Font font, Color3f color)
    {
        CachedChar cachedChar = (CachedChar)charMap.get(character);
        if (cachedChar == null) {
            // One Text2D per character, font and colour; later uses share its geometry and
            // appearance.
            Text2D text2d = new Text2D(character.toString(), color,
                                       font.getName(), font.getSize(), font.getStyle());
            FontMetrics metrics = getFontMetrics(font);
            int w = metrics.charWidth(character.charValue());
            cachedChar = new CachedChar(text2d, w);
            charMap.put(character, cachedChar);
        }
        return cachedChar;
    }

    /**
     * Get metrics for a particular font
     */
    private static FontMetrics getFontMetrics(Font font)
    {
        if (fontMetricsMap == null) {
            fontMetricsMap = new HashMap();
            fontMetricsLabel = new JLabel();
        }

        FontMetrics metrics = (FontMetrics)fontMetricsMap.get(font);
        if (metrics == null) {
            metrics = fontMetricsLabel.getFontMetrics(font);
            fontMetricsMap.put(font, metrics);
        }
        return metrics;
    }
}
