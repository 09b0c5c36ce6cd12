/*
 * Lays out radio buttons in one column or one row of a GridBagLayout and joins them in a single
 * ButtonGroup so only one can be selected. It then selects the given button or, failing that, the
 * first one. Later calls pass listener registration and enabling on to every button in the array
 * given at construction.
 */
package com.renlerex.saf.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public final class SafRadioButtonPanel
	extends JPanel {

	private static final long serialVersionUID = 1L;

	private final SafRadioButton[] buttons;

    //////////////////////////////////////////////////////////////////

    public SafRadioButtonPanel(SafRadioButton[] buttons,
            					SafRadioButton selectedButton, 
            					boolean awayFromBottom,
            					String optionalBorderText) {
        super(new GridBagLayout());
				
        this.buttons = buttons;
  
        if(optionalBorderText != null) {
        	setBorder(BorderFactory.createTitledBorder(optionalBorderText));
        }

        ButtonGroup buttonGroup= new ButtonGroup();
        // Each button sits at the top-left of its cell without stretching; a 5-pixel gap goes
        // below each button in a column, or to its right in a row.
        GridBagConstraints c = new GridBagConstraints(
				0, 0, 1, 1, 0, 0, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				awayFromBottom ? new Insets(0, 0, 5, 0) : new Insets(0, 0, 0, 5),
				0, 0);
        int index = 0;
        int lastIndex = buttons.length - 1;
        SafRadioButton selected = null;
        for(SafRadioButton button : buttons) {

			// The last button takes all spare space. With three buttons in a column, the third
			// gets weighty 1 and the group stays packed at the top.
			if (index == lastIndex) {
                if (awayFromBottom)
                    c.weighty = 1;
                else
                    c.weightx = 1;
            }
            if (awayFromBottom)
                c.gridy++;
            else
                c.gridx++;
            
            add(button, c);
            buttonGroup.add(button);

			if (button.equals(selectedButton)) {
                selected = button;
            	button.setSelected(true);
            }
            index++;
        }
        
        // With no match, for example when selectedButton is null, the first button is selected; an
        // empty array selects nothing.
        if (selected == null && buttons.length > 0)
            buttons[0].setSelected(true);
    }
    
	public void addItemListener(ItemListener il) {
		for(SafRadioButton button : buttons) {
            button.addItemListener(il);
        }
	}

	/**
	 * selectedButton must not be null; a button not in this panel leaves the selection unchanged.
	 */
	public void setSelectedButton(SafRadioButton selectedButton) {
        for(SafRadioButton button : buttons) {
            if(selectedButton.equals(button)) {
            	button.setSelected(true);
                return;
            }
        }
    }

    @Override
    public void setEnabled(boolean b) {
    	super.setEnabled(b);
    	for(SafRadioButton button : buttons) {
            button.setEnabled(b);
        }
    }
}
