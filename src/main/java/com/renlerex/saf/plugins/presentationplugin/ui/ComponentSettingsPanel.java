/*
 * Edits how a component's reported identity is built: an ordered list of rows, each a property
 * reference followed by a delimiter string. For a StringSetting, getSettingUI returns an
 * IdentityPanel. Other settings use the base panel's UI. The IdentityPanel loads its table from
 * the ComponentReportedIdentity singleton and shows the joined format in a read-only field, which
 * is recomputed on every model event. commit writes the rows back to the singleton and saves it.
 * Property cells are edited through a combo box filled with Entity properties and earlier
 * property-set picks, and a chooser dialog can add further references.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;
import com.renlerex.saf.plugins.presentationplugin.ComponentReportedIdentity;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * SettingsPanel for defining how the reported identity of a component is composed.
 */
public class ComponentSettingsPanel extends SettingsPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Panel that contains the identity table and the resulting identity format
     *
     */
    private static final class IdentityPanel extends JPanel implements TableSettingsUI
    {
        private static final long serialVersionUID = 1L;

        private final IdentityTable table;
        /**
         * Shows only the value of getFormatString(). It is disabled and non-editable, so the user
         * cannot type a format that differs from the table.
         */
        private final JTextField format;
        
        /**
         * The StringSetting argument is not read. The rows come from the ComponentReportedIdentity
         * singleton through IdentityTableModel.
         */
        private IdentityPanel(StringSetting strSetting)
        {
            super(new BorderLayout(0, 5));
            
            this.format = new JTextField();

            this.table = new IdentityTable();

            add(table.createPanelWithToolBar(true, true, false, 8), BorderLayout.CENTER);
            
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.insets.top = 10;
            panel.add(new JLabel(PresentationPlugin.getInstance().getString("ComponentSettingsPanel.IdentityPanel.IDENTITY_FORMAT")), gbc); //$NON-NLS-1$
            gbc.gridy++;
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.left = 10;
            panel.add(format, gbc);
            add(panel, BorderLayout.SOUTH);


            // The first text must be set here because the listener only reacts to later model
            // events. The tooltip is set only here, so it keeps the starting format while the
            // field's text follows edits.
            String formatString = getFormatString();
            format.setText(formatString);
            format.setToolTipText(formatString);
            format.setEditable(false);
            format.setEnabled(false);
            Ui.setPreferredWidth(format, 300);
            
            // Every model event, including the full data-changed events from row inserts,
            // removals, moves and cell edits, rebuilds the whole format string.
            table.getModel().addTableModelListener(new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    format.setText(getFormatString());
                }
            });
        }
        
        @Override
        public void commit()
        {
            // Rows are read in model order, with column 0 as a PropertyReference and column 1 as a
            // String. They replace the singleton's rows, which are then saved to the plugin's
            // settings file in the application settings folder. A row whose cells are both null is
            // written too, but the model constructor skips such rows on the next load.
            IdentityTableModel model = (IdentityTableModel) table.getModel();
            ComponentReportedIdentity data = ComponentReportedIdentity.getInstance();
            ArrayList<ComponentReportedIdentity.IdentityRow> rows = new ArrayList<ComponentReportedIdentity.IdentityRow>();
            int rowCount = model.getRowCount();
            for (int i = 0; i < rowCount; i++)
            {
                rows.add(new ComponentReportedIdentity.IdentityRow((PropertyReference) model.getValueAt(i, 0), (String) model.getValueAt(i, 1)));
            }
            data.setRows(rows);
            data.save(new File(Application.getSettingsFolder(), PresentationPlugin.getSettingsFileName()));
        }
        
        /**
         * reset and cancel do nothing, so edits not yet committed stay in this table but never
         * reach the singleton or the file.
         */
        @Override
        public void reset()
        {
        }
        
        @Override
        public void cancel()
        {
        }
        
        /**
         * Disabling a JPanel does not disable its children, so the table is switched explicitly.
         */
        @Override
        public void setEnabled(boolean enabled)
        {
            table.setEnabled(enabled);
            super.setEnabled(enabled);
        }
        
        /**
         * Appends each row's reference text and then its delimiter, skipping null cells. For
         * example, rows (A, "-") and (B, null) give "A-B" when the references print as A and B.
         */
        public String getFormatString()
        {
            StringBuffer format = new StringBuffer("");
            for (int row = 0; row < table.getModel().getRowCount(); row++)
            {
                PropertyReference ref = (PropertyReference) table.getValueAt(row, 0);
                if (ref != null) format.append(ref.toString());
                String delimiter = (String) table.getValueAt(row, 1);
                if (delimiter != null) format.append(delimiter);
            }
            return format.toString();
        }
    }
    
    private static final class IdentityTable extends SafTable
    {
        private static final long serialVersionUID = 1L;
        
        private IdentityTable()
        {
            super(new IdentityTableModel());
            // Column 0 reports PropertyReference as its class, so JTable picks this combo box
            // editor for it.
            setDefaultEditor(PropertyReference.class, new PropertyComboBoxPanelCellEditor(new PropertyComboBoxPanel()));
        }
        
        /**
         * Returns a new Vector holding the selected row's cells, which still points to the same
         * PropertyReference objects. When no valid row is selected, it returns a row of two nulls.
         * The selected view row is used directly as the model index.
         */
        @Override
        public Vector<Object> getDataRow()
        {
            int rowIndex = getSelectedRow();
            IdentityTableModel model = (IdentityTableModel) getModel();
            if (rowIndex >= 0 && rowIndex < getRowCount())
            {
                return model.createRowCopy(rowIndex);
            }
            else
            {
                return model.getDefaultDataRow();
            }
        }
    }
    
    private static final class IdentityTableModel extends DefaultTableModel implements ModifiableTableModel
    {
        private static final long serialVersionUID = 1L;
        
        private static final int PROPERTY_COLUMN = 0;
        private static final int DELIMITER_COLUMN = 1;
        
        private IdentityTableModel()
        {
            // Starts with zero rows and two columns, the property and the delimiter, and then
            // appends one row per saved identity row.
            super(0, 2);
            ComponentReportedIdentity data = ComponentReportedIdentity.getInstance();
            for (ComponentReportedIdentity.IdentityRow identityRow : data.getRows())
            {
                Vector<Object> row = new Vector<Object>(2);
                PropertyReference ref = identityRow.getPropertyReference();
                String delim = identityRow.getDelimiter();
                
                // Saved rows with neither a reference nor a delimiter are dropped, so they do not
                // appear as blank rows.
                if (ref == null && delim == null) continue;
                row.add(ref);
                row.add(delim);
                this.addRow(row);
            }
        }
        
        private Vector<Object> createRowCopy(int index)
        {
            // An index out of range returns null instead of throwing.
            if (index >= 0 && index < dataVector.size())
            {
                Vector<Vector<Object>> data = (Vector<Vector<Object>>) dataVector.get(index);
                return new Vector<Object>(data);
            }
            return null;
        }
        
        private Vector<Object> getDefaultDataRow()
        {
            Vector<Object> row = new Vector<Object>();
            row.add(null);
            row.add(null);
            return row;
        }
        
        @Override
        public void addRow(int rowIndex, Vector<Object> row)
        {
            // insertRow already fires an insert event. The extra data-changed event makes
            // listeners treat the whole table as changed.
            insertRow(rowIndex, row);
            fireTableDataChanged();
        }
        
        @Override
        public void removeRow(int row)
        {
            super.removeRow(row);
            fireTableDataChanged();
        }
        
        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
            case PROPERTY_COLUMN:
                return PresentationPlugin.getInstance().getString("ComponentSettingsPanel.IdentityTableModel-Column1.NAME");
            case DELIMITER_COLUMN:
                return PresentationPlugin.getInstance().getString("ComponentSettingsPanel.IdentityTableModel-Column2.NAME");
            default:
                return null;
            }
        }
        
        @Override
        public void moveRows(int[] rowIndices, int direction)
        {
            // Moves run one at a time, in array order when moving up and in reverse order when
            // moving down. Each one sees the rows already shifted by earlier moves, and a target
            // outside the table makes moveRow throw.
            for (int i = 0; i < rowIndices.length; i++)
            {
                // With indices {1, 2} and direction 1, row 2 moves to 3 first and then row 1 moves
                // to 2, so the pair keeps its order. Processing them front to back would make row
                // 1 land on row 2's old place before row 2 has moved.
                int index = rowIndices[direction > 0 ? rowIndices.length - 1 - i : i];
                this.moveRow(index, index, index + direction);
            }
            fireTableDataChanged();
        }
        
        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            switch (columnIndex) {
            case PROPERTY_COLUMN:
                return PropertyReference.class;
            case DELIMITER_COLUMN:
                return String.class;
            default:
                return null;
            }
        }
        
        /**
         * Both columns can be edited in every row: the property through the combo editor and the
         * delimiter through JTable's default String editor.
         */
        @Override
        public boolean isCellEditable(int row, int collumn)
        {
            return true;
        }
    }
    
    private static final class PropertyComboBoxPanelCellEditor extends ComboBoxPanelCellEditor
    {
        private static final long serialVersionUID = 1L;

        private final PropertyComboBoxPanel propertyComboBoxPanel;

        private PropertyComboBoxPanelCellEditor(PropertyComboBoxPanel comboBoxPanel)
        {
            super(comboBoxPanel);
            propertyComboBoxPanel = comboBoxPanel;
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // The combo list is rebuilt each time editing starts, so it reflects the properties
            // FilteringPlugin reports at that moment.
            JComboBox cb = (JComboBox) getComponent();
            table.getValueAt(row, 0);
            
                PropertyReference[] ents = FilteringPlugin.getInstance().getPropertiesForClass(Entity.class);
                ArrayList<PropertySetPropertyReference> psetsa = new ArrayList<PropertySetPropertyReference>();
                DefaultComboBoxModel m = (DefaultComboBoxModel) cb.getModel();

                // keep the property set references already in the combobox model - they are added back later
                for(int i=m.getSize()-1; i >=0; i--) {
                    if (m.getElementAt(i) instanceof PropertySetPropertyReference) {
                        psetsa.add((PropertySetPropertyReference) m.getElementAt(i));
                    }
                }
                // After clearing, the non-null Entity properties come first and the saved
                // property-set references follow them.
                m.removeAllElements();

                for(PropertyReference ref: ents) {
                    if(ref != null) {
                        m.addElement(ref);
                    }
                }

                // add psets to combobox model
                for(PropertySetPropertyReference ref: psetsa) {
                    if(ref != null) {
                        m.addElement(ref);
                    }
                }
                
                if(value != null) {
                    // DefaultComboBoxModel accepts a selection that is not in its list, so the
                    // cell's current reference is shown even if the new list lacks it. With a null
                    // value, the first entry is preselected.
                    m.setSelectedItem(value);
                } else if(m.getSize() > 0) {
                    m.setSelectedItem(m.getElementAt(0));
                }
                
                // Passes the Entity class and the cell's current reference on to the chooser
                // dialog before the editor component is returned.
                propertyComboBoxPanel.setClass(Entity.class, (PropertyReference)value);

            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
    
    /**
     * Combobox panel for selecting properties of any class
     *
     */
    private static class PropertyComboBoxPanel extends ComboBoxPanel
    {
        private static final long serialVersionUID = 1L;
        
        public PropertyComboBoxPanel()
        {
            super(false);
        }
        
        @Override
        protected OkCancelDialog createDialog()
        {
            // The chooser dialog is created with the application's main frame as its parent.
            return new PropertyChooserDialog(Application.getApplication().getFrame());
        }
        
        @Override
        protected void dialogOkPressed()
        {
            // A null result from the dialog leaves the combo box unchanged.
            PropertyReference reference = ((PropertyChooserDialog) getDialog()).getPropertyReference();
            if (reference != null)
            {
                JComboBox comboBox = getJComboBox();
                boolean addReference = false;

                // If an equal property-set item already exists, it takes the new quantity type in
                // place and nothing is added. Otherwise the chosen reference is appended.
                if (reference instanceof PropertySetPropertyReference)
                {
                    // Update the quantity type of matching property sets already in the combobox
                    addReference = true;
                    for (int i = 0; i < comboBox.getItemCount(); i++)
                    {
                        Object item = comboBox.getItemAt(i);
                        if (reference.equals(item))
                        {
                            ((PropertySetPropertyReference) item).setQuantityType(((PropertySetPropertyReference) reference).getQuantityType());
                            addReference = false;
                        }
                    }
                }
                else if (reference instanceof IdentificationPropertyReference)
                {
                    addReference = true;
                    for (int i = 0; i < comboBox.getItemCount(); i++)
                    {
                        Object item = comboBox.getItemAt(i);
                        // Identification references are matched by their text rather than by
                        // equals. When a different object with the same text is found, that
                        // existing item becomes the one selected and nothing is added.
                        if (item != null && reference.toString().equals(item.toString()))
                        {
                            addReference = false;
                            if (reference != item)
                            {
                                reference = (PropertyReference) item;
                                break;
                            }
                        }
                    }
                }
                else if (reference instanceof ClassificationPropertyReference)
                {
                    // Classification references are appended every time, even when an equal item
                    // is already listed. Any other reference type is selected without being added.
                    addReference = true;
                }
                if (addReference) comboBox.addItem(reference);
                
                // This runs for every non-null result, so the chosen or matched reference becomes
                // the combo box selection.
                comboBox.setSelectedItem(reference);
            }
        }
        
        private void setClass(Class<? extends Entity> clazz, PropertyReference current)
        {
            ((PropertyChooserDialog) getDialog()).setClass(clazz, current);
        }
    }

    public ComponentSettingsPanel(SettingGroup group, ResourceBundle res, String prefix)
    {
        super(group, res, prefix);
    }

    @Override
    protected SettingUI getSettingUI(Setting setting, String label)
    {
        if (setting instanceof StringSetting)
        {
            return new IdentityPanel((StringSetting)setting);
        }
        else
        {
            return super.getSettingUI(setting, label);
        }
    }
}
