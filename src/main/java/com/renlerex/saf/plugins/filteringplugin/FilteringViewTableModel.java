/*
 * Table model whose rows are the ClassAndPropertyFilter objects in a vector, with each of the five
 * columns reading and writing one filter field. Editing unlocks from left to right: the property
 * needs a class, the operator needs a property, and the value needs a property and an operator
 * that is not unary. filters is public and changed in place, so code that edits it directly, as
 * FilteringUtils.addFilter does, must fire the matching table event itself.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter.FilterState;

import java.util.Collection;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table of filter rows: state, component class, property, operator and target value. The model
 * works on the vector it is given, so edits reach its owner directly.
 */
public class FilteringViewTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;

    /**
     * The keys and classes are indexed by column number and must stay in step with the switch
     * statements below. The property column's key uses a different prefix from the others.
     */
    private static final String[] COLUMN_KEYS = { "FilteringViewTableModel.State",
        "FilteringViewTableModel.Component", "FilteringViewPanel.Property",
        "FilteringViewTableModel.Operator", "FilteringViewTableModel.Value" };

    /**
     * Column 1 reports Class, so the table picks the renderer and editor registered for Class, not
     * for an entity type.
     */
    private static final Class<?>[] COLUMN_CLASSES = { FilterState.class, Class.class,
        PropertyReference.class, OperatorInterface.class, Object.class };

    public final Vector<ClassAndPropertyFilter> filters;

    public FilteringViewTableModel()
    {
        this(new Vector<ClassAndPropertyFilter>());
    }

    public FilteringViewTableModel(Vector<ClassAndPropertyFilter> filters)
    {
        this.filters = filters;
    }

    public Vector<ClassAndPropertyFilter> getFilters()
    {
        return filters;
    }

    public void setFilters(Collection<ClassAndPropertyFilter> newFilters)
    {
        // newFilters may be this model's own vector
        Vector<ClassAndPropertyFilter> copy = new Vector<ClassAndPropertyFilter>(newFilters);
        // Copying first matters when the argument is this model's own vector, because otherwise
        // clear would empty the source before addAll.
        filters.clear();
        filters.addAll(copy);
        // The whole table is refreshed because the row count may change.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
        return filters.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMN_KEYS.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return FilteringPlugin.getInstance().getString(COLUMN_KEYS[column]);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
        return COLUMN_CLASSES[column];
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        ClassAndPropertyFilter filter = filters.get(row);
        switch (column) {
            // For example, a fresh row without a class can be edited only in the state and
            // component columns.
            case 2:
                return filter.getClazz() != null;
            case 3:
                return filter.getPropertyReference() != null;
            case 4:
                // A unary operator needs no target, so the value cell is locked. A row with no
                // operator is locked too.
                return filter.getPropertyReference() != null && filter.getOperator() != null
                    && !filter.getOperator().isUnary();
            default:
                return true;
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        ClassAndPropertyFilter filter = filters.get(row);
        switch (column) {
            case 0:
                return filter.getFilterState();
            case 1:
                return filter.getClazz();
            case 2:
                return filter.getPropertyReference();
            case 3:
                return filter.getOperator();
            // Column 4, and any higher index, reads the target value.
            default:
                return filter.getTargetValue();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        ClassAndPropertyFilter filter = filters.get(row);
        switch (column) {
            case 0:
                filter.setFilterState((FilterState) value);
                break;
            case 1:
                filter.setClazz((Class<? extends Entity>) value);
                break;
            case 2:
                PropertyReference reference = (PropertyReference) value;
                filter.setPropertyReference(reference);
                // a new property keeps the operator only if it offers it; else its first one
                if (reference != null && filter.getOperator() == null && reference.getOperators().length > 0) {
                    // Only a row without an operator gets the new property's first one. An
                    // operator already set stays, whether or not the new property lists it.
                    filter.setOperator(reference.getOperators()[0]);
                }
                break;
            case 3:
                filter.setOperator((OperatorInterface) value);
                break;
            default:
                filter.setTargetValue(value);
        }
        // Only this row is refreshed, even though changing the class or property can change which
        // of its cells are editable.
        fireTableRowsUpdated(row, row);
    }
}
