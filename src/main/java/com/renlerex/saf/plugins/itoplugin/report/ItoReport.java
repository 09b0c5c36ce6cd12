/*
 * Writes ITO settings data into an Excel workbook, either as a plain sheet or by filling a
 * template. A plain sheet holds warning rows, then a header row, then one row per settings row.
 * Warning texts come from the ExpectedRuleSets status of each rule-set plugin task; they are
 * computed once and cached in ruleStatuses, so one report instance keeps the warnings of its first
 * use. For templates, initTemplateKeys registers an EXPECTED_RULE_SETS key sized to the warnings
 * and one key per column sized to the settings rows. writeTemplateFields appends the warnings
 * below the sheet when the template never read that key. Cell values pass through convertItoValue.
 */
package com.renlerex.saf.plugins.itoplugin.report;

import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;
import com.renlerex.saf.plugins.checkingplugin.RulesetPluginTask;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ItoReport extends AbstractExcelReport
{
	private final ItoSettings settings;
	/**
	 * Lazily filled by getRuleStatuses and stays null until its first call.
	 */
	private ArrayList<String> ruleStatuses = null;
	/**
	 * Assigned in initTemplateKeys; writeTemplateFields dereferences it, so initTemplateKeys must
	 * run first.
	 */
	private ExpectedRuleSetsTemplateKey expectedRuleSetsTemplateKey;

	/**
	 * On a read or format failure this shows a message to parent and returns null instead of
	 * throwing.
	 */
	public static ItoReport readTemplate( Component parent,
		File file,
		ItoSettings settings )
	{
		try {
			return new ItoReport( file, settings );
		} catch( FileNotFoundException ex ) {
			showFileNotFoundMessage( parent, file, ex );
		} catch( IOException ex ) {
			showIOExceptionMessage( parent, file, ex );
		} catch( InvalidFormatException ex ) {
			showInvalidFormatMessage( parent, file, ex );
		}
		return null;
	}

	/**
	 * Failures are reported without a file, because only a stream is available; null is returned.
	 */
	public static ItoReport readTemplate( Component parent,String streamName, InputStream is,
		ItoSettings settings )
	{
		try {
			return new ItoReport( is, settings );
		} catch( FileNotFoundException ex ) {
			showFileNotFoundMessage( parent, null, ex );
		} catch( IOException ex ) {
			showIOExceptionMessage( parent, null, ex );
		} catch( InvalidFormatException ex ) {
			showInvalidFormatMessage( parent, null, ex );
		}
		return null;
	}


	public ItoReport( InputStream is, ItoSettings settings ) throws FileNotFoundException, IOException,
			InvalidFormatException
	{
		super( is );
		this.settings = settings;
	}

	public ItoReport( File file, ItoSettings settings ) throws FileNotFoundException, IOException,
			InvalidFormatException
	{
		super( file );
		this.settings = settings;
	}

	public ItoReport( ItoSettings settings,
		Format format )
	{
		// The xlsx format selects an XSSF workbook; any other format gets an HSSF (.xls) workbook.
		super( (format == Format.xlsx) ? (Workbook)new XSSFWorkbook() : (Workbook)new HSSFWorkbook() );
		this.settings = settings;
	}

	@Override
	public String getReportTitle()
	{
		return settings.getReportTitle();
	}

	/**
	 * Only RulesetPluginTask tasks contribute. Null statuses and statuses whose shouldWarnUser is
	 * false are dropped, and the list keeps task order.
	 */
	private ArrayList<String> getRuleStatuses()
	{
		if( ruleStatuses == null ) {
			ruleStatuses = new ArrayList<>();
			List<PluginTask> tasks = settings.getPluginTasks();
			for( PluginTask task : tasks ) {
				if( task instanceof RulesetPluginTask ) {
					RulesetPluginTask rulesetPluginTask = (RulesetPluginTask)task;
					String fileName = rulesetPluginTask.getRulesetFileName();
					ExpectedRuleSets.ExpectedRuleSetStatus status = ExpectedRuleSets.getStatus( fileName );
					if( status != null && status.shouldWarnUser() ) {
						ruleStatuses.add( status.getDescription() );
					}
				}
			}
		}
		return ruleStatuses;
	}

	@Override
	protected void initTemplateKeys()
	{
		super.initTemplateKeys();
		ArrayList<String> statuses = getRuleStatuses();
		// The group size equals the warning count, so the key yields one row per warning; with no
		// warnings the group has size 0.
		TemplateKeyGroup expectedRulesGroup = new TemplateKeyGroup( statuses.size() );
		addTemplateKeyGroup( expectedRulesGroup );
		expectedRuleSetsTemplateKey = new ExpectedRuleSetsTemplateKey( expectedRulesGroup );
		addTemplateKey( expectedRuleSetsTemplateKey );
		// The column keys share one group sized to the settings rows, so every column advances
		// through the same row number.
		int nRows = settings.getRows().length;
		TemplateKeyGroup group = new TemplateKeyGroup( nRows );
		addTemplateKeyGroup( group );
		for( ItoColumn column : settings.getColumns() ) {
			addTemplateKey( new ItoColumnTemplateKey( column, group ) );
		}
	}

	/**
	 * Example: with 2 warnings and 3 settings rows, rows 0–1 hold warnings, row 2 holds the header
	 * and rows 3–5 hold data.
	 */
	public void writePlainReport()
	{
		String sheetName = toValidSheetName( settings.getName() );
		Sheet sheet = workbook.createSheet( sheetName );
		ArrayList<ItoColumn> columns = settings.getColumns();
		int rowIndex = 0;
		int columnCount = columns.size();
		rowIndex = writeDefaultExpectedRuleWarnings( sheet, rowIndex, columnCount );

		Row hssfRow = sheet.createRow( rowIndex++ );
		for( int j = 0; j < columnCount; ++j ) {
			Cell hssfCell = hssfRow.createCell( (short)j );
			String name = columns.get( j ).getName();
			setCellValue( name, hssfCell );
		}
		ItoRow[] rows = settings.getRows();
		for( int i = 0; i < rows.length; ++i ) {
			hssfRow = sheet.createRow( rowIndex++ );
			for( int j = 0; j < columnCount; ++j ) {
				Cell hssfCell = hssfRow.createCell( (short)j );
				Class<?> columnClass = columns.get( j ).getColumnClass();
				// The cell value is taken by column position j and converted using that column's
				// class.
				Object value = convertItoValue( rows[i].getValue( j ), columnClass );
				setCellValue( value, hssfCell );
			}
		}
	}
	
	/**
	 * Each warning goes in column 0, in red, merged across columns 0 to columnCount − 1. The
	 * method returns the next free row index, and each call creates a new font and cell style.
	 */
	private int writeDefaultExpectedRuleWarnings( Sheet sheet, int rowIndex, int columnCount )
	{
		Font warningFont = workbook.createFont();
		warningFont.setColor( new HSSFColor.RED().getIndex() );
		CellStyle warningsStyle = workbook.createCellStyle();
		warningsStyle.setFont( warningFont );
		for( String status : getRuleStatuses() ) {
			Row hssfRow = sheet.createRow( rowIndex );
			Cell hssfCell = hssfRow.createCell( 0 );
			setCellValue( status, hssfCell );
			addMergedRegion( sheet, rowIndex, rowIndex, 0, columnCount - 1 );
			hssfCell.setCellStyle( warningsStyle );
			++rowIndex;
		}
		return rowIndex;
	}

	/**
	 * Reuses and renames the first sheet, or creates one if none exists. Existing rows that have a
	 * cell in column 0 get columns 1 to columnCount − 1 merged. A blank row, a styled header row
	 * and a placeholder row of "<name>" cells are then appended.
	 */
	public void writeDefaultTemplate()
	{
		String sheetName = toValidSheetName( settings.getName() );
		Sheet sheet = workbook.getNumberOfSheets() > 0 ? workbook.getSheetAt( 0 ) : null;
		if( sheet == null ) {
			sheet = workbook.createSheet( sheetName );
		} else {
			workbook.setSheetName( 0, sheetName );
		}
		ArrayList<ItoColumn> columns = settings.getColumns();
		final int columnCount = columns.size();
		int rowIndex;
		final int rowCount = sheet.getLastRowNum() + 1; // rownums are zero based
		for( rowIndex = 0; rowIndex < rowCount; ++rowIndex ) {
			Row hssfRow = sheet.getRow( rowIndex );
			if( hssfRow != null && hssfRow.getCell( 0 ) != null ) {
				addMergedRegion( sheet, rowIndex, rowIndex, 1, columnCount - 1 );
			}
		}

		// This row is left empty as a spacer. For example, if the template already has rows 0–2,
		// row 3 stays blank, row 4 is the header and row 5 holds the placeholders.
		Row hssfRow = sheet.createRow( rowIndex++ );

		Font boldFont = workbook.createFont();
		boldFont.setBoldweight( Font.BOLDWEIGHT_BOLD );
		CellStyle headerStyle = workbook.createCellStyle();
		headerStyle.setFillPattern( CellStyle.SOLID_FOREGROUND );
		headerStyle.setFillForegroundColor( new HSSFColor.GREY_25_PERCENT().getIndex() );
		headerStyle.setFont( boldFont );
		headerStyle.setAlignment( CellStyle.ALIGN_CENTER );
		headerStyle.setVerticalAlignment( CellStyle.VERTICAL_CENTER );
		setBorder( headerStyle, CellStyle.BORDER_THIN );

		hssfRow = sheet.createRow( rowIndex++ );
		for( int columnIndex = 0; columnIndex < columnCount; ++columnIndex ) {
			Cell hssfCell = hssfRow.createCell( (short)columnIndex );
			hssfCell.setCellStyle( headerStyle );
			String name = columns.get( columnIndex ).getName();
			setCellValue( name, hssfCell );
		}

		hssfRow = sheet.createRow( rowIndex++ );
		for( int columnIndex = 0; columnIndex < columnCount; ++columnIndex ) {
			Cell hssfCell = hssfRow.createCell( (short)columnIndex );
			ItoColumn itoColumn = columns.get( columnIndex );
			// Columns whose class is DateFormat get a yyyy-mm-dd data format, so values later
			// filled into this cell display as dates.
			if( itoColumn.getColumnClass() == DateFormat.class ) {
				CellStyle style = workbook.createCellStyle();
				CreationHelper ch = workbook.getCreationHelper();
				short fmt = ch.createDataFormat().getFormat( "yyyy-mm-dd" );
				style.setDataFormat( fmt );
				hssfCell.setCellStyle( style );
			}
			setCellValue( "<" + itoColumn.getName() + ">", hssfCell );
		}
	}

	/**
	 * The expected-rule warnings are written only here when the template had no EXPECTED_RULE_SETS
	 * field, so they are never lost.
	 */
	@Override
	public Sheet writeTemplateFields()
	{
		Sheet sheet = super.writeTemplateFields();
		ArrayList<String> ruleStatuses = getRuleStatuses();
		// regusted to be accesed - just in case there would be no templste key for fields
		if( !expectedRuleSetsTemplateKey.isAccesed && !ruleStatuses.isEmpty() ) {
			// The warnings start just below the last row. getLastCellNum is one past the last cell
			// index, so a widest row ending at index 4 gives 5, and the merge spans columns 0–4.
			// The max with 0 absorbs rows that report a negative value.
			int rowIndex = sheet.getLastRowNum() + 1;
			int maxColumnNumber = 0;
			Iterator<Row> rowIterator = sheet.rowIterator();
			while( rowIterator.hasNext() ) {
				Row row = rowIterator.next();
				maxColumnNumber = Math.max( maxColumnNumber, row.getLastCellNum() );
			}
			writeDefaultExpectedRuleWarnings( sheet, rowIndex, maxColumnNumber );
		}
		return sheet;
	}

	/**
	 * Exceptions are reported to parent, and the method returns false instead of propagating them.
	 */
	@Override
	public boolean save( Component parent, File file )
	{
		try {
			save( file );
			return true;
		} catch( FileNotFoundException ex ) {
			showFileNotFoundMessage( parent, file, ex );
		} catch( IOException ex ) {
			showIOExceptionMessage( parent, file, ex );
		}
		return false;
	}

	/**
	 * Doubles are converted through UnitSettingUtils for the column's class, Class values become
	 * localized class names and Items become their display names. Any other value passes through
	 * unchanged.
	 */
	@SuppressWarnings("rawtypes")
	private Object convertItoValue( Object value, Class<?> columnClass )
	{
		if( value instanceof Double ) {
			value = UnitSettingUtils.getExternalValue( (Double)value, columnClass );
		} else if( value instanceof Class ) {
			value = SEntity.getLocalizedClassName( (Class)value );
		} else if( value instanceof Item ) {
			value = ((Item)value).getDisplayName();
		}
		return value;
	}

	private final class ItoColumnTemplateKey extends TemplateKey
	{
		private int columnIndex;

		private ItoColumnTemplateKey( ItoColumn column, TemplateKeyGroup group )
		{
			super( column.getName(), group );
			// The index is resolved once with indexOf, which gives -1 if the column is not among
			// the settings columns.
			columnIndex = settings.getColumns().indexOf( column );
		}

		@Override
		protected Object getValue()
		{
			// The shared group's current row selects which settings row supplies the value.
			int rowIndex = getKeyGroup().getRowNumber();
			Class<?> columnClass = settings.getColumn( columnIndex ).getColumnClass();
			Object value = settings.getValue( rowIndex, columnIndex );
			value = convertItoValue( value, columnClass );
			return value;
		}
	}

	private final class ExpectedRuleSetsTemplateKey extends TemplateKey
	{
		private boolean isAccesed = false;

		protected ExpectedRuleSetsTemplateKey( TemplateKeyGroup keyGroup )
		{
			super( "EXPECTED_RULE_SETS", keyGroup );
		}

		@Override
		protected Object getValue()
		{
			// This flag tells writeTemplateFields that the template consumed the warnings, which
			// suppresses the fallback append.
			isAccesed = true;
			int index = getKeyGroup().getRowNumber();
			ArrayList<String> statuses = getRuleStatuses();
			// Example: with 2 statuses, row numbers 0 and 1 return warnings, and any higher row
			// number returns an empty string.
			return statuses.size() > index ? statuses.get( index ) : "";
		}
	}
}
