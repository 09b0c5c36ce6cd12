/*
 * Asks the user to confirm removal of the presentations selected in the presentation panel and, on
 * OK, removes each one from the panel. The selection is read from the panel and joined into one
 * shortened name string for the confirmation text, and the dialog is anchored on the panel's
 * presentation list. The action is enabled only while at least one presentation exists, which is
 * re-checked on each plugin state event.
 */
package com.renlerex.saf.plugins.presentationplugin.actions;

import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public final class RemovePresentationAction extends AbstractPluginAction<PresentationPlugin>
{
    private static final long serialVersionUID = 1L;

    public RemovePresentationAction(final PresentationPlugin plugin) {
        super(plugin, "RemovePresentationAction", 1);
    }

    @Override
    public void performAction(final ActionEvent e)
    {
        PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
        ResourceBundle res = getPlugin().getResources();

        Presentation[] presentations = panel.getSelectedPresentations();
        // An empty selection ends the action silently, so no confirmation dialog appears.
        if (presentations.length <= 0) {
            return;
        }

        // Names are joined with ", " and cut to 40 characters plus "...", so a 55-character list
        // is shown as its first 40 characters and the ellipsis, 43 characters in all.
        String presentationNames = StringUtils.toString(Arrays.asList(presentations), ", ");
        final int maxLength = 40;
        if (presentationNames.length() > maxLength) {
            presentationNames = presentationNames.substring(0, maxLength) + "...";
        }
        Object[] args = { presentationNames };

        String title = res.getString("RemoveFromModelAction.DIALOG_TITLE");
        String message = MessageFormat.format(res.getString("RemoveFromModelAction.CONFIRMATION"), args);

        int option = JOptionPane.showConfirmDialog(getPlugin().getPanel().getPresentationList(),
                                                   message,
                                                   title,
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);
        // Cancel, closing the dialog or any other result leaves every selected presentation in
        // place.
        if (option == JOptionPane.OK_OPTION) {
            for (Presentation pres : presentations) {
                panel.removePresentation(pres);
            }
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reactToPluginEvent(final PluginStateChangedEvent event)
    {
        // Re-checked on every plugin state change, so the action turns off once the last
        // presentation is gone.
        setEnabled(PresentationUtils.getAllPresentations().length > 0);
    }
}
