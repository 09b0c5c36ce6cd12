/*
 * Runs a highlight request that marks a fixed set of components in one color. The color is green
 * unless a setter replaces it before visualize runs. The work is done by the visualization
 * interface's setHighlighted, which receives the stored collection and color.
 */
package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.vecmath.Color3f;

public class HighlightComponentsTask
  extends VisualizationTask
{
  /**
   * This Color3f instance is final, and both setters copy into it with set, so the task keeps one
   * color object for its whole life.
   */
  private final Color3f color = new Color3f(Color.GREEN);
  private final Collection components;

  public void setColor(Color3f color) {
    this.color.set(color);
  }
  public void setColor(Color color) {
    this.color.set(color);
  }

  public HighlightComponentsTask(IComponent component)
  {
    // Wraps the single component in a mutable list, so visualize always passes a collection
    // whichever constructor was used.
    this.components = new ArrayList(Arrays.asList(new IComponent[] { component }));
  }
  /**
   * Keeps the caller's collection reference as it is, so changes made to it before visualize runs
   * are included in the highlight.
   */
  public HighlightComponentsTask(Collection components) { this.components = components; }

  public void visualize(VisualizationInterface visualizationInterface)
  {
    visualizationInterface.setHighlighted(this.components, this.color);
  }
}
