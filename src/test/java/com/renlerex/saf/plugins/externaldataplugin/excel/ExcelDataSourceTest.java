/*
 * Writes small workbooks with Apache POI and reads them through ExcelDataSource. The first test
 * points the required columns at other source columns, sets a source unit for Width, selects the
 * data rows, and converts the sheet with SheetTableModel into values in internal units. The second
 * gives a file whose content is not a workbook, and checks that importWorkbook returns null and
 * that no open descriptor of the process still refers to the file.
 */
package com.renlerex.saf.plugins.externaldataplugin.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.plugins.externaldataplugin.ColumnDataTypes;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.excel.ui.SheetTableModel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rows of a spreadsheet read into the columns a data source requires, in internal units. */
public class ExcelDataSourceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mappedColumnsOfTheChosenRowsAreReadInTheirUnit() throws Exception
	{
		File file = folder.newFile("rooms.xlsx");
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("Rooms");
		// Row 0 is the header. Office's width is left empty here and set to the number 10 below,
		// so one width is a plain number and the other is text that carries its own unit.
		String[][] cells = { { "Id", "Room", "Width" }, { "1", "Office", null }, { "2", "Store", "3.5 m" } };
		for (int r = 0; r < cells.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				if (cells[r][c] != null) {
					row.createCell(c).setCellValue(cells[r][c]);
				}
			}
		}
		sheet.getRow(1).createCell(2).setCellValue(10);
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();

		DataSourceRequirement requirement = new DataSourceRequirement(new ColumnReference[] {
			new DefaultColumnReference(ColumnDataTypes.STRING, "Space", "space", 0, null),
			new DefaultColumnReference(ColumnDataTypes.LENGTH, "Width", "width", 1, LengthUnitType.METER) },
			"Rooms", "rooms");
		ExcelDataSource source = new ExcelDataSource(requirement, file);
		ColumnReference[] columns = source.getColumnReferences();
		// Space is read from source column 1 ("Room") and Width from column 2. Column 0 ("Id") is
		// not read.
		columns[0].setSourceColumn(1);
		columns[1].setSourceColumn(2);
		// The source unit applies only to the plain number: 10 decimal feet × 304.8 gives 3048.0.
		// The text "3.5 m" states its own unit and gives 3500.0.
		columns[1].setSourceColumnType(LengthUnitType.DECIMAL_FEET);
		source.setRows(new int[] { 1, 2 });

		Locale locale = Locale.getDefault();
		// The default locale is set to UK so that "3.5" is parsed with a decimal point. The
		// finally block restores the previous locale so that other tests are not affected.
		Locale.setDefault(Locale.UK);
		try {
			DefaultTableParameterModel table = new SheetTableModel(source.importWorkbook().getSheetAt(0)).convert(source);
			assertEquals(2, table.getRowCount());
			assertEquals("Office", table.getValueAt(0, 0));
			assertEquals(3048.0, (Double) table.getValueAt(0, 1), 1e-9);
			assertEquals("Store", table.getValueAt(1, 0));
			assertEquals(3500.0, (Double) table.getValueAt(1, 1), 1e-9);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aFileThatIsNoWorkbookIsLeftClosed() throws Exception
	{
		File file = folder.newFile("rooms.xlsx");
		FileOutputStream out = new FileOutputStream(file);
		out.write("Id;Room;Width".getBytes("UTF-8"));
		out.close();

		DataSourceRequirement requirement = new DataSourceRequirement(new ColumnReference[] {
			new DefaultColumnReference(ColumnDataTypes.STRING, "Space", "space", 0, null) }, "Rooms", "rooms");
		// importWorkbook returns null when the file cannot be opened as a workbook.
		assertNull(new ExcelDataSource(requirement, file).importWorkbook());
		// None of the process's open descriptors, as Linux lists them, still points to the file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Each entry in /proc/self/fd is a link that resolves, through getCanonicalFile, to
			// the file it has open.
			assertNotEquals(file.getCanonicalFile(), fd.getCanonicalFile());
		}
	}
}
