/*
 * Static helpers that convert between lists of ClassAndPropertyFilter rows and the
 * class-plus-discipline form, clone filter lists, report filter file errors and send the
 * components a filter accepts to the selection basket. Classes are taken from include rows in row
 * order. Disciplines are taken from include rows that test the DOMAIN identification with ONE_OF
 * or EQUALS, intersected per class and joined across classes. The basket helpers search the
 * current model and do nothing when no model is open.
 */
package com.renlerex.saf.plugins.filteringplugin;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter.FilterState;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.io.File;
import java.io.ObjectInputFilter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.slf4j.Logger;

/**
 * Helpers for lists of ClassAndPropertyFilters: conversion from and to component classes and
 * disciplines, the selection basket and error messages.
 */
public final class FilteringUtils
{
    /**
     * The classes a filter file may hold: the program's own, java.lang and java.util. Reading a
     * filter file refuses any other class before it is created.
     */
    public static final ObjectInputFilter FILTER_FILE_CLASSES =
        ObjectInputFilter.Config.createFilter("com.renlerex.**;java.lang.*;java.util.*;!*");

    private FilteringUtils()
    {
    }

    /**
     * Logs the failure of a filter file action ("open" or "save") and tells the user.
     */
    public static void showMessageDialog(String action, Exception e, File file, Logger log)
    {
        // The log gets the file and the full stack trace, while the dialog shows only the
        // exception's localized message.
        log.error("Filter file " + action + " failed: " + file, e);
        FilteringPlugin plugin = FilteringPlugin.getInstance();
        // Resource keys are built from the action, for example "FilteringUtils.open.Message" and
        // "FilteringUtils.open.Title". A null file is shown as an empty name.
        JOptionPane.showMessageDialog(Application.getApplication().getFrame(),
            plugin.getString("FilteringUtils." + action + ".Message", file != null ? file.getName() : "", e.getLocalizedMessage()),
            plugin.getString("FilteringUtils." + action + ".Title"), JOptionPane.ERROR_MESSAGE);
    }

    public static File getResourceFile(Resource resource)
    {
        URI uri = resource.getURI();
        // A resource with a file-scheme URI maps to that file. Otherwise, including when there is
        // no URI, a File is built from the resource's name.
        return uri != null && "file".equals(uri.getScheme()) ? new File(uri) : new File(resource.getName());
    }

    public static void addFilter(FilteringViewTableModel model)
    {
        // The index is the size before the add, so the insert event covers exactly the appended
        // row. The vector is changed directly, so this method must fire the event itself.
        int row = model.filters.size();
        model.filters.add(new ClassAndPropertyFilter());
        model.fireTableRowsInserted(row, row);
    }

    public static Vector<ClassAndPropertyFilter> cloneFilters(Collection<ClassAndPropertyFilter> filters)
    {
        // Returns new filter objects in the same order. How deep each copy goes depends on the
        // ClassAndPropertyFilter copy constructor.
        Vector<ClassAndPropertyFilter> clones = new Vector<ClassAndPropertyFilter>(filters.size());
        for (ClassAndPropertyFilter filter : filters) {
            clones.add(new ClassAndPropertyFilter(filter));
        }
        return clones;
    }

    /**
     * @return the classes of the included components, in the order of the filters, each once
     */
    @SuppressWarnings("unchecked")
    public static Vector<Class<? extends Entity>> getComponentClasses(Collection<ClassAndPropertyFilter> filters)
    {
        // A LinkedHashSet drops repeats but keeps first-seen order. For example, include rows
        // Wall, Door, Wall give [Wall, Door].
        LinkedHashSet<Class<? extends Entity>> classes = new LinkedHashSet<Class<? extends Entity>>();
        for (ClassAndPropertyFilter filter : filters) {
            // Rows that are not include rows, and rows with no class chosen yet, add nothing.
            if (filter.getFilterState() == FilterState.include && filter.getClazz() != null) {
                classes.add(filter.getClazz());
            }
        }
        return new Vector<Class<? extends Entity>>(classes);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Entity>[] getClasses(Collection<ClassAndPropertyFilter> filters)
    {
        Vector<Class<? extends Entity>> classes = getComponentClasses(filters);
        // The raw Class array is needed because Java cannot create a generic array, which is why
        // the method suppresses unchecked warnings.
        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * @return the disciplines the included components must belong to; ANY when some included
     *         class is not restricted to disciplines
     */
    public static Collection<BuildingIndustryDomains> getDomains(Collection<ClassAndPropertyFilter> filters)
    {
        // Maps each class to the disciplines its DOMAIN rows allow. Several rows for one class
        // narrow the set, so rows {A, B} and {B, C} leave {B}.
        HashMap<Class<?>, Collection<BuildingIndustryDomains>> domainsOfClass =
            new HashMap<Class<?>, Collection<BuildingIndustryDomains>>();
        for (ClassAndPropertyFilter filter : filters) {
            if (filter.getFilterState() == FilterState.include && isDomainFilter(filter)) {
                Collection<BuildingIndustryDomains> targets = BuildingIndustryDomains.convert(filter.getTargetValue());
                Collection<BuildingIndustryDomains> domains = domainsOfClass.get(filter.getClazz());
                if (domains == null) {
                    // For the first row of a class, a mutable copy is stored so later rows can
                    // narrow it with retainAll without changing the converted collection.
                    domainsOfClass.put(filter.getClazz(), new LinkedHashSet<BuildingIndustryDomains>(targets));
                } else {
                    // The intersection can become empty, and an empty set then adds nothing to the
                    // result below.
                    domains.retainAll(targets);
                }
            }
        }
        LinkedHashSet<BuildingIndustryDomains> result = new LinkedHashSet<BuildingIndustryDomains>();
        // Only the classes of include rows are visited, so a DOMAIN row without a class is never
        // consulted.
        for (Class<? extends Entity> clazz : getComponentClasses(filters)) {
            Collection<BuildingIndustryDomains> domains = domainsOfClass.get(clazz);
            if (domains == null) {
                // A class without DOMAIN rows is not limited to any discipline, so the whole
                // answer widens to ANY at once. For example, Wall limited to {A} with Door
                // unrestricted gives [ANY].
                return new ArrayList<BuildingIndustryDomains>(Arrays.asList(BuildingIndustryDomains.ANY));
            }
            // The result is the union across classes, so Wall {A} and Door {B} give [A, B].
            result.addAll(domains);
        }
        // The result is empty when no class is included or when every class's intersection came
        // out empty, and both cases report ANY.
        if (result.isEmpty()) {
            result.add(BuildingIndustryDomains.ANY);
        }
        // A new list is returned each time, so callers may change it.
        return new ArrayList<BuildingIndustryDomains>(result);
    }

    public static BuildingIndustryDomains[] getDisciplines(Collection<ClassAndPropertyFilter> filters)
    {
        Collection<BuildingIndustryDomains> domains = getDomains(filters);
        return domains.toArray(new BuildingIndustryDomains[domains.size()]);
    }

    private static boolean isDomainFilter(ClassAndPropertyFilter filter)
    {
        PropertyReference ref = filter.getPropertyReference();
        OperatorInterface operator = filter.getOperator();
        // Only a DOMAIN identification compared with ONE_OF or EQUALS is read as a list of allowed
        // disciplines. Other properties or operators on the same class do not narrow it here.
        return ref instanceof IdentificationPropertyReference
            && ((IdentificationPropertyReference) ref).getType() == IdentificationType.DOMAIN
            && (operator == Operators.ONE_OF || operator == Operators.EQUALS);
    }

    public static Vector<ClassAndPropertyFilter> convertClassesToClassFilters(Class<?>[] classes)
    {
        return convertClassesToClassFilters(Arrays.asList(classes));
    }

    /**
     * @return one include filter for each class
     */
    @SuppressWarnings("unchecked")
    public static Vector<ClassAndPropertyFilter> convertClassesToClassFilters(Collection<? extends Class<?>> classes)
    {
        // Each row gets its class, and its property is set to null explicitly, so the row carries
        // no property test.
        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>(classes.size());
        for (Class<?> clazz : classes) {
            ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
            // This cast is unchecked: a class that does not extend Entity is stored without any
            // runtime check here.
            filter.setClazz((Class<? extends Entity>) clazz);
            filter.setPropertyReference(null);
            filters.add(filter);
        }
        return filters;
    }

    /**
     * Each array and collection overload wraps its arrays with Arrays.asList and ends in the
     * collection-and-collection version below.
     */
    public static Vector<ClassAndPropertyFilter> convertClassesAndDisciplinesToFilter(
        BuildingIndustryDomains[] disciplines, Class<?>[] classes)
    {
        return convertClassesAndDisciplinesToFilter(Arrays.asList(disciplines), Arrays.asList(classes));
    }

    public static Vector<ClassAndPropertyFilter> convertClassesAndDisciplinesToFilter(
        BuildingIndustryDomains[] disciplines, Collection<? extends Class<?>> classes)
    {
        return convertClassesAndDisciplinesToFilter(Arrays.asList(disciplines), classes);
    }

    public static Vector<ClassAndPropertyFilter> convertClassesAndDisciplinesToFilter(
        Collection<BuildingIndustryDomains> disciplines, Class<?>[] classes)
    {
        return convertClassesAndDisciplinesToFilter(disciplines, Arrays.asList(classes));
    }

    /**
     * One include filter for each class (all components when there is none) and, unless the
     * disciplines are empty or hold ANY, a filter of the same class restricting it to them.
     */
    @SuppressWarnings("unchecked")
    public static Vector<ClassAndPropertyFilter> convertClassesAndDisciplinesToFilter(
        Collection<BuildingIndustryDomains> disciplines, Collection<? extends Class<?>> classes)
    {
        // An empty class list becomes one row for Entity.class, the root entity class, so all
        // components are covered.
        Collection<? extends Class<?>> filterClasses =
            classes.isEmpty() ? Arrays.<Class<?>>asList(Entity.class) : classes;
        Vector<ClassAndPropertyFilter> filters = convertClassesToClassFilters(filterClasses);
        // An empty discipline list, or any list holding ANY, produces only class rows. For
        // example, [A, ANY] adds no DOMAIN rows.
        if (!disciplines.isEmpty() && !disciplines.contains(BuildingIndustryDomains.ANY)) {
            for (Class<?> clazz : filterClasses) {
                ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
                filter.setClazz((Class<? extends Entity>) clazz);
                filter.setPropertyReference(new IdentificationPropertyReference(IdentificationType.DOMAIN));
                filter.setOperator(Operators.ONE_OF);
                // Each DOMAIN row gets its own Vector of the disciplines. For example, two classes
                // and [A, B] give four rows: two class rows, then two DOMAIN rows that each hold
                // [A, B].
                filter.setTargetValue(new Vector<BuildingIndustryDomains>(disciplines));
                filters.add(filter);
            }
        }
        return filters;
    }

    /**
     * The three basket helpers differ only in the SelectionPlugin call they make: add to, replace
     * or remove from the selection.
     */
    public static void addToSelectionBasket(EntityFilterInterface filter)
    {
        List<IComponent> components = findComponents(filter);
        // A null list means no model is open, and the selection is then left unchanged.
        if (components != null) {
            SelectionPlugin.getInstance().addToSelection(components);
        }
    }

    public static void setFiltersToSelectionBasket(EntityFilterInterface filter)
    {
        List<IComponent> components = findComponents(filter);
        // An empty match list is still passed on to replace the selection.
        if (components != null) {
            SelectionPlugin.getInstance().setSelection(components);
        }
    }

    public static void removeFromSelectionBasket(EntityFilterInterface filter)
    {
        List<IComponent> components = findComponents(filter);
        if (components != null) {
            SelectionPlugin.getInstance().removeFromSelection(components);
        }
    }

    /**
     * @return the components of the current model that the filter accepts, or null without a
     *         model
     */
    private static List<IComponent> findComponents(EntityFilterInterface filter)
    {
        // The search runs against the model that is current at call time, not one captured
        // earlier.
        Model model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if (model == null) {
            return null;
        }
        // findAll returns an SEntity array, which is copied into a mutable list typed as
        // IComponent.
        return new ArrayList<IComponent>(Arrays.asList(model.findAll(SEntity.class, filter)));
    }
}
