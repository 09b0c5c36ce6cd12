package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.AndFilter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.ui.ComponentParameter;
import com.renlerex.sae.ui.AbstractComboBoxPanelModel;
import com.renlerex.sae.ui.ComboBoxPanelCellEditor;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.CheckedClassesFilter;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * <p>The Construction Types from Agreed List Constraint checks if the checked property value of a component matches the 
 * allowed values of the corresponding component type in the list of agreed values.</p>
 */
@SuppressWarnings("serial")
public final class ConstructionTypesFromAgreedListConstraint extends DefaultRule
{
    /** Class serial version id number. */
    static final long serialVersionUID = 3007801621215091955L;
    
    /** The column ids for the check parameter table. */
                       private static final String[] COLUMN_IDS = 
        {
        "componentType", "property",
        "constructionType" };
    
    /** The filter parameter limiting the checked components. */
    private FilterParameter cpFilterParameter = new FilterParameter(this, "cpFilterParameter"); //$NON-NLS-1$
    
    /** The list of agreed values per component type and checked property. */
    private TableParameter aggreedList = 
                                   new TableParameter(this, "constructionTypeList", ConstructionTypesFromAgreedListConstraint.COLUMN_IDS); //$NON-NLS-1$
    
    /** Parameter defining whether the check should be case sensitive or not. */
    private BooleanParameter cpCaseSens = new BooleanParameter(this, "caseSensitivenss"); //$NON-NLS-1$
    
    /** Column index for ComponentType Parameter. */
    private static final int CLASS_COLUMN = 0;
    
    /** Column index for Property Parameter. */
    private static final int PROPERTY_COLUMN = 1;
    
    /** Column index for Allowed Value Parameter. */
    private static final int ALLOWED_VALUE_COLUMN = 2;
    
    /** The initialized classes checked by the Checker. */
    private transient CheckedClassesFilter checkedClasses;
    
    /** Map of property values checked during check. */
    private transient HashMap<Class<? extends Entity>, CheckedProperty[]> checkedPropertyMap;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // Both filters must accept an entity. checkedClasses is whatever initEntityFilter last
        // built from the table.
        AndFilter andFilter = new AndFilter();
        andFilter.addFilter(checkedClasses);
        andFilter.addFilter(cpFilterParameter.getFilter());
        return andFilter;
    }
    
    /**
     * Creates a new ConstructionTypesFromAgreedListConstraint.
     */
    public ConstructionTypesFromAgreedListConstraint()
    {
        // The agreed list can be filled from data sources that provide component property values.
        aggreedList.setDataSourceRequirement(DataSourceRequirements.COMPONENT_PROPERY_VALUES);
    }
    
    /**
     * {@inheritDoc}
     * Sets up the editors and renderers of the agreed list table.
     */
    @Override
    protected void initUiComponents()
    {
        // These are the values for new rows. The class column is what the panel helper is told to
        // edit with class selection.
        Object[] defaultRow = new Object[] { SWall.class, CheckedProperty.DEFAULT, "*" };
        
        TableParameterSettingPanel pan = ConstraintUtils.setComponentTableParameterSettingsPanel(
                aggreedList, ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN, defaultRow,
                false, false, ClassSelectionDialog.ContainerOption.All_Containers);
        
        JTable myTable = pan.getTable();
        
        DefaultTableParameterModel tableModel = aggreedList.getTableModel();
        // The column classes pick the editors and renderers registered below, so they must stay in
        // step with the COLUMN_IDS order.
        tableModel.setColumnClass(ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN, Class.class);
        tableModel.setColumnClass(ConstructionTypesFromAgreedListConstraint.PROPERTY_COLUMN, CheckedProperty.class);
        tableModel.setColumnClass(ConstructionTypesFromAgreedListConstraint.ALLOWED_VALUE_COLUMN, String.class);
        myTable.setDefaultEditor(Class.class, ConstraintUtils.getDefaultClassTableCellEditor(false,
                ClassSelectionDialog.ContainerOption.All_Containers));
        myTable.setDefaultEditor(String.class, new ValueCellEditor(tableModel));
        myTable.setDefaultRenderer(Class.class, ConstraintUtils.getDefaultClassTableCellRenderer());
        myTable.setDefaultRenderer(CheckedProperty.class, new ClassificationRenderer());
        
        myTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                tableMouseClicked(e);
            }
        });
        
        // The class filter is built here, so getEntityFilter has one once the UI exists.
        initEntityFilter();
    }
    
    /**
     * Handles a mouse click on the table; opens the property editor for the property column.
     * 
     * @param e the mouse event
     */
    private void tableMouseClicked(MouseEvent e)
    {
        // Editing by hand is offered only while no data source solution fills the table. It opens
        // on a right click or a double click.
        if (aggreedList.getDataSourceSolution() == null
                && (SwingUtilities.isRightMouseButton(e) || e.getClickCount() == 2))
        {
            JTable table = aggreedList.getTable();
            int column = table.getSelectedColumn();
            int row = table.getSelectedRow();
            if (table.isEnabled() && row >= 0 && row < table.getRowCount())
            {
                // Column 1 is PROPERTY_COLUMN. The selected cell is used, not the point clicked.
                if (column == 1)
                {
                    // Property column
                    @SuppressWarnings("unchecked")
                    Class<? extends Entity> clazz = (Class<? extends Entity>) table.getValueAt(row,
                            ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN);
                    CheckedProperty value = (CheckedProperty) table.getValueAt(row, column);
                    CheckedPropertyDialog dialog = new CheckedPropertyDialog(clazz, value);
                    Ui.centerInContainer(dialog, table);
                    dialog.setVisible(true);
                    // Only a dialog result of OK_BUTTON applies the edit. A null from an incomplete
                    // property-set entry leaves the cell unchanged.
                    if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
                    {
                        CheckedProperty checkedProperty = dialog.getCheckedProperty();
                        if (checkedProperty != null)
                        {
                            table.setValueAt(checkedProperty, row, column);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Custom table renderer for classification values.
     */
    private final class ClassificationRenderer extends DefaultTableCellRenderer
    {
        /** Class serial version id number. */
        private static final long serialVersionUID = 1L;
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A classification that is not loaded keeps its name and gets the "not loaded" note
            // appended.
            if (value instanceof CheckedProperty
                    && ((CheckedProperty) value).getType() == CheckedProperty.Type.Classification)
            {
                Classification classification = ClassificationPlugin.getInstance()
                        .getClassification(value.toString());
                value = value.toString()
                        + (classification == null ? " " //$NON-NLS-1$
                                + SaeRes.getString("ClassificationParameter.ClassificationNotLoaded") //$NON-NLS-1$
                                : ""); //$NON-NLS-1$
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);
        }
    }
    
    /**
     * Returns the vector of class and property filters based on the selected building industry
     * domains.
     * 
     * @param selectedDisciplines A vector containing selected building industry domains.
     * @return The vector of class and property filters.
     */
    private Vector<ClassAndPropertyFilter> getPopulatedFilter(Vector<Object> selectedDisciplines)
    {
        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(1);
        ClassAndPropertyFilter disciplineFilter = new ClassAndPropertyFilter();
        disciplineFilter.setClazz(Entity.class);
        disciplineFilter.setPropertyReference(null);
        disciplineFilter.setOperator(null);
        disciplineFilter.setTargetValue(null);
        // With no disciplines or with ANY, reference, operator and target stay null. Otherwise the
        // domain must be one of the given disciplines, and the given vector itself becomes the
        // target.
        if (!selectedDisciplines.contains(BuildingIndustryDomains.ANY)
                && !selectedDisciplines.isEmpty())
        {
            disciplineFilter
                    .setPropertyReference(new IdentificationPropertyReference(IdentificationType.DOMAIN));
            disciplineFilter.setOperator(Operators.ONE_OF);
            disciplineFilter.setTargetValue(selectedDisciplines);
        }
        filters.add(disciplineFilter);
        return filters;
    }
    
    /**
     * Custom object deserialization based on the set of control parameters used. The stream is
     * checked for the fields of older versions and their values are migrated.
     * 
     * @param ois The object input stream to read the values from.
     * @throws ClassNotFoundException If the serialized classes are not found or not compatible with
     *             the local ones.
     * @throws IOException If an I/O error has occurred.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();
        
        // This is the class given to converted one-column rows when the stream has no
        // componentType field.
        Class<?> selectedClass = SWall.class;
        
        cpFilterParameter = (FilterParameter) gf.get("cpFilterParameter", null); //$NON-NLS-1$
        
        // A stream without cpFilterParameter gets a new filter. It is built from the cpDiscipline
        // selection when that field exists, and has no restriction otherwise.
        if (cpFilterParameter == null)
        {
            cpFilterParameter = new FilterParameter(this, "cpFilterParameter"); //$NON-NLS-1$
            
            if (osc.getField("cpDiscipline") == null) //$NON-NLS-1$
            {
                // Not used earlier, no need to import from another parameter
                cpFilterParameter.setValue(getPopulatedFilter(new Vector<Object>()));
            }
            else
            {
                // Take the selected disciplines from "domain" parameter
                EnumerationParameter cpDisciplineOld = (EnumerationParameter) gf.get("cpDiscipline", //$NON-NLS-1$
                        null);
                
                @SuppressWarnings("unchecked")
                Vector<Object> selectedDisciplines = cpDisciplineOld.getSelectedItems();
                cpFilterParameter.setValue(getPopulatedFilter(selectedDisciplines));
                removeControlParameter(cpDisciplineOld);
            }
        }
        // This must be read before the table is converted, because converted one-column rows take
        // their class from this field.
        if (osc.getField("componentType") != null) //$NON-NLS-1$
        {
            ComponentParameter oldType = (ComponentParameter) gf.get("componentType", null); //$NON-NLS-1$
            
            @SuppressWarnings("unchecked")
            Class<? extends Entity> clazz = (Class<? extends Entity>) oldType.getEnumValue().getSelectedItem();
            selectedClass = clazz;
            removeControlParameter(oldType);
        }
        if (osc.getField("cpCaseSens") != null) //$NON-NLS-1$
        {
            // The stored flag is copied into a new parameter with the id "caseSensitivenss", and
            // the stored parameter is unregistered.
            BooleanParameter oldCaseSens = (BooleanParameter) gf.get("cpCaseSens", null); //$NON-NLS-1$
            boolean value = oldCaseSens.getBooleanValue();
            removeControlParameter(oldCaseSens);
            cpCaseSens = new BooleanParameter(this, "caseSensitivenss"); //$NON-NLS-1$
            cpCaseSens.setValue(value ? Boolean.TRUE : Boolean.FALSE);
        }
        aggreedList = (TableParameter) gf.get("aggreedList", null); //$NON-NLS-1$
        // A stored table with one column holds only allowed values. Each row becomes a
        // three-column row with the class from the componentType field (SWall when that field is
        // absent) and the default checked property. For example, a stored row "A" becomes
        // {selectedClass, CheckedProperty.DEFAULT, "A"}.
        if (aggreedList.getTableModel().getColumnCount() == 1)
        {
            TableParameter oldList = (TableParameter) gf.get("aggreedList", null); //$NON-NLS-1$
            aggreedList = new TableParameter(this, "constructionTypeList", //$NON-NLS-1$
                    ConstructionTypesFromAgreedListConstraint.COLUMN_IDS);
            DefaultTableParameterModel newMod = aggreedList.getTableModel();
            DefaultTableParameterModel oldMod = oldList.getTableModel();
            for (int i = 0; i < oldMod.getRowCount(); i++)
            {
                Vector<Object> row = new Vector<Object>(3);
                row.add(ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN, selectedClass);
                row.add(ConstructionTypesFromAgreedListConstraint.PROPERTY_COLUMN,
                        CheckedProperty.DEFAULT);
                row.add(ConstructionTypesFromAgreedListConstraint.ALLOWED_VALUE_COLUMN,
                        oldMod.getValueAt(i, 0));
                newMod.addRow(row);
            }
            removeControlParameter(oldList);
        }
        else if (aggreedList.getTableModel().getColumnCount() == 2)
        {
            TableParameter oldList = (TableParameter) gf.get("aggreedList", null); //$NON-NLS-1$
            aggreedList = new TableParameter(this, "constructionTypeList", //$NON-NLS-1$
                    ConstructionTypesFromAgreedListConstraint.COLUMN_IDS);
            DefaultTableParameterModel newMod = aggreedList.getTableModel();
            DefaultTableParameterModel oldMod = oldList.getTableModel();
            for (int i = 0; i < oldMod.getRowCount(); i++)
            {
                Vector<Object> row = new Vector<Object>(3);
                row.add(ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN, oldMod.getValueAt(i, 0));
                row.add(ConstructionTypesFromAgreedListConstraint.PROPERTY_COLUMN,
                        CheckedProperty.DEFAULT);
                row.add(ConstructionTypesFromAgreedListConstraint.ALLOWED_VALUE_COLUMN,
                        oldMod.getValueAt(i, 1));
                newMod.addRow(row);
            }
            removeControlParameter(oldList);
        }
        // Every registered control parameter is removed, including any registered during the
        // conversions above. Exactly these three are then re-added in this order: filter, agreed
        // list, case flag.
        for (ConstraintParameter parameter : getControlParameters())
        {
            removeControlParameter(parameter);
        }
        // Constructors do not run on deserialization, so the data source requirement set in the
        // constructor is applied again here.
        aggreedList.setDataSourceRequirement(DataSourceRequirements.COMPONENT_PROPERY_VALUES);
        addControlParameter(cpFilterParameter);
        addControlParameter(aggreedList);
        addControlParameter(cpCaseSens);
    }
    
    /**
     * Data class for the value to be checked. Checked value can be one of predefined
     * IdentificationTypes, value of a property in a property set or the value of the component as
     * defined in a classification.
     */
    private static final class CheckedProperty implements Serializable
    {
        /** Class serial version id number. */
        private static final long serialVersionUID = -5731077344898805390L;
        
        /** Default property constant. */
        private static final CheckedProperty DEFAULT = new CheckedProperty(Type.IdentificationType,
                IdentificationType.TYPE);
        
        /**
         * Enumeration for the different types of checked values.
         */
        enum Type
        {
            /** The checked value is an IdentificationProperty value. */
            IdentificationType,
            /** The checked value is the value of a given property in a property set. */
            PropertySet,
            /** The checked value is the value of the component in a named classification. */
            Classification;
        }
        
        /** Maintains the classification name for backwards compatibility. */
        private String classificationName = null;
        
        /** Type of the checked value. */
        private Type type;
        /**
         * Determines the field which is used to specify the checked value. The meaningful value and
         * the type depend on {@link #type} as follows: <br>
         * {@link Type#IdentificationType} -> {@link IdentificationType} <br>
         * {@link Type#PropertySet} -> String[] with {propertySetName, propertyName} <br>
         * {@link Type#Classification} -> {@link #classificationName}
         */
        private Object value;
        
        /**
         * Constructor.
         * 
         * @param type of the checked property
         * @param value of the checked property corresponding to the {@link Type} given.
         */
        private CheckedProperty(Type type, Object value)
        {
            this.type = type;
            this.value = value;
            if (type == Type.Classification)
            {
                classificationName = (String) value;
            }
        }
        
        /**
         * @return the type of this property instance
         */
        private Type getType()
        {
            return type;
        }
        
        /**
         * Deserializes {@link CheckedProperty}s. Used to handle classification names as directly
         * saved properties for backwards compatibility.
         */
        private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
        {
            ObjectInputStream.GetField gf = ois.readFields();
            ObjectStreamClass osc = gf.getObjectStreamClass();
            
            // A non-null classificationName in the stream wins and makes this a Classification.
            // Type and value are read from the stream only when it is absent or null.
            if (osc.getField("classificationName") != null)
            {
                classificationName = (String) gf.get("classificationName", null); //$NON-NLS-1$
                if (classificationName != null)
                {
                    type = Type.Classification;
                    value = classificationName;
                }
            }
            // Fields start out null during deserialization, so this branch runs whenever no
            // classification name was found above.
            if (type == null || value == null)
            {
                type = (Type) gf.get("type", null); //$NON-NLS-1$
                value = gf.get("value", null); //$NON-NLS-1$
            }
        }
        
        /**
         * Serializes {@link CheckedProperty}s. Used to handle classification names as directly
         * saved properties for backwards compatibility.
         */
        private void writeObject(ObjectOutputStream oos) throws IOException
        {
            // While a classification name is set, type and value are written as
            // IdentificationType/TYPE. The stream then holds classificationName plus a type/value
            // pair that needs no Classification type. The fields are restored right after writing,
            // so this instance keeps its Classification type.
            String originalName = null;
            if (classificationName != null)
            {
                originalName = classificationName;
                type = Type.IdentificationType;
                value = IdentificationType.TYPE;
            }
            try
            {
                oos.defaultWriteObject();
            }
            finally
            {
                if (originalName != null)
                {
                    type = Type.Classification;
                    value = originalName;
                }
            }
        }
        
        /**
         * Returns the checked property value for the given entity.
         * 
         * @param entity Entity instance to check.
         * @return The property value, null if no value found.
         */
        private String getValue(Entity entity)
        {
            String result = null;
            switch (type)
            {
                case IdentificationType:
                    IdentificationType id = (IdentificationType) value;
                    result = id.getStringValue(entity);
                    break;
                case PropertySet:
                    // For PropertySet the value is {propertySetName, propertyName}.
                    String[] pset = (String[]) value;
                    Object psetVal = entity.getPropertyValue(pset[0], pset[1]);
                    // Boolean values become the localized TRUE/FALSE texts, so agreed values must
                    // use those texts to match.
                    if (psetVal instanceof Boolean)
                    {
                        psetVal = SaeRes.getString((Boolean) psetVal ? "TRUE" : "FALSE"); //$NON-NLS-1$//$NON-NLS-2$
                    }
                    result = psetVal != null ? psetVal.toString() : null;
                    break;
                case Classification:
                    Classification classification = ClassificationPlugin.getInstance()
                            .getClassification(value.toString());
                    // A classification that is not loaded yields null, which callers treat as no
                    // value.
                    if (classification != null)
                    {
                        result = classification.getClassification(entity);
                    }
                    break;
                default:
                    break;
            }
            
            // Empty text and the undefined type marker both count as no value. That leads to a
            // no-value issue instead of an unknown-value issue.
            if (result != null
                    && (result.length() == 0 || result.equals(ConstraintUtils.getUndefinedType())))
            {
                result = null;
            }
            return result;
        }
        
        /**
         * @return the string presentation
         */
        @Override
        public String toString()
        {
            // This text is used as display text and inside problem and category keys, so changing
            // its format changes how issues group. For example, {"Common", "Rating"} gives
            // "Common.Rating".
            String result = null;
            switch (type)
            {
                case IdentificationType:
                    result = value.toString();
                    break;
                case PropertySet:
                    String[] pset = (String[]) value;
                    result = pset[0] + '.' + pset[1];
                    break;
                case Classification:
                    result = value.toString();
                    break;
                default:
                    break;
            }
            return result;
        }
        
        /**
         * @return the hash code of this checked property instance
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // hashCode and equals use the same fields, type and value. classificationName is left
            // out; for a Classification it always equals value.
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            result = prime * result + ((value == null) ? 0 : Arrays.deepHashCode(new Object[] { value }));
            return result;
        }
        
        /**
         * Tests two CheckedProperty instance for equality
         * 
         * @param obj the other instance
         * @return true only if the check parts of the two instances are equal
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            CheckedProperty other = (CheckedProperty) obj;
            if (type != other.type)
            {
                return false;
            }
            if (value == null)
            {
                if (other.value != null)
                {
                    return false;
                }
            }
            else if (!Arrays.deepEquals(new Object[] { value }, new Object[] { other.value }))
            {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Resets the property map
     */
    @Override
    public void preCheck()
    {
        super.preCheck();
        // Clearing the map means table edits made since the last check take effect in the next
        // one.
        checkedPropertyMap = null;
    }
    
    /**
     * Returns a list of checked property instances for the class given.
     * 
     * @param clazz - The class to find properties for.
     * @return array (non-null) of checked property instances.
     */
    private CheckedProperty[] getCheckedProperties(Class<? extends Entity> clazz)
    {
        // The map is created on first use and set back to null by preCheck.
        if (checkedPropertyMap == null)
        {
            checkedPropertyMap = new HashMap<Class<? extends Entity>, CheckedProperty[]>();
        }
        CheckedProperty[] properties = checkedPropertyMap.get(clazz);
        if (properties == null)
        {
            DefaultTableParameterModel tm = aggreedList.getTableModel();
            HashSet<CheckedProperty> set = new HashSet<CheckedProperty>();
            for (int row = 0; row < tm.getRowCount(); row++)
            {
                @SuppressWarnings("unchecked")
                Class<? extends Entity> tableClazz = (Class<? extends Entity>) tm.getValueAt(row,
                        ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN);
                // A row applies to its class and every subclass (isAssignableFrom). Rows with an
                // empty class or property cell are skipped.
                if (tableClazz != null)
                {
                    if (tableClazz.isAssignableFrom(clazz))
                    {
                        CheckedProperty tableCP = (CheckedProperty) tm.getValueAt(row,
                                ConstructionTypesFromAgreedListConstraint.PROPERTY_COLUMN);
                        if (tableCP != null)
                        {
                            // Properties that compare equal are kept once, so each is checked once
                            // per entity.
                            set.add(tableCP);
                        }
                    }
                }
            }
            
            // The result is never null; it is empty when no row applies.
            properties = set.toArray(new CheckedProperty[set.size()]);
        }
        return properties;
    }
    
    /**
     * {@inheritDoc}
     * 
     * <ul>
     * <li>Checks that the applier components are contained by the checked classes filter.</li>
     * <li>Goes through all the checked property values defined for the class of the entity and calls
     * {@link #checkProperty(Entity, CheckedProperty, boolean)}.</li>
     * </ul>
     */
    @Override
    public void check(final Entity entity)
    {
        // Entities whose class has no row in the agreed list are ignored.
        if (!checkedClasses.accept(entity))
        {
            return;
        }
        
        @SuppressWarnings("unchecked")
        Class<? extends Entity> clazz = (Class<? extends Entity>) entity.getClass();
        CheckedProperty[] properties = getCheckedProperties(clazz);
        for (int i = 0; i < properties.length; i++)
        {
            // With more than one applicable property, issues go into a subcategory per property.
            // With only one, they go straight into the class category.
            checkProperty(entity, properties[i], (properties.length > 1));
        }
    }
    
    /**
     * Performs the actual check for a property value of an entity. Creates a no value issue if
     * there is no value defined for the given property.
     * 
     * @param entity entity being checked
     * @param property checked property to check
     * @param propertyCategory true if this check uses property categories
     */
    private void checkProperty(Entity entity, CheckedProperty property, boolean propertyCategory)
    {
        String entityType = property.getValue(entity);
        
        if (entityType == null)
        {
            // When the named classification is not loaded, one problem naming the classification
            // is created for the rule, and no per-entity issue is raised.
            if ((property.getType() == CheckedProperty.Type.Classification)
                    && (ClassificationPlugin.getInstance().getClassification(property.toString()) == null))
            {
                ProblemFactory.createMissingClassificationProblemWithName(this,
                        property.toString());
            }
            else
            {
                createNoValueIssue(entity, property, propertyCategory);
            }
            return;
        }
        
        DefaultTableParameterModel mod = aggreedList.getTableModel();
        for (int i = 0; i < mod.getRowCount(); i++)
        {
            @SuppressWarnings("unchecked")
            Class<? extends Entity> tableClass = (Class<? extends Entity>) mod.getValueAt(i,
                    ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN);
            // A row's allowed value counts here only when its class equals the entity's class
            // exactly and its property names the checked one.
            if (tableClass != null && tableClass == entity.getClass()
                    && property.toString().equals(String.valueOf(mod.getValueAt(i, PROPERTY_COLUMN))))
            {
                Object type = mod.getValueAt(i, ConstructionTypesFromAgreedListConstraint.ALLOWED_VALUE_COLUMN);
                String testType = (String) type;
                // Letter case follows the case sensitivity parameter. The first matching row ends
                // the check with no issue.
                if (ConstraintUtils.isValueIncluded(testType, entityType,
                        cpCaseSens.getBooleanValue()))
                {
                    return;
                }
            }
        }
        
        // Keys nest class, then property, then found value, so all entities of one class with the
        // same unknown value for the same property share one problem. For example, an SWall with
        // value "X" for "P.Q" uses "UNKNOWN_VALUES" + SWall's Class.toString() + "P.Q" + "X".
        String catKey = "UNKNOWN_VALUES" + entity.getClass().toString(); //$NON-NLS-1$
        String subCatKey = catKey + property.toString();
        String probKey = subCatKey + entityType;
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        Object[] args = { entityType, property.toString(),
                          SEntity.getLocalizedClassName(entity.getClass()) };
        prob.setName(entityType);
        prob.addEntity(entity);
        String probComment = getString("problemUnknownValueComment", args);
        prob.setGeneratedComment(probComment);
        
        // There is one category per class; its name is set again on every issue.
        ProblemCategory category = getCategory(catKey);
        if (propertyCategory)
        {
            category.setName(getString("categoryUnknownValueName", args)); //$NON-NLS-1$
            ProblemCategory subCategory = getSubCategory(subCatKey, category);
            subCategory.setName(property.toString());
            subCategory.addIssue(prob);
        }
        else
        {
            category.setName(getString("categoryUnknownPropertyValueName", args));
            category.addIssue(prob);
        }
    }
    
    /**
     * Creates a no value problem.
     * 
     * @param ent entity being checked
     * @param property checked property to check
     * @param propertyCategory true if this check uses property categories
     */
    private void createNoValueIssue(Entity ent, CheckedProperty property, boolean propertyCategory)
    {
        // There is one problem per property and class. The category key has no class in it, so all
        // no-value problems share the single "NO_VALUE" category.
        String catKey = "NO_VALUE"; //$NON-NLS-1$
        String subCatKey = catKey + property.toString();
        String probKey = subCatKey + ent.getClass().toString();
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        Object[] args = { SEntity.getLocalizedClassName(ent.getClass()), property.toString() };
        prob.setName(getString("problemNoValueName", args)); //$NON-NLS-1$
        prob.addEntity(ent);
        prob.setGeneratedComment(getString("problemNoValueComment", args)); //$NON-NLS-1$
        
        ProblemCategory category = getCategory("NO_VALUE"); //$NON-NLS-1$
        if (propertyCategory)
        {
            category.setName(getString("categoryNoValueName")); //$NON-NLS-1$
            ProblemCategory subCategory = getSubCategory(subCatKey, category);
            subCategory.setName(property.toString());
            subCategory.addIssue(prob);
        }
        else
        {
            category.setName(getString("categoryNoPropertyValueName", args)); //$NON-NLS-1$
            category.addIssue(prob);
        }
    }
    
    /**
     * {@inheritDoc} Returns a table parameter listing the found values and their counts per
     * component type and checked property.
     */
    @Override
    public ConstraintParameter[] getReportParameters()
    {
        if (isChecked() && ProductModelFactory.getInstance().getModel() != null)
        {
            Vector<TypeClassCollector> typesAndEnts = new Vector<TypeClassCollector>();
            
            // The class filter is rebuilt from the current table before its classes are listed.
            initEntityFilter();
            
            for (Class<? extends Entity> clazz : checkedClasses.getClasses())
            {
                if (clazz != null)
                {
                    for (CheckedProperty checkedProperty : getCheckedProperties(clazz))
                    {
                        typesAndEnts = addComponentsToTable(clazz, checkedProperty, typesAndEnts);
                    }
                }
            }
            Vector<Object[]> rows = new Vector<Object[]>();
            for (TypeClassCollector collect : typesAndEnts)
            {
                Object[] row =
                               {
                                   collect.getLocalizedClass(), collect.getProperty(),
                                   collect.getType(), new Integer(collect.getCount()) };
                rows.add(row);
            }
            TableParameter par = new TableParameter(this, "par", new String[] { "componentType", //$NON-NLS-1$
                    "property", "constructionType", "nameCount" }); //$NON-NLS-1$
            // The report table is kept out of the control parameters.
            removeControlParameter(par);
            Object[][] array = rows.toArray(new Object[rows.size()][]);
            // Rows are sorted by the string forms of their cells.
            Arrays.sort(array, StringUtils.getToStringArrayComparator());
            
            for (int i = 0; i < array.length; i++)
            {
                par.getTableModel().addRow(array[i]);
            }
            return new ConstraintParameter[] { par };
        }
        // Returns null when the rule has not been checked or no model is loaded.
        return null;
    }
    
    /**
     * Collects entity components belonging to a specific class and a checked property.
     * 
     * @param clazz the class of the entity to collect, never null.
     * @param checkedProperty the checked property of the entity to collect, never null.
     * @param types a previously collected list
     * 
     * @return the collected list
     */
    private Vector<TypeClassCollector> addComponentsToTable(Class<? extends Entity> clazz,
            CheckedProperty checkedProperty, Vector<TypeClassCollector> types)
    {
        String propertyName = checkedProperty.toString();
        EntityFilterInterface filter = cpFilterParameter.getFilter();
        Enumeration<? extends Entity> enu = getTargetModel().getEntities(clazz);
        while (enu.hasMoreElements())
        {
            Entity entity = enu.nextElement();
            // Only entities passing the user's filter are counted.
            if (filter.accept(entity))
            {
                String value = checkedProperty.getValue(entity);
                TypeClassCollector collect = null;
                // A collector is matched by exact class, property text and value. Entities with no
                // value (null) share one collector. The search is linear over all collectors
                // gathered so far.
                for (TypeClassCollector test : types)
                {
                    String testValue = test.getType();
                    if (test.getComponentClass() == clazz && propertyName.equals(test.getProperty())
                            && (testValue == value || (testValue != null && testValue.equals(value))))
                    {
                        collect = test;
                        collect.addOne();
                        break;
                    }
                }
                if (collect == null)
                {
                    collect = new TypeClassCollector(clazz, propertyName, value);
                    collect.addOne();
                    types.add(collect);
                }
            }
        }
        return types;
    }
    
    /**
     * {@inheritDoc}
     * Evaluation is possible when there is no irrelevant comment.
     */
    @Override
    public boolean isEvaluationPossible()
    {
        // Evaluation is possible only when the irrelevant comment is empty.
        return getIrrelevantComment().length() == 0;
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see #isEvaluationPossible
     */
    @Override
    public String getIrrelevantComment()
    {
        // A comment from the user's filter takes precedence. Otherwise the comment comes from the
        // classes of the rebuilt class filter.
        String filteredOutComment = ConstraintUtils.getCommonIrrelevantComment(cpFilterParameter);
        if (!filteredOutComment.isEmpty())
        {
            return filteredOutComment;
        }
        else
        {
            initEntityFilter();
            Class<?>[] classes = new Class[checkedClasses.getClasses().size()];
            classes = checkedClasses.getClasses().toArray(classes);
            return ConstraintUtils.getCommonIrrelevantComment(classes);
        }
    }
    
    /**
     * @param solution Input solution parameter
     * @param parameter Result table parameter to be updated
     */
    @Override
    public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter)
    {
        DefaultTableParameterModel sourceModel = solution.getTableModel();
        DefaultTableParameterModel targetModel = parameter.getTableModel();
        // The target is cleared first, so a solution replaces the table and does not add to it.
        targetModel.setRowCount(0);
        
        for (int i = 0; i < sourceModel.getRowCount(); i++)
        {
            String classString = (String) sourceModel.getValueAt(i, 0);
            String propertyString = (String) sourceModel.getValueAt(i, 1);
            String valueString = (String) sourceModel.getValueAt(i, 2);
            
            // A row with any missing or blank cell among the three is skipped; the kept cells are
            // trimmed.
            if (classString != null && classString.trim().length() != 0 && propertyString != null
                    && propertyString.trim().length() != 0 && valueString != null
                    && valueString.trim().length() != 0)
            {
                classString = classString.trim();
                propertyString = propertyString.trim();
                valueString = valueString.trim();
                
                Class<?> clazz = BuildingIndustryDomains.getClass(classString);
                
                CheckedProperty property = null;
                
                // Identification type names match without regard to letter case. If several match,
                // the last one wins.
                for (IdentificationType id : IdentificationType.IDENTIFICATION_VALUES)
                {
                    if (id.toString().equalsIgnoreCase(propertyString))
                    {
                        property = new CheckedProperty(CheckedProperty.Type.IdentificationType, id);
                    }
                }
                int indexOfDot = propertyString.indexOf('.');
                boolean isClassificationFix = propertyString.startsWith("C$");
                // A dotted name becomes a property set only when the dot is not the first
                // character, at least two characters follow the dot, and there is no "C$" prefix.
                // "A.BC" gives {"A", "BC"}, while "A.B" and ".AB" fall through to classification.
                if (property == null && indexOfDot > 0 && indexOfDot < (propertyString.length() - 2)
                        && !isClassificationFix)
                {
                    String[] pset = new String[] { propertyString.substring(0, indexOfDot),
                                                   propertyString.substring(indexOfDot + 1) };
                    
                    property = new CheckedProperty(CheckedProperty.Type.PropertySet, pset);
                }
                // The "C$" prefix forces a classification and is stripped, so "C$X.Y" gives the
                // classification "X.Y".
                if (property == null)
                {
                    // Not identificable as property set -> use classification
                    if (isClassificationFix)
                    {
                        // remove additional mark that was used to separate classification from
                        // property
                        propertyString = propertyString.substring(2);
                    }
                    property = new CheckedProperty(CheckedProperty.Type.Classification,
                            propertyString);
                }
                
                // property is always set by this point. Rows whose class name
                // BuildingIndustryDomains cannot resolve are dropped.
                if (property != null && clazz != null)
                {
                    Vector<Object> row = new Vector<Object>();
                    row.add(ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN, clazz);
                    row.add(ConstructionTypesFromAgreedListConstraint.PROPERTY_COLUMN, property);
                    row.add(ConstructionTypesFromAgreedListConstraint.ALLOWED_VALUE_COLUMN, valueString);
                    targetModel.addRow(row);
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<Entity> getCheckedClass()
    {
        return Entity.class;
    }
    
    /**
     * Initializes the filters for entities.
     */
    @Override
    public void initEntityFilter()
    {
        // The checked classes are read from the class column of the agreed list each time this
        // runs.
        checkedClasses = new CheckedClassesFilter(aggreedList,
                ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN);
    }
    
    /**
     * Table cell editor for allowed value combos.
     */
    private class ValueCellEditor extends ComboBoxPanelCellEditor
    {
        /** Class serial version id number. */
        private static final long serialVersionUID = 1L;
        
        /** Value list model */
        private final ValueListModel listModel;
        /** Table model */
        private final TableModel tableModel;
        
        /**
         * Creates the editor with a new value list model.
         */
        private ValueCellEditor(TableModel tableModel)
        {
            this(tableModel, new ValueListModel());
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Component getTableCellEditorComponent(
                final JTable table,
                Object value,
                boolean isSelected,
                int row,
                int column)
        {
            @SuppressWarnings("unchecked")
            Class<? extends Entity> c = (Class<? extends Entity>) tableModel.getValueAt(
                    row,
                    ConstructionTypesFromAgreedListConstraint.CLASS_COLUMN);
            CheckedProperty cp = (CheckedProperty) tableModel.getValueAt(
                    row,
                    ConstructionTypesFromAgreedListConstraint.PROPERTY_COLUMN);
            // The single list model is pointed at the edited row before the combo is built, so the
            // offered values come from that row's class and checked property.
            listModel.clazz = c;
            listModel.checkedProperty = cp;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        
        /**
         * @param tableModel table model to be assigned
         * @param listModel list model to be assigned
         */
        private ValueCellEditor(TableModel tableModel, ValueListModel listModel)
        {
            super(listModel, listModel, true);
            this.listModel = listModel;
            this.tableModel = tableModel;
        }
    }
    
    /**
     * Combo box model for the allowed values.
     */
    private class ValueListModel extends AbstractComboBoxPanelModel
    {
        /** Class serial version id number. */
        private static final long serialVersionUID = 1L;
        
        /** Current class of the row. */
        private Class<? extends Entity> clazz = null;
        
        /** Current checked property of the row. */
        private CheckedProperty checkedProperty = null;
        
        /**
         * {@inheritDoc}
         */
        @Override
        protected Class<? extends Entity> getInfoClass()
        {
            return clazz;
        }
        
        /**
         * @param object Object to process
         * @return String value of the checked property of the entity.
         */
        @Override
        protected Object getInfoValue(Object object)
        {
            String type = null;
            // Returns null when the row has no class or no checked property, or when the object is
            // not an Entity.
            if (clazz != null && object instanceof Entity && checkedProperty != null)
            {
                type = checkedProperty.getValue((Entity) object);
            }
            return type;
        }
    }
    
    /**
     * Dialog used to edit checked property value. The dialog offers predefined IdTypes, property
     * sets of the entity and classifications.
     */
    private final class CheckedPropertyDialog extends OkCancelDialog implements ActionListener,
        ItemListener
    {
        /** Class serial version id number. */
        private static final long serialVersionUID = 1L;
        
        /** Radio button for {@link Type#IdentificationType}. */
        private final JRadioButton identityRB = new JRadioButton(
                ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.identityRB.NAME"));
        /** Radio button for {@link Type#PropertySet}. */
        private final JRadioButton psetRB = new JRadioButton(
                ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.psetRB.NAME"));
        /** Radio button for {@link Type#Classification}. */
        private final JRadioButton classificationRB = new JRadioButton(
                ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.Classification"));
        /** Combo box for editing/selecting checked propertie */
        private final JComboBox propertyCombo = new JComboBox(IdentificationType.IDENTIFICATION_VALUES);
        /** Combo box for editing/selecting checked property sets */
        private final JComboBox psetNameCombo;
        /** Combo box for editing/selecting property within checked property set */
        private final JComboBox psetPropertyNameCombo = new JComboBox();
        /** Combo box for editing/selecting classifications */
        private final JComboBox classificationCombo;
        /** Layout for panel holding property type dependent attribute editors */
        private final CardLayout cardLayout = new CardLayout();
        /** Panel holding property type dependent attribute editors */
        private final JPanel cardPanel = new JPanel(cardLayout);
        
        /** Map of property names for each property set */
        private final HashMap<String, TreeSet<String>> propertyNamesMap = new HashMap<String, TreeSet<String>>(
                101);
        
        /**
         * Creates the property editor dialog.
         * 
         * @param clazz component class of owner of the checked property.
         * @param checkedProperty current value of the checked property to be edited
         */
        private CheckedPropertyDialog(Class<? extends Entity> clazz,
                CheckedProperty checkedProperty)
        {
            super(ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.TITLE")); //$NON-NLS-1$
            
            // Populate classification combo from available classifications
            Vector<Object> names = new Vector<Object>();
            for (Classification c : ClassificationPlugin.getInstance().getClassifications())
            {
                names.add(c.getName());
            }
            classificationCombo = new JComboBox(names);
            // Editable, so a name of a classification that is not loaded can be typed.
            classificationCombo.setEditable(true);
            
            // Collect map of property sets and their property names belonging to components of
            // checked class
            initPropertyNames(clazz);
            
            // Property set names appear in HashMap order, not sorted.
            Set<String> keySet = propertyNamesMap.keySet();
            String[] psetNames = keySet.toArray(new String[keySet.size()]);
            psetNameCombo = new JComboBox(psetNames);
            if (psetNames.length > 0)
            {
                // The property names of the first set are loaded so the name combo is not empty at
                // start.
                updatePropertyEditor(psetNames[0]);
            }
            psetNameCombo.addItemListener(this);
            psetPropertyNameCombo.addItemListener(this);
            
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(identityRB);
            buttonGroup.add(psetRB);
            buttonGroup.add(classificationRB);
            
            identityRB.setFocusPainted(false);
            psetRB.setFocusPainted(false);
            classificationRB.setFocusPainted(false);
            
            if (checkedProperty.type == CheckedProperty.Type.IdentificationType)
            {
                identityRB.setSelected(true);
                propertyCombo.setFocusable(false);
                propertyCombo.setSelectedItem(checkedProperty.value);
            }
            else if (checkedProperty.type == CheckedProperty.Type.PropertySet)
            {
                psetRB.setSelected(true);
                String[] value = (String[]) checkedProperty.value;
                // A stored set or property name missing from the model is added to its combo, so
                // the current value stays selectable.
                if (!keySet.contains(value[0]))
                {
                    // Add the value to combo
                    psetNameCombo.addItem(value[0]);
                }
                psetNameCombo.setSelectedItem(value[0]);
                TreeSet<String> treeSet = propertyNamesMap.get(value[0]);
                if (treeSet == null || !treeSet.contains(value[1]))
                {
                    psetPropertyNameCombo.addItem(value[1]);
                }
                psetPropertyNameCombo.setSelectedItem(value[1]);
            }
            else if (checkedProperty.type == CheckedProperty.Type.Classification)
            {
                classificationRB.setSelected(true);
                classificationCombo.setSelectedItem(checkedProperty.value);
            }
            
            psetNameCombo.setEditable(true);
            psetPropertyNameCombo.setEditable(true);
            
            // The radio listeners are added after initialize. Choosing a radio button then
            // switches the card.
            initialize();
            identityRB.addActionListener(this);
            psetRB.addActionListener(this);
            classificationRB.addActionListener(this);
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        protected JComponent getCustomComponent()
        {
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 1, 1);
            
            buttonPanel.add(identityRB, gbc);
            gbc.gridy++;
            buttonPanel.add(psetRB, gbc);
            gbc.gridy++;
            gbc.weighty = 1;
            gbc.insets.bottom = 5;
            buttonPanel.add(classificationRB, gbc);
            
            // Cards are keyed by the radio button texts, which actionPerformed uses too, so the
            // three texts must differ.
            cardPanel.add(getIdentityPanel(), identityRB.getText());
            cardPanel.add(getPsetPanel(), psetRB.getText());
            cardPanel.add(getClassificationPanel(), classificationRB.getText());
            
            if (identityRB.isSelected())
            {
                cardLayout.show(cardPanel, identityRB.getText());
            }
            else if (psetRB.isSelected())
            {
                cardLayout.show(cardPanel, psetRB.getText());
            }
            else if (classificationRB.isSelected())
            {
                cardLayout.show(cardPanel, classificationRB.getText());
            }
            
            buttonPanel.setBorder(BorderFactory.createTitledBorder(ConstructionTypesFromAgreedListConstraint.this.getString(
                    "CheckedPropertyDialog.PropertyGroup"))); //$NON-NLS-1$
            cardPanel.setBorder(BorderFactory.createTitledBorder(ConstructionTypesFromAgreedListConstraint.this.getString(
                    "CheckedPropertyDialog.Property"))); //$NON-NLS-1$
            
            JPanel panel = new JPanel(new BorderLayout(5, 0));
            panel.add(buttonPanel, BorderLayout.WEST);
            panel.add(cardPanel, BorderLayout.CENTER);
            return panel;
        }
        
        /**
         * Creates the "Entity" property editing panel.
         */
        private JPanel getIdentityPanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 1, 1);
            
            JLabel label = new JLabel(ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.Property"));
            panel.add(label, gbc);
            gbc.gridx++;
            gbc.weightx = 1;
            gbc.insets.right = 10;
            panel.add(propertyCombo, gbc);
            return panel;
        }
        
        /**
         * Creates the "Property Set" editing panel.
         */
        private JPanel getPsetPanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 1,
                    1);
            JLabel label1 = new JLabel(ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.PropertySet"));
            panel.add(label1, left);
            left.gridy++;
            left.insets = new Insets(10, 10, 0, 0);
            
            JLabel label2 = new JLabel(ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.PropertyName"));
            panel.add(label2, left);
            left.gridy++;
            left.weighty = 1;
            panel.add(new JPanel(), left);
            
            GridBagConstraints right = new GridBagConstraints(1, 0, 1, 1, 1, 0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 1,
                    1);
            panel.add(psetNameCombo, right);
            right.gridy++;
            right.insets.top = 10;
            right.weighty = 1;
            panel.add(psetPropertyNameCombo, right);
            return panel;
        }
        
        /**
         * Creates the "Classification" editing panel.
         */
        private JPanel getClassificationPanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 1, 1);
            panel.add(new JLabel(ConstructionTypesFromAgreedListConstraint.this.getString("CheckedPropertyDialog.Classification")), gbc);
            gbc.gridx++;
            gbc.insets.right = 10;
            gbc.weightx = 1;
            panel.add(classificationCombo, gbc);
            gbc.gridy++;
            panel.add(new JPanel(), gbc);
            
            return panel;
        }
        
        /**
         * @return new instance of the checked property defined on the editor panel.
         */
        private CheckedProperty getCheckedProperty()
        {
            if (identityRB.isSelected())
            {
                IdentificationType value = (IdentificationType) propertyCombo.getSelectedItem();
                return new CheckedProperty(CheckedProperty.Type.IdentificationType, value);
            }
            else if (psetRB.isSelected())
            {
                Object psetValue = psetNameCombo.getSelectedItem();
                Object psetNameValue = psetPropertyNameCombo.getSelectedItem();
                // Returns null when either name is missing or blank; callers then keep the old
                // value.
                if (psetValue != null && psetNameValue != null)
                {
                    String pset = psetValue.toString().trim();
                    String psetName = psetNameValue.toString().trim();
                    if (pset.length() > 0 && psetName.length() > 0)
                    {
                        String[] value = new String[] { pset, psetName };
                        return new CheckedProperty(CheckedProperty.Type.PropertySet, value);
                    }
                }
            }
            else if (classificationRB.isSelected())
            {
                String classification = (String) classificationCombo.getSelectedItem();
                // A missing classification selection becomes an empty name, not null.
                return new CheckedProperty(CheckedProperty.Type.Classification,
                        classification != null ? classification : ""); //$NON-NLS-1$
            }
            return null;
        }
        
        /**
         * Shows the editor panel matching the selected radio button.
         * 
         * @param e action event
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() instanceof JRadioButton)
            {
                JRadioButton rb = (JRadioButton) e.getSource();
                cardLayout.show(cardPanel, rb.getText());
            }
        }
        
        /**
         * Item listener for property set selections.
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Only a change of property set refills the property combo. Events from
            // psetPropertyNameCombo are ignored.
            if (e.getSource() == psetNameCombo)
            {
                // Update property combo box content according to newly selected property set
                String pset = (String) psetNameCombo.getSelectedItem();
                if (pset == null)
                {
                    pset = ""; //$NON-NLS-1$
                }
                updatePropertyEditor(pset);
            }
        }
        
        /**
         * Update property editor content according to selected property set.
         */
        private void updatePropertyEditor(String pset)
        {
            TreeSet<String> propertyNames = propertyNamesMap.get(pset);
            // After a refill the first name is selected. An unknown set leaves the combo empty and
            // still editable.
            psetPropertyNameCombo.removeAllItems();
            if (propertyNames != null && !propertyNames.isEmpty())
            {
                for (String name : propertyNames)
                {
                    psetPropertyNameCombo.addItem(name);
                }
                psetPropertyNameCombo.setSelectedIndex(0);
            }
        }
        
        /**
         * Init property names non-classification property sets for the entities of
         * the given class, in the current model.
         */
        private void initPropertyNames(Class<? extends Entity> clazz)
        {
            Model model = ProductModelFactory.getInstance().getModel();
            if (model != null)
            {
                Enumeration<? extends Entity> enu = model.getEntities(clazz);
                while (enu.hasMoreElements())
                {
                    Entity entity = enu.nextElement();
                    Iterator<Property<?>> iter = entity.getExtensionProperties();
                    while (iter.hasNext())
                    {
                        Property<?> property = iter.next();
                        if (property instanceof PropertySet)
                        {
                            PropertySet pset = (PropertySet) property;
                            String name = pset.getName();
                            // SMC_CLASSIFICATION is skipped because classifications are chosen
                            // through the classification option.
                            if (!"SMC_CLASSIFICATION".equals(name)) //$NON-NLS-1$
                            {
                                // Not classification property set:
                                TreeSet<String> names = getPropertyNames(pset);
                                // Property names of the same set are merged across all entities of
                                // the class.
                                TreeSet<String> current = propertyNamesMap.get(name);
                                if (current != null)
                                {
                                    current.addAll(names);
                                }
                                else
                                {
                                    propertyNamesMap.put(name, names);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * @return collection of all property names in the property set given.
         */
        private TreeSet<String> getPropertyNames(PropertySet pset)
        {
            TreeSet<String> names = new TreeSet<String>();
            Iterator<Property<?>> iter = pset.getProperties();
            while (iter.hasNext())
            {
                Property<?> property = iter.next();
                names.add(property.getName());
            }
            return names;
        }
    }
}
