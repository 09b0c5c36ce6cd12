/*
 * Lets the user configure and write a checking report. performAction shows a report dialog seeded
 * with the plugin's reporting settings and the current product model's display name. After OK it
 * saves those settings, marks the plugin busy and starts a background worker. The worker stores
 * the report file's folder in the settings, generates the report from the dialog's settings and
 * filter, shows failures to the user, and in every case ends progress and clears the busy flag.
 * reactToPluginEvent enables the action only when the plugin is idle, results are in sync, and
 * every rule set is checked.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.ui.CreateCheckingReportDialog;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * An action which opens a create report dialog.
 */

public final class WriteReportAction
    extends AbstractPluginAction<CheckingPlugin>
{

    private static final long serialVersionUID = 1L;

    /**
     * Construct a WriteReportAction
     * 
     * @param plugin the parent plug-in
     */
    public WriteReportAction(CheckingPlugin plugin)
    {
        super(plugin, "WriteReportAction", 1); //$NON-NLS-1$
    }

    /**
     * Opens a create report dialog for the checked rule sets.
     * @param event the action event.
     * 
     */
    @Override
    public void performAction(ActionEvent event)
    {
        CheckingPlugin checkingPlugin = CheckingPlugin.getInstance();
        // The current product model's display name is passed to the dialog as its filename
        // argument.
        String filename =
            ProductModelHandlingPlugin.getInstance().getCurrentModel().getDisplayName();
        final CreateCheckingReportDialog dlg =
            new CreateCheckingReportDialog(null,
                this.plugin.getReportingSettings(), filename);
        // The dialog is centred over the checking view panel, not the main frame.
        Ui.centerInContainer(dlg, checkingPlugin.getCheckingView().getViewPanel());
        dlg.setVisible(true);

        // Any button result other than OK ends the action without saving settings or writing a
        // report.
        if (dlg.getButton() != OkCancelDialog.OK_BUTTON) {
            return;
        }
        // Settings are saved before the worker starts, so they are kept even if report generation
        // later fails.
        this.plugin.getReportingSettings().saveSettings();
        SwingWorker worker = new SwingWorker("Write report") { //$NON-NLS-1$
            @Override
            public Object construct()
            {
                final ResourceBundle res = getPlugin().getResources();
                String nameKey = res.getString("WriteReportAction.CreatingReports");//$NON-NLS-1$
                PerspectiveStatus status = Application.getApplication().getStatus();
                // Progress starts under the localized label, and the same string is used to end it
                // in the finally block.
                status.startProgress(nameKey, 0);

                CheckingPlugin cp = getPlugin();
                try {
                    // The parent directory of the chosen report file becomes the reporting path; a
                    // file reports/out.html stores reports.
                    WriteReportAction.this.plugin.getReportingSettings()
                        .setPath(dlg.getReportFile().getParent());
                    Reporting.createReport(dlg.getSettings(), dlg.getFilteringButtons().getFilter(),
                        dlg.getReportFile(), cp.getReportFiller(), true, null);
                } catch (FileNotFoundException e) {
                    // FileNotFoundException must be caught before the general Exception clause,
                    // because Java rejects a subclass catch placed after its superclass; this case
                    // gets its own message.
                    AbstractReport.showFileNotFoundMessage(Application.getApplication().getFrame(),
                        dlg.getReportFile(), e);
                } catch (Exception e) {
                    e.printStackTrace();
                    final String title = res.getString("WriteReportAction.Error");//$NON-NLS-1$
                    String message =
                        res.getString("WriteReportAction.ReportGenerationNotSuccessful"); //$NON-NLS-1$
                    // The localized failure text is followed, on a new line, by the exception's
                    // own message.
                    message += "\n" + e.getMessage();//$NON-NLS-1$

                    JOptionPane.showMessageDialog(Application.getApplication().getFrame(), message,
                        title, JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Runs whether or not the report succeeded, so progress never stays open and
                    // the busy flag set before start is always cleared.
                    status.endProgress(nameKey);
                    cp.setBusy(false);
                }

                return null;
            }
        };
        // Set before the worker starts, so events handled meanwhile see the plugin as busy and
        // reactToPluginEvent keeps this action disabled.
        this.plugin.setBusy(true);
        worker.start();
    }

    /**
     * Enables if there are models in the tool, all are checked, the results are in sync and the
     * checking plugin is not busy.
     * @param event the plug-in state changed event
     * 
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        Collection<ConstraintModel> models = plugin.getModels();
        // An empty rule set collection disables the action, as does a busy plugin or results that
        // are out of sync.
        boolean enabled =
            !plugin.isBusy() && plugin.isResultsInSync() && !models.isEmpty();

        Iterator<ConstraintModel> iter = models.iterator();
        // The loop stops at the first unchecked rule set; with three models and the second
        // unchecked, the third is never examined.
        while (enabled && iter.hasNext()) {
            enabled = enabled & iter.next().isChecked();
        }
        setEnabled(enabled);
    }

}
