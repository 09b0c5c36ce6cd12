/*
 * Runs one check for each building or storey, as the scope parameter selects. getCheckedClass
 * picks the containers, accept drops those outside the chosen domain, and check gathers every
 * component contained at any depth that is in that domain. Each table row that names a class is
 * then tested by hasInstance against that collection. With all rows required, each unmet row
 * becomes its own problem; otherwise a single problem lists the rows and is raised only when every
 * counted row failed. preCheck and getIrrelevantComment report, before checking, a needed but
 * unloaded classification, an empty table or a target model without containers.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Checks that the building, or each building storey, contains components of the classes listed
 * in the table, optionally with a given classification. Either every row or at least one row must
 * be met.
 */
public class BuildingMustHaveInstancesOfClassConstraint extends DefaultRule implements EntityFilterInterface
{
    static final long serialVersionUID = 2917543001829462113L;

    /**
     * Column indexes of the required-classes table, in the order of the column names passed to
     * cpRequiredClasses: the class, then the classification pattern.
     */
    private static final int CLASS_COLUMN = 0;
    private static final int CLASSIFICATION_COLUMN = 1;

    /**
     * The containers in which the instances are required.
     */
    enum Scope
    {
        BUILDING(SBuilding.class), BUILDING_STOREY(SBuildingStorey.class);

        private final Class<? extends SEntity> scopeClass;

        Scope(Class<? extends SEntity> scopeClass)
        {
            this.scopeClass = scopeClass;
        }

        @Override
        public String toString()
        {
            // Localized label read from the rule's resources under Scope. plus the constant name,
            // for example Scope.BUILDING_STOREY.
            return Constraint.getString(BuildingMustHaveInstancesOfClassConstraint.class, "Scope." + name());
        }
    }

    /**
     * The selected domain filters both the containers, through accept, and the components counted
     * in check.
     */
    final EnumerationParameter cpDomain =
            new EnumerationParameter(this, "cpDomain", BuildingIndustryDomains.getAllDomains(true));
    final EnumerationParameter cpRequiredInScope = new EnumerationParameter(this, "cpRequiredInScope", Scope.values());
    /**
     * When isNotRequiredValue is true, check passes no classification, so any instance of a row's
     * class counts regardless of its pattern.
     */
    final ClassificationParameter cpClassification = new ClassificationParameter(this, "cpClassification", true);
    /**
     * Decides whether a component with no classification value counts as a match for a row that
     * has a pattern.
     */
    final BooleanParameter cpCheckUnclassified = new BooleanParameter(this, "cpCheckUnclassified");
    final TableParameter cpRequiredClasses =
            new TableParameter(this, "cpRequiredClasses", new String[] { "componentClass", "classification" });
    /**
     * True reports each unmet row on its own; false reports one problem only when no row is met.
     */
    final BooleanParameter cpAllRowsMustMatch = new BooleanParameter(this, "cpAllRowsMustMatch");

    @Override
    protected Class<?> getCheckedClass()
    {
        // Follows the current scope selection, so changing cpRequiredInScope changes both which
        // containers are checked and what getIrrelevantComment counts.
        return getScope().scopeClass;
    }

    private Scope getScope()
    {
        Object selected = cpRequiredInScope.getEnumValue().getSelectedItem();
        // Falls back to BUILDING when nothing, or something that is not a Scope, is selected.
        return selected instanceof Scope ? (Scope) selected : Scope.BUILDING;
    }

    private BuildingIndustryDomains getDomain()
    {
        Object selected = cpDomain.getEnumValue().getSelectedItem();
        // Falls back to ANY, which accepts every entity.
        return selected instanceof BuildingIndustryDomains ? (BuildingIndustryDomains) selected : BuildingIndustryDomains.ANY;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    /**
     * Only the containers of the models of the chosen domain are checked.
     */
    @Override
    public boolean accept(Entity entity)
    {
        return isInDomain(entity, getDomain());
    }

    private static boolean isInDomain(Entity entity, BuildingIndustryDomains domain)
    {
        // ANY short-circuits; otherwise the entity's model must be an SModel of exactly that
        // domain, so entities of any other kind of model fail.
        return domain == BuildingIndustryDomains.ANY
                || (entity.getModel() instanceof SModel && ((SModel) entity.getModel()).getDomain() == domain);
    }

    @Override
    protected void initUiComponents()
    {
        // New rows start as the chosen class with the pattern "*", which isMatchAnyString treats
        // as match-any, so a fresh row needs only an instance of the class.
        ConstraintUtils.setComponentTableParameterSettingsPanel(cpRequiredClasses, CLASS_COLUMN,
            new Object[] { null, "*" }, false);
        DefaultTableParameterModel tableModel = cpRequiredClasses.getTableModel();
        // The class column holds Class objects, which check casts back with (Class<?>).
        tableModel.setColumnClass(CLASS_COLUMN, Class.class);
        tableModel.setColumnClass(CLASSIFICATION_COLUMN, String.class);
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        return new BuildingMustHaveInstancesOfClassConstraintSettingsPanel(this);
    }

    @Override
    public boolean isEvaluationPossible()
    {
        // Evaluation is possible exactly when no irrelevance comment applies.
        return getIrrelevantComment().length() == 0;
    }

    @Override
    public String getIrrelevantComment()
    {
        // An empty table is reported first; only when the table has rows does it count components
        // of the scope class in the target model, nested ones included, and build the
        // no-components text when there are none.
        String comment = ConstraintUtils.getCommonIrrelevantComment(cpRequiredClasses);
        if (comment.length() == 0 && getTargetModel().getComponentCount(getCheckedClass(), true) == 0) {
            comment = ConstraintUtils.getCommonIrrelevantComment(new Class<?>[] { getCheckedClass() });
        }
        return comment;
    }

    /**
     * Reports a missing domain model, and a classification that rows need but that is not loaded.
     */
    @Override
    public void preCheck()
    {
        preCheckDomain(getDomain());
        // A classification problem needs a required but unloaded classification and at least one
        // row whose pattern is not a wildcard.
        if (!cpClassification.isNotRequiredValue() && cpClassification.getClassification() == null) {
            DefaultTableParameterModel tableModel = cpRequiredClasses.getTableModel();
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (!ConstraintUtils.isMatchAnyString(tableModel.getValueAt(i, CLASSIFICATION_COLUMN))) {
                    ProblemFactory.createMissingClassificationProblem(this, cpClassification);
                    // One problem is enough, however many rows need the classification.
                    return;
                }
            }
        }
    }

    @Override
    public void check(Entity entity)
    {
        SEntity scope = (SEntity) entity;
        BuildingIndustryDomains domain = getDomain();
        // A null classification makes hasInstance ignore the patterns.
        Classification classification = cpClassification.isNotRequiredValue() ? null : cpClassification.getClassification();
        Collection<SEntity> components = new ArrayList<SEntity>();
        // Integer.MAX_VALUE follows containment to any depth; only components in the chosen domain
        // are kept.
        for (SEntity component : scope.getRelated(SContains.class, true, SEntity.class, Integer.MAX_VALUE)) {
            if (isInDomain(component, domain)) {
                components.add(component);
            }
        }

        DefaultTableParameterModel tableModel = cpRequiredClasses.getTableModel();
        ArrayList<String> missing = new ArrayList<String>();
        // Counts only the rows that name a class; rows without one count as neither met nor
        // missing.
        int rows = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Class<?> clazz = (Class<?>) tableModel.getValueAt(i, CLASS_COLUMN);
            if (clazz == null) {
                continue;
            }
            rows++;
            String pattern = (String) tableModel.getValueAt(i, CLASSIFICATION_COLUMN);
            if (!hasInstance(components, clazz, pattern, classification)) {
                // A missing row is described by the localized class name plus the trimmed pattern,
                // for example a pattern of " 21.* " gives "<class name> (21.*)".
                String row = SEntity.getLocalizedClassName(clazz);
                if (!ConstraintUtils.isMatchAnyString(pattern)) {
                    row += " (" + pattern.trim() + ")";
                }
                missing.add(row);
            }
        }

        // With all rows required, each missing row gets one problem under its own key.
        if (cpAllRowsMustMatch.getBooleanValue()) {
            for (String row : missing) {
                createMissingProblem(scope, "missingInstances", row);
            }
        } else if (rows > 0 && missing.size() == rows) {
            createMissingProblem(scope, "noneOfInstances", ConstraintUtils.collectionToString(missing, false));
        }
    }

    /**
     * With a classification chosen, a row's classification pattern must match the component's
     * classification; unclassified components count only when they are to be checked too.
     */
    private boolean hasInstance(Collection<SEntity> components, Class<?> clazz, String pattern,
                                Classification classification)
    {
        for (SEntity component : components) {
            if (clazz.isInstance(component)) {
                // Without a classification, or with a match-any pattern, any instance of the class
                // is enough.
                if (classification == null || ConstraintUtils.isMatchAnyString(pattern)) {
                    return true;
                }
                String value = classification.getClassification(component);
                // Unclassified components count only when cpCheckUnclassified is set; classified
                // ones must match the trimmed pattern case-insensitively, with * and ? as
                // wildcards.
                if (value == null ? cpCheckUnclassified.getBooleanValue()
                        : ConstraintUtils.isValueIncluded(pattern.trim(), value, false)) {
                    return true;
                }
            }
        }
        // False for an empty collection or when no instance passes.
        return false;
    }

    private void createMissingProblem(SEntity scope, String key, String rows)
    {
        Object[] args = { scope.getDisplayName(), rows };
        // The id joins the key, the container id and the row text, for example
        // missingInstances;42;<row>, so each row and container gives a distinct id.
        Problem problem = createProblem(key + ";" + scope.getId() + ";" + rows, IssueSeverity.NORMAL);
        // The name and description come from the key plus Name and the key plus Desc resources,
        // formatted with the container's display name and the row text.
        problem.setName(getString(key + "Name", args));
        problem.setGeneratedComment(getString(key + "Desc", args));
        problem.addEntity(scope);
        // The category is looked up by the same key and renamed from the key plus Cat resource
        // before the problem is added to it.
        ProblemCategory category = getCategory(key);
        category.setName(getString(key + "Cat"));
        category.addIssue(problem);
    }
}
