package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * An abstract implementation of SafAction that retrieves the Selection in a
 * worker thread and passes it to actionPerformed().
 * If you need the Selection inside action use this class.
 */
public abstract class SelectionAction extends AbstractSafAction
{
    /**
     * Standard constructor for the SAF Action.
     */
    protected SelectionAction(String name, String description, String iconName,
        ResourceBundle resources, int enabledModules)
    {
        // All arguments are passed straight to the SAF action base class.
        super(name, description, iconName, resources, enabledModules);
    }

    /**
     * The actionPerformed() method is used for performing the performAction with different args.
     *
     * @param e The action event. Can contain some details of the current state of the GUI.
     * @param selection The collection of selected objects.
     */
    public abstract void actionPerformed(ActionEvent e, Collection selection);

    /**
     * Runs the action in a separate worker thread.
     */
    @Override
    public void performAction(final ActionEvent e)
    {
        SwingWorker worker = new SwingWorker("Selection")
        {
            @Override
            public Object construct()
            {
                // The selection is read when the worker runs, which can be after the triggering
                // event.
                actionPerformed(e, SelectionPlugin.getInstance().getSelection());
                return null;
            }
        };
        worker.start();
    }
}
