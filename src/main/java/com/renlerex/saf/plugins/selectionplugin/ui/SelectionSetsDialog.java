package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.SelectionSet;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.decorator.BorderHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;

/**
 * Dialog for managing the selection component list.
 */
public class SelectionSetsDialog extends OkCancelDialog implements TableModelListener, ListSelectionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Selection set table.
	 */
	private final class SelectionSetTable extends SafTable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs a selection set table.
		 * 
		 * @param model      to be used with the table.
		 */
		private SelectionSetTable(TableModel model)
		{
			super(model);

			TableColumn column = getColumn(0);
			column.setPreferredWidth(200);
		}

		/**
		 * Starting an edit disables OK. tableChanged or a cancelled edit re-enables it, when no
		 * invalid names remain.
		 */
		@Override
		public boolean editCellAt(int row, int column, EventObject e)
		{
			// disable OK-button when editing cell
			boolean started = super.editCellAt(row, column, e);
			if (started) {
				getOkButton().setEnabled(false);
			}
			return started;
		}

		@Override
		public void editingCanceled(ChangeEvent e)
		{
			super.editingCanceled(e);
			getOkButton().setEnabled(SelectionSetsDialog.this.tableModel.getInvalidRows().isEmpty());
		}
	}

	  /**
   * Highlighter for selection set names.
   */
	private class SelectionNameHighlighter implements HighlightPredicate
	{
	  /**
	   * This runs for every rendered cell, so the invalid rows are recomputed on each paint. Only
	   * name cells in conflicting or empty rows get the red border.
	   */
	  @Override
		public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
		{
	    List<Integer> invalidRows = tableModel.getInvalidRows();
	    return adapter.column == 0 &&
	           invalidRows.contains(new Integer(adapter.row));
		}
	}

	/**
	 * Table model for selection set table.
	 */
	private static class SelectionSetTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * List of selection sets to delete.
		 */
		private ArrayList<SelectionSet<IComponent>> deleteSelectionSets =
				new ArrayList<SelectionSet<IComponent>>();

		/**
		 * Constructs a new selection set table model.
		 * 
		 * @param newSelectionSet     to be added to table.
		 * @param existing    containing the selection components in the system.
		 */
		private SelectionSetTableModel(
				SelectionSet<IComponent> newSelectionSet,
				SelectionSet<IComponent>[] existing)
		{
			// Each stored row holds three values: the SelectionSet itself in hidden column 0, then
			// the name and the size. The column identifiers hold only two names, so views see name
			// and size at columns 0 and 1, and getValueAt and setValueAt shift by one. The static
			// columns must be filled before this runs.
			super(new Vector<Vector<Object>>(), columns);

			@SuppressWarnings("unchecked")
			Vector<Vector<Object>> rows = (Vector) getDataVector();

			// A new set, when present, is always row 0. The outer constructor relies on this to
			// start editing its name.
			if (newSelectionSet != null) {

				Vector<Object> row = new Vector<Object>(2);
				row.add(newSelectionSet);
				row.add(newSelectionSet.getName());
				row.add(new Integer(newSelectionSet.size()));
				rows.add(row);
			}

			for (SelectionSet<IComponent> selectionSet : existing) {
				Vector<Object> row = new Vector<Object>(2);
				row.add(selectionSet);
				row.add(selectionSet.getName());
				row.add(new Integer(selectionSet.size()));
				rows.add(row);
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column == 0; // only first column is editable (name)
		}

		/**
		 * View column 0 is written into stored column 1. Values for the size column and non-String
		 * values are dropped. super.setValueAt fires a cell update, which makes tableChanged
		 * re-check the names.
		 */
		@Override
		public void setValueAt(Object aValue, int row, int column)
		{
			// only set name column
			if (column == 0 && aValue instanceof String) {
				super.setValueAt(aValue, row, column + 1);
			}
		}

		/**
		 * The removed set is remembered so okPressed can delete it from the plugin.
		 * super.getValueAt reads the hidden set object rather than the shifted name.
		 */
		@Override
		public void removeRow(int row)
		{
			@SuppressWarnings("unchecked")
			SelectionSet<IComponent> sset = (SelectionSet<IComponent>)super.getValueAt(row, 0);
			deleteSelectionSets.add(sset);
			super.removeRow(row);
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// First column hidden (used for the selection component object)
			return super.getValueAt(row, column + 1);
		}

		/**
		 * The name column reports String, so the icon renderer registered for String applies only
		 * to names.
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// First column hidden (used for the selection component object)
			return columnIndex == 0 ? String.class : Integer.class;
		}

		   /**
     * Returns all invalid rows in the table due to name conflicts or empty names.
     * 
     * @return  invalid rows
     */
    private List<Integer> getInvalidRows()
    {
      // Two passes, so that every row sharing a name is flagged, not only the later ones. For
      // example, names "A", "B", "A" give invalid rows 0 and 2. Null and empty names are also
      // invalid.
      int rowCount = getRowCount();
      final HashSet<String> names = new HashSet<String>(rowCount);
      ArrayList<String> duplicateNames = new ArrayList<String>(rowCount);
      for (int row = 0; row < rowCount; row++) {
        String name = (String)getValueAt(row, 0);
        // Check if a name already exists
        if (!names.add(name)) {
          duplicateNames.add(name);
        }
      }

      ArrayList<Integer> invalidRows = new ArrayList<Integer>();
      for (int row = 0; row < rowCount; row++) {
        String name = (String)getValueAt(row, 0);
        if (name == null || duplicateNames.contains(name) || name.length() == 0) {
          invalidRows.add(new Integer(row));
        }
      }
      return invalidRows;
    }

		/**
		 * Commits names to selection components in plugin.
		 *
		 * @param pmPlugin to access selection set.
		 */
		private void commitNames(SelectionPlugin pmPlugin)
		{
			// Every remaining row is renamed, whether changed or not. Deleted rows are no longer
			// in the model and are skipped.
			for (int row = 0; row < getRowCount(); row++) {

				@SuppressWarnings("unchecked")
				SelectionSet<IComponent> sset =
						(SelectionSet<IComponent>)super.getValueAt(row, 0);
				String name = (String)super.getValueAt(row, 1);

				pmPlugin.renameSelectionSet(sset, name);
			}
		}
	}

	/**
	 * Action to delete selection set from table.
	 */
	private final class DeleteSelectionSetAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs an instance of the selection set delete action.
		 */
		private DeleteSelectionSetAction()
		{
			super("SelectionSetsDialog.DeleteSelectionSetAction",
					SelectionPlugin.getInstance().getResources(),
					1);
		}

		@Override
		public void performAction(ActionEvent e)
		{
      if (isEnoughModules()) {
        int[] rows = selectionSetTable.getSelectedRows();
        // Rows are removed from the highest index down, so earlier removals don't shift the
        // remaining indices. A selection of {1, 3} removes 3, then 1.
        for (int i = rows.length - 1; i >= 0; i--) {
          tableModel.removeRow(rows[i]);
        }
      }
		}
	}

	/**
	 * Action to rename a selection set in the table.
	 */
	private final class RenameSelectionSetAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Constructs an instance of the selection set rename action.
		 */
		RenameSelectionSetAction()
		{
			super("SelectionSetsDialog.RenameSelectionSetAction",
					SelectionPlugin.getInstance().getResources(),
					1);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			int row = selectionSetTable.getSelectedRow();
			if (row >= 0) {
				String name = (String)tableModel.getValueAt(row, 0);

				ArrayList<String> currentNames = new ArrayList<String>(
						tableModel.getRowCount());
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					currentNames.add((String)tableModel.getValueAt(i, 0));
				}
				// Only the first match is removed. The row then does not conflict with its own
				// name, while other rows with the same name still count.
				currentNames.remove(name); // exclude current name
				String title =
					SelectionPlugin.getInstance().getString(
						"SelectionSetsDialog.RenameSelectionSetAction.RenameDialog.Title");

				SelectionSetNameDialog dlg = new SelectionSetNameDialog(name, title, currentNames);

				Ui.centerInContainer(dlg, SelectionSetsDialog.this);
				dlg.setVisible(true);
				// change name if button is OK and modify table model
				if (dlg.getButton() == OkCancelDialog.OK_BUTTON) {
					tableModel.setValueAt(dlg.getSelectionSetName(), row, 0);
				}
			}
		}
	}

	/**
	 * New selection set.
	 */
	private final SelectionSet<IComponent> newSelectionSet;

	/**
	 * Table model for selection set table.
	 */
	private final SelectionSetTableModel tableModel;

	/**
	 * Table for managing selection sets.
	 */
	private final SafTable selectionSetTable;

	/**
	 * Button for deleting selection sets.
	 */
	private final JButton deleteSelectionButton;

	/**
	 * Action for deleting selection sets.
	 */
	private final DeleteSelectionSetAction deleteSelectionSetAction =
			new DeleteSelectionSetAction();

	/**
	 * Button for renaming selection sets.
	 */
	private final JButton renameSelectionButton;

	/**
	 * Action for renaming selection sets.
	 */
	private final RenameSelectionSetAction renameSelectionSetAction =
			new RenameSelectionSetAction();

	/**
	 * Column names in selection set table.
	 */
	private static final Vector<String> columns = new Vector<String>();

	/**
	 * Creates a new dialog for selection sets.
	 * 
	 * @param owner - owner of the dialog.
	 */
	public SelectionSetsDialog(Frame owner)
	{
		this(owner, false, null);
	}

	/**
	 * Constructs a new selection sets dialog using <code>owner</code>
	 * as the parent Frame for the dialog. If <code>isNew</code> is
	 * <code>true</code> the title for a new selection set is used and
	 * editing of the first row is started. If selection is not
	 * <code>null</code> and not empty, it is added as a new selection set.
	 * 
	 * 
	 * @param owner     of the dialog.
	 * @param isNew     if <code>true</code> the dialog is shown for a new selection set.
	 * @param selection to be added.
	 */
	public SelectionSetsDialog(Frame owner, boolean isNew,
			Collection<IComponent> selection)
	{
		super(owner, SelectionPlugin.getInstance().getResources().
				getString(
					isNew ? "SelectionSetsDialog.New.Title" :
							"SelectionSetsDialog.Title"));

		newSelectionSet = (selection != null && !selection.isEmpty()) ?
				new SelectionSet<IComponent>(selection) : null;

		// The column names are static and filled once, on first construction. This must happen
		// before the table model is built, because the model reads them.
		if (columns.isEmpty()) {
			ResourceBundle res = SelectionPlugin.getInstance().getResources();
			columns.add(
					res.getString("SelectionSetsDialog.Table.SelectionSetColumn.Name"));
			columns.add(res.getString("SelectionSetsDialog.Table.SizeColumn.Name"));
		}

		tableModel = getTableModel();
		selectionSetTable = new SelectionSetTable(tableModel);

		// highlight selection set names
		Highlighter nameErrorHighlighter = new BorderHighlighter(
        new SelectionNameHighlighter(),
		    BorderFactory.createLineBorder(Color.RED));
		selectionSetTable.addHighlighter(nameErrorHighlighter);

		selectionSetTable.getModel().addTableModelListener(this);
		selectionSetTable.getSelectionModel().addListSelectionListener(this);

		// this sets the cell icon for selection set column
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setIcon(Icons.getIcon("/icons/toolbar/selection_set16x16.png"));
		selectionSetTable.setDefaultRenderer(String.class, renderer);
		// The Delete key runs the same action as the button, with a null event.
		selectionSetTable.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					deleteSelectionSetAction.actionPerformed(null);
				}
			}
		});

		deleteSelectionButton = new JButton(deleteSelectionSetAction);
		renameSelectionButton = new JButton(renameSelectionSetAction);

		initialize();

		// Row 0 holds the new selection set when one was given.
		if (isNew) {
			selectionSetTable.editCellAt(0, 0);
		}
	}

	@Override
	protected JComponent getCustomComponent()
	{
		JPanel panel = new JPanel(new GridBagLayout());

		// The table spans two grid rows and takes all extra space. The buttons stack in the second
		// column with zero weight.
		GridBagConstraints gbc = new GridBagConstraints(
				0, 0, 1, 2, 1.0, 1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);

		panel.add(Ui.createScrollPane(selectionSetTable,
				6), gbc);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 5, 0, 0);
		panel.add(deleteSelectionButton, gbc);

		gbc.gridy++;
		gbc.insets = new Insets(5, 5, 5, 0);
		panel.add(renameSelectionButton, gbc);

		return panel;
	}

	@Override
	protected void okPressed()
	{
		// Names are committed first, over the rows still in the table, before deletions and the
		// addition.
		SelectionPlugin pmPlugin = SelectionPlugin.getInstance();
		// commit name changes
		tableModel.commitNames(pmPlugin);
		// delete all deleted rows
		for (SelectionSet<IComponent> sset : tableModel.deleteSelectionSets) {
			pmPlugin.removeSelectionSet(sset);
		}
		// add and activate new selection set if not removed
		if (newSelectionSet != null && !tableModel.deleteSelectionSets.contains(newSelectionSet)) {
			pmPlugin.addSelectionSet(newSelectionSet);
			pmPlugin.setActiveSelectionSet(newSelectionSet);
		}
		super.okPressed();
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		boolean okEnabled = false;
		if (tableModel.getInvalidRows().isEmpty()) {
		  okEnabled = true;
		}
		getOkButton().setEnabled(okEnabled); 
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Adjusting events are skipped. The actions are enabled only while a row is selected.
		if (!e.getValueIsAdjusting()) {
			boolean isSelected = selectionSetTable.getSelectedRow() >= 0;
			deleteSelectionSetAction.setEnabled(isSelected);
			renameSelectionSetAction.setEnabled(isSelected);
		}
	}

	/**
	 * Constructs and returns a new table model for use as selection
	 * set table model.
	 *
	 * @return a new table model for selection sets.
	 */
	private SelectionSetTableModel getTableModel()
	{
		SelectionSet<IComponent>[] existing =
		    SelectionPlugin.getInstance().getSelectionSets();
		return new SelectionSetTableModel(newSelectionSet, existing);
	}
}
