/*
 * Lets the user tick or untick categories from a map of names to checked states, add new names,
 * and confirm the result. The constructor stores the map it is given, not a copy.
 * CheckBoxStateListener writes every checkbox change back into it, and checkAndAddCategory inserts
 * new names and rebuilds the rows in the map's iteration order. The check-all, uncheck-all and add
 * buttons all change the table model, so the listener keeps the map in step. Only okPressed fills
 * the selected and unselected lists, which callers read once getOkButtonPressedCondition is true.
 */
package com.renlerex.saf.plugins.selectionplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public final class CategorySelectionDialog
    extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    private boolean isOkPressed = false;

    /**
     * The caller's map is changed in place by the listener and by checkAndAddCategory, so those
     * edits remain even when the dialog is cancelled.
     */
    private Map<String, Boolean> stringToBooleanTreeMap;

    private SafTable table;

    private DefaultTableModel model;

    /**
     * This list and the one below are filled only by okPressed, so both are empty until OK is
     * pressed.
     */
    private List<String> unselectedCategories = new ArrayList<String>();

    private List<String> selectedCategories = new ArrayList<String>();

    public List<String> getSelectedCategories()
    {
        return selectedCategories;
    }

    public List<String> getUnselectedCategories()
    {
        return unselectedCategories;
    }

    private Map<String, Boolean> getStringToBooleanTreeMap()
    {
        return stringToBooleanTreeMap;
    }

    private void setStringToBooleanTreeMap( Map<String, Boolean> stringToBooleanTreeMap )
    {
        this.stringToBooleanTreeMap = stringToBooleanTreeMap;
    }

    public boolean getOkButtonPressedCondition()
    {
        return isOkPressed;
    }

    public CategorySelectionDialog( Map<String, Boolean> stringToBooleanTreeMap )
    {
        super( SelectionPlugin.getInstance().getResources().getString( "CategorySelectionTitle.NAME" ) );

        setStringToBooleanTreeMap( stringToBooleanTreeMap );

        // Pressing enter when the window is in focus presses the "OK" button.
        getRootPane().setDefaultButton( getOkButton() );

        initialize();
        // OK is enabled even when the map is empty; confirming then just yields two empty lists.
        getOkButton().setEnabled( true );

        Ui.centerInContainer( this, Application.getApplication().getFrame() );
    }

    /*
     * The component where the dialog's actual contents are determined.
     */
    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 10 ) );

        // Add a label.
        JLabel label = new JLabel();
        label.setBorder( BorderFactory.createEmptyBorder( 0, 10, 0, 10 ) );
        label.setText(
            SelectionPlugin.getInstance().getResources().getString( "CategorySelectionLabel.NAME" ) );

        // The content of the table is determined by the table model.
        model = new DefaultTableModel()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Class<?> getColumnClass( int columnIndex )
            {
                // Declaring column 0 as Boolean makes JTable draw and edit it as a checkbox; every
                // other index is shown as text.
                switch ( columnIndex )
                {
                    case 0:
                        return Boolean.class;
                    case 1:
                        return String.class;
                    default:
                        return String.class;
                }
            }
        };

        // Create the table with the model.
        table = new SafTable( model );
        table.setModel( model );
        table.setTableHeader( null );
        // The columns must exist before the column model lookups below, or getColumn(0) would have
        // nothing to return.
        model.addColumn( "Selection" );
        model.addColumn( "Categories" );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
        // Registered for Object, so it covers the String column 1 but not column 0, which keeps
        // JTable's Boolean checkbox renderer.
        table.setDefaultRenderer( Object.class, new BoardTableCellRenderer() );
        table.getModel().addTableModelListener( new CheckBoxStateListener() );

        // Fixed, narrow column width for the checkbox column.
        TableColumn booleanColumn = table.getColumnModel().getColumn( 0 );
        TableColumn categoryColumn = table.getColumnModel().getColumn( 1 );

        booleanColumn.setMaxWidth( 30 );
        booleanColumn.setMinWidth( 30 );
        booleanColumn.setPreferredWidth( 30 );

        // Preferred and minimum width for the categories column.
        categoryColumn.setPreferredWidth( 266 );
        categoryColumn.setMinWidth( 266 );

        table.setRowSelectionAllowed( true );
        table.setShowGrid( false );

        // Get the categories and their selection states.
        Map<String, Boolean> stringToBooleanTreeMap = getStringToBooleanTreeMap();

        // The listener is already attached, so filling the rows also writes each existing value
        // back into the map unchanged.
        addRowsToTable( stringToBooleanTreeMap );

        JScrollPane jScrollPane = Ui.createScrollPane( table );
        jScrollPane.setPreferredSize( new Dimension( 300, 200 ) );

        // The contents of panel are positioned according to constraints.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets( 15, 5, 0, 0 );
        gbc.ipadx = 0;
        gbc.ipady = 0;

        panel.add( label, gbc );

        // GridBagLayout copies the constraints on each add, so changing gbc and its insets
        // afterwards only affects components added later.
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets.left = 15;

        panel.add( jScrollPane, gbc );

        gbc.gridx = 1;
        gbc.weightx = 0;
        gbc.weighty = 1;
        gbc.insets.left = 0;

        // Placed beside the table with no horizontal weight, so only the table widens when the
        // dialog grows.
        panel.add( getCheckAndAddButtonPanel(), gbc );

        gbc.gridy = 2;
        gbc.gridx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets.top = 20;

        // Row 2, column 1, anchored east, puts the panel from getButtonPanel below the side
        // buttons at the right edge.
        panel.add( getButtonPanel(), gbc );

        return panel;
    }

    protected JPanel getCheckAndAddButtonPanel()
    {
        JPanel buttonPanel = new JPanel( new GridBagLayout() );

        // The contents of the panel are positioned vertically according to constraints.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 10;
        gbc.insets.bottom = 10;

        buttonPanel.add( new JButton( new UncheckAllCategoriesAction() ), gbc );

        gbc.gridy = 1;
        buttonPanel.add( new JButton( new CheckAllCategoriesAction() ), gbc );

        gbc.gridy = 2;
        gbc.weighty = 1;
        // An empty filler with weighty 1 takes the spare height, pushing the add button to the
        // bottom while the check buttons stay at the top.
        buttonPanel.add( new JPanel(), gbc );

        gbc.gridy = 3;
        gbc.weighty = 0;
        gbc.insets.bottom = 0;

        buttonPanel.add( new JButton( new AddCategoryAction() ), gbc );

        return buttonPanel;
    }

    private class AddCategoryAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        public AddCategoryAction()
        {
            super( "AddCategoryAction", SelectionPlugin.getInstance().getResources(), 1 );
            setEnabled( true );
        }

        @Override
        public void performAction( ActionEvent e )
        {
            // The flag and text are read right after setVisible(true); if the dialog was cancelled
            // the flag is false and nothing is added.
            AddCategoryDialog addCategoryDialog = new AddCategoryDialog();
            addCategoryDialog.setVisible( true );
            if ( addCategoryDialog.getOkButtonPressedCondition() )
            {
                String category = addCategoryDialog.getCategoryInputText();

                if ( !category.trim().isEmpty() )
                {
                    checkAndAddCategory( category );
                }
            }
        }
    }

    private class UncheckAllCategoriesAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        public UncheckAllCategoriesAction()
        {
            super( "UncheckAllCategoriesAction", SelectionPlugin.getInstance().getResources(),
                1 );
            setEnabled( true );
        }

        @Override
        public void performAction( ActionEvent e )
        {
            for ( int i = 0; i < table.getRowCount(); i++ )
            {
                // Setting the value through the table fires a column 0 cell update, so
                // CheckBoxStateListener writes false for each row's category into the map.
                table.setValueAt( false, i, 0 );
            }
        }
    }

    private class CheckAllCategoriesAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        public CheckAllCategoriesAction()
        {
            super( "CheckAllCategoriesAction", SelectionPlugin.getInstance().getResources(),
                1 );
            setEnabled( true );
        }

        @Override
        public void performAction( ActionEvent e )
        {
            for ( int i = 0; i < table.getRowCount(); i++ )
            {
                table.setValueAt( true, i, 0 );
            }
        }
    }

    @Override
    protected void okPressed()
    {
        for ( int i = 0; i < table.getRowCount(); i++ )
        {
            // Each row with a non-blank name goes into exactly one of the two lists by its
            // checkbox value; rows with a null or blank name go into neither.
            Object valueAt = model.getValueAt( i, 0 );
            String category = (String)model.getValueAt( i, 1 );

            if ( category != null && !category.trim().isEmpty() )
            {
                if ( valueAt.equals( true ) )
                {
                    selectedCategories.add( category );
                }
                else
                {
                    unselectedCategories.add( category );
                }
            }
        }
        setVisible( false );
        isOkPressed = true;
    }

    private class BoardTableCellRenderer
        extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Component getTableCellRendererComponent( JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int col )
        {
            super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, col );
            // After the superclass sets the text and selection colours, a 5-pixel empty border on
            // every side pads each text cell.
            setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

            return this;
        }
    }

    private class CheckBoxStateListener
        implements TableModelListener
    {
        @Override
        public void tableChanged( TableModelEvent tableModelEvent )
        {
            int row = tableModelEvent.getFirstRow();
            int column = tableModelEvent.getColumn();

            // Only cell updates in column 0 are handled; row inserts and removals report all
            // columns (-1) and name writes report column 1, so they are ignored.
            if ( column == 0 )
            {
                TableModel model = (TableModel)tableModelEvent.getSource();

                // The column index for the boolean variable is 0.
                Boolean checked = (Boolean)model.getValueAt( row, column );

                // The column index for the category name is 1.
                String valueAt = (String)model.getValueAt( row, 1 );

                // Put the category's updated boolean info into the map.
                getStringToBooleanTreeMap().put( valueAt, checked );
            }
        }
    }

    private void checkAndAddCategory( String category )
    {
        Map<String, Boolean> stringToBooleanTreeMap = getStringToBooleanTreeMap();

        // A new name is stored checked and the whole table is rebuilt so its row lands in the
        // map's iteration order; an existing name is not duplicated, and its row is ticked
        // instead.
        if ( !stringToBooleanTreeMap.keySet().contains( category ) )
        {
            stringToBooleanTreeMap.put( category, true );

            removeAllRows();
            addRowsToTable( stringToBooleanTreeMap );
        }
        else
        {
            for ( int i = 0; i < table.getRowCount(); i++ )
            {
                Object valueAt = model.getValueAt( i, 1 );
                if ( valueAt.equals( category ) )
                {
                    // Going through the model fires the listener, so the map is updated too: an
                    // existing unchecked "Tools" row becomes checked and the map then holds
                    // Tools=true.
                    model.setValueAt( true, i, 0 );
                }
            }
        }
    }

    private void removeAllRows()
    {
        int rowCount = model.getRowCount();
        // Removing from the last row down keeps every lower index valid; removing upward from 0
        // would shift rows and skip every other one.
        for ( int i = rowCount - 1; i >= 0; i-- )
        {
            model.removeRow( i );
        }
    }

    private void addRowsToTable( Map<String, Boolean> stringToBooleanTreeMap )
    {
        int i = 0;
        for ( Map.Entry<String, Boolean> entry : stringToBooleanTreeMap.entrySet() )
        {
            // An empty array gives a row padded with nulls to the column count, which the two
            // setValueAt calls then fill at index i.
            model.addRow( new Object[0] );

            // Add the category name.
            model.setValueAt( entry.getKey(), i, 1 );

            // Add corresponding boolean for the category.
            model.setValueAt( entry.getValue(), i, 0 );

            i++;
        }
    }

    @Override
    protected JPanel getContentPanel()
    {
        // Delegates to getCustomComponent, so every call builds a new panel and replaces the model
        // and table fields with fresh ones filled from the map.
        return (JPanel)getCustomComponent();
    }
}
