/*
 * Edits the info popup configuration as a three-column table of filter file, property reference
 * and display name, stored as XML in a StringSetting. getSettingUI puts an InfoPanel in place of
 * the StringSetting. Its InfoTable loads rows from the setting's XML through InfoPopUpTableModel,
 * and commit writes them back into the setting and to a file in the settings folder.
 * Double-clicking the filter column picks a filter file. getComponentClassFromFilter finds that
 * filter's single included entity class, which limits the property references the combo box editor
 * offers and may replace a property that does not fit. Display names are cut to ten characters
 * when read or when derived from a property.
 */
package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Setting panel for InfoPopup setting.
 * 
 */
public final class InfoPopupSettingPanel extends SettingsPanel
{
    private static final long serialVersionUID = 1L;
    private static final String FILE_EXTENSION = "filter";
    /**
     * Limits the file chooser in mouseClicked to files with the FILE_EXTENSION extension.
     */
    private static final FileTypeFilter filterFileType = new FileTypeFilter(FILE_EXTENSION);
    /**
     * Replaces every backslash in a saved filter path, so the stored paths use only forward
     * slashes.
     */
    private static final String FILE_SEPARATOR = "/";

    /**
     * Create an InfoPopup -setting panel.
     * 
     * @param group The setting group
     * @param res Resource bundle for Strings
     * @param resPrefix The prefix used in the resource bundle to identify
     *        String-resources for the settings panel.
     * @param fileName The filename for the XML
     */
    public InfoPopupSettingPanel(SettingGroup group, ResourceBundle res, String resPrefix, String fileName)
    {
        super(group, res, resPrefix);
        // infoPanel is assigned only in getSettingUI for a StringSetting, so that call must have
        // happened before this line, or this line throws a NullPointerException.
        infoPanel.setFileName(fileName);
    }
    
    /**
     * Has no initializer on purpose in the code's logic: Java runs field initializers after the
     * super constructor returns, so an initializer here would overwrite a panel assigned during
     * super construction.
     */
    private InfoPanel infoPanel;

    @Override
    protected SettingUI getSettingUI(Setting setting, final String name)
    {
        // Only a StringSetting gets the table UI. If several StringSettings pass through here,
        // infoPanel keeps the last panel created, and only that one receives the file name.
        if (setting instanceof StringSetting) {
            StringSetting stringSetting = (StringSetting) setting;
            infoPanel = new InfoPanel(stringSetting);
            return infoPanel;
        }
        return super.getSettingUI(setting, name);
    }
    
    /**
     * The table of info popup rows. It also handles its own double-clicks, because that is the
     * only way the shown code lets the user set the non-editable filter column.
     */
    private static final class InfoTable extends SafTable implements MouseListener
    {
        private static final long serialVersionUID = 1L;
        
        private InfoTable(StringSetting setting)
        {
            super(new InfoPopUpTableModel(setting));
            // The model's getColumnClass sends column 0 (File) to FileRenderer and column 1
            // (PropertyReference) to the combo box editor.
            setDefaultRenderer(File.class, new FileRenderer());
            setDefaultEditor(PropertyReference.class, new PropertyComboBoxPanelCellEditor(new PropertyComboBoxPanel()));
            TableCellEditor editor = getDefaultEditor(String.class);
            setDefaultEditor(String.class, editor);
            
            
            addMouseListener(this);
        }
        
        /**
         * With a valid selection, returns a new Vector holding the selected row's cell values.
         * Otherwise it returns the default row, whose filter is "*" and whose property is the TYPE
         * identification.
         */
        @Override
        public Vector<Object> getDataRow()
        {
            int rowIndex = getSelectedRow();
            InfoPopUpTableModel model = (InfoPopUpTableModel) getModel();
            if (rowIndex >= 0 && rowIndex < getRowCount()) {
                return model.createRowCopy(rowIndex);
            }
            return model.getDefaultDataRow();
        }
        
        /**
         * Draws a filter cell as a label. A missing file shows in red, and an existing file shows
         * its full path as a tooltip.
         */
        private static final class FileRenderer extends JPanel implements TableCellRenderer
        {
            private static final long serialVersionUID = 1L;
            private final JLabel label = new JLabel();
            
            private FileRenderer()
            {
                super(new BorderLayout());
                add(label, BorderLayout.CENTER);
            }
            
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column)
            {
                setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
                // These defaults apply to any non-File value, such as the "*" placeholder that
                // means no filter: black "*" with no tooltip.
                String text = "*";
                String tip = "";
                Color color = Color.BLACK;
                if (value instanceof File) {
                    File file = (File) value;
                    text = file.getName();
                    if (file.exists()) {
                        tip = file.getAbsolutePath();
                    } else {
                        // The file name is still shown, but red marks a path that no longer
                        // exists.
                        color = Color.RED;
                    }
                }
                label.setForeground(color);
                label.setText(text);
                label.setToolTipText(tip);
                setToolTipText(tip);
                return this;
            }
        }

        /**
         * Opens a filter chooser on a left double-click in the filter column of a selected row,
         * then stores the chosen file and may change the row's property.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
            int column = getSelectedColumn();
            int row = getSelectedRow();
            
            // The selected row and column are used, not the click point; the double-click's first
            // click has already selected the cell.
            if (SwingUtilities.isLeftMouseButton(e) && 
                    e.getClickCount() == 2 && row >= 0 && column == InfoPopUpTableModel.FILTER_COLUMN) {
                
                // if clicking on the first column, a filter file is chosen
                
                JFileChooser chooser = new JFileChooser(FilteringPlugin.getInstance().getFilterFolder());
                chooser.setDialogTitle(Java3dPlugin.getInstance().getString("InfoPopupSettingPanel.OpenFilter"));
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileFilter(filterFileType);
                // Nothing changes if the dialog is cancelled or closed.
                int returnVal = chooser.showOpenDialog(getParent());
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    setValueAt(file, row, column);
                    // Runs after the file is stored, so a property that does not fit the new
                    // filter's class is replaced right away.
                    changePropertyReferenceIfneeded(file, row);
                }
            }
        }
        
        /**
         * Keeps the row's property if the filter's class offers it. Otherwise it sets the first
         * non-null offered property, which also overwrites the display name through the model's
         * setValueAt. If the list is empty or holds only nulls, the row is left unchanged.
         */
        private void changePropertyReferenceIfneeded(File file, int row)
        {
            Class<? extends Entity> clazz = getComponentClassFromFilter(file);
            PropertyReference value = (PropertyReference) getValueAt(row, 1);
            List<PropertyReference> properties =
                Arrays.asList(FilteringPlugin.getInstance().getPropertiesForClass(clazz));
            if (!properties.isEmpty() && !properties.contains(value)) {
                for (PropertyReference propertyReference : properties) {
                    if (propertyReference != null) {
                        setValueAt(propertyReference, row, 1);
                        break;
                    }
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
          // does nothing
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
          // does nothing
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
          // does nothing
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
          // does nothing
        }
    }
    
    /**
     * The setting UI that owns the table. On commit it turns the table into XML for the setting
     * and for the settings file named by fileName.
     */
    private static final class InfoPanel extends JPanel implements SettingsPanel.TableSettingsUI
    {
        private static final long serialVersionUID = 1L;
        private final StringSetting setting;
        private final InfoTable table;
        /** Name of file/setting name */
        private String fileName = ".";

        private InfoPanel(StringSetting setting)
        {
            super(new BorderLayout(0, 5));
            this.setting = setting;

            this.table = new InfoTable(setting);
            add(table.createPanelWithToolBar(true, true, false, 8),
                    BorderLayout.CENTER);
        }

        @Override
        public void commit()
        {
            // Builds a root "info" element with one "row" element per table row that has a
            // property reference.
            Document doc = new Document();
            Element root = new Element("info");
            for (int row = 0; row < table.getRowCount(); row++) {
                PropertyReference ref = (PropertyReference) table.getValueAt(row, 1);
                // A row without a property reference is dropped entirely, even if it has a filter
                // or display name.
                if (ref != null) {
                    Element rowElement = new Element("row");
                    root.addContent(rowElement);
                    Object value = table.getValueAt(row, 0);
                    // The "*" placeholder in the filter column means no filter, so no "filter"
                    // attribute is written.
                    if (value instanceof String) {
                        value = null;
                    }
                    File filterFile = (File) value;
                    if (filterFile != null) {
                        // Filter files inside the filter folder are saved relative to the user data directory
                        String path = filterFile.getAbsolutePath();
                        File filterFolder = FilteringPlugin.getInstance().getFilterFolder();
                        // A filter inside the filter folder is stored relative to the user data
                        // directory; any other filter keeps its absolute path.
                        if (Utils.isAncestorOf(filterFolder, filterFile)) {
                            path = Utils.getRelativePath(filterFile, Application.getUserDataDirectory());
                        }
                        rowElement.setAttribute("filter", convertPathToSave(path));
                    }
                    // The value read through the model is already cut to ten characters, so a
                    // longer stored name is saved shortened.
                    String displayname = (String) table.getValueAt(row, 2);
                    if (displayname != null && !displayname.isEmpty()) {
                        rowElement.setAttribute("displayname", displayname);
                    }
                    PropertyReferenceSerializer serializer = new PropertyReferenceSerializer(ref);
                    serializer.addToXml(rowElement);
                }
            }
            doc.setRootElement(root);
            // The setting gets the compact, US-ASCII form of the XML. The file written next gets a
            // pretty-printed form of the same document.
            Format format = Format.getCompactFormat();
            format.setEncoding("US-ASCII");
            setting.setValue(new XMLOutputter(format).outputString(doc));
            // Runs after the setting is updated, so a failed file write leaves the new setting
            // value in place.
            saveInfoSettingsToFile(doc, fileName);
        }
  
        /**
         * Writes the document to fileName inside the settings folder, replacing any existing file.
         */
        private static void saveInfoSettingsToFile(Document document, String fileName)
        {
            File file = new File(Application.getSettingsFolder(), fileName);
            
            FileOutputStream fileStream = null;
            
            try {
                fileStream = new FileOutputStream(file);
                XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
                outputter.output(document, new BufferedOutputStream(fileStream));
            } catch (Exception e) {
                // Failures are only printed. The caller is not told that the file was not written.
                e.printStackTrace();
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        
        /**
         * Turns Windows separators into "/", for example "C:\data\f.filter" becomes
         * "C:/data/f.filter". The pattern is the regex for a single backslash.
         */
        private String convertPathToSave( String path) 
        {
            return path.replaceAll("\\\\", FILE_SEPARATOR);
        }
        
        @Override
        public void reset()
        {
        }

        @Override
        public void cancel()
        {
            // Drops uncommitted edits by setting the edit value back to the committed value.
            setting.setEditValue(setting.getValue());
        }
        
        @Override
        public void setEnabled(boolean b)
        {
            // The table is disabled along with the panel, so its cells and toolbar cannot be
            // edited while the setting is disabled.
            table.setEnabled(b);
            super.setEnabled(b);
        }

        public void setFileName(String name)
        {
            // A null or empty name falls back to ".", the same as the field's initial value.
            if (name == null || name.isEmpty()) {
                name = ".";
            }
            this.fileName = name;
        }
    }
    
    /**
     * Holds the rows as Vectors of [filter File or "*", PropertyReference, display name String].
     * It also keeps the display name in step with the property.
     */
    private static final class InfoPopUpTableModel extends DefaultTableModel implements ModifiableTableModel
    {
        /**
         * The longest display name that is returned or derived from a property.
         */
        private static final int MAX_DISPLAY_NAME_LENGHT = 10;

        private static final long serialVersionUID = 1L;
        private static final int FILTER_COLUMN = 0;
        private static final int PROPERTY_COLUMN = 1;
        private static final int DISPLAYNAME_COLUMN = 2;
        
        private InfoPopUpTableModel(StringSetting setting)
        {
            // Starts with no rows and three columns; the rows come from the setting's XML.
            super(0, 3);
            // Parses the setting's current committed value, not its edit value.
            ArrayList<InfoPopupData> data = InfoPopupData.readFromXml(setting.getValue());
            for (InfoPopupData fr : data) {
                Vector<Object> row = new Vector<Object>(3);
                row.add(fr.getFilterFile());
                row.add(fr.getPropertyReference());
                row.add(fr.getDisplayName());
                addRow(row);
            }
            // With no stored rows, two unfiltered rows are seeded: one showing the TYPE
            // identification and one showing the NAME identification.
            if (data.isEmpty()) {
                Vector<Object> row = getDefaultDataRow();
                addRow(row);
                row = new Vector<Object>(3);
                row.add("*");
                IdentificationPropertyReference pref = new IdentificationPropertyReference(IdentificationType.NAME);
                row.add(pref);
                row.add(pref.toString());
                addRow(row);
            }
        }
        
        /**
         * Lets a row be inserted at a given index, which DefaultTableModel's addRow does not
         * allow.
         */
        @Override
        public void addRow(int row, Vector<Object> data)
        {
            insertRow(row, data);
        }
        
        /**
         * Returns a new Vector with the same cell objects, or null for an index outside the rows.
         */
        private Vector<Object> createRowCopy(int row)
        {
            if (row >= 0 && row < dataVector.size()) {
                Vector<?> data = (Vector<?>) dataVector.get(row);
                return new Vector<Object>(data);
            }
            return null;
        }
        
        /**
         * Builds a new row each call, so added rows never share one Vector.
         */
        private Vector<Object> getDefaultDataRow()
        {
            Vector<Object> row = new Vector<Object>(3);
            row.add("*");
            IdentificationPropertyReference pref = new IdentificationPropertyReference(IdentificationType.TYPE);
            row.add(pref);
            row.add(pref.toString());
            return row;
        }
        
        @Override
        public String getColumnName(int columnIndex)
        {
            if (columnIndex == FILTER_COLUMN) {
                return Java3dPlugin.getInstance().getString("Settings.InfoPopUpTableModel-Column1.NAME");
            } else if (columnIndex == PROPERTY_COLUMN) {
                return Java3dPlugin.getInstance().getString("Settings.InfoPopUpTableModel-Column2.NAME");
            } else if (columnIndex == DISPLAYNAME_COLUMN) {
                return Java3dPlugin.getInstance().getString("Settings.InfoPopUpTableModel-Column3.NAME");
            }
            return null;
        }
        
        @Override
        public void moveRows(int[] rows, int amount)
        {
            // Moving down runs from the last row, so each row moves past one not yet moved.
            for (int i = 0; i < rows.length; i++) {
                // With rows {2,3} and amount 1, row 3 moves to 4 first, then row 2 moves to 3. If
                // the order were reversed, row 2 would be moved onto index 3 and then moved again.
                // With amount -1, rows move in ascending order for the same reason.
                int row = rows[amount > 0 ? rows.length - 1 - i : i];
                moveRow(row, row, row + amount);
            }
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Cuts display names only on read, so the stored text stays whole. For example,
            // "Description" (11 characters) reads as "Descriptio".
            Object value = super.getValueAt(rowIndex, columnIndex);
            if (columnIndex == DISPLAYNAME_COLUMN && value != null && ((String) value).length() > MAX_DISPLAY_NAME_LENGHT) {
                value = ((String) value).substring(0, MAX_DISPLAY_NAME_LENGHT);
            }
            return value;
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            // Setting a property overwrites the row's display name with the property's text, cut
            // to ten characters. It is written before the property itself, so any name the user
            // typed earlier is lost.
            if (columnIndex == PROPERTY_COLUMN && aValue instanceof PropertyReference) {
                PropertyReference ref = (PropertyReference) aValue;
                String string = ref.toString();
                if (string.length() > MAX_DISPLAY_NAME_LENGHT) {
                    string = string.substring(0, MAX_DISPLAY_NAME_LENGHT);
                }
                super.setValueAt(string, rowIndex, DISPLAYNAME_COLUMN);
            }
            super.setValueAt(aValue, rowIndex, columnIndex);
        }

        /**
         * These classes choose the renderer and editor that InfoTable registered for File and
         * PropertyReference columns; String uses the table's default.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            if (columnIndex == FILTER_COLUMN) {
                return File.class;
            }
            if (columnIndex == PROPERTY_COLUMN) {
                return PropertyReference.class;
            }
            if (columnIndex == DISPLAYNAME_COLUMN) {
                return String.class;
            }
            return null;
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // The filter column is not editable in place; it changes only through the file chooser
            // in InfoTable.mouseClicked.
            return columnIndex == PROPERTY_COLUMN || columnIndex == DISPLAYNAME_COLUMN;
        }
    }
    
    /**
     * Cell editor for PropertyReferences.
     */
    private static final class PropertyComboBoxPanelCellEditor extends ComboBoxPanelCellEditor
    {
        private static final long serialVersionUID = 1L;
        
        private final PropertyComboBoxPanel propertyComboBoxPanel;
        
        private PropertyComboBoxPanelCellEditor(PropertyComboBoxPanel comboBoxPanel)
        {
            super(comboBoxPanel);
            propertyComboBoxPanel = comboBoxPanel;
        }
            
        /**
         * On each edit, the combo box is refilled with the properties available for the class of
         * the row's filter. Entity is used when there is no usable filter.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // show property references for the class selected by the row's filter
            JComboBox cb = (JComboBox) getComponent();
            Object file = table.getValueAt(row, 0);
            // The "*" placeholder is not a File, so it is passed as null, which gives
            // Entity.class.
            Class<? extends Entity> clazz = getComponentClassFromFilter(file instanceof File ? (File) file : null);
            PropertyReference[] properties =
                FilteringPlugin.getInstance().getPropertiesForClass(clazz);
            
            // Store all PropertySetPropertyReferences so they are kept
            // when the combobox model is cleared.
            ArrayList<PropertySetPropertyReference> psetReferences = new ArrayList<PropertySetPropertyReference>();
            
            DefaultComboBoxModel m = (DefaultComboBoxModel) cb.getModel();
            // Property set references in the model, such as those added through the chooser
            // dialog, are collected from the last index down. They are then re-added in reverse of
            // their earlier order.
            for (int i = m.getSize() - 1; i >= 0; i--) {
                if (m.getElementAt(i) instanceof PropertySetPropertyReference) {
                    psetReferences.add((PropertySetPropertyReference) m.getElementAt(i));
                }
            }
            // Clearing the model lets the offered properties follow the row's filter instead of
            // piling up across edits.
            m.removeAllElements();
            for (PropertyReference ref : properties) {
                if (ref != null) {
                    m.addElement(ref);
                }
            }

            // Put PropertySetPropertyReferences back.
            for (PropertySetPropertyReference ref : psetReferences) {
                if (ref != null) {
                    m.addElement(ref);
                }
            }
            // Selects the cell's current value. An empty cell gets the first offered property, if
            // any.
            if (value != null) {
                m.setSelectedItem(value);
            } else if (m.getSize() > 0) {
                m.setSelectedItem(m.getElementAt(0));
            }
            // Scopes the chooser dialog to the same class and current property as the combo box.
            propertyComboBoxPanel.setClass(clazz, (PropertyReference) value);
                        
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
    
    /**
     * Internal combo box panel for properties
     * 
     */
    private static class PropertyComboBoxPanel extends ComboBoxPanel
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Creates a new <code>PropertyComboBoxPanel</code>.
         */
        public PropertyComboBoxPanel()
        {
            super(false);
        }
        
        @Override
        protected OkCancelDialog createDialog()
        {
            // The chooser dialog is parented to the application's main frame.
            return new PropertyChooserDialog(Application.getApplication().getFrame());
        }

        /**
         * Adds the chosen reference to the combo box unless an equal entry already exists, then
         * selects it. A property set match only takes the new quantity type. An identification
         * match is found by its text and is reused instead of a second copy. Classification
         * references are always added. Any other reference type is selected without being added.
         */
        @Override
        protected void dialogOkPressed()
        {
            PropertyReference reference = ((PropertyChooserDialog) getDialog()).getPropertyReference();
            if (reference != null) {
                JComboBox comboBox = getJComboBox();
                boolean addReference = false;
                if (reference instanceof PropertySetPropertyReference) {
                    addReference = true;
                    // Check for PropertySetPropertyReference objects
                    // referring to the same property.
                    for (int i = 0; i < comboBox.getItemCount(); i++) {
                        Object item = comboBox.getItemAt(i);
                        // Update quantity type for this reference
                        if (reference.equals(item)) {
                            ((PropertySetPropertyReference) item).setQuantityType(((PropertySetPropertyReference) reference)
                                    .getQuantityType());
                            addReference = false;
                        }
                    }
                } else if (reference instanceof IdentificationPropertyReference) {
                    addReference = true;
                    // Check if there is already a IdentificationPropertyReference objects
                    // referring to the same property.
                    for (int i = 0; i < comboBox.getItemCount(); i++) {
                        Object item = comboBox.getItemAt(i);
                        // Identification references are matched by their text, so one with the
                        // same label counts as a duplicate even if it is a different object.
                        if (item == null || !reference.toString().equals(item.toString())) {
                            continue;
                        }
                        // Use the existing item instead of adding a new one
                        addReference = false;
                        // When the match is a different object, the existing item replaces the
                        // chosen one, so the existing item is the one selected below.
                        if (reference != item) {
                            reference = (PropertyReference) item;
                            break;
                        }
                    }
                } else if (reference instanceof ClassificationPropertyReference) {
                    addReference = true;
                }
                if (addReference) {
                    comboBox.addItem(reference);
                }
                comboBox.setSelectedItem(reference);
            }
        }
        
        /**
         * Must be called before the dialog opens, so the dialog offers properties for the class of
         * the row's filter.
         */
        private void setClass(Class<? extends Entity> clazz, PropertyReference current)
        {
            ((PropertyChooserDialog) getDialog()).setClass(clazz, current);
        }
    }
    
    /**
     * Reads a serialized filter file and returns its entity class when exactly one distinct class
     * is included. Otherwise it returns Entity.class, for example when there is no file, a missing
     * file, no included class, two or more classes, or a read or cast error.
     */
    private static Class<? extends Entity> getComponentClassFromFilter(File filterFile)
    {
        Class<? extends Entity> clazz = Entity.class;
        if (filterFile != null && filterFile.exists()) {
            try (FileInputStream fis = new FileInputStream(filterFile);
                ObjectInputStream ois = new ObjectInputStream(fis)) {
                Vector<Class<? extends Entity>> classes = new Vector<Class<? extends Entity>>();

                // Only the first serialized object is read; it must be a Vector of
                // ClassAndPropertyFilter, or the cast fails and the default is kept.
                Object object = ois.readObject();
                @SuppressWarnings("unchecked") Vector<ClassAndPropertyFilter> classAndPropertyFilters =
                    (Vector<ClassAndPropertyFilter>) object;

                for (ClassAndPropertyFilter classFilter : classAndPropertyFilters) {
                    // Filters in any state other than include do not count toward the class.
                    if (classFilter.getFilterState() != ClassAndPropertyFilter.FilterState.include) {
                        continue;
                    }
                    Class<? extends Entity> c = classFilter.getClazz();
                    if (c != null && !classes.contains(c)) {
                        classes.add(c);
                        // Stops once a second distinct class is found, since two classes already
                        // mean the Entity default.
                        if (classes.size() > 1) {
                            break;
                        }
                    }
                }
                if (classes.size() == 1) {
                    clazz = classes.get(0);
                }
            } catch (Exception e) {
                // Errors are only printed, and the method falls back to Entity.class.
                e.printStackTrace();
            }
        }
        return clazz;
    }
}
