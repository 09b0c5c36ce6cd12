package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingUtils;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.vecmath.Color3f;

/**
 * Represents one row in an ItoSetting's table
 */
public final class ItoRow implements Serializable, Visualizable, IItoRow
{
    private static final long serialVersionUID = -2581378191981089563L;

    private int id = 0;

    private final ArrayList<IComponent> components = new ArrayList<IComponent>();

    /**
     * Holds one slot per column, sized from the settings' column count at construction. Indexes
     * match settings.getColumns(), and the length never changes.
     */
    private final Object[] values;

    /**
     * Transient and not set by the copy constructor, so it may be null. getSettings then recovers
     * it by scanning.
     */
    private transient ItoSettings settings;

    private static final HashSet<Class<? extends SEntity>> containerClassSet;

    /**
     * Built once at class load from the container classes of the building industry domains.
     */
    static
    {
        final Class<? extends SEntity>[] classes = BuildingIndustryDomains.getContainerClasses();
        containerClassSet = new HashSet<Class<? extends SEntity>>();
        for (Class<? extends SEntity> clazz : classes)
        {
            containerClassSet.add(clazz);
        }
    }

    /**
     * @param entity the entity to check
     * @return true if the entity's class is a container class
     */
    private static boolean isContainer(Entity entity)
    {
        // Matches the exact runtime class only, so a subclass of a container class is not treated
        // as a container.
        return containerClassSet.contains(entity.getClass());
    }

    /**
     * Constructs a row for one component using an existing row's value list.
     * 
     * @param row original row
     * @param component The component in the row
     */
    private ItoRow(ItoRow row, IComponent component)
    {
        // The copy holds one component and a shallow copy of the values. Its settings stay null
        // and its id stays 0.
        this.components.add(component);
        this.values = new Object[row.values.length];
        System.arraycopy(row.values, 0, this.values, 0, this.values.length);
    }

    /**
     * Constructs a new row for the table.
     * 
     * @param settings the settings this row belongs to
     * @param component The component in the row
     */
    public ItoRow(ItoSettings settings, IComponent component)
    {
        this.settings = settings;
        this.components.add(component);
        final ArrayList<ItoColumn> columns = settings.getColumns();
        // All values start null until the calculate methods fill them.
        this.values = new Object[columns.size()];
    }

    /**
     * Constructs a new row for the table.
     * 
     * @param settings the settings this row belongs to
     * @param components The components in the row
     */
    public ItoRow(ItoSettings settings, Collection<IComponent> components)
    {
        this.settings = settings;
        this.components.addAll(components);
        final ArrayList<ItoColumn> columns = settings.getColumns();
        this.values = new Object[columns.size()];
    }

    /**
     * @return Returns the ID of the row.
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * Sets the ID of the row.
     * 
     * @param id The ID to be set
     */
    final void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return The components in this row
     */
    public ArrayList<IComponent> getComponents()
    {
        // Returns the live list, not a copy, so changes made through it alter the row.
        return this.components;
    }

    /**
     * Adds the component to the row.
     * 
     * @param component The component to be added
     */
    final void add(IComponent component)
    {
        this.components.add(component);
    }

    /**
     * Calculates the grouping columns of the row using the first component.
     * 
     * @param settings the settings with the columns
     * @param firstColumn index of first column
     * @param lastColumn index of last column, not included
     * @param ignoredColumns columns to ignore
     */
    final void calculateGroupingColumns(ItoSettings settings, int firstColumn, int lastColumn,
            Integer... ignoredColumns)
    {
        // ignoredColumns must be sorted ascending because it is searched with binarySearch.
        final ArrayList<ItoColumn> columns = settings.getColumns();
        for (int i = firstColumn; i < lastColumn; i++)
        {
            if (Arrays.binarySearch(ignoredColumns, i) < 0)
            {
                final ItoColumn column = columns.get(i);
                // Only the first component is read, so all components grouped into a row are
                // expected to share these values. A row with no components keeps its current
                // slots.
                if (column.isUsedInGrouping() && !column.isScripted() && !components.isEmpty())
                {
                    IComponent component = this.components.get(0);
                    ItoColumn referredColumn = column.getReferredColumn();
                    if (referredColumn != null)
                    {
                        // Only a single IComponent result redirects to the referred component. Any
                        // other result, such as a collection, keeps the first component in use.
                        Object refValue = referredColumn.getValue(component);
                        if (refValue instanceof IComponent)
                        {
                            component = (IComponent) refValue;
                        }
                    }
                    final Object value = column.getValue(component);
                    this.values[i] = getRoundedInternalValue(column, value);
                }
            }
        }
    }

    /**
     * Updates the non-grouping columns of the row.
     * 
     * @param settings the settings with the columns
     * @param firstColumn index of first column
     * @param lastColumn index of last column, not included
     */
    final void calculateNonGroupingColumns(ItoSettings settings, int firstColumn, int lastColumn)
    {
        final ArrayList<ItoColumn> columns = settings.getColumns();
        for (int i = firstColumn; i < lastColumn; i++)
        {
            final ItoColumn column = columns.get(i);
            if (!column.isUsedInGrouping() && !column.isScripted())
            {
                Object value = null;
                try
                {
                    // Combines all components of the row, so several distinct values become one
                    // comma separated string.
                    value = column.getValue(column, this);
                }
                catch (Throwable e)
                {
                    // A failure is only printed, and the slot is then set to null.
                    e.printStackTrace();
                }
                this.values[i] = getRoundedInternalValue(column, value);
            }
        }
    }

    /**
     * Updates the scripted columns of the row.
     * 
     * @param settings the settings with the columns
     * @param firstColumn index of first column
     * @param lastColumn index of last column, not included
     * @return false if the column value calculation was cancelled
     */
    final boolean calculateScriptedColumns(ItoSettings settings, int firstColumn, int lastColumn)
    {
        final ArrayList<ItoColumn> columns = settings.getColumns();
        for (int i = firstColumn; i < lastColumn; i++)
        {
            final ItoColumn column = columns.get(i);
            // A column skipped after an earlier error keeps whatever its slot already holds.
            if (column.isScripted() && !column.isSkipped())
            {
                Object value = null;
                try
                {
                    value = column.getValue(column, this);
                }
                catch (Throwable e)
                {
                    // The stack trace is shown in a Yes/No dialog. No cancels the whole
                    // calculation. Yes marks the column skipped for the rows that follow and
                    // stores null in this row.
                    e.printStackTrace();
                    // report the script error to the user
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    PrintStream printStream = new PrintStream(byteStream, false);
                    e.printStackTrace(printStream);
                    final String stackTrace = byteStream.toString();
                    final JTextPane textPane = new JTextPane();
                    textPane.setText(stackTrace);
                    // set size before putting in JScrollPane
                    textPane.setPreferredSize(new Dimension(400, 200));
                    textPane.setEditable(false);
                    final String title = ItoPlugin.getInstance().getString("ItoRow.ErrorInSctipt",
                            column.getName());
                    final int option = JOptionPane.showConfirmDialog(Application.getApplication()
                            .getFrame(), new JScrollPane(textPane), title, JOptionPane.YES_NO_OPTION);
                    // Returning here leaves the later columns of this row uncalculated.
                    if (option == JOptionPane.NO_OPTION)
                    {
                        // return false if calculation cancelled
                        return false;
                    }
                    else
                    {
                        // Skip this column in other rows
                        column.setSkipped(true);
                    }
                }
                
                this.values[i] = getRoundedInternalValue(column, value);
            }
        }
        // return true if not cancelled
        return true;
    }

    /**
     * Splits the row to several rows if any of the non-grouping columns is string.
     * 
     * @param rowList the split rows are placed in this list.
     * @param settings the ItoSettings used to check the columns to split by.
     */
    final void splitNonGroupingStringColumns(ArrayList<ItoRow> rowList, ItoSettings settings)
    {
        boolean splited = false;
        final ArrayList<ItoColumn> columns = settings.getColumns();

        for (ItoColumn column : columns)
        {
            // A single non-grouping String column is enough to split. Each component gets its own
            // row with a copy of the current values, and this row itself is not added.
            if ((!column.isUsedInGrouping() && column.getColumnClass() == String.class))
            {
                for (IComponent component : this.components)
                {
                    rowList.add(new ItoRow(this, component));
                }

                splited = true;
                break;
            }
        }

        if (!splited)
        {
            rowList.add(this);
        }
    }

    /**
     * @param column the column
     * @param value the value to use with the column
     * @return the rounded (Double) value unless other than Double or without specified format
     */
    private static Object getRoundedInternalValue(ItoColumn column, Object value)
    {
        // Numbers are rounded by the unit settings for the column class before they are stored, so
        // equals and hashCode compare rounded values. Other values are stored unchanged.
        if (value instanceof Number)
        {
            final double dValue = ((Number) value).doubleValue();
            final Class<?> columnClass = column.getColumnClass();
            value = UnitSettingUtils.getRoundedInternalValue(dValue, columnClass);
        }
        return value;
    }

    /**
     * @return a reference to the settings that this row belongs to.
     */
    private ItoSettings getSettings()
    {
        // returns null if no settings contains this row
        if (this.settings == null)
        {
            // get settings using reference to this ItoRow
            List<ItoSettings> settings = ItoPlugin.getInstance().getModels();

            // Finds the owning settings by identity across every row of every loaded settings
            // model, then caches it. Returns null if no settings contain this row.
            for (ItoSettings setting : settings)
            {
                ItoRow[] rows = setting.getRows();
                for (int i = 0; i < rows.length; i++)
                {
                    if (rows[i] == this)
                    {
                        this.settings = setting;
                        return setting;
                    }
                }
            }
        }
        return this.settings;
    }

    /**
     * @param columnIndex the index of the column
     * @return the value in the given column
     */
    public Object getValue(int columnIndex)
    {
        // There is no range check, so an index outside the column count throws
        // ArrayIndexOutOfBoundsException.
        return this.values[columnIndex];
    }

    /**
     * @see com.renlerex.saf.plugins.itoplugin.data.IItoRow#getValue(java.lang.String)
     */
    @Override
    public Object getValue(String columnName)
    {
        Object res = null;

        ItoSettings settings = getSettings();

        if (settings != null)
        {
            int index = settings.getColumnIndex(columnName);

            // An unknown column name gives a negative index, and the result is null.
            if (index >= 0)
            {
                res = getValue(index);
            }
        }
        return res;
    }

    /**
     * Sets the value to the row.
     * 
     * @param value The value to be set
     * @param columnIndex The index of the column
     */
    public void setValue(Object value, int columnIndex)
    {
        this.values[columnIndex] = value;
    }

    /**
     * @see com.renlerex.saf.plugins.visualizationplugin.Visualizable#visualize(com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface)
     */
    @Override
    public void visualize(VisualizationInterface v)
    {
        MaterialInfo material = null;
        // If several values are MaterialInfo, the last one wins. Every SSpace value is made
        // visible together with its footprint.
        for (int i = 0; i < this.values.length; i++)
        {
            if (values[i] instanceof MaterialInfo)
            {
                material = (MaterialInfo) values[i];
            }
            else if (values[i] instanceof SSpace)
            {
                SSpace space = (SSpace) values[i];
                v.setVisible(space, true);
                Java3dPlugin.getInstance().getSceneModel().getFootPrintNode().setVisible(space, true);
            }
        }

        final Collection<IComponent> containerComponents = getContainerComponents();

        // Without a material, colours are reset. With one, the row's components and the contained
        // components take its colour and transparency.
        if (material == null)
        {
            v.resetColors(this.getComponents());
            v.setVisible(this.getComponents(), true);

            if (!containerComponents.isEmpty())
            {
                v.resetColors(containerComponents);
                v.setVisible(containerComponents, true);
            }

        }
        else
        {
            Color3f color = new Color3f();
            material.getColor(color);
            v.setColors(this.getComponents(), color, material.transparency);
            if (!containerComponents.isEmpty())
            {
                v.setColors(containerComponents, color, material.transparency);
            }
        }

        visualizeFootprintsForSpaces(v, this.getComponents());
        visualizeFootprintsForSpaces(v, containerComponents);

    }

    /**
     * Shows the footprints of the spaces in the list.
     * 
     * @param v the visualization interface
     * @param list the components to check for spaces
     */
    private void visualizeFootprintsForSpaces(
            VisualizationInterface v, Collection<IComponent> list)
    {
        for (IComponent component : list)
        {
            if (component instanceof SSpace)
            {
                Java3dPlugin.getInstance().getSceneModel().getFootPrintNode().setVisible(component, true);
                v.setFootprintsVisible(component, true);
            }
        }
    }

    /**
     * @return list of containers and contained components
     */
    private Set<IComponent> getContainerComponents()
    {
        // The set is allocated only when a container is found. Otherwise an immutable empty set is
        // returned, so callers must not add to it.
        HashSet<IComponent> contained = null;
        for (IComponent c : this.getComponents())
        {
            if (c instanceof Entity && isContainer((Entity) c))
            {
                if (contained == null)
                {
                    contained = new HashSet<IComponent>();
                }
                contained.addAll(getContained((Entity) c));
            }
        }
        return contained != null ? contained : Collections.<IComponent> emptySet();
    }

    /**
     * @param entity the container entity
     * @return the contained entities, or the grouped entities if nothing is contained
     */
    private Collection<SEntity> getContained(Entity entity)
    {
        // Falls back to the Groups relation, with the same arguments, only when nothing is related
        // through SContains.
        SortedSet<SEntity> contained = entity.getRelated(SContains.class, true, SEntity.class, Integer.MAX_VALUE);
        if (contained.isEmpty())
        {
            contained = entity.getRelated(Groups.class, true, SEntity.class, Integer.MAX_VALUE);
        }
        return contained;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Only values take part, not components or id. Null slots are skipped without shifting the
        // hash, so [null, "A"] and ["A", null] hash alike yet are not equal.
        int h = 0;
        for (int i = 0; i < this.values.length; i++)
        {
            if (this.values[i] != null)
            {
                h = 31 * h + this.values[i].hashCode();
            }
        }
        return h;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof ItoRow)
        {
            final ItoRow other = (ItoRow) obj;
            // Rows compared must have the same number of columns, or a shorter other row throws
            // ArrayIndexOutOfBoundsException. Rows with equal values are equal whatever their
            // components.
            for (int i = 0; i < this.values.length; i++)
            {
                final Object o1 = this.values[i];
                final Object o2 = other.values[i];
                if (o1 == null && o2 != null)
                {
                    return false;
                }
                else if (o1 != null && o2 == null)
                {
                    return false;
                }
                else if (o1 != null && o2 != null)
                {
                    if (!o1.equals(o2))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes deleted components from the components references.
     */
    void removeDeletedComponents()
    {
        ArrayList<IComponent> comps = getComponents();
        Iterator<IComponent> ite = comps.iterator();

        while (ite.hasNext())
        {
            IComponent comp = ite.next();
            if (comp.isDeleted())
            {
                // Removing through the iterator avoids ConcurrentModificationException.
                ite.remove();
            }
        }
        // remove references in 'values'
        for (int i = 0; i < this.values.length; i++)
        {
            Object value = this.values[i];
            // Only values that are themselves components are cleared. Collections holding deleted
            // components stay as they are.
            if (value instanceof IComponent)
            {
                IComponent component = (IComponent) value;
                if (component.isDeleted())
                {
                    this.values[i] = null;
                }
            }
        }
    }

    /**
     * @return true if all values of the row are null
     */
    boolean isEmpty()
    {
        boolean empty = true;
        // Stops at the first non-null value.
        for (int i = 0; i < this.values.length && empty; i++)
        {
            empty &= this.values[i] == null;
        }
        return empty;
    }
}
