/*
 * A single shared plug-in that adds a file view to the model checker perspective. It forwards
 * state-change events from the product model handling plug-in or from any CadPlugin to that view's
 * FileViewPanel. The plug-in instance and its FileView are both created on first request and then
 * reused.
 */
package com.renlerex.modelchecker.plugins.fileplugin;

import com.renlerex.modelchecker.core.SmcPerspective;
import com.renlerex.modelchecker.plugins.fileplugin.ui.FileViewPanel;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Defines the FilePlugin class.
 */
public final class FilePlugin
    extends DefaultPlugIn
{
    /**
     * Created on the first call to getFileView and kept for the plug-in's lifetime.
     */
    private FileView fileView = null;
    private static FilePlugin INSTANCE = null;

    private FilePlugin() {
        // The constructor registers itself, which is why getInstance can discard the result of new
        // and still return the created object.
        INSTANCE = this;
    }

    public static FilePlugin getInstance() {
        if(INSTANCE == null) {
            new FilePlugin();
        }

        return INSTANCE;
    }

    /**
     * There is nothing to release on exit.
     */
    public void exit()
        throws PlugInExitException
    {

    }

    public void update(final PluginStateChangedEvent event)
    {
        final PlugInInterface plugin = event.getPlugin();
        // The model handling plug-in is matched by identity with its shared instance. Events from
        // any other plug-in are ignored. The first matching event creates the view if it does not
        // exist yet.
        if ((plugin == ProductModelHandlingPlugin.getInstance()) || (plugin instanceof CadPlugin)) {
            ((FileViewPanel) getFileView().getViewPanel()).update(event);
        }
    }

    public ResourceBundle initResources(final Locale currentLocale)
    {
        // Only this plug-in's own bundle is loaded, with no parent bundle chained in.
        return ResourceBundle.getBundle("com.renlerex.modelchecker.plugins.fileplugin.res.FilePlugin", currentLocale);
    }

    public IView[] getViews(Perspective perspective)
    {
        // For RenlerexModel Checker
        if (perspective instanceof SmcPerspective) {
            // The file view is offered only in the Renlerex Model Checker perspective.
            return new IView[] { getFileView() };
        } else {
            // Any other perspective gets the default set of views.
            return super.getViews(perspective);
        }
    }

    public FileView getFileView()
    {
        if (fileView == null) {
            fileView = new FileView();
        }

        return fileView;
    }
}
