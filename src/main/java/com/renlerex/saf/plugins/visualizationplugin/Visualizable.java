package com.renlerex.saf.plugins.visualizationplugin;

/**
 * Implemented by objects that can be visualized with <code>VisualizationPlugin</code>.
 */
public interface Visualizable
{
    /**
     * Visualizes the object.
     * 
     * @param visualizationTarget Object to use for visualization
     * @see com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin
     */
    public void visualize(VisualizationInterface visualizationTarget);
}
