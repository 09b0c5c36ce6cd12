/*
 * Base for the checking plugin's visualization tasks, holding the visualizer, the problems and
 * entities to show, a compartment visualization task, a red colour and a component set for
 * subclasses to fill. The setters only store references. clearCollections drops the problems and
 * entities and empties the set while holding the components lock.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.saf.plugins.compartmentationplugin.CompartmentVisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.util.Collection;
import java.util.HashSet;

import javax.vecmath.Color3f;

/**
 * Common base class for visualization tasks of the checking plugin.
 */
abstract class ConstraintVisualizationTask
    extends VisualizationTask
{
    protected VisualizerInterface visualizer = null;

    protected CompartmentVisualizationTask compartmentVisualizationTask =
        new CompartmentVisualizationTask(false);

    /**
     * Initial capacity 101; the set is also the monitor that clearCollections synchronizes on.
     */
    protected final HashSet components = new HashSet(101);

    protected Collection problems = null;

    protected Collection entities = null;

    protected Color3f red = new Color3f(1.0f, 0.0f, 0.0f);

    public void setVisualizer(VisualizerInterface visualizer)
    {
        this.visualizer = visualizer;
    }

    public void setProblems(Collection problems)
    {
        this.problems = problems;
    }

    public void setEntities(Collection entities)
    {
        this.entities = entities;
    }

    protected void clearCollections()
    {
        synchronized (components) {
            problems = null;
            entities = null;
            components.clear();
        }
    }
}
