/*
 * Action that shows the application's license text in a modal, read-only, word-wrapped text dialog
 * centred on the main frame. It finds its owning AboutPlugin through the running application
 * instead of taking it as a parameter, and it disables itself while that plugin is busy.
 */
package com.renlerex.saf.plugins.about.actions;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationFrame;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.about.AboutPlugin;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The action, which enables the launching of the dialog where the terms and conditions can be seen.
 */
public final class ShowTnCAction
    extends AbstractPluginAction<AboutPlugin>
{
    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the action for showing the terms and conditions.
     */
    public ShowTnCAction()
    {
        // The owner is looked up by class in the application's plugin registry, which lets this
        // action be created without a plugin reference.
        super((AboutPlugin)Application.getApplication().getPlugin(AboutPlugin.class),
            "ShowTnCAction.NAME", "ShowTnCAction.SHORT_DESCRIPTION", null, 0);
        setEnabled(true);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        setEnabled(!getPlugin().isBusy());
    }

    @Override
    public void performAction(ActionEvent e)
    {
        showTnCDialog();
    }

    /**
     * Shows a dialog with the Terms and Conditions.
     */
    private void showTnCDialog()
    {
        String licenseText = Application.getApplication().getLicenseText();
        JPanel licensePanel = new JPanel(new BorderLayout());
        // The 25 rows by 81 columns set the text area's preferred size, which pack() later uses to
        // size the dialog.
        JTextArea licenseTextArea = new JTextArea(licenseText, 25, 81);
        licenseTextArea.setLineWrap(true);
        licenseTextArea.setWrapStyleWord(true);
        licenseTextArea.setEditable(false);
        // Putting the caret at the start makes the scroll pane show the top of the text when the
        // dialog opens.
        licenseTextArea.setCaretPosition(0);

        JScrollPane licenseScrollPane = new JScrollPane();
        licenseScrollPane.getViewport().add(licenseTextArea);
        licensePanel.add(licenseScrollPane, BorderLayout.CENTER);

        ApplicationFrame frame = Application.getApplication().getFrame();
        JDialog licenceDialog = new JDialog(frame,
            tryGetString(getPlugin().getResources(), "LicenseDialog.TITLE"), true);

        licenceDialog.add(licenseScrollPane);
        licenceDialog.pack();
        Ui.centerInContainer(licenceDialog, frame);
        // The dialog is modal, so this call blocks until the user closes it.
        licenceDialog.setVisible(true);
    }
}
