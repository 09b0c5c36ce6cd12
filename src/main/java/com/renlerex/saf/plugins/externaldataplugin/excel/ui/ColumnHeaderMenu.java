package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import com.renlerex.saf.plugins.externaldataplugin.ColumnReference;
import com.renlerex.saf.plugins.externaldataplugin.DataSource;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitType;
import com.renlerex.saf.plugins.unitsettingplugin.VolumeUnitType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * A class for showing the popup with the columns.
 */
class ColumnHeaderMenu
		extends JPopupMenu
		implements ActionListener
{
	private DataSource dSource;
	/**
	 * The view column whose header was clicked. It is only updated by the four-argument show.
	 */
	private int currentColumn = 0;
	private JTable table;

	/**
	 * The constructor.
	 *
	 * @param table      the table.
	 * @param dataSource the data source.
	 */
	ColumnHeaderMenu(final JTable table,
			final DataSource dataSource)
	{
		this.table = table;
		dSource = dataSource;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Inits the user interface.
	 *
	 * @throws Exception if the user-interface fails to instantiate.
	 */
	void jbInit()
			throws Exception
	{
		// The menu is built once, from the references that exist at construction time.
		ColumnReference columns[] = dSource.getColumnReferences();
		for (int i = 0; i < columns.length; i++)
		{
			String columnName = columns[i].getDisplayName();
			if (columns[i].getDataType().hasUnit())
			{
				if (columns[i].getDataType().hasUnit())
				{
					UnitType unit = columns[i].getSourceColumnType();
					// A unit of any other kind leaves this array empty, which gives an empty
					// submenu.
					UnitType units[] = new UnitType[0];
					if (unit instanceof LengthUnitType)
						units = LengthUnitType.LENGTH_UNITS;
					else if (unit instanceof AreaUnitType)
						units = AreaUnitType.AREA_UNITS;
					else if (unit instanceof VolumeUnitType)
						units = VolumeUnitType.VOLUME_UNITS;
					JMenu unitMenu = new JMenu(columnName);
					JTableHeader header = table.getTableHeader();
					unitMenu.setForeground(header.getForeground());
					unitMenu.setBackground(header.getBackground());
					unitMenu.setFont(header.getFont());
					for (int j = 0; j < units.length; j++)
					{
						// METER_OR_MILLIMETER is never offered as a choice. The match is by
						// identity.
						if (units[j] != LengthUnitType.METER_OR_MILLIMETER)
						{
							String unitName = units[j].getName();
							ColumnReferenceMenuItem menuItem = new ColumnReferenceMenuItem(
									unitName, columns[i], units[j]);
							menuItem.addActionListener(this);
							unitMenu.add(menuItem);
						}
					}
					add(unitMenu);
				}
			}
			else
			{
				// A null unit makes itemClicked keep the reference's current source column type.
				ColumnReferenceMenuItem menuItem = new ColumnReferenceMenuItem(
						columnName, columns[i], null);
				menuItem.addActionListener(this);
				add(menuItem);
			}
		}
	}

	/**
	 * Shows the popup menu.
	 *
	 * @param invoker the invoker.
	 * @param x       the x location.
	 * @param y       the y location.
	 * @param column  the column index.
	 */
	public void show(final Component invoker, final int x, final int y,
			final int column)
	{
		// Use this overload when showing the menu. The inherited show(invoker, x, y) leaves
		// currentColumn at its previous value.
		currentColumn = column;
		super.show(invoker, x, y);
	}

	//===========================================================================
	// javadoc is inherited
	public void actionPerformed(final ActionEvent e)
	{
		if (e.getSource() instanceof ColumnReferenceMenuItem)
		{
			ColumnReferenceMenuItem item = (ColumnReferenceMenuItem)e.
					getSource();
			item.itemClicked();
		}
	}

	/**
	 * A class for holding column reference menu item data.
	 */
	private class ColumnReferenceMenuItem
			extends JMenuItem
	{
		private ColumnReference columnReference;
		private UnitType unit;

		/**
		 * The constructor.
		 *
		 * @param displayName     the display name.
		 * @param columnReference the data source column reference.
		 * @param unit            the unit.
		 */
		private ColumnReferenceMenuItem(final String displayName,
				final ColumnReference columnReference,
				final UnitType unit)
		{
			super(displayName);
			this.columnReference = columnReference;
			this.unit = unit;
			JTableHeader header = table.getTableHeader();
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}

		/**
		 * The item click implementation.
		 */
		private void itemClicked()
		{
			// Swaps mappings so two references never end up on the same column here. If the chosen
			// reference is at column 2 and another holds clicked column 5, the other moves to 2
			// and the chosen one to 5.
			ColumnReference columns[] = dSource.getColumnReferences();
			for (int i = 0; i < columns.length; i++)
				if (columns[i].getSourceColumn() == currentColumn)
				{
					int oldIndex = columnReference.getSourceColumn();
					columns[i].setSourceColumn(oldIndex);
				}
			columnReference.setSourceColumn(currentColumn);
			if (unit != null)
				columnReference.setSourceColumnType(unit);
			// Repaints the header so the renderer shows the new mapping and unit.
			table.getTableHeader().repaint();
		}
	}
}
