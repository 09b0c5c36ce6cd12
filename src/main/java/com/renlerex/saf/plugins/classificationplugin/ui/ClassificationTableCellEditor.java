/*
 * Table cell editor that offers an auto-completing combo box of classification values taken from
 * the source's current classification. When the source has no classification, cells report as not
 * editable and a read-only text field is returned instead of the combo. refreshDefaults rebuilds
 * the combo list and is also run once in the constructor.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationSource;

import java.awt.Component;
import java.util.Arrays;
import java.util.EventObject;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class ClassificationTableCellEditor
    extends ComboBoxCellEditor
    implements ClassificationTableCellEditorInterface
{
    private static final long serialVersionUID = 1L;

    private final JTextField disableEditorComponent = new JTextField();

    /**
     * Sorted, duplicate-free set of the classification values shown in the combo box.
     */
    private final TreeSet<String> values = new TreeSet<String>();

    private final ClassificationSource source;
    private final JComboBox comboBox;

    public ClassificationTableCellEditor(ClassificationSource source)
    {
        super(Ui.createComboBox(null, true));

        this.source = source;
        // The wrapped combo box from the superclass is kept so refreshDefaults can replace its
        // model.
        comboBox = (JComboBox) getComponent();

        refreshDefaults();
        disableEditorComponent.setEditable(false);
    }

    public JComboBox getComboBox()
    {
        return comboBox;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        // Editing is allowed only while the source currently holds a classification.
        return source.getClassification() != null;
    }

    @Override
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column)
    {
        Classification c = source.getClassification();
        if (c != null) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        return disableEditorComponent;
    }

    @Override
    public void refreshDefaults()
    {
        // Default values and values already in use are merged into the TreeSet, so defaults
        // {"B","A"} and used {"A","C"} appear once each as A, B, C; with no classification the
        // previous values are kept and applied again.
        Classification classification = source.getClassification();
        if (classification != null) {
            values.clear();
            values.addAll(classification.getAllDefaultClassifications());
            values.addAll(Arrays.asList(classification.getAllClassifications()));
        }
        // we need to create a new model to ensure that the model does not contain duplicates
        comboBox.setModel(new DefaultComboBoxModel(values.toArray()));
    }

}
