/*
 * Single-column Swing table listing related components, one RelatedComponentAndDirection per row.
 * The model given to the constructor is kept, filled by addComponentsAndDirections and emptied by
 * clear, and both getters read rows back by casting column 0. A shared renderer draws each row
 * with a forward or backward icon and a font picked by relation type: plain for Automatic, italic
 * for User, gray strike-through for Unrelated.
 */
package com.renlerex.saf.plugins.userdefinedrelationsplugin.ui;

import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.RelationPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Class that contains components related to the selected component(s) from right side panel Model tree.
 */
public class RelationTable extends SafTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kind of relation shown in a row; the renderer maps each constant to a font.
	 */
	enum RelationType
	{
		Automatic,
		User,
		Unrelated
	};

    /**
     * Installed for all Object cells; it decorates values that are RelatedComponentAndDirection
     * and leaves any other value as plain text.
     */
    private TableCellRenderer RelationTableRenderer = new DefaultTableCellRenderer()
    {

	    private static final long serialVersionUID = 1L;
        //images representing the direction of the relation
	    private final ImageIcon FORWARD_ICON =
                        new ImageIcon ( RelationPanel.class.getResource(ComponentViewerPlugin.getInstance().getString ( "RelationTreeRootNode.FORWARD_ICON")));
	    // Both icons are looked up through the component viewer plugin's string keys and loaded
	    // relative to RelationPanel, once per renderer.
	    private final ImageIcon BACKWARD_ICON =
                        new ImageIcon ( RelationPanel.class.getResource(ComponentViewerPlugin.getInstance().getString ( "RelationTreeRootNode.BACKWARD_ICON")));
		// Fonts cached from the first rendered label; defaultFont being null means they are not
		// built yet.
		private Font defaultFont = null;
		private Font italic = null;
		private Font strikeThrough = null;
		
		// Label of the cell being rendered; getFont reads its font and may set its foreground, so
		// it must be assigned before getFont runs.
		private JLabel label = null;
		
        @Override
        public Component getTableCellRendererComponent(  JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column )
        {
        	// The same component renders every cell, and a gray foreground set for an Unrelated
        	// row would otherwise stay as the unselected color for following cells; clearing it
        	// lets the superclass use the table's color.
        	setForeground ( null );
        	label = ( JLabel ) super.getTableCellRendererComponent ( table, value, isSelected, hasFocus, row, column );
            if ( value instanceof RelatedComponentAndDirection )
            {
            	// Set icon based on the direction of the relation
                RelatedComponentAndDirection relatedComponent = ( RelatedComponentAndDirection ) value;
                if ( relatedComponent.isForward() )
                {
                	label.setIcon ( FORWARD_ICON );
                }
                else
                {
                	label.setIcon ( BACKWARD_ICON );
                }
                RelationType type = relatedComponent.getType();
				// Applied after the superclass call so it replaces the table font that call sets.
				label.setFont( getFont( type) );
            }
            return label;
        }
        
		private Font getFont ( final RelationType type )
        {
        	// The first call derives the italic and strike-through variants from the label's font
        	// at that moment, which is the table font.
        	if ( defaultFont == null )
        	{
        		// create fonts on first use
        		defaultFont = label.getFont();
        		italic = defaultFont.deriveFont ( Font.ITALIC );
        		Hashtable<TextAttribute, Object> strikeOn = new Hashtable<TextAttribute, Object>();
        		strikeOn.put ( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );
        		strikeThrough = defaultFont.deriveFont ( strikeOn );
        	}
        	Hashtable<TextAttribute, Object> strikeOn = new Hashtable<TextAttribute, Object>();
    		strikeOn.put ( TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );
    		strikeThrough = defaultFont.deriveFont ( strikeOn );
        	switch ( type )
        	{
	        	case Automatic:
	        	{
	        		return defaultFont;
	        	}
	        	case User:
	        	{
	        		return italic;
	        	}
	        	case Unrelated:
	        	{
	        		// Only the font is returned, so gray is set on the label here; the reset at
	        		// the start of each render clears it again.
	        		label.setForeground( Color.GRAY );
	        		return strikeThrough;
	        	}
	        	default:
	        	{
	        		return null;
	        	}
        	}
        }
    };

    private DefaultTableModel model = null;

    public RelationTable ()
    {
    	super();
    }

    /**
     * With a null model the header and model are left as the superclass set them and model stays
     * null, so addComponentsAndDirections adds nothing.
     */
    public RelationTable (DefaultTableModel model )
    {
    	super();
    	this.model = model;
        if ( this.model != null )
        {
            setTableHeader ( null ); //ensure no header to the table
            setModel ( model );
        }

        // Set for Object.class so it covers every column regardless of the model's column classes.
        setDefaultRenderer ( Object.class, RelationTableRenderer );
    }

    /**
     * Clears the data in the relation table
     */
    public void clear ()
    {
        // Rows are removed straight from the data vector, which fires no event, so the
        // structure-changed event is needed for the table to drop rows it still shows.
        model.getDataVector ().clear ();
        model.fireTableStructureChanged ();
    }

    /**
     * Add components and direction to the relation table
     */
    public void addComponentsAndDirections( ArrayList<RelatedComponentAndDirection> componentsAndDirections )
    {
        if ( model != null )
        {
            for ( RelatedComponentAndDirection relatedComponentAndDirection : componentsAndDirections )
            {
                // Each entry becomes its own one-cell row, so a list of three entries adds three
                // rows in column 0.
                Vector<RelatedComponentAndDirection> relatedCompAndDirRow = new Vector<RelatedComponentAndDirection>();
                relatedCompAndDirRow.add ( relatedComponentAndDirection ) ;
                model.addRow( relatedCompAndDirRow );
            }
        }
    }

    /**
     * Returns the list of related components and their directions added to the relation table
     */
    public ArrayList<RelatedComponentAndDirection> getRelatedCompAndDirFromRelationTable ()
    {
        // Row count and getValueAt both work in view indices, so entries come back in displayed
        // order.
        int rowCount = getRowCount();
        ArrayList<RelatedComponentAndDirection> relatedComponent = new ArrayList<RelatedComponentAndDirection>();

        for( int row = 0; row < rowCount ; row++ )
        {
            // The cast assumes every cell holds a RelatedComponentAndDirection, as
            // addComponentsAndDirections puts there.
            relatedComponent.add (row, ( RelatedComponentAndDirection )getValueAt ( row, 0 ) );
        }
        return relatedComponent;
    }

    /**
     * Returns the selected components and their directions from the relation table
     */
    public RelatedComponentAndDirection[] getselectedComponents ()
    {
        // Selected rows are view indices, matching getValueAt; with nothing selected an empty
        // array is returned.
        int [] selectedRows = getSelectedRows ();
        RelatedComponentAndDirection [] relatedComponent = new RelatedComponentAndDirection[selectedRows.length];
        if ( selectedRows.length > 0 )
        {
            for ( int i = 0; i < selectedRows.length; i++)
            {
                relatedComponent[i] = ( RelatedComponentAndDirection )getValueAt ( selectedRows[i], 0 );
            }
            return relatedComponent;
        }
        return new RelatedComponentAndDirection[0];
    }
}
