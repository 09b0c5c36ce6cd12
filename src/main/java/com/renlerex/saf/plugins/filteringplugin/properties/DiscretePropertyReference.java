package com.renlerex.saf.plugins.filteringplugin.properties;

import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.EntityCellRenderer;
import com.renlerex.sae.ui.EntityListCellRenderer;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.sai.pmi.IObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Property reference that allows filtering based on a discrete value. All the values that the
 * property can have must be known so that they can be used in the filtering dialog.
 * 
 */
public abstract class DiscretePropertyReference extends AbstractPropertyReference
{
    static final long serialVersionUID = -8341594006601532140L;

    /**
     * These editors and the renderer are static and shared by every discrete reference.
     * getTableCellEditor reconfigures them on each call, so only one cell can use them at a time.
     */
    private static final DefaultCellEditor singleValueEditor = new DefaultCellEditor(new JComboBox());
    static final ListCellEditor MULTI_VALUE_EDITOR = new ListCellEditor();
    private static final TableCellRenderer renderer = new ValueCellRenderer();
    /**
     * Unary operators take no value, so this editor never starts editing.
     */
    private static final TableCellEditor UNARY_EDITOR = new DefaultCellEditor(new JTextField())
    {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(EventObject anEvent)
        {
            return false;
        }
    };

    static final OperatorInterface[] OPERATORS =
    {
        Operators.EQUALS, Operators.NOT_EQUALS, Operators.ONE_OF, Operators.NONE_OF, Operators.IS_UNDEFINED,
        Operators.IS_DEFINED
    };

    /**
     * Runs once for the shared combo box, so entities show through EntityListCellRenderer.
     */
    static
    {
        JComboBox cb = (JComboBox)singleValueEditor.getComponent();
        cb.setRenderer(new EntityListCellRenderer());
    }

    @Override
    public TableCellRenderer getRendererDelegate()
    {
        return renderer;
    }

    /**
     * Gets the list of values that can used with filtering.
     * The list of values is presented in a combo box from which the user can select values.
     * 
     * @return The vector of values.
     */
    public abstract Vector<Object> getTargetValues(Class<?> clazz);

    /**
     * Target values are fetched on every call, even for unary operators that do not use them.
     * ONE_OF and NONE_OF get the dialog-based list editor. Unary operators get the non-editable
     * one. Any other operator gets the combo box with a fresh model built from the values.
     */
    @Override
    public TableCellEditor getTableCellEditor(Class<?> clazz, OperatorInterface operator)
    {
        Vector<Object> values = getTargetValues(clazz);
        // Select the editor based on the operator
        if (operator == Operators.ONE_OF || operator == Operators.NONE_OF)
        {
            MULTI_VALUE_EDITOR.setValues(values);

            return MULTI_VALUE_EDITOR;
        }
        else if (operator.isUnary())
        {
            return UNARY_EDITOR;
        }
        else
        {
            JComboBox cb = (JComboBox)singleValueEditor.getComponent();
            cb.setModel(new DefaultComboBoxModel(values));

            return singleValueEditor;
        }
    }

    @Override
    public OperatorInterface[] getOperators()
    {
        return OPERATORS;
    }

    /**
     * Resets any target values that were retrieved previously.
     */
    public abstract void resetTargetValues();

    /**
     * Implements a custom cell renderer, that renders the cell values, which are either a single
     * value or a collection. It uses the superclass implementation for the single values and uses
     * the String representation for a collection. For the collection, IObject instances and entity
     * classes are replaced with display names for better readability.
     * 
     */
    private static class ValueCellRenderer extends EntityCellRenderer
    {
        private static final long serialVersionUID = 1L;

        /**
         * A static scratch list shared by all instances and cleared on each call. Concurrent calls
         * would mix their contents.
         */
        private static ArrayList<Object> tmpList = new ArrayList<Object>();

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            if (value instanceof Collection)
            {
                tmpList.clear();
                Iterator<?> iter = ((Collection<?>)value).iterator();
                while (iter.hasNext())
                {
                    Object element = iter.next();
                    if (element instanceof IObject)
                    {
                        element = ((IObject)element).getDisplayName();
                    }
                    else if (element instanceof Class
                             && GEntity.class.isAssignableFrom((Class<?>)element))
                    {
                        element = GEntity.getLocalizedClassName((Class<?>)element);
                    }
                    else if (element instanceof Class
                             && SEntity.class.isAssignableFrom((Class<?>)element))
                    {
                        element = SEntity.getLocalizedClassName((Class<?>)element);
                    }

                    tmpList.add(element);
                }

                // ArrayList formatting, so the strings "A" and "B" render as "[A, B]".
                value = tmpList.toString();
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Table cell editor that contains a button, that opens a modal dialog that can be used
     * to choose multiple values. The editor provides a button for opening a selection editor
     * dialog, where the values that the user can select can be specified.
     * 
     */
    protected static class ListCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
    {
        /**
         * The table sees only the button; the modal dialog it opens is where the values are
         * actually chosen.
         */
        private static final long serialVersionUID = 1L;

        private JButton button;

        /**
         * Reset each time editing starts, and replaced only when the dialog is confirmed.
         */
        private Collection<Object> currentValues = null;

        protected static final String EDIT = "edit";

        private Vector<Object> values;

        private ListCellEditor()
        {
            // Set up the editor (from the table's point of view),
            // which is a button.
            // This button brings up the multi value dialog,
            // which is the editor from the user's point of view.
            button = new JButton();
            button.setBorder(null);
            button.setActionCommand(EDIT);
            button.addActionListener(this);
            button.setBorderPainted(false);
        }

        /**
         * Stores the given vector as is, shared with the caller.
         */
        protected void setValues(Vector<Object> values)
        {
            this.values = values;
        }

        /** Requires a double click to edit a cell with the mouse */
        @Override
        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                // Other events fall through to the default, which accepts them.
                return ((MouseEvent)e).getClickCount() == 2;
            }
            return super.isCellEditable(e);
        }

        /** Handles events from the editor button. */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (EDIT.equals(e.getActionCommand()))
            {
                // The user has clicked the cell, so bring up the selection dialog.

                MultiValueDialog dialog = new MultiValueDialog(JOptionPane.getFrameForComponent(button), values,
                    currentValues);

                Object source = e.getSource();
                Container container = null;

                // If possible, try to get the parent panel for the dialog
                if (source instanceof Component)
                {
                    Component component = (Component)source;

                    // Find a parent panel, center the dialog over it
                    container = SwingUtilities.getAncestorOfClass(JPanel.class, component);
                }

                // Falls back to the application frame when the button has no JPanel ancestor.
                if (container == null)
                {
                    container = Application.getApplication().getFrame();
                }

                Ui.centerInContainer(dialog, container);
                // The result is read right after setVisible, which relies on the dialog being
                // modal.
                dialog.setVisible(true);

                // Only a getButton() result of OK_BUTTON keeps the selection. Any other result cancels
                // editing and leaves currentValues unchanged.
                if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
                {
                    currentValues = dialog.getSelection();
                    fireEditingStopped(); // Make the renderer reappear.
                }
                else
                {
                    fireEditingCanceled();
                }
            }
        }

        @Override
        public Object getCellEditorValue()
        {
            return currentValues;
        }

        /**
         * Uses the table's own renderer so the button text matches the cell. A renderer that is
         * not a JLabel gives "".
         */
        private String getStringValueFromRenderer(JTable table, int row, int column, Object value)
        {
            String returnValue = "";
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = renderer.getTableCellRendererComponent(table, value, false, false, row, column);
            if (component instanceof JLabel)
            {
                returnValue = ((JLabel)component).getText();
            }

            return returnValue;
        }

        /**
         * The value is normalized to a collection. A Collection is used as is, a single value "X"
         * becomes the fixed-size list [X], and null becomes an empty ArrayList.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            button.setText(getStringValueFromRenderer(table, row, column, value));
            if (value instanceof Collection)
            {
                currentValues = (Collection<Object>)value;
            }
            else if (value != null)
            {
                currentValues = Arrays.asList(value);
            }
            else
            {
                currentValues = new ArrayList<Object>();
            }

            return button;
        }
    }
}
