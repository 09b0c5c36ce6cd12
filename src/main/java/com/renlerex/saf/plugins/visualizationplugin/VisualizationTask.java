package com.renlerex.saf.plugins.visualizationplugin;

/**
 * Implemented by task objects that can be visualized with the <code>VisualizationPlugin</code>.
 */
public abstract class VisualizationTask implements Visualizable {
    /**
     * Visualizes the object.
     *
     * @param visualizationTarget Object to use for visualization
     * @see com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin
     */
    @Override
    public abstract void visualize(VisualizationInterface visualizationTarget);
}
