/*
 * Opens NewPresentationDialog and creates a presentation by the source the user chose: a new or
 * results-based presentation, a BCF file import, a BCF connector sync, an Excel import, an
 * ITO-driven build, or rulesets. createNewPresentation is the shared step for most paths: it
 * ignores null or blank names and resets the model's modified flag. The new and results paths run
 * on a SwingWorker, and the ITO path on a plain Thread. The other paths run on the calling thread.
 */
package com.renlerex.saf.plugins.presentationplugin.actions;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.batchplugin.tasks.PresentationFromITOTask;
import com.renlerex.saf.plugins.batchplugin.tasks.PresentationFromItoParameters;
import com.renlerex.saf.plugins.checkingplugin.actions.ConvertToPresentationAction;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.data.RelationColumn;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.BCFAccessor;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.ui.NewPresentationDialog;
import com.renlerex.saf.plugins.presentationplugin.ui.NewPresentationFromITODialog;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * The NewPresentationAction adds a new presentation to the current project
 */
public final class NewPresentationAction extends AbstractPluginAction<PresentationPlugin>
{

    private static final long serialVersionUID = 1L;

    /**
     * Create new NewPresentationAction
     */
    public NewPresentationAction(PresentationPlugin plugin)
    {
        super(plugin, "NewPresentationAction", 1);
    }

    /**
     * Action triggered when a new presentation is to be added to the current project
     */
    @Override
    public void performAction(ActionEvent e)
    {
        final NewPresentationDialog dialog = new NewPresentationDialog();
        PresentationPluginPanel panel = plugin.getPanel();
        JTable presentationList = panel.getPresentationList();
        // Decides which component the dialogs below are centered on: the list when it is on
        // screen, otherwise the whole panel.
        boolean isListVisible = presentationList.isShowing();
        Ui.centerInContainer(dialog, isListVisible ? presentationList : panel);
        
        Snapshot.prepare3DSnapshot();
        dialog.setVisible(true);

        if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
        {
            final String name = dialog.getPresentationName();
            final String prefix = dialog.getTrackingIDPrefix();
            final ArrayList problems = dialog.getProblems();
            // A results-based choice that has problems does not match here. Unless another flag is
            // set, it ends in the final branch, which converts the rulesets with those problems.
            if (dialog.isNew() || (dialog.isFromResults() && problems.isEmpty()))
            {
            	// Creates the presentation with one slide and then refreshes the slide list, both
            	// inside construct, after a short pause.
            	SwingWorker worker = new SwingWorker("NewPresentation") {
                    
                    @Override
                    public Object construct()
                    {
                        // wait briefly before creating the presentation
                        try
                        {
                            // A 300 ms pause before creation; an interrupt only prints a trace,
                            // and creation still goes ahead.
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // create the new presentation
                        createNewPresentation(name, prefix, true);
                        // update the UI
                        PresentationPlugin.getInstance().getPanel().getListModel().updateSlideList();
                        return null;
                    }
                };
                worker.start();
            }
            else if (dialog.isFromBCF())
            {
                // Created without a slide, because importBCF fills the presentation.
                createNewPresentation(name, prefix, false);
                getPlugin().getPanel().importBCF();
            }
            else if (dialog.isFromBCFConnector())
            {
                BCFAccessor bcfAccessor = PresentationPlugin.getInstance().getBCFAccessor();
                // With no accessor, nothing happens and no presentation is created.
                if (bcfAccessor != null)
                {
                    Action synchronize = bcfAccessor.getSynchronizeAction();
                    Presentation newPresentation = createNewPresentation(name, prefix, false);
                    // Synchronizes only when a presentation was created (non-blank name) and the
                    // accessor offers an action, which is invoked with a null event.
                    if (newPresentation != null && synchronize != null)
                        synchronize.actionPerformed(null);

                }
            }
            else if (dialog.isFromExcel())
            {
                // The Excel path does not use the entered name or prefix.
                PresentationPluginPanel presentationPanel = getPlugin().getPanel();
                presentationPanel.importExcel();
                presentationPanel.getListModel().updateSlideList();
            }
            else if (dialog.isFromITO())
            {
                ItoSettings ito = dialog.getSelectedITO();
                
                int itoRows = ito.getRows().length;
                Container parent = isListVisible ? presentationList : panel;
                
                ArrayList<RelationColumn> itoColumns = PresentationFromITOTask.getRelationColumns(ito);

                // Refuses when there are more than 1000 rows and either there are no relation
                // columns or they would yield more than 1000 slides. For example, 1500 rows with
                // no columns shows the message, 1500 rows whose columns give 200 slides goes
                // ahead, and 800 rows always goes ahead.
                if (itoRows > 1000 && (itoColumns.size() == 0  ||
                        NewPresentationFromITODialog.getRelationSlideCount(ito, itoColumns) > 1000))
                {
                    String message = plugin.getString("NewPresentationAction.CancelMsg", itoRows);
                    String title = plugin.getString("NewPresentationFromITODialog.TITLE", ito.getDisplayName());
                    
                    JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
                            message, title, JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    String itoName = ito.getDisplayName();
                    // Caps the shown name at 40 characters: the first 37 characters plus "...".
                    if (itoName.length() > 40)
                        itoName = itoName.substring(0, 37) + "...";
                    
                    NewPresentationFromITODialog dlg = new NewPresentationFromITODialog(ito, itoName);            
                    Ui.centerInContainer(dlg, parent);
    
                    dlg.setVisible(true);
                    if (dlg.getButton() == OkCancelDialog.OK_BUTTON)
                    {
                        try
                        {
                            // Pauses the calling thread for 300 ms; an interrupt is ignored.
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e1)
                        {
                        }
                        PresentationFromItoParameters params = dlg.getParameters();
                        // The name and prefix from the first dialog override whatever the ITO
                        // dialog's parameters held.
                        params.setPresentationName(name);
                        params.setPrefix(prefix);
                        
                        PresentationFromITOTask task = new PresentationFromITOTask(params); 
                        // The task runs on its own named thread, so performAction returns without
                        // waiting for it.
                        Thread thread = new Thread(task, "PresentationFromITOTask");
                        thread.start();
                    }
                }
            }
            else // from ruleset
            {
                // Created without a slide, then filled by converting the chosen rulesets with any
                // problems from the dialog.
                final Presentation presentation = createNewPresentation(name, prefix, false);
                ConvertToPresentationAction.convertToPresentation(presentation, dialog.getRuleSets(), problems);
            }
        }
    }

    public Presentation createNewPresentation(final String name, final String trackingIDPrefix, boolean addOneSlide)
    {
        Presentation presentation = null;
        // Null or whitespace-only names, such as "  ", give null and leave the panel unchanged.
        if (name != null && name.trim().length() > 0)
        {
            PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
            presentation = panel.newPresentation(name, trackingIDPrefix, addOneSlide);
            // creating a new presentation leaves the model marked as unmodified
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
        }
        return presentation;
    }

    /**
     * The action does not react to plugin state changes.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
    }

}
