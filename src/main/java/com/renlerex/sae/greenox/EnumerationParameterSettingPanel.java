/*
 * Edits an EnumerationParameter through one of two widgets, chosen once in the constructor by
 * isMultiSelectEnabled: a SafTable built from getEnumValues for multi-selection, otherwise a
 * JComboBox built from getEnumValue, with the other field left null. createValueComponent wraps
 * the table under a title row, or returns the combo box as it is. Both widgets report user edits
 * through notifyParameterChange. The table selection is written back to the parameter as indices
 * in valueChanged, while cancel and updateValue push the parameter's state back into the widget.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.SafTable;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Panel to show Enumeration or multiselection parameters.
 * 
 */
public class EnumerationParameterSettingPanel  extends ConstraintParameterSettingPanel<EnumerationParameter> implements ItemListener, ListSelectionListener
{
	/**
	 * Combo box for enumeration selection.
	 */
	protected JComboBox enumerationComboBox;
	
	/**
	 * Table to allow multi selection
	 */
	protected SafTable enumerationTable;
	
	/**
	 * Created only by createValueComponent in multi-select mode; setEnabled dereferences it in
	 * that mode, so createValueComponent must run first.
	 */
	private Component title;
	
	/**
	 * Creates a new EnumerationParameterSettingPanel for the given parameter.
	 * 
	 * @param parameter
	 *         enumeration parameter
	 */
	public EnumerationParameterSettingPanel( EnumerationParameter parameter )
	{
		super( parameter );
		
		// The shared name label is shown only for the combo box; the table gets its own title row
		// instead.
		setNameComponentShowing();
		if ( parameter.isMultiSelectEnabled() )
		{
			enumerationTable = new SafTable( parameter.getEnumValues() );
		}
		else
		{
			// create and fill combo box
			enumerationComboBox = new JComboBox(parameter.getEnumValue());
			// The table's selection listener is attached later, in createValueComponent, after its
			// initial selection is set.
			enumerationComboBox.addItemListener(this);
		}
	}

	
	@Override
	public void cancel()
	{
		super.cancel();
		
		if ( parameter.isMultiSelectEnabled() )
		{
			EnumerationParameter enumParameter = getParameter();
			int[] selectedRows = enumParameter.getSelectedIndices();
			if ( selectedRows != null && selectedRows.length > 0 )
			{
				ListSelectionModel selectionModel = enumerationTable.getSelectionModel();
				// Clearing and re-adding rows while adjusting is true batches them, so
				// valueChanged skips the intermediate events and acts once, after adjusting is set
				// back to false. An empty stored selection leaves the table as it is.
				selectionModel.setValueIsAdjusting( true );
				selectionModel.clearSelection();
				for ( int row : selectedRows )
				{
					selectionModel.addSelectionInterval( row, row );
				}
				selectionModel.setValueIsAdjusting( false );
			}
		}
		else
		{
			enumerationComboBox.setSelectedItem(getParameter().getEnumValue().getSelectedItem());
		}
	}
	
	/**
	 * Set the renderer for this component
	 * @param renderer the renderer for the table or the combo box
	 */
	public void setRenderer( Object renderer )
	{
		// A renderer that does not match the active widget is silently ignored.
		if ( parameter.isMultiSelectEnabled() && enumerationTable != null && renderer instanceof TableCellRenderer )
		{
			enumerationTable.setDefaultRenderer( Object.class, (TableCellRenderer)renderer );
		}
		else if ( enumerationComboBox != null && renderer instanceof ListCellRenderer )
		{
			enumerationComboBox.setRenderer( (ListCellRenderer)renderer );
		}
	}

	/**
	 * get the renderer for this panel
	 * @return renderer object
	 */
	public Object getRenderer()
	{
		return (parameter.isMultiSelectEnabled() ? enumerationTable.getDefaultRenderer( Object.class ) : enumerationComboBox.getRenderer() );
	}
	
	/**
	 * Creates the change event when an item is selected.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Changing the selection fires DESELECTED for the old item and SELECTED for the new one,
		// so this notifies once per change.
		if ( e.getStateChange() == ItemEvent.SELECTED )
		{
			notifyParameterChange();
		}
	}
	
	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		// Skips the intermediate events, including those produced inside the adjusting batches of
		// cancel and addSelections.
		if ( !e.getValueIsAdjusting() )
		{
			notifyParameterChange();
			
			// don't allow empty selection
			if ( enumerationTable.getSelectedRow() == -1 )
			{
				// If the user deselects the only selected row 2, the event range starts at 2 and
				// row 2 is reselected. That fires a further valueChanged that stores the restored
				// selection.
				int row = e.getFirstIndex();
				enumerationTable.getSelectionModel().setSelectionInterval( row, row );
			}
			
			// Stored after any reselection, so the parameter never receives an empty index array;
			// listeners are notified before this update.
			parameter.setSelectedIndices( enumerationTable.getSelectedRows() );
		}
	}
	
	/**
	 * Replaces the selection in one batch and skips out-of-range indices; {0, 5} on a 3-row table
	 * selects only row 0.
	 */
	void addSelections( int[] selectedRows )
	{
		ListSelectionModel selectionModel = enumerationTable.getSelectionModel();
		selectionModel.setValueIsAdjusting( true );
		selectionModel.clearSelection();
		for ( int row : selectedRows )
		{
			if ( row >= 0 && row < enumerationTable.getRowCount() )
			{
				selectionModel.addSelectionInterval( row, row );
			}
		}
		selectionModel.setValueIsAdjusting( false );
	}

	@Override
    protected Component createValueComponent()
	{
		setNameComponentShowing();
		if ( parameter.isMultiSelectEnabled() )
		{
			EnumerationParameter param = parameter;
			int[] selectedRows = param.getSelectedIndices();
			if ( selectedRows != null && selectedRows.length > 0 )
			{
				addSelections( selectedRows );
			}
			else
			{
				// With nothing stored, the first row is selected by default.
				addSelections( new int[] { 0 } );
			}
			// Added after the initial selection, so that selection is not reported as a user
			// change.
			enumerationTable.getSelectionModel().addListSelectionListener( this );
			enumerationTable.setTableHeader( null );
			JPanel dataPanel = new JPanel( new GridBagLayout() );
			
			// set gridbag constraints
			GridBagConstraints gbc = new GridBagConstraints( 0, // columnIndex
					0, // rowIndex
					1, // columnSpan
					1, // rowSpan
					0.0, // columnWeight
					0.0, // rowWeight
					GridBagConstraints.NORTHWEST, // anchor
					GridBagConstraints.HORIZONTAL, // fill
					new Insets( 5, 0, 5, 0 ), // insets
					0, // ipadX
					0 ); // ipadY
			title = createNameComponent();
			dataPanel.add( title, gbc );
			
			// The title row has no weight; the table row takes all extra space in both directions.
			gbc.weighty = 1.0;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridy++;
			dataPanel.add( Ui.createScrollPane( enumerationTable, 8 ), gbc );
			return dataPanel;
		}
	    return enumerationComboBox;
    }
	
	private void setNameComponentShowing()
    {
	    setShowNameComponent( !parameter.isMultiSelectEnabled() );
    }

	@Override
    protected void updateValue(Object value)
	{
		// The value argument is ignored; the parameter's selected items are matched against table
		// rows by identity or equals. With rows A, B, C and items [C, A], the result is [A, C] in
		// table order. If nothing matches, row 0 is used.
		EnumerationParameter param = getParameter();
		if ( param.isMultiSelectEnabled() )
		{
			Vector<Object> items = param.getSelectedItems();
			Vector<Object> selectedItems = new Vector<Object>( items.size() );
			for ( int row = 0; row < enumerationTable.getRowCount(); row++ )
			{
				Object item = enumerationTable.getValueAt( row, 0 );
				for ( Object v : items )
				{
					if ( item == v || (v != null && v.equals( item ) ) )
					{
						selectedItems.add( item );
					}
				}
			}
			if ( selectedItems.isEmpty() )
			{
				selectedItems.add( enumerationTable.getValueAt( 0, 0 ) );
			}
			param.setSelectedItems( selectedItems );
		}
		else
		{	
			Object selected = param.getEnumValue().getSelectedItem();
			// A selected value missing from the combo box is appended and then selected, so it can
			// still be shown.
			for ( int i = 0; i < enumerationComboBox.getItemCount(); i++ )
			{
				Object item = enumerationComboBox.getItemAt( i );
				if ( item == selected || (selected != null && selected.equals( item ) ) )
				{
					enumerationComboBox.setSelectedItem( item );
					return;
				}
			}
			enumerationComboBox.addItem( selected );
			enumerationComboBox.setSelectedItem( selected );
		}
    }
	
	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		// title exists only in multi-select mode.
		if ( parameter.isMultiSelectEnabled() )
		{
			enumerationTable.setEnabled( enabled );
			title.setEnabled( enabled );
		}
	}
}
