/*
 * Describes a piece of text placed in 3D by a center location, a normal and an up vector, with its
 * height given in world units. A static cache of font metrics supplies string widths, scaled so
 * that ascent plus descent equals that height. getBoundingRectangle uses this width and height to
 * lay four corners around the location. copy transforms those corners and takes the new height
 * from them. convertToImage renders the text into a transparent ARGB image sized from the font's
 * maximum ascent and descent.
 */
package com.renlerex.saf.plugins.visualizationplugin.entities;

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
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Text entity.
 */
public class TextEntity extends VisualizationEntity
{

   private static final long serialVersionUID = -5317149244922990313L;

   /**
    * Shared by all text entities and keyed by Font, so the toolkit is asked once per distinct
    * font; entries are only added, never removed.
    */
   private static final HashMap<Font, FontMetrics> METRICS_MAP = new HashMap<>();

   /**
    * Default font for text entities.
    */
   public static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.BOLD, 76);

   private final String text;

   private final Font   font;

   private final double size;

   private final Vector3d normal;

   private final Vector3d up;

   private final Vector3d location;

   /**
    * On a cache miss the metrics come from the default toolkit and are stored before being
    * returned.
    */
   public static FontMetrics getMetrics(final Font font)
   {
      FontMetrics metrics = METRICS_MAP.get(font);
      if (metrics == null)
      {
         metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
         METRICS_MAP.put(font, metrics);
      }
      return metrics;
   }

   /**
    * Scales pixel widths into world units so that the font's ascent plus descent maps to size.
    * Example: ascent 70 and descent 30 give fontSize 100; with size 500 the scale is 5, so a
    * string 200 pixels wide measures 1000. An empty texts array yields an empty result.
    */
   public static double[] getTextLenghts(final Font font, final double size, final String... texts)
   {
      double[] sizes = new double[texts.length];
      FontMetrics metrics = getMetrics(font);
      double fontSize = metrics.getAscent() + metrics.getDescent();
      double scale = size / fontSize;
      for (int i = 0; i < sizes.length; i++)
      {
         sizes[i] = scale * metrics.stringWidth(texts[i]);
      }
      return sizes;
   }

   /**
    * Constructor for text entity using the default font and color.
    *
    * @param text text to visualize
    * @param size text height in world coordinates
    * @param normal vector that is normal to the text plane
    * @param up vector that points up
    * @param location text center location
    */
   public TextEntity(final String text,
                     final double size,
                     final Vector3d normal,
                     final Vector3d up,
                     final Vector3d location)
   {
      super(DEFAULT_COLOR, NO_TRANSPARENCY, 1f);
      this.text = text;
      this.font = DEFAULT_FONT;
      this.size = size;
      this.normal = normal;
      this.up = up;
      this.location = location;
   }

   public TextEntity(final String text,
                     final Font font,
                     final Color3f color,
                     final double size,
                     final float transparency,
                     final Vector3d normal,
                     final Vector3d up,
                     final Vector3d location)
   {
      super(color, transparency, 1f);
      this.text = text;
      this.font = font;
      this.size = size;
      this.normal = normal;
      this.up = up;
      this.location = location;
   }

   /**
    * @return text to visualize
    */
   public String getText()
   {
      return text;
   }

   public Font getFont()
   {
      return font;
   }

   /**
    * @return text height in world coordinates
    */
   public double getSize()
   {
      return size;
   }

   public Vector3d getNormal()
   {
      return normal;
   }

   public Vector3d getUp()
   {
      return up;
   }

   /**
    * @return text center location
    */
   public Vector3d getLocation()
   {
      return location;
   }

   /**
    * Returns the location vector itself, so base-class getTransform and getPlane place the entity
    * at the text center.
    */
   @Override
   protected Vector3d getOffset()
   {
      return location;
   }

   @Override
   public void getBounds(final Point3d min, final Point3d max)
   {
      super.getBounds(min, max);
   }

   @Override
   public boolean getAxes(final Vector3d xAxis, final Vector3d yAxis, final Vector3d zAxis)
   {
      // The x axis is up cross normal, so it has unit length only when up and normal are unit
      // vectors and perpendicular; this always reports a plane.
      yAxis.set(getUp());
      zAxis.set(getNormal());
      xAxis.cross(yAxis, zAxis);
      return true;
   }

   @Override
   public Point3d[] getBoundingRectangle()
   {
      Vector3d xAxis = new Vector3d();
      Vector3d yAxis = new Vector3d();
      Vector3d zAxis = new Vector3d();
      if (getAxes(xAxis, yAxis, zAxis))
      {
         // Only the first length is used, since a single text is measured.
         final double[] textLenghts = getTextLenghts(getFont(), getSize(), getText());
         final double halfHeight = 0.5 * getSize();
         final double halfWidht = 0.5 * textLenghts[0];
         // The width direction is normalized below, while the height direction uses up as passed
         // in.
         Vector3d hVec = new Vector3d(getUp());
         Vector3d wVec = new Vector3d();
         wVec.cross(getUp(), getNormal());
         wVec.normalize();
         Point3d[] rect = new Point3d[] { new Point3d(), new Point3d(), new Point3d(), new Point3d() };
         // Corners run 0 (+w,-h), 1 (-w,-h), 2 (-w,+h), 3 (+w,+h), so edge 1 to 2 spans the
         // height. Example: location at origin, up (0,1,0), normal (0,0,1), width 1000 and size
         // 100 give wVec (1,0,0) and corners (500,-50,0), (-500,-50,0), (-500,50,0), (500,50,0).
         rect[0].scaleAdd(halfWidht, wVec, location);
         rect[1].scaleAdd(-halfWidht, wVec, location);
         rect[2].scaleAdd(-halfWidht, wVec, location);
         rect[3].scaleAdd(halfWidht, wVec, location);
         rect[0].scaleAdd(-halfHeight, hVec, rect[0]);
         rect[1].scaleAdd(-halfHeight, hVec, rect[1]);
         rect[2].scaleAdd(halfHeight, hVec, rect[2]);
         rect[3].scaleAdd(halfHeight, hVec, rect[3]);
         return rect;
      }
      else
      {
         return null;
      }
   }

   @Override
   public VisualizationEntity copy(final Transform3D transform)
   {
      Point3d newLocation = new Point3d(getLocation());
      transform.transform(newLocation);
      // The new height is the transformed distance between corners 1 and 2, so scaling the
      // transform scales the text. Normal and up are passed on as the same vectors, without
      // transformation. User data is shared by reference.
      Point3d[] rect = getBoundingRectangle();
      for (Point3d p : rect)
         transform.transform(p);
      double newSize = rect[1].distance(rect[2]);
      TextEntity copy =
         new TextEntity(getText(), getFont(), getColor(), newSize, getTransparency(), getNormal(), getUp(), new Vector3d(
            newLocation));
      copy.setUserData(getUserData());
      return copy;
   }

   /**
    * Converts the text to an image.
    *
    * @param usePowerOfTwo not used
    * @param background not used
    *
    * @return the buffered image
    */
   public BufferedImage convertToImage(final boolean usePowerOfTwo, final Color background)
   {
      // Both parameters are ignored. Width 0, as for an empty string, yields null.
      FontMetrics metrics = getMetrics(font);
      int descent = metrics.getMaxDescent();
      int ascent = metrics.getMaxAscent();
      int imgWidth = metrics.stringWidth(text);
      int imgHeight = descent + ascent;
      if (imgWidth <= 0 || imgHeight <= 0)
      {
         return null;
      }

      getColor();

      BufferedImage image = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = image.createGraphics();

      // set transparency
      graphics.setComposite(AlphaComposite.Clear);
      // Clearing first makes every pixel fully transparent; the Src composite then writes the text
      // color as-is instead of blending.
      graphics.fillRect(0, 0, imgWidth, imgHeight);
      graphics.setComposite(AlphaComposite.Src);

      // draw text
      graphics.setFont(font);
      graphics.setColor(getColor().get());
      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      // The baseline sits at the maximum ascent, leaving room below it for descenders.
      graphics.drawString(text, 0, imgHeight - descent);
      graphics.dispose();

      return image;
   }
}
