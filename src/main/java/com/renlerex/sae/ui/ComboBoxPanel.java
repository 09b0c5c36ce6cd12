/*
 * Pairs a combo box with a dots button that opens a dialog supplied by a subclass. The combo box
 * model is backed by a Vector, and the addItem override drops null and duplicate entries. Every
 * selection is fed back through addItem, so chosen or typed values collect once each. Pressing the
 * button gets the dialog through getDialog, which holds it only by a weak reference and calls
 * createDialog again once it has been collected. It then calls dialogOkPressed if the dialog
 * closed with OK.
 */
package com.renlerex.sae.ui;

import com.renlerex.icons.Icons;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public abstract class ComboBoxPanel extends JPanel
{

    private static final long serialVersionUID = 1L;
    
	private final JComboBox jComboBox;
	private final JButton jButton;
	/**
	 * Shared with the DefaultComboBoxModel, which holds this Vector as its list, so the duplicate
	 * check in addItem sees the model's current entries.
	 */
	private final Vector comboBoxValues;
    private ActionListener buttonListener = null;
    /** Dots button icon */
	private static ImageIcon dotsIcon = null;
    private WeakReference dialogReference = null;

	
	public ComboBoxPanel(boolean editable)
	{
		super();
		
		comboBoxValues = new Vector();
		
		jComboBox = new JComboBox(
            new DefaultComboBoxModel(comboBoxValues))
        {
			private static final long serialVersionUID = 1L;

			// Skips null and any value equal to an entry already present; selecting "A" twice
			// leaves one "A" in the list.
			public void addItem(Object object)
			{
				if (object != null && !comboBoxValues.contains(object))
				    super.addItem(object);
			}
		};
		
		jComboBox.setEditable(editable);
		jComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED events matter; in an editable box this is how typed text joins the
				// list, and the addItem override keeps it from doubling.
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					final Object selected = jComboBox.getSelectedItem();
					jComboBox.addItem(selected);
				}
			}
		});

		jButton = new JButton();
		jButton.setMargin(new Insets(0, 0, 0, 0));
        jButton.setFocusPainted(false);     
        // Loaded on the first construction and then shared by every panel, since the field is
        // static.
        if (dotsIcon == null)
            dotsIcon = Icons.getIcon("/icons/toolbar/dots_16x16.png");
        jButton.setIcon(dotsIcon);
			
		jButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonPressed();
			}
		});
		
		initialize();
	}

    /**
     * Sets the action listener which is notified when the "more" (dots) button is pressed. 
     */
    public void setButtonListener(ActionListener buttonListener)
    {
        this.buttonListener = buttonListener;
    }

    /**
     * After setVisible returns, the dialog's getButton result decides whether dialogOkPressed
     * runs; any other result does nothing further.
     */
    protected void buttonPressed()
    {
         final OkCancelDialog dialog = getDialog();
         dialog.setLocationRelativeTo(jButton);
         // Called with a null event, so the listener must not read its source.
         if (buttonListener != null)
         {
             // the listener is notified before the dialog is shown
             buttonListener.actionPerformed(null);
         }
         dialog.setVisible(true);
         if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
             dialogOkPressed();
         // dialogOkPressed reads the dialog through getDialog, so it must stay reachable until then.
         java.lang.ref.Reference.reachabilityFence(dialog);
         
    }

	/**
	 * Column 0 takes all extra width and stretches horizontally; the button in column 1 only
	 * stretches vertically to the row height.
	 */
	private void initialize()
	{
		GridBagConstraints gridBagConstraintsButton = new GridBagConstraints();
		GridBagConstraints gridBagConstraintsComboBox = new GridBagConstraints();
		
		setLayout(new GridBagLayout());
		
		// Combo box
		gridBagConstraintsComboBox.gridx = 0;
		gridBagConstraintsComboBox.gridy = 0;
		gridBagConstraintsComboBox.weightx = 1.0;
		gridBagConstraintsComboBox.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraintsComboBox.insets = new Insets(0, 0, 0, 0);
		gridBagConstraintsComboBox.anchor = GridBagConstraints.NORTHWEST;
	
		// Dots button
		gridBagConstraintsButton.gridx = 1;
		gridBagConstraintsButton.gridy = 0;
		gridBagConstraintsButton.fill = GridBagConstraints.VERTICAL;
		gridBagConstraintsButton.insets = new Insets(0, 0, 0, 0);
		gridBagConstraintsButton.anchor = GridBagConstraints.NORTHWEST;

		add(jComboBox, gridBagConstraintsComboBox);
		add(jButton, gridBagConstraintsButton);		
	}

	public JComboBox getJComboBox()
	{
		return jComboBox;
	}

	public JButton getJButton()
	{
		return jButton;
	}

	public Object getSelectedItem()
	{
		return getJComboBox().getSelectedItem();
	}
    

    protected abstract OkCancelDialog createDialog();
    protected abstract void dialogOkPressed();
    
    
    /**
     * Example: the first call creates and caches a dialog; if nothing else holds it and it is
     * collected, the next call builds a fresh one, so state kept only in the dialog is lost.
     */
    protected OkCancelDialog getDialog()
    {
        OkCancelDialog dialog = null;
        if(dialogReference != null)
            dialog = (OkCancelDialog)dialogReference.get();
        if(dialog == null)
        {
            dialog = createDialog();
            dialogReference = new WeakReference(dialog);
        }
        return dialog;
    }

}
