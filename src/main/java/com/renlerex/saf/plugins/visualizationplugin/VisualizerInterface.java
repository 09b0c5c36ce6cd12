package com.renlerex.saf.plugins.visualizationplugin;

/**
 *  Interface for the model view visualization interfaces.
 *
 *  <p> Main (i.e., High-level) Methods: visualize(Visualizable vizable)
 *                                       visualize(VisualizationTask task)
 *
 */

public interface VisualizerInterface
{
    /**
     * Visualize the object. This will be added to all currently active model views.
     *
     * @param visualizable Visualizable
     */
    public void visualize(Visualizable visualizable);

    /**
     * Visualize the object by passing this object the visualization target.
     * This will be added to all currently active model views.
     *
     * @param visualizationTask VisualizationTask
     */
    public void visualize(VisualizationTask visualizationTask);
}
