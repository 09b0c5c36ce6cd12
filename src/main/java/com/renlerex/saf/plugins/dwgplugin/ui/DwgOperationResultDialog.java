/*
 * Shows the text of a finished DWG operation in a non-modal, fixed-size dialog owned by the
 * application frame. The layout is a header label with a tooltip, a read-only, non-wrapping text
 * area in a scroll pane, and a close button. The text area's visible height depends on the number
 * of newlines, up to eight. Closing only hides the dialog.
 */
package com.renlerex.saf.plugins.dwgplugin.ui;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class DwgOperationResultDialog
	extends JDialog
{
	
	private static final long serialVersionUID = 1L;
	
	
	private JButton closeButton = null;
	private JTextArea resultArea = null;
	
	
	public DwgOperationResultDialog( final StringBuffer resultBuffer )
	{
		// Passing false makes the dialog non-modal, so the user can keep working in the main frame
		// while it is open.
		super( Application.getApplication().getFrame(), false );
		
		final ResourceBundle res = DwgPlugin.getInstance().getResources();
		String text = res.getString( "DwgOperationResultDialog.TITLE" );
		this.setTitle( text );
		this.setResizable( false );
    	
    	GridBagConstraints gbc = new GridBagConstraints(
    		0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
    		GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 10 ), 0, 0 );
    	
    	JPanel mainPanel = new JPanel( new GridBagLayout() );
    	
    	text = res.getString( "DwgOperationResultDialog.Header.Name" );
    	JLabel headerLabel = new JLabel( text );
    	text = res.getString( "DwgOperationResultDialog.Header.Tooltip" );
    	headerLabel.setToolTipText( text );
    	mainPanel.add( headerLabel, gbc );
    	++gbc.gridy;
    	
    	resultArea = new JTextArea();
    	// Uses the label's font so the result text matches the header instead of the text area's
    	// default font.
    	resultArea.setFont( headerLabel.getFont() );
    	resultArea.setEditable( false );
    	resultArea.setLineWrap( false );
    	text = resultBuffer.toString();
    	resultArea.setText( text );
    	// Visible rows, at most 8
    	int c = 0;
    	int rows = -1;
    	while( c != -1 && ++rows < 8 )
    	{
    		c = text.indexOf( '\n', c );
    		if( c != -1 )
    		{
    			++c;
    		}
    	}
    	resultArea.setRows( rows );
    	JScrollPane resultScrollPane = new JScrollPane( resultArea );
    	resultScrollPane.setVerticalScrollBarPolicy(
    		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
    	mainPanel.add( resultScrollPane, gbc );
    	++gbc.gridy;
    	
    	// These edits change the Insets object shared with the earlier components, but they keep
    	// their spacing because GridBagLayout copies the constraints when a component is added.
    	gbc.insets.top = 5;
    	gbc.insets.bottom = 10;
    	gbc.weightx = 0;
    	gbc.fill = GridBagConstraints.NONE;
    	gbc.anchor = GridBagConstraints.CENTER;
    	CloseAction closeAction = new CloseAction(
    		"DwgOperationResultDialog.CloseAction", res, this );
    	closeButton = new JButton( closeAction );
    	mainPanel.add( closeButton, gbc );
    	
    	this.setContentPane( mainPanel );
    	// With resizing disabled, the size that pack() computes from the preferred sizes is the
    	// dialog's final size.
    	this.pack();
	}
	
	
	/**
	 * Bound to the dialog it closes; it only hides it, so the same dialog object can be shown
	 * again.
	 */
	private static class CloseAction
		extends AbstractSafAction
	{
		
		private static final long serialVersionUID = 1L;
		
		
		private final JDialog operationResultDialog;
		
		protected CloseAction(
			final String key,
			final ResourceBundle res,
			final JDialog dlg )
		{
			super( key, res, 0 );
			this.setEnabled( true );
			this.operationResultDialog = dlg;
		}

		
		@Override
		public void performAction( final ActionEvent e )
		{
			this.operationResultDialog.setVisible( false );
		}
		
	}
	
}
