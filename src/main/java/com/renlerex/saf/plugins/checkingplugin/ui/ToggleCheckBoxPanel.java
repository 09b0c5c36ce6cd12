/*
 * Shows a toggle action as a row made of the action's disable icon on the left and a check box on
 * the right. The check box is bound to the action and uses the action's button model, so its
 * checked state follows every other control that shares that model.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.ui.AbstractToggleAction;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ToggleCheckBoxPanel
      extends JPanel
{
    private static final long serialVersionUID = 1L;
    private final AbstractToggleAction toggleAction;
    private final JCheckBox            checkBox;

    ToggleCheckBoxPanel( AbstractToggleAction toggleAction )
    {
        this.toggleAction = toggleAction;
        setLayout( new BorderLayout() );
        JLabel label = new JLabel( toggleAction.getDisableIcon() );

        this.checkBox = new JCheckBox( this.toggleAction );
        // The shared model replaces the check box's default model, so the check box never keeps a
        // toggle state of its own.
        this.checkBox.setModel( toggleAction.getButtonModel() );
        add( label, BorderLayout.WEST );
        add( this.checkBox, BorderLayout.EAST );
    }
    
    JCheckBox getCheckBox()
    {
        return this.checkBox;
    }
}
