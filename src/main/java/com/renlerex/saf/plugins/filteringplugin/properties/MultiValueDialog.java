/*
 * Edits a set of filter values in a one-column table and hands the result back through
 * getSelection. The constructor loads the current values into SelectedValuesTableModel, which
 * removes duplicates and sorts with ValueComparator. The add action opens a nested SelectionDialog
 * that offers only those entries of allValues not yet in the table. The chosen entries are
 * appended and then selected. When nothing is left to offer, a blank null row is added instead,
 * which can be edited in place. The remove action deletes the selected rows, or the last row if
 * none is selected.
 */
package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.ui.EntityCellRenderer;
import com.renlerex.sae.ui.EntityListCellRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog for selecting multiple values for matching filters.
 * 
 */
final class MultiValueDialog extends OkCancelDialog
{
	/**
	 * Shared by the dialog, both actions and SelectionDialog for titles and action resource keys.
	 */
	private static final ResourceBundle res = FilteringPlugin.getInstance().getResources();
	private static final long serialVersionUID = 1L;

	/**
	 * Built by getCustomComponent; its model is only set in the constructor after initialize() has
	 * run.
	 */
	private final SafTable table = new SafTable();

	private final AddAction addAction = new AddAction();
	private final RemoveAction removeAction = new RemoveAction();

	/**
	 * Still null while initialize() runs, so nothing reached from initialize may touch it.
	 */
	private final SelectedValuesTableModel tablemodel;
	/**
	 * Pool of candidates for the add action; it is kept by reference, not copied.
	 */
	private final Vector<Object> allValues;

	MultiValueDialog(Frame owner, Vector<Object> allValues, Collection<Object> currentValues)
	{
		super(owner, res.getString("MultiValueDialog.Title"));
		this.allValues = allValues;
		initialize();

		Vector<Object> currentTableValues = new Vector<Object>(currentValues);

		this.tablemodel = new SelectedValuesTableModel(currentTableValues);

		this.table.setModel(this.tablemodel);
		setValues(currentTableValues, new Vector<Object>());

		// Opens the picker straight away when there are candidates but nothing is chosen yet;
		// invokeLater defers it until the current event finishes, so construction completes first.
		if (!allValues.isEmpty() && currentTableValues.isEmpty())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					MultiValueDialog.this.launchSelectionDialog();
				}
			});
		}
	}

	@Override
	protected JComponent getCustomComponent()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		// One constraints object is reused: row 0 holds the toolbar with no vertical weight, row 1
		// the table with weighty 1.0 so it takes all extra height.
		GridBagConstraints gbc =
			new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0);

		DefaultViewToolBar toolBar = new DefaultViewToolBar();
		toolBar.add(addAction);
		toolBar.add(removeAction);
		panel.add(toolBar, gbc);

		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// There is a single unnamed column, so no header is shown.
		this.table.setTableHeader(null);

		this.table.setDefaultRenderer(Object.class, new EntityCellRenderer());

		gbc.gridy++;
		gbc.weighty = 1.0;
		panel.add(Ui.createScrollPane(this.table, 10), gbc);

		return panel;
	}

	/**
	 * Replaces the model contents, then selects every row whose value equals one in
	 * selectedValues. For example, values [b, a, b] with selectedValues [b] become rows [a, b]
	 * with row 1 selected. The adjusting flag groups the per-row selection changes into one update
	 * for listeners.
	 */
	void setValues(Vector currentTableValues, Collection<Object> selectedValues)
	{
		this.tablemodel.setValues(currentTableValues);

		HashSet<Object> set = new HashSet<Object>(selectedValues);

		table.getSelectionModel().setValueIsAdjusting(true);

		for (int row = 0; row < this.tablemodel.getRowCount(); row++)
		{

			if (set.contains(this.tablemodel.getValueAt(row, 0)))
			{
				table.getSelectionModel().addSelectionInterval(row, row);
			}
		}
		table.getSelectionModel().setValueIsAdjusting(false);

		// Remove is usable only while rows exist, because removeRows with no selection removes the
		// last row.
		this.removeAction.setEnabled(!this.tablemodel.values.isEmpty());
	}

	Vector<Object> getSelection()
	{
		// Copies the list so the caller cannot change the model's list.
		return new Vector<Object>(this.tablemodel.values);
	}

	/**
	 * Table model for selected values.
	 * 
	 */
	private final class SelectedValuesTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Replaced wholesale by setValues, but changed in place by setValueAt, removeRows and the
		 * callers of getValues.
		 */
		private Vector<Object> values;

		public SelectedValuesTableModel(Collection<Object> values)
		{
			this.values = new Vector<Object>(values);
		}

		/**
		 * Returns the live list, not a copy; launchSelectionDialog appends to it and then passes
		 * it back through setValues.
		 */
		private final Vector<Object> getValues()
		{
			return this.values;
		}

		private final void setValues(Vector<Object> values)
		{
			// The HashSet drops duplicates, so several null rows collapse into one. The sort then
			// restores a stable order, with null first.
			HashSet<Object> set = new HashSet<Object>(values);

			this.values = new Vector<Object>(set);

			Collections.sort(this.values, new ValueComparator());
			fireTableDataChanged();
		}

		@Override
		public int getRowCount()
		{
			return this.values.size();
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Only an empty list is guarded; any other row index goes straight to the vector.
			return (this.values.size() > 0) ? this.values.get(rowIndex) : null;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if (rowIndex >= 0 && rowIndex < this.values.size())
			{
				this.values.set(rowIndex, aValue);
			}
		}

		/**
		 * Rows must be ascending, as JTable.getSelectedRows returns them. For example, rows [1, 3]
		 * on [a, b, c, d] remove d and then b, leaving [a, c]. The empty-selection path needs at
		 * least one value, which RemoveAction's enabled state keeps.
		 */
		private void removeRows(int[] rows)
		{
			if (rows.length == 0)
			{
				// If no rows are selected, remove the last row
				this.values.remove(tablemodel.values.size() - 1);
			}
			else
			{
				for (int i = rows.length - 1; i >= 0; i--)
				{
					// Remove values from the end so that earlier indices
					// stay valid
					values.remove(rows[i]);
				}
			}
			fireTableDataChanged();

		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			if (rowIndex >= 0 && rowIndex < values.size())
			{
				Object value = values.get(rowIndex);
				// Only blank rows and text rows, such as pasted clipboard lines, can be edited;
				// entities and classes stay fixed.
				return (value == null) || (value instanceof String);
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Comparator for values in the JTables.
	 * 
	 */
	private final class ValueComparator implements Comparator<Object>
	{
		/**
		 * Puts null first. Values of the same class use their natural order if they are
		 * Comparable; GEntity classes are ordered by localized class name, and anything else by
		 * toString. Values of different classes are ordered by the difference of their classes'
		 * hash codes. For example, compare(null, "x") gives -1.
		 */
		@Override
		public int compare(Object o1, Object o2)
		{
			if (o1 == o2)
			{
				return 0;
			}

			if (o1 == null)
			{
				return -1;
			}

			if (o2 == null)
			{
				return 1;
			}

			if (o1.getClass() == o2.getClass())
			{
				if (o1 instanceof Comparable)
				{
					return ((Comparable) o1).compareTo(o2);
				}
				else
				{
					// o2 has the same class as o1, so it is also a Class here.
					if (o1 instanceof Class && GEntity.class.isAssignableFrom((Class) o1)
						&& GEntity.class.isAssignableFrom((Class) o2))
					{
						// Recursing with two Strings reaches the Comparable branch.
						return compare(GEntity.getLocalizedClassName((Class) o1),
							GEntity.getLocalizedClassName((Class) o2));
					}
					/*
					 * Fallback: compare by string form
					 */
					return compare(o1.toString(), o2.toString());
				}
			}
			else
			{
				return o1.getClass().hashCode() - o2.getClass().hashCode();
			}
		}
	}

	private final class AddAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private AddAction()
		{
			super("MultivalueDialog.AddAction", res, 1);
			// Always enabled; remove is enabled or disabled by setValues and after each removal.
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			launchSelectionDialog();
		}
	}

	private final class RemoveAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private RemoveAction()
		{
			super("MultivalueDialog.RemoveAction", res, 1);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			tablemodel.removeRows(table.getSelectedRows());
			// Disables itself once the last row is gone.
			setEnabled(!tablemodel.values.isEmpty());
		}
	}

	/**
	 * Offers allValues minus the rows already in the table. For example, allValues {A, B, C} with
	 * table [A] offers [B, C]; picking C gives table [A, C] with only C selected. getButton is
	 * read right after setVisible, so the outcome depends on that call returning only once the
	 * picker closes. With nothing left to offer, a null row is added and selected, and the dedup
	 * in setValues keeps it to one.
	 */
	private void launchSelectionDialog()
	{
		HashSet<Object> possibleNewValues = new HashSet<Object>(this.allValues);

		for (Object value : tablemodel.values)
		{
			possibleNewValues.remove(value);
		}

		if (possibleNewValues.size() > 0)
		{
			// We just add the chosen entries in
			SelectionDialog dialog = new SelectionDialog();
			dialog.setValues(possibleNewValues);
			Ui.setLocationRelativeToComponent(dialog, this, 0.5, 0.15, false);
			dialog.setVisible(true);

			if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
			{
				List<Object> newValues = Arrays.asList(dialog.getSelection());
				Vector<Object> values = this.tablemodel.getValues();
				values.addAll(newValues);
				setValues(values, newValues);
			}
		}
		else
		{
			// Add a "blank" row, if there are no entries to choose from
			Vector<Object> tableValues = this.tablemodel.getValues();
			Vector nullSelection = new Vector();
			nullSelection.add(null);
			tableValues.add(null);
			setValues(tableValues, nullSelection);
		}
	}

	/**
	 * Reads the clipboard as text, splits it on newlines, trims each piece and drops empty ones.
	 * For example, " A\n\nB \n" gives [A, B]. Any failure is printed and yields an empty list.
	 */
	private static Vector<Object> getClipboardValues()
	{
		Vector<Object> values = new Vector<Object>();

		try
		{
			Object data = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			if (data instanceof String)
			{
				String tabs = (String) data;
				StringTokenizer tok = new StringTokenizer(tabs, "\n");
				while (tok.hasMoreTokens())
				{
					String token = tok.nextToken().trim();
					if (token.length() > 0)
					{
						values.add(token);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return values;
	}

	/**
	 * Selection dialog for values.
	 * 
	 */
	private final class SelectionDialog extends OkCancelDialog
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Created lazily by getValueList, so every caller gets the same list.
		 */
		private JList valueList = null;

		private SelectionDialog()
		{
			super(res.getString("SelectionDialog.Title"));
			initialize();
		}

		@Override
		protected JComponent getCustomComponent()
		{
			return new JScrollPane(this.getValueList());
		}

		@SuppressWarnings("unchecked")
		private JList getValueList()
		{
			if (this.valueList == null)
			{
				this.valueList = new JList();
				// A fixed row height from a one-letter label spares the list from measuring every
				// cell.
				this.valueList.setFixedCellHeight((int) new JLabel("M").getPreferredSize().getHeight());
				this.valueList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				this.valueList.setCellRenderer(new EntityListCellRenderer());
				// Ctrl+V puts the pasted lines first and the existing entries after them, then
				// selects just the pasted rows. For example, list [X, Y] and clipboard "a\nb" give
				// [a, b, X, Y] with rows 0–1 selected. Duplicates are left here and removed later
				// by setValues in the table model. A clipboard with no non-blank lines changes
				// nothing.
				this.valueList.addKeyListener(new KeyAdapter()
				{
					@Override
					public void keyPressed(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_V && e.isControlDown())
						{
							Vector<Object> values = getClipboardValues();
							// We save how many values were in clipboard
							// so we can select those values when pasting
							int nNewValues = values.size();
							// and at the end of the list we have the values
							// that were already in the list
							ListModel listModel = SelectionDialog.this.valueList.getModel();
							for (int i = 0; i < listModel.getSize(); i++)
							{
								values.add(listModel.getElementAt(i));
							}
							if (nNewValues > 0)
							{
								SelectionDialog.this.valueList.setListData(values);
								SelectionDialog.this.valueList.getSelectionModel().clearSelection();
								SelectionDialog.this.valueList.getSelectionModel().setSelectionInterval(0,
									nNewValues - 1);
							}
						}

					}
				});
			}

			return this.valueList;
		}

		@SuppressWarnings("unchecked")
		private void setValues(Collection<Object> values)
		{
			Vector<Object> vector = new Vector<Object>(values);
			// Uses the same order as the table so the two lists read alike.
			Collections.sort(vector, new ValueComparator());

			getValueList().setListData(vector);
		}

		private Object[] getSelection()
		{
			// Selected entries come back in list order; launchSelectionDialog wraps them with
			// Arrays.asList.
			return getValueList().getSelectedValues();
		}
	}
}
