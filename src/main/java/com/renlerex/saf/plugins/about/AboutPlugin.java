package com.renlerex.saf.plugins.about;

import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.about.actions.BorrowOrReturnLicenseAction;
import com.renlerex.saf.plugins.about.actions.ShowLicenseKeyDialogAction;
import com.renlerex.saf.plugins.about.actions.UpdateAction;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Plugin that owns the license-key, update and borrow/return actions and supplies their localized
 * strings.
 */
public class AboutPlugin
    extends DefaultPlugIn
{
    private final ShowLicenseKeyDialogAction showLicenseKeyDialogAction =
        new ShowLicenseKeyDialogAction(this);

    private final UpdateAction updateAction = new UpdateAction(this);

    /**
     * Returns the action which launches the license key dialog.
     * 
     * @return The action which launches the license key dialog.
     */
    public ShowLicenseKeyDialogAction getShowLicenseKeyDialogAction()
    {
        return this.showLicenseKeyDialogAction;
    }

    /**
     * Returns the action which launches the browser for the update download.
     * 
     * @return The action which launches the browser for the update download.
     */
    public UpdateAction getUpdateAction()
    {
        return this.updateAction;
    }

    /**
     * Returns the action which borrows a license or returns a borrowed license.
     * 
     * @return The action which borrows a license or returns a borrowed license.
     */
    public Action getBorrowLicenseAction()
    {
        // A new action is built on every call, so its label matches the borrow state at call time;
        // the instance is not kept and update() does not notify it.
        return new BorrowOrReturnLicenseAction(this);
    }

    @Override
    public void exit()
        throws PlugInExitException
    {
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle("com.renlerex.saf.plugins.about.res.About", currentLocale);
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {
        // Only the license key action follows plugin events; the update action is never notified.
        this.showLicenseKeyDialogAction.reactToPluginEvent(event);
    }
}
