package com.renlerex.saf.plugins.externaldataplugin.actions;

import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateChangedEvent;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPluginStateEventTypes;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;
import com.renlerex.saf.plugins.externaldataplugin.excel.ui.ExcelWizardDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * The action to perform the Excel Wizard; generate a new Data Source Solution from a Excel Data
 * Table.
 */
public class RunDataSourceWizardAction extends DataSourceAction {

	private static final long serialVersionUID = 1L;
	private String defaultPath = null; 

	/**
	 * The constructor.
	 *
	 * @param ownerPlugin The Data Source plugin for this action
	 * @param reqMap The Requirement Solution Map for which this action exists
	 */
	public RunDataSourceWizardAction(ExternalDataPlugin ownerPlugin,
			DataSourceRequirementSolutionMap reqMap) {
		
		super(ownerPlugin, reqMap, "RunDataSourceWizardAction");
		setEnabled(true);

	}
	
	public void setDefaultPath(String pPath) {
		defaultPath  = pPath;
	}

	/**
	 * Performs the Excel Wizard action.
	 */
	@Override
	public void performAction(ActionEvent aAction) {
		ExcelDataSource excelSolution = null;
		DataSourceRequirementSolutionMap reqMap = getRequirementSolutionMap();

		DataSourceSolution solution = reqMap.getSelectedDataSourceSolution();
		DataSourceRequirement req = reqMap.getSelectedDataSourceRequirement();

		Window parentComponent = getWindowComponentFromEvent(aAction);

		// An existing Excel solution is edited in place. For any other kind of solution, or none,
		// a new file is chosen.
		if (solution != null && (solution instanceof ExcelDataSource)) {
			// solution already exists, this is a modify event
			excelSolution = (ExcelDataSource) solution;
		}
		else {
			File directory = getPlugin().getDefaultFolder();
			// A non-empty defaultPath takes precedence over the plug-in's remembered folder.
			if (defaultPath != null && defaultPath.length() > 0) {
				directory = new File(defaultPath);
			}
			FileChooserExtension chooser = new FileChooserExtension((String) getValue("Name"),
					directory, FileTypeFilter.EXCEL_FILE_FILTERS_FOR_OPENING);

			if (chooser.showOpenDialog(parentComponent) == JFileChooser.APPROVE_OPTION) {
				File excelFile = chooser.getSelectedFile();
				if (excelFile != null) {
					File parent = excelFile.getParentFile();
					if (parent != null) {
						// The folder is remembered as soon as a file is chosen, even if the import
						// or the wizard later fails.
						getPlugin().setDefaultFolder(parent);
						excelSolution = new ExcelDataSource(req, excelFile);
					}
				}
			}
		}

		if (excelSolution != null) {
			// A null workbook stops the action silently.
			Workbook workbook = excelSolution.importWorkbook();

			if (workbook != null) {
				ExcelWizardDialog dialog = new ExcelWizardDialog(parentComponent, excelSolution, workbook);
				// Only a finished wizard stores the solution and fires an event. The event is CREATED
				// even when an existing solution was edited. Any other result leaves the map
				// unchanged.
				if (dialog.runWizard() == ExcelWizardDialog.WIZARD_RESULT_FINISH) {

					reqMap.put(req, excelSolution);
					ExternalDataPluginStateChangedEvent event = new ExternalDataPluginStateChangedEvent(
							this,
							reqMap,
							ExternalDataPluginStateEventTypes.DATA_SOURCE_SOLUTION_CREATED);
					reqMap.fireExternalDataPluginStateChangedEvent(event);
				}
			}
		}
	}

	/**
	 * Always enabled, because the wizard can both create and modify solutions.
	 */
	@Override
	public void plugInChanged(PluginStateChangedEvent changeEvent) {
		// Stays enabled regardless of plug-in state changes
	}
}
