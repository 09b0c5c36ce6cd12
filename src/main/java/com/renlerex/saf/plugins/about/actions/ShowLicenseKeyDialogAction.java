package com.renlerex.saf.plugins.about.actions;

import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.about.AboutPlugin;

import java.awt.event.ActionEvent;

/**
 * The action, which enables the launching of the dialog where the license key can be seen.
 */
public final class ShowLicenseKeyDialogAction
    extends AbstractPluginAction<AboutPlugin>
{
    /** The UID required by Java for serialization. */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action for showing the license key.
     *
     * @param owner The plugin that owns the action.
     */
    public ShowLicenseKeyDialogAction(AboutPlugin owner)
    {
        super(owner, "ShowLicenseKeyDialogAction.LICENSE_KEY",
            "ShowLicenseKeyDialogAction.SHOW_LICENSE_KEY",
            "ShowLicenseKeyDialogAction.SMALL_ICON", 0);
        setEnabled(true);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        // Disabled while the plugin reports itself busy.
        setEnabled(!getPlugin().isBusy());
    }

    @Override
    public void performAction(ActionEvent event)
    {
        Session.getLicensing().showLicenseInfo();
        // This only requests a collection; the JVM may ignore it.
        System.gc();
    }
}
