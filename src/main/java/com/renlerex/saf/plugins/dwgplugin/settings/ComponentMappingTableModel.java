/*
 * Swing table model for editing component mappings, one row per mapping with layer, block and
 * class columns. It works on copies of the mappings it is given, so edits reach a
 * DwgApplicationSetting only when that setting takes the model's mappings field in
 * commitTableModel. Insert and delete methods change the vector and fire the matching table
 * events. The move methods swap neighbouring rows and return the new row indexes so the view can
 * reselect them.
 */
package com.renlerex.saf.plugins.dwgplugin.settings;

import com.renlerex.sae.geometry.Layer;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ComponentMappingTableModel
  extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column indexes follow the declaration order of these constants, which every index lookup
	 * below relies on.
	 */
	public static enum COLUMNS
	{
		LAYER(   Layer.class, "ComponentMappingTableModel.COLUMNS.LAYER" ),
		BLOCK(String.class, "ComponentMappingTableModel.COLUMNS.BLOCK" ),
		CLAZZ(  Class.class, "ComponentMappingTableModel.COLUMNS.CLAZZ" );
		
		public final Class<?> columnClass;
		public final String columnNameKey;

		private COLUMNS( Class<?> clazz, String key ) 
		{
			this.columnClass = clazz;
			this.columnNameKey = key;
		}
		
		
		@Override
		public String toString()
		{
			// Headers are looked up in the plugin resources by key, so they follow the current
			// locale.
			return DwgPlugin.getInstance().getResources().getString( this.columnNameKey );
		}
	}

	/**
	 * Package-visible so DwgApplicationSetting can take this vector back in commitTableModel.
	 */
	final Vector<ComponentMapping> mappings;
	
	ComponentMappingTableModel( Vector<ComponentMapping> mappings )
	{
		// Each mapping is copied, so edits made in the table leave the caller's mapping objects
		// untouched.
		this.mappings = new Vector<ComponentMapping>( mappings.size() );
		for( ComponentMapping mapping : mappings )
			this.mappings.add( new ComponentMapping( mapping ) );
	}	

	@Override
	public int getColumnCount()
	{
		return COLUMNS.values().length;
	}

	@Override
	public String getColumnName( int column )
	{
		return COLUMNS.values()[column].toString();
	}

	@Override
	public int getRowCount()
	{
		return mappings.size();
	}

	@Override
	public Class<?> getColumnClass( int columnIndex )
	{
		return COLUMNS.values()[columnIndex].columnClass;
	}


	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		ComponentMapping mapping = mappings.get( rowIndex );
		if( mapping != null )
		{
			switch( COLUMNS.values()[columnIndex] )
			{
				case CLAZZ :
					return mapping.getClazz();
				case LAYER :
					return mapping.getLayerPattern();
				case BLOCK :
					return mapping.getBlockPattern();
			}
		}
		return null; 
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		return true;
	}

	@Override
	public void setValueAt( Object aValue, int rowIndex, int columnIndex )
	{
		ComponentMapping mapping = mappings.get( rowIndex );
		if( mapping == null )
			mapping = new ComponentMapping();

		switch( COLUMNS.values()[columnIndex] )
		{
			case CLAZZ :
				// A null class is ignored, keeping a class set so getElement can still call
				// getName on it.
				if( aValue != null )
					mapping.setClazz( (Class<?>)aValue );
				break;
			case LAYER :
				// A null, empty or "*" value turns this side into a wildcard through the setter.
				mapping.setLayerPattern( (String)aValue );
				break;
			case BLOCK :
				mapping.setBlockPattern( (String)aValue );
				break;
		}
		fireTableCellUpdated( rowIndex, columnIndex );
	}

	/**
	 * A negative index appends; for example -1 on three rows inserts at index 3 and fires the
	 * event for row 3.
	 */
	public void insertRowAt( int rowIndex )
	{
		ComponentMapping mapping = new ComponentMapping();

		if( rowIndex > -1  )
			mappings.insertElementAt( mapping, rowIndex );
		else
		{
			mappings.add( mapping );
			rowIndex = mappings.size() - 1;
		}

		fireTableRowsInserted( rowIndex, rowIndex );
	}

	public void deleteRow( int row )
	{
		mappings.remove( row );
		fireTableRowsDeleted( row, row );
	}

	public void deleteRows( int[] rows )
	{
		// Removes from the highest index down so earlier removals do not shift later ones; rows
		// must be ascending. Example {1,3}: row 3 goes first, then row 1, whereas forward order
		// would remove the old row 4.
		for( int i = rows.length - 1; i >= 0; i-- )
		{
			mappings.remove( rows[i] );
			fireTableRowsDeleted( rows[i], rows[i] );
		}
	}

	public void clearRows()
	{
		mappings.clear();
		fireTableDataChanged();
	}

	public void add( ComponentMapping mapping )
	{
		mappings.add( mapping );

		fireTableRowsInserted( mappings.size() - 1, mappings.size() - 1 );
	}

	public int[] moveRowsUp( int[] rows )
	{
		// Returns null when nothing is selected or the first selected row is already at the top;
		// assumes ascending rows.
		if( rows == null || rows.length <= 0 || rows[0] <= 0 )
			return null;

		int[] newSelectedRows = new int[rows.length];
		// Swapping from the top down moves a block as a unit. Example {2,3}: rows 2 and 3 end at 1
		// and 2, the old row 1 ends at 3, and {1,2} is returned.
		for( int i = 0; i < rows.length; i++ )
		{
			ComponentMapping previous = mappings.get( rows[i] - 1 );
			ComponentMapping current = mappings.get( rows[i] );

			newSelectedRows[i] = rows[i] - 1;

			mappings.set( rows[i] - 1, current );
			mappings.set( rows[i], previous );
		}

		return newSelectedRows;
	}

	public int[] moveRowsDown( int[] rows )
	{
		// Returns null when the last selected row is already at the bottom.
		if( rows == null || rows.length <= 0 || rows[rows.length - 1] >= mappings.size() - 1 )
			return null;

		int[] newSelectedRows = new int[rows.length];
		// Runs from the last row up, mirroring moveRowsUp, so a contiguous block moves down
		// intact.
		for( int i = rows.length - 1; i >= 0; i-- )
		{
			ComponentMapping next = mappings.get( rows[i]+1 );
			ComponentMapping current = mappings.get( rows[i] );

			newSelectedRows[i] = rows[i] + 1;

			mappings.set( rows[i]+1, current );
			mappings.set( rows[i], next );
		}

		return newSelectedRows;
	}
}
