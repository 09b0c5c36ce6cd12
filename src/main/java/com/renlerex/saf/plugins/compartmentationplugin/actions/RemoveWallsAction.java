/*
 * Mirrors the add-walls action but removes the selected walls and columns from the
 * compartmentation panel's current selection. A SwingWorker gathers the selection and passes it to
 * removeFromSelected. When a model is loaded but nothing suitable is selected, it shows an
 * information message instead. With no model loaded it does nothing, and it ignores plugin events.
 */
package com.renlerex.saf.plugins.compartmentationplugin.actions;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * This action removes all selected walls and columns from the current selection in the compartmentation panel's table.
 */
public final class RemoveWallsAction
    extends AbstractPluginAction<CompartmentationPlugin>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new <code>RemoveWallsAction</code>
     *
     * @param plugin The plugin this action belongs to.
     */
    public RemoveWallsAction(CompartmentationPlugin plugin)
    {
        // "RemoveWallsAction" is the key prefix this action passes to its base class.
        super(plugin, "RemoveWallsAction", 1);
    }

    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
    }

    @Override
    public void performAction(final ActionEvent e)
    {
        SwingWorker worker = new SwingWorker("Remove walls")
        {
            @Override
            public Object construct()
            {
                Model model = ProductModelFactory.getInstance().getModel();

                if (model != null)
                {
                    // A TreeSet removes duplicates and sorts the elements by SElement's natural
                    // ordering before they are handed to the panel.
                    TreeSet<SElement> boundings = new TreeSet<>();

                    for (IComponent selected : SelectionPlugin.getInstance().getSelection())
                    {
                        // Walls and columns share the SElement cast; any other selected component
                        // is skipped.
                        if ((selected instanceof SWall) ||
                            (selected instanceof SColumn))
                        {
                            boundings.add((SElement) selected);
                        }
                    }
                    // removeFromSelected is called only with a non-empty set; otherwise the user
                    // is told to select walls.
                    if (!boundings.isEmpty())
                    {
                        RemoveWallsAction.this.getPlugin().getPanel().removeFromSelected(boundings);
                    }
                    else
                    {
                        CompartmentationPlugin plugin = RemoveWallsAction.this.getPlugin();

                        // Show error message.
                        String title = plugin.getString("RemoveWallsAction.FAILED_TITLE");
                        String message = plugin.getString("RemoveWallsAction.PLEASE_SELECT_WALLS");

                        // The event's window is the message parent, which is why the event
                        // parameter is declared final for the anonymous worker.
                        JOptionPane.showMessageDialog(AbstractSafAction.getWindowComponentFromEvent(e),
                                                      message,
                                                      title,
                                                      JOptionPane.INFORMATION_MESSAGE);
                    }
                }

                // No result is produced; the removal and the message are the whole effect.
                return null;
            }
        };

        // Starting the worker runs construct, which does all the work.
        worker.start();
    }
}
