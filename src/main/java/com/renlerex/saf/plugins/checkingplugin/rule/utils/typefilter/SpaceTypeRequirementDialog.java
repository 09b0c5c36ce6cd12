/*
 * Lays out a form of three labelled text fields for a space filter's type, name and number above
 * an OK and Cancel button row, and fills the fields from the filter given to the constructor. Both
 * buttons only hide the dialog; the caller tells them apart by adding its own listeners to
 * okButton and cancelButton, and on OK calls getFilter to build a new SpaceTypeFilter from the
 * current field texts. Neither button disposes the dialog, so the caller must do it.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.CenteredDialog;
import com.renlerex.sae.util.LocalizedString;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 
 * Provides UI for editing an instance of {@link SpaceTypeFilter}.
 * User can edit the type, name and the number of the filter.
 *
 */
public class SpaceTypeRequirementDialog extends CenteredDialog 
{
    private static final long serialVersionUID = 1L;

    /**
     * Each label and tooltip text starts with only an English value; the static block below adds
     * the "fi" value before any instance field reads them through getValue.
     */
    private static final LocalizedString spaceType = new LocalizedString( "en", "Space Type" );
    private static final LocalizedString spaceTypeTooltip = new LocalizedString( "en", "Type of required space. Asterisk (*) can be used as a wild char character." );
    private static final LocalizedString spaceName = new LocalizedString( "en", "Space Name" );
    private static final LocalizedString spaceNameTooltip = new LocalizedString( "en", "Name of required space. Asterisk (*) can be used as a wild char character." );
    private static final LocalizedString spaceNumber = new LocalizedString( "en", "Space Number" );
    private static final LocalizedString spaceNumberTooltip = new LocalizedString( "en", "Number of required space. Asterisk (*) can be used as a wild char character." );
    
    /**
     * These are package-visible so an outside editor can add its own listeners. They are only
     * created in getBottomPanel during construction.
     */
    JButton okButton;
    JButton cancelButton;
    
    static {
	// Static initializers run once when the class loads, so these values exist before the label
	// fields below are built.
	spaceType.addValue( "fi", "Tilatyyppi" );
	spaceTypeTooltip.addValue( "fi", "Vaadittavan tilan tyyppi. Tähti (*) tarkoittaa nollaa tai useampaa merkkiä." );
	spaceName.addValue( "fi", "Tilan nimi" );
	spaceNameTooltip.addValue( "fi", "Vaadittavan tilan nimi. Tähti (*) tarkoittaa nollaa tai useampaa merkkiä." );
	spaceNumber.addValue( "fi", "Tilan numero" );
	spaceNumberTooltip.addValue( "fi", "Vaadittavan tilan numero. Tähti (*) tarkoittaa nollaa tai useampaa merkkiä." );
    }
    
    private JLabel spaceTypeLabel = new JLabel( spaceType.getValue() );
    private JLabel spaceNameLabel = new JLabel( spaceName.getValue() );
    private JLabel spaceNumberLabel = new JLabel( spaceNumber.getValue() );

    private JTextField spaceNameField = new JTextField();
    private JTextField spaceNumberField = new JTextField();
    private JTextField spaceTypeField = new JTextField();
    
    /**
     * Holds the filter shown when the dialog opened; getFilter replaces it with a newly built one.
     */
    private SpaceTypeFilter filter;
    
    
    
    /**
     * Constructor creating instance of the dialog.
     * @param owner Frame owning this dialog.
     * @param filter space type filter to edit, if this is non null.  
     */
    public SpaceTypeRequirementDialog( Frame owner, SpaceTypeFilter filter) 
    {
	super(owner);
	
	this.filter = filter;
	
	// Two-column grid: labels sit in column 0 with no weight, and fields sit in column 1 with
	// weightx 1 and horizontal fill so they take all extra width. The button row at row 3 spans
	// both columns.
	getContentPane().setLayout(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        int column = 0;
        getContentPane().add( spaceTypeLabel, new GridBagConstraints( column, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        getContentPane().add( spaceNameLabel, new GridBagConstraints( column, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        getContentPane().add( spaceNumberLabel, new GridBagConstraints( column, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        

	// add text fields
        column++;
        getContentPane().add( spaceTypeField, new GridBagConstraints( column, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        getContentPane().add( spaceNameField, new GridBagConstraints( column, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        getContentPane().add( spaceNumberField, new GridBagConstraints( column, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );

        // add ok and cancel buttons
        getContentPane().add(getBottomPanel(), new GridBagConstraints(0, 3, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
	
        // Initialize values, from filter, if given
        if (filter != null )
        { 
	    // Null properties show as empty text, and getFilter later turns empty text back into null,
	    // so an unset property stays unset after OK.
	    spaceTypeField.setText( filter.getTargetType() != null ? filter.getTargetType().toString() : "" );	              
		
	    spaceNameField.setText( filter.getName() != null ? filter.getName() : ""  );
	    spaceNumberField.setText( filter.getNumber() != null ? filter.getNumber() : "" );
	}

	// Packing after the fields have their text lets the dialog size itself to the content.
	pack();
    }
    
    private JPanel getBottomPanel()
    {
	JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel();
        // Placing the inner panel at the east side keeps the buttons right-aligned as the dialog
        // widens.
        bottomPanel.add(panel, BorderLayout.EAST);

        okButton = new JButton(new OkAction());

        cancelButton = new JButton(new CancelAction());

        panel.add(okButton);
        panel.add(cancelButton);
	
	return bottomPanel;
    }    
    
    /**
     * Returns filter, with values from UI components.
     * @return filter with values from UI components. 
     * Never null, note that also empty filter, without any restriction for accepted entity is returned, if all text fields are left empty.
     */
    SpaceTypeFilter getFilter()
    {
	// The SpaceTypeFilter constructor maps empty texts to null and trims the type, while name and
	// number are kept as typed. For example, fields "", "Office*" and "" give a filter that
	// restricts only the name. Each call builds a new instance.
	this.filter = new SpaceTypeFilter( spaceTypeField.getText(), spaceNameField.getText(), spaceNumberField.getText() );		
	return this.filter;
    }	   
    
    private class OkAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        OkAction()
        {
            putValue(Action.NAME, SaeRes.getString("OK"));
        }

        public void actionPerformed(ActionEvent e)
        {
            // Only hides the dialog; the listener the caller added on okButton decides what OK
            // means and reads the result through getFilter.
            setVisible(false);
        }
    }

    private class CancelAction extends AbstractAction
    {

	private static final long serialVersionUID = 1L;

	CancelAction()
	{
	    putValue(Action.NAME, SaeRes.getString("CANCEL"));
	}

	public void actionPerformed(ActionEvent e)
	{
	    // Behaves like OK; only the caller's listener, which checks the event source, makes Cancel
	    // discard the input.
	    setVisible(false);
	}
    }
}
