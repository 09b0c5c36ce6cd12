/*
 * Runs a NumberOfSpacesWithRequiredTypeAndSizeConstraint over three spaces, then exports its first
 * report table with ExternalDataPlugin.exportTableToExcelFile and reads the file back with POI.
 * The rule is run in order: preCheck, then accept and check for each space, then postCheck. The
 * assertions compare the sheet name with the report parameter's name and the header row with its
 * column names. They also compare the row count with the table's and check cell text in the first
 * data row.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import static org.junit.Assert.assertEquals;

import com.renlerex.constraints.construction.NumberOfSpacesWithRequiredTypeAndSizeConstraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * A checked rule's report table written to Excel as ExportReportToExcelAction writes the
 * report view's tabs (the view itself needs the checking plugin, which reads Session).
 */
public class ExportReportToExcelDisplayTest
{
	@Test
	public void reportTableOfACheckedRuleIsWrittenAsASheet() throws Exception
	{
		SModel model = new SModel("Spaces");
		NumberOfSpacesWithRequiredTypeAndSizeConstraint rule = new NumberOfSpacesWithRequiredTypeAndSizeConstraint();
		// The rule joins a constraint model before its control parameter table is filled.
		new ConstraintModel().add(rule);
		((TableParameter) rule.getControlParameter("cpReqAmounts")).getTableModel()
			.addRow(new Object[] { "", "", "Bed*", "", 1, 12.0, 0.1 });
		rule.preCheck();
		// Two spaces are named Bedroom, which fits the Bed* pattern in the requirement row, and
		// one is named Kitchen. Every space has area 12.0.
		for (String name : new String[] { "Bedroom", "Bedroom", "Kitchen" }) {
			SSpace space = new SSpace();
			model.add(space);
			space.name.setValue(name);
			space.area.setValue(12.0, true);
			// Only spaces the rule accepts are checked, as in a checking run.
			if (rule.accept(space)) {
				rule.check(space);
			}
		}
		rule.postCheck();

		TableParameter report = (TableParameter) rule.getReportParameters()[0];
		// A temporary .xlsx file that is deleted when the JVM exits.
		File file = File.createTempFile("report", ".xlsx");
		file.deleteOnExit();
		ExternalDataPlugin.getInstance().exportTableToExcelFile(null, file,
			new TableModel[] { report.getTableModel() }, new String[] { report.getName() });

		// WorkbookFactory opens the file by its content, and try-with-resources closes it.
		try (Workbook workbook = WorkbookFactory.create(file)) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals(report.getName(), sheet.getSheetName());
			List<List<String>> rows = new ArrayList<List<String>>();
			for (Row row : sheet) {
				List<String> cells = new ArrayList<String>();
				for (Cell cell : row) {
					cells.add(cell.toString());
				}
				rows.add(cells);
			}
			// Only the first six header cells are compared with the column names.
			assertEquals(java.util.Arrays.asList(report.getColumnNames()), rows.get(0).subList(0, 6));
			// One header row plus one row for each table row.
			assertEquals(1 + report.getTableModel().getRowCount(), rows.size());
			assertEquals("Bedroom", rows.get(1).get(2));
			// POI prints a numeric cell as a double, so a count of 2 reads as 2.0.
			assertEquals("2.0", rows.get(1).get(5));
		}
	}
}
