/*
 * Makes either a collection of components or a single component transparent through the
 * visualization interface. Each constructor fills one field and leaves the other null, and
 * visualize picks the interface overload that matches the filled field.
 */
package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;

public class TransparentVisualizationTask
  extends VisualizationTask
{
  private final Collection components;
  private final IComponent component;

  public TransparentVisualizationTask(IComponent component)
  {
    this.components = null;
    this.component = component;
  }

  public TransparentVisualizationTask(Collection transparentComponents) {
    this.components = transparentComponents;
    this.component = null;
  }

  public void visualize(VisualizationInterface visualizationInterface)
  {
    // The collection is checked first, so it wins when present. A task built from a null
    // collection or a null component reaches neither branch and does nothing.
    if (this.components != null) {
      visualizationInterface.setTransparent(this.components);
    } else if (this.component != null)
      visualizationInterface.setTransparent(this.component);
  }
}
