package com.renlerex.sae.redox;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * A selected set is a collection of Entities (with no duplicates).
 * <p>
 * The SelectionSet acts as a HashSet regarding <code>add</code> && <code>remove</code> operations.
 * E.g. If the object that is added is already in the SelectionSet object, remove/add does not do anything.
 *
 * @param <T> Specific object type that will be contained in the set
 */
public class SelectionSet<T> extends HashSet<T> {
	
	static final long serialVersionUID = 4134013579178828341L;
	
	private String name;
	private transient Vector<SelectionSetChangedEventListener> selectionSetChangedEventListeners;
	

	/**
	 * Creates a new selection set containing the elements in selection.
	 * 
	 * @param selection A set of items which to be added on new created selection set.
	 */
	public SelectionSet (final Collection<T> selection) {
		super(selection);
	}

	/**
	 * Default constructor for the selection set.
	 * 
	 */
	public SelectionSet () {
		super();
	}
	
    /**
     * Set the name of the selection set. Names longer than 40 characters are truncated.
     * 
     * @param name The name of the selection set.
     */
	public void setName (String name) {
		if (name != null && name.length() > 40) {
			name = name.substring(0, 40);
		}
		this.name = name;
	}

    /**
     * Getter for the name of the selection set.
     * 
     * @return the name of the selection set. 
     */	
	public String getName () {
		return name;
	}
	
	
	public boolean add (final T object){
		boolean b = super.add(object);
		if(b) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_ADDED);
		}
		return b;
	}

	/**
	 * Clears the selection set.
	 *
	 */
	public void clear() {
		boolean notEmpty = size() > 0;
		super.clear();
		if (notEmpty) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_REMOVED);
		}
	}
	
	/**
	 * Removes all the elements that are contained in the specified collection from the selection set.
	 * 
	 * @param c Elements to remove from the selection set.
	 */
	public boolean removeAll(final Collection<?> c) {
		boolean b = super.removeAll(c);
		if(b) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_REMOVED);
		}
		return b;
	}
	
	public boolean addAll (final Collection<? extends T> c) {
		boolean modified = false;
		Iterator<? extends T> e = c.iterator();
		while (e.hasNext()) {
			if (super.add(e.next())) {
				modified = true;
			}
		}
		if (modified) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_ADDED);
		}
		return modified;
	}
	
	public boolean addAll (final Enumeration<T> enu) {
		boolean modified = false;
		while (enu.hasMoreElements()) {
			if (super.add(enu.nextElement())) {
				modified = true;
			}
		}
		if (modified) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_ADDED);
		}
		return modified;
	}

	private void fireChanges(int stateChange) {
		fireSelectionSetChanged(new SelectionSetChangedEvent(this, stateChange));
	}

	/**
	 * Removes all the elements of the enumeration from the selection set.
	 * 
	 * @param enu Elements to remove from the selection set.
	 * @return true if the content of selection set is modified.
	 */
	public boolean removeAll(final Enumeration<T> enu) {
		boolean modified = false;
		while (enu.hasMoreElements()) {
			if (super.remove(enu.nextElement())) {
				modified = true;
			}
		}
		if(modified) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_REMOVED);
		}
		return modified;
	}
	
	/**
	 * Removes all entities that are deleted.
	 * <p>
	 * Iterates over objects contained in the selection set and removes
	 * those objects that are deleted (have a deleted status).
	 * 
	 * @return true if the content of selection set is modified.
	 */
	public boolean removeDeletedEntities() {
		Iterator<T> elements = iterator();
		boolean modified = false;
		while (elements.hasNext()) {
			Object current = elements.next();
			if (current instanceof Item && ((Item)current).isDeleted()) {
				modified = true;
				elements.remove();
			}
		}		
		if(modified) {
			fireChanges(SelectionSetChangedEvent.OBJECTS_REMOVED);
		}
		return modified;
	}
	
	/**
	 * Removes the specified object from the selection set. If the object is a
	 * class, all elements that are instances of that class are removed instead.
	 * @param object which is the object to be removed
	 */
	public boolean remove(final Object object) {
		if (object instanceof Class) {
			Class<?> clazz = (Class<?>)object;
			Iterator<T> iter = iterator();
			boolean status = false;
			while (iter.hasNext()) {
				Object current = iter.next();
				if (clazz.isAssignableFrom(current.getClass())) {
					iter.remove();
					status = true;
				}
			}
			if (status) {
				fireChanges(SelectionSetChangedEvent.OBJECTS_REMOVED);
			}
			return status;
		} else {
			boolean status = super.remove(object);
			if(status) {
				fireChanges(SelectionSetChangedEvent.OBJECTS_REMOVED);
			}
			return status;
		}
	}
	
    /**
     * Returns whether the given list contain the same entities as the contents.
     * The given list must implement {@link Collection}
     * 
     * @param other The list to compare
     * @return <code>true</code>, if content is equal
     */
   	public boolean equalContents (final Collection<?> other) {
   		return super.equals(other);
   	}
   	
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SelectionSet other = (SelectionSet) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public String toString() { 
    	return name != null ? name : ""; 
    }

	/**
	 * Removes the SelectionSetChangedEventListener specified
	 * from the selection set's list of listeners.
	 * @param l the listener to removed from the set.
	 */
    public synchronized void removeSelectionSetChangedEventListener (final SelectionSetChangedEventListener l) {
		if (selectionSetChangedEventListeners != null && selectionSetChangedEventListeners.contains(l)) {
		    @SuppressWarnings("unchecked")
			Vector<SelectionSetChangedEventListener> v = (Vector<SelectionSetChangedEventListener>) selectionSetChangedEventListeners.clone();
		    v.removeElement(l);
		    selectionSetChangedEventListeners = v;
		}
    }

	/**
	 * Adds a new SelectionSetChangedEventListener as the interested party.
	 * The listener is added only if it is not already listening.
	 * @param l the listener to be added into the set.
	 */
    public synchronized void addSelectionSetChangedEventListener (final SelectionSetChangedEventListener l) {
    	@SuppressWarnings("unchecked")
		Vector<SelectionSetChangedEventListener> v = selectionSetChangedEventListeners == null ?
		  new Vector<SelectionSetChangedEventListener>(2) : (Vector<SelectionSetChangedEventListener>) selectionSetChangedEventListeners.clone();
		if (!v.contains(l)) {
		    v.addElement(l);
		    selectionSetChangedEventListeners = v;
		}
    }

    protected void fireSelectionSetChanged (final SelectionSetChangedEvent e) {
    	if (selectionSetChangedEventListeners != null) {
			Vector<SelectionSetChangedEventListener> listeners = selectionSetChangedEventListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
	    		listeners.elementAt(i).selectionSetChanged(e);
			}
		}
    }	

}
