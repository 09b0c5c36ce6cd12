package com.renlerex.saf.plugins.selectionplugin.actions;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.ui.ContainmentTree;
import com.renlerex.saf.plugins.selectionplugin.ui.SetShortNameDialog;

import java.awt.event.ActionEvent;
import java.util.Collection;

/**
 * Action that can be used for changing the short name of a model.
 */
public class SetShortNameAction extends AbstractSafAction
{
    /**
     * Serialization version for this serializable action type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The tree supplies the selected model and is used to position the dialog.
     */
    private final ContainmentTree tree;

    /**
     * The action for editing the short name for a model.
     *
     * @param tree the tree on which the action may operate.
     */
    public SetShortNameAction(ContainmentTree tree)
    {
        super("SetShortNameAction", SelectionPlugin.getInstance().getResources(), 1);
        this.tree = tree;
    }

    /**
     * Currently allows modification only one model at a time.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // Only SModel user objects of the tree selection are considered. With nothing selected,
        // the action does nothing.
        Collection modelNodes = tree.getSelectedUserObjects(false, SModel.class);
        if (!modelNodes.isEmpty())
        {
            // Get the model and initialize the dialog.
            SModel model = (SModel)modelNodes.iterator().next();
            SetShortNameDialog dialog = new SetShortNameDialog(model.getShortName(), tree);
            Ui.centerInContainer(dialog, tree);
            dialog.setVisible(true);
        }
    }
}
