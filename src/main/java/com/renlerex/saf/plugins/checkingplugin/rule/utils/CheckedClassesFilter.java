/*
 * Accepts an entity only when its runtime class is exactly one of a fixed set of classes, gathered
 * at construction from a table column, a collection or a varargs list. Subclasses of a listed
 * class are rejected, because the lookup compares the class itself and not assignability.
 */
package com.renlerex.saf.plugins.checkingplugin.rule.utils;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter implementation that accepts entities whose exact class is one of the
 * configured classes.
 */
public class CheckedClassesFilter implements EntityFilterInterface
{
    private static final long serialVersionUID = -8484750912396166483L;

    private final HashSet<Class<? extends Entity>> classes = new HashSet<>();

    public CheckedClassesFilter(TableParameter param, int classColumnIndex)
    {
        DefaultTableParameterModel mod = param.getTableModel();

        // Rows whose class cell is null are skipped, and duplicate classes collapse into one set
        // entry.
        for (int i = 0; i < mod.getRowCount(); i++)
        {
            @SuppressWarnings( "unchecked" )
            Class<? extends Entity> clazz = (Class<? extends Entity>) mod.getValueAt(i, classColumnIndex);
            if (clazz != null)
            {
                classes.add(clazz);
            }
        }
    }

    public CheckedClassesFilter(Collection<Class<? extends Entity>> classes)
    {
        this.classes.addAll(classes);
    }

    public CheckedClassesFilter(Class<? extends Entity>... classes)
    {
        for (Class<? extends Entity> clazz : classes)
        {
            this.classes.add(clazz);
        }
    }

    public Set<Class<? extends Entity>> getClasses()
    {
        // Callers get a read-only view, so the set is filled only by the constructors.
        return Collections.unmodifiableSet(classes);
    }
    
    @Override
    public boolean accept(Entity obj)
    {
        // Example: a set holding class A rejects an instance of a subclass B of A, since B.class
        // is not in the set.
        return classes.contains(obj.getClass());
    }
}
