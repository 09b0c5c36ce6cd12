package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.ModifiableTableModel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationReference;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * {@link javax.swing.table.TableCellEditor TableCellEditor} for multi-classification, with separate
 * {@link ClassificationTableModel}.
 */
public final class MultiClassificationTableCellEditor
    extends AbstractCellEditor
    implements ActionListener, ClassificationTableCellEditorInterface
{
    private static final long serialVersionUID = 1L;

    /**
     * Shown by EmptyValueRenderer in place of blank or non-String rows, so unfilled rows stay
     * visible in the dialog.
     */
    private final static String DEFAULT_ROW_VALUE =
        Application.getResources().getString("SafDefaultTableCellRenderer.Emptyrow");
    private final JButton button = new JButton();
    private final Classification classification;
    /**
     * Set from the cell when editing starts, replaced only when the dialog closes with OK, and
     * returned by getCellEditorValue; null when the cell held null.
     */
    private String currentValue = null;

    public MultiClassificationTableCellEditor(Classification classification)
    {
        this.classification = classification;

        // The editor listens to its own button, so each click on the cell's button reaches
        // actionPerformed and opens the dialog.
        button.addActionListener(this);
    }

    @Override
    public void refreshDefaults()
    {
    }

    /**
     * Displays the light-weight EditClassificationNamesDialog.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The dialog is handed to a later turn of the event thread, rather than launched directly
        // from the button's action callback.
        SwingUtilities.invokeLater(() -> {
            String title = ClassificationPlugin.getInstance().getString("EditClassificationNamesDialog.TITLE");
            launchEditDialog(title, currentValue, e);
            // Editing is stopped after both OK and Cancel; after Cancel, currentValue still holds
            // the value read when editing began, so the table gets the unchanged value back.
            fireEditingStopped();
        });
    }

    /**
     * Builds the dialog from the concatenated value, centers it in the window found from the
     * event, and shows it; the dialog is returned so the caller can inspect it afterwards.
     */
    EditClassificationNamesDialog launchEditDialog(String title, String concatenatedValue, ActionEvent actionEvent)
    {
        EditClassificationNamesDialog editDialog = new EditClassificationNamesDialog(title, concatenatedValue);

        Ui.centerInContainer(editDialog, AbstractSafAction.getWindowComponentFromEvent(actionEvent));
        editDialog.setVisible(true);
        // Only OK replaces currentValue; e.g. start "a▲b", rows become a, b, a, c, so getValue
        // yields "a▲b▲c".
        if (editDialog.getButton() == OkCancelDialog.OK_BUTTON) {
            currentValue = editDialog.getValue();
        }
        return editDialog;
    }

    @Override
    public boolean isCellEditable(EventObject event)
    {
        // Any event starts editing, so a single click is enough to reach the button.
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Cell values must be String or null; any other type throws ClassCastException here.
        String stringValue = (String)value;

        setButtonText(stringValue);
        currentValue = stringValue;

        return button;
    }

    private void setButtonText(String value)
    {
        String backgroundString = String.valueOf('\u25b2');
        String rendererString = String.valueOf(';');
        String text = "";
        if (value != null) {
            text = value.replaceAll(backgroundString, rendererString);
        }
        button.setText(text);
    }

    @Override
    public Object getCellEditorValue()
    {
        return currentValue;
    }

    private final class EditClassificationNamesDialog
        extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;
        private final EditClassificationNamesTable editorTable = new EditClassificationNamesTable();

        private EditClassificationNamesDialog(String title, String concatenatedValue)
        {
            super(title);
            editorTable.setModel(new ClassificationTableModel(concatenatedValue));
            initialize();
            editorTable.setEnableStates(true);
        }

        public String getValue()
        {
            Collection<String> existingValues = getAllValuesAndRemoveDuplicates();
            return getConcatenatedClassificationName(existingValues);
        }

        /**
         * Reads column 0 of each row and skips blanks and values already collected, then sorts in
         * natural String order; rows "b", "  ", "a", "b" give [a, b]. contains uses equals, so "
         * a" and "a" are both kept.
         */
        private Collection<String> getAllValuesAndRemoveDuplicates()
        {
            ArrayList<String> nonDuplicateValues = new ArrayList<String>(editorTable.getRowCount());
            for (int row = 0; row < editorTable.getRowCount(); row++) {
                Object value = editorTable.getValueAt(row, 0);
                if (!isEmptyValue(value) && !nonDuplicateValues.contains(value)) {
                    nonDuplicateValues.add((String)value);
                }
            }
            Collections.sort(nonDuplicateValues);
            return nonDuplicateValues;
        }

        private boolean isEmptyValue(Object value)
        {
            if (value instanceof String) {
                return ((String)value).trim().isEmpty();
            }
            // Null and any non-String count as empty, so a newly added row left unfilled is
            // dropped.
            return true;
        }

        private String getConcatenatedClassificationName(Collection<String> nonDuplicateValues)
        {
            StringBuilder sb = new StringBuilder();
            for (String value : nonDuplicateValues) {
                if (sb.length() > 0){
                    sb.append('\u25b2');
                }
                sb.append(value);
            }
            return sb.toString();
        }

        @Override
        protected JComponent getCustomComponent()
        {
            return editorTable.createPanelWithToolBar(true, false, false, 5);
        }

        private final class ClassificationTableModel
            extends DefaultTableModel
            implements ModifiableTableModel
        {
            private static final long serialVersionUID = 1L;

            private ClassificationTableModel(String concatenatedValue)
            {
                // Starts with zero rows and one column, then adds one row per name from
                // toMultiNameArray.
                super(0, 1);
                for (String name : ClassificationReference.toMultiNameArray(concatenatedValue)) {
                    addRow(new String[] { name });
                }
            }

            @Override
            public Class<?> getColumnClass(int columnIndex)
            {
                return String.class;
            }

            /**
             * Row moves are ignored; the final order would not survive anyway, because getValue
             * sorts.
             */
            @Override
            public void moveRows(int[] rows, int step)
            {
            }

            /**
             * Inserts at the requested index instead of appending.
             */
            @Override
            public void addRow(int row, Vector<Object> data)
            {
                insertRow(row, data);
            }
        }

        private final class EditClassificationNamesTable
            extends SafTable
        {
            private static final long serialVersionUID = 1L;

            private final ClassificationTableCellEditorInterface classificationTableCellEditor;

            private EditClassificationNamesTable()
            {
                // getClassificationTableCellEditor must return a
                // ClassificationTableCellEditorInterface. It serves as the editor for String,
                // which getColumnClass reports for every column, and as the table's current cell
                // editor.
                classificationTableCellEditor =
                    (ClassificationTableCellEditorInterface)classification.getClassificationTableCellEditor();

                setTableHeader(null);
                setDefaultEditor(String.class, classificationTableCellEditor);
                setDefaultRenderer(Object.class, new EmptyValueRenderer());
                setCellEditor(classificationTableCellEditor);
            }

            @Override
            public Vector<Object> getDataRow()
            {
                // New rows start with one null cell, shown as DEFAULT_ROW_VALUE and dropped by
                // getValue unless filled.
                Vector<Object> result = new Vector<>();
                result.add(null);
                return result;
            }

            private final class EmptyValueRenderer
                extends DefaultTableCellRenderer
            {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
                {
                    // Uses the dialog's isEmptyValue, so exactly the rows getValue would drop get
                    // the placeholder.
                    if (isEmptyValue(value)) {
                        value = DEFAULT_ROW_VALUE;
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            }
        }
    }

}
