/*
 * Lets the user pick a classification from a combo box whose items are sorted by their string
 * form, optionally with a name field above it. Each selection change builds a
 * ClassificationPropertyReference and copies its text into the name field. When the panel is given
 * a ClassificationPropertyReference it preselects that classification and marks itself current;
 * otherwise it fills the name field from the default first item.
 */
package com.renlerex.saf.plugins.filteringplugin.ui;

import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComboBox;

/**
 * A panel for entering the reference to a classification property
 */
public class ClassificationPanel extends AbstractPropertyChooserPanel implements ItemListener {

    private static final long serialVersionUID = 1L;
    private final JComboBox classificationEditor;
    /**
     * Set true whenever the constructor receives a ClassificationPropertyReference, even if that
     * reference holds no classification.
     */
    public boolean isCurrent = false;

    public ClassificationPanel(PropertyReference current, boolean showName) {

        final Collection<Classification> list = ClassificationPlugin.getInstance().getClassifications();
        // Sorting a copied array makes the combo order follow the toString comparator rather than
        // the order of the plugin's collection.
        final Classification[] array = list.toArray(new Classification[list.size()]);
        Arrays.sort(array, StringUtils.getToStringComparator());
        classificationEditor = new JComboBox(array);
        // Registered before any preselection, so choosing the current classification below raises
        // an item event that updates the name field.
        classificationEditor.addItemListener(this);
        classificationEditor.setFocusable(false);

        if (showName) {
            addNameField(false);
        }

        String name = FilteringPlugin.getInstance().getString("ClassificationPanel.Classification");
        addField(name, classificationEditor, true);

        if (current instanceof ClassificationPropertyReference) {
            final ClassificationPropertyReference ref = (ClassificationPropertyReference) current;
            final Classification classification = ref.getClassification();
            if (classification != null) {
                classificationEditor.setSelectedItem(classification);
            }
            isCurrent = true;
        } else {
            // The default first item raises no item event, so the handler is called directly; the
            // null event is never read. With an empty list the reference is null and the name
            // field stays empty.
            itemStateChanged(null);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        final PropertyReference ref = getPropertyReference();
        // Null only when nothing is selected, for example when there are no classifications.
        if (ref != null) {
            setNameFieldText(ref.toString());
        }

    }

    @Override
    public boolean isCurrent() {
        return isCurrent;
    }

    @Override
    public PropertyReference getPropertyReference() {
        final Classification classification = (Classification) classificationEditor.getSelectedItem();
        // A new reference is built on every call from whatever item is selected at that moment.
        return classification != null ? new ClassificationPropertyReference(classification) : null;
    }


}
