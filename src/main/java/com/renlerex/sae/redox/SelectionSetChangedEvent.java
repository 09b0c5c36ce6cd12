package com.renlerex.sae.redox;

import java.util.EventObject;

/**
 * Event describing a change to a {@link SelectionSet}
 * 
 */
public class SelectionSetChangedEvent extends EventObject {

	private int change = -1;
	
	/**
	 * Change indicating objects were added to selection
	 */
	public final static int OBJECTS_ADDED = 0;
	
	/**
	 * Change indicating objects were removed from the selection.
	 */
	public final static int OBJECTS_REMOVED = 1;
	
	/**
	 * Construct a new instance of SelectionSetChangedEvent
	 * @param source the selection set that changed
	 * @param change the change type
	 */
	public SelectionSetChangedEvent(SelectionSet source, int change) {
		super(source);
		this.change = change;
	}

	/**
	 * Get the SelectionSet that changed.
	 * @return SelectionSet
	 */
	public SelectionSet getSelectionSet() {
		return (SelectionSet)getSource();
	}

	/**
	 * Returns change type for this event.
	 * 
	 * @return Change indicator.
	 */
	public int getStateChange() {
		return change;
	}
	
}
