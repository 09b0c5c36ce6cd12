/*
 * Opens the given ruleset resource through the checking plugin and edits every constraint whose
 * exact runtime class is the general interference constraint. Each of its two filter parameters
 * gets an extra exclude filter that drops entities whose SDecomposes relation is not empty. The
 * model is then saved back to the file it was loaded from. run drives the whole sequence:
 * existence check, class loader, open, edit, save. It calls addExcludeDecomposedFilter once per
 * parameter name.
 */
package com.renlerex.saf.plugins.batchplugin.tasks;

import com.renlerex.resource.Resource;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.RelationPropertyReference;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.RelationReference;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add to Rule 01 exception which excludes the decomposed parts.
 *
 */
public final class ExcludeSubPartsInRule01Task extends BatchTask
{
    private static final Logger LOG = LoggerFactory.getLogger(ExcludeSubPartsInRule01Task.class);
    /**
     * Ruleset to open and rewrite in place; fixed at construction.
     */
    private final Resource resource;

    public ExcludeSubPartsInRule01Task(Resource r)
    {
        resource = r;
    }


    //--------------------------------------------------------------------------
    // Override BatchTask interface
    //--------------------------------------------------------------------------

    @Override
    public void run()
    {
        // A missing resource ends the task silently: nothing is opened, logged or saved.
        if (!resource.exists())
        {
            return;
        }

        // Lookups made through the thread's context class loader while the ruleset is opened go to
        // the application's loader.
        Thread.currentThread().setContextClassLoader(Application.getClassLoader());
        CheckingPlugin plg = CheckingPlugin.getInstance();
        plg.getOpenAction().openModel(resource, true);
        // The edited model is the checking plugin's current model as it stands right after the
        // open call.
        ConstraintModel model = plg.getCurrentModel();

        Enumeration<Constraint> constraints = model.getEntities(Constraint.class);
        while (constraints.hasMoreElements())
        {
            Constraint constraint = constraints.nextElement();
            // This compares the fully qualified class name, so subclasses of the interference
            // constraint do not match.
            if (constraint.getClass().getName().equals("com.renlerex.constraints."
                    + "construction.GeneralInterferenceConstraint"))
            {
                // Both parameters are edited, and each gets its own new filter instance.
                String[] paramNames = {
                        "intersectingFilter",
                        "intersectedFilter"
                };
                for (String name : paramNames)
                {
                    // The cast expects a FilterParameter here. Nothing checks for an existing
                    // exclusion, so running the task again appends another copy of the filter.
                    FilterParameter fp = (FilterParameter)constraint.getControlParameter(name);
                    addExcludeDecomposedFilter(fp);
                }
            }
        }

        try
        {
            // This overwrites the ruleset's own file. Any failure is logged, and the task ends
            // normally.
            Model.saveModel(model, model.getFile(), plg.getExtensionDataHandlers());
            LOG.info("ExcludeSubPartsInRule01: Ruleset {} updated", resource.toString());
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage(), e);
        }
    }


    //--------------------------------------------------------------------------
    // Private helpers
    //--------------------------------------------------------------------------

    private void addExcludeDecomposedFilter(FilterParameter fp)
    {
        // The existing filters are copied into a fresh collection, and the new one is appended
        // last. setValue then replaces the parameter's value, so earlier filters keep their order.
        Collection<ClassAndPropertyFilter> colfilt = new Vector<ClassAndPropertyFilter>();
        fp.getFilters(colfilt);
        ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
        filter.setFilterState(ClassAndPropertyFilter.FilterState.exclude);
        filter.setClazz(Entity.class);
        filter.setOperator(Operators.IS_NOT_EMPTY);

        PropertyReference pr = new RelationPropertyReference(
                RelationReference.getRelationReference(SDecomposes.class, null), false, false);
        filter.setPropertyReference(pr);
        colfilt.add(filter);
        fp.setValue(colfilt);
    }
}
