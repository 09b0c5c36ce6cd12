/*
 * Menu action that writes the colours the 3D scene currently shows into the model materials, for
 * the selection or for every visible component, depending on a flag fixed at construction. An
 * empty set brings up an information dialog over the canvas and nothing is painted; otherwise the
 * set goes to PaintUtils.paintWithCurrentColor.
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

final class PaintWithColorAction extends ThreeDViewAction
{
    private static final long serialVersionUID = 1L;

    private final boolean selected;
    
    
    PaintWithColorAction(ThreeDView view, boolean selected)
    {
        // The flag picks the resource key that names this action.
        super(view,
              selected ? "PaintSelectedWithCurrentColorAction" :
                         "PaintVisibleWithCurrentColorAction",
              1);

        this.selected = selected;
    }

    
    @Override
    public void performAction(ActionEvent e)
    {
        Collection<IComponent> components;

        if (this.selected)
            components = SelectionPlugin.getInstance().getSelection();
        else
        {
            components  = new ArrayList<IComponent>();
            // getVisible fills the fresh list in place rather than returning one.
            Java3dPlugin.getInstance().getSceneModel().getVisible(components, true);
        }
 
        if (components.isEmpty())
        {
            // The dialog is deferred with invokeLater, so performAction returns before it appears.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {   
                    String shortDescription = (String) getValue(Action.SHORT_DESCRIPTION);
                    // The title comes from the action's short description and the message key
                    // follows the same flag as the constructor.
                    String message = Java3dPlugin.getInstance().getString(PaintWithColorAction.this.selected ? "PaintNothingSelected.MESSAGE" : "PaintNothingVisible.MESSAGE");
    
                    JOptionPane.showMessageDialog(PaintWithColorAction.this.view.getCanvasPanel(),
                                                  message,
                                                  shortDescription,
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
            });
           
            return;    
        }
            
        PaintUtils.paintWithCurrentColor(components);
    }
}
