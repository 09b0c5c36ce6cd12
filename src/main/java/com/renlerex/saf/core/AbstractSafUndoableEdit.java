package com.renlerex.saf.core;

import javax.swing.Action;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * Abstract class for representing reusable undoable state changes within the application.
 *
 */
public abstract class AbstractSafUndoableEdit extends AbstractUndoableEdit
{
	private static final long serialVersionUID = 1L;
	private final String name;

	/**
	 * Creates a new {@code AbstractSafUndoableEdit} with the given name.
	 *
	 * @param name the name of the edit
	 */
	public AbstractSafUndoableEdit( final String name )
	{
		this.name = name;
	}

	/**
	 * Creates a new {@code AbstractSafUndoableEdit} with the name of the given action.
	 *
	 * @param action the action for which edit is performed.
	 */
	public AbstractSafUndoableEdit( final AbstractSafAction action )
	{
		// The action must have a NAME, or endsWith throws NullPointerException. A trailing
		// ellipsis is dropped, so "Export..." becomes "Export".
		String tmp = (String) action.getValue( Action.NAME );
		if ( tmp.endsWith( "..." ) )
		{
			tmp = tmp.substring( 0, tmp.length() - 3 );
		}
		this.name = tmp;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPresentationName()
	{
		// Returns the name as given, which may be null for the string constructor.
		return name;
	}

	/**
	 * Checks if the edit is still valid to be used with undo and redo.
	 * This is useful for performing additional checks on e.g. given model elements.
	 *
	 * @return if the edit is still valid
	 */
	public abstract boolean isValid();
}
