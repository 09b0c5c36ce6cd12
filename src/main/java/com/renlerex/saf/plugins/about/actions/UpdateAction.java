/*
 * Action that opens the system browser on a fixed update page, passing the product name, version,
 * build number and default-locale language as query parameters. It stays enabled regardless of
 * plugin state, and a failure while building or opening the URL is shown in an error dialog
 * instead of being thrown.
 */
package com.renlerex.saf.plugins.about.actions;

import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.about.AboutPlugin;

import java.awt.event.ActionEvent;
import java.net.URLEncoder;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * An action that launches the Browser for Application update url.
 */
public final class UpdateAction
    extends AbstractPluginAction<AboutPlugin>
{
    /** The character encoding */
    private static final String URL_ENCODING = "UTF-8";

    /** Serializable ID */
    private static final long serialVersionUID = 1L;

    /** The update page address */
    private static final String UPDATE_URL = "http://www.updates.example/update/update.php";

    /**
     * Constructor
     */
    public UpdateAction(AboutPlugin plugin)
    {
        super(plugin, "UpdateAction.NAME", "UpdateAction.SHORT_DESCRIPTION", null, 1);
        setEnabled(true);
    }

    @Override
    public void performAction(ActionEvent event)
    {
        launchBrowserWithUpdateURL();
    }

    /**
     * Launches Browser with the 'update url'.
     */
    public void launchBrowserWithUpdateURL()
    {
        // Starts empty so the error dialog shows however much of the URL was built before a
        // failure; a failure while encoding leaves it empty.
        String url = "";
        try
        {
            // Each value is URL-encoded as UTF-8 so spaces and reserved characters survive in the
            // query string; for example a version of "2.1 beta" becomes "2.1+beta".
            final String buildNumber =
                URLEncoder.encode(Application.getBuildNumber(), URL_ENCODING);
            final String version =
                URLEncoder.encode(Application.getVersionNumber(), URL_ENCODING);
            final String product =
                URLEncoder.encode(Application.getApplication().getApplicationName(), URL_ENCODING);

            url = UPDATE_URL + "?product=" + product + "&version=" + version + "&buildnumber="
                + buildNumber;

            //Sending the language of the application to the web site
            url = url + "&lang=" + Locale.getDefault().getLanguage();
            BrowserLauncher.openURL(url);
        }
        catch (Exception ex)
        {
            final String message =
                getPlugin().getResources().getString("UpdateAction.LAUNCHING_BROWSER_FAILED");
            // The URL built so far is the dialog's message text and the localized failure string
            // is its title.
            JOptionPane.showMessageDialog(Application.getApplication().getFrame(), url, message,
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Unlike the other about actions, this one does not follow the plugin's busy state.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Intentionally empty.
    }
}
