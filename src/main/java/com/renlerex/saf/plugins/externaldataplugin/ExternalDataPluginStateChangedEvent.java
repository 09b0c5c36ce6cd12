package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.saf.core.PluginStateChangedEvent;

/**
 * An event representing a change to a Data Source Solution of a Requirement Solution map.
 */
public class ExternalDataPluginStateChangedEvent extends PluginStateChangedEvent {

	private static final long serialVersionUID = 1L;
	private DataSourceRequirementSolutionMap reqMap;
	private ExternalDataPluginStateEventTypes type;

	/**
	 * Constructs a new event.
	 *
	 * @param source
	 *            The source of the event.
	 * @param reqMap
	 *            The Requirement Solution map that originated this event.
	 * @param type
	 *            The type of the event.
	 */
	public ExternalDataPluginStateChangedEvent(
			Object source,
			DataSourceRequirementSolutionMap reqMap,
			ExternalDataPluginStateEventTypes type) {

		// The owning plug-in is always the shared ExternalDataPlugin instance.
		super(source, ExternalDataPlugin.getInstance());
		// Listeners compare this map by identity to decide whether the event concerns them.
		this.reqMap = reqMap;
		this.type = type;
	}

	/**
	 * Gets the type of the event.
	 *
	 * @return The event type.
	 */
	public ExternalDataPluginStateEventTypes getEventType() {
		return type;
	}

	/**
	 * Gets the requirement solution map that originated this event.
	 *
	 * @return The Requirement Solution map that contains the data of interest.
	 */
	public DataSourceRequirementSolutionMap getRequirementSolutionMap() {
		return reqMap;
	}

}
