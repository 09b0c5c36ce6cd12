/*
 * Re-reads the Excel file behind the selected Data Source Solution and replaces its table data.
 * performAction goes from the map's selected solution through importWorkbook, an ExcelDataPanel
 * and the solution's stored sheet to a converted table model, then fires an UPDATED event on the
 * same map. plugInChanged enables the action only while that map has a selected solution.
 */
package com.renlerex.saf.plugins.externaldataplugin.actions;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateEventTypes;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;
import com.renlerex.saf.plugins.externaldataplugin.excel.ui.ExcelDataPanel;
import com.renlerex.saf.plugins.externaldataplugin.excel.ui.SheetTableModel;

import java.awt.event.ActionEvent;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * An action to update the connected Data Source Solution for the current Requirement by repeating
 * the import of previous data source.
 */
public final class UpdateDataSourceAction extends DataSourceAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with explicitly given Description and icon of the action.
	 *
	 * @param ownerPlugin The Data Source plugin for this action
	 * @param reqMap The Requirement Solution Map for which this action exists
	 */
	public UpdateDataSourceAction(
			ExternalDataPlugin ownerPlugin,
			DataSourceRequirementSolutionMap reqMap) {
		super(ownerPlugin, reqMap, null, "UpdateDataSourceAction.SHORT_DESCRIPTION", "UpdateDataSourceAction.SMALL_ICON");
	}

	/**
	 * Updates current solution.
	 */
	@Override
	public void performAction(ActionEvent aAction) {

		DataSourceRequirementSolutionMap reqMap = getRequirementSolutionMap();

		DataSourceSolution solution = reqMap.getSelectedDataSourceSolution();

		// instanceof is false for null, so an empty selection or a non-Excel solution does
		// nothing.
		if (solution instanceof ExcelDataSource) {

			ExcelDataSource excelSolution = (ExcelDataSource) solution;

			Workbook workbook = excelSolution.importWorkbook();

			// A workbook that could not be imported (null) ends the update without firing an
			// event.
			if (workbook != null) {
				ExcelDataPanel panel = new ExcelDataPanel(excelSolution, workbook);
				SheetTableModel sheetModel = panel.getSelectedTableModel(excelSolution.getSheet());
				// The panel looks up the sheet the solution stored; if none is found, the solution
				// keeps its old table and no event fires.
				if (sheetModel != null) {
					DefaultTableParameterModel tableModel = sheetModel.convert(excelSolution);
					// The table is replaced before the event is fired, so listeners see the new
					// data.
					excelSolution.setTableModel(tableModel);
					ExternalDataPluginStateChangedEvent event = new ExternalDataPluginStateChangedEvent(
							this,
							reqMap,
							ExternalDataPluginStateEventTypes.DATA_SOURCE_SOLUTION_UPDATED);
					reqMap.fireExternalDataPluginStateChangedEvent(event);
				}
			}
		}
	}

	@Override
	public void plugInChanged(PluginStateChangedEvent changeEvent) {
		if (changeEvent instanceof ExternalDataPluginStateChangedEvent) {
			ExternalDataPluginStateChangedEvent event = (ExternalDataPluginStateChangedEvent) changeEvent;

			DataSourceRequirementSolutionMap reqMap = getRequirementSolutionMap();
			// Events from other maps are ignored; each event on this map re-checks the selection,
			// for example after a removal.
			if (event.getRequirementSolutionMap() == reqMap) {
				setEnabled(reqMap.getSelectedDataSourceSolution() != null);
			}
		}
	}
}
