/*
 * Swing action that toggles the session's license between borrowed and returned, with its label
 * and tooltip naming the operation the next click performs. The constructor and each completed
 * toggle read the borrow state from Session.getLicensing() to pick the resource keys, while plugin
 * state events only change whether the action is enabled.
 */
package com.renlerex.saf.plugins.about.actions;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.smp.Licensing;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.about.AboutPlugin;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * This action enables the user to borrow a license or return a borrowed license.
 */
public final class BorrowOrReturnLicenseAction
    extends AbstractPluginAction<AboutPlugin>
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new borrow license action.
     * 
     * @param plugin The about plugin.
     */
    public BorrowOrReturnLicenseAction(AboutPlugin plugin)
    {
        super(plugin, "BorrowLicenseAction.NAME", "BorrowLicenseAction.TOOLTIP", null, 1);
        setEnabled(true);
        setNameAndTooltip();
    }

    /**
     * Sets the name and the tooltip for the action.
     */
    private void setNameAndTooltip()
    {
        // The state is read fresh each time, so after a borrow the text switches to the Return
        // keys and after a return back to the Borrow keys.
        final boolean isBorrowed = Session.getLicensing().isLicenseBorrowed();
        final String name = getPlugin().getString(
            isBorrowed ? "ReturnLicenseAction.NAME" : "BorrowLicenseAction.NAME");
        final String desc = getPlugin().getString(
            isBorrowed ? "ReturnLicenseAction.TOOLTIP" : "BorrowLicenseAction.TOOLTIP");
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, desc);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        setEnabled(!getPlugin().isBusy());
    }

    @Override
    public void performAction(ActionEvent event)
    {
        if (isEnabled() && canBeEnabled())
        {
            // The action is disabled while the licensing call runs and re-enabled afterwards; the
            // label refresh follows the call so it reflects the new state.
            setEnabled(false);
            Licensing licensing = Session.getLicensing();
            if (licensing.isLicenseBorrowed())
            {
                licensing.returnLicense();
            }
            else
            {
                licensing.borrowLicense();
            }
            setNameAndTooltip();
            setEnabled(true);
        }
    }
}
