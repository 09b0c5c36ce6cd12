package com.renlerex.saf.plugins.checkingplugin.rule;

import com.renlerex.sae.greenox.AreaMeasureParameter;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.IntegerParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.MaterialParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.PropertyParameter;
import com.renlerex.sae.greenox.RatioParameter;
import com.renlerex.sae.greenox.RealParameter;
import com.renlerex.sae.greenox.StringParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.VolumeMeasureParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.io.Serializable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;

/*
 * Use this as a base or a guide for implementing new checks.
 */
public abstract class RuleLogic implements Rule
{

    /**
     * Immutable result of a relevance check. RuleSerializedState reports isPossible() as
     * isEvaluationPossible(), and irrelevantComment as its irrelevant comment.
     */
    public static class EvaluationPossibleState
    {
        private final boolean isPossible;
        private final String irrelevantComment;

        public EvaluationPossibleState(boolean isPossible, String irrelevantComment)
        {
            this.isPossible = isPossible;
            this.irrelevantComment = irrelevantComment;
        }

        public boolean isPossible()
        {
            return isPossible;
        }

        public String getIrrelevantComment()
        {
            return irrelevantComment;
        }
    }

    /**
     * Null until setSerializedState is called. Most methods below dereference it unchecked, so
     * they throw NullPointerException on unattached logic, while isDeleted() reports true.
     */
    protected RuleSerializedState rule;

    /**
     * Called by RuleSerializedState before initialize(), so initialize() can already create and
     * look up parameters.
     */
    void setSerializedState(RuleSerializedState rule)
    {
        this.rule = rule;
    }


    public ConstraintParameter getControlParameter(String name)
    {
        return rule.getControlParameter(name);
    }


    public boolean isControlParameter(String name)
    {
        // True when the serialized state has a parameter registered under this name.
        return getControlParameter(name) != null;
    }

    /**
     * Every create method binds the new parameter to the current serialized state, so call them
     * only after attachment, typically from initialize().
     */
    public BooleanParameter createBooleanParameter(String nameID)
    {
        return new BooleanParameter(rule, nameID);
    }

    /**
     * Creates a classification parameter.
     *
     * @param nameID The common name for referencing this parameter in the code.
     * @return The parameter itself.
     */
    public ClassificationParameter createClassificationParameter(String nameID)
    {
        return new ClassificationParameter(rule, nameID);
    }

    public EnumerationParameter createEnumerationParameter(String nameID, String[] possibleValues, boolean multiSelect)
    {
        return new EnumerationParameter(rule, nameID, possibleValues, multiSelect);
    }

    /**
     * Creates a single-select enumeration parameter.
     *
     * @param nameID         The common name for referencing this parameter in the code.
     * @param possibleValues The possible values for the parameter.
     * @return The parameter itself.
     * @deprecated Use {@link #createEnumerationParameter(String, String[], boolean)} instead.
     */
    @Deprecated
    public EnumerationParameter createEnumerationParameter(String nameID, String[] possibleValues)
    {
        return new EnumerationParameter(rule, nameID, possibleValues, false);
    }

    public IntegerParameter createIntegerParameter(String nameID)
    {
        return new IntegerParameter(rule, nameID);
    }

    public MaterialParameter createMaterialParameter(String nameID)
    {
        return new MaterialParameter(rule, nameID);
    }

    public RealParameter createRealParameter(String nameID)
    {
        return new RealParameter(rule, nameID);
    }

    public RatioParameter createRatioParameter(String nameID)
    {
        return new RatioParameter(rule, nameID);
    }

    public StringParameter createStringParameter(String nameID)
    {
        return new StringParameter(rule, nameID);
    }

    public PropertyParameter createPropertyParameter(String nameID)
    {
        return new PropertyParameter(rule, nameID);
    }

    public TableParameter createTableParameter(String nameID, String[] columnNames)
    {
        // Rejected before construction: a table parameter needs at least one column.
        if (columnNames == null || columnNames.length == 0)
        {
            throw new IllegalArgumentException("columnIDs cannot be null or empty");
        }
        TableParameter param = new TableParameter(rule, nameID, columnNames);
        return param;
    }

    public AreaMeasureParameter createAreaMeasureParameter(String nameID)
    {
        return new AreaMeasureParameter(rule, nameID);
    }

    public FilterParameter createFilterParameter(String nameID)
    {
        return new FilterParameter(rule, nameID);
    }

    public LengthMeasureParameter createLengthMeasureParameter(String nameID)
    {
        return new LengthMeasureParameter(rule, nameID);
    }

    public VolumeMeasureParameter createVolumeMeasureParameter(String nameID)
    {
        return new VolumeMeasureParameter(rule, nameID);
    }

    public void removeParameter(String nameID)
    {
        // An unknown name is a no-op rather than an error.
        ConstraintParameter param = rule.getControlParameter(nameID);
        if (param != null)
        {
            rule.removeControlParameter(param);
        }
    }

    public Rule getSerializedState()
    {
        return rule;
    }

    /**
     * Called when the rule logic is attached to its serialized state.
     * Can be left empty.
     */
    public abstract void initialize();


    /**
     * Returns the class for which the checking will be run.
     *
     * @see com.renlerex.sae.redox.Entity
     */
    public abstract Class<? extends Entity> getCheckedClass();


    /**
     * Returns an interface through which the rule can be filtered based on Entity-level
     * properties, such as Classification information.
     */
    public EntityFilterInterface getEntityFilter()
    {
        // Null means no entity-level filtering. This is also what the serialized state returns
        // when no logic is loaded.
        return null;
    }


    /**
     * Called for every {@link Entity} of the class returned by {@link #getCheckedClass}.
     *
     * @param entity The {@link Entity}
     */
    public abstract void check(Entity entity);

    /**
     * Checks whether the rule is relevant regarding the current model.
     */
    public abstract EvaluationPossibleState isEvaluationPossible();

    /**
     * Called before the first call to {@link #check}.
     * Can be left empty.
     */
    public abstract void preCheck();


    /**
     * Can be used to free allocated resources after {@link #check} has been called for all entities.
     */
    public abstract void postCheck();


    /**
     * Called before visualization/reporting.
     *
     * @param vis The {@link VisualizerInterface}
     */
    public void preVisualize(VisualizerInterface vis)
    {
    }


    /**
     * Called for every violation in a rule processing run.
     * Can be left empty.
     *
     * @param problem The Problem that should be visualized.
     * @param vis The {@link VisualizerInterface}
     */
    public void visualize(Problem problem, VisualizerInterface vis)
    {
        // no default implementation
    }


    public void postVisualize(VisualizerInterface vis)
    {
    }


    public ConstraintSettingsPanel getSettingsPanel()
    {
        // A new panel is built on every call, bound to the serialized state.
        DefaultConstraintSettingsPanel defaultPanel = new DefaultConstraintSettingsPanel(rule);
        return defaultPanel;
    }


    /**
     * Copies the contents of the DataSourceSolution into the given table parameter.
     *
     * @param solution        The {@link DataSourceSolution} containing the original table model.
     * @param tableParameter  A TableParameter that has been created with
     *                        {@link RuleLogic#createTableParameter(String, String[])}.
     */
    public void convertDataSourceSolution(DataSourceSolution solution, TableParameter tableParameter)
    {
        DefaultTableParameterModel sourceModel = solution.getTableModel();
        DefaultTableParameterModel targetModel = tableParameter.getTableModel();

        // The target is emptied first, so its previous rows and columns are replaced, not merged.
        targetModel.setRowCount(0);
        targetModel.setColumnCount(0);
        targetModel.setColumnIdentifiers(sourceModel.getColumnIdentifiers());
        Vector<?> dataVector = sourceModel.getDataVector();

        // Each row is copied into its own Vector, so changing a target row's list leaves the
        // source row untouched. The cell objects themselves are shared. The cast requires every
        // source row to be a Vector.
        for (int i = 0; i < sourceModel.getRowCount(); i++)
        {
            Vector<?> row = new Vector<>((Vector<?>) dataVector.get(i));
            targetModel.addRow(row);
        }
    }


    /**
     * If a caller attempts to use a method that results in an NPE,
     * this will explain the reason.
     *
     * @return True, if the reference to the serialized state has been deleted.
     */
    @Override
    public boolean isDeleted()
    {
        // Logic that was never attached counts as deleted.
        return (rule != null) ? rule.isDeleted() : true;
    }


    public Problem createProblem(Serializable categoryKey, IssueSeverity severity)
    {
        return rule.createProblem(categoryKey, severity);
    }

    public Problem createProblem(Serializable categoryKey, IssueSeverity severity, String subject, String comment)
    {
        // The subject becomes the problem's name and the comment its generated comment.
        Problem problem = rule.createProblem(categoryKey, severity);
        problem.setName(subject);
        problem.setGeneratedComment(comment);
        return problem;
    }

    public ProblemCategory getCategory(Serializable key)
    {
        return rule.getCategory(key);
    }

    public ProblemCategory getCategory(Serializable key, String label, Problem problem)
    {
        // Categories are shared by key, so the label renames the category for every user of that
        // key. The problem is added each call.
        ProblemCategory category = rule.getCategory(key);
        category.setName(label);
        category.addIssue(problem);
        return category;
    }

    /**
     * Builds a category chain whose keys accumulate in builderkey, joined by '$'. With builderkey
     * "R" and categories "A", "B": "RA" is top level, "RA$B" is its subcategory and is returned.
     * builderkey ends as "RA$B$". With no categories the result is null.
     */
    public ProblemCategory getCategories(StringBuilder builderkey, String... categories)
    {
        ProblemCategory superCategory = null;

        for (String category : categories)
        {
            // Appending mutates the caller's builder, so each key contains all previous names.
            String key = builderkey.append(category).toString();

            if (superCategory == null)
            {
                superCategory = rule.getCategory(key);
            }
            else
            {
                superCategory = rule.getSubCategory(key, superCategory);
            }

            superCategory.setName(category);
            builderkey.append('$');
        }

        return superCategory;
    }

    public ProblemCategory getSubCategory(Serializable key, ProblemCategory parent)
    {
        return rule.getSubCategory(key, parent);
    }


    /**
     * Parameters for the processing result entry.
     * @return The report parameters; empty by default.
     */
    public TableParameter[] getReportParameters()
    {
        // A new empty array per call; override to add report parameters.
        return new TableParameter[] {};
    }

    /**
     * Retrieve an icon for this rule.
     * @param key The file name of the icon.
     * @return An icon, or null if there is no serialized state.
     */
    @Override
    public Icon getIcon(String key)
    {
        // The concrete subclass is passed so the icon is looked up relative to that class.
        return (rule != null) ? rule.getIcon(key, this.getClass()) : null;
    }

    /**
     * Retrieve the correct resource bundle for this rule.
     * @return The resource bundle.
     */
    @Override
    public ResourceBundle getResourceBundle()
    {
        return (rule != null) ? rule.getResourceBundle() : null;
    }

    /**
     * Retrieve a string from resource bundle.
     * @param key The string key.
     * @return The string.
     */
    @Override
    public String getString(String key)
    {
        // Unlike getIcon and getResourceBundle, this has no null guard and needs attached state.
        return rule.getString(key);
    }

    /**
     * Retrieve a string from resource bundle.
     * @param key The string key.
     * @param args The arguments.
     * @return The string.
     */
    public String getString(String key, Object... args)
    {
        return rule.getString(key, args);
    }

    /**
     * Retrieve a static message from a resource bundle.
     * @param className The class of the requesting rule.
     * @param key The key of the message.
     * @return The message.
     */
    public static String getString(Class<? extends RuleLogic> className, String key)
    {
        // Static, so it works without a serialized state; the bundle is resolved from the given
        // class.
        return Constraint.getResourceBundle(className).getString(key);
    }

    public Model getTargetModel()
    {
        return rule.getTargetModel();
    }

    /**
     * Returns the control parameters of this rule
     */
    public ConstraintParameter[] getParameters()
    {
        // The array comes straight from the serialized state.
        return rule.getControlParameters();
    }
}
