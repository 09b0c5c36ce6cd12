/*
 * Accepts an entity when at least one row of a table parameter matches it, and a row matches only
 * if every criterion it has passes. The three criteria are a component class, a type pattern or
 * type filter, and a classification pattern, each read from its own column. A column index below
 * zero turns its criterion off, and a class or type cell of any other kind places no limit on the
 * row. The classification pattern is tested against the text that the parameter's current
 * Classification gives the entity. String patterns go through isValueIncluded.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.utils;

import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.typefilter.AbstractTypeFilter;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.filteringplugin.Operators;

public class ComponentTypeAndClassificationFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = 1L;
    /**
     * -1 turns a criterion off in accept, but the constructor always replaces these values with
     * the given indices.
     */
    private int componentColumnIndex = -1;
    private int typeColumnIndex = -1;
    private int classificationColumnIndex = -1;
    private final TableParameter tableParameter;
    private final ClassificationParameter classificationParam;

    public ComponentTypeAndClassificationFilter(TableParameter tb,
            ClassificationParameter classificationParam, int componentIndex, int typeIndex,
            int classificationIndex)
    {
        this.tableParameter = tb;
        this.classificationParam = classificationParam;

        int columnCount = tb.getTableModel().getColumnCount();

        // Indices are checked only against the upper end, so negative values pass and turn their
        // criterion off. Example: with 4 columns, a typeIndex of 5 throws.
        if (componentIndex > columnCount)
        {
            throw new IllegalArgumentException(
                "Too large componentColumnIndex. Value is " + componentIndex + ". It should be <= "
                    + columnCount);
        }

        if (typeIndex > columnCount)
        {
            throw new IllegalArgumentException(
                "Too large typeColumnIndex. Value is " + typeIndex + ". It should be <= "
                    + columnCount);
        }

        if (classificationIndex > columnCount)
        {
            throw new IllegalArgumentException(
                "Too large classificationColumnIndex. Value is " + classificationIndex
                    + ". It should be <= " + columnCount);
        }

        this.componentColumnIndex = componentIndex;
        this.typeColumnIndex = typeIndex;
        this.classificationColumnIndex = classificationIndex;
    }

    @Override
    public boolean accept(Entity entity)
    {

        DefaultTableParameterModel tm = tableParameter.getTableModel();

        int rowCount = tm.getRowCount();
        // A row accepts the entity only if all its criteria pass, and the first such row ends the
        // search; an empty table accepts nothing.
        for (int i = 0; i < rowCount; i++)
        {
            // A row without any criteria matches every entity.
            boolean result = true;
            // Check component class.
            if (componentColumnIndex >= 0)
            {
                Object value = tm.getValueAt(i, componentColumnIndex);
                if (value instanceof Class<?>)
                {
                    Class<?> clazz = (Class<?>) value;
                    // isInstance also accepts subclasses of the class in the cell, unlike
                    // CheckedClassesFilter's exact comparison.
                    result &= clazz.isInstance(entity);
                }
            }
            // Check type
            if (typeColumnIndex >= 0)
            {
                Object pattern = tm.getValueAt(i, typeColumnIndex);
                if (pattern instanceof String)
                {
                    
                    // A string pattern needs the entity to be an SEntity, or the cast throws
                    // ClassCastException.
                    result &= isValueIncluded(pattern.toString(),
                        ((SEntity)entity).getType(false));
                }
                else if (pattern instanceof AbstractTypeFilter)
                {
                    result &= ((AbstractTypeFilter) pattern).accept(entity);
                }
            }
            // Check classification
            if (classificationColumnIndex >= 0 && classificationParam != null)
            {
                Classification classification = classificationParam.getClassification();
                
                if (classification != null)
                {
                    String componentClassification = classification.getClassification(entity);
                    Object classificationName = tm.getValueAt(i, classificationColumnIndex);
                    // A null or empty cell places no classification limit on the row.
                    if (classificationName != null && !"".equals(classificationName))
                    {
                        String pattern = classificationName.toString();
                        result &= isValueIncluded(pattern, componentClassification);
                    }
                    else
                    {
                        result &= true;
                    }
                }
                else if (!classificationParam.isNotRequiredValue())
                {
                    // With no classification set and a value required, the whole test fails at
                    // once, even if a later row would match; when no value is required, the
                    // criterion is simply skipped.
                    return false;
                }
            
            }

            if (result)
            {
                return true;
            }
        } // rows

        return false;
    }

    /**
     * Tests if testedValue matches the pattern.
     * 
     * @param pattern
     *            A string pattern (can be null, in which case everything
     *            matches. Can also be "*" for any pattern).
     * @param testedValue
     *            The tested value (can be null).
     * @return true for success, otherwise false.
     */
    public static boolean isValueIncluded(String pattern, String testedValue)
    {
        if (pattern == null)
        {
            // empty filter always matches, even if the tested value is null.
            return true;
        }
        else if (testedValue == null)
        {
            // not an empty filter matches null only if it is the wildcard character.
            return "*".equals(pattern);
        }
        else if (pattern.equalsIgnoreCase(testedValue))
        {
            return true;
        }
        // Example: pattern "wall" and value "WALL" are already accepted by the case-insensitive
        // equality test, without reaching MATCHES.
        return Operators.MATCHES.accept(testedValue, pattern);
    }
}
