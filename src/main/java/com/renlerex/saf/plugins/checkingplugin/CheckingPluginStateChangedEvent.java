package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.saf.core.PluginStateChangedEvent;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Event class for <code>CheckingPlugin</code> state changes.
 */
public class CheckingPluginStateChangedEvent extends PluginStateChangedEvent {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when no changed object is given or a single null object is passed, so
	 * getChangedObject can return null.
	 */
	private List<ConstraintControlInterface> changedObject = null;
	private CheckingPluginStateEventTypes type;

	/**
	 * @param source event source object
	 * @param plugin the plug-in changing the state
	 * @param type the type of the event
	 */
	public CheckingPluginStateChangedEvent(Object source, CheckingPlugin plugin,
		CheckingPluginStateEventTypes type) {

		super(source, plugin);
		this.type = type;
	}

	/**
	 * @param source event source object
	 * @param plugin the plug-in changing the state
	 * @param changedObject the object that triggered this event (could be null)
	 * @param type the type of the event
	 */
	public CheckingPluginStateChangedEvent(Object source, CheckingPlugin plugin,
		List<ConstraintControlInterface> changedObject, CheckingPluginStateEventTypes type) {

		this(source, plugin, type);
		this.changedObject = changedObject;
	}

	/**
	 * @param source event source object
	 * @param plugin the plug-in changing the state
	 * @param changedObject the object that triggered this event (could be null)
	 * @param type the type of the event
	 */
	public CheckingPluginStateChangedEvent(Object source, CheckingPlugin plugin,
		ConstraintControlInterface changedObject, CheckingPluginStateEventTypes type) {

		this(source, plugin, type);
		// A null object leaves the list null rather than empty. Otherwise the object is wrapped in
		// a one-element list.
		if (changedObject != null) {
			Vector<ConstraintControlInterface> vector = new Vector<ConstraintControlInterface>(1);
			vector.add(changedObject);
			this.changedObject = vector;
		}
	}

	/**
	 * @return the type of an event
	 */
	public CheckingPluginStateEventTypes getType() {
		return type;
	}

	/**
	 * @return the object that triggered this event
	 */
	public Collection<ConstraintControlInterface> getChangedObject() {
		return changedObject;
	}

	/**
	 * Returns the first changed object, or null when the list is null or empty.
	 */
	public ConstraintControlInterface first() {
		if (changedObject != null && !changedObject.isEmpty()) {
			return changedObject.get(0);
		}
		return null;
	}
}
