package com.renlerex.saf.plugins.externaldataplugin.excel;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.DefaultColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * A solution for importing data from an Excel file.
 */
public class ExcelDataSource extends DataSourceSolution
{
	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 8179925494162936723L;
	private File file = null;
	private int sheet = 0;
	/**
	 * Starts as an empty array so the rows can be iterated before any are set.
	 */
	private int rows[] = new int[0];

	/**
	 * Creates an excel data source solution.
	 *
	 * @param requirement Requirement
	 * @param excelFile   The excel file
	 */
	public ExcelDataSource(DataSourceRequirement requirement,
			final File excelFile)
	{
		super(requirement);
		file = excelFile;
	}

	/**
	 * Gets the excel file
	 * @return the excel file
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * Sets the excel file
	 * @param file the file
	 */
	public void setFile(final File file)
	{
		this.file = file;
	}

	/**
	 * Returns the index of the solutions sheet.
	 * @return the sheet index of the solution.
	 */
	public int getSheet()
	{
		return sheet;
	}

	/**
	 * Sets the index of the solutions sheet.
	 * @param sheet the index of the sheet.
	 */
	public void setSheet(final int sheet)
	{
		this.sheet = sheet;
	}

	//===========================================================================
	// javadoc is inherited
	@Override
	public boolean isAvailable()
	{
		// Available only once a table model has been set; this check never reads the file.
		return getTableModel() != null;
	}

	/**
	 * Sets the rows.
	 *
	 * @param rows the rows.
	 */
	public void setRows(final int rows[])
	{
		this.rows = rows;
	}

	/**
	 * Returns the rows.
	 * @return the rows.
	 */
	public int[] getRows()
	{
		return rows;
	}

	@Override
	public String toString()
	{
		// With no file set the text is empty rather than "null".
		if (file == null)
			return "";
		return file.toString();
	}

	//===========================================================================
	// javadoc is inherited
	@Override
	public Object clone()
	{
		DataSourceRequirement req = getDataSourceRequirement();
		ExcelDataSource clone = new ExcelDataSource(req, getFile());
		clone.setFile(getFile());
		// The clone gets the same rows array object, so changes to its elements show in both.
		clone.setRows(getRows());
		clone.setSheet(getSheet());
		ColumnReference columnRefs[] = getColumnReferences();
		// Each entry of the clone's column reference array is overwritten with a copy of this
		// instance's reference at the same index, so both arrays are expected to be the same
		// length.
		ColumnReference clonedColumnRefs[] = clone.getColumnReferences();
		for (int i = 0; i < columnRefs.length; i++)
			clonedColumnRefs[i] = new DefaultColumnReference(columnRefs[i]);
		if (getTableModel() != null)
		{
			// Rows are copied one level deep: each row is a new Vector, but the cell values in it
			// are the same objects.
			Vector orgData = getTableModel().getDataVector();
			Vector dataVector = new Vector(orgData.size());
			// The capacity was set to the original size, so this visits every original row.
			for (int i = 0; i < dataVector.capacity(); i++)
			{
				Vector orgRow = (Vector)orgData.get(i);
				Vector row = new Vector(orgRow);
				dataVector.add(row);
			}
			// Column names come from the requirement's column references, not from this solution's
			// references.
			columnRefs = getDataSourceRequirement().getColumnReferences();
			Vector columnNameVector = new Vector(columnRefs.length);
			for (int i = 0; i < columnRefs.length; i++)
				columnNameVector.add(
						columnRefs[i].getLocalizedStringDisplayName());
			clone.setTableModel(new DefaultTableParameterModel(dataVector,
					columnNameVector));
		}
		return clone;
	}

	/**
	 * Reads the Excel-file and returns a workbook.
	 * @return the excel workbook.
	 */
	public Workbook importWorkbook()
	{
		Workbook workbook = null;
		// With no file set this returns null without showing a dialog.
		if (file == null)
			return null;
		try
		{
			// A missing or unreadable file shows an error dialog and the method returns null.
			if (!file.exists())
			{
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
						file.toString() +
						"\n" + ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.FILE_NOT_EXISTS"),
						ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.EXTERNAL_DATA"),
						JOptionPane.ERROR_MESSAGE);
			}
			else  if (!file.canRead())
			{
				JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
						file.toString() +
						"\n" + ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.CANNOT_READ_FILE") +
						"\n" + ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.IT_MAY_BE_LOCKED_BY_ANOTHER_APPLICATION"),
						ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.EXTERNAL_DATA"),
						JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				try (FileInputStream in = new FileInputStream(file))
				{
					workbook = WorkbookFactory.create(in);
				}
				catch (FileNotFoundException ex)
				{
					JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
							file.toString() +
							"\n" + ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.CANNOT_READ_FILE") +
							"\n" + ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.THE_FILE_MAY_BE_IN_WRONG_FORMAT")
							+ " "
							+ ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.ONLY_EXCEL_97_AND_LATER_FORMATS_ARE_SUPPORTED"),
							ExternalDataPlugin.getInstance().getResources().getString("ExcelDataPanel.EXTERNAL_DATA"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		catch (Exception ex)
		{
			// Any other failure while opening or parsing is only printed, and null is returned.
			ex.printStackTrace();
		}
		return workbook;
	}
}
