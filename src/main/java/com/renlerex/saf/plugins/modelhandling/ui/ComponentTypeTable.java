package com.renlerex.saf.plugins.modelhandling.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.OkCancelDialog;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;

/**
 * A table of component types.
 */
public class ComponentTypeTable extends SafTable
{
	/**
	 * Domains offered by the add dialog. A linked DisciplineTable replaces this array through
	 * setSelectedDomains after each of its own adds and removes.
	 */
	private BuildingIndustryDomains[] selectedDomains = BuildingIndustryDomains.getAllDomains(false);

	private static final long serialVersionUID = 1L;

	/** Table model for the component type table. */
	private final ComponentTypeTableModel model;

	private final RemoveAction removeAction = new RemoveAction();

	private final AddAction addAction = new AddAction();

	/** True if Entity should be included as an additionable class. */
	private final boolean includeAny;

	private final ClassSelectionDialog.ContainerOption containerOption;

	/** Cell editor for editing combo box in the table. */
	private DefaultCellEditor cellEditor;

	/** A combo box listing the selectable classes. */
	private JComboBox comboBox;

	/**
	 * Constructor.
	 * @param includeAny If true, Entity will be included from the class selection dialog.
	 * @param containerOption Container option.
	 * @param classes The component classes.
	 */
	@SuppressWarnings("unchecked")
	public ComponentTypeTable(boolean includeAny, ClassSelectionDialog.ContainerOption containerOption,
		Class<?>... classes)
	{
		this(classes, includeAny, containerOption);
	}

	/**
	 * Constructor.
	 * @param classes The component classes.
	 * @param includeAny If true, Entity will be included from the class selection dialog.
	 * @param containerOption Container option.
	 */
	public ComponentTypeTable(Class<?>[] classes, boolean includeAny,
		ClassSelectionDialog.ContainerOption containerOption)
	{
		this.includeAny = includeAny;
		this.containerOption = containerOption;
		
		setRowSelectionAllowed(true);
		// The Delete key runs the same remove action as the remove button.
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
		
		// The model must exist before updateControls runs, because updateControls reads the
		// selected row through getValueAt.
		model = new ComponentTypeTableModel(classes);
		setModel(model);
		setDefaultRenderer(Class.class, Ui.getClassTableCellRenderer());
		getSelectionModel().addListSelectionListener(this);
		updateControls(); 
	}

	/**
	 * Constructor.
	 * @param classes Selected component classes.
	 * @param includeAny If true, Entity is included as a class in a class selection dialog.
	 */
	public ComponentTypeTable(Collection<Class<?>> classes, boolean includeAny)
	{
		this(classes.toArray(new Class[classes.size()]), includeAny,
			ClassSelectionDialog.ContainerOption.None);
	}

	/**
	 * @return Collection of selected Classes.
	 */
	public ArrayList<Class<?>> getClasses()
	{
		// Returns a copy, so changes to the list do not reach the table.
		return new ArrayList<Class<?>>(model.classes);
	}

	/**
	 * @return Array of selected Classes.
	 */
	public Class<? extends Entity>[] getClassesArray()
	{
		return model.classes.toArray(new Class[model.classes.size()]);
	}

	/**
	 * Sets the classes to be shown in the table.
	 * @param classes The classes to be shown in the table.
	 */
	public void setClassesArray(Class<?>[] classes)
	{
		// Replaces every row. Unlike addRows, rows keep the given order and duplicates, and an
		// empty array leaves the table empty instead of showing Entity.
		model.setRows(classes);
	}

	/**
	 * @return Cell editor for editing combo box in the table.
	 */
	public DefaultCellEditor getComboBoxEditor()
	{
		if (cellEditor == null)
		{
			cellEditor = new DefaultCellEditor(getComboBox());
		}
		return cellEditor;
	}

	public JComboBox getComboBox()
	{
		if (comboBox == null)
		{
			comboBox = new JComboBox();
			comboBox.setRenderer(Ui.getClassListCellRenderer());
			// updateComboBox fills the box only once comboBox is non-null, so it must run after
			// the assignment above.
			model.updateComboBox();
		}
		return comboBox;
	}

	/**
	 * @return Action for adding a new component type to the table.
	 */
	public AbstractSafAction getAddAction()
	{
		return addAction;
	}

	/**
	 * @return Action for removing component types from the table.
	 */
	public AbstractSafAction getRemoveAction()
	{
		return removeAction;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);

		// Adjusting events are skipped so the controls update once per finished selection change.
		if (!e.getValueIsAdjusting())
		{
			updateControls();
		}
	}

	/**
	 * Updates the state of the controls.
	 */
	protected void updateControls()
	{
		// Update controls enabledness.
		if (isEnabled())
		{
			if (getSelectedRow() >= 0)
			{
				Object selectedValue = getValueAt(getSelectedRow(), 0);
				// Entity means any class and only ever sits alone in the table. Removing it would
				// just reinsert it, so removal is disabled for that row.
				if (selectedValue != Entity.class)
				{
					removeAction.setEnabled(true);
				}
				else
				{
					removeAction.setEnabled(false);
				}
			}
			else
			{
				removeAction.setEnabled(false);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// If component type table is disabled, make sure that add and remove buttons
		// are also disabled.
		if (!enabled)
		{
			addAction.setEnabled(false);
			removeAction.setEnabled(false);
		}

		super.setEnabled(enabled);

		if (enabled)
		{
			// Enabling the table again re-enables the add action and updates the remove action.
			addAction.setEnabled(true);
			updateControls();
		}
	}

	/**
	 * Create a panel with a scroll pane and tool bar buttons for component type table.
	 * @param tableRows Amount of visible rows.
	 * @return Panel for component type table.
	 */
	public JPanel createPanelWithButtons(int tableRows)
	{
		JPanel panel = new JPanel(new GridBagLayout());
		// The table spans both grid rows of column 0 and takes all extra width.
		GridBagConstraints gbc =
			new GridBagConstraints(0, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 1, 1);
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
		// The remove button's cell absorbs the extra height, which keeps both buttons at the top.
		gbc.weighty = 1;
		gbc.insets = new Insets(5, 5, 0, 0);

		ToolBarButton removeButton = new ToolBarButton(getRemoveAction());
		removeButton.setBorderPainted(true);
		panel.add(removeButton, gbc);
		return panel;
	}

	public void setSelectedDomains(BuildingIndustryDomains[] selectedDomains)
	{
		this.selectedDomains = selectedDomains;
	}

	protected BuildingIndustryDomains[] getSelectedDomains()
	{
		return selectedDomains;
	}

	/**
	 * Action for adding a new component type to the component type table.
	 */
	private final class AddAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private AddAction()
		{
			super("ComponentTypeTable.AddAction",
				ModelHandlingPlugin.getResources(ModelHandlingPlugin.class), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			BuildingIndustryDomains[] domains = getSelectedDomains();
			
			// If ANY is among the domains, use all domains instead
			for (BuildingIndustryDomains domain : domains)
			{
				if (domain == BuildingIndustryDomains.ANY)
				{
					// The local array is replaced, not changed, so the stored selection still
					// holds ANY.
					domains = BuildingIndustryDomains.getAllDomains(false);
					break;
				}
			}
			
			ClassSelectionDialog dlg =
				new ClassSelectionDialog(domains, true, includeAny, containerOption, false);
			Ui.centerInContainer(dlg, ComponentTypeTable.this);
			dlg.setVisible(true);

			// Add selected type to the component type table.
			if (dlg.getButton() == OkCancelDialog.OK_BUTTON)
			{
				Class<?>[] classes = dlg.getSelectedClasses();
				model.addRows(classes);
			}
			updateControls();
		}
	}

	/**
	 * Action of removing component types from the component type table.
	 */
	private final class RemoveAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		private RemoveAction()
		{
			super("ComponentTypeTable.RemoveAction",
				ModelHandlingPlugin.getResources(ModelHandlingPlugin.class), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			// getSelectedRows is ascending, which removeRows relies on when deleting from the end.
			int[] rows = getSelectedRows();
			model.removeRows(rows);
			updateControls();
		}
	}

	/**
	 * Table model for the component type table.
	 */
	private final class ComponentTypeTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		/** The component classes. */
		private final Vector<Class<?>> classes = new Vector<Class<?>>();

		/** Class comparator. */
		private final Comparator<Class<?>> comparator = new Comparator<Class<?>>()
		{
			@Override
			public int compare(Class<?> c1, Class<?> c2)
			{
				// Compare localized names of classes
				String s1 = SEntity.getLocalizedClassName(c1);
				String s2 = SEntity.getLocalizedClassName(c2);
				return s1.compareTo(s2);
			}
		};

		/**
		 * Constructor.
		 * @param classes The component classes.
		 */
		private ComponentTypeTableModel(Class<?>[] classes)
		{
			// The Entity rules apply to the initial classes too. An empty array gives a single
			// Entity row.
			addRows(classes);
		}

		@Override
		public int getColumnCount()
		{
			return 1;
		}

		@Override
		public int getRowCount()
		{
			return classes.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return classes.get(rowIndex);
		}

		/**
		 * Identity check: subclasses of Entity do not count as Entity.
		 */
		private boolean hasAnyClass(Class<?>[] classes)
		{
			for (Class<?> c : classes)
			{
				if (c == Entity.class)
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * The box lists Entity first, then every known class when the table holds Entity,
		 * otherwise only the table's own classes.
		 */
		private void updateComboBox()
		{
			if (comboBox != null)
			{
				Vector<Class<?>> allClasses = new Vector<Class<?>>();
				allClasses.add(Entity.class);
				if (classes.contains(Entity.class))
				{
					for (Class<?> c : BuildingIndustryDomains.getAllClasses())
					{
						allClasses.add(c);
					}
				}
				else
				{
					allClasses.addAll(classes);
				}
				comboBox.setModel(new DefaultComboBoxModel(allClasses));
			}
		}

		public void setRows(Class<?>[] newClasses)
		{
			model.classes.clear();

			if (hasAnyClass(newClasses))
			{
				model.classes.add(Entity.class);
			}
			else
			{
				for (int i = 0; i < newClasses.length; i++)
				{
					model.classes.add(newClasses[i]);
				}
			}

			model.fireTableDataChanged();
			updateComboBox();
		}

		/**
		 * Keeps the rule that the rows are either Entity alone, or distinct classes without Entity
		 * sorted by localized name. For example, [Entity] plus [B, A] gives [A, B], and [A] plus
		 * [Entity] gives [Entity].
		 */
		public void addRows(Class<?>[] newClasses)
		{
			// Remove ANY if it is in the list
			classes.remove(Entity.class);

			// Add new rows if they weren't already in the table
			for (Class<?> clazz : newClasses)
			{
				if (!classes.contains(clazz))
				{
					classes.add(clazz);
				}
			}

			// If ANY is in the list then remove other elements
			if (classes.contains(Entity.class))
			{
				classes.clear();
				classes.add(Entity.class);
			}
			else
			{
				// Do not sort the table if ANY is in it
				Collections.sort(classes, comparator);
			}

			insertAnyIntoEmptyTable();
			fireTableDataChanged();
			updateComboBox();
		}

		public void removeRows(int[] selected)
		{
			// Remove starting from the last selected row so that the remaining indices stay valid.
			int lastRow = selected.length - 1;
			for (int i = lastRow; i >= 0; --i)
			{
				// Removal is by index, since selected[i] is an int.
				classes.remove(selected[i]);
			}
			// After add or remove the table is never empty: removing every row leaves Entity as
			// the only row.
			insertAnyIntoEmptyTable();

			fireTableDataChanged();
			updateComboBox();
		}

		private void insertAnyIntoEmptyTable()
		{
			// If the table gets empty, insert Entity into the table.
			if (classes.size() == 0)
			{
				classes.add(Entity.class);
			}
		}

		@Override
		public String getColumnName(int column)
		{
			ResourceBundle res = ModelHandlingPlugin.getResources(ModelHandlingPlugin.class);
			return res.getString("ComponentTypeTable.ColumnName");
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Rows change only through the add and remove actions.
			return false;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			return Class.class;
		}
	}
}
