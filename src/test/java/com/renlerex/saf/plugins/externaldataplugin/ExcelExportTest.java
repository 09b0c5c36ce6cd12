/*
 * Exports Swing table models to Excel files through ExternalDataPlugin and checks what comes back.
 * The first test re-imports an .xlsx through ExcelDataSource and SheetTableModel and compares
 * every cell with the exported table. The second opens an .xls of 5000 rows with Apache POI and
 * reads a date from the last row. The export hands the written file to the desktop to open, which
 * throws HeadlessException without a display, so both tests catch the exception and go on to read
 * the file.
 */
package com.renlerex.saf.plugins.externaldataplugin;

import static org.junit.Assert.assertEquals;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;
import com.renlerex.saf.plugins.externaldataplugin.excel.ui.SheetTableModel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.HeadlessException;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.table.DefaultTableModel;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A table exported to Excel reads back through an Excel data source with the same values. */
public class ExcelExportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void anExportedTableImportsBackInInternalUnits() throws Exception
	{
		// The column classes tell the export how to treat each column. Width is declared as
		// LengthFormat, so 3500.0 and 1250.0 are handled as lengths in internal units, not as
		// plain numbers.
		final Class<?>[] classes = { String.class, LengthFormat.class, Integer.class };
		DefaultTableModel table = new DefaultTableModel(new Object[][] { { "Office", 3500.0, 2 }, { "Store", 1250.0, 1 } },
			new Object[] { "Space", "Width", "Doors" })
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column)
			{
				return classes[column];
			}
		};
		File file = new File(folder.getRoot(), "rooms.xlsx");
		try {
			// The sheet is named "Rooms: [level 1]", and the assertion below expects "Rooms level
			// 1", so the colon and brackets are dropped from the name on export.
			ExternalDataPlugin.getInstance().exportTableToExcelFile(null, file, new DefaultTableModel[] { table },
				new String[] { "Rooms: [level 1]" });
		} catch (HeadlessException e) {
			// written, then handed to the desktop to open
		}

		// Columns are mapped by index 0 to 2. Width is read in the unit type of the current length
		// format, so each value read back should equal the exported internal value.
		DataSourceRequirement requirement = new DataSourceRequirement(new ColumnReference[] {
			new DefaultColumnReference(ColumnDataTypes.STRING, "Space", "space", 0, null),
			new DefaultColumnReference(ColumnDataTypes.LENGTH, "Width", "width", 1,
				UnitSettingPlugin.getInstance().getLengthFormat().getUnitType()),
			new DefaultColumnReference(ColumnDataTypes.INTEGER, "Doors", "doors", 2, null) }, "Rooms", "rooms");
		ExcelDataSource source = new ExcelDataSource(requirement, file);
		// Rows 1 and 2 hold the data, because the export puts the column headers in row 0.
		source.setRows(new int[] { 1, 2 });
		org.apache.poi.ss.usermodel.Workbook workbook = source.importWorkbook();
		assertEquals("Rooms level 1", workbook.getSheetName(0));
		DefaultTableParameterModel read = new SheetTableModel(workbook.getSheetAt(0)).convert(source);
		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 3; column++) {
				// Comparing cell by cell checks the Java types as well: String, Double width and
				// Integer door count must all come back unchanged.
				assertEquals(table.getValueAt(row, column), read.getValueAt(row, column));
			}
		}
	}

	@Test
	public void aLongTableOfDatesExportsToAnExcel97Workbook() throws Exception
	{
		Date day = new GregorianCalendar(2024, 2, 1).getTime();
		// Every row carries the same date, so reading the last row checks the far end of a long
		// sheet.
		Object[][] rows = new Object[5000][];
		for (int row = 0; row < rows.length; row++) {
			rows[row] = new Object[] { "Inspection " + (row + 1), day };
		}
		File file = new File(folder.getRoot(), "inspections.xls");
		try {
			ExternalDataPlugin.getInstance().exportTableToExcelFile(null, file,
				new DefaultTableModel[] { new DefaultTableModel(rows, new Object[] { "Inspection", "Date" }) },
				new String[] { "Inspections" });
		} catch (HeadlessException e) {
			// written, then handed to the desktop to open
		}

		// WorkbookFactory chooses the format from the file's content, so it opens the binary .xls
		// that the export wrote.
		try (Workbook workbook = WorkbookFactory.create(file)) {
			// The last data row is rows.length and not rows.length - 1, because row 0 holds the
			// headers.
			assertEquals(day, workbook.getSheetAt(0).getRow(rows.length).getCell(1).getDateCellValue());
		}
	}
}
