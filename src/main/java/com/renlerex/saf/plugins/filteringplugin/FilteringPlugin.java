/*
 * Plugin singleton for object-based filtering: it registers the filter-file icon, supplies
 * localized strings, and lazily creates the filtering view and the property accessor that lists
 * filterable properties per entity class. update forwards every plugin event to the view and,
 * after the product model handling plugin opens, closes or modifies a model or a CAD import ends,
 * resets the accessor's discrete property values. It also tracks the folder for filter files,
 * starting from a configurable path under the user data directory.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertyAccessor;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Adds (Object based) Filtering support.
 */
public final class FilteringPlugin
    extends DefaultPlugIn
{
    private static FilteringPlugin instance = null;

    /**
     * Lazily creates the single instance; ClassAndPropertyFilter reads it into a static field, so
     * loading that class also creates the plugin.
     */
    public static FilteringPlugin getInstance()
    {
        if (instance == null) {
            instance = new FilteringPlugin();
        }
        return instance;
    }

    /**
     * Last folder used for filter files; null until it is first read or set.
     */
    private File latestFilterFolder = null;
    private File filterFolder;

    private FilteringView view = null;
    private PropertyAccessor propertyAccessor = null;

    private FilteringPlugin()
    {
        // Register the icon shown for filter files in open dialogs.
        SafOpenDialog.registerIcon(".filter", Icons.getIcon("/icons/file/filter_16x16.png"));
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.filteringplugin.res.FilteringPlugin", currentLocale);
    }

    @Override
    public void exit()
        throws PlugInExitException
    {
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
        boolean refresh = false;
        if (event instanceof ModelHandlingPluginStateChangedEvent && event.getPlugin() == ProductModelHandlingPlugin.getInstance()) {
            ModelHandlingPluginStateChangedEvent mhpe = (ModelHandlingPluginStateChangedEvent) event;
            ModelHandlingPluginStateEventTypes type = mhpe.getType();
            if (type == ModelHandlingPluginStateEventTypes.MODEL_OPENED) {
                refresh = true;
            } else if (type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED) {
                refresh = true;
            } else if (type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED) {
                refresh = true;
            }
        } else if (event instanceof CadPluginStateChangedEvent) {
            CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) event;
            if (cpsce.getType().equals(CadPluginStateEventTypes.IMPORT_ENDED)) {
                refresh = true;
            }
        }

        // The view receives every event, and receives it before the property values are reset.
        getView().update(event);

        if (refresh) {
            // Reached only for the model opened, closed and modified events of the product model
            // handling plugin and for the end of a CAD import.
            getPropertyAccessor().resetDiscretePropertyValues();
        }
    }

    public FilteringView getView()
    {
        if (view == null) {
            view = new FilteringView();
        }
        return view;
    }

    public static boolean isSupportedClass(Class<?> clazz)
    {
        // Any subclass of SElement or SSpace counts; isClass relies on this for filters left at
        // the default Entity.class.
        return SElement.class.isAssignableFrom(clazz) || SSpace.class.isAssignableFrom(clazz);
    }

    /**
     * Delegates to the lazily created accessor, or to the one installed through
     * setPropertyAccessor.
     */
    public PropertyReference[] getPropertiesForClass(Class<?> clazz)
    {
        return getPropertyAccessor().getProperties(clazz);
    }

    public PropertyAccessor getPropertyAccessor()
    {
        if (propertyAccessor == null) {
            propertyAccessor = new PropertyAccessor();
        }
        return propertyAccessor;
    }

    /**
     * Use only this method to override default property accessor.
     */
    public void setPropertyAccessor(PropertyAccessor propertyAccessor)
    {
        this.propertyAccessor = propertyAccessor;
    }

    public File getLatestFilterFolder()
    {
        // Starts at the filter folder and falls back to the user data directory when that folder
        // does not exist; the result is kept for later calls.
        if (latestFilterFolder == null) {
            latestFilterFolder = getFilterFolder();
            if (!latestFilterFolder.exists()) {
                latestFilterFolder = Application.getUserDataDirectory();
            }

        }
        return latestFilterFolder;
    }

    public File getFilterFolder()
    {
        if (filterFolder == null) {
            // The FILTERS.DIR resource name under the user data directory is passed as the default
            // for the filter_directory path setting, and the result is kept after the first call.
            String defPath = new File(Application.getUserDataDirectory(),
                    getString("FILTERS.DIR")).getAbsolutePath();
            filterFolder = new File(ApplicationPaths.getPath("filter_directory", defPath));
        }
        return filterFolder;
    }

    public void setLatestFilterFolder(File lastFilterFolder)
    {
        // Null is ignored, and a path that is not a directory is replaced by its parent, so
        // choosing a .filter file records that file's folder.
        if (lastFilterFolder != null) {
            latestFilterFolder = lastFilterFolder;
            if (!latestFilterFolder.isDirectory()) {
                latestFilterFolder = latestFilterFolder.getParentFile();
            }
        }
    }
}
