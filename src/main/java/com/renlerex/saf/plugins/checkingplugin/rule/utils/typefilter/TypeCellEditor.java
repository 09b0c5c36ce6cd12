/*
 * Switches per row between two table cell editors for a type-filter column: the Class stored in
 * the row's COMPONENT_COLUMN selects a button-and-dialog editor for SSpace classes and a plain
 * text field for anything else. The chosen editor is kept in delegate, and listener registration,
 * stop, cancel and getCellEditorValue all forward to whichever delegate is current. Values travel
 * as filters: a DefaultTypeFilter is unwrapped to its type string for the text field, and a
 * returned string is wrapped back into a DefaultTypeFilter, while the space editor exchanges
 * SpaceTypeFilter objects directly.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter;

import com.renlerex.sae.renlerex.construction.SSpace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Edits cell containing filter types via type specific cell editors.
 */
public class TypeCellEditor extends AbstractCellEditor implements TableCellEditor {
    
    /**
     * Shows the cell as a borderless button carrying the renderer's text. Pressing it opens a
     * SpaceTypeRequirementDialog, and this class also listens to that dialog's OK and Cancel
     * buttons to end the edit.
     */
    private static class SpaceTypeCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1L;
	private JButton button;
	private SpaceTypeRequirementDialog dialog = null;
	/**
	 * The value being edited: it is set in getTableCellEditorComponent, replaced on OK and
	 * returned by getCellEditorValue.
	 */
	private Object currentValue = null;
	
	protected static final String EDIT = "edit";
	
	public SpaceTypeCellEditor() {
	    button = new JButton();
	    button.setBorder(null);
	    button.setActionCommand(EDIT);
	    button.addActionListener(this);
	    button.setBorderPainted(false);
	}
	
	/*
         * Editing is started only via double click
         * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
         */
	@Override
        public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) 
		{
                	// Requires exactly two clicks, so single and triple clicks do not start
                	// editing.
                	return ((MouseEvent) e).getClickCount() == 2;
		}
                return super.isCellEditable(e);
        }	
	
        /*
         * Edit button pressed, or OK / Cancel pressed in the dialog
         */
	public void actionPerformed(ActionEvent e) 
	{
	    if (EDIT.equals(e.getActionCommand())) 
	    {
		// currentValue is a SpaceTypeFilter or null here, because string values were wrapped
		// earlier; null opens empty fields. Registering this class on the dialog's buttons routes
		// their events back here under a command other than EDIT.
		dialog = new SpaceTypeRequirementDialog( JOptionPane.getFrameForComponent(button), (SpaceTypeFilter) currentValue );
	    	dialog.okButton.addActionListener(this);
	    	dialog.cancelButton.addActionListener(this);
		dialog.setVisible(true);		
		dialog.setLocationRelativeTo(button);
	    } else {
		// Ignores any button event that arrives after the dialog has been disposed and cleared.
		if ( dialog != null) // dialog in progress, receiving given input
	    	{
		    if (e.getSource() == dialog.okButton)
		    {
			currentValue = dialog.getFilter();
                    	// Stopping makes the table read getCellEditorValue, which now returns the
                    	// new filter.
                    	fireEditingStopped(); // Make the renderer reappear.
		    } else {
		            fireEditingCanceled();
                    }
		    // The dialog is disposed on both OK and Cancel. Dropping the reference makes the next
		    // EDIT build a fresh dialog.
		    dialog.dispose();
		    dialog = null;
		}
	    }
	}

	@Override
	public Object getCellEditorValue() 
	{
	    return currentValue; 
	}
	
	private String getStringValueFromRenderer( JTable table, int row, int column, Object value )
        {
		String returnValue = "";
		TableCellRenderer renderer = table.getCellRenderer(row, column);
        	// The renderer is asked for an unselected, unfocused cell; if it is not a JLabel, the
        	// button shows empty text.
        	Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
		if (component instanceof JLabel) 
        	{
		    returnValue = ((JLabel) component).getText();
		}	
        	return returnValue;
    	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
	{
	    // The button shows the same text as the cell renderer would for this value
	    
	    button.setText( getStringValueFromRenderer( table, row, column, value ) );
	    if ( value instanceof String )
	    {
		String type = (String) value;
		// A bare type string becomes a filter with no name or number restriction; for example,
		// "Office" becomes SpaceTypeFilter("Office", null, null).
		value = new SpaceTypeFilter( type, null, null ); 
	    } 
	    currentValue = value;
	    return button;
	}
    }
    
	
    /**
     * A single instance per outer editor is reused for every SSpace row.
     */
    final SpaceTypeCellEditor SPACE_TYPE_CELL_EDITOR = new SpaceTypeCellEditor();
    
    private static final long serialVersionUID = 1L;
    /**
     * A DefaultCellEditor over a JTextField needs a double click to start editing by default, and
     * it returns the field's text as a String.
     */
    private DefaultCellEditor defaultDelegate = new DefaultCellEditor( new JTextField() );    
    private TableCellEditor delegate;
    private AbstractTypeFilter filter;
    private Class componentClass;
    /**
     * Index of the table column that holds each row's component Class.
     */
    private final int COMPONENT_COLUMN;
    

    public TypeCellEditor(int componenColumn) {	
	COMPONENT_COLUMN = componenColumn;
    }


    /*
     * For mouse events, the editor matching the component class of the row decides
     * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
     */
    @Override
    public boolean isCellEditable( EventObject e )
    {
	// The AbstractCellEditor base returns true; for mouse events the delegate chosen below narrows
	// this.
	boolean editable = super.isCellEditable( e );
	if (editable && e instanceof MouseEvent) 
        {
	    MouseEvent mouseEvent = (MouseEvent) e;

	    JTable table = (JTable) e.getSource();
            int row = table.getSelectedRow();   
            if (row < 0 && mouseEvent instanceof MouseEvent) 
            {
                // No selected row, use the row under the mouse
                row = table.rowAtPoint(mouseEvent.getPoint());
            }
            // The value in this column must be a Class or null; null falls back to the text
            // editor. The class is also kept in componentClass.
            componentClass = (Class) table.getValueAt(row, COMPONENT_COLUMN );
            editable = getDelegate( componentClass ).isCellEditable(e);	
        }
	return editable;
    }
    
    private TableCellEditor getDelegate( Class componentClass )
    {	
	// Only spaces have a specialized editor, all other cases use the default editor
	delegate = defaultDelegate;
	// isAssignableFrom sends subclasses of SSpace to the space editor as well.
	if ( componentClass != null && SSpace.class.isAssignableFrom( componentClass ) )
	{		    
	    delegate = SPACE_TYPE_CELL_EDITOR;
	}
	return delegate;
    }


    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
	// The delegate is chosen again for the row being edited, because isCellEditable picks one only
	// for mouse events.
	delegate = getDelegate( (Class) table.getValueAt( row, COMPONENT_COLUMN ) );
	if ( value instanceof AbstractTypeFilter ) {
	    filter = (AbstractTypeFilter) value;
	} else {
	    filter = null;
	}
	// A SpaceTypeFilter passes through unchanged. A DefaultTypeFilter on an SSpace row arrives as
	// a string, which the space editor wraps into a type-only SpaceTypeFilter.
	if ( value instanceof DefaultTypeFilter ) // the default editor edits the plain type string
	{
	    value = ((DefaultTypeFilter) value).getTargetType(); 
	}
	return delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Listeners attach to the delegate current at the time of the call, so a delegate must have
     * been chosen first.
     */
    public void addCellEditorListener( CellEditorListener l ) { delegate.addCellEditorListener(l); }
    public void removeCellEditorListener( CellEditorListener l ) { delegate.removeCellEditorListener(l); }
    /**
     * These override AbstractCellEditor's own firing so that stopping or cancelling reaches the
     * delegate's listeners. The cast holds for both delegates.
     */
    protected void fireEditingCanceled() { ((AbstractCellEditor) delegate).cancelCellEditing(); }
    protected void fireEditingStopped() { ((AbstractCellEditor) delegate).stopCellEditing(); }
    
    /**
     * @return {@link AbstractTypeFilter}. 
     * DefaultCellEditor returns a String, which will be converted to DefaultTypeFilter.
     * Specialized TypeCellEditors will return own implementation of AbstractTypeFilter
     */
    public Object getCellEditorValue() 
    {
	// Comes from the delegate chosen for the edited row.
	Object value = delegate.getCellEditorValue();
	if ( value instanceof AbstractTypeFilter ) 
	{
	    filter = (AbstractTypeFilter) value;
	} else {
	    // Example: text " Door* " becomes a DefaultTypeFilter with the target "Door*", because the
	    // constructor trims it. Null or blank text gives a null target, which accepts every
	    // entity.
	    value = value != null ? value.toString() : null;
	    filter = new DefaultTypeFilter( (String) value );
	}
	return filter;
    }
}
