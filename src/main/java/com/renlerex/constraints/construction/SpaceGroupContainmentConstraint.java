/*
 * Checks space groups against a table whose rows name groups by type, name and number patterns and
 * hold a SpaceGroupRequirement listing the spaces such a group must contain, each as type, name,
 * number and count. accept passes only groups matched by some row. preCheck collects every type,
 * name and number that any requirement mentions. check then counts each group's members per
 * required row, reports shortfalls, and reports members that match none of the collected values,
 * so preCheck must run before check. RequirementCellEditor opens SpaceGroupRequirementDialog to
 * edit the requirement column, and convertDataSourceSolution fills the same table from flat
 * external data.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Checks that each space group named in the table contains the required numbers of spaces of the
 * given types, names and numbers.
 */
public class SpaceGroupContainmentConstraint extends DefaultRule implements EntityFilterInterface
{
    static final long serialVersionUID = 6418290145731960842L;

    /**
     * Column indices into cpSpaceGroupRequirements, in the order of its column names below.
     */
    private static final int GROUP_TYPE_COLUMN = 0;
    private static final int GROUP_NAME_COLUMN = 1;
    private static final int GROUP_NUMBER_COLUMN = 2;
    private static final int REQUIREMENT_COLUMN = 3;

    /**
     * The columns of one required row in a SpaceGroupRequirement.
     */
    private static final int SPACE_TYPE = 0;
    private static final int SPACE_NAME = 1;
    private static final int SPACE_NUMBER = 2;
    /**
     * The required count in a requirement row; convertDataSourceSolution stores it as an Integer,
     * and check reads it as one.
     */
    private static final int SPACE_COUNT = 3;

    private final TableParameter cpSpaceGroupRequirements = new TableParameter(this, "cpSpaceGroupRequirements",
        new String[] { "spaceGroupType", "spaceGroupName", "spaceGroupNumber", "requiredSpaces" });

    /**
     * The space types, names and numbers that some requirement asks for. A space of a group that
     * matches none of them is not expected in any group.
     */
    private transient Collection<String> possibleSpaceTypes;
    private transient Collection<String> possibleSpaceNames;
    private transient Collection<String> possibleSpaceNumbers;

    public SpaceGroupContainmentConstraint()
    {
        // The data source requirement is set again in readObject, so deserialized instances are
        // configured like new ones.
        cpSpaceGroupRequirements.setDataSourceRequirement(DataSourceRequirements.SPACETYPES_IN_GROUP);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ois.defaultReadObject();
        cpSpaceGroupRequirements.setDataSourceRequirement(DataSourceRequirements.SPACETYPES_IN_GROUP);
    }

    TableParameter getTableParameter()
    {
        return cpSpaceGroupRequirements;
    }

    void addPossibleSpaceType(String type)
    {
        // The add methods create their set lazily, so they work after preCheck has reset the sets
        // to null.
        possibleSpaceTypes = addPossibleValue(possibleSpaceTypes, type);
    }

    void addPossibleSpaceName(String name)
    {
        possibleSpaceNames = addPossibleValue(possibleSpaceNames, name);
    }

    void addPossibleSpaceNumber(String number)
    {
        possibleSpaceNumbers = addPossibleValue(possibleSpaceNumbers, number);
    }

    /**
     * A blank value asks for nothing, so it is not kept.
     */
    private static Collection<String> addPossibleValue(Collection<String> values, String value)
    {
        // A case-insensitive TreeSet keeps "Office" and "office" as one entry; the set is created
        // even when the value is blank, so an all-blank column leaves an empty set rather than
        // null.
        if (values == null) {
            values = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        }
        if (value != null && value.trim().length() > 0) {
            values.add(value.trim());
        }
        return values;
    }

    @Override
    protected Class<?> getCheckedClass()
    {
        return SSpace.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    /**
     * Space groups named by a row of the table are checked.
     */
    @Override
    public boolean accept(Entity entity)
    {
        // getRequirement walks the table here and again in check, so any group that check receives
        // is known to have a requirement.
        return ((SSpace) entity).isSpaceGroup() && getRequirement((SSpace) entity) != null;
    }

    /**
     * The requirement of the first row whose group type, name and number match the group.
     */
    private SpaceGroupRequirement getRequirement(SSpace group)
    {
        // The first matching row wins. A matching row whose requirement cell holds no
        // SpaceGroupRequirement gives an empty requirement, so the group is accepted but nothing
        // is required of it.
        DefaultTableParameterModel tableModel = cpSpaceGroupRequirements.getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (matches(tableModel.getValueAt(i, GROUP_TYPE_COLUMN), String.valueOf(group.spaceGroupType.getValue()))
                    && matches(tableModel.getValueAt(i, GROUP_NAME_COLUMN), group.name.getStringValue())
                    && matches(tableModel.getValueAt(i, GROUP_NUMBER_COLUMN), group.spaceNumber.getStringValue())) {
                Object requirement = tableModel.getValueAt(i, REQUIREMENT_COLUMN);
                return requirement instanceof SpaceGroupRequirement ? (SpaceGroupRequirement) requirement
                    : new SpaceGroupRequirement();
            }
        }
        return null;
    }

    private static boolean matches(Object pattern, String value)
    {
        // A cell that matches any string accepts every value; otherwise the trimmed pattern is
        // tested against the value.
        return ConstraintUtils.isMatchAnyString(pattern)
                || ConstraintUtils.isValueIncluded(pattern.toString().trim(), value, false);
    }

    private static boolean matchesAny(Collection<String> patterns, String value)
    {
        // A null set, meaning nothing was collected for that attribute, matches no value.
        if (patterns != null) {
            for (String pattern : patterns) {
                if (matches(pattern, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void initUiComponents()
    {
        cpSpaceGroupRequirements.getTableModel().setColumnClass(REQUIREMENT_COLUMN, SpaceGroupRequirement.class);
        JTable table = ((TableParameterSettingPanel) cpSpaceGroupRequirements.getSettingParameterPanel()).getTable();
        table.setDefaultEditor(SpaceGroupRequirement.class, new RequirementCellEditor());
    }

    /**
     * Opens the requirement dialog for the edited row. The dialog writes the new requirement into
     * the table itself, so the editing is cancelled afterwards.
     */
    private final class RequirementCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
    {
        private static final long serialVersionUID = 1L;

        private final JButton button = new JButton();
        private SpaceGroupRequirement requirement;
        /**
         * The model row being edited, handed to the dialog so that it writes to the right row.
         */
        private int row;

        private RequirementCellEditor()
        {
            button.addActionListener(this);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            requirement = value instanceof SpaceGroupRequirement ? (SpaceGroupRequirement) value : new SpaceGroupRequirement();
            // The view row is converted to a model row so that a sorted or filtered table still
            // edits the intended requirement.
            this.row = table.convertRowIndexToModel(row);
            button.setText(requirement.toString());
            return button;
        }

        @Override
        public Object getCellEditorValue()
        {
            return requirement;
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            SpaceGroupRequirementDialog dialog = new SpaceGroupRequirementDialog(Application.getApplication().getFrame(),
                SpaceGroupContainmentConstraint.this, true);
            dialog.setRequirement(requirement, row);
            Ui.centerInContainer(dialog, button);
            dialog.setVisible(true);
            // Cancelling keeps the editor's old requirement object from being stored over the one
            // the dialog wrote into the table.
            cancelCellEditing();
        }
    }

    @Override
    public boolean isEvaluationPossible()
    {
        return getIrrelevantComment().length() == 0;
    }

    @Override
    public String getIrrelevantComment()
    {
        return ConstraintUtils.getCommonIrrelevantComment(cpSpaceGroupRequirements);
    }

    /**
     * Every space type, name and number that a requirement asks for is possible.
     */
    @Override
    public void preCheck()
    {
        // The sets are reset so that values from an earlier run do not linger. If no row holds a
        // requirement, they stay null, and check then treats every member of a group as
        // unexpected.
        possibleSpaceTypes = null;
        possibleSpaceNames = null;
        possibleSpaceNumbers = null;
        DefaultTableParameterModel tableModel = cpSpaceGroupRequirements.getTableModel();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Object requirement = tableModel.getValueAt(i, REQUIREMENT_COLUMN);
            if (requirement instanceof SpaceGroupRequirement) {
                for (Object row : ((SpaceGroupRequirement) requirement).getRequirements()) {
                    Vector<?> required = (Vector<?>) row;
                    addPossibleSpaceType((String) required.get(SPACE_TYPE));
                    addPossibleSpaceName((String) required.get(SPACE_NAME));
                    addPossibleSpaceNumber((String) required.get(SPACE_NUMBER));
                }
            }
        }
    }

    @Override
    public void check(Entity entity)
    {
        SSpace group = (SSpace) entity;
        Collection<SSpace> spaces = group.getRelated(Groups.class, true, SSpace.class);
        // getRequirement cannot return null here because accept already required a matching row.
        for (Object row : getRequirement(group).getRequirements()) {
            Vector<?> required = (Vector<?>) row;
            Integer count = (Integer) required.get(SPACE_COUNT);
            int found = 0;
            for (SSpace space : spaces) {
                if (matches(required.get(SPACE_TYPE), space.getType(true))
                        && matches(required.get(SPACE_NAME), space.name.getStringValue())
                        && matches(required.get(SPACE_NUMBER), space.spaceNumber.getStringValue())) {
                    found++;
                }
            }
            // A row with no count is never reported. For example, with 2 offices required, 1 found
            // gives NORMAL and 0 found gives MAJOR; more than required is never reported.
            if (count != null && found < count.intValue()) {
                // The text of a one-row requirement serves both as the message part and in the
                // problem id, so each failing row of a group gets its own problem.
                String description = new SpaceGroupRequirement(new Vector<Object>(Collections.singleton(required))).toString();
                Object[] args = { ConstraintUtils.getSpaceName(group), description, Integer.valueOf(found), count };
                Problem problem = createProblem("missingSpaces;" + description, group, getString("missingSpacesName", args),
                    getString("missingSpacesDesc", args), found == 0 ? IssueSeverity.MAJOR : IssueSeverity.NORMAL);
                addToCategory("missingSpaces", problem);
            }
        }

        Collection<SSpace> unexpected = new ArrayList<SSpace>();
        for (SSpace space : spaces) {
            // A member is unexpected only when its type, its name and its number each miss every
            // collected pattern; matching any single attribute of any requirement, even one for
            // another group, is enough to be expected.
            if (!matchesAny(possibleSpaceTypes, space.getType(true)) && !matchesAny(possibleSpaceNames, space.name.getStringValue())
                    && !matchesAny(possibleSpaceNumbers, space.spaceNumber.getStringValue())) {
                unexpected.add(space);
            }
        }
        if (!unexpected.isEmpty()) {
            // The message lists only the unexpected spaces, because the group is added to the
            // collection after the arguments are built; the problem then points at the group as
            // well.
            Object[] args = { ConstraintUtils.getSpaceName(group), ConstraintUtils.collectionToString(unexpected, true) };
            unexpected.add(group);
            addToCategory("unexpectedSpaces", createProblem("unexpectedSpaces", unexpected,
                getString("unexpectedSpacesName", args), getString("unexpectedSpacesDesc", args), IssueSeverity.MINOR));
        }
    }

    private void addToCategory(String key, Problem problem)
    {
        ProblemCategory category = getCategory(key);
        category.setName(getString(key + "Cat"));
        category.addIssue(problem);
    }

    /**
     * The data source has one row per required space; rows of the same group are joined into one
     * requirement.
     */
    @Override
    public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter)
    {
        // Source columns 0 to 2 hold the group, 3 to 5 the space type, name and number, and 6 the
        // count. The target table is cleared first, and source rows for the same group, compared
        // case-sensitively with empty text for missing values, are joined into one table row.
        DefaultTableParameterModel sourceModel = solution.getTableModel();
        DefaultTableParameterModel targetModel = parameter.getTableModel();
        targetModel.setRowCount(0);
        for (int i = 0; i < sourceModel.getRowCount(); i++) {
            String[] group = new String[3];
            for (int j = 0; j < group.length; j++) {
                Object value = sourceModel.getValueAt(i, j);
                group[j] = value != null ? value.toString() : "";
            }
            SpaceGroupRequirement requirement = null;
            for (int row = 0; row < targetModel.getRowCount() && requirement == null; row++) {
                if (group[0].equals(targetModel.getValueAt(row, GROUP_TYPE_COLUMN))
                        && group[1].equals(targetModel.getValueAt(row, GROUP_NAME_COLUMN))
                        && group[2].equals(targetModel.getValueAt(row, GROUP_NUMBER_COLUMN))) {
                    // The cast relies on the rows found here having been added by this loop with a
                    // SpaceGroupRequirement in their last column.
                    requirement = (SpaceGroupRequirement) targetModel.getValueAt(row, REQUIREMENT_COLUMN);
                }
            }
            if (requirement == null) {
                requirement = new SpaceGroupRequirement(new Vector<Object>());
                targetModel.addRow(new Object[] { group[0], group[1], group[2], requirement });
            }
            // Filled in the SPACE_TYPE, SPACE_NAME, SPACE_NUMBER, SPACE_COUNT order that preCheck
            // and check read.
            Vector<Object> required = new Vector<Object>(4);
            for (int j = 3; j < 6; j++) {
                Object value = sourceModel.getValueAt(i, j);
                required.add(value != null ? value.toString() : "");
            }
            Object count = sourceModel.getValueAt(i, 6);
            // A count that is not a number, including a missing one, becomes 1.
            required.add(count instanceof Number ? Integer.valueOf(((Number) count).intValue()) : Integer.valueOf(1));
            requirement.getRequirements().add(required);
        }
    }
}
