/*
 * Undo action for a view's undo manager, bound to Ctrl+Z. After each update call, its label and
 * tooltip match the manager's current undo presentation name.
 */
package com.renlerex.saf.core;

import com.renlerex.sae.ui.Ui;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class UndoAction extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;

    static
    {
        // Swing's undoable edits build their undo presentation names from this UIManager key, so
        // the localized text starts the names that update shows.
        UIManager.put("AbstractUndoableEdit.undoText", Application.getResources().getString("UndoAction.NAME"));
    }

    private final IView view;

    protected UndoAction(IView view, int modules)
    {
        super("UndoAction", Application.getResources(), modules);

        this.view = view;

        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK, false));
        Ui.addAcceleratorToTooltip(this);
    }

    @Override
    public void performAction(ActionEvent e)
    {
        // UndoManager.undo throws when there is nothing to undo, so canUndo is checked first.
        if (isEnoughModules() && canBeEnabled())
        {
            view.getUndoManager().undo();
        }
    }

    @Override
    protected boolean canBeEnabled()
    {
        return view.getUndoManager().canUndo();
    }

    public void update()
    {
        setEnabled(true);

        String undoName = view.getUndoManager().getUndoPresentationName();
        putValue(NAME, undoName);
        putValue(SHORT_DESCRIPTION, undoName);
		
		Ui.addAcceleratorToTooltip(this);
    }
}
