package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.Application;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * A general purpose action to fold up and down a component. The state of the
 * action is determined using the component's visibility.
 * 
 */
public class FoldComponentAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Resolved once at class load. A missing resource key makes class initialisation fail.
	 */
	private static final String foldUpName = Application.getResources()
			.getString( "FoldUpAction.NAME" ); //$NON-NLS-1$
	private static final String foldUpDesc = Application.getResources()
			.getString( "FoldUpAction.SHORT_DESCRIPTION" ); //$NON-NLS-1$
	private static final ImageIcon foldUpIcon = new ImageIcon(
			FoldComponentAction.class
					.getResource( Application.getResources()
							.getString( "FoldUpAction.SMALL_ICON" ) ) ); //$NON-NLS-1$

	private static final String foldDownName = Application.getResources()
			.getString( "FoldDownAction.NAME" ); //$NON-NLS-1$
	private static final String foldDownDesc = Application.getResources()
			.getString( "FoldDownAction.SHORT_DESCRIPTION" ); //$NON-NLS-1$
	private static final ImageIcon foldDownIcon = new ImageIcon(
			FoldComponentAction.class
					.getResource( Application.getResources()
							.getString( "FoldDownAction.SMALL_ICON" ) ) ); //$NON-NLS-1$

	private final Component component;

	/**
	 * Constructs a new action for folding/unfolding the specified
	 * <code>component</code>.
	 * 
	 * @param component
	 *            Component that this action handles.
	 */
	protected FoldComponentAction( Component component )
	{
		this.component = component;
		setEnabled( true );
		putValues();
	}

	/**
	 * Shows the action the next invocation will perform: a visible component offers fold up, a
	 * hidden one offers fold down. Visibility changed elsewhere is not reflected until this runs
	 * again.
	 */
	private void putValues()
	{
		if( component.isVisible() )
		{
			putValue( Action.NAME, foldUpName );
			putValue( Action.SHORT_DESCRIPTION, foldUpDesc );
			putValue( Action.SMALL_ICON, foldUpIcon );
		} else
		{
			putValue( Action.NAME, foldDownName );
			putValue( Action.SHORT_DESCRIPTION, foldDownDesc );
			putValue( Action.SMALL_ICON, foldDownIcon );
		}
	}

	/**
	 * Sets the visibility state of the component.
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Toggles first, then refreshes the labels so they match the new state.
		component.setVisible( !component.isVisible() );
		putValues();
	}
}
