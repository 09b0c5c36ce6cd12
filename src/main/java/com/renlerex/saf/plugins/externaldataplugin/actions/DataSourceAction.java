package com.renlerex.saf.plugins.externaldataplugin.actions;

import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;

/**
 * Super class for the Data Source actions.
 */
public abstract class DataSourceAction extends AbstractPluginAction<ExternalDataPlugin> 
	implements PlugInStateChangedListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed at construction. Subclasses compare it by identity with the map carried by incoming
	 * events.
	 */
	private DataSourceRequirementSolutionMap reqMap = null;

	/**
	 * Constructor with explicitly given Name and Description of the action.
	 *
	 * @param ownerPlugin The Data Source plugin for this action
	 * @param reqMap The Requirement Solution Map for which this action exists
	 * @param pNameKey The name for this action
	 * @param pDescriptionKey The tooltip description for this action
	 * @param pIconKey The icon for this action
	 */
	protected DataSourceAction(
			ExternalDataPlugin ownerPlugin,
			DataSourceRequirementSolutionMap reqMap,
			String pNameKey,
			String pDescriptionKey,
			String pIconKey) {
		// This constructor uses explicit resource keys for the name, description and icon.
		super(ownerPlugin, pNameKey, pDescriptionKey, pIconKey, 1);

		this.reqMap = reqMap;
	}

	/**
	 * Protected constructor intended to extend from, with only pNameKey
	 * parameter giving the name and the description automatically based on
	 * the given value
	 *
	 * @param ownerPlugin The Data Source plugin for this action
	 * @param reqMap The Requirement Solution Map for which this action exists
	 * @param pNameKey The name for this action
	 */
	protected DataSourceAction(
			ExternalDataPlugin ownerPlugin,
			DataSourceRequirementSolutionMap reqMap,
			String pNameKey) {
		// The name, description and icon all come from the pNameKey prefix.
		super(ownerPlugin, pNameKey, 1);

		this.reqMap = reqMap;
	}

	/**
	 * Gets the respective Requirement Solution map.
	 *
	 * @return The Requirement Solution map for which this action exists.
	 */
	protected DataSourceRequirementSolutionMap getRequirementSolutionMap() {
		return reqMap;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void reactToPluginEvent(PluginStateChangedEvent event) {
		// All plug-in events are sent to plugInChanged, so each subclass handles its enabled state
		// in one place.
		plugInChanged(event);
	}
}
