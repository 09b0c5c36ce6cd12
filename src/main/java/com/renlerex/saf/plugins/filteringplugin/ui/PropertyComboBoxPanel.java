package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.PropertySetPropertyReference;

import javax.swing.JComboBox;

/**
 * A panel that has a combo box widget where the user can select a property reference.
 * The panel can further invoke the property chooser dialog.
 */
class PropertyComboBoxPanel
    extends ComboBoxPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new panel.
     *
     */
    public PropertyComboBoxPanel()
    {
        super(false);
    }

    @Override
    protected OkCancelDialog createDialog()
    {
        // The dialog opened from the combo box always includes the relations pane.
        return new PropertyChooserDialog(Application.getApplication().getFrame(), true);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void dialogOkPressed()
    {
        PropertyReference reference = ((PropertyChooserDialog) getDialog()).getPropertyReference();
        if (reference != null) {
            JComboBox comboBox = getJComboBox();
            boolean addReference = false;
            // Property set references are matched by equals. Every equal item takes the dialog's
            // quantity type, and the dialog's reference is then not added.
            if (reference instanceof PropertySetPropertyReference) {
                addReference = true;
                // Check to see if a copy of this reference is already present. If it is, 
                // then set the value type from the dialog. This has the advantage of updating the 
                // value type of any existing reference. 
                for (int i = 0; i < comboBox.getItemCount(); i++) {
                    Object item = comboBox.getItemAt(i);
                    // There is no break, so every equal item in the list is updated.
                    if (reference.equals(item)) {
                        ((PropertySetPropertyReference) item).setQuantityType(((PropertySetPropertyReference) reference).getQuantityType());
                        addReference = false;
                    }
                }
            } else if (reference instanceof IdentificationPropertyReference) {
                // Reuse an existing item with the same name instead of adding a duplicate.
                addReference = true;
                // Matching is by display text. Switching to the listed item makes setSelectedItem
                // below select the object already in the list.
                for (int i = 0; i < comboBox.getItemCount(); i++) {
                    Object item = comboBox.getItemAt(i);
                    if (item != null) {
                        if (reference.toString().equals(item.toString())) {
                            addReference = false;
                            if (reference != item) {
                                reference = (IdentificationPropertyReference) item;
                                break;
                            }
                        }
                    }
                }
            } else if (reference instanceof PropertyReference && !(reference instanceof ClassificationPropertyReference)) {
                // Need to make sure that the same value is not added to the combo box
                // more than once.
                addReference = true;
                // Same rule as for identification references: text match, then reuse the existing
                // item.
                for (int i = 0; i < comboBox.getItemCount(); i++) {
                    Object item = comboBox.getItemAt(i);
                    if (item != null) {
                        if (reference.toString().equals(item.toString())) {
                            addReference = false;
                            if (reference != item) {
                                reference = (PropertyReference) item;
                                break;
                            }
                        }
                    }
                }
            } else if (reference instanceof ClassificationPropertyReference) {
                addReference = true;
            }
            if (addReference) {
                comboBox.addItem(reference);
            }
            // Selects either the newly added reference or the existing item it matched.
            comboBox.setSelectedItem(reference);
        }

    }

    /**
     * Set the class for which the properties/parameters are to be selected.
     *
     * @param clazz the class
     * @param current the property or parameter currently selected
     */
    public void setClass(Class clazz, PropertyReference current)
    {
        ((PropertyChooserDialog) getDialog()).setClass(clazz, current);
    }

}
