/*
 * Presents a list of SMaterial objects as a Swing table with a name column and an optional
 * thickness column. Thickness is formatted with the length format from UnitSettingPlugin. Cells
 * are computed from the list on every getValueAt call, and the model fires no change events
 * itself.
 */
package com.renlerex.saf.plugins.componentviewerplugin.ui;

import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * The class MaterialTableModel is a TableModel for the type SMaterial in EntityViewer. 
 */
public class MaterialTableModel extends AbstractTableModel
{
	/**
	 * Filled from the resource bundle by the first constructor call and then shared by all
	 * instances.
	 */
	private static String[] COLUMN_NAMES = null;

	private static final int NAME_COLUMN = 0;
	private static final int THICKNESS_COLUMN = 1;
	
	/**
	 * Either a synchronized wrapper over the caller's list, or the empty list when null is passed,
	 * which gives zero rows.
	 */
	private final List materials;
	private final boolean showThickness;

	/**
	 * Constructs a MaterialTableModel.
	 * 
	 * @param materials
	 *            a List of SMaterials
	 * 
	 * @param showThickness
	 *            is the thickness column shown in the table
	 */
	public MaterialTableModel(List materials, boolean showThickness)
	{
		if (COLUMN_NAMES == null)
		{
			ResourceBundle res = ComponentViewerPlugin.getInstance().getResources();
			COLUMN_NAMES = new String[] {
				res.getString("MaterialTableModel.NAME_COLUMN"),
				res.getString("MaterialTableModel.THICKNESS_COLUMN") 
			};
		}
		
		this.showThickness = showThickness;
		this.materials = materials != null
			? Collections.synchronizedList(materials)
			: Collections.EMPTY_LIST;
	}
	
	/**
	 * @see AbstractTableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return materials.size();
	}

	/**
	 * @see AbstractTableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		// With showThickness false the table has one column, so column 1 is never requested.
		return showThickness ? 2 : 1;
	}

	/**
	 * @see AbstractTableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column)
	{
		// Each row is cast to SMaterial; column 0 gives the name string and column 1 the formatted
		// thickness.
		SMaterial material = (SMaterial)materials.get(row);
		Object value = null;

		switch (column)
		{
		case NAME_COLUMN:
			value = material.name.getStringValue();
			break;

		case THICKNESS_COLUMN:
			value = UnitSettingPlugin.getInstance().
				getLengthFormat().format(material.thickness.getValue());
			break;

		default:
			break;
		}
		return value;
	}

	/**
	 * @see AbstractTableModel#getColumnName(int)
	 */
	public String getColumnName(int column)
	{
		return COLUMN_NAMES[column];
	}
}
