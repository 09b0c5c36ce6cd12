/*
 * Removes paint either from the current selection or from the components visible in the scene,
 * depending on the flag given at construction. When there is nothing to act on it shows an
 * information dialog later on the event thread instead of changing anything; otherwise it hands
 * the components to PaintUtils.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action to remove paint from the selected or the visible components.
 */
final class RemovePaintAction extends ThreeDViewAction {

    private static final long serialVersionUID = 1L;
    private final boolean selected;

    RemovePaintAction(ThreeDView view, boolean selected) {
        // The flag picks the resource key and, through it, the action's name and description.
        super(view, selected ? "RemovePaintFromSelectedAction" : "RemovePaintFromVisibleAction", 1);
        this.selected = selected;
    }

    @Override
    public void performAction(ActionEvent e) {
        Collection<IComponent> components;
        if (selected) {
            components = SelectionPlugin.getInstance().getSelection();
        } else {
            components = new ArrayList<>();
            Java3dPlugin.getInstance().getSceneModel().getVisible(components, true);
        }
        if (components.isEmpty()) {
            // Deferred with invokeLater so the message dialog is shown after the current event
            // finishes, using the action's short description as its title.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    String title = (String) getValue(Action.SHORT_DESCRIPTION);
                    String message = Java3dPlugin.getInstance().getString(
                            selected ? "PaintNothingSelected.MESSAGE" : "PaintNothingVisible.MESSAGE");
                    JOptionPane.showMessageDialog(view.getCanvasPanel(), message, title,
                            JOptionPane.INFORMATION_MESSAGE);
                }
            });
        } else {
            PaintUtils.removePaint(components);
        }
    }
}
