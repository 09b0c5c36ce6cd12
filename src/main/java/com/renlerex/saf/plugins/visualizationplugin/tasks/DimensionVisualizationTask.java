package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;

import java.awt.Font;
import java.util.ArrayList;

import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Class for handling visualization of 3D distances with text.
 */
public class DimensionVisualizationTask extends VisualizationTask
{

   /**
    * Read once, when the class loads, from the show-dimensions-always system property. When true,
    * dimension lines are drawn without the z-buffer test, so they stay on top.
    */
   private static final boolean SHOW_DIMENSIONS_ALWAYS =
      Boolean.getBoolean("show-dimensions-always");

   public static final String DEFAULT_VISUALIZATION_KEY = "Dimension";

   private static final Font FONT = new Font(Font.DIALOG, Font.BOLD, 76);

   private final Color3f lineColor;

   private final Color3f textColor;

   private float lineThickness;

   private final double textSizeMin;

   private final double textSizeMax;

   private final Point3d start;

   private final Point3d end;

   private final Vector3d normal;

   private final Vector3d up;

   private String key;

   private boolean showDimensionEnds = true;

   private boolean showText = true;

   /**
    * Constructor for the visualization task showing a single line along the normal.
    * @param start start point of the 3D distance
    * @param normal direction of the line
    * @param key The key for the visualization.
    */
   public DimensionVisualizationTask(final Tuple3d start, final Tuple3d normal, final String key)
   {
      // The plugin settings are read once here. Later changes to them do not affect this task.
      this.lineColor = new Color3f(Java3dPlugin.getInstance().dimensionLineColor.getValue());
      this.textColor = new Color3f(Java3dPlugin.getInstance().dimensionTextColor.getValue());
      // intValue drops any fraction of the configured thickness. setLineThickness accepts
      // fractions.
      this.lineThickness =
         Java3dPlugin.getInstance().dimensionLineThickness.getValue().intValue();
      this.textSizeMin = Java3dPlugin.getInstance().dimensionTextSizeMin.getValue().doubleValue();
      this.textSizeMax = Java3dPlugin.getInstance().dimensionTextSizeMax.getValue().doubleValue();
      this.start = new Point3d(start);
      // With no end or up, visualize takes its second branch and draws only a line of length 500
      // from start along the normal.
      this.end = null;
      this.normal = new Vector3d(normal);
      // Normalized so that the 500 in visualize is the line's actual length.
      this.normal.normalize();
      this.up = null;
      this.key = key;
   }

   /**
    * Constructor for the visualization task.
    * @param start start point of the 3D distance
    * @param end end point of the 3D distance
    * @param normal direction of the text; this direction is used as a normal of the third axis.
    * @param up the up direction of the text
    */
   public DimensionVisualizationTask(final Tuple3d start,
                                     final Tuple3d end,
                                     final Tuple3d normal,
                                     final Tuple3d up)
   {
      this.lineColor = new Color3f(Java3dPlugin.getInstance().dimensionLineColor.getValue());
      this.textColor = new Color3f(Java3dPlugin.getInstance().dimensionTextColor.getValue());
      this.lineThickness =
         Java3dPlugin.getInstance().dimensionLineThickness.getValue().intValue();
      this.textSizeMin = Java3dPlugin.getInstance().dimensionTextSizeMin.getValue().doubleValue();
      this.textSizeMax = Java3dPlugin.getInstance().dimensionTextSizeMax.getValue().doubleValue();
      this.start = new Point3d(start);
      this.end = new Point3d(end);
      this.normal = new Vector3d(normal);
      this.normal.normalize();
      this.up = new Vector3d(up);
      // Both vectors are normalized, so the text lift in visualize is exactly 0.75 of the text
      // size.
      this.up.normalize();
      this.key = DEFAULT_VISUALIZATION_KEY;
   }

   /**
    * Constructor for the visualization task. The normal and up vectors are calculated from
    * the start and end points. For non-horizontal dimensions the normal is derived from the
    * camera direction in the 3D view.
    * @param start start point of the 3D distance
    * @param end end point of the 3D distance
    */
   public DimensionVisualizationTask(final Tuple3d start, final Tuple3d end)
   {
      this.lineColor = new Color3f(Java3dPlugin.getInstance().dimensionLineColor.getValue());
      this.textColor = new Color3f(Java3dPlugin.getInstance().dimensionTextColor.getValue());
      this.lineThickness =
         Java3dPlugin.getInstance().dimensionLineThickness.getValue().intValue();
      this.textSizeMin = Java3dPlugin.getInstance().dimensionTextSizeMin.getValue().doubleValue();
      this.textSizeMax = Java3dPlugin.getInstance().dimensionTextSizeMax.getValue().doubleValue();
      this.start = new Point3d(start);
      this.end = new Point3d(end);
      this.key = DEFAULT_VISUALIZATION_KEY;

      Vector3d dir = new Vector3d();
      dir.sub(end, start);
      dir.normalize();
      this.normal = new Vector3d();
      // A nearly horizontal dimension (|dir.z| below 0.01) gets text lying flat, with normal +z.
      if (Math.abs(dir.z) < 0.01)
      {
         normal.set(0, 0, 1);
      }
      else
      {
         // Needs the 3D view and its camera to exist.
         ThreeDView threeDView = Java3dPlugin.getInstance().getThreeDView();
         threeDView.getCanvasPanel().getCamera().getDirection(normal);
         // A camera looking almost straight up or down has no usable horizontal part, so +x is
         // used instead.
         if (Math.abs(normal.z) > 0.99)
         {
            normal.set(1, 0, 0);
         }
         else
         {
            // The camera direction is flattened to horizontal and reversed, so the text faces back
            // toward the camera.
            normal.z = 0;
            normal.normalize();
            normal.negate();
         }
      }

      this.up = new Vector3d();
      // Example: dir (1,0,0) with normal (0,0,1) gives up (0,-1,0). up is then normalized to unit
      // length.
      up.cross(dir, normal);
      up.normalize();
   }

   @Override
   public void visualize(final VisualizationInterface v)
   {
      // A full dimension needs start, end and up. Anything else falls through to the single normal
      // line.
      if (start != null && end != null && up != null)
      {
         final Vector3d dir = new Vector3d();
         dir.sub(end, start);
         dir.normalize();
         final double dimensionLength = start.distance(end);
         final String text =
            UnitSettingPlugin.getInstance().getLengthFormat().format(dimensionLength);
         // Text height is 8% of the length, clamped to the configured limits. Example: a length of
         // 5000 gives 400 before clamping.
         double textSize = Math.min(Math.max(dimensionLength * 0.08, textSizeMin), textSizeMax);

         // The text is placed above the midpoint of the dimension line:
         final Vector3d textLocation = new Vector3d();
         textLocation.interpolate(start, end, 0.5);
         // TextEntity centers its text on location, so lifting it by 0.75 of the size along a unit
         // up leaves 0.25 of the size between the line and the text's bottom edge.
         textLocation.scaleAdd(textSize * 0.75, up, textLocation);

         v.setColor(lineColor);
         v.setFont(FONT);

         ArrayList<Point3d> linePoints = new ArrayList<>();
         // The basic dimension line:
         linePoints.add(start);
         // Each consecutive pair in this list forms one segment.
         linePoints.add(end);

         if (showDimensionEnds)
         {
            // End lines:
            final double size = Math.min(Math.max(dimensionLength * 0.08, 20.0), 2000.0);
            // Marker length is 8% of the length, kept within 20 to 2000. A length of 100 gives 20,
            // and 10000 gives 800.
            getEndLines(linePoints, start, dir, up, size, size);
            // The negative dirScale at the end makes both markers point inward, toward each other.
            getEndLines(linePoints, end, dir, up, -size, size);
         }

         final Point3d[] points = linePoints.toArray(new Point3d[linePoints.size()]);
         LineArrayEntity lines = new LineArrayEntity(points, lineColor, 0, lineThickness);
         lines.setUserData(key);
         lines.setNoZBufferTest(SHOW_DIMENSIONS_ALWAYS);

         v.visualize(lines);

         // Skipped when text is off or the size is zero, for example a zero length with a zero
         // minimum.
         if (showText && textSize > 0.0)
         {
            TextEntity textEntity =
               new TextEntity(text, FONT, textColor, textSize, 0, normal, up, textLocation);
            textEntity.setUserData(key);

            v.visualize(textEntity);
         }
      }
      else if (start != null && normal != null)
      {
         Point3d p1 = new Point3d(start);
         Point3d p2 = new Point3d(normal);
         // p2 = start + 500 * normal.
         p2.scaleAdd(500, start);
         Point3d[] points = new Point3d[] { p1, p2 };
         LineArrayEntity lines = new LineArrayEntity(points, lineColor, 0, lineThickness);
         lines.setNoZBufferTest(SHOW_DIMENSIONS_ALWAYS);
         lines.setUserData(key);

         v.visualize(lines);
      }
   }


   /**
    * Sets the key, which can be used when removing the visualization.
    * @param key the string key
    */
   public void setKey(final String key)
   {
      this.key = key;
   }

   /**
    * @return the visualization key
    */
   public String getKey()
   {
      return key;
   }


   /**
    * Sets, whether end lines and caps should be visualized or not.
    * Default is true.
    *
    * @param showDimensionEnds the boolean.
    */
   public void setShowDimensionEnds(final boolean showDimensionEnds)
   {
      this.showDimensionEnds = showDimensionEnds;
   }

   /**
    * Sets, whether the dimension text should be visualized or not.
    * Default is true.
    *
    * @param showText the boolean.
    */
   public void setShowText(final boolean showText)
   {
      this.showText = showText;
   }

   /**
    * Sets the dimension line color directly.
    *
    * @param color the color.
    */
   public void setColor(final Color3f color)
   {
      // Changes the color in place. The field holds its own copy made at construction, not the
      // caller's object.
      this.lineColor.set(color);
   }

   /**
    * Sets the dimension text color directly.
    *
    * @param color the color.
    */
   public void setTextColor(final Color3f color)
   {
      this.textColor.set(color);
   }

   /**
    * Sets the dimension line thickness directly.
    *
    * @param lineThickness the thickness.
    */
   public void setLineThickness(final float lineThickness)
   {
      this.lineThickness = lineThickness;
   }


   /**
    * Returns the endpoint of the dimension.
    * @return the end point
    */
   public Point3d getEnd()
   {
      // Returns the internal point, so changing it changes what visualize draws.
      return end;
   }


   /**
    * Returns the start point of the dimension.
    * @return the start point
    */
   public Point3d getStart()
   {
      return start;
   }


   /**
    * Returns the normal of the dimension.
    * @return the normal vector
    */
   public Vector3d getNormal()
   {
      return normal;
   }

   /**
    * Returns the up vector of the dimension.
    * @return the up vector
    */
   public Vector3d getUp()
   {
      return up;
   }


   /**
    * Adds the end marker lines of a dimension end point.
    * @param lines the list the line points are added to
    * @param point the dimension end point
    * @param dir dimension direction
    * @param up up direction
    * @param dirScale length of the forward lines
    * @param upScale length of the orthogonal line
    */
   private void getEndLines(final ArrayList<Point3d> lines,
                            final Point3d point,
                            final Vector3d dir,
                            final Vector3d up,
                            final double dirScale,
                            final double upScale)
   {
      // Adds three segments: a tick from point + up*upScale to point - up*upScale, and two slanted
      // lines from point to the tick ends shifted by dirScale along dir.
      final Point3d t0 = new Point3d(point);
      final Point3d t1 = new Point3d(point);
      t0.scaleAdd(upScale, up, t0);
      t1.scaleAdd(-upScale, up, t1);

      // Orthogonal lines
      lines.add(t0);
      lines.add(t1);

      // Forward lines
      final Point3d t2 = new Point3d(t0);
      final Point3d t3 = new Point3d(t1);
      t2.scaleAdd(dirScale, dir, t2);
      t3.scaleAdd(dirScale, dir, t3);

      lines.add(point);
      lines.add(t2);
      lines.add(point);
      lines.add(t3);
   }
}
