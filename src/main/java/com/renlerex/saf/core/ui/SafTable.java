/*
 * Extends JXTable with a default look, tip data for TipInterface and lazily created toolbar
 * actions. The actions add, remove and move rows, and import or export through the external-data
 * plugin. The row actions only act when the model is a ModifiableTableModel. setEnableStates
 * recomputes which actions are usable from the row count and the selection, and it runs on enable
 * changes, model changes and settled selection changes. getDataRow, getRequirementSolutionMap,
 * getDataSourceRequirement and convertDataSourceSolution throw UnsupportedOperationException here,
 * so a subclass must supply them before the add and import actions can work.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.AlternateColorHighlighter;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.TipInterface;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.actions.ExportToExcelAction;
import com.renlerex.saf.plugins.externaldataplugin.actions.RunDataSourceWizardAction;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlightPredicate;

/**
 * SAF Table.
 *
 */
public class SafTable 
	extends JXTable
    implements TipInterface, KeyListener, ListSelectionListener, TableModelListener {

    private static final long serialVersionUID = 1L;
	
    /**
     * Each action is built by its getter on first request and stays null until then;
     * setEnableStates skips the null ones.
     */
    private RemoveRowAction removeRowAction = null;
	private AddRowAction addRowAction = null;
    private MoveAction moveUpAction = null;
    private MoveAction moveDownAction = null;
    private RunDataSourceWizardAction importFromExcelAction = null;
    private ExportToExcelAction exportToExcelAction = null;
	private DefaultViewToolBar toolBar = null;
	
    /**
     * Creating the remove action also registers this table as its own key listener, so Delete and
     * Backspace reach keyReleased.
     */
    public AbstractSafAction getRemoveRowAction() {
		if (removeRowAction == null) {
			removeRowAction = new RemoveRowAction();
			addKeyListener(this);
		}
		return removeRowAction;
	}

	public AbstractSafAction getAddRowAction() {
		if (addRowAction == null)
			addRowAction = new AddRowAction();
		return addRowAction;
	}

    public void setAddRowAction(AddRowAction addRowAction) {
    	this.addRowAction = addRowAction;
    }

    /**
     * Registers the key listener here too, since keyReleased only acts once removeRowAction is
     * set.
     */
    public void setRemoveRowAction(RemoveRowAction removeRowAction) {
    	this.removeRowAction = removeRowAction;
    	addKeyListener(this);
    }

    public AbstractSafAction getMoveUpAction() {
		if (moveUpAction == null)
			moveUpAction = new MoveUpAction();
		return moveUpAction;
	}
    
    public AbstractSafAction getMoveDownAction() {
		if (moveDownAction == null)
			moveDownAction = new MoveDownAction();
		return moveDownAction;
	}

    /**
     * Calls getRequirementSolutionMap, so a subclass must override that method before this action
     * can be created.
     */
    public RunDataSourceWizardAction getImportFromExcelAction() {
		if (importFromExcelAction == null)
			importFromExcelAction = new ImportFromExcelAction(getRequirementSolutionMap());
		return importFromExcelAction;
	}

    public void setImportAction(RunDataSourceWizardAction importFromExcelAction) {
    	this.importFromExcelAction = importFromExcelAction;
    }

    public ExportToExcelAction getExportToExcelAction() {
		if (exportToExcelAction == null)
			exportToExcelAction = new ExportExcelAction();
		return exportToExcelAction;
	}

    /**
     * Stacks the toolbar above a scroll pane holding this table. A visibleRows of -1 lets Ui size
     * the scroll pane; any other value is passed on as the visible row count.
     */
    public JPanel createPanelWithToolBar(boolean hasAddAndRemoveActions, 
            							  boolean hasMoveActions, 
            							  boolean hasExcelActions,
            							  int visibleRows) {

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints(
				0, 0, 1, 1, 1, 0, 
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, 
				new Insets(0, 0, 0, 0), 
				0, 0);
		
		toolBar = createDefaultToolBar(hasAddAndRemoveActions, hasMoveActions, hasExcelActions);
		panel.add(toolBar, c);
		
		// Only the scroll pane row gets vertical weight, so extra height goes to the table while
		// the toolbar keeps its own height; 3 pixels separate the two.
		c.weighty = 1;
		c.insets.top = 3;
		c.gridy++;
		
		JScrollPane scrollPane = null;
		if(visibleRows == -1) {
			scrollPane = Ui.createScrollPane(this);
		} else {
			scrollPane = Ui.createScrollPane(this, visibleRows);
		}
		panel.add(scrollPane, c);
		
		return panel;
	}
    
    public DefaultViewToolBar getToolBar(){
    	return toolBar;
    }

	public void setToolBar(DefaultViewToolBar toolBar) {
		this.toolBar = toolBar;
	}

	/**
	 * Separators go only between groups that are present; for example, with just the move and
	 * Excel actions, one separator sits between them.
	 */
	private DefaultViewToolBar createDefaultToolBar(boolean addAndRemoveActions, boolean moveActions, boolean excelActions) {
		DefaultViewToolBar toolBar = new DefaultViewToolBar("");
		
		if(addAndRemoveActions) {
			toolBar.add(getAddRowAction());
			toolBar.add(getRemoveRowAction());
		}
		if(moveActions) {
			if(addAndRemoveActions) {
				toolBar.addSeparator();
			}
			toolBar.add(getMoveUpAction());
			toolBar.add(getMoveDownAction());
		}
		if(excelActions) {
			if(addAndRemoveActions || moveActions) {
				toolBar.addSeparator();
			}
			toolBar.add(getImportFromExcelAction());
			toolBar.add(getExportToExcelAction());
		}

		return toolBar;
	}
	
	/**
	 * Add and import follow the flag alone. Remove and export also need at least one row. Move up
	 * needs the first selected row to be at index 1 or more.
	 */
	public void setEnableStates(boolean enabled) {
		if(addRowAction != null) {
			addRowAction.setEnabled(enabled);
		}
		if(removeRowAction != null) {
			removeRowAction.setEnabled(enabled && getRowCount() > 0);
		}
		if(importFromExcelAction != null) {
			importFromExcelAction.setEnabled(enabled);
		}
		if(exportToExcelAction != null) {
			exportToExcelAction.setEnabled(enabled && getRowCount() > 0);
		}
		if(moveUpAction != null) {
			moveUpAction.setEnabled(enabled && getSelectedRow() >= 1);
		}
		if(moveDownAction != null) {
			if(enabled) {
				int[] rows = getSelectedRows();
				if(rows.length > 0) {
					int lastSelectedRow = rows[rows.length - 1];
					// Move down needs the last selected row to be above the final row. With 4
					// rows, a selection of {1,2} gives 2 < 3 and enables it, while {2,3} disables
					// it.
					enabled = lastSelectedRow >= 0 && lastSelectedRow < getRowCount() - 1;
				} else {
					enabled = false;
				}
			}
			moveDownAction.setEnabled(enabled);
		}
	}

	//////////////////////////////////////////////////////////////////

    private String tip = null;
    /**
     * Tip data stays null or 0 until setTip is called.
     */
    private int tipPriority = 0;
    private Point tipLocation = null;
    
    //////////////////////////////////////////////////////////////////

    public SafTable() {
		// The value -2 means no column gets a URL mouse listener.
		this(null, HighlightPredicate.ROLLOVER_ROW);
    }

    public SafTable(HighlightPredicate predicate) {
		this(null, predicate);
	}

	public SafTable(TableModel model, HighlightPredicate predicate) {
		this(model, -2, predicate);
	}

	public SafTable(TableModel model) {
        this(model, -2, HighlightPredicate.ROLLOVER_ROW);
    }

	public SafTable(TableModel model, int urlColumn, HighlightPredicate predicate) {
		super(model);
		initSafDefaults(urlColumn, predicate);
        if (urlColumn != -2)
            addMouseListener(new UrlMouseListener(this, urlColumn));
        UnitSettingUtils.setDefaultCellRenderers(this);
        UnitSettingUtils.setDefaultCellEditors(this);
	}
	
	public SafTable(TableModel model, int urlColumn) {
		this(model, urlColumn, HighlightPredicate.ROLLOVER_ROW);
	}
    
	/**
	 * Turns off sorting and column reordering, so the getValueAt and setValueAt overrides below
	 * can pass indices straight to the model. A ROLLOVER_CELL predicate also switches on cell
	 * selection.
	 */
	protected void initSafDefaults(int urlColumn, HighlightPredicate predicate) {
		addHighlighter(new AlternateColorHighlighter(urlColumn, predicate));
		if(predicate == HighlightPredicate.ROLLOVER_CELL){
			setCellSelectionEnabled(true);
		}
		setSortable(false);
		setOpaque(false);
		getTableHeader().setReorderingAllowed(false);
		setGridColor(Color.lightGray);
		setRowMargin(0);
		setRowHeight(Theme.getTableRowHeight());
		setShowHorizontalLines(false);
	}
    
    @Override
    public Object getValueAt(int row, int column) {
    	// Reorderable columns need the view-to-model mapping of the superclass
    	if(getTableHeader() != null && getTableHeader().getReorderingAllowed()) {
    		return super.getValueAt(row, column);
    	}
    	// Without reordering, view indices go to the model unchanged, which relies on sorting
    	// staying off.
    	return getModel().getValueAt(row, column);
    }
    
    @Override
    public void setValueAt(Object aValue, int row, int column) {
    	// Reorderable columns need the view-to-model mapping of the superclass
    	if(getTableHeader() != null && getTableHeader().getReorderingAllowed()) {
    		super.setValueAt(aValue, row, column);
    	} else {
    		getModel().setValueAt(aValue, row, column);
    	}
    }

	@Override
    public void setEnabled(boolean b) {
    	super.setEnabled(b);
    	setEnableStates(b);
    	
    	// Renderers that are Components are enabled or disabled along with the table, so cells
    	// drawn with them match its state.
    	for (Iterator<?> iter = defaultRenderersByColumnClass.values().iterator(); iter.hasNext();) {
			Object renderer = iter.next();

			if(renderer instanceof Component) {
				((Component) renderer).setEnabled(b); 
			}	
		}
    }

    public void setAllColumnWidths(int columnWidth, boolean fixedWidth) {
    	for(int i = 0; i < getColumnCount(); i++) {
    		setColumnWidth(i, columnWidth, fixedWidth);
    	}
    }
     
	/**
	 * When fixedWidth is set, min and max are pinned to the same width and resizing is blocked;
	 * otherwise only the preferred and current widths change. A null column model or column leaves
	 * the table as is.
	 */
	public void setColumnWidth(int columnIndex, int columnWidth, boolean fixedWidth) {
		TableColumnModel columnModel = getColumnModel();
		if (columnModel != null) {
			TableColumn column = columnModel.getColumn(columnIndex);
			if (column != null) {
				column.setPreferredWidth(columnWidth);
				column.setWidth(columnWidth);
				if (fixedWidth) {
					column.setMinWidth(columnWidth);
					column.setMaxWidth(columnWidth);
					column.setResizable(false);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	
	@Override
    public String getTip() { return tip; }

	@Override
	public int getTipPriority() { return tipPriority; }

	@Override
	public Point getTipLocation() { return tipLocation; }

	public void setTip(String tip, int tipPriority, Point tipLocation) {
		this.tip = tip;
		this.tipPriority = tipPriority;
		this.tipLocation = tipLocation;
	}

	//////////////////////////////////////////////////////////////////
	
	protected class RemoveRowAction
		extends AbstractSafAction {

		private static final long serialVersionUID = 1L;

		protected RemoveRowAction() {
			super("SafTable.RemoveRowAction", Application.getResources(), 0);
		}
		
		/**
		 * Selected rows are removed if there are any; with no selection the last row goes, so
		 * repeated clicks empty the table from the bottom.
		 */
		@Override
		public void performAction(ActionEvent e) {
			TableModel model = SafTable.this.getModel();
			if (model instanceof ModifiableTableModel) {
				if(model.getRowCount() > 0) {
					ModifiableTableModel tableModel = (ModifiableTableModel) model;
					boolean removed = removeSelectedRows();
					if (!removed) {
						tableModel.removeRow(tableModel.getRowCount() - 1);
					}
					SafTable.this.setEnableStates(true);
				}
			}
		}

		/**
		 * Reads the selected indices before clearing the selection, then removes rows from the
		 * highest index down so the lower indices stay valid. For example, a selection of {1,3}
		 * removes row 3, then row 1. Returns whether anything was selected.
		 */
		private boolean removeSelectedRows() {
			TableModel model = SafTable.this.getModel();
			if (model instanceof ModifiableTableModel) {
				if(model.getRowCount() > 0) {
					ModifiableTableModel tableModel = (ModifiableTableModel) model;
					int[] selectedRows = SafTable.this.getSelectedRows();
					SafTable.this.getSelectionModel().removeSelectionInterval(0, tableModel.getRowCount() - 1);
					for(int row = selectedRows.length - 1; row >= 0 && row < tableModel.getRowCount(); row--) {
						tableModel.removeRow(selectedRows[row]);
					}
					return selectedRows.length > 0;
				}
			}
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////
	
	protected class AddRowAction
		extends AbstractSafAction {

		private static final long serialVersionUID = 1L;

		protected AddRowAction() {
			super("SafTable.AddRowAction", Application.getResources(), 0); 
			setEnabled(true);
		}
		
		/**
		 * Inserts the row from getDataRow at the first selected row index, or appends it when
		 * nothing is selected; for example, with 5 rows and no selection it inserts at index 5.
		 */
		@Override
		public void performAction(final ActionEvent e) {
			TableModel model = SafTable.this.getModel();
			if(model instanceof ModifiableTableModel) {
				ModifiableTableModel tableModel = (ModifiableTableModel) model;
				int selectedRow = SafTable.this.getSelectedRow();
				if (selectedRow == -1) {
					selectedRow = model.getRowCount();
				}

				if(selectedRow >= 0) {
					tableModel.addRow(selectedRow, SafTable.this.getDataRow());
					SafTable.this.setEnableStates(true);
				}
			}
		}
	}

	/**
	 * Supplies the values for a new row; the add action throws here unless a subclass overrides
	 * this method.
	 */
	public Vector<Object> getDataRow() {
		throw new UnsupportedOperationException("getDataRow is unimplemented");
	}
	
	//////////////////////////////////////////////////////////////////
	
	protected class MoveAction
		extends AbstractSafAction {
		
		private static final long serialVersionUID = 1L;
        
        private final boolean moveUp; 

		protected MoveAction(String key, boolean moveUp, int bit) {
        	super(key, Application.getResources(), bit);
        	this.moveUp = moveUp;
		}
		
		/**
		 * Moves the selected rows one step through moveRows, then reselects them at their new
		 * positions. For example, rows {2,3} moved up end up selected as {1,2}.
		 */
		@Override
		public void performAction(ActionEvent e) {
			int rows[] = SafTable.this.getSelectedRows();
			if(rows.length > 0) {
				// Removes the open cell editor first, so it is not left over a row that moves.
				SafTable.this.removeEditor();

				TableModel model = SafTable.this.getModel();
				if(model instanceof ModifiableTableModel) {
					int amount = moveUp ? -1 : 1;
					ModifiableTableModel tableModel = (ModifiableTableModel) model;
			        tableModel.moveRows(rows, amount);
				
					// Keep the moved rows selected.
			        ListSelectionModel selectionModel = SafTable.this.getSelectionModel();
					selectionModel.clearSelection();
					for(int i = 0; i < rows.length; i++) {
						int newRowIndex = rows[i] + amount;
						selectionModel.addSelectionInterval(newRowIndex, newRowIndex);
					}
		        }
			}
		}
	}

	//////////////////////////////////////////////////////////////////
	
	protected class MoveUpAction 
		extends MoveAction {

		private static final long serialVersionUID = 1L;

		protected MoveUpAction() {
			super("SafTable.MoveUpAction", true, 0);
		}
	}

	//////////////////////////////////////////////////////////////////
	
	protected class MoveDownAction 
		extends MoveAction {

		private static final long serialVersionUID = 1L;

		protected MoveDownAction() {
			super("SafTable.MoveDownAction", false, 0);
		}
	}

	//////////////////////////////////////////////////////////////////
	
	protected class ImportFromExcelAction 
        extends RunDataSourceWizardAction {
	
		private static final long serialVersionUID = 1L;

		protected ImportFromExcelAction(DataSourceRequirementSolutionMap reqMap) {
			super(ExternalDataPlugin.getInstance(), reqMap);
		}

		@Override
		public void performAction(ActionEvent event) {
			// Resets the shared map to a single entry, this table's requirement with no solution
			// yet, before the wizard runs. Afterwards any chosen solution is converted into the
			// model and a full data-changed event is fired, which needs an AbstractTableModel.
			DataSourceRequirementSolutionMap map = getRequirementSolutionMap();
			map.clear();
			map.put(SafTable.this.getDataSourceRequirement(), null);
			super.performAction(event);
		
			DataSourceSolution selectedDataSourceSolution = map.getSelectedDataSourceSolution();
	
			if (selectedDataSourceSolution != null) {
	
				SafTable.this.convertDataSourceSolution(selectedDataSourceSolution);

				((AbstractTableModel) SafTable.this.getModel()).fireTableDataChanged();   
			}
			
			SafTable.this.setEnableStates(true);
		}
	}

	public DataSourceRequirementSolutionMap getRequirementSolutionMap() {
		throw new UnsupportedOperationException("getRequirementSolutionMap is unimplemented");
	}

	public DataSourceRequirement getDataSourceRequirement() {
		throw new UnsupportedOperationException("getDataSourceRequirement is unimplemented");
	}
	
	public void convertDataSourceSolution(DataSourceSolution solution) {
		throw new UnsupportedOperationException("convertDataSourceSolution is unimplemented");
	}
	
	//////////////////////////////////////////////////////////////////
	
	protected class ExportExcelAction 
		extends ExportToExcelAction {
	
		private static final long serialVersionUID = 1L;

		protected ExportExcelAction() {
			super(ExternalDataPlugin.getInstance());
		}

		@Override
		public void performAction(ActionEvent e) {
			ExternalDataPlugin.getInstance().exportTableToExcel(SafTable.this, SafTable.this.getExportTableModels(), SafTable.this.getSheetNames(), getDefaultPath());
		}

		@Override
		public void reactToPluginEvent(PluginStateChangedEvent event) {
			
		}
	}

	/**
	 * Pairs with getExportTableModels, which returns a single model by default.
	 */
	public String[] getSheetNames() {
		return new String[] {"Sheet 1"};
	}
	
	/**
	 * Copies every column name and cell into a new DefaultTableModel, passing each cell through
	 * convertValue, so the export reads converted values instead of the live model.
	 */
	public TableModel[] getExportTableModels() {
		TableModel src = getModel();
		Vector<String> columns = new Vector<String>(src.getColumnCount() - 1);
		Vector<Vector<Object>> data = new Vector<Vector<Object>>(src.getRowCount()); 

		int col = 0;
		for(int j = 0; j < src.getColumnCount(); j++){
			columns.add(src.getColumnName(col));
			col++;
		}
		
		for (int i = 0; i < src.getRowCount(); i++) {
			Vector<Object> vector = new Vector<Object>(src.getColumnCount() - 1);
			data.add(vector);
		
			col = 0;
			for(int j = 0; j < src.getColumnCount(); j++) {
				Object value = src.getValueAt(i, col);
				vector.add(convertValue(value, i, col));
				col++;
			}
		}
		return new TableModel[] {new DefaultTableModel(data, columns)};
	}

	/**
	 * A Class value becomes its localized class name; any other value passes through unchanged.
	 */
	public Object convertValue(Object value) {
        if (value instanceof Class)
            value = SEntity.getLocalizedClassName((Class<?>) value);
        return value;
	}

	/**
	 * Per-cell hook that a subclass can override to convert values by position.
	 */
	public Object convertValue(Object value, int row, int column) {
		return convertValue(value);
	}
	
	//////////////////////////////////////////////////////////////////

	@Override
	public void keyTyped(KeyEvent e) {}
	@Override
	public void keyPressed(KeyEvent e) {}
	/**
	 * Delete or Backspace removes only the selected rows, unlike the toolbar action, which falls
	 * back to the last row. Nothing happens unless the table is editable and a remove action
	 * exists.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (isEditable() && removeRowAction != null &&
				(keyCode ==  KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_BACK_SPACE))
			removeRowAction.removeSelectedRows();
	}
	
	//////////////////////////////////////////////////////////////////
	
	@Override
	public void tableChanged(TableModelEvent e) {
		// Action states are refreshed on each model change, using the table's current enabled
		// flag.
		setEnableStates(isEnabled());
		super.tableChanged(e);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);

		// Skips intermediate events, for example during a drag, so the states are computed once
		// the selection settles.
		if(!e.getValueIsAdjusting()) {
			setEnableStates(isEnabled());
		}
	}
}
