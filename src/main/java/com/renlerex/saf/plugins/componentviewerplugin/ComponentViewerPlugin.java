/*
 * Singleton plugin that shows one selected object in a lazily built viewer panel and keeps it
 * current as other plugins report changes. viewComponent records the requested object at once,
 * then builds the view later on the Swing event thread, where a task drops out if a newer request
 * has replaced its object. update reacts to model, CAD import, hyperlink and checking events by
 * re-showing the current object, or clearing the view when it was deleted. The plugin also keeps a
 * map from property-set source names to display colors.
 */
package com.renlerex.saf.plugins.componentviewerplugin;

import com.renlerex.icons.Icons;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewFactory;
import com.renlerex.saf.plugins.componentviewerplugin.ui.DefaultComponentViewerPanel;
import com.renlerex.saf.plugins.componentviewerplugin.ui.ObjectBrowserToolBar;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.sai.pmi.IComponent;
import com.renlerex.sai.pmi.IObject;

import java.awt.Color;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public final class ComponentViewerPlugin extends DefaultPlugIn
{
    private ComponentViewerView view = null;

    private static ComponentViewerPlugin instance = null;

    private ComponentViewFactory viewFactory = null;

    private final HashMap psetSourceToColorMap = new HashMap();

    private boolean viewingEnabled = true;

    /**
     * Read once from the command line when the plugin is built, so the mode cannot change while
     * the application runs.
     */
    private final boolean showEntityViewer = Application.hasCommandLineArgument("-ent");

    /**
     * The constructor registers itself as the shared instance, so getInstance returns this object
     * afterwards.
     */
    private ComponentViewerPlugin()
    {
        instance = this;
    }

    public static ComponentViewerPlugin getInstance()
    {
        if (instance == null)
        {
            instance = new ComponentViewerPlugin();
        }
        return instance;
    }

    public void setViewingEnabled(boolean viewingEnabled)
    {
        this.viewingEnabled = viewingEnabled;
    }

    public IComponent getSelectedComponent()
    {
        // Returns null both when nothing is shown and when the shown object is not an IComponent.
        return component instanceof IComponent ? (IComponent)component : null;
    }

    /**
     * Holds the most recently requested object, set before its view is actually built; requests
     * are compared to it by identity.
     */
    private IObject component = null;

    public void viewComponent(final IObject component, final boolean highlight)
    {
        viewComponent(component, highlight, null);
    }



    /**
     * Does nothing when viewing is disabled or the same object (by identity) was already
     * requested, so repeated selection of one object queues only one rebuild.
     */
    public void viewComponent(final IObject component, final boolean highlight, final String preferredTabKey)
    {
        if (viewingEnabled && this.component != component)
        {
            this.component = component;

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // Requests can arrive faster than the event thread runs them: if object A and
                    // then B are requested, A's task finds B stored here and returns, so only B's
                    // view is built.
                    if (ComponentViewerPlugin.this.component != component)
                    {
                        return;
                    }
                    getViewFactory().createView(component, highlight, preferredTabKey);
                    getView().setUpdated(true);
                }
            });
        }
    }
    
    /**
     * Same flow as the three-argument form, but uses the factory's one-argument createView.
     */
    public void viewComponent(final IObject component)
    {
        if (viewingEnabled && this.component != component)
        {
            this.component = component;

            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    if (ComponentViewerPlugin.this.component != component)
                    {
                        return;
                    }
                    getViewFactory().createView(component);
                    getView().setUpdated(true);
                }
            });
        }
    }


    public void clearView()
    {
        // Resetting the field first lets a later request for the previously shown object pass the
        // identity check in viewComponent.
        component = null;
        getViewFactory().clearView();
    }

    public ResourceBundle initResources(Locale locale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.componentviewerplugin.res.ComponentViewer", locale);
    }

    public void exit()
    {

    }

    /**
     * Collects a refresh flag from the event kind and then re-shows the current object in one
     * place at the end.
     */
    public void update(PluginStateChangedEvent event)
    {
        boolean refresh = false;
        if (event instanceof ModelHandlingPluginStateChangedEvent)
        {
            ModelHandlingPlugin mhp = (ModelHandlingPlugin)event.getPlugin();
            ModelHandlingPluginStateEventTypes type =
                ((ModelHandlingPluginStateChangedEvent)event).getType();

            if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
            {
                // Closing a model clears the view when the closing plugin's factory is the product
                // model factory or when the shown object has been deleted.
                if (mhp.getModelFactory() == (ProductModelFactory.getInstance()) ||
                    (component != null && (component.isDeleted())))
                {
                    clearView();
                }
                refresh = true;
                ((ObjectBrowserToolBar)getInstance().getView().getToolBar()).update();
            }
            else if (type == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
            {
                ((ObjectBrowserToolBar)getInstance().getView().getToolBar()).update();
            }
            else if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
            {
                ((ObjectBrowserToolBar)getInstance().getView().getToolBar()).update();
                refresh = true;
            }
        }
        else if (event instanceof CadPluginStateChangedEvent)
        {
            if (((CadPluginStateChangedEvent)event).getType() == CadPluginStateEventTypes.IMPORT_ENDED)
            {
                refresh = true;
                ((ObjectBrowserToolBar)getInstance().getView().getToolBar()).update();
            }
        }
        else if (event instanceof HyperlinkPluginStateChangedEvent)
        {
            refresh = true;
        }
        else if (event instanceof CheckingPluginStateChangedEvent)
        {
            if (((CheckingPluginStateChangedEvent)event).getType() ==
                CheckingPluginStateEventTypes.DECISION_CHANGED)
            {
                refresh = true;
            }
        }

        // The field is nulled so viewComponent's identity check does not skip the same object.
        // When viewing is disabled, viewComponent does nothing, so the field is restored
        // afterwards. A deleted object clears the view instead.
        if (refresh && component != null)
        {
            IObject tmp = component;
            component = null;
            if (!tmp.isDeleted())
            {
                viewComponent(tmp);
                component = tmp;
            }
            else
            {
                clearView();
            }
        }
    }

    /**
     * Created on first use; getView also calls this, so both share one factory and its panel.
     */
    public ComponentViewFactory getViewFactory()
    {
        if (viewFactory == null)
        {
            viewFactory = new DefaultComponentViewFactory();
        }
        return viewFactory;
    }
    
    /**
     * Any plugin can use this method to decide if the Component Viewer is working in
     * the entity viewer mode or not.
     * 
     * @return true if the Component Viewer is running in entity viewer mode
     */
    public boolean getIsEntityViewerMode()
    {
        return showEntityViewer;
    }

    /**
     * Built on first call. The factory's panel must be a DefaultComponentViewerPanel; it is
     * wrapped in a ViewPanel and supplies the toolbar, which update later casts to
     * ObjectBrowserToolBar.
     */
    public DefaultView getView()
    {
        if (view == null)
        {
            view = new ComponentViewerView(getResources());
            view.setIcon(Icons.getIcon(getResources().getString(
                "ComponentViewerView.SMALL_ICON")));
            ViewPanel viewPanel = new ViewPanel(view);
            DefaultComponentViewerPanel panel = (DefaultComponentViewerPanel)
                getViewFactory().getPanel();
            viewPanel.setPanel(panel);
            view.setViewPanel(viewPanel);
            view.setToolBar(panel.getToolBar());
        }
        return view;
    }

    public void setPropertySetSourceColor(String source, Color color)
    {
        if (source != null && color != null)
        {
            // A later call with the same source replaces the earlier color; a null source or color
            // leaves the map unchanged.
            psetSourceToColorMap.put(source, color);
        }
    }

    public Color getPropertySetSourceColor(String source)
    {
        // Returns null for a null source or a source that was never given a color.
        return source != null ? (Color)psetSourceToColorMap.get(source) : null;
    }

}
