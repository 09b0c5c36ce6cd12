package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Color3f;

/**
 * Class for handling visualization of components (by setting them visible or colored).
 */
public class ComponentVisualizationTask extends VisualizationTask
{

   /**
    * The caller's collection is kept, not copied, and it is cleared after visualize.
    */
   private final Collection components;

   private final Color3f    color;

   private final boolean    visible;

   private float            transparency     = 0.0f;

   /**
    * Constructor accepting a single component.
    * @param component the component
    */
   public ComponentVisualizationTask(final IComponent component)
   {
      // The single-component constructors wrap the component in a list of one that belongs to this
      // task.
      this.components = new ArrayList(1);
      components.add(component);
      color = null;
      visible = true;
   }

   /**
    * Constructor accepting a collection of components.
    * @param components the set of components
    */
   public ComponentVisualizationTask(final Collection components)
   {
      this.components = components;
      this.color = null;
      visible = true;
   }

   /**
    * Constructor accepting a single component.
    * @param component the component
    * @param visible true, if the component should be visible
    */
   public ComponentVisualizationTask(final IComponent component, final boolean visible)
   {
      this.components = new ArrayList(1);
      components.add(component);
      color = null;
      this.visible = visible;
   }

   /**
    * Constructor accepting a collection of components.
    * @param components the set of components
    * @param visible true, if the components should be visible
    */
   public ComponentVisualizationTask(final Collection components, final boolean visible)
   {
      this.components = components;
      this.color = null;
      this.visible = visible;
   }

   /**
    * Constructor accepting a single component.
    * If a color is provided, the colored property of the components are also activated.
    * @param component the component
    * @param color the color
    */
   public ComponentVisualizationTask(final IComponent component, final Color3f color)
   {
      this.color = color;
      this.components = new ArrayList(1);
      components.add(component);
      this.visible = true;
   }

   /**
    * Constructor accepting a collection of components.
    * If a color is provided, the colored property of the components are also activated.
    * @param components the set of components
    * @param color the color
    */
   public ComponentVisualizationTask(final Collection components, final Color3f color)
   {
      this.components = components;
      this.color = color;
      this.visible = true;
   }

   /**
    * Sets the transparency for this component. If this method is not called or if 0f
    * is provided the transparency will be set to 0.
    * @param transparency the transparency
    */
   public void setTransparency(final float transparency)
   {
      this.transparency = transparency;
   }

   /**
    * A color takes precedence. With a color, components are colored using the transparency and
    * visibility is not touched; without one, only visibility is set.
    */
   @Override
   public void visualize(final VisualizationInterface v)
   {
      if (!components.isEmpty())
      {
         if (color != null)
         {
            v.setColors(components, color, transparency);
         }
         else
         {
            v.setVisible(components, visible);
         }
         // Clearing makes later calls do nothing. It also empties the caller's collection, and a
         // collection that does not support clear throws UnsupportedOperationException.
         components.clear();
      }
   }
}
