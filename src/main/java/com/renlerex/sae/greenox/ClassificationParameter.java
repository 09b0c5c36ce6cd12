package com.renlerex.sae.greenox;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.swing.AbstractListModel;
import javax.swing.table.TableCellEditor;

/**
 * Constraint parameter for selecting one classification from
 * the list of all available classifications.
 */
public class ClassificationParameter extends ConstraintParameter implements ClassificationSource {

    /** Serial version uid */
    private static final long serialVersionUID = 3462145554801400449L;

    /**
     * Marks "no classification" in optional parameters. Code compares it by identity, so there
     * must be only one instance.
     */
    static class NotRequiredClassification implements Serializable {
        /** serial version id */
        private static final long serialVersionUID = 100080603047838924L;

        // singleton
        static NotRequiredClassification INSTANCE = new NotRequiredClassification();

        private NotRequiredClassification() {
        }

        @Override
        public String toString() {
            return SaeRes.getString("ClassificationParameter.NotRequiredClassification");
        }

        /**
         * Swaps a deserialized copy for INSTANCE, so == checks against it still hold.
         */
        private Object readResolve() throws ObjectStreamException {
            return INSTANCE;
        }
    }

    private boolean isOptional = false;

    /**
     * Constructor for rule-specific ClassificationParameter.
     * @param rule the containing rule instance.
     * @param nameID ID for referencing this parameter.
     */
    public ClassificationParameter(Constraint rule, String nameID) {
        this(rule, nameID, false);
    }

    /**
     * Constructor for rule-specific ClassificationParameter.
     * @param rule the containing rule instance.
     * @param nameID ID for referencing this parameter.
     * @param isOptional is the classification needed or not. If true then
     *                   null value is allowed.
     */
    public ClassificationParameter(Constraint rule, String nameID, boolean isOptional) {
        super(rule, nameID);
        // Optional parameters start at the marker rather than null. Non-optional ones keep the
        // value set by super.
        if(isOptional) {
            setValue(NotRequiredClassification.INSTANCE);
            this.isOptional = true;
        }
    }

    @Override
    public Object cloneValue() {
        // Values are Strings or the stateless marker, so returning the same reference is enough
        // for cancel.
        return getValue();
    }

    /**
     * Returns classification object. Returns null if "no classification"
     * has been selected and the parameter has been constructed as
     * to allow to select "no classification".
     * @return Classification object or null.
     */
    public Classification getClassificationValue() {
        Object value = getValue();
        if (value == NotRequiredClassification.INSTANCE) {
            return null;
        }
        // Any value other than the marker is taken as a classification name. A value that is not a
        // String throws ClassCastException.
        return ClassificationPlugin.getInstance().getClassification((String)value);
    }

    @Override
    public Classification getClassification() {
        return getClassificationValue();
    }

    /**
     * Returns classification name. In case of an optional parameter without
     * any value selected the text of the "not required" value is returned.
     * @return Classification name.
     */
    public String getClassificationName() {
        // A null value throws NullPointerException here.
        Object value = getValue();
        if (value instanceof String) {
            return (String)value;
        } else {
            return value.toString();
        }
    }

    /**
     * Checks if no classification is set in an optional parameter
     */
    public boolean isNotRequiredValue() {
        // Both null and the marker count as "no classification".
        return getValue() == null || getValue() == NotRequiredClassification.INSTANCE;
    }

    @Override
    public ConstraintParameterSettingPanel<ClassificationParameter> getSettingParameterPanel() {
        if(settingPanel == null) {
            settingPanel = new ClassificationParameterSettingPanel(this);
        }
        return settingPanel;
    }

    @Override
    public ConstraintParameterTypeEnumeration getType() {
        return ConstraintParameterTypeEnumeration.CLASSIFICATION;
    }

    @Override
    public String getValueAsString() {
        Classification classification = null;
        Object currentValue = getValue();
        // A null value gives an empty string. The marker shows its localized text. A name the
        // plugin cannot resolve is shown as the raw stored value.
        if (currentValue != null) {
            classification = getClassificationValue();
        }
        if (classification != null) {
            return classification.getLocalizedName();
        } else {
            if (currentValue != null) {
                return currentValue.toString();
            }
            return "";
        }
    }

    /**
     * @return is null an allowed value or not
     */
    public boolean isOptional() {
        return isOptional;
    }

    /**
     * @param isOptional set is null an allowed value or not
     */
    public void setOptional(boolean isOptional) {
        this.isOptional = isOptional;
    }

    @Override
    public Object getDefaultValue() {
        // With no owning rule there is no resource lookup, so the default is null.
        return rule != null ? getString("DEFAULT_VALUE") : null;
    }

    public TableCellEditor getClassificationTableCellEditor() {
        // The same model is passed to the editor both as its list model and as its action
        // listener.
        ClassificationListModel listModel = new ClassificationListModel();
        return new ComboBoxPanelCellEditor(listModel, listModel, true);
    }

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // A null or blank name read from the stream becomes the marker, whether or not the
        // parameter is optional.
        if(getValue() == null || (getValue() instanceof String && "".equals(getValue()
            .toString().trim()))) {
            setValue(NotRequiredClassification.INSTANCE);
        }
    }

    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }

    // list model helper for the classification table cell editor
    private static final String[] EMPTY = new String[0];

    private class ClassificationListModel extends AbstractListModel implements ActionListener {
        /** serial version id */
        private static final long serialVersionUID = 1L;
        /**
         * Starts empty and is refreshed only in actionPerformed, so sizes reported between
         * refreshes match what listeners were told.
         */
        private String[] currect = EMPTY;

        private String[] getValues() {
            // Lists every classification known to the selected one. The list is empty when none is
            // selected.
            Classification classification = getClassificationValue();
            return classification == null ? EMPTY : classification.getAllClassifications();
        }

        @Override
        public int getSize() {
            return currect.length;
        }

        @Override
        public Object getElementAt(int index) {
            return currect[index];
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The old range is removed before the new one is added. Both events are skipped when
            // empty, because an interval needs at least one index.
            if(currect.length > 0) {
                fireIntervalRemoved(this, 0, currect.length - 1);
            }
            currect = getValues();
            if(currect.length > 0) {
                fireIntervalAdded(this, 0, currect.length - 1);
            }
        }
    }
}
