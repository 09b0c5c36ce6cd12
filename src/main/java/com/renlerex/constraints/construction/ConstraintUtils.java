package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.renlerex.res.Res;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNameListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceNumberListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.ui.SpaceTypeListModel;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.CheckedClassesFilter;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationUtils;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;
import com.renlerex.sai.pmi.IObject;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Helpers shared by the rules: irrelevance comments, matching of space table rows and patterns,
 * categories and the editors and renderers of rule tables.
 */
public final class ConstraintUtils
{
    /** The pattern that matches any value. */
    private static final String MATCH_ANY = "*";

    private static ResourceBundle res = null;

    private ConstraintUtils()
    {
    }

    public static String getString(String key)
    {
        if (res == null) {
            res = ResourceBundle.getBundle("com.renlerex.constraints.construction.res.ConstraintUtils",
                Locale.getDefault(), ConstraintUtils.class.getClassLoader());
        }
        return res.getString(key);
    }

    private static String getString(String key, Object... args)
    {
        return MessageFormat.format(getString(key), args);
    }

    // ----- Irrelevance comments: empty when the rule has something to check -----

    /**
     * Empty when the current model holds a component of one of the classes.
     */
    public static String getCommonIrrelevantComment(Class<?>[] classes)
    {
        Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        ArrayList<Class<?>> list = new ArrayList<Class<?>>();
        for (Class<?> clazz : classes) {
            if (model != null && model.getComponentCount(clazz, true) > 0) {
                return "";
            }
            list.add(clazz);
        }
        return getString("IRRELEVANT.NoComponents", collectionToString(list, false));
    }

    /**
     * Empty when a component of the rule's target model passes the filter.
     */
    public static String getCommonIrrelevantComment(FilterParameter parameter)
    {
        Model model = ((Constraint) parameter.getRule()).getTargetModel();
        if (model != null && model.getEntities(Entity.class, parameter.getFilter(), true).hasMoreElements()) {
            return "";
        }
        return getString("IRRELEVANT.NoFilteredComponents", parameter.getName());
    }

    /**
     * Empty when the table has rows.
     */
    public static String getCommonIrrelevantComment(TableParameter parameter)
    {
        return isEmpty(parameter) ? getString("IRRELEVANT.EmptyTable", parameter.getName()) : "";
    }

    /**
     * Empty when the current model holds a model of one of the domains.
     */
    public static String getCommonIrrelevantComment(BuildingIndustryDomains[] domains)
    {
        Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        for (BuildingIndustryDomains domain : domains) {
            if (model != null && model.find(SModel.class, domain) != null) {
                return "";
            }
        }
        return getString("IRRELEVANT.NoDomainModels", collectionToString(Arrays.asList(domains), false));
    }

    public static String getCommonIrrelevantNoParametersComment()
    {
        return getString("IRRELEVANT.NoParameters");
    }

    public static boolean isEmpty(TableParameter parameter)
    {
        return parameter.getTableModel().getRowCount() == 0;
    }

    // ----- Strings and patterns -----

    /**
     * The text shown for a missing type.
     */
    public static String getUndefinedType()
    {
        return Res.getString("UNDEFINED");
    }

    public static boolean isMatchAnyString(Object pattern)
    {
        return pattern == null || pattern.toString().trim().length() == 0 || MATCH_ANY.equals(pattern.toString().trim());
    }

    /**
     * True when the value matches the pattern as the filtering operators match, where * stands for
     * any characters and ? for one. A null pattern matches anything.
     */
    public static boolean isValueIncluded(String pattern, String value, boolean caseSensitive)
    {
        return pattern == null || (caseSensitive ? Operators.MATCHES_CASE : Operators.MATCHES).accept(value, pattern);
    }

    /**
     * Lists classes by their localized names, objects by their display names, the rest as text,
     * separated by commas; sorted when asked.
     */
    public static String collectionToString(Collection<?> collection, boolean sorted)
    {
        ArrayList<String> names = new ArrayList<String>(collection.size());
        for (Object o : collection) {
            if (o instanceof Class) {
                names.add(SEntity.getLocalizedClassName((Class<?>) o));
            } else if (o instanceof IObject) {
                names.add(((IObject) o).getDisplayName());
            } else {
                names.add(String.valueOf(o));
            }
        }
        if (sorted) {
            Collections.sort(names);
        }
        return String.join(", ", names);
    }

    public static String getStringWithSingleQuotations(String string)
    {
        return "'" + string + "'";
    }

    /**
     * A key made of the ids of the spaces in ascending order.
     */
    public static String createKeyFromCollection(SSpace[] spaces)
    {
        int[] ids = new int[spaces.length];
        for (int i = 0; i < spaces.length; i++) {
            ids[i] = spaces[i].getId();
        }
        Arrays.sort(ids);
        StringBuilder key = new StringBuilder();
        for (int id : ids) {
            key.append(id).append('.');
        }
        return key.toString();
    }

    // ----- Model helpers -----

    /**
     * The name of the space, or its display name when it has none.
     */
    public static String getSpaceName(SSpace space)
    {
        String name = space.name.getStringValue();
        return name != null && name.trim().length() > 0 ? name : space.getDisplayName();
    }

    public static double getComponentGlobalElevation(SSpace space, boolean bottom)
    {
        return bottom ? QtoUtils.getBottomElevation(space, false) : QtoUtils.getTopElevation(space, false);
    }

    /**
     * True when a wall contained in the building or storey, at any depth, is external.
     */
    public static boolean hasExternalWalls(Entity container)
    {
        for (SWall wall : container.getRelated(SContains.class, true, SWall.class, Integer.MAX_VALUE)) {
            if (wall.isExternal.getBooleanValue()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static EntityFilterInterface getClassFilter(Class<?>[] classes)
    {
        return new CheckedClassesFilter((Class<? extends Entity>[]) classes);
    }

    /**
     * The row of the table that matches the space best by classification, type, name and number,
     * or -1. An empty or * cell matches anything and scores 1; a matching pattern scores its
     * number of non-wildcard characters plus 1; the first row with the highest total wins.
     */
    public static int getMatchingRow(Classification classification, SSpace space,
        DefaultTableParameterModel tableModel, int classificationColumn, int typeColumn,
        int nameColumn, int numberColumn, boolean caseSensitive)
    {
        String[] values = {
            classification != null ? classification.getClassification(space) : null,
            space.getType(true), space.name.getStringValue(), space.spaceNumber.getStringValue() };
        int[] columns = { classificationColumn, typeColumn, nameColumn, numberColumn };
        int result = -1;
        int best = 0;
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            int score = 0;
            for (int i = 0; i < columns.length; i++) {
                Object cell = tableModel.getValueAt(row, columns[i]);
                String pattern = cell != null ? cell.toString().trim() : null;
                int matching = 0;
                if (isMatchAnyString(pattern)) {
                    matching = 1;
                } else if (values[i] != null && isValueIncluded(pattern, values[i], caseSensitive)) {
                    matching = ClassificationUtils.getComplexity(pattern) + 1;
                }
                if (matching == 0) {
                    score = 0;
                    break;
                }
                score += matching;
            }
            if (score > best) {
                best = score;
                result = row;
            }
        }
        return result;
    }

    /**
     * The category names of the entity, one for each row of the categorization table: the value
     * of an identification type, the issue type or the component class.
     */
    public static String[] getCategories(Entity entity, TableParameter categorization, String issueType)
    {
        TableModel tm = categorization.getTableModel();
        String[] categories = new String[tm.getRowCount()];
        for (int i = 0; i < categories.length; i++) {
            Object value = tm.getValueAt(i, 0);
            String category;
            if (value instanceof IdentificationType) {
                category = ((IdentificationType) value).getStringValue(entity);
            } else if ("IssueType".equals(value)) {
                category = issueType;
            } else if ("ComponentType".equals(value)) {
                category = SEntity.getLocalizedClassName(entity.getClass());
            } else {
                category = value != null ? value.toString() : null;
            }
            categories[i] = category != null && category.length() > 0 ? category : getUndefinedType();
        }
        return categories;
    }

    public static String[] getCategories(Entity entity, TableParameter categorization)
    {
        return getCategories(entity, categorization, null);
    }

    // ----- Table editors and renderers -----

    public static TableCellEditor getSpaceTypeCellEditor()
    {
        SpaceTypeListModel model = new SpaceTypeListModel();
        return new ComboBoxPanelCellEditor(model, model, true);
    }

    public static TableCellEditor getSpaceNameCellEditor()
    {
        SpaceNameListModel model = new SpaceNameListModel();
        return new ComboBoxPanelCellEditor(model, model, true);
    }

    public static TableCellEditor getSpaceNumberCellEditor()
    {
        SpaceNumberListModel model = new SpaceNumberListModel();
        return new ComboBoxPanelCellEditor(model, model, true);
    }

    public static TableCellEditor getDefaultClassTableCellEditor(boolean includeAny)
    {
        return new ComboBoxPanelCellEditor(BuildingIndustryDomains.getAllDomains(), includeAny);
    }

    public static TableCellEditor getDefaultClassTableCellEditor(boolean includeAny,
        ClassSelectionDialog.ContainerOption containerOption)
    {
        return new ComboBoxPanelCellEditor(BuildingIndustryDomains.getAllDomains(), includeAny, containerOption);
    }

    public static TableCellRenderer getDefaultClassTableCellRenderer()
    {
        return Ui.getClassTableCellRenderer();
    }

    /**
     * An editor offering the construction types of the components of the class in the class
     * column of the edited row.
     */
    public static TableCellEditor getConstructionTypeCellEditor(final DefaultTableParameterModel tableModel,
        final int classColumn)
    {
        final ConstructionTypeListModel model = new ConstructionTypeListModel();
        return new ComboBoxPanelCellEditor(model, model, true)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int row, int column)
            {
                model.clazz = (Class<?>) tableModel.getValueAt(row, classColumn);
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        };
    }

    private static final class ConstructionTypeListModel extends AbstractComboBoxPanelModel
    {
        private static final long serialVersionUID = 1L;

        private Class<?> clazz;

        @Override
        protected Class getInfoClass()
        {
            return clazz;
        }

        @Override
        protected Object getInfoValue(Object entity)
        {
            return ((SEntity) entity).getType(false);
        }
    }

    /**
     * Gives the table parameter a settings panel whose add button asks for component classes and
     * adds one row for each: a copy of the default row with the class in the class column.
     */
    public static TableParameterSettingPanel setComponentTableParameterSettingsPanel(TableParameter parameter,
        int classColumn, Object[] defaultRow, boolean includeAny)
    {
        return setComponentTableParameterSettingsPanel(parameter, classColumn, defaultRow, includeAny, false,
            ClassSelectionDialog.ContainerOption.None);
    }

    public static TableParameterSettingPanel setComponentTableParameterSettingsPanel(TableParameter parameter,
        int classColumn, Object[] defaultRow, boolean includeAny, boolean includeType)
    {
        return setComponentTableParameterSettingsPanel(parameter, classColumn, defaultRow, includeAny, includeType,
            ClassSelectionDialog.ContainerOption.None);
    }

    public static TableParameterSettingPanel setComponentTableParameterSettingsPanel(TableParameter parameter,
        final int classColumn, final Object[] defaultRow, final boolean includeAny, final boolean includeType,
        final ClassSelectionDialog.ContainerOption containerOption)
    {
        TableParameterSettingPanel panel = new TableParameterSettingPanel(parameter)
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void addRow()
            {
                ClassSelectionDialog dialog = new ClassSelectionDialog(BuildingIndustryDomains.getAllDomains(),
                    true, includeAny, containerOption, includeType);
                Ui.centerInContainer(dialog, getTable());
                dialog.setVisible(true);
                if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                    int columns = getTable().getModel().getColumnCount();
                    for (Class<?> clazz : dialog.getSelectedClasses()) {
                        Vector<Object> row = new Vector<Object>(columns);
                        for (int i = 0; i < columns; i++) {
                            row.add(defaultRow != null && i < defaultRow.length ? defaultRow[i] : null);
                        }
                        row.set(classColumn, clazz);
                        addRow(row);
                    }
                }
            }
        };
        parameter.setSettingParameterPanel(panel);
        return panel;
    }

    /**
     * An editor offering the given special items of the rule and the identification types.
     */
    public static TableCellEditor getCategorizationCellEditor(String[] items, final RuleLogic rule)
    {
        JComboBox<Object> comboBox = new JComboBox<Object>();
        for (String item : items) {
            comboBox.addItem(item);
        }
        for (IdentificationType type : IdentificationType.getSortedValues()) {
            comboBox.addItem(type);
        }
        comboBox.setRenderer(new DefaultListCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                Object text = value instanceof String ? rule.getString((String) value) : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        return new DefaultCellEditor(comboBox);
    }

    /**
     * Shows the string values of a table as texts of the rule, other values as they are.
     */
    public static class LocalizedStringRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        private final RuleLogic rule;

        public LocalizedStringRenderer(RuleLogic rule)
        {
            this.rule = rule;
        }

        @Override
        protected void setValue(Object value)
        {
            super.setValue(value instanceof String ? rule.getString((String) value) : value);
        }
    }
}
