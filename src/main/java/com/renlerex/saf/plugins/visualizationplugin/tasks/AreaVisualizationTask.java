package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.sae.geometry.Point;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.vecmath.Color3f;

/**
 * Class for handling visualization of 2D areas.
 */
public class AreaVisualizationTask extends VisualizationTask
{

   /**
    * Footprints within this distance below or above an area's level are shown. Example: level 3000
    * shows 2500 to 3500.
    */
   private static final double FOOTPRINT_TOLERANCE       = 500;

   private static final float  LINE_TRANSPARENCY      = 0.0f;

   private static final float  LINE_THICKNESS      = 2f;

   /**
    * Each further non-empty area in a group is raised by this much, so overlapping outlines at one
    * level get distinct heights: +0, +10, +20.
    */
   private static final double LEVEL_OFFSET_INCREMENT  = 10;

   /**
    * Vertical spacing between the stacked texts of one group.
    */
   private static final double TEXT_OFFSET_INCREMENT   = 600;

   private static final Font   FONT = new Font(Font.DIALOG, Font.PLAIN, 76);

   /**
    * Maps each key to its VisualizationArea list, kept in insertion order. The map is emptied
    * after each visualize call.
    */
   private HashMap             areaMap           = new HashMap();


   /**
    * Adds an area into the visualization set
    * @param key the key of the area set, e.g. a story Item
    * @param area the area
    * @param color the color
    * @param text the text
    * @param level the level at which the area is positioned, including any additional offsets
    * applied by the stage
    */
   public void addArea(final Object key, final Area area, final Color color, final String text, final double level)
   {
      synchronized (areaMap)
      {
         Collection areas = (Collection) areaMap.get(key);
         if (areas == null)
         {
            areas = new ArrayList();
            areaMap.put(key, areas);
         }
         areas.add(new VisualizationArea(area, color, text, level));
      }
   }

   @Override
   public void visualize(final VisualizationInterface v)
   {
      // Holds the map's lock while drawing and clearing, so every stored area is drawn once and
      // then dropped.
      synchronized (areaMap)
      {
         v.clearVisualizations();
         v.setFootprintsVisible(false);
         v.setVisible(false);
         Set keySet = areaMap.keySet();
         Iterator iter = keySet.iterator();
         while (iter.hasNext())
         {
            Collection areas = (Collection) areaMap.get(iter.next());
            if (areas != null && !areas.isEmpty())
            {
               visualize(v, areas);
            }
         }
         areaMap.clear();
      }
   }

   /**
    * Visualizes the set of areas belonging to a story item. 
    * @param v the visualization interface
    * @param visualizationAreas the areas
    */
   private void visualize(final VisualizationInterface v, final Collection visualizationAreas)
   {
      ArrayList polygons = new ArrayList();
      double levelOffset = 0;
      Iterator iter;
      Rectangle2D bounds = null;
      int nTexts = 0;
      Color3f color = new Color3f();
      AreaVisualizationTask.VisualizationArea va;
      iter = visualizationAreas.iterator();
      while (iter.hasNext())
      {
         va = (VisualizationArea) iter.next();
         if (va.text != null && va.text.length() > 0)
         {
            nTexts++;
         }
         // The footprint range is set for every area, including areas that are null or empty.
         v.setFootprintsVisible(va.level - FOOTPRINT_TOLERANCE, va.level + FOOTPRINT_TOLERANCE, true);
         if (va.area != null && !va.area.isEmpty())
         {
            polygons.clear();
            LayoutPlugin.areaToPolygons(va.area, polygons, polygons);

            double level = va.level + levelOffset;
            levelOffset += LEVEL_OFFSET_INCREMENT;

            ArrayList points = new ArrayList();
            Iterator polygonIterator = polygons.iterator();
            while (polygonIterator.hasNext())
            {
               Point[] polygon = (Point[]) polygonIterator.next();
               for (int i=0; i<polygon.length; i++)
               {
                  // j wraps to 0, so the last edge closes the polygon. Four points give the edges
                  // 0-1, 1-2, 2-3 and 3-0.
                  int j = (i+1) % polygon.length;
                  // Sets the height on the returned points themselves. Each consecutive pair added
                  // below forms one line segment.
                  polygon[i].z = level;

                  points.add(polygon[i]);
                  points.add(polygon[j]);
               }
            }
            color.set(va.color);
            v.visualize(new LineArrayEntity(points, color, LINE_TRANSPARENCY, LINE_THICKNESS));

            // bounds grows to the union of all non-empty areas in the group, and the texts are
            // centered on it.
            if (bounds == null)
            {
               bounds = va.area.getBounds2D();
            }
            else
            {
               bounds.add(va.area.getBounds2D());
            }
         }
      }


      if (bounds != null && nTexts > 0)
      {
         // If texts are visualized, then add them in this loop.
         double textY = bounds.getCenterY();
         final double textX = bounds.getCenterX();

         if (nTexts > 1)
         {
            // Starts half the stack's height above the center so the rows straddle it. Three texts
            // start 600 above, and the loop then steps down 600 per area.
            textY += 0.5 * (nTexts - 1) * TEXT_OFFSET_INCREMENT;
         }

         iter = visualizationAreas.iterator();
         while (iter.hasNext())
         {
            va = (VisualizationArea) iter.next();
            if (va.text != null && va.text.length() > 0)
            {
               v.addText(va.text, FONT, va.color, new Point(textX, textY, va.level), FOOTPRINT_TOLERANCE);
               textY -= TEXT_OFFSET_INCREMENT;
            }
         }
      }
   }

   /**
    * Visualization area is a container class for areas and their overlays.
    */
   private class VisualizationArea
   {
      private final Area   area;

      private final Color  color;

      private final String text;

      private final double level;

      /**
       * Constructor for visualization area
       * @param area area to visualize
       * @param color color to use
       * @param text text to display
       * @param level the level of the area
       */
      private VisualizationArea(final Area area, final Color color, final String text, final double level)
      {
         this.area = area;
         this.color = color;
         this.text = text;
         this.level = level;
      }

   }
}
