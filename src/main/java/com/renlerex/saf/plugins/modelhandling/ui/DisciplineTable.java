/*
 * Shows a one-column table of building industry disciplines with add and remove actions, and keeps
 * an optional ComponentTypeTable in step with it. The inner table model stores the disciplines in
 * a Vector. The add action offers every domain from getAllDomains(true) that is not already
 * listed, and the remove action deletes the selected rows. After either action changes the list,
 * the whole list is passed to the linked component table through setSelectedDomains, whose add
 * action hands those domains to its class selection dialog. The Delete key runs the remove action
 * directly.
 */
package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class DisciplineTable extends SafTable
{
	private static final long serialVersionUID = 1L;

	private final DisciplinesTableModel tableModel;
	private final RemoveDisciplinesAction removeAction = new RemoveDisciplinesAction();
	private final AddDisciplinesAction addAction = new AddDisciplinesAction();
	/** Component type table whose selectable domains follow the disciplines. */
	private ComponentTypeTable componentTable = null;
	
	public DisciplineTable(BuildingIndustryDomains... disciplines)
	{
		tableModel = new DisciplinesTableModel(disciplines);
		setModel(tableModel);
		// The model does not override getColumnClass, so AbstractTableModel reports Object.class
		// and this renderer draws every cell.
		setDefaultRenderer(Object.class, Ui.getDomainTableCellRenderer());
		
		setRowSelectionAllowed(true);

		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Each click re-reads the selection count, so the remove action is enabled while
				// at least one row is selected.
				removeAction.setEnabled(getSelectedRowCount() > 0);
			}
		});

		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_DELETE)
				{
					removeAction.actionPerformed(null);
				}
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// If discipline table is disabled, make sure that add and remove buttons
		// are also disabled.
		if (!enabled)
		{
			// Both actions are switched before the table itself, so a disabled table never leaves
			// a usable add or remove button.
			addAction.setEnabled(false);
			removeAction.setEnabled(false);
		}
		else
		{
			addAction.setEnabled(true);
			// When the table is enabled again, the remove action depends on whether rows are still
			// selected.
			removeAction.setEnabled(getSelectedRowCount() > 0);
		}

		super.setEnabled(enabled);
	}
	
	public void setDisciplines(BuildingIndustryDomains... disciplines)
	{
		// Unlike the add action, this replaces the rows as given, with no duplicate check, ANY
		// collapse or sorting, and it does not update the linked component table.
		tableModel.set(disciplines);
	}
	
	public void setComponentTypeTable(ComponentTypeTable componentTypeTable)
	{
		this.componentTable = componentTypeTable;
	}
	
	public RemoveDisciplinesAction getRemoveAction()
	{
		return removeAction;
	}
	
	public AddDisciplinesAction getAddAction()
	{
		return addAction;
	}
	
	public Collection<BuildingIndustryDomains> getDisciplines()
	{
		// Returns the model's own Vector, so a caller who changes it alters the rows without
		// firing a table event.
		return tableModel.disciplines;
	}

	public BuildingIndustryDomains[] getDisciplinesArray()
	{
		return tableModel.disciplines.toArray(new BuildingIndustryDomains[tableModel.disciplines.size()]);
	}

	/**
	 * Create a panel with a scroll pane and tool bar buttons for disciplines table.
	 * @param tableRows Amount of visible rows.
	 * @return Panel for disciplines table.
	 */
	public JPanel createPanelWithButtons(int tableRows)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc =
			new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 1, 1);
		// The scroll pane spans both rows of column 0 and takes all spare width and height.
		panel.add(Ui.createScrollPane(this, tableRows), gbc);

		// Buttons
		gbc.gridx = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 5, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		ToolBarButton addButton = new ToolBarButton(getAddAction());
		addButton.setBorderPainted(true);
		panel.add(addButton, gbc);

		gbc.gridy = 1;
		// The remove button's row takes the spare height, so both buttons stay together at the top
		// beside the table.
		gbc.weighty = 1;
		gbc.insets = new Insets(5, 5, 0, 0);

		ToolBarButton removeButton = new ToolBarButton(getRemoveAction());
		removeButton.setBorderPainted(true);
		panel.add(removeButton, gbc);
		return panel;
	}

	private final class RemoveDisciplinesAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private RemoveDisciplinesAction()
		{
			super("DisciplineTable.RemoveDisciplinesAction",
				ModelHandlingPlugin.getResources(ModelHandlingPlugin.class), 1);
		}
		
		@Override
		public void performAction(ActionEvent e)
		{
			// JTable returns the selected rows in ascending order, which removeRows relies on when
			// it deletes from the end.
			tableModel.removeRows(getSelectedRows());
			
			if (componentTable != null)
			{
				// The array is sized to the row count after removal, so it holds exactly the
				// remaining disciplines and may be empty.
				componentTable.setSelectedDomains(tableModel.disciplines.toArray(new BuildingIndustryDomains[getRowCount()]));
			}
			// The unqualified setEnabled here belongs to this action, so the remove action
			// disables itself when no row is left selected.
			setEnabled(DisciplineTable.this.getSelectedRow() >= 0);
		}
	}

	private final class AddDisciplinesAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		AddDisciplinesAction()
		{
			super("DisciplineTable.AddDisciplinesAction",
				ModelHandlingPlugin.getResources(ModelHandlingPlugin.class), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			// For example, if the table holds one discipline, the dialog lists every other domain
			// from getAllDomains(true).
			BuildingIndustryDomains[] disciplines = BuildingIndustryDomains.getAllDomains(true);
			Vector<BuildingIndustryDomains> selectableDisciplines = new Vector<BuildingIndustryDomains>();

			DisciplinesTableModel tm = tableModel;
			for (BuildingIndustryDomains discipline : disciplines)
			{
				if (!tm.disciplines.contains(discipline))
				{
					selectableDisciplines.add(discipline);
				}
			}
			
			// Create a list of the disciplines not yet in the table
			Collections.sort(selectableDisciplines);
			JList list = new JList(selectableDisciplines);
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			list.setCellRenderer(Ui.getDomainListCellRenderer());
			list.setBorder(BorderFactory.createEtchedBorder());
			String title =
				ModelHandlingPlugin.getResources(ModelHandlingPlugin.class).getString(
					"DisciplineTable.AddDisciplinesAction.DialogTitle");
			// The dialog blocks until it is closed. Cancelling or closing it leaves the table and
			// the component table unchanged.
			int returnValue =
				JOptionPane.showConfirmDialog(DisciplineTable.this, list, title,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (returnValue == JOptionPane.OK_OPTION)
			{
				// Copy selected values to a new array.
				Object[] selectedValues = list.getSelectedValues();
				// The list was built only from BuildingIndustryDomains values, so each cast below
				// succeeds.
				BuildingIndustryDomains[] selectedDisciplines = new BuildingIndustryDomains[selectedValues.length];
					
				for (int i = 0; i < selectedValues.length; ++i)
				{
					BuildingIndustryDomains discipline = (BuildingIndustryDomains) selectedValues[i];
					selectedDisciplines[i] = discipline;
				}
				// addRows drops duplicates and keeps the sort order, so selections can be added
				// without further checks.
				tm.addRows(selectedDisciplines);
				
				if (componentTable != null)
				{
					componentTable.setSelectedDomains(tableModel.disciplines.toArray(new BuildingIndustryDomains[tm.getRowCount()]));
				}
				
				removeAction.setEnabled(getSelectedRow() != -1); // Enabled only while a row is selected
			}
		}
	}

	/**
	 * Table model for the disciplines table.
	 */
	private final class DisciplinesTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		/** The disciplines. */
		private final Vector<BuildingIndustryDomains> disciplines = new Vector<BuildingIndustryDomains>();
			
		/** Name for the disciplines table column. */
		private final String columnName;

		/**
		 * Constructor.
		 * @param disciplines The initial disciplines.
		 */
		DisciplinesTableModel(BuildingIndustryDomains[] disciplines)
		{
			addRows(disciplines);
			columnName =  ModelHandlingPlugin.getResources(ModelHandlingPlugin.class).getString(
				"DisciplineTable.DisciplinesTableModel.DisciplinesColumn.Name");
		}

		@Override
		public String getColumnName(int column)
		{
			return columnName;
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public int getRowCount()
		{
			return disciplines.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return disciplines.get(rowIndex);
		}

		private void set(BuildingIndustryDomains... newDisciplines)
		{
			disciplines.clear();
			// The new rows are taken as they come. An array such as ANY together with other
			// disciplines is kept in full, which addRows would not allow.
			tableModel.disciplines.addAll(Arrays.asList(newDisciplines));
			tableModel.fireTableDataChanged();
		}
		
		private void removeRows(int[] selected)
		{
			// Remove starting from the last selected row so that the remaining indices stay valid.
			int lastRow = selected.length - 1;

			// For example, with rows A, B, C, D and selected indices 1 and 3, D is removed first
			// and then B, leaving A, C. Going upward would instead fail on the second index after
			// the list had shrunk.
			for (int i = lastRow; i >= 0; --i)
			{
				disciplines.remove(selected[i]);
			}

			fireTableDataChanged();
		}
		
		/**
		 * Keeps the invariant that ANY appears only on its own. It is dropped before adding, and
		 * the list collapses to ANY alone if the new rows bring it back. For example, adding X and
		 * Y to a table holding ANY gives the sorted X and Y, while adding ANY to X leaves only
		 * ANY.
		 */
		private void addRows(BuildingIndustryDomains[] newDisciplines)
			{
				// Remove ANY if it is in the list
				disciplines.remove(BuildingIndustryDomains.ANY);

				// Add new rows if they weren't already in the table
				for (BuildingIndustryDomains clazz : newDisciplines)
				{
					if (!disciplines.contains(clazz))
					{
						disciplines.add(clazz);
					}
				}

				// If ANY is in the list then remove other elements
				if (disciplines.contains(BuildingIndustryDomains.ANY))
				{
					disciplines.clear();
					disciplines.add(BuildingIndustryDomains.ANY);
				}
				else
				{
					// Do not sort the table if ANY is in it
					Collections.sort(disciplines);
				}

				fireTableDataChanged();
			}
		}
}
