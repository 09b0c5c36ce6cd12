package com.renlerex.saf.plugins.externaldataplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.unitsettingplugin.PercentFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Plug-in for external data sources and for exporting tables to Excel files.
 * <p>
 * The Excel Wizard dialog is used to create new Data Source Solutions.
 */
public class ExternalDataPlugin extends DefaultPlugIn {
	/**
	 * Created lazily by getInstance(); the constructor is private, so every user shares this one
	 * instance.
	 */
	private static ExternalDataPlugin plugin = null;

	private static final String DEFAULT_FOLDER_PREF_NAME = "DEFAULT_FOLDER";

	/**
	 * Stored per user under this class's package node, so the default folder survives restarts.
	 */
	private Preferences userPref = Preferences.userNodeForPackage(ExternalDataPlugin.class);

	private File defaultFolder = null;

    public static ExternalDataPlugin getInstance() {
        if (plugin == null) {
            plugin = new ExternalDataPlugin();
        }
        return plugin;
    }

    /**
     * Both Excel extensions share one icon in the Open dialog.
     */
    private ExternalDataPlugin() {
		// Add Excel icons to the Open dialog
		ImageIcon icon = Icons.getIcon("/icons/file/excel_16x16.png");
		SafOpenDialog.registerIcon(".xls", icon);
		SafOpenDialog.registerIcon(".xlsx", icon);
	}

    @Override
    public void exit() throws PlugInExitException {
	}

	@Override
	public void update(PluginStateChangedEvent event) {
	}

	/**
	 * Returns the default folder where this plug-in should save excel files by default.
	 *
	 * @return The default folder.
	 */
	public File getDefaultFolder() {
		// Preferences are read only while no folder is cached. Once a folder is set, later changes
		// to the stored value are not seen.
		if (defaultFolder == null) {
			String folderName = userPref.get(DEFAULT_FOLDER_PREF_NAME, null);
			if (folderName != null) {
				File folder = new File(folderName);
				// A stored path that is no longer an existing directory is ignored, so this can
				// still return null.
				if (folder.isDirectory() && folder.exists()) {
					defaultFolder = folder;
				}
			}
		}

		return defaultFolder;
	}

	/**
	 * Sets the default folder for saving excel files.
	 *
	 * @param file The default folder.
	 */
	public void setDefaultFolder(File file) {
		// Null and non-directory values are ignored, so a bad argument leaves both the cached
		// folder and the stored preference unchanged.
		if (file != null && file.isDirectory()) {
			defaultFolder = file;
			userPref.put(DEFAULT_FOLDER_PREF_NAME, file.getAbsolutePath());
		}
	}

	/**
	 * Loads the resource bundle of this plug-in.
	 */
	@Override
	public ResourceBundle initResources(Locale currentLocale) {
		return ResourceBundle.getBundle(
				"com.renlerex.saf.plugins.externaldataplugin.res.ExternalDataPlugin",
				currentLocale);
	}

	/**
	 * Gets the file where the excel export will be saved.
	 *
	 * @param parent
	 *            The parent component of the dialog that will be shown.
	 * @param defaultFileName
	 *            The default name of the file in the dialog.
	 * @param defaultPath
	 *            The default path in the dialog.
	 * @return The chosen file or null if none was chosen.
	 */
	protected File getExportFile(Component parent, String defaultFileName, String defaultPath) {
		File file = null;
		// The suggested name always gets the 2007 extension. The chooser may still return an .xls
		// file.
		String fileNameWithExtension = defaultFileName + "."
				+ FileTypeFilter.EXCEL_2007_FILE_FILTER.getDefaultExtension();
		if (defaultPath != null) {
			file = new File(defaultPath, fileNameWithExtension);
		} else {
			// If no default folder is known, this is new File((File) null, name), which gives just
			// a relative file name.
			file = new File(getDefaultFolder(), fileNameWithExtension);
		}

		FileChooserExtension fileChooser = new FileChooserExtension(
				getResources().getString("ExportToExcel.CHOOSE_FILE"), file,
				FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING);

		// Returns null when the dialog is cancelled.
		if (fileChooser.showSaveAsDialog(parent)) {
			return fileChooser.getFileWithExtension();
		} else {
			return null;
		}
	}

	/**
	 * This is a convenience method to directly export the given tables to excel file. Will ask the
	 * file with {@link FileChooserExtension}.
	 *
	 * @param parent
	 *            The parent window.
	 * @param models
	 *            The tables to export.
	 * @param sheetNames
	 *            The sheet names of the tables; the first one is the default file name.
	 * @param defaultPath
	 *            The default path in the dialog.
	 */
	public void exportTableToExcel(Component parent, TableModel[] models, String[] sheetNames,
			String defaultPath) {
		// sheetNames must have at least one entry, because the first sheet name is also the
		// suggested file name.
		File file = getExportFile(parent, sheetNames[0], defaultPath);
		if (file != null) {
			try {
				exportTableToExcelFile(parent, file, models, sheetNames);
			} catch (IOException e) {
				// Write errors are printed and shown to the user; the caller gets no signal that
				// the export failed.
				e.printStackTrace();
				JOptionPane.showMessageDialog(parent, e.getLocalizedMessage(),
						getResources().getString("ExportToExcelAction.NAME"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * The HSSF palette keyed by colour index. It is used for colour lookup in both .xls and .xlsx
	 * exports.
	 */
	private static final Map<Integer, HSSFColor> colorTable = HSSFColor.getIndexHash();

	/**
	 * Converts an Excel color index into a MaterialInfo.
	 *
	 * @param colorIndex The Excel color index.
	 * @param transparency The transparency, 0.0 is opaque, 1.0 is transparent.
	 * @return The color or null if the color index was not found.
	 */
	public static MaterialInfo getMaterialInfo(short colorIndex, float transparency) {
		MaterialInfo result = null;

		HSSFColor color = colorTable.get(new Integer(colorIndex));

		if (color != null) {
			short[] triplet = color.getTriplet();
			// Transparency is stored as a truncated percentage, for example 0.5 becomes 50 and
			// 0.999 becomes 99.
			result = new MaterialInfo(triplet[0], triplet[1], triplet[2], (int) (transparency * 100));
		}

		return result;
	}

	/**
	 * Gets the best color index for the given color.
	 *
	 * @param info The color.
	 * @return The color index.
	 */
	private short getBestColorIndex(MaterialInfo info) {
		// Returns 0 if the palette is empty.
		short result = 0;
		int minDist = Integer.MAX_VALUE;

		Iterator<Integer> colorIterator = colorTable.keySet().iterator();
		while (colorIterator.hasNext()) {
			Integer index = colorIterator.next();
			HSSFColor color = colorTable.get(index);
			short[] triplet = color.getTriplet();

			// MaterialInfo components are in 0..1 and are scaled to 0..255 to match the palette
			// triplets. For example, red 1.0 becomes 255.
			int dr = triplet[0] - (int) (info.red * 255);
			int dg = triplet[1] - (int) (info.green * 255);
			int db = triplet[2] - (int) (info.blue * 255);
			// Squared RGB distance; no square root is needed to compare distances. Because the
			// comparison is strict, ties keep the first index in the map's iteration order.
			int dist = dr * dr + dg * dg + db * db;

			if (dist < minDist) {
				minDist = dist;
				result = index.shortValue();
			}
		}

		return result;
	}

	/**
	 * This is a convenience method to directly export the given tables to excel.
	 *
	 * @param parent
	 *            The parent component.
	 * @param file
	 *            The file where the data should be written.
	 * @param models
	 *            The tables to export.
	 * @param sheetNames
	 *            The sheet names of the tables.
	 */
	public void exportTableToExcelFile(Component parent, File file, TableModel[] models,
			String[] sheetNames) throws IOException {
		// Only an exact, case-sensitive match on the 1997 extension selects the older binary
		// format. Every other name is written as .xlsx.
		boolean old = file.getName().endsWith(FileTypeFilter.EXCEL_1997_FILE_FILTER.getDefaultExtension());

		Workbook workbook = old ? new HSSFWorkbook() : new XSSFWorkbook();

		for (int i = 0; i < models.length; i++) {
			// Make sure that there are no illegal characters and the name is not too long
			StringBuilder sheetNameBuffer = new StringBuilder();
			String name = sheetNames[i];
			// Characters that Excel rejects in sheet names are dropped, not replaced.
			for (int j = 0; j < name.length(); j++) {
				char c = name.charAt(j);
				if (FORBIDDEN_SHEET_CHARS.indexOf(c) == -1) {
					sheetNameBuffer.append(c);
				}
			}

			// Excel limits sheet names to 31 characters. A longer name keeps its first 28
			// characters and ends in "...", so a 40-character name becomes 28 characters plus
			// "...".
			if (sheetNameBuffer.length() > 31) {
				sheetNameBuffer.setLength(31);
				sheetNameBuffer.setCharAt(30, '.');
				sheetNameBuffer.setCharAt(29, '.');
				sheetNameBuffer.setCharAt(28, '.');
			}

			Sheet sheet = workbook.createSheet(sheetNameBuffer.toString());
			TableModel model = models[i];

			// Add headings to the sheet
			Row titleRow = sheet.createRow(0);
			for (int column = 0; column < model.getColumnCount(); column++) {
				Cell cell = titleRow.createCell(column);
				cell.setCellValue(model.getColumnName(column));
			}

			// Some cell styles to use..
			CellStyle percentStyle = workbook.createCellStyle();
			percentStyle.setDataFormat((short) 0xA);

			CellStyle unitFormatStyle = workbook.createCellStyle();
			unitFormatStyle.setDataFormat((short) 0x2);

			CellStyle dateStyle = workbook.createCellStyle();
			CreationHelper ch = workbook.getCreationHelper();
			short fmt = ch.createDataFormat().getFormat("yyyy-mm-dd");
			dateStyle.setDataFormat(fmt);
			// Colour cells share one style per palette colour.
			Map<Short, CellStyle> colorStyles = new HashMap<Short, CellStyle>();

			for (int row = 0; row < model.getRowCount(); row++) {
				Row newRow = sheet.createRow(row + 1);

				for (int column = 0; column < model.getColumnCount(); column++) {
					Cell cell = newRow.createCell(column);
					Class<?> columnClass = model.getColumnClass(column);
					Object value = model.getValueAt(row, column);

					if (value != null) {
						if (value instanceof Date) {
							cell.setCellValue((Date) value);
							// Date cells share one style showing the year, month and day.
							cell.setCellStyle(dateStyle);
						}
						// Handle material info, which should correspond to a color cell
						else if (value instanceof MaterialInfo) {
							MaterialInfo info = (MaterialInfo) value;
							// The cell shows the nearest palette colour as its fill, and its value
							// is the transparency, shown with the same format as percent cells.
							short color = getBestColorIndex(info);
							CellStyle style = colorStyles.get(color);
							if (style == null) {
								style = workbook.createCellStyle();
								style.setFillForegroundColor(color);
								style.setFillPattern(CellStyle.SOLID_FOREGROUND);
								style.setDataFormat((short) 0xA);
								colorStyles.put(color, style);
							}

							cell.setCellStyle(style);
							cell.setCellValue(info.transparency);
						}
						// sets value as double for number formats and as string to other than
						// specific number formats
						else if (!(value instanceof Number)) {
							cell.setCellValue(value.toString());
						} else {
							// Branches are chosen by the declared column class, not by the value's
							// runtime type.
							if (Integer.class == columnClass || Double.class == columnClass) {
								cell.setCellValue(((Number) value).doubleValue());
							}
							else if (PercentFormat.class == columnClass) {
								// Get value as double for percent values
								cell.setCellValue(((Double) value).doubleValue());
								// cell style for percent values
								cell.setCellStyle(percentStyle);
							} else if (UnitFormat.class.isAssignableFrom(columnClass)
									&& value instanceof Number) {
								// Get value as double for units
								double dValue = UnitSettingUtils.getExternalValue(
										((Number) value).doubleValue(), columnClass);
								cell.setCellValue(dValue);
								// set unit format style
								cell.setCellStyle(unitFormatStyle);
							} else {
								cell.setCellValue(value.toString());
							}
						}
					} else {
						// A null value becomes an empty string cell, so every column position in
						// every row has a cell.
						cell.setCellValue("");
					}
				}
			}
		}

		// Save the workbook, set the default directory and open it, if there was no exception
		try {
			// The file is written only after the whole workbook has been built in memory.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				workbook.write(fos);
			}

			// The default folder changes only after a successful write, and then the file is
			// opened.
			setDefaultFolder(file.getParentFile());

			try {
				BrowserLauncher.openURL(file);
			} catch (IOException e) {
				// The export is written, so a file that cannot be opened is only printed.
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			ResourceBundle res = getResources();
			String message = MessageFormat.format(res.getString("ExportToExcel.FNF"),
					file.getAbsolutePath());
			JOptionPane.showMessageDialog(parent, message,
					res.getString("ExportToExcel.FNF_TITLE"), JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			// Other write errors are printed and passed on to the caller.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Characters removed from sheet names before a sheet is created.
	 */
	protected static final String FORBIDDEN_SHEET_CHARS = "/\\*?[]{}:";

}
