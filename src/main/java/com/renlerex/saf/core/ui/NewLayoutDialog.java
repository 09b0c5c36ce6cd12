/*
 * Asks the user for the name of a new view layout in the given perspective and adds it. The OK
 * button stays disabled until the trimmed text is non-empty and matches no existing layout's
 * display name, ignoring case. Pressing Enter with such a name confirms at once. On confirm the
 * name is checked again: a duplicate brings up a warning, and otherwise a new ViewLayout is added
 * to the perspective panel and selected.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Perspective;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewLayoutDialog extends OkCancelDialog
{
	private static final long serialVersionUID = 1L;

	public JTextField textField = new JTextField();
	private Perspective perspective;
	private PerspectivePanel panel;

	public NewLayoutDialog( Perspective perspective )
	{
		super( Application.getResources().getString(
				"NewLayoutDialog.title" ) ); //$NON-NLS-1$

		this.perspective = perspective;
		panel = perspective.getPerspectivePanel();
		initialize();
	}

	/**
	 * setVisible, richtiger Focus bei Eingabe
	 */
	@Override
	public void setVisible( boolean b )
	{
		super.setVisible( b );
		// Puts keyboard focus in the name field after showing, so the user can type straight away.
		textField.requestFocusInWindow();
	}

	@Override
	protected JComponent getCustomComponent()
	{
		// This local panel holds only the text field, and it hides the field of the same name,
		// which refers to the perspective panel.
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints( 0, // Spalte,
				0, // Zeile
				1, // Spaltenbreite
				1, // Zeilenbreite
				1.0, // horizontale Zellerweiterung
				1.0, // vertikale Zellerweiterung
				GridBagConstraints.NORTHWEST, // Constraint (18= Links/Oben)
				GridBagConstraints.HORIZONTAL, // Constraint (2= Horizontal)
				new Insets( 0, 0, 0, 0 ), 0, 0 );

		// Oeffne die perspektive nicht ohne neuen Layoutnamen (siehe
		// keyReleased in text-Feld)
		getOkButton().setEnabled( false );
		textField.addKeyListener( new KeyListener()
		{

			@Override
			public void keyTyped( KeyEvent e )
			{
				// nothing to do here
			}

			@Override
			public void keyReleased( KeyEvent e )
			{
				// The check runs on every key release, so typing "Main" when a layout "main"
				// exists keeps OK disabled and Enter does nothing.
				String name = textField.getText().trim();
				boolean stateForOk = ( name.length() != 0 ) ? isOkName( name )
						: false;

				if( stateForOk && e.getKeyCode() == KeyEvent.VK_ENTER )
				{
					okPressed();
				}

				// siehe oben
				getOkButton().setEnabled( stateForOk );
			}

			@Override
			public void keyPressed( KeyEvent e )
			{
				// nothing to do here
			}
		} );

		panel.add( textField, gbc );

		return panel;
	}

	private boolean isOkName( String layoutName )
	{
		Vector<ViewLayout> l = perspective.getPerspectivePanel()
				.getViewLayouts();
		// A linear scan in which the first display name that is equal, ignoring case, makes the
		// name unavailable.
		for( ViewLayout viewLayout : l )
		{
			if( layoutName.equalsIgnoreCase( viewLayout.getDisplayName() ) )
			{
				return false;
			}
		}
		return true;
	}

	@Override
	protected void okPressed()
	{
		// The base class's OK handling runs before the checks, so it happens even when a duplicate
		// name then stops the layout from being added.
		super.okPressed();

		// Bezeichnung
		String layoutName = textField.getText().trim();

		// pruefe, ob bereits ein Layout mit dem Namen existiert
		if( ( layoutName != null ) && ( layoutName.length() >= 0 ) )
		{
			if( ( !isOkName( layoutName ) ) )
			{

				Object[] existingName = { layoutName };
				ResourceBundle res = Application.getResources();

				// Gib Fehlermeldung aus
				String message = MessageFormat.format(
						res.getString( "Perspective.message" ), existingName ); //$NON-NLS-1$

				JOptionPane.showMessageDialog( panel, message, " ", //$NON-NLS-1$
						JOptionPane.WARNING_MESSAGE );
				return;
			}
		}

		if( layoutName != null && layoutName.length() > 0 )
		{
			// Hinzufuegen des Layouts und Setzen als das naechste selektierte
			// Layout
			ViewLayout viewLayout = new ViewLayout( layoutName, null );
			// Adding the layout and then selecting it makes the new layout the current one in the
			// panel.
			panel.addViewLayout( viewLayout );
			panel.setSelectedLayout( viewLayout );
		}
	}

}
