/*
 * Flags entities whose property values fail user-defined value filters, with one issue for each
 * failing filter. initialize sets up three control parameters: a component filter that selects
 * which entities are checked, a set of value filters, and a one-column categorization table with a
 * custom row editor. preCheck must run before check, because it loads the value filters into the
 * field that check walks for every selected entity. Each failing include-filter leads to
 * createWrongValueProblem, which builds a problem key, a localized name and a comment, and files
 * the problem under a category derived from the categorization table.
 */
package com.renlerex.constraints.construction.propertyruletemplatewithfilters;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JTable;

/**
 * Rule that reports components whose property values don't match the given value filters.
 */
public final class PropertyRuleTemplateWithFilters
    extends RuleLogic
{
    /**
     * The name() of each constant is the lookup key passed to getControlParameter and to the
     * create methods.
     */
    private enum Parameters
    {
        rpComponentFilters,
        rpCategorization,
        rpValueFilters,
    }

    /**
     * Stays null until preCheck fills it, so check depends on preCheck having run first in the
     * same pass.
     */
    private ArrayList<ClassAndPropertyFilter> valueFilters = null;

    @Override
    public void initialize()
    {
        // Filter used to identify objects to process
        if (getControlParameter(Parameters.rpComponentFilters.name()) == null) {
            createFilterParameter(Parameters.rpComponentFilters.name());
        }
        // Filters whose conditions the property values must satisfy
        if (getControlParameter(Parameters.rpValueFilters.name()) == null) {
            createFilterParameter(Parameters.rpValueFilters.name());
        }

        // Each parameter is created only when it is absent, so settings already stored on the rule
        // survive a repeated initialize. The table gets a single "property" column.
        if (getControlParameter(Parameters.rpCategorization.name()) == null) {
            createTableParameter(Parameters.rpCategorization.name(), new String[] {"property"});
        }
        TableParameter parameter =
            (TableParameter) getControlParameter(Parameters.rpCategorization.name());

        // The setting panel is replaced on every initialize, not only when the table is first
        // created, so the custom row behaviour is always installed.
        parameter.setSettingParameterPanel(new TableParameterSettingPanel(parameter) {
            @Override
            public void addRow()
            {
                // Each new row holds one cell, preset to IdentificationType.TYPE, which matches
                // the table's single column.
                Vector<Object> newRow = new Vector<Object>(1);
                newRow.add(IdentificationType.TYPE);

                int selectedRow = getTable().getSelectedRow();

                DefaultTableParameterModel model =
                    (DefaultTableParameterModel) getTable().getModel();
                // With a row selected, the new row is inserted at that index and pushes the
                // selected row down. With nothing selected (-1), it is appended at the end.
                if (selectedRow != -1) {
                    model.insertRow(selectedRow, newRow);
                } else {
                    model.addRow(newRow);
                }
            }
        });

        JTable table = parameter.getTable();
        // Cells are edited through a categorization editor that offers the "ComponentType" choice.
        // They are drawn by a renderer that localizes their strings.
        table.setDefaultEditor(
            Object.class,
            ConstraintUtils.getCategorizationCellEditor(
                new String[] {"ComponentType"},
                this));

        table.setDefaultRenderer(Object.class, new ConstraintUtils.LocalizedStringRenderer(this));
    }

    @Override
    public Class<? extends Entity> getCheckedClass()
    {
        // This method returns the type of objects that this constraint is intended to process.
        return SEntity.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // This returns the filter entered by the user - only objects that match the filter are
        // processed.
        FilterParameter param = (FilterParameter) getControlParameter(
            Parameters.rpComponentFilters.name());
        return param.getFilter();
    }

    @Override
    public EvaluationPossibleState isEvaluationPossible()
    {
        FilterParameter param = (FilterParameter) getControlParameter(
            Parameters.rpComponentFilters.name());
        String comment = ConstraintUtils.getCommonIrrelevantComment(param);
        // An empty comment from the shared helper means the component filter is usable. Any
        // non-empty comment marks evaluation as impossible and is passed on as the reason.
        return new EvaluationPossibleState(comment.length() == 0, comment);
    }

    @Override
    public void preCheck()
    {
        FilterParameter valueFiltersPrameter = (FilterParameter) getControlParameter(
            Parameters.rpValueFilters.name());
        // A fresh list is made on each run, so filters from an earlier run do not linger.
        valueFilters = new ArrayList<ClassAndPropertyFilter>();

        valueFiltersPrameter.getFilters(valueFilters);
    }

    @Override
    public void check(Entity entity)
    {
        Class<?> clazz;

        for (ClassAndPropertyFilter filter : valueFilters) {
            // Filters that are not in the include state are skipped and never produce problems.
            if (filter.getFilterState() != ClassAndPropertyFilter.FilterState.include) {
                continue;
            }
            clazz = filter.getClazz();

            // If it's suitable for such type of filter
            if ((Entity.class == clazz) || (clazz == entity.getClass())) {
                // The class test is exact. A filter on Entity applies to every entity; any other
                // filter applies only when the entity's runtime class equals the filter class. An
                // entity failing two filters gets two problems.
                if (!filter.accept(entity)) {
                    createWrongValueProblem(entity, filter);
                }
            }
        }
    }

    @Override
    public void postCheck()
    {}

    // Creates issue about object's property value that doesn't match target value from filter.
    private void createWrongValueProblem(Entity entity, ClassAndPropertyFilter filter)
    {
        // The problem key grows from this prefix with '$' separators; the builder is also handed
        // to getCategories together with the category keys.
        StringBuilder builder = new StringBuilder("WrongValueProblem$");
        // Sometimes Problems are grouped into a category, like in example below.
        TableParameter tp = (TableParameter) getControlParameter(Parameters.rpCategorization.name());
        String catKeys[] = ConstraintUtils.getCategories(entity, tp);
        ProblemCategory category = getCategories(builder, catKeys);

        // Get value of property for  entity
        PropertyReference propertyReference = filter.getPropertyReference();
        Object actualValue = propertyReference.getStringValue(entity);
        Object targetValue = propertyReference.getStringValue(filter.getTargetValue());
        String operator = filter.getOperator().toString();
        // Angle brackets in the operator text become "&lt" and "&gt" before it enters the key,
        // name and comment, so ">=" becomes "&gt=".
        operator = operator.replace("<", "&lt");
        operator = operator.replace(">", "&gt");

        // Create argument list: text in brackets will be replaced with given values respectively
        Object args[] = new Object[] {
            SEntity.getLocalizedClassName(entity.getClass()),
            propertyReference.toString(),
            operator,
            targetValue != null ? targetValue.toString() : "",
            actualValue != null ? actualValue.toString() : ""
        };

        // Append values to problem key
        for (int i = 0; i < args.length; i++) {
            // Every argument is followed by '$', so the key ends in '$' and an empty target or
            // actual value still leaves its separator, as in "...$2400$$".
            builder.append(args[i]);
            builder.append('$');
        }
        // Create problem in common way
        String key = builder.toString();
        Problem problem = createProblem(key, IssueSeverity.NORMAL);
        problem.setName(getString("WrongValueProblem.Name", args)); // Specify problem name
        // The placeholder for a missing or empty actual value overwrites args[4] only after the
        // key and name are built, so only the generated comment shows it.
        if ((actualValue == null) || (actualValue.toString().length() == 0)) {
            args[4] = getString("WrongValueProblem.ActualValue");
        }
        problem.setGeneratedComment(getString("WrongValueProblem.Comment", args));
        problem.addEntity(entity);
        category.addIssue(problem);
    }
}
