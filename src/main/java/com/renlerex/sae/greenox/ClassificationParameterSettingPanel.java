/*
 * Shows a ClassificationParameter as a combo box listing the names of the classifications
 * currently known to the classification plugin. When the parameter is optional, a not-required
 * entry is added before them. The combo box model stores no items: it reads the plugin and the
 * parameter on every call. Its selection is the parameter's value itself, so choosing an item
 * writes the parameter and notifies listeners. Moving the mouse over the box fires a
 * contents-changed event, so the list picks up classifications loaded since it was last shown.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box for classification parameter
 */
public class ClassificationParameterSettingPanel extends ConstraintParameterSettingPanel<ClassificationParameter> {

    protected final JComboBox classificationComboBox;
    private final ClassificationComboBoxModel comboBoxModel = new ClassificationComboBoxModel();

    public ClassificationParameterSettingPanel(ClassificationParameter parameter) {
        super(parameter);
        classificationComboBox = new JComboBox(comboBoxModel);
        // All panels share one renderer instance, created on first use.
        classificationComboBox.setRenderer(ClassificationListCellRenderer.getInstance());
        classificationComboBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Because the model keeps no copy of the list, this contents-changed event is what
                // makes the box show classifications that have appeared in the plugin since.
                comboBoxModel.update();
            }
        });
    }

    /**
     * Left empty: the model's getSelectedItem reads the parameter directly, so the box already
     * reflects the parameter's value.
     */
    @Override
    protected void updateValue(Object value) {

    }

    @Override
    protected Component createValueComponent() {
        return classificationComboBox;
    }

    public void itemStateChanged(ItemEvent e) {
        // Only a selection reaching the SELECTED state is handled. A String or the not-required
        // marker is kept and any other item becomes null. The parameter is written and listeners
        // are notified only when the value actually differs.
        if(e.getStateChange() == ItemEvent.SELECTED) {
            Object c = e.getItem();
            final Object newValue;
            if(c instanceof String || c
                .equals(ClassificationParameter.NotRequiredClassification.INSTANCE)) {
                newValue = c;
            } else {
                newValue = null;
            }

            Object oldValue = getParameter().getValue();
            // Null-safe comparison: null to null is no change, null to a value is a change, and
            // otherwise equals decides.
            if(oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                getParameter().setValue(newValue);
                notifyParameterChange();
            }
        }
    }

    private static final class ClassificationListCellRenderer extends DefaultListCellRenderer {

        /** Serial version ID */
        private static final long serialVersionUID = 1L;

        private static ClassificationListCellRenderer INSTANCE = null;

        private static ClassificationListCellRenderer getInstance() {
            // The instance is created once and then shared by every combo box of this kind.
            if(INSTANCE == null) {
                INSTANCE = new ClassificationListCellRenderer();
            }
            return INSTANCE;

        }

        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {

            // Each classification name is replaced by display text: the plugin's classification
            // text when it is loaded, otherwise its localized name followed by a not-loaded note.
            // Null and the not-required marker pass through unchanged and render via toString.
            if(value != null
                    && value != ClassificationParameter.NotRequiredClassification.INSTANCE) {
                Classification classification = value != null ? ClassificationPlugin.getInstance()
                    .getClassification(value.toString()) : null;
                if(classification == null) {
                    String c = Classification.getLocalizedName(value.toString());
                    value = c + " " + SaeRes.getString("ClassificationParameter.ClassificationNotLoaded");
                } else {
                    value = classification.toString();
                }
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    private final class ClassificationComboBoxModel extends AbstractListModel implements ComboBoxModel {

        /** Serial version UID. */
        private static final long serialVersionUID = 1L;

        @Override
        public int getSize() {
            int size = ClassificationPlugin.getInstance().getClassifications().size();
            // One extra slot when optional, for the not-required entry at index 0.
            if(getParameter().isOptional()) {
                size++;
            }
            return size;
        }

        @Override
        public Object getElementAt(int index) {
            Collection<Classification> all = ClassificationPlugin.getInstance()
                .getClassifications();
            int size = all.size();

            boolean optional = getParameter().isOptional();
            if(optional) {
                size++;
            }

            // Each call rebuilds and sorts the whole array to return a single element, so the
            // order always follows the plugin's current set. For example, with three
            // classifications and an optional parameter the array has 4 slots: index 0 returns the
            // marker and indexes 1 to 3 return the sorted names.
            if(index >= 0 && index < size) {
                int i = 0;
                Object[] array = new Object[size];

                if(optional) {
                    array[i++] = ClassificationParameter.NotRequiredClassification.INSTANCE;
                }

                for(Classification classification : all) {
                    array[i++] = classification.getName();
                }

                if(size > 1) {
                    // Sorting starts after the marker so it stays first; with one element there is
                    // nothing to sort.
                    Arrays.sort(array, optional ? 1 : 0, array.length, StringUtils
                        .getToStringComparator());
                }
                return array[index];
            } else {
                // An index outside the range gives null instead of throwing.
                return null;
            }
        }

        @Override
        public void setSelectedItem(Object newValue) {
            Object oldValue = getParameter().getValue();
            // Only a real change is stored and broadcast, so reselecting the current item does
            // nothing.
            if(oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                getParameter().setValue(newValue);
                notifyParameterChange();
            }
        }

        @Override
        public Object getSelectedItem() {
            // The selection is the parameter's value, which may be a classification name, the
            // not-required marker or null.
            return getParameter().getValue();
        }

        private void update() {
            int size = getSize();
            // With no classifications and a non-optional parameter the size is 0 and no event
            // fires, since the range 0 to -1 would be empty.
            if(size > 0) {
                fireContentsChanged(this, 0, size - 1);
            }
        }
    }

}
