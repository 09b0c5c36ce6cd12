package com.renlerex.saf.plugins.externaldataplugin.actions;

import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateEventTypes;

import java.awt.event.ActionEvent;

/**
 * An action to remove a Data Source Solution from the selected Requirement.
 */
public final class RemoveDataSourceAction extends DataSourceAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with explicitly given Description and icon of the action.
	 *
	 * @param ownerPlugin The Data Source plugin for this action
	 * @param reqMap The Requirement Solution Map for which this action exists
	 */
	public RemoveDataSourceAction(
			ExternalDataPlugin ownerPlugin,
			DataSourceRequirementSolutionMap reqMap) {
		// There is no name key, so the action shows only its icon and tooltip.
		super(ownerPlugin, reqMap, null, "RemoveDataSourceAction.SHORT_DESCRIPTION", "RemoveDataSourceAction.SMALL_ICON");
	}

	/**
	 * Removes the solution of the selected requirement.
	 */
	@Override
	public void performAction(ActionEvent aAction) {

		DataSourceRequirementSolutionMap reqMap = getRequirementSolutionMap();

		// The requirement stays in the map with a null solution; it is not removed from the map.
		reqMap.put(reqMap.getSelectedDataSourceRequirement(), null);

		ExternalDataPluginStateChangedEvent event =
			new ExternalDataPluginStateChangedEvent(
				this,
				reqMap,
				ExternalDataPluginStateEventTypes.DATA_SOURCE_SOLUTION_REMOVED);
		// Listeners, including this action's plugInChanged, update after this event.
		reqMap.fireExternalDataPluginStateChangedEvent(event);
	}

	@Override
	public void plugInChanged(PluginStateChangedEvent changeEvent) {
		if (changeEvent instanceof ExternalDataPluginStateChangedEvent) {
			ExternalDataPluginStateChangedEvent event = (ExternalDataPluginStateChangedEvent) changeEvent;

			DataSourceRequirementSolutionMap reqMap = getRequirementSolutionMap();
			// Events from other maps are ignored, so an action only tracks its own map.
			if (event.getRequirementSolutionMap() == reqMap) {
				// Enabled only while the selected requirement has a solution to remove.
				setEnabled(reqMap.getSelectedDataSourceSolution() != null);
			}
		}
	}
}
