/*
 * Collects visualization entities and, when visualize runs, hands each one in turn to the
 * interface's visualize method. Entities can be supplied at construction or appended later with
 * either add overload. Only entities present when visualize is called are drawn.
 */
package com.renlerex.saf.plugins.visualizationplugin.tasks;

import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class VisualizationEntityTask
  extends VisualizationTask
{
  /**
   * Elements are kept in insertion order, and that order is the order in which they are drawn.
   */
  private final Vector entities;

  public VisualizationEntityTask()
  {
    this.entities = new Vector();
  }
  public VisualizationEntityTask(VisualizationEntity visualizationEntity) {
    this.entities = new Vector();
    this.entities.add(visualizationEntity);
  }
  public VisualizationEntityTask(Collection visualizationEntities) {
    // Copies the given collection into a new Vector, so later changes to the caller's collection
    // do not affect this task.
    this.entities = new Vector(visualizationEntities);
  }

  public void add(VisualizationEntity visualizationEntity)
  {
    this.entities.add(visualizationEntity);
  }

  public void add(Collection visualizationEntities) {
    this.entities.addAll(visualizationEntities);
  }

  public void visualize(VisualizationInterface visualizationInterface) {
    Iterator iterator = this.entities.iterator();

    while (iterator.hasNext()) {
      // The cast is done here rather than on insertion, so a non-entity element passed in through
      // a raw collection throws ClassCastException only when visualize runs.
      VisualizationEntity entity = (VisualizationEntity)iterator.next();
      visualizationInterface.visualize(entity);
    }
  }
}
