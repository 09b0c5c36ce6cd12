package com.renlerex.saf.core.ui;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertyNameAndFormat;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.ui.AbstractPropertyChooserPanel;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;

/**
 * Property selection panel that allows the user to select a property set and a
 * particular property in this pset.
 * <br>
 * This panel only reflects the properties that are defined in the currently
 * loaded model.
 */
public final class PropertySetChooserPanel extends AbstractPropertyChooserPanel
        implements ItemListener {
    private static final long serialVersionUID = 1L;

    /**
     * Dictionary: Name of property set -> the names of the properties in a set
     */
    private final HashMap<String, TreeSet<PropertyNameAndFormat>> propertyNamesMap = new HashMap<String, TreeSet<PropertyNameAndFormat>>(101);

    /** Combobox for selecting the properyset name */
    private final JComboBox<String> psetNameEditor;
    private final JComboBox<PropertyNameAndFormat> propertyNameEditor;
    private final ColumnClassList columnClassEditor;

    /**
     * Set to true only when an existing PropertySetPropertyReference is being edited.
     */
    public boolean isCurrent = false;

    /**
     * Constructs a new panel for adding or editing a
     * <code>PropertySetPropertyReference</code>.
     * @param classes the entity classes for which the property names are displayed
     * @param current the current property reference or null if adding a new one
     * @param showName whether the canvas for entering a column name is shown
     * @param quantityTypes the custom quantity types that are used if given, otherwise the default types are used
     */
    @SuppressWarnings("null")
    public PropertySetChooserPanel(List<Class<? extends Entity>> classes,
                                   PropertyReference current,
                                   boolean showName,
                                   Class<?>... quantityTypes) {

        // Property sets to columns
        initPropertyNames(classes);
        Set<String> keySet = propertyNamesMap.keySet();
        String[] psetNames = keySet.toArray(new String[keySet.size()]);
        // Sorted both for display and for the binarySearch below, which needs sorted input.
        Arrays.sort(psetNames);

        psetNameEditor = Ui.createComboBox(psetNames, true);
        // Listeners are added before any selection is made here, so the selections made below
        // already run itemStateChanged.
        psetNameEditor.addItemListener(this);
        propertyNameEditor = Ui.createComboBox(null, true);
        propertyNameEditor.addItemListener(this);

        if (quantityTypes != null && quantityTypes.length > 0) {
            columnClassEditor = new ColumnClassList(null, quantityTypes);
        } else {
            columnClassEditor = new ColumnClassList(null, true, true);
        }

        // Select the first pset
        if (psetNames.length > 0) {
            // Fills the property combo to match the first pset, which the combo selects by
            // default.
            updatePropertyEditor(psetNames[0]);
        }

        if (current instanceof PropertySetPropertyReference) {
            PropertySetPropertyReference currentRef = (PropertySetPropertyReference)current;

            // Property sets to columns

            // If the current reference is not in the list of available properties, add it.
            if (currentRef.getPropertySet() != null && Arrays.binarySearch(psetNames, 0, psetNames.length, currentRef.getPropertySet()) < 0) {
                    // Keeps a pset that is no longer in the model available for selection.
                    psetNameEditor.addItem(currentRef.getPropertySet());
            }

            // If the selection changes, itemStateChanged rebuilds the property list from the map.
            // That rebuild runs before the property is added below, so the added item is not
            // dropped.
            psetNameEditor.setSelectedItem(currentRef.getPropertySet());

            // Properties to columns

            TreeSet<PropertyNameAndFormat> propertyNames = propertyNamesMap.get(currentRef.getPropertySet());
            if (currentRef.getProperty() != null) {
                PropertyNameAndFormat propertyNameAndFormat = new PropertyNameAndFormat(currentRef.getProperty(), currentRef.getQuantityType());
                // Make sure the selected property was inserted correctly
                if (propertyNames == null || !propertyNames.contains(propertyNameAndFormat)) {
                    propertyNameEditor.addItem(propertyNameAndFormat);
                }
            }


            // Selects by plain name. A String selection is turned into a PropertyNameAndFormat by
            // convertToPropertyNameAndFormat.
            propertyNameEditor.setSelectedItem(currentRef.getProperty());

            // Class type

            columnClassEditor.setSelectedItem(currentRef.getQuantityType());

            isCurrent = true;
        }

        if(showName) {
            addNameField(false);
        }
        addField(Application.getResources().getString("ItoColumnDialog.PropertySetName"), psetNameEditor, false);
        addField(Application.getResources().getString("ItoColumnDialog.PropertyName"), propertyNameEditor, false);
        addField(Application.getResources().getString("ItoColumnDialog.Format"), columnClassEditor, true);
    }

    /**
     * Runs for changes in both combos, and for both the deselect and the select event of one
     * change. The work only recomputes, so repeats are harmless.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        String pset = (psetNameEditor.getSelectedItem() == null)? "" : (String)psetNameEditor.getSelectedItem();

        // If the combo box is changed, then update the value of property-combo-box
        if (e.getSource() == psetNameEditor) {
            updatePropertyEditor(pset);
        }

        // Update the column name if a new selection was made
        PropertyNameAndFormat selectedItem = convertToPropertyNameAndFormat(propertyNameEditor.getSelectedItem());
        // The name is the pset name, a dot, then the string form of the selected property. With no
        // property selected it is the pset name alone.
        setNameFieldText(selectedItem == null ? pset : pset + "." + selectedItem);
    }

    /**
     * Keeps the format combo in step with the property selection. A typed String is wrapped with
     * the current format, or String if none, and written back to the combo. That fires
     * itemStateChanged once more, but the second pass finds a PropertyNameAndFormat and goes no
     * further.
     */
    private PropertyNameAndFormat convertToPropertyNameAndFormat(Object selectedItem) {
        if (selectedItem == null) {
            return null;
        }
        if (selectedItem instanceof PropertyNameAndFormat) {
            PropertyNameAndFormat propertyNameAndFormat = (PropertyNameAndFormat)selectedItem;
            columnClassEditor.setSelectedItem(propertyNameAndFormat.getFormat());
            return propertyNameAndFormat;
        }
        String name = (String)selectedItem;
        Class<?> clazz = null;
        if (columnClassEditor.getSelectedItem() == null) {
            clazz = String.class;
            columnClassEditor.setSelectedItem(clazz);
        } else {
            clazz = (Class<?>)columnClassEditor.getSelectedItem();
        }
        PropertyNameAndFormat propertyNameAndFormat = new PropertyNameAndFormat(name, clazz);
        propertyNameEditor.setSelectedItem(propertyNameAndFormat);
        return propertyNameAndFormat;
    }

    /**
     * Parameter pset is the name of the selected property set. This method is to
     * update the content of propertyNameEditor.
     */
    private void updatePropertyEditor(String pset) {
        TreeSet<PropertyNameAndFormat> propertyNames = propertyNamesMap.get(pset);
        // Clearing the list also fires item events.
        propertyNameEditor.removeAllItems();
        if (propertyNames != null && !propertyNames.isEmpty()) {
            for (PropertyNameAndFormat name : propertyNames) {
                propertyNameEditor.addItem(name);
            }

            if (propertyNameEditor.getItemCount() > 0) {
                propertyNameEditor.setSelectedIndex(0);
            }
        }
    }


    /**
     * Initializes the list of property names from each entity.
     */
    private void initPropertyNames(List<Class<? extends Entity>> classes) {

        // Collects the names of property sets from model objects
        Model model = ProductModelFactory.getInstance().getModel();

        // Without a loaded model the map stays empty and both combos start empty.
        if (model != null) {

            Enumeration<?> entities = model.getEntities(SEntity.class);
            while (entities.hasMoreElements()) {
                Entity entity = (Entity) entities.nextElement();
                // Entity.class in the list accepts every entity. Otherwise the match is on the
                // exact class, so subclasses are not included.
                if (classes.contains(Entity.class) || classes.contains(entity.getClass())) {

                    Iterator<Property<?>> iter = entity.getExtensionProperties();
                    while (iter.hasNext()) {
                        Property<?> property = iter.next();
                        if (property instanceof PropertySet) {
                            PropertySet pset = (PropertySet) property;
                            String name = pset.getName();
                            if (!"SMC_CLASSIFICATION".equals(name)) {
                                TreeSet<PropertyNameAndFormat> names = PropertyNameAndFormat.createPropertyNameAndFormats(pset);
                                TreeSet<PropertyNameAndFormat> current = propertyNamesMap.get(name);
                                // Psets with the same name on different entities merge into one
                                // sorted set of properties.
                                if (current != null) {
                                    current.addAll(names);
                                } else {
                                    propertyNamesMap.put(name, names);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public PropertyReference getPropertyReference() {
        String psetName = (String)psetNameEditor.getSelectedItem();
        PropertyNameAndFormat propertyNameAndFormat = (PropertyNameAndFormat)propertyNameEditor.getSelectedItem();
        String propertyName = propertyNameAndFormat != null ? propertyNameAndFormat.getName() : null;
        Class<?> selectedClass = (Class<?>)columnClassEditor.getSelectedItem();

        // Returns null when the pset name is blank or whitespace, or when no property name is
        // selected.
        return psetName == null || psetName.trim().length() == 0 ||
                propertyName == null || propertyName.length() == 0 ? null : new PropertySetPropertyReference(psetName, propertyName, selectedClass);
    }

    @Override
    public boolean isCurrent(){
        return isCurrent;
    }

}
