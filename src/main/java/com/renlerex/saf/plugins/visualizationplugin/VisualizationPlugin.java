package com.renlerex.saf.plugins.visualizationplugin;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * VisualizationPlugin allows plugins to visualize the 3D model.
 *
 */
public class VisualizationPlugin extends DefaultPlugIn
{
    private final Java3dVisualizer java3dVisualizer;

    /**
     * Lazily created singleton. getInstance is not synchronized, so it assumes calls come from one
     * thread.
     */
    private static VisualizationPlugin instance = null;

    public static VisualizationPlugin getInstance()
    {
        if (instance == null) {
            instance = new VisualizationPlugin();
        }

        return instance;
    }

    private VisualizationPlugin()
    {
        java3dVisualizer = new Java3dVisualizer();
    }

    /**
     * @param currentLocale
     *            The Locale set in SAE
     * @return Always <code>null</code>, this plugin has no resources
     */
    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return null;
    }

    /**
     * This method is called when SAE is exiting.
     */
    @Override
    public void exit()
        throws PlugInExitException
    {
    }

    /**
     * Reacts only to product model close or modify events. The interned components, special
     * visualizations and canonical filter maps all hold ids or entities of the previous model
     * state, so they are cleared together.
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
        if (event instanceof ModelHandlingPluginStateChangedEvent &&
                event.getPlugin() instanceof ProductModelHandlingPlugin) {
            ModelHandlingPluginStateChangedEvent mhpe = (ModelHandlingPluginStateChangedEvent) event;
            if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED
                    || mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
            {
                VisualizationComponent.clearMap();

                this.java3dVisualizer.clearSpecialVisualizations();

                // Each filter reset drops stale filters and clears cached entity sets, so the next
                // accept rebuilds against the current model.
                ContainerFilter.reset();
                BuildingStoreyFilter.reset();
                SystemFilter.reset();
                LayerFilter.reset();
            }
        }
    }


    /**
     * Returns the visualizer interface that visualizes the active model. This interface can be used
     * to temporarily visualize items programmatically.
     *
     * @return the interface used for model manipulation.
     */
    public VisualizerInterface getVisualizer()
    {
        return java3dVisualizer;
    }

    /**
     * Delegates to the shared visualizer, which adds the object to all active model views.
     */
    public void visualize(Visualizable visualizable)
    {
        getVisualizer().visualize(visualizable);
    }

    /**
     * Package-private access to the same visualizer object, through the lower-level interface.
     */
    VisualizationInterface getVisualizationInterface()
    {
        return java3dVisualizer;
    }

    /**
     * Create a Visualization object for storing component as well as high level visualizations. By
     * default, this object is also added to the given analysis model (if it was not <code>null</code>).
     *
     * @param analysisModel Analysis model to which this visualization is added, can be
     *                      <code>null</code>
     * @return Visualization entity.
     */
    public Visualization createVisualization(Model analysisModel)
    {
        Visualization v = new Visualization();
        if (analysisModel != null) {
            // The visualization is added to the analysis model before the scene is captured into
            // it.
            analysisModel.add(v);
        }

        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // With no current model, the returned Visualization holds no captured scene state.
        if (currentModel != null) {
            // capture the current scene state
            Collection<IComponent> visible = new HashSet<IComponent>();
            Collection<IComponent> invisible = new HashSet<IComponent>();
            Vector<Double> levels = new Vector<Double>();
            Vector<ClipPlane> planes = new Vector<ClipPlane>();
            Vector<VisualizationEntity> visualizationEntities =
                    new Vector<VisualizationEntity>();

            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();

            sm.getFootPrintNode().getLevels(true, levels);
            // The same call fills visible components with true and invisible ones with false.
            sm.getVisible(visible, true);
            sm.getVisible(invisible, false);
            sm.getVisualizationEntities(visualizationEntities);
            sm.getModelClipNode().getPlanes(planes);

            v.addFootprintLevels(levels);
            v.addVisualizationEntities(visualizationEntities);
            v.addComponents(visible, invisible);
            v.addClipPlanes(planes);
            // The hide flag is the inverse of the clip planes' current visibility.
            v.setHideClipPlanes(!sm.getModelClipNode().isPlanesVisible());
        }
        return v;
    }
}
