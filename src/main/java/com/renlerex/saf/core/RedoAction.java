package com.renlerex.saf.core;

import com.renlerex.sae.ui.Ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Redo action for plugin usage. This action does not affect on the application level undo queue
 */
public final class RedoAction
    extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;

    /**
     * This is a bit offensive, since the property is global for UIManager and no other locale is
     * taken into account...
     * 
     * TODO: Add a function to deactivate global application-level redo, which enables us to handle
     * this issue locally.
     */
    static
    {
        // Runs once when the class loads and sets a global UIManager key, which affects redo names
        // for every undo manager.
        UIManager.put("AbstractUndoableEdit.redoText", Application.getResources().getString(
            "RedoAction.NAME"));
    }

    private final IView view;

    /**
     * Create a new redo action. It is used via running method update.
     * 
     * @param view A view that the action is associated to.
     * @param modules Redo action will be enabled when number of registered modules equal to this
     * value. The value can be used to present dependency between the plugin specific action and the
     * user interface state.
     */
    protected RedoAction(IView view, int modules)
    {
        super("RedoAction", Application.getResources(), modules);

        this.view = view;

        // Ctrl+Y, triggered on key press.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK,
            false));
        Ui.addAcceleratorToTooltip(this);
    }

    /*
     * @see com.renlerex.saf.core.AbstractSafAction#performAction(java.awt.event.ActionEvent)
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // Re-checks modules and redo availability, since the enabled state may be stale when the
        // action fires.
        if (isEnoughModules() && canBeEnabled())
        {
            view.getUndoManager().redo();
        }
    }

    /*
     * @see com.renlerex.saf.core.AbstractSafAction#canBeEnabled()
     */
    @Override
    protected boolean canBeEnabled()
    {
        return view.getUndoManager().canRedo();
    }

    /**
     * Update properties of the action
     */
    public void update()
    {
        // Enables unconditionally and takes the name from the undo manager. The accelerator is
        // re-added because the tooltip text was just replaced.
        setEnabled(true);
        String redoName = view.getUndoManager().getRedoPresentationName();

        putValue(Action.NAME, redoName);
        putValue(Action.SHORT_DESCRIPTION, redoName);
        Ui.addAcceleratorToTooltip(this);
    }
}
