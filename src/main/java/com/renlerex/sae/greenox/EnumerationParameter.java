package com.renlerex.sae.greenox;

import com.renlerex.sae.util.LocalizedString;

import java.awt.Component;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Parameter of which value can be selected from enumerated array values.
 */
public class EnumerationParameter extends ConstraintParameter
{
    private static final long serialVersionUID = -7544124614703199524L;

    /**
     * Chooses which model is live. Single selection keeps comboModel and nulls tableModel; multi
     * selection does the reverse (see setTable and setComboBox).
     */
    private boolean multiSelection = false;
    /**
     * Row positions into the value list, used only in multi selection. setComboBox clears it to
     * null.
     */
    private int[] selectedIndices = null;

    /** renderer to show value */
    protected transient Object renderer = null;

    // model of comboBox or table
    protected transient DefaultComboBoxModel comboModel = null;
    /**
     * The models and renderer are transient; readObject rebuilds them from the serialized values
     * and mode.
     */
    protected transient DefaultTableModel tableModel = null;


    /**
     * The standard constructor.
     *
     * @param rule The {@link Constraint}.
     * @param nameID The name identifier.
     * @param values The possible values of the enumeration.
     * @param multiSelection Is multiple selections allowed.
     */
    public EnumerationParameter(Constraint rule, String nameID, Object[] values, boolean multiSelection)
    {
        super(rule, nameID);

        this.multiSelection = multiSelection;

        // The values are stored in the base class first because setTable, the combo model and
        // getDefaultValue all read them from there. With both models still null, the overridden
        // setValue only stores the vector here.
        Vector<Object> v = new Vector<Object>(values.length);
        Collections.addAll(v, values);
        setValue(v); // base class storage

        if (multiSelection) {
            setTable();

            // default selection
            Object defaultValue = getDefaultValue();
            // getDefaultValue reads the model built just above, so this must follow setTable.
            if (defaultValue != null) {
                Vector<Object> selected = new Vector<Object>();
                selected.add(defaultValue);
                // Falls back to index {0} if the default is not among the values.
                setSelectedIndices(selected);
            }
        } else {

            // instantiate model from vector
            comboModel = new DefaultComboBoxModel<Object>(v);

            // default selection
            Object defaultValue = getDefaultValue();
            if (defaultValue != null) {
                comboModel.setSelectedItem(defaultValue);
            }
        }
    }


    /**
     * The standard constructor without multi selection.
     *
     * @param rule The {@link Constraint}.
     * @param nameID The name identifier
     * @param values The possible values of the enumeration.
     */
    public EnumerationParameter( Constraint rule, String nameID, Object[] values )
    {
        this( rule, nameID, values, false );
    }


    /**
     * The constructor with display name and description.
     *
     * @param nameID The name identifier
     * @param displayName The displayname of {@link LocalizedString} format.
     * @param displayDescription The displayDescription of {@link LocalizedString} format.
     * @param value The possible values of the enumeration.
     * @param multiSelection Is multiple selections allowed.
     */
    public EnumerationParameter( String nameID, LocalizedString displayName,
                                 LocalizedString displayDescription, Vector value, boolean multiSelection )
    {
        super( nameID, displayName, displayDescription, value );

        this.multiSelection = multiSelection;
        // Unlike the first constructor, this one applies no default selection.
        if ( multiSelection ) {
            setTable();
        } else {
            // instantiate model from vector
            comboModel = new DefaultComboBoxModel<Object>( value );
        }
    }


    /**
     * The constructor with display name and description, without multi selection.
     *
     * @param nameID The name identifier
     * @param displayName The displayname of {@link LocalizedString} format.
     * @param displayDescription The displayDescription of {@link LocalizedString} format.
     * @param value The possible values of the enumeration.
     */
    public EnumerationParameter( String nameID, LocalizedString displayName,
                                 LocalizedString displayDescription, Vector value )
    {
        this( nameID, displayName, displayDescription, value, false );
    }


    /**
     * Sets the renderer that shows the enumerated values in the UI.
     * @param rend The renderer.
     */
    public void setRenderer( Object rend )
    {
        // A null renderer is ignored and the current one is kept.
        if ( rend != null )
        {
            this.renderer = rend;

            // The renderer reaches the panel here only if the panel already exists.
            // getSettingParameterPanel applies it when the panel is created later.
            if (settingPanel != null) { // set the renderer to panel
                ((EnumerationParameterSettingPanel)getSettingParameterPanel()).setRenderer(rend);
            }
        }
    }


    /**
     * Returns the renderer that the enumeration uses.
     * @return The renderer.
     */
    public Object getRenderer()
    {
        return renderer;
    }


    /**
     * Dummy list only used in the method getValueAsString.
     */
    private static final JList dymmyList = new JList();


    /**
     * {@inheritDoc}
     */
    @Override
    public String getValueAsString()
    {
        StringBuffer buffer = new StringBuffer();
        // Creates the setting panel if needed, which also pushes the current renderer into it.
        EnumerationParameterSettingPanel panel = ((EnumerationParameterSettingPanel)
                                            getSettingParameterPanel());
        Object renderer = panel.getRenderer();

        // Multi selection yields the rendered texts of the selected rows joined by commas, e.g.
        // "A,C" for indices {0, 2} over A, B, C. A renderer that is not a TableCellRenderer gives
        // an empty string.
        if ( isMultiSelectEnabled() ) {
            if ( renderer instanceof TableCellRenderer ) {
                try {
                    TableCellRenderer rend = (TableCellRenderer)renderer;
                    int[] selectedIndices = getSelectedIndices();
                    for ( int i = 0; i < selectedIndices.length; i++ ) {
                        int row = selectedIndices[i];
                        Component rendererComponent =
                            rend.getTableCellRendererComponent( panel.enumerationTable,
                                                                tableModel.getValueAt(row, 0), false, false, row, 0 );
                        appendBuffer( rendererComponent, buffer );
                        if ( i != selectedIndices.length - 1 ) { // need to append separator
                            buffer.append( ',' );
                        }
                    }
                } catch ( Exception e ) {
                    // nothing to do
                }

                // Used when rendering produced no text, e.g. a non-text component or an exception
                // before any output: falls back to toString of each selected item.
                if ( buffer.length() == 0 ) { // normal
                    Vector<Object> selectedItems = getSelectedItems();
                    for ( int i = 0; i < selectedItems.size(); i++ ) {
                        buffer.append( selectedItems.get(i).toString() );
                        if ( i != selectedItems.size() - 1 ) { // need to append separator
                            buffer.append( ',' );
                        }
                    }
                }
            } // no action for other renderer
        } else {
            Object selectedItem = getEnumValue().getSelectedItem();
            try {
                if ( renderer instanceof ListCellRenderer ) {
                    ListCellRenderer rend = (ListCellRenderer)renderer;
                    // The index is -1 when the selected item is not in the model.
                    int index = getEnumValue().getIndexOf(selectedItem);
                    // call ListCellRenderer with a dummy JList since we don't have JList instance here
                    Component rendererComponent =
                        rend.getListCellRendererComponent( dymmyList, selectedItem, index, false, false );
                    appendBuffer( rendererComponent, buffer );
                }
            } catch ( Exception e ) {
                // nothing to do
            }

            if ( buffer.length() == 0 && selectedItem != null ) { // normal
                buffer.append( selectedItem.toString() );
            }
        }

        return buffer.toString();
    }


    /**
     * Appends the text of the given {@link Component} to the buffer.
     *
     * @param component The {@link Component}.
     * @param buffer The {@link StringBuffer}.
     */
    private static void appendBuffer( Component component, StringBuffer buffer )
    {
        // We support only JTextComponent and JLabel which are retruned by DefaultTableCellRenderer and
        // DefaultListCellRenderer
        if ( component instanceof JTextComponent ) {
            buffer.append( ((JTextComponent)component).getText() );
        } else if ( component instanceof JLabel ) {
            buffer.append( ((JLabel)component).getText() );
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ConstraintParameterSettingPanel<EnumerationParameter> getSettingParameterPanel()
    {
        // Created once on demand. The renderer is re-applied on every call, so the panel always
        // shows the current one.
        if ( settingPanel == null ) {
            settingPanel = new EnumerationParameterSettingPanel( this );
        }
        ( (EnumerationParameterSettingPanel)settingPanel ).setRenderer( renderer );
        return settingPanel;
    }


    /**
     * Sets the {@link ConstraintParameterSettingPanel} for this enumeration parameter.
     *
     * @param panel The {@link EnumerationParameterSettingPanel}.
     */
    public void setSettingParameterPanel(EnumerationParameterSettingPanel panel)
    {
        settingPanel = panel;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ConstraintParameterTypeEnumeration getType()
    {
        return ConstraintParameterTypeEnumeration.ENUMERATION;
    }


    /**
     * Returns the selected indices.
     *
     * @return The indices.
     */
    int[] getSelectedIndices()
    {
        return selectedIndices;
    }


    /**
     * Sets the selected indices to the given indices if it is not empty.
     * Otherwise sets it to default indices {0}.
     *
     * @param selected The given indices.
     */
    void setSelectedIndices(int[] selected)
    {
        // An empty array selects the first value. The array is stored as given, not copied, and
        // must not be null.
        selectedIndices = ((selected.length == 0)) ? new int[] {0} : selected;
    }


    /**
     * Applies the given items as selected values if selection is allowed.
     * @param selectedValues The selection candidates.
     */
    public void setSelectedItems(Vector< ? > selectedValues)
    {
        // Values not in the list are dropped, while input order and duplicates are kept. If
        // nothing matches, the first value is selected. The panel is created if needed and shown
        // the new selection.
        if (isMultiSelectEnabled() == true) {
            // collect allowed values
            ArrayList<Integer> indexList = new ArrayList<Integer>(selectedValues.size());
            Vector<Object> values = getValues();
            for (int i = 0; i < selectedValues.size(); i++) {
                int index = values.indexOf(selectedValues.get(i));
                if (index != -1) {
                    indexList.add(index);
                }
            }
            int[] indexArray = new int[indexList.size()];
            for (int i = 0; i < indexArray.length; i++) {
                indexArray[i] = indexList.get(i).intValue();
            }

            // apply
            setSelectedIndices(indexArray);
            ( (EnumerationParameterSettingPanel)getSettingParameterPanel() ).addSelections(selectedIndices);
        } else {
            // Single selection takes only the first candidate; an empty vector leaves the
            // selection unchanged.
            if (selectedValues.isEmpty() == false) {
                setSelectedItem(selectedValues.get(0));
            }
        }
    }


    /**
     * Returns all selected items according to selection mode.
     * @return Selected items or empty vector.
     */
    public Vector<Object> getSelectedItems()
    {
        Vector<Object> selectedItems = new Vector<Object>();
        if (isMultiSelectEnabled() == true) {
            Vector<Object> values = getValues();
            // Unset indices select nothing, and indices beyond the table rows are skipped.
            if (selectedIndices != null) {
                for (int i : selectedIndices) {
                    if (i < values.size()) {
                        selectedItems.add(values.get(i));
                    }
                }
            }
        } else {
            // Single mode always returns one element, which is null when nothing is selected.
            selectedItems.add(getSelectedItem());
        }
        return selectedItems;
    }


    /**
     * Returns a vector of all allowed values from the table model.
     * @return Values.
     */
    @SuppressWarnings("unchecked")
    private Vector<Object> getValues()
    {
        // Reads the table rows, so this only works in multi mode, where tableModel exists.
        Vector<Object> values = new Vector<Object>(tableModel.getRowCount());
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            values.addElement(tableModel.getValueAt(row, 0));
        }

        return values;
    }


    /**
     * Sets the given value as the selected item for the enumeration parameter values.
     *
     * @param value The value.
     */
    public void setSelectedItem( Object value )
    {
        getEnumValue().setSelectedItem( value );
    }


    /**
     * Returns the selected item by package-wide invisibility.
     *
     * @return The selected item.
     */
    Object getSelectedItem()
    {
        return getEnumValue().getSelectedItem();
    }


    /**
     * Returns the {@link DefaultComboBoxModel} when single selection is allowed.
     *
     * @return The {@link DefaultComboBoxModel}.
     */
    public DefaultComboBoxModel getEnumValue()
    {
        return comboModel;
    }


    /**
     * Returns the {@link DefaultTableModel} when multiple selection is allowed.
     *
     * @return The {@link DefaultTableModel} for multiple selection.
     */
    public DefaultTableModel getEnumValues()
    {
        return tableModel;
    }


    /**
     * @return True if multiple values can be chosen.
     */
    public boolean isMultiSelectEnabled()
    {
        return multiSelection;
    }


    /**
     * Sets the new multiselection mode.
     * New mode changes selectable candidates and the whole GUI of
     * the parameter, but does not change the previously selected
     * items which are saved internally.
     * @param multiSelection True if multiple values should be chosen at a time.
     */
    @SuppressWarnings("all")
    public void setMultiselectEnabled(boolean multiSelection)
    {
        if (multiSelection) {
            // Changing to multiselection: Save current selection
            Vector<Object> selected = new Vector<Object>();
            // The mode field still holds the old mode here. It is only assigned at the end, so
            // these checks see the previous state.
            if (isMultiSelectEnabled()) {
                // fromMulti to Multi: just synch values
                selected = getSelectedItems();
            } else {
                // fromSingle to Multi: Change behaviour and set selected value if it exists
                if (comboModel != null) {
                    Object selectedItem = comboModel.getSelectedItem();
                    if (selectedItem != null) {
                        selected.add(selectedItem);
                    }
                }
            }
            // Now actually change mode (deletes old model etc. so did it after saving data above)
            setTable();
            // Matches by value against the stored values; no match selects the first value.
            setSelectedIndices(selected);
        } else {
            ///////////////// to single selection
            Object selected = null;
            if (isMultiSelectEnabled()) {
                // fromMulti to Single: Change behaviour, select 1st if anything selected
                Vector<Object> selectedItems = getSelectedItems();
                if (selectedItems.isEmpty() == false) {
                    selected = selectedItems.get(0);
                }
            } else {
                // fromSingle to Single: Change behaviour, set selection from old model
                selected = getSelectedItem();
            }
            // Now actually change mode (deletes old model etc. so did it after saving data above)
            setComboBox();
            // Set selection that was previously saved
            setSelectedItem(selected);
        }
        // Must stay last: every step above depends on reading the previous mode.
        this.multiSelection = multiSelection;
    }


    /**
     * Sets this parameter to support multiple selection.
     */
    @SuppressWarnings("unchecked")
    private void setTable()
    {
        Vector< ? > vec = ((Vector< ? >)getValue());
        // One-column table with one row per value, e.g. values [A, B] become rows {A} and {B}.
        Object[][] v = new Object[vec.size()][1];
        for (int i = 0; i < vec.size(); i++) {
            v[i][0] = vec.get(i);
        }

        EnumerationTableModel ctm = new EnumerationTableModel(v);
        tableModel = ctm;
        // always create default renderer
        setRenderer(new DefaultTableCellRenderer());
        comboModel = null;
    }


    /**
     * Sets this parameter to support single selection only.
     */
    @SuppressWarnings("unchecked")
    private void setComboBox()
    {

        // instantiate model from vector
        comboModel = new DefaultComboBoxModel<Object>((Vector)getValue());
        // always create default renderer
        setRenderer(new DefaultListCellRenderer());
        tableModel = null;
        // Indices have no meaning in single mode.
        selectedIndices = null;
    }


    /**
     * Returns cloned value of parameter.
     *
     * @return Value of parameter.
     */
    @Override
    public Object cloneValue()
    {
        // The container copies the value list, and the selected items come fresh from
        // getSelectedItems. Later changes to this parameter therefore do not alter the clone.
        Vector<Object> currentValues = getSelectedItems();
        return new EnumerationParameterValueContainer ((Vector)getValue(),
                currentValues, renderer);
    }


    /**
     * Changes value of parameter.
     *
     * @param value Value of parameter.
     */
    @Override
    @SuppressWarnings("all")
    public void setValue(Object value)
    {
        // Non-Swing listeners are detached while rows are rebuilt, so they do not react to each
        // removal and addition. Swing's own listeners stay attached, so views stay in sync. They
        // are re-attached in the matching branch at the end, since this method changes neither the
        // mode nor the models.
        Object[] listeners = null;

        if (isMultiSelectEnabled() && tableModel != null) {
            listeners = tableModel.getTableModelListeners();
            for (int i = 0; i < listeners.length; i++) {
                // don't touch Swing's listeners
                if (listeners[i].getClass().getPackage().getName().contains("javax.swing") == false) {
                    tableModel.removeTableModelListener((TableModelListener)listeners[i]);
                }
            }
        } else if (comboModel != null) {
            listeners = comboModel.getListDataListeners();
            for (int i = 0; i < listeners.length; i++) {
                // don't touch Swing's listeners
                if (listeners[i].getClass().getPackage().getName().contains("javax.swing") == false) {
                    comboModel.removeListDataListener((ListDataListener)listeners[i]);
                }
            }
        }
        // A container from cloneValue restores values, selection and renderer together. A null
        // renderer leaves the current one.
        if (value instanceof EnumerationParameterValueContainer) {
            EnumerationParameterValueContainer container = (EnumerationParameterValueContainer)value;
            Vector< ? > values = (Vector< ? >)container.value;
            Vector<Object> currentItems = (Vector<Object>)container.currentItems;
            if (isMultiSelectEnabled() && tableModel != null) {
                tableModel.getDataVector().clear();
                for (Object v : values) {
                    Vector<Object> rowData = new Vector<Object>(1);
                    rowData.add(v);
                    tableModel.addRow(rowData);
                }
                setSelectedItems (currentItems);
            } else if (comboModel != null) {
                comboModel.removeAllElements();
                for (Object obj : values) {
                    comboModel.addElement(obj);
                }

                // Single mode restores only the first saved item.
                if (!currentItems.isEmpty()) {
                    comboModel.setSelectedItem(currentItems.get(0));
                }
            }
            super.setValue(((EnumerationParameterValueContainer)value).value);
            setRenderer( container.renderer ) ;

        } else if (value instanceof Vector< ? >) {
            Vector< ? > values = (Vector< ? >)value;
            if (isMultiSelectEnabled() && tableModel != null) {
                tableModel.getDataVector().clear();
                for (Object item : values) {
                    Vector<Object> rowData = new Vector<Object>();
                    rowData.add(item);
                    tableModel.addRow(rowData);
                }
                // The old indices are read against the new rows, so the selection is kept by
                // position. It is then mapped back to the first row holding each item.
                setSelectedItems (getSelectedItems());
            } else if (comboModel != null) {
                // The previous selection is kept if the new list contains it (equal, or both
                // null). Otherwise the first new value is selected, and an empty list leaves
                // nothing selected.
                Object selectedItem = comboModel.getSelectedItem();
                boolean itemFound = false;

                comboModel.removeAllElements();
                for (int i = 0; i < values.size(); i++) {
                    Object item = values.get(i);
                    itemFound |= (item == selectedItem) || (item != null && item.equals(selectedItem));
                    comboModel.addElement(item);
                }

                if (itemFound) {
                    comboModel.setSelectedItem(selectedItem);
                } else if (!values.isEmpty()) {
                    comboModel.setSelectedItem(values.get(0));
                }
            }
            super.setValue(value);
        } else { // should not be tested
            // Other value types are only stored; the models are left unchanged.
            super.setValue(value);
        }

        if (isMultiSelectEnabled() && tableModel != null) {
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i].getClass().getPackage().getName().contains("javax.swing") == false) {
                    tableModel.addTableModelListener((TableModelListener)listeners[i]);
                }
            }
        } else if (comboModel != null) {
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i].getClass().getPackage().getName().contains("javax.swing") == false) {
                    comboModel.addListDataListener((ListDataListener)listeners[i]);
                }
            }
        }
    }


    /**
     * Returns parameter's default value.
     * @return The default value.
     */
    @Override
    public Object getDefaultValue()
    {
        Object result = null;
        // The default string is an index into the values and must parse as an int. A non-numeric
        // string throws NumberFormatException, and an out-of-range index yields null. For example,
        // "2" over A, B, C gives C.
        String s = getDefaultValueString();
        if (s != null) {
            int i = Integer.parseInt(s);
            if (comboModel != null) {
                try {
                    if (0 <= i && i < comboModel.getSize()) {
                        result = comboModel.getElementAt(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tableModel != null) {
                try {
                    if (0 <= i && i < tableModel.getRowCount()) {
                        result = tableModel.getValueAt(i, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Customized table model for enumeration parameter, to prevent any editing on cells.
     */
    private final class EnumerationTableModel extends DefaultTableModel
    {
        private static final long serialVersionUID = 1L;


        /**
         * The constructor of {@link EnumerationTableModel}.
         * @param values The two dimensional array holds the non editable values of the table.
         */
        @SuppressWarnings("all")
        private EnumerationTableModel(Object[][] values)
        {
            super(values, new String[] { "" }); //$NON-NLS-1$
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Rows are read-only; the table serves only for choosing values.
            return false;
        }
    }

    private static final class EnumerationParameterValueContainer
    {
        private final Vector<?> value;
        private final Collection<Object> currentItems;
        private final Object renderer;


        private EnumerationParameterValueContainer( Vector<?> val, Collection<Object> current, Object renderer )
        {
            // The value list is copied, so later edits to the parameter's vector do not reach the
            // container. currentItems and renderer are held by reference.
            value= new Vector<Object>( val );
            currentItems = current;
            this.renderer = renderer;
        }
    }


    /**
     * Reads the serialized enumeration parameter.
     *
     * @param ois The input stream.
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Rebuilds the transient models and renderer from the restored value and mode. In multi
        // mode, selectedIndices comes back through default serialization.
        ois.defaultReadObject();
        if ( isMultiSelectEnabled() ) {
            setTable();
        } else {
            // create new renderer for single selection
            renderer = new DefaultListCellRenderer();
            setRenderer( renderer );
            comboModel = new DefaultComboBoxModel<Object>( (Vector)getValue() );

            // restore the selection
            getEnumValue().setSelectedItem( ois.readObject() );
        }
    }


    /**
     * Backups the enumeration parameter properties.
     * @param oos The backup output stream.
     */
    private void writeObject(java.io.ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();

        Object selectedItem = null;

        if ( isMultiSelectEnabled() ) {
            Vector<Object> selectedItems = getSelectedItems();
            if ( !selectedItems.isEmpty() ) {
                selectedItem = selectedItems.get( 0 );
            }
        } else if ( getEnumValue() != null ){
            selectedItem = getEnumValue().getSelectedItem();
        }
        // Exactly one object always follows the default fields: the first selected item in multi
        // mode, the combo selection in single mode, or null.
        oos.writeObject( selectedItem );
    }


    /**
     * Sets the given indexes of the selected items.
     * @param selectedItems The items to select by index.
     */
    @SuppressWarnings("unchecked")
    private void setSelectedIndices(Vector<Object> selectedItems)
    {
        // Matches against the stored value list, and unknown items are dropped. Null or empty
        // input keeps the current indices. A null or empty result becomes {0}. For example, values
        // A, B, C and items [C, X] give {2}.
        if (selectedItems != null && selectedItems.isEmpty() == false) {
            Vector< ? extends Object> values = ((Vector< ? >)getValue());
            Vector<Integer> indices = new Vector<Integer>(selectedItems.size());
            for (Object selectedItem : selectedItems) {
                int index = values.indexOf(selectedItem);
                if (index != -1) {
                    indices.add(index);
                }
            }
            int count = 0;
            selectedIndices = new int[indices.size()];
            for (Integer index : indices) {
                selectedIndices[count++] = index;
            }
        }
        if (selectedIndices == null || selectedIndices.length == 0) {
            selectedIndices = new int[] {0};
        }
    }
}
