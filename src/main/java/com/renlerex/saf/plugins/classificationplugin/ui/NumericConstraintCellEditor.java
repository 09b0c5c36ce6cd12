/*
 * Edits a numeric-constraint cell through a left-aligned button showing the cell text, or "*" when
 * that text doesn't parse into NumericConstraints for the column's quantity type. A mouse click
 * opens a dialog whose two operator combo boxes and two value fields are filled from the parsed
 * constraints. OK validates the four inputs and, if valid, stores them in currentValue and stops
 * editing. The Remove action sets currentValue to null and stops editing. getCellEditorValue
 * formats currentValue back to text for the quantity type, or returns null.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.classificationplugin.ClassificationColumn;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.NumericConstraints;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.Format;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class NumericConstraintCellEditor
    extends AbstractCellEditor
    implements TableCellEditor, MouseListener
{
    private static final long serialVersionUID = 1L;

    private final JButton editNumericButton = new JButton();

    /**
     * Parsed constraints of the cell being edited; null means no constraints, either because the
     * cell had none or because they were removed.
     */
    private NumericConstraints currentValue = null;

    private final ClassificationColumn column;
    /**
     * Null when the column has no property reference; passed unchanged to parse, formatValue,
     * getFormatByType and validate.
     */
    private final Class<?> quantityType;

    public NumericConstraintCellEditor(ClassificationColumn column)
    {
        this.column = column;
        PropertyReference ref = this.column.getPropertyReference();
        this.quantityType = ref != null ? ref.getQuantityType() : null;
        editNumericButton.setFocusPainted(false);
        // The dialog opens from mouseClicked, so only mouse clicks open it; activating the button
        // from the keyboard produces no MouseEvent.
        editNumericButton.addMouseListener(this);
        editNumericButton.setHorizontalAlignment(JButton.LEFT);
    }

    /**
     * Gets value for cell editing. Can return null.
     */
    @Override
    public Object getCellEditorValue()
    {
        // Null constraints give null, so a cleared or unparsable cell is written back as null, not
        // as empty text.
        return currentValue != null ? currentValue.formatValue(quantityType) : null;
    }

    /**
     * Gets component for table cell editing.
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Non-String values, including null, leave currentValue null.
        if (value instanceof String) {
            String string = (String) value;
            currentValue = NumericConstraints.parse(string, quantityType);
        } else {
            currentValue = null;
        }

        if (currentValue != null) {
            // The button shows the raw cell text rather than re-formatted constraints; the tooltip
            // repeats it for text too long to fit.
            editNumericButton.setText(value.toString());
            editNumericButton.setToolTipText(value.toString());
        } else {
            editNumericButton.setText("*");
            editNumericButton.setToolTipText(null);
        }

        return editNumericButton;
    }

    /**
     * Displays the light-weight NumericConstraintsDialog.
     */
    @Override
    public void mouseClicked(MouseEvent mouseEvent)
    {
        // The dialog gets the current parsed constraints; its OK and Remove handlers write
        // currentValue and stop editing.
        NumericConstraintsDialog editDialog = new NumericConstraintsDialog(currentValue, quantityType);

        Ui.centerInContainer(editDialog, AbstractSafAction.getWindowComponentFromEvent(mouseEvent));
        editDialog.setVisible(true);
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent)
    {
    }

    /**
     * Dialog for editing the numeric constraints of a cell.
     */
    final private class NumericConstraintsDialog
        extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;

        private final JComboBox operators1;
        private final JComboBox operators2;
        private final ValueWithUnitField valueField1;
        private final ValueWithUnitField valueField2;

        private NumericConstraintsDialog(NumericConstraints constraints, Class<?> quantityType)
        {
            super(ClassificationPlugin.getInstance().getString("NumericConstraintsDialog.Title"));

            // A default NumericConstraints stands in for null so the fields below can be filled
            // from its getters.
            if (constraints == null) {
                constraints = new NumericConstraints();
            }

            // Both value fields share one format chosen by the quantity type.
            Format format = UnitSettingUtils.getFormatByType(quantityType);
            valueField1 = new ValueWithUnitField(format);
            valueField2 = new ValueWithUnitField(format);
            
            Vector<Object> operators = createOperators();

            // Both combo boxes are built from the same operator list.
            operators1 = new JComboBox(operators);
            operators2 = new JComboBox(operators);

            valueField1.setValue(constraints.getValue1());
            valueField2.setValue(constraints.getValue2());
            operators1.setSelectedItem(constraints.getOperator1());
            operators2.setSelectedItem(constraints.getOperator2());

            initialize();
        }

        private Vector<Object> createOperators()
        {
            Object[] operators = Operators.NUMBER_OPERATORS;
            Vector<Object> comboOperators = new Vector<Object>();
            // The leading null entry lets the user pick no operator; e.g. the list reads [null,
            // then each entry of NUMBER_OPERATORS], and a null choice is passed on as is to
            // NumericConstraints.
            comboOperators.add(null);
            comboOperators.addAll(Arrays.asList(operators));
            return comboOperators;
        }

        @Override
        protected JPanel getButtonPanel()
        {
            Vector<JButton> buttons = getButtons();
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            // Remove sits at the left with horizontal weight 1, taking the spare width and pushing
            // the other buttons to the right.
            buttonPanel.add(new JButton(new ClearConstraintsAction()), gbc);
            // GridLayout gives each button equal width with 5-pixel gaps.
            JPanel rightButtonsPanel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));
            for (int j = 0; j < buttons.size(); j++) {
                JButton button = buttons.get(j);
                rightButtonsPanel.add(button);
            }

            // GridBagLayout copies constraints when a component is added, so changing gbc here
            // does not move the Remove button.
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.weightx = 0;
            gbc.gridx += 1;
            // Leaves a 10-pixel gap between Remove and the other buttons.
            gbc.insets.left = 10;
            buttonPanel.add(rightButtonsPanel, gbc);
            return buttonPanel;
        }

        final private class ClearConstraintsAction
            extends AbstractSafAction
        {
            private static final long serialVersionUID = 1L;

            protected ClearConstraintsAction()
            {
                super("NumericConstraintsDialog.Remove", ClassificationPlugin.getInstance().getResources(),
                    1);
                setEnabled(true);
            }

            /**
             * Clears any numeric constraints.
             */
            @Override
            public void performAction(ActionEvent e)
            {
                // Writes the enclosing editor's field before stopping editing, so the table reads
                // null. It then hides the dialog without going through okPressed.
                currentValue = null;
                fireEditingStopped();
                NumericConstraintsDialog.this.setVisible(false);
            }
        }

        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            
            // Column 0 holds the operator label and the two combo boxes, and column 1 holds the
            // column name and the two value fields. Row 1 pairs operators1 with valueField1, and
            // row 2 pairs operators2 with valueField2.
            GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0);

            panel.add(new JLabel(ClassificationPlugin.getInstance().getString("NumericConstraintsDialog.Operator")),
                left);

            // The constraint object is reused after each add; the layout has already copied it.
            left.gridy += 1;
            left.insets.bottom = 5;
            left.fill = GridBagConstraints.HORIZONTAL;

            panel.add(operators1, left);
            
            left.gridy += 1;
            // Weight 1 on the last row takes the spare vertical space, keeping the rows packed at
            // the top.
            left.weighty = 1.0;

            panel.add(operators2, left);

            GridBagConstraints right = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0);

            panel.add(new JLabel(column.getName()), right);

            right.gridy += 1;
            right.insets.bottom = 5;
            right.fill = GridBagConstraints.HORIZONTAL;

            panel.add(valueField1, right);

            right.gridy += 1;
            right.weighty = 1.0;

            panel.add(valueField2, right);

            return panel;
        }

        @Override
        protected void okPressed()
        {
            // Combo items are null or Operators, and the fields are cast to Number, so a field may
            // only return a Number or null.
            Operators o1 = (Operators)operators1.getSelectedItem();
            Operators o2 = (Operators)operators2.getSelectedItem();
            Number v1 = (Number)valueField1.getValue();
            Number v2 = (Number)valueField2.getValue();

            NumericConstraints newValue = new NumericConstraints(o1, o2, v1, v2);
            // super.okPressed runs only for valid input. Invalid input shows a warning and leaves
            // currentValue unchanged, with editing still active so the user can correct it.
            if (newValue.validate(quantityType)) {
                super.okPressed();
                currentValue = newValue;
                fireEditingStopped();
            } else {
                ClassificationPlugin plugin = ClassificationPlugin.getInstance();
                String message = plugin.getString("NumericConstraintsDialog.Validation.Message");
                String title = plugin.getString("NumericConstraintsDialog.Validation.Title");
                
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
