/*
 * Edits date-constraint cells in a table through a button showing the current constraint text.
 * Clicking the button opens a dialog with two operator combo boxes and two date pickers that start
 * from the cell's current constraint. OK builds and validates a new DateConstraints, stores it in
 * the shared field and fires editing stopped, so the table reads the formatted string from
 * getCellEditorValue(). The clear action instead sets the field to null and stops editing, so the
 * cell value becomes null. The field is written when editing starts, on OK and on clear.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.SafDatePicker;
import com.renlerex.saf.plugins.classificationplugin.ClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.DateConstraints;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that allows entering a set of date constraints of the
 * allowed values for a column. The result will be a string representing the
 * allowed values for a date column.
 */
public final class DateConstraintCellEditor
    extends AbstractCellEditor
    implements TableCellEditor, MouseListener
{
    private static final long serialVersionUID = 1L;
    
    private final JButton editButton = new JButton();
    /**
     * The constraint being edited, parsed from the cell; null means no constraint and shows as
     * "*".
     */
    private DateConstraints dateConstraint = null;
    private final ClassificationColumn column;

    public DateConstraintCellEditor(ClassificationColumn column) {
        this.column = column;
        editButton.setFocusPainted(false);
        editButton.addMouseListener(this);
        editButton.setHorizontalAlignment(SwingConstants.LEFT);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    public Object getCellEditorValue() {
        // Returns the constraint's formatted string, or null when there is no constraint.
        return (dateConstraint != null) ? dateConstraint.formatValue() : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing
     * .JTable, java.lang.Object, boolean, int, int)
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
        // A non-string value and a string that parses to null both end up as "no constraint".
        if (value instanceof String) {
            final String string = (String)value;
            dateConstraint = DateConstraints.parse(string);
        } else {
            dateConstraint = null;
        }
        if (dateConstraint != null) {
            // The button shows the incoming string itself, not a reformatted version of the parsed
            // constraint.
            editButton.setText(value.toString());
            editButton.setToolTipText(value.toString());
        } else {
            editButton.setText("*");
            editButton.setToolTipText(null);
        }
        return editButton;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        // Hands the dialog the current constraint and centers it on the window of the clicked
        // component. The outer field changes only through the dialog's OK or clear.
        final DateConstraintDialog dateDialog = new DateConstraintDialog(dateConstraint);
        Ui.centerInContainer(dateDialog, AbstractSafAction.getWindowComponentFromEvent(e));
        dateDialog.setVisible(true);
    }

    public void mousePressed(MouseEvent e) {
        // not used
    }

    public void mouseReleased(MouseEvent e) {
        // not used
    }

    public void mouseEntered(MouseEvent e) {
        // not used
    }

    public void mouseExited(MouseEvent e) {
        // not used
    }

    private final class DateConstraintDialog
        extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;

        private final JComboBox operators1;
        private final JComboBox operators2;
        private SafDatePicker datePicker1;
        private SafDatePicker datePicker2;

        public DateConstraintDialog(DateConstraints dateConstraint) {
            super(ClassificationPlugin.getInstance().getString("DateConstraintsDialog.Title"));

            // The parameter shadows the outer field; a null here is replaced only locally, so the
            // outer field stays null until OK or clear.
            if (dateConstraint == null) {
                dateConstraint = new DateConstraints();
            }

            final Vector<Object> operators = createOperators();
            operators1 = new JComboBox(operators);
            operators2 = new JComboBox(operators);
            operators1.setSelectedItem(dateConstraint.getOperator1());
            operators2.setSelectedItem(dateConstraint.getOperator2());

            datePicker1 = new SafDatePicker();
            datePicker1.setDate(dateConstraint.getValue1());
            datePicker2 = new SafDatePicker();
            datePicker2.setDate(dateConstraint.getValue2());

            initialize();
        }

        private Vector<Object> createOperators() {
            // The leading null entry lets either operator be left empty; both boxes use the
            // numeric operator list.
            final Object[] operators = Operators.NUMBER_OPERATORS;
            final Vector<Object> operatorVector = new Vector<Object>();
            operatorVector.add(null);
            operatorVector.addAll(Arrays.asList(operators));
            return operatorVector;
        }

        protected JComponent getCustomComponent() {
            final JPanel panel = new JPanel(new GridBagLayout());
            // Column 0 holds the operator header and the two operator boxes; column 1 holds the
            // column name and the two date pickers. Reusing and changing one constraints object is
            // fine because GridBagLayout copies the constraints on every add.
            final GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 10, 10), 0, 0);
            panel.add(new JLabel(ClassificationPlugin.getInstance().getString(
                "NumericConstraintsDialog.Operator")), left);

            left.gridy++;
            left.insets.bottom = 5;
            left.fill = GridBagConstraints.HORIZONTAL;
            panel.add(operators1, left);
            left.gridy++;
            panel.add(operators2, left);

            final GridBagConstraints right = new GridBagConstraints(1, 0, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0);
            panel.add(new JLabel(column.getName()), right);

            right.gridy++;
            right.insets.bottom = 5;
            right.fill = GridBagConstraints.BOTH;
            panel.add(datePicker1, right);
            right.gridy++;
            panel.add(datePicker2, right);
            right.gridy++;
            // The empty filler panel in row 3 takes all extra height, which keeps the fields
            // pinned to the top.
            right.weighty = 1.0d;
            right.fill = GridBagConstraints.NONE;
            right.insets = new Insets(0, 0, 0, 0);
            panel.add(new JPanel(), right);
            return panel;
        }

        protected void okPressed() {
            // Choosing the empty first entry yields a null operator.
            final Operators o1 = (Operators)operators1.getSelectedItem();
            final Operators o2 = (Operators)operators2.getSelectedItem();

            final Date date1 = datePicker1.getDate();
            final Date date2 = datePicker2.getDate();

            final DateConstraints newValue = new DateConstraints(o1, o2, date1, date2);

            // The field is assigned before fireEditingStopped() because the listeners then read
            // getCellEditorValue(). If validation fails, the dialog stays open with a warning that
            // reuses the numeric dialog's texts.
            if (newValue.validate()) {
                super.okPressed();
                dateConstraint = newValue;
                fireEditingStopped();
            } else {
                final ClassificationPlugin plugin = ClassificationPlugin.getInstance();
                final String message = plugin
                    .getString("NumericConstraintsDialog.Validation.Message");
                final String title = plugin.getString("NumericConstraintsDialog.Validation.Title");
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
            }
        }

        /**
         * Puts the clear button on the left with weightx 1 so it takes the spare width. The
         * inherited buttons sit on the right in one equal-width row with 5-pixel gaps.
         */
        protected JPanel getButtonPanel() {
            final Vector<JButton> buttons = getButtons();

            final JPanel panel = new JPanel(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0d, 0.0d,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            panel.add(new JButton(new ClearConstraintsAction()), gbc);

            final JPanel eastPanel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));
            for (int i = 0; i < buttons.size(); i++) {
                final JButton button = buttons.get(i);
                eastPanel.add(button);
            }
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.weightx = 0.0d;
            // The same constraints object moves to column 1 with no weight and a 10-pixel left
            // gap.
            gbc.gridx++;
            gbc.insets.left = 10;
            panel.add(eastPanel, gbc);

            return panel;
        }

        private final class ClearConstraintsAction
            extends AbstractSafAction
        {
            private static final long serialVersionUID = 1L;

            protected ClearConstraintsAction() {
                super("NumericConstraintsDialog.Remove",
                        ClassificationPlugin.getInstance().getResources(), 1);
                setEnabled(true);
            }

            /**
             * Clears the constraint and stops editing, so the cell value becomes null, then hides
             * the dialog without going through okPressed().
             */
            public void performAction(ActionEvent e) {
                dateConstraint = null;
                fireEditingStopped();
                DateConstraintDialog.this.setVisible(false);
            }
        }
    }
}
