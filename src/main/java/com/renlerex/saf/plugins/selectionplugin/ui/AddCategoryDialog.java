/*
 * Shows a one-field dialog for typing a new category name and records whether the user confirmed
 * it. The OK button starts disabled after initialize(). A document listener turns it on only while
 * the trimmed text is non-blank, and Enter in the field confirms under the same check. okPressed
 * stores the trimmed text, hides the dialog and raises the flag, so a caller reads
 * getOkButtonPressedCondition and then getCategoryInputText.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class AddCategoryDialog
    extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    private JTextField categoryInputField;

    /**
     * Set only in okPressed to the trimmed field text; it stays null if the dialog is closed any
     * other way.
     */
    private String categoryInputText;

    /**
     * Stays false unless okPressed ran, for example when the dialog is cancelled or closed.
     */
    private boolean isOkPressed = false;

    public boolean getOkButtonPressedCondition()
    {
        return this.isOkPressed;
    }

    public String getCategoryInputText()
    {
        return this.categoryInputText;
    }

    private void setCategoryInputText( String categoryInputText )
    {
        this.categoryInputText = categoryInputText;
    }

    public AddCategoryDialog()
    {
        super( SelectionPlugin.getInstance().getResources().getString( "AddCategoryTitle.NAME" ) );
        initialize();

        // Disabled after initialize() so the dialog opens with an empty field and no way to
        // confirm; the document listener enables it once text is typed.
        this.getOkButton().setEnabled( false );

        Ui.centerInContainer( this, Application.getApplication().getFrame() );

        // Fixes the width at 300 pixels but keeps the height computed from the content, then
        // pack() lays the dialog out at that size.
        this.setPreferredSize( new Dimension( 300, getPreferredSize().height ) );
        this.pack();

    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel( new GridBagLayout() );

        categoryInputField = new JTextField();
        categoryInputField.setPreferredSize(
            new Dimension( 300, categoryInputField.getPreferredSize().height ) );

        // These prevent the OK button from activating if the input is empty.
        categoryInputField.getDocument().addDocumentListener( new DocumentListener()
        {
            @Override
            public void insertUpdate( DocumentEvent e )
            {
                enableOkButton();
            }

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                enableOkButton();
            }

            @Override
            public void changedUpdate( DocumentEvent e )
            {
                enableOkButton();
            }
        } );

        // Pressing enter in the text field activates the OK button action.
        categoryInputField.addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyReleased( KeyEvent e )
            {
                // The blank check is repeated because Enter can arrive while the OK button is
                // disabled; text made only of spaces does nothing.
                if ( e.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    if ( !categoryInputField.getText().trim().isEmpty() )
                    {
                        okPressed();
                    }
                }
            }
        } );

        // The contents of panel are positioned according to constraints.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets( 5, 5, 0, 5 );
        gbc.ipadx = 0;
        gbc.ipady = 0;

        panel.add( categoryInputField, gbc );

        return panel;
    }

    @Override
    protected void okPressed()
    {
        // Trimming here means the stored value never has surrounding whitespace, e.g. "  Tools "
        // is returned as "Tools".
        setCategoryInputText( categoryInputField.getText().trim() );
        setVisible( false );
        isOkPressed = true;
    }

    private void enableOkButton()
    {
        // Re-evaluated on every document change: the button is enabled only when the trimmed text
        // has at least one character, so deleting back to spaces disables it again.
        getOkButton().setEnabled( !categoryInputField.getText().trim().isEmpty() );
    }
}
