/*
 * Shows the item fields of one entity as rows of a read-only three-column table: field name,
 * current value and status. The user acts on the selected row through a right-click popup menu.
 * setComponent fills the table by reading each field reflectively from the stored entity. The
 * popup actions read the same entity through getSelectedProperty, change that property, then
 * rewrite only its row through updatePropertyStatus. Clicking a cell that holds an entity, or
 * looking one up by numeric id in the toolbar, passes that entity to the plugin's viewComponent.
 */
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.redox.ChangeDialogInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.AskValueDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * This class implements a panel, which can be used to view the object members
 * of an entity, dependencies etc.
 */
public class EntityViewerPanel extends JPanel
{
	// Serial version id.
	private static final long serialVersionUID = 1L;

	/**
	 * The entity last passed to setComponent, kept even when it is null or deleted;
	 * getSelectedProperty reads fields from it, so it must be the entity whose fields fill column
	 * 0.
	 */
	private Entity entity;
	
	/**
	 * Starts with one empty row; setComponent only ever grows its row count and blanks surplus
	 * rows rather than removing them.
	 */
	private final EntityViewerTableModel model;
	
	private final SafTable table;

	/**
	 * Accepts whole numbers without grouping separators; FindEntityAction parses its text.
	 */
	private final JFormattedTextField idField;
	/**
	 * Read-only box showing the toString of the entity currently displayed.
	 */
	private final JTextField systemNameLabel = new JTextField(8);
	
	private final FieldComparator fieldComparator = new FieldComparator();

	// Dependency menu.
	private final JPopupMenu popupMenu = new JPopupMenu();
	
	/**
	 * This action and the one below each rebuild their own submenu and are invoked directly just
	 * before the popup is shown.
	 */
	private final DependencyAction dependencyActionFrom;
	private final DependencyAction dependencyActionTo;
	
	private final JMenu fromDependencyMenu;
	private final JMenu toDependencyMenu;
	// Dependency menu ready. 

	private MouseAdapter tableMouseAdapter = new MouseAdapter()
	{
		public void mousePressed(MouseEvent e)
		{
			table_mousePressed(e);
		}

		public void mouseClicked(MouseEvent e)
		{
			table_mouseClicked(e);
		}
	};

	
	// Constructor.
	// Initializes the table model and the table. 
	public EntityViewerPanel()
	{
		super(new BorderLayout());

		ComponentViewerPlugin plugin = ComponentViewerPlugin.getInstance();
		ResourceBundle res = plugin.getResources();

		// The order of these headers fixes the column indices used throughout: 0 for the field, 1
		// for the value, 2 for the status.
		String[] columnNames = new String[] {
			res.getString("EntityViewer_Property"),
			res.getString("EntityViewer_Value"),
			res.getString("EntityViewer_Status")
		};
		
		// Holds one row until setComponent calls setNumRows with the entity's field count.
		model = new EntityViewerTableModel(1, 3);
		model.setColumnIdentifiers(columnNames);
		table = new SafTable(model);

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(false);
		
		table.addMouseListener(tableMouseAdapter);
		// With column classes Field, String and Object, the standard JTable renderer lookup falls
		// back to this Object renderer for every column, unless SafTable registers others.
		table.setDefaultRenderer(Object.class, new EntityViewerTableCellRenderer());

		// The popup menu.
		dependencyActionFrom = new DependencyAction(plugin, true);
		dependencyActionTo = new DependencyAction(plugin, false);
		// Each JMenu takes its label from its action; the action's actionPerformed fills the
		// menu's items.
		fromDependencyMenu = new JMenu(dependencyActionFrom);
		toDependencyMenu = new JMenu(dependencyActionTo);
		
		popupMenu.add(new CalculateAction(plugin));
		popupMenu.add(new RemoveAction(plugin));
		popupMenu.add(new RefreshAction(plugin));
		popupMenu.add(new SetValueAction(plugin, this));
		popupMenu.add(fromDependencyMenu);
		popupMenu.add(toDependencyMenu);

		// A fixed column order keeps view column indices equal to the model indices 0 to 2 that
		// the code reads and writes through the table.
		table.getTableHeader().setReorderingAllowed(false);
		
		DefaultViewToolBar toolbar = new DefaultViewToolBar("EntityViewer");
		toolbar.add(new JLabel("id: "));
		// Grouping is turned off so that, for example, 12345 is shown without separators and
		// Integer.parseInt in FindEntityAction can read it back.
		NumberFormat integerFormat = DecimalFormat.getIntegerInstance();
		integerFormat.setGroupingUsed(false);
		idField = new JFormattedTextField(integerFormat);
		toolbar.add(idField);
		toolbar.add(new FindEntityAction(plugin));
		toolbar.add(systemNameLabel);
		systemNameLabel.setEditable(false);
		
		add(toolbar, BorderLayout.NORTH);
		add(Ui.createScrollPane(table, -1, false), BorderLayout.CENTER);
	}

	/**
	 * Returns the Property held by the field stored in column 0 of the selected row, read from the
	 * current entity by reflection. It returns null when no row is selected, the cell holds no
	 * Field, the field's type is not a Property, or the field cannot be accessed.
	 */
	private Property getSelectedProperty()
	{
		Property item = null;
		int i = table.getSelectedRow();
		if (i < 0)
		{
			return null;
		}

		Object value = (Field) table.getValueAt(i, 0);
		if (value instanceof Field)
		{
			Field field = (Field) value;
			if (Property.class.isAssignableFrom(field.getType()))
			{
				try
				{
					item = (Property) field.get(entity);
				}
				catch (IllegalAccessException e)
				{
				}
			}
		}
		return item;
	}

	// When the right mouse button is pressed, the popup menu pops up.
	private void table_mousePressed(MouseEvent e)
	{
		// The popup opens only when the modifiers equal the right-button mask exactly. A left
		// press instead hides a popup that is still open.
		if (e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			int popupX = e.getX();
			int popupY = e.getY();
			// The event is null because the calls only rebuild the From and To submenus for the
			// row selected at this moment.
			dependencyActionFrom.actionPerformed(null);
			dependencyActionTo.actionPerformed(null);
			popupMenu.show(table, popupX, popupY);
		}
		
		else if (e.getButton() == MouseEvent.BUTTON1)
		{
			popupMenu.setVisible(false);
		}
	}

	/**
	 * A left click on one selected cell whose value is an Entity opens that entity in the viewer.
	 * In this table, only column 1 of entity-typed fields holds such values.
	 */
	private void table_mouseClicked(MouseEvent e)
	{
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			JTable _table = (JTable) e.getSource();

			int[] columns = _table.getSelectedColumns();

			if (columns.length == 1)
			{
				int column = _table.getSelectedColumn();

				if (_table.getSelectedRows().length == 1)
				{
					int row = _table.getSelectedRow();

					Object object = _table.getValueAt(row, column);

					if (object instanceof Entity)
					{
						ComponentViewerPlugin.getInstance().viewComponent((Entity) object);
					}
				}
			}
		}
	}

	/**
	 * Sets the entity whose contents are shown in the table. The panel is
	 * hidden if the entity is null or deleted.
	 *
	 * @param entity to be shown in the table
	 */
	public void setComponent(Entity entity)
	{
		// The entity is stored before the null or deleted check, so the actions refer to it even
		// after the panel has been hidden.
		this.entity = entity;
		if (entity == null || entity.isDeleted())
		{
			setVisible(false);
			return;
		}

		// Fields are sorted by name, so rows appear alphabetically: fields width and area become
		// rows area, width.
		Field[] fields = entity.getItemFields(false);
		Arrays.sort(fields, fieldComparator);

		// Ensure that the table model is appropriate size.
		if (table.getRowCount() < fields.length)
		{
			// Rows only grow. If the table has 10 rows and the new entity has 6 fields, rows 6 to
			// 9 are blanked by the loop below and stay as empty rows.
			model.setNumRows(fields.length);
		}
		// Clear any old data.
		int columns = model.getColumnCount();
		for (int i = fields.length; i < table.getRowCount(); i++)
		{
			for (int j = 0; j < columns; j++)
			{
				model.setValueAt(null, i, j);
			}
		}
		// And insert the new data.
		for (int i = 0; i < fields.length; i++)
		{
			Item item = null;

			// Column 0 stores the Field object itself; the renderer prints its name and
			// getSelectedProperty reads it back. The status is cleared first, so rows that hold no
			// property show no stale status.
			model.setValueAt(fields[i], i, 0);
			model.setValueAt(null, i, 2);

			try
			{
				// If access fails, item stays null and the row shows an empty value.
				item = (Item) fields[i].get(entity);
			}
			catch (IllegalAccessException e)
			{
			}

			if (item == null)
			{
				model.setValueAt(null, i, 1);
			}

			else if (item instanceof Property)
			{
				Property property = (Property) item;
				int status = property.getStatus();
				String statusString = Property.getStatusAsString(status);
				model.setValueAt(statusString, i, 2);

				// isValue decides whether column 1 gets checkValue() or stays empty.
				if (property.isValue())
				{
					model.setValueAt(property.checkValue(), i, 1);
				}
				else
				{
					model.setValueAt(null, i, 1);
				}
			}

			else if (item instanceof Entity)
			{
				// The entity object itself goes in column 1, where the renderer shows it in blue
				// and a left click opens it.
				model.setValueAt(item, i, 1);
			}
		}

		table.repaint();
		// Visibility is restored here because a null or deleted entity hid the panel earlier.
		if (!isVisible())
		{
			setVisible(true);
		}
		
		updateSystemNameLabel();
	}

	/*
	 * Sets the system-generated name in the text field above the property list
	 */
	private void updateSystemNameLabel()
	{
		// entity is non-null here, because setComponent returns before this call when it is null.
		systemNameLabel.setText(entity.toString());
	}
	
	/**
	 * Rewrites the status and value columns of one row by the same rules as setComponent; row must
	 * be the row the property was taken from.
	 */
	private void updatePropertyStatus(Property property, int row)
	{
		int status = property.getStatus();
		String statusString = Property.getStatusAsString(status);
		table.setValueAt(statusString, row, 2);

		if (property.isValue())
		{
			table.setValueAt(property.checkValue(), row, 1);
		}
		else
		{
			table.setValueAt(null, row, 1);
		}

		table.repaint();
	}

	private class FindEntityAction extends AbstractAction
	{
		// Serial version id.
		private static final long serialVersionUID = 1L;

		public FindEntityAction(ComponentViewerPlugin plugin)
		{
			setEnabled(true);
			ResourceBundle res = plugin.getResources();
			String name = res.getString("EntityViewer_FindEntityAction.NAME");
			putValue(Action.NAME, name);
			putValue("ShortName", name);
			putValue(Action.SHORT_DESCRIPTION, res.getString(
					"EntityViewer_FindEntityAction.SHORT_DESCRIPTION"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			int id = -1;
			try
			{
				// Any parse failure, including empty text or a number outside the int range, shows
				// a message and stops. An id with no live entity is ignored without a message.
				id = Integer.parseInt(idField.getText());
			}
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(EntityViewerPanel.this, 
					"Value must be numeric", "Error", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			Model m = ProductModelFactory.getInstance().getModel();
			Entity entity = m.find(id);
			if (entity != null && !entity.isDeleted())
			{
				ComponentViewerPlugin.getInstance().viewComponent(entity);
			}
		}
	}
	
	// Private class that is needed to sort the fields in the field array (in
	// the setComponent method).
	private static class FieldComparator implements Comparator
	{
		/**
		 * Compares field names with String.compareTo, so the order is case-sensitive: uppercase
		 * sorts before lowercase, and Zeta comes before alpha.
		 */
		public int compare(Object o1, Object o2)
		{
			String name1 = (o1 instanceof Field) ? ((Field) o1).getName() : "";
			String name2 = (o1 instanceof Field) ? ((Field) o2).getName() : "";
			return name1.compareTo(name2);
		}
	}

	// The table model.
	// Decides which columns and rows are editable and what class the objects
	// in
	// the cells are.
	private class EntityViewerTableModel extends DefaultTableModel
	{
		// Serial version id.
		private static final long serialVersionUID = 1L;

		private EntityViewerTableModel(int rows, int columns)
		{
			super(rows, columns);
		}

		/**
		 * Column 1 mixes plain values and entities, so it stays Object.
		 */
		public Class getColumnClass(int index)
		{
			switch (index)
			{
			case 0:
				return Field.class;
			case 2:
				return String.class;
			default:
				return Object.class;
			}

		}

		/**
		 * No cell is edited in place; values change only through the popup actions.
		 */
		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}

	// The table cell renderer.
	private class EntityViewerTableCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		public EntityViewerTableCellRenderer()
		{
		}

		/**
		 * Turns a Field into its name and an Entity into its toString before default rendering.
		 * The foreground is reset on every call because one component renders all cells, and a
		 * blue entity cell would otherwise tint the cells painted after it.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column)
		{
			setForeground(table.getForeground());

			if (value instanceof Field)
			{
				Field field = (Field) value;
				value = field.getName();
			}

			else if (value instanceof Entity)
			{
				// Entity values are shown in blue color.
				setForeground(Color.blue);
				Entity entity = (Entity) value;
				if (entity != null)
				{
					value = entity.toString();
				}
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	// The popup menu actions:

	// The calculate dependent value-action.
	private class CalculateAction extends AbstractAction
	{
		// Serial version id.
		private static final long serialVersionUID = 1L;

		public CalculateAction(ComponentViewerPlugin plugin)
		{
			setEnabled(true);
			ResourceBundle res = plugin.getResources();
			putValue(Action.NAME, res.getString("EntityViewer_CalculateAction.NAME"));
			putValue(Action.SHORT_DESCRIPTION, res.getString("EntityViewer_CalculateAction.SHORT_DESCRIPTION"));
		}

		public void actionPerformed(ActionEvent e)
		{
			Property property = getSelectedProperty();
			if (property == null) return;

			// Update the row related to this property.
			int i = table.getSelectedRow();

			// getValue is called only for its effect; the result is discarded and the row is
			// reread from the property.
			property.getValue();

			updatePropertyStatus(property, i);
		}
	}

	// The remove/drop out value-action.
	private class RemoveAction extends AbstractAction
	{
		// Serial version id.
		private static final long serialVersionUID = 1L;

		public RemoveAction(ComponentViewerPlugin plugin)
		{
			setEnabled(true);
			ResourceBundle res = plugin.getResources();
			putValue(Action.NAME, res.getString("EntityViewer_RemoveAction.NAME"));
			putValue(Action.SHORT_DESCRIPTION, res.getString("EntityViewer_RemoveAction.SHORT_DESCRIPTION"));
		}

		public void actionPerformed(ActionEvent e)
		{
			Property property = getSelectedProperty();
			if (property == null) return;

			// Update the row related to this property.
			int i = table.getSelectedRow();

			// After removing the value, the row is reread, so its status and value columns reflect
			// the removal.
			property.removeValue();

			updatePropertyStatus(property, i);
		}
	}

	// The refresh value-action: drops the value and calculates it again.
	private class RefreshAction extends AbstractAction
	{
		// Serial version id.
		private static final long serialVersionUID = 1L;

		public RefreshAction(ComponentViewerPlugin plugin)
		{
			setEnabled(true);
			ResourceBundle res = plugin.getResources();
			putValue(Action.NAME, res.getString("EntityViewer_RefresAction.NAME"));
			putValue(Action.SHORT_DESCRIPTION, res.getString("EntityViewer_RefresAction.SHORT_DESCRIPTION"));
		}

		public void actionPerformed(ActionEvent e)
		{
			Property property = getSelectedProperty();
			if (property == null) return;

			// Update the row related to this property.
			int i = table.getSelectedRow();

			// The order matters: getValue after removeValue computes the value again, while the
			// reverse order would leave it dropped.
			property.removeValue();
			property.getValue();

			updatePropertyStatus(property, i);
		}
	}

	// The change value-action.
	private class SetValueAction extends AbstractAction{
		// Serial version id.
		private static final long serialVersionUID = 1L;
		private JPanel parent;

		public SetValueAction(ComponentViewerPlugin plugin, JPanel parent)
		{
			this.parent = parent;
			setEnabled(true);
			ResourceBundle res = plugin.getResources();
			putValue(Action.NAME, res.getString("EntityViewer_SetValueAction.NAME"));
			putValue(Action.SHORT_DESCRIPTION, res.getString("EntityViewer_SetValueAction.SHORT_DESCRIPTION"));
		}

		public void actionPerformed(ActionEvent e)
		{
			Property property = getSelectedProperty();
			if (property == null) return;

			// Update the row related to this property.
			int i = table.getSelectedRow();

			// The row is refreshed only when showChangeDialog returns true.
			ChangeDialogInterface dialog = new ChangeDialog(property, parent);

			// The actual dialog.
			if (dialog.showChangeDialog())
			{
				updatePropertyStatus(property, i);
			}
		}

		// The dialog for the changing of the value of the property.
		private class ChangeDialog extends AskValueDialog implements ChangeDialogInterface
		{
			// Serial version id.
			private static final long serialVersionUID = 1L;
			// The property for which the value is changed.
			private final Property property;

			private ChangeDialog(Property property, Component parent)
			{
				// The input is pre-filled with the current value's text when isValue is true, and
				// left empty otherwise.
				super(parent, SaeRes.getString("PROPERTYCHANGEDIALOG"),
					SaeRes.getString("GIVENEWVALUE"),
					property.isValue() ? property.getValue().toString() : null);
				this.property = property;
			}

			@Override
			public boolean showChangeDialog()
			{
				return false;
			}
		}
	}

	// The dependency-action.
	private class DependencyAction extends AbstractAction
	{
		// Serial version id.
		private static final long serialVersionUID = 1L;
		/**
		 * true for the From submenu, false for the To submenu; set once in the constructor.
		 */
		boolean from;

		public DependencyAction(ComponentViewerPlugin plugin, boolean from)
		{
			this.from = from;
			setEnabled(true);
			ResourceBundle res = plugin.getResources();
			if (from)
			{
				putValue(Action.NAME, res.getString("EntityViewer_DependencyActionFrom.NAME"));
				putValue(Action.SHORT_DESCRIPTION, res.getString("EntityViewer_DependencyActionFrom.SHORT_DESCRIPTION"));
			}
			else
			{
				putValue(Action.NAME, res.getString("EntityViewer_DependencyActionTo.NAME"));
				putValue(Action.SHORT_DESCRIPTION, res.getString("EntityViewer_DependencyActionTo.SHORT_DESCRIPTION"));
			}
		}

		/**
		 * Empties this action's submenu on each call, then adds one plain item, with no action
		 * attached, for each element of getFrom or getTo, labelled by its toString. With no
		 * selected property or a null collection, the submenu stays empty.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JMenu menu = from ? fromDependencyMenu : toDependencyMenu;
			menu.removeAll();
			Property property = getSelectedProperty();
			if (property == null) return;

			Collection set = null;
			if (from) set = property.getFrom();
			else set = property.getTo();

			if (set != null)
			{
				Iterator iter = set.iterator();
				while (iter.hasNext())
				{
					Object dProperty = iter.next();

					JMenuItem menuItem = new JMenuItem(dProperty.toString());
					menu.add(menuItem);
				}
				menu.setVisible(true);
			}
		}
	}
}
