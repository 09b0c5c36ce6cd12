/*
 * Shows an Excel workbook as one tab per sheet, each holding a JTable over a SheetTableModel. Each
 * table gets a numbered row header, and a header renderer and popup menu bound to the same
 * ExcelDataSource, so a mapping chosen in any sheet's menu changes the references that every
 * sheet's header draws. Construction also restores the data source's saved rows and sheet index.
 * The getters read the current tab through tables and sheetTableModels, which are indexed in the
 * same order as the tabs.
 */
package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * A panel for viewing an excel file column data.
 */
public class ExcelDataPanel
		extends JPanel
{

	private static final long serialVersionUID = 1L;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane sheetTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	private Workbook workbook = null;
	private ExcelDataSource dSource = null;
	private JTable[] tables = null;
	private SheetTableModel[] sheetTableModels = null;

	/**
	 * The constructor.
	 *
	 * @param dataSource Excel data source
	 * @param workbook   The underlying Excel workbook
	 */
	public ExcelDataPanel(final ExcelDataSource dataSource, final Workbook workbook)
	{
		dSource = dataSource;
		this.workbook = workbook;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void jbInit()
		throws Exception
	{
		setLayout(borderLayout1);
		add(sheetTabbedPane, BorderLayout.CENTER);

		// A null workbook fails here; the constructor catches the exception and prints it, leaving
		// tables and sheetTableModels null.
		int nrSheets = workbook.getNumberOfSheets();
		tables = new JTable[nrSheets];
		sheetTableModels = new SheetTableModel[nrSheets];

		for (int i = 0; i < nrSheets; i++)
		{
			Sheet sheet = workbook.getSheetAt(i);
			SheetTableModel sheetTableModel = new SheetTableModel(sheet);
			JTable table = new JTable(sheetTableModel);
			table.setDefaultRenderer(Object.class, new SheetTableRenderer());
			tables[i] = table;
			sheetTableModels[i] = sheetTableModel;
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.getTableHeader().setReorderingAllowed(false);
			table.setColumnSelectionAllowed(false);
			// The list model asks the table for its row count on each call, and labels are
			// 1-based: index 0 shows "1".
			ListModel rowLM = new AbstractListModel()
			{
				private static final long serialVersionUID = 1L;

				public int getSize()
				{
					return table.getRowCount();
				}

				public Object getElementAt(final int index)
				{
					return Integer.toString(index + 1);
				}
			};
			JList rowheader = new JList(rowLM);
			rowheader.setFixedCellWidth(50);
			// Matching the table's row height keeps each row number level with its row.
			rowheader.setFixedCellHeight(table.getRowHeight());
			rowheader.setCellRenderer(new RowHeaderCellRenderer(table));
			// Sharing the table's selection model makes clicking a row number select that table
			// row, and the reverse.
			rowheader.setSelectionModel(table.getSelectionModel());
			ColumnHeaderCellRenderer columnHeader = new ColumnHeaderCellRenderer(table, dSource);
			table.getTableHeader().setDefaultRenderer(columnHeader);
			JScrollPane scrollPane = Ui.createScrollPane(table);
			JPanel rowHeaderPanel = new JPanel(new BorderLayout());
			// At NORTH of a BorderLayout the list keeps its preferred height instead of stretching
			// to the viewport.
			rowHeaderPanel.add(rowheader, BorderLayout.NORTH);
			scrollPane.setRowHeaderView(rowHeaderPanel);
			sheetTabbedPane.add(workbook.getSheetName(i), scrollPane);
			// keep the row header and the table scrolled to the same height
			scrollPane.getRowHeader().addChangeListener(new ChangeListener()
			{

				public void stateChanged(final ChangeEvent e)
				{
					Point hp = scrollPane.getRowHeader().getViewPosition();
					Point vp = scrollPane.getViewport().getViewPosition();
					// Only the vertical offset is copied into the table's viewport, and only when
					// the two differ.
					if (hp.getY() != vp.getY())
					{
						vp.setLocation(vp.getX(), hp.getY());
						scrollPane.getViewport().setViewPosition(vp);
					}
				}
			});
			ColumnHeaderMenu popupMenu = new ColumnHeaderMenu(table, dSource);
			MenuMouseListener ml = new MenuMouseListener(table, popupMenu);
			table.getTableHeader().addMouseListener(ml);

			int rowCount = table.getRowCount();
			if (rowCount > 0)
			{
				// The same saved rows are applied to every sheet, and indices past a sheet's row
				// count are skipped; e.g. saved {2, 10} on a 5-row sheet selects only row 2.
				int selectedRows[] = dSource.getRows();
				for (int j = 0; j < selectedRows.length; j++)
					if (selectedRows[j] < rowCount)
						table.addRowSelectionInterval(selectedRows[j], selectedRows[j]);
			}

			int columnCount = table.getColumnCount();
			// All columns get one width: the widest reference name plus the suffix width, at least
			// 50, then 40 more; e.g. a name of 60 px and a suffix of 40 px give 140.
			int columnWidth = getPreferredColumnNameWidth(table);
			columnWidth += 40;
			for (int j = 0; j < columnCount; j++)
				table.getColumnModel().getColumn(j).setPreferredWidth(
						columnWidth);
		}

		// The saved sheet index is applied only when that many tabs exist; otherwise the first tab
		// stays selected.
		if ((nrSheets > 0) &&
				(sheetTabbedPane.getTabCount() > dSource.getSheet()))
			sheetTabbedPane.setSelectedIndex(dSource.getSheet());
	}

	private int getPreferredColumnNameWidth(final JTable table)
	{
		final Font font = table.getTableHeader().getFont();
		final FontMetrics fm = table.getTableHeader().getFontMetrics(font);
		int maxWidht = 50;
		// The bracketed suffix is measured once from a fixed sample and added to every name,
		// whether or not that column has a unit.
		final int unitMaxWidht = SwingUtilities.computeStringWidth(fm,
				" [sq in]");
		final ColumnReference columnReferences[] = dSource.getColumnReferences();
		for (int i = 0; i < columnReferences.length; i++)
		{
			final String name = columnReferences[i].getDisplayName();
			final int nameWidht = SwingUtilities.computeStringWidth(fm, name);
			maxWidht = Math.max(maxWidht, nameWidht + unitMaxWidht);
		}
		return maxWidht;
	}

	/**
	 * Returns the selected model from the data panel.
	 *
	 * @param sheetIndex selected sheet
	 *
	 * @return selected model
	 */
	public SheetTableModel getSelectedTableModel(final int sheetIndex)
	{
		// An out-of-range index returns null instead of throwing.
		if (sheetIndex >= 0 && sheetIndex < sheetTableModels.length)
			return sheetTableModels[sheetIndex];

		return null;
	}

	/**
	 * Returns the selected model from the data panel.
	 *
	 * @return selected model
	 */
	public SheetTableModel getSelectedSheetTableModel()
	{
		final int sheetIndex = sheetTabbedPane.getSelectedIndex();
		// Expects at least one sheet, since with no tabs the selected index is -1.
		return sheetTableModels[sheetIndex];
	}

	/**
	 * Returns the selected sheet index from the data panel.
	 *
	 * @return sheet index
	 */
	public int getSelectedSheetIndex()
	{
		return sheetTabbedPane.getSelectedIndex();
	}

	/**
	 * Returns the currently selected rows in the currently selected sheet
	 *
	 * @return an array of selected row indices
	 */
	public int[] getSelectedRows()
	{
		final int sheetIndex = sheetTabbedPane.getSelectedIndex();
		// Indexes tables by the selected tab, as tables follow tab order.
		return tables[sheetIndex].getSelectedRows();
	}

	/**
	 * Returns the number of sheets in the shown workbook
	 *
	 * @return number of sheets
	 */
	public int getSheetCount()
	{
		// Each sheet adds exactly one tab, so this equals the workbook's sheet count.
		return sheetTabbedPane.getTabCount();
	}

}
