/*
 * Edits the rows of one space group requirement in a table and writes the result back into the
 * constraint's table. setRequirement stores the requirement and its target row, then setReqValues
 * copies each row (type, name, number and count) into a new table model. okPressed reads every
 * table row into a new SpaceGroupRequirement and stores it in column 3 of that row. It also
 * registers each non-blank text value with the constraint as a possible value. The table starts
 * with a plain DefaultTableModel, and the add, remove and OK handlers cast the model to
 * DefaultTableParameterModel, so setRequirement must run before any of them.
 */
package com.renlerex.constraints.construction;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.SafTable;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

public class SpaceGroupRequirementDialog extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;
    private static final int SPACETYPECOLUMN = 0;
    private static final int SPACENAMECOLUMN = 1;
    private static final int SPACENUMBERCOLUMN = 2;
    private static final int SPACECOUNTCOLUMN = 3;
    private final JScrollPane scrollPane = new JScrollPane();
    private final JTable spaceTypeTable = new SafTable(new DefaultTableModel());
    private SpaceGroupContainmentConstraint constraint;
    private SpaceGroupRequirement activeRequirement;
    /**
     * Row of the constraint's table model that okPressed writes the new requirement into. It stays
     * -1 until setRequirement is called.
     */
    int rowNumber = -1; // the number of row that the dialog is open for.
    /**
     * Column headers, filled in getCustomComponent and passed to every model that setReqValues
     * builds.
     */
    private final String[] columns = new String[4];

    public SpaceGroupRequirementDialog(Frame frame, SpaceGroupContainmentConstraint cons, boolean modal)
    {
        super(frame, Constraint.getString(
            SpaceGroupContainmentConstraint.class, "tittle"));

        constraint = cons;

        // Create this
        initialize();
        setSize(400, 300);
    }

    /**
     * Returns a JComponent that is put in the center part of the dialog before the creation of the
     * default component.
     * 
     * @return The custom component.
     */
    protected JComponent getCustomComponent()
    {
        // Each header goes into the slot given by its column index constant, so the column order
        // here matches the order of values in each requirement row.
        columns[SPACETYPECOLUMN] = Constraint.getString(SpaceGroupContainmentConstraint.class, "spaceTypeColumn");
        columns[SPACENAMECOLUMN] = Constraint.getString(SpaceGroupContainmentConstraint.class, "spaceNameColumn");
        columns[SPACENUMBERCOLUMN] = Constraint.getString(SpaceGroupContainmentConstraint.class, "spaceNumberColumn");
        columns[SPACECOUNTCOLUMN] = Constraint.getString(SpaceGroupContainmentConstraint.class, "countColumn");

        ToolBarButton addButton = new ToolBarButton(
            Icons.getIcon("/icons/table_controls/row_insert_before_16x16.png"));
        ToolBarButton removeButton = new ToolBarButton(
            Icons.getIcon("/icons/table_controls/row_delete_16x16.png"));

        addButton.setToolTipText(Constraint.getString(
            SpaceGroupContainmentConstraint.class, "addTooltTip"));
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addButton_actionPerformed(e);
            }
        });

        removeButton.setToolTipText(Constraint.getString(
            SpaceGroupContainmentConstraint.class, "removeToolTip"));
        removeButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                removeButton_actionPerformed(e);
            }
        });

        DefaultViewToolBar toolbar = new DefaultViewToolBar("Buttons");
        toolbar.setOrientation(JToolBar.VERTICAL);
        toolbar.add(addButton);
        toolbar.add(removeButton);

        scrollPane.getViewport().add(spaceTypeTable, null);
        // The editors are keyed by the marker classes rather than by String. setReqValues sets
        // each text column's class to its marker, so JTable picks a different editor for type,
        // name and number. The count column uses Integer.class and gets JTable's default editor.
        spaceTypeTable.setDefaultEditor(TypeString.class, ConstraintUtils.getSpaceTypeCellEditor());
        spaceTypeTable.setDefaultEditor(NameString.class, ConstraintUtils.getSpaceNameCellEditor());
        spaceTypeTable.setDefaultEditor(NumberString.class, ConstraintUtils.getSpaceNumberCellEditor());

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(toolbar, BorderLayout.EAST);

        return panel;
    }
    
    /**
     * Type of the first column needs special editor, so create a update the value to the table.
     *
     */
    private static class TypeString { }
    
    /**
     * Type of the second column needs special editor, so create a update the value to the table.
     *
     */
    private static class NameString { }

    /**
     * Number type of the third column needs special editor, so create a update the value to the table.
     *
     */
    private static class NumberString { }

    /**
     * Remembers which requirement and which constraint table row the dialog edits, then rebuilds
     * the table from that requirement.
     */
    public void setRequirement(SpaceGroupRequirement requirement, int row)
    {
        activeRequirement = requirement;
        rowNumber = row;
        setReqValues();
    }

    private void setReqValues()
    {
        // Each element is a row Vector holding type, name and number Strings at indices 0 to 2 and
        // an Integer count at index 3. The casts below depend on that layout.
        Vector requirements = activeRequirement.getRequirements();

        Enumeration elements = requirements.elements();
        DefaultTableParameterModel model = new DefaultTableParameterModel(columns);
        // The row count is set first so that setValueAt can fill rows by index. Requirement i goes
        // to table row i.
        model.setRowCount(requirements.size());

        int i = 0;

        while (elements.hasMoreElements())
        {
            Vector row = (Vector) elements.nextElement();
            String spaceType = (String) row.get(SPACETYPECOLUMN);
            String spaceName = (String) row.get(SPACENAMECOLUMN);
            String spaceNumber = (String) row.get(SPACENUMBERCOLUMN);
            Integer count = (Integer) row.get(SPACECOUNTCOLUMN);

            model.setValueAt(spaceType, i, SPACETYPECOLUMN);
            model.setValueAt(spaceName, i, SPACENAMECOLUMN);
            model.setValueAt(spaceNumber, i, SPACENUMBERCOLUMN);
            model.setValueAt(count, i, SPACECOUNTCOLUMN);
            i++;
        }

        // An empty requirement gets one blank row with count 1, so the user has a row to edit at
        // once. The same defaults are used by the add button.
        if (model.getRowCount() == 0)
        {
            model = new DefaultTableParameterModel(columns);
            model.setRowCount(1);
            model.setValueAt("", 0, SPACETYPECOLUMN);
            model.setValueAt("", 0, SPACENAMECOLUMN);
            model.setValueAt("", 0, SPACENUMBERCOLUMN);
            model.setValueAt(new Integer(1), 0, SPACECOUNTCOLUMN);
        }

        // Without these column classes the marker-keyed editors registered in getCustomComponent
        // would never be chosen.
        model.setColumnClass(SPACETYPECOLUMN, TypeString.class);
        model.setColumnClass(SPACENAMECOLUMN, NameString.class);
        model.setColumnClass(SPACENUMBERCOLUMN, NumberString.class);
        model.setColumnClass(SPACECOUNTCOLUMN, Integer.class);

        spaceTypeTable.setModel(model);
    }

    /**
     * This method is called when the ok button is pressed.
     */
    @Override
    protected void okPressed()
    {
        // Every table row is copied, blank ones included, and the rows keep the same index layout
        // that setReqValues reads. Each text cell must hold a String, because trim is called on it
        // below.
        Vector reqs = new Vector();
        DefaultTableParameterModel model = (DefaultTableParameterModel) spaceTypeTable.getModel();
        for (int i = 0; i < model.getRowCount(); i++)
        {
            String spaceType = (String) model.getValueAt(i, SPACETYPECOLUMN);
            String spaceName = (String) model.getValueAt(i, SPACENAMECOLUMN);
            String spaceNumber = (String) model.getValueAt(i, SPACENUMBERCOLUMN);
            Integer count = (Integer) model.getValueAt(i, SPACECOUNTCOLUMN);
            Vector newRow = new Vector();

            newRow.add(SPACETYPECOLUMN, spaceType);
            newRow.add(SPACENAMECOLUMN, spaceName);
            newRow.add(SPACENUMBERCOLUMN, spaceNumber);
            newRow.add(SPACECOUNTCOLUMN, count);
            reqs.add(newRow);

            // Only values that are not blank after trimming are offered to the constraint as
            // possible values. For example, a type of "  " is still stored in the row but is not
            // registered.
            if (!spaceType.trim().equals(""))
                constraint.addPossibleSpaceType(spaceType);
            if (!spaceName.trim().equals(""))
                constraint.addPossibleSpaceName(spaceName);
            if (!spaceNumber.trim().equals(""))
                constraint.addPossibleSpaceNumber(spaceNumber);
        }

        SpaceGroupRequirement newreq = new SpaceGroupRequirement(reqs);

        // The new requirement replaces the value in column 3 of rowNumber. The panel is then
        // notified so the change is picked up before the dialog finishes.
        DefaultTableParameterModel tableModel = constraint.getTableParameter().getTableModel();
        tableModel.setValueAt(newreq, rowNumber, 3);
        constraint.getTableParameter().getSettingParameterPanel().notifyParameterChange();

        super.okPressed();
    }

    private void addButton_actionPerformed(ActionEvent e)
    {
        // The new row uses the same defaults as the empty-requirement case: three empty strings
        // and a count of 1.
        Vector addedRow = new Vector();
        addedRow.add(SPACETYPECOLUMN, "");
        addedRow.add(SPACENAMECOLUMN, "");
        addedRow.add(SPACENUMBERCOLUMN, "");
        addedRow.add(SPACECOUNTCOLUMN, new Integer(1));
        ((DefaultTableParameterModel) (spaceTypeTable.getModel())).addRow(addedRow);

    }

    private void removeButton_actionPerformed(ActionEvent e)
    {
        // Removes the selected row. Nothing happens when the table is empty or no row is selected,
        // since getSelectedRow returns -1 then.
        DefaultTableParameterModel model = (DefaultTableParameterModel) spaceTypeTable.getModel();
        int rows = model.getRowCount();
        if (rows > 0)
        {
            int selectedRow = spaceTypeTable.getSelectedRow();
            if (selectedRow > -1)
                model.removeRow(selectedRow);

        }
        spaceTypeTable.setModel(model);

    }

}
