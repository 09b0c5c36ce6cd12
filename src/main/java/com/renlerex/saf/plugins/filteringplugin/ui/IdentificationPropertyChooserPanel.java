/*
 * Lets the user pick one of the given property references in a combo box, with an optional name
 * field that shows the text of the selected reference. The constructor preselects the current
 * reference when the list holds an equal one and then marks the panel current; otherwise the first
 * item stays selected. Every change of selection rewrites the name field.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;

/** A panel for choosing property for identifying object **/
public class IdentificationPropertyChooserPanel extends AbstractPropertyChooserPanel implements ItemListener {

    private static final long serialVersionUID = 1L;

    private final JComboBox comboBox;
    /**
     * True only when the constructor found the current reference in the list.
     */
    private boolean isCurrent = false;

    public IdentificationPropertyChooserPanel(Vector<PropertyReference> refs, String name, PropertyReference current,
            boolean showName) {

        comboBox = new JComboBox(refs);
        comboBox.setFocusable(false);
        getComboBox().addItemListener(this);
        // contains uses equals, so an equal reference is enough to match; a null current simply
        // leaves the first item selected.
        if ( refs.contains(current) ) {
            // The listener is already registered, so this change raises an item event that updates
            // the name field.
            getComboBox().setSelectedItem(current);
            isCurrent = true;
        }

        if (showName) {
            addNameField(false);
        }

        String text = FilteringPlugin.getInstance().getString("FilteringViewPanel.Property");

        addField(text, getComboBox(), true);
        // Sets the component's name, not the name field's text.
        setName(name);

        // refs must hold at least one item, because the selected item's string form is read here
        // whether or not an item event ran.
        setNameFieldText(getPropertyReference().toString());
    }

    @Override
    public PropertyReference getPropertyReference() {
        return (PropertyReference) getComboBox().getSelectedItem();
    }

    @Override
    public boolean isCurrent() {
        return isCurrent;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        setNameFieldText(getPropertyReference().toString());
    }

    public JComboBox getComboBox() {
        return comboBox;
    }

}
