package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.sai.pmi.IComponent;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.table.TableCellEditor;

/**
 * Base class for building information columns that can be included in the table
 */
public abstract class ItoColumn implements Serializable
{

    /**
     * Changing this value makes previously serialized columns unreadable.
     */
    private static final long serialVersionUID = 3029972312227291485L;

    /**
     * Resolved once when the class loads, so later resource changes are not picked up. Used only
     * for Boolean-typed columns in valuetoString.
     */
    private static final String TRUE = Application.getResources().getString(
            "BooleanTableCellRenderer.TRUE");

    private static final String FALSE = Application.getResources().getString(
            "BooleanTableCellRenderer.FALSE");

    private String name;

    private boolean isGrouping = true;

    private boolean isAscending = true;

    private boolean isEditable = false;

    private ItoColumnValueOperator operator = null;

    private ItoColumn referredColumn = null;

    /**
     * Transient, so it is always false after deserialization, and copyValues does not copy it.
     * ItoRow sets it when the user chooses to skip a failing script.
     */
    private transient boolean skipped = false;

    /**
     * Constructs a column with a given name
     * 
     * @param name A name for the column
     */
    public ItoColumn(String name)
    {
        this.name = name;
    }

    /**
     * Copies the column properties to another column
     * 
     * @param clone The target column
     */
    final void copyValues(ItoColumn clone)
    {
        // The clone shares the operator and referred column by reference instead of duplicating
        // them. The skipped flag keeps its default.
        clone.name = this.name;
        clone.isGrouping = this.isGrouping;
        clone.isAscending = this.isAscending;
        clone.isEditable = this.isEditable;
        clone.operator = this.operator;
        clone.referredColumn = this.referredColumn;

    }

    /**
     * @return The copy of this ItoColumn
     */
    protected abstract ItoColumn createCopy();

    /**
     * @return The ItoColumn which is referred to by this column
     */
    public ItoColumn getReferredColumn()
    {
        return referredColumn;
    }

    /**
     * Sets the referred column
     * 
     * @param referredColumn the referred column
     */
    public void setReferredColumn(ItoColumn referredColumn)
    {
        this.referredColumn = referredColumn;
    }

    /**
     * @return The column name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name The column name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Determines whether the column is involved in group sorting.
     * 
     * @return True if the column is involved in group sorting.
     */
    public boolean isUsedInGrouping()
    {
        return isGrouping;
    }

    /**
     * @param isGrouping True if the column should be involved in group sorting.
     */
    public void setGrouping(boolean isGrouping)
    {
        this.isGrouping = isGrouping;
    }

    /**
     * Determines whether the column sort order is ascending or descending.
     * 
     * @return True if the sort order is ascending.
     */
    public boolean isAscending()
    {
        return isAscending;
    }

    /**
     * @param isAscending True if the column sort order should be ascending.
     */
    public void setAscending(boolean isAscending)
    {
        this.isAscending = isAscending;
    }

    /**
     * Determines whether the column value can be edited.
     * 
     * @return True if the column is editable.
     */
    public boolean isEditable()
    {
        return isEditable;
    }

    /**
     * @param isEditable True if the column should be editable.
     */
    public void setEditable(boolean isEditable)
    {
        this.isEditable = isEditable;
    }

    /**
     * Sets the grouping value operator to use multiple input values.
     * 
     * @param operator the operator to use.
     */
    public void setOperator(ItoColumnValueOperator operator)
    {
        this.operator = operator;
    }

    /**
     * @return the possible grouping value operator or null.
     */
    public ItoColumnValueOperator getOperator()
    {
        return operator;
    }

    /**
     * @return True if the column value is calculated by a script
     */
    public boolean isScripted()
    {
        // Scripted columns are left out of grouping, and ItoRow.calculateScriptedColumns computes
        // them in a separate pass.
        return false;
    }

    /**
     * @param component the building component
     * @return The column value for the given component
     */
    public abstract Object getValue(IComponent component);

    /**
     * @return The column value class
     */
    public abstract Class<?> getColumnClass();

    /**
     * Calculates the value for the given row.
     * 
     * @param column the column to calculate, usually 'this'
     * @param row the row to calculate
     * @return the value
     * @throws Throwable can be thrown with an error in scripted columns
     */
    public Object getValue(ItoColumn column, ItoRow row) throws Throwable
    {
        // Passes true, so several distinct values come back as one display string rather than a
        // Set.
        return getValue(column, row, true);
    }

    /**
     * @param column the column to calculate
     * @param row the row of the table
     * @param collectionsToString true for presentation and false for further processing
     * @return the value for the given row
     */
    private Object getValue(ItoColumn column, ItoRow row, boolean collectionsToString)
    {
        // The operator comes from this column, but the referred column comes from the column
        // argument. With no components and no operator, the result is null.
        Object value = null;
        ArrayList<IComponent> components = row.getComponents();
        components = getReferredComponents(column, row, components);

        // if possible use operator to determine the value

        if (operator != null)
        {
            // An operator returns null when it finds no numeric value, and the distinct-value path
            // below then takes over.
            value = operator.getValue(column, components);
        }

        if (value == null)
        {
            // if no operator to use fill the HashSet and check if there is
            // only one value or many values
            HashSet<Object> values = new HashSet<Object>();
            for (IComponent component : components)
            {
                Object v = getValue(component);
                // Collection values are flattened, so each element counts as its own distinct
                // value.
                if (v instanceof Collection<?>)
                {
                    values.addAll((Collection<?>) v);
                }
                else
                {
                    // A null value is kept as an element. So {null, 5.0} counts as two values, and
                    // the multi-value path renders only the 5.0 part.
                    values.add(v);
                }
            }

            // With no values the result stays null. A single value keeps its own type, for example
            // a Double stays a Double.
            if (values.size() == 1)
            {
                // one value
                value = values.iterator().next();
            }
            else if (values.size() > 1)
            {
                // several values
                value = collectionsToString ? toCommaSeparatedString(values) : values;
            }
        }

        return value;
    }

    /**
     * Getting reference component. If this columns has reference column then the value of reference
     * column is returned. The value must be IComponent
     * 
     * @param column the column to calculate
     * @param row the row of the table
     * @param components the components used when there is no referred column
     * @return the referred components or the given components
     */
    protected ArrayList<IComponent> getReferredComponents(ItoColumn column, ItoRow row,
            ArrayList<IComponent> components)
    {
        // Only the argument column's referred column is consulted, not this instance's field.
        ItoColumn referredColumn = column.getReferredColumn();
        if (referredColumn != null)
        {
            Object refValue = null;
            if (referredColumn instanceof RelationColumn)
            {
                // Relation columns supply their value through their own accessor instead of the
                // generic calculation.
                refValue = ((RelationColumn) referredColumn).getRelationColumnValue(row);
            }
            else
            {
                // Passes false so a multi-valued referred column yields its raw Set. The string
                // form would carry no components to extract.
                refValue = referredColumn.getValue(referredColumn, row, false);
            }
            ArrayList<IComponent> newComponents = new ArrayList<IComponent>(1);
            if (refValue instanceof IComponent)
            {
                newComponents = new ArrayList<IComponent>(1);
                newComponents.add((IComponent) refValue);
            }
            else if (refValue instanceof Collection<?>)
            {
                Iterator<?> iter = ((Collection<?>) refValue).iterator();
                while (iter.hasNext())
                {
                    refValue = iter.next();
                    // Elements of the referred collection that are not components are dropped.
                    if (refValue instanceof IComponent)
                    {
                        if (newComponents == null)
                        {
                            newComponents = new ArrayList<IComponent>(components.size());
                        }
                        newComponents.add((IComponent) refValue);
                    }
                }
            }
            // newComponents is never null here. So whenever a referred column exists, the row's
            // own components are replaced, by an empty list if the referred value holds no
            // IComponent.
            if (newComponents != null)
            {
                components = newComponents;
            }
        }
        return components;
    }

    /**
     * Returns the value of the object as a string
     * 
     * @param obj the object
     * @return The value of the object as a string
     */
    private String valuetoString(Object obj)
    {
        String string;
        // null renders as an empty string, which toCommaSeparatedString then leaves out.
        if (obj == null)
        {
            string = "";
        }
        else
        {
            Class<?> columnClass = getColumnClass();

            if (obj instanceof Number)
            {
                final Number number = (Number) obj;

                // Check if format depends on unit setting
                Format format = UnitSettingUtils.getFormatByType(columnClass);

                // For a unit-dependent column class, the number is formatted as a double through
                // the unit format. Otherwise Number.toString is used, so an Integer 3 stays "3".
                if (format != null)
                {
                    // Unit dependent
                    string = format.format(number.doubleValue());
                }
                else
                {
                    // Unit independent
                    string = number.toString();
                }
            }
            else if (obj instanceof Date)
            {
                // Dates follow the date format of the unit setting plugin, so the text changes
                // with that setting.
                DateFormat format = UnitSettingPlugin.getInstance()
                        .getDateFormat();
                string = format.format(obj);
            }
            else if (columnClass == Boolean.class && obj instanceof Boolean)
            {
                // Boolean text is localized only when the column class is Boolean. Other Booleans
                // fall through to toString.
                string = ((Boolean) obj).booleanValue() ? TRUE : FALSE;
            }
            else if (columnClass == Entity.class && obj instanceof Item)
            {
                final Item item = (Item) obj;
                string = item.getDisplayName();
            }
            else if (columnClass == Class.class)
            {
                // Columns typed as Class must hold Class values here, or the cast throws
                // ClassCastException.
                string = SEntity.getLocalizedClassName((Class<?>) obj);
            }
            else
            {
                string = obj.toString();
            }
        }
        return string;
    }

    /**
     * Returns the values as comma separated string.
     * 
     * @param values set of values
     * @return the values as comma separated string
     */
    protected String toCommaSeparatedString(Collection<?> values)
    {
        StringBuilder buffer = new StringBuilder();
        if (!values.isEmpty())
        {
            String[] strings = new String[values.size()];
            int i = 0;
            for (Object obj : values)
            {
                strings[i++] = valuetoString(obj);
            }
            // Sorting is on the rendered text, so values order lexically and "10" comes before
            // "9".
            Arrays.sort(strings);
            for (i = 0; i < strings.length; i++)
            {
                // Empty strings are skipped, but they still count in the remaining total used
                // below.
                if (strings[i].length() > 0)
                {
                    buffer.append(strings[i]);
                    final int left = strings.length - i - 1;
                    // Once the text passes 20 characters and more than two strings remain, the
                    // rest becomes a count. Example: Aluminium, Brick, Concrete, Glass, Steel,
                    // Timber gives "Aluminium, Brick, Concrete " plus the ItoColumn.Other text for
                    // 3. The buffer reaches 26 characters after Concrete with 3 strings left.
                    if (buffer.length() > 20 && left > 2)
                    {
                        buffer.append(' ');
                        String count = Integer.toString(left);
                        buffer.append(ItoPlugin.getInstance().getString("ItoColumn.Other", count));
                        break;
                    }
                    if (i < strings.length - 1)
                    {
                        buffer.append(", ");
                    }
                }
            }
        }
        return buffer.toString();
    }

    /**
     * @return The short access key.
     */
    public String getKey()
    {
        // This is the simple class name, so renaming a subclass changes this key and the
        // description resource key built from it.
        return getClass().getSimpleName();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * @return The description of the column.
     */
    public String getDescription()
    {
        return ItoPlugin.getInstance().getString("ItoColumn." + getKey() + ".SHORT_DESCRIPTION");
    }

    /**
     * Returns a cell editor for the given row and column.
     * 
     * @return A cell editor.
     */
    public TableCellEditor getTableCellEditor()
    {
        return null;
    }

    /**
     * Removes the deleted components from the column value.
     */
    protected void removeDeletedComponents()
    {
        // does nothing by default
    }

    /**
     * @param skip if calculating of this column's cell values should be skipped.
     */
    void setSkipped(boolean skip)
    {
        this.skipped = skip;
    }

    /**
     * @return if calculating of this column's values should be skipped.
     */
    boolean isSkipped()
    {
        return skipped;
    }
}
