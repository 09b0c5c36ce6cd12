/*
 * Checks the profile of each column, beam, member and pile against per-type tables of allowed
 * parameter values. check takes an element's extrusion geometry and branches on its profile. A
 * parametric profile is compared with the table for its type, by rows or by columns as the
 * all-combinations flag selects. An arbitrary profile, or an element without an extrusion, is
 * reported as its own category of problem. The entity filter is transient and built lazily, so
 * each entry point calls initEntityFilter before using it, and readObject adds tables and the flag
 * that older serialized state lacks.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.profile.ArbitraryProfile;
import com.renlerex.sae.geometry.profile.ParametricProfile;
import com.renlerex.sae.geometry.profile.ParametricProfileTypes;
import com.renlerex.sae.geometry.profile.Profile;
import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.sae.renlerex.construction.structure.SPile;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.utils.CheckedClassesFilter;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Allowed Profiles Rule (APR) checks whether an element is made of a profile that is in a predefined list of allowed
 * profiles. The profiles are of parametric type, i.e. the profile is described by a set of parameters. For each
 * parametric profile type a table parameter holds rows with an entry for each parameter. An element is accepted if
 * the parameter values are commensurate with any of the predefined rows (i.e. the difference between each parameter
 * value and the predefined value is within the tolerance for all non-zero table values). An empty table results in
 * any parametric profile of that type being accepted.
 */
public class AllowedProfilesRule extends DefaultRule
{
    
    public AllowedProfilesRule()
    {
        // One table per entry of ParametricProfileTypes.ALL_TYPES, created in that order, so a
        // fresh rule has index i matching ALL_TYPES[i].
        cpProfiles = new ParametricProfileParameter[ParametricProfileTypes.ALL_TYPES.length];
        for (int i = 0; i < ParametricProfileTypes.ALL_TYPES.length; i++)
        {
            final ParametricProfileTypes type = ParametricProfileTypes.ALL_TYPES[i];
            cpProfiles[i] = new ParametricProfileParameter(this, type);
        }
    }

    /**
     * Adds parameters for profile types missing from the deserialized state.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // Restores the serialized fields, including cpProfiles and each table's rows;
        // checkedClassesFilter is transient and stays null until initEntityFilter runs.
        ois.defaultReadObject();
        
        int nTypes = ParametricProfileTypes.ALL_TYPES.length;
        // The array is only grown, never shrunk or reordered: saved tables keep their positions
        // and rows, and tables for missing types are appended in ALL_TYPES order. For example, 3
        // saved tables and 5 known types give indices 0 to 2 copied and two new tables at 3 and 4.
        if (cpProfiles.length < nTypes)
        {
            Set<ParametricProfileTypes> types = new HashSet<ParametricProfileTypes>();
            ParametricProfileParameter[] newParameters = new ParametricProfileParameter[nTypes];
            int index = 0;
            for (int i = 0; i < cpProfiles.length; i++)
            {
                newParameters[index++] = cpProfiles[i];
                // Records which types already have a table, so the next loop appends only the
                // missing ones.
                types.add(cpProfiles[i].type);
            }

            for (int i = 0; i < ParametricProfileTypes.ALL_TYPES.length; i++)
            {
                ParametricProfileTypes type = ParametricProfileTypes.ALL_TYPES[i];
                if (!types.contains(type))
                {
                    types.add(type);
                    newParameters[index++] = new ParametricProfileParameter(this, type);
                }
            }
            cpProfiles = newParameters;
        }
        // Deserialization does not run field initializers, so a stream without this field leaves
        // it null; it is recreated here with its default.
        if (cpAllCombinations == null)
        {
            cpAllCombinations = new BooleanParameter(this, CP_ALL_COMBINATIONS);
        }
    }
    
    @Override
    public ConstraintParameter[] getControlParameters()
    {
        // Tolerance goes at index 0 and the flag at index 1, then the profile tables from index 2
        // onward, so the array holds two more entries than there are tables.
        ConstraintParameter[] parameters = new ConstraintParameter[cpProfiles.length + 2];
        parameters[0] = cpTolerance;
        parameters[1] = cpAllCombinations;
        for (int i = 0; i < cpProfiles.length; i++)
        {
            parameters[i + 2] = cpProfiles[i];
        }
        return parameters;
    }

    protected void initUiComponents()
    {
        for (int i = 0; i < cpProfiles.length; i++)
        {
            DefaultTableParameterModel tableModel = cpProfiles[i].getTableModel();
            int columnCount = tableModel.getColumnCount();
            String[] parameterNames = cpProfiles[i].type.getParameterNameKeys();
            for (int j = 0; j < columnCount; j++)
            {
                // Columns whose parameter name key contains "Slope" are edited as plain doubles,
                // and all others as lengths. This relies on each table having one column per
                // parameter name key.
                if (parameterNames[j].indexOf(SLOPE) == -1)
                {
                    tableModel.setColumnClass(j, LengthFormat.class);
                }
                else
                {
                    tableModel.setColumnClass(j, Double.class);
                }
            }
        }
        // The filter is built here as well, because the settings UI can be set up before any
        // evaluation.
        initEntityFilter();
    }

    /**
     * Keys of the profile table parameters are resolved from the profile resources.
     */
    @Override
    public String getString(String key)
    {
        // Keys of the nested profile tables carry the "APR." prefix. The text after it, up to
        // ".COLUMN_NAME", ".COLUMN_TOOLTIP" or ".DESCRIPTION", is looked up in the profile
        // resources, and ".DESCRIPTION" is turned into ".NAME". For example, "APR.T.COLUMN_NAME"
        // becomes "T" and "APR.T.DESCRIPTION" becomes "T.NAME". Any other key goes to the
        // superclass.
        final int prefixIndex = key.indexOf(RES_PREFIX);
        if (prefixIndex >= 0)
        {
            int beginIndex = prefixIndex + RES_PREFIX.length();
            int endIndex = key.indexOf(".COLUMN_NAME");
            String postFix = "";
            if (endIndex == -1)
            {
                endIndex = key.indexOf(".COLUMN_TOOLTIP");
            }
            if (endIndex == -1)
            {
                endIndex = key.indexOf(".DESCRIPTION");
                if (endIndex >= 0)
                {
                    postFix = ".NAME";
                }
            }
            if (endIndex == -1)
            {
                endIndex = key.length();
            }
            key = key.substring(beginIndex, endIndex);
            key += postFix;
            return Profile.getResources().getString(key);
        }
        return super.getString(key);
    }

    /**
     * Returns true only when the current model holds at least one entity accepted by the
     * column/beam/member/pile filter.
     */
    public boolean isEvaluationPossible()
    {
        initEntityFilter();
        SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // The filter must exist before this call, which is why initEntityFilter runs first.
        SEntity entity = currentModel.find(SEntity.class, checkedClassesFilter);
        return entity != null;
    }
    
    public String getIrrelevantComment()
    {
        initEntityFilter();
        Set<Class<? extends Entity>> classes = checkedClassesFilter.getClasses();
        // The comment is built from the same classes the filter accepts.
        return ConstraintUtils.getCommonIrrelevantComment(classes.toArray(new Class[classes.size()]));
    }

    @SuppressWarnings("unchecked")
    protected Class<? extends Entity> getCheckedClass()
    {
        // Only the declared checked class; the entities actually visited come from
        // checkedClassesFilter.
        return SElement.class;
    }

    @Override
    public void initEntityFilter()
    {
        // Built lazily because the field is null both after construction and after
        // deserialization.
        if (checkedClassesFilter == null)
        {
            checkedClassesFilter =
                    new CheckedClassesFilter(new Class[] {SColumn.class, SBeam.class, SMember.class, SPile.class});
        }
    }

    
    public EntityFilterInterface getEntityFilter()
    {
        return checkedClassesFilter;
    }

    public void check(Entity entity)
    {
        // The cast requires every entity the filter lets through to be an SElement.
        SElement element = (SElement) entity;
        Extrusion extrusion = GeomUtils.getGeometry(element, Extrusion.class);
        if (extrusion == null)
        {
            // An element without an extrusion gets a wrong-geometry problem, and its profile is
            // not examined.
            createWrongGeometryTypeProblem(element);
        }
        else
        {
            Profile profile = extrusion.profile.getProfile();
            if (profile instanceof ParametricProfile)
            {
                ParametricProfile parametricProfile = (ParametricProfile) profile;
                ParametricProfileParameter tableParameter = getTableParameter(parametricProfile);
                // A parametric profile whose type has no table passes without a problem. Profiles
                // that are neither parametric nor arbitrary are also left unreported.
                if (tableParameter != null)
                {
                    // for the correct profile type
                    checkParametricProfile(element, parametricProfile, tableParameter);
                }
            }
            else if (profile instanceof ArbitraryProfile)
            {
                ArbitraryProfile arbitraryProfile = (ArbitraryProfile) profile;
                createWrongProfileTypeProblem(element, arbitraryProfile);
            }
        }
    }
    
    private void createWrongProfileTypeProblem(SElement element, ArbitraryProfile profile)
    {
        // The problem key joins the category constant with the element class and its type text, so
        // each class and type pair gets its own key.
        final Problem problem =
                createProblem(ARBITRARY_PROFILE + element.getClass() + element.getType(true), IssueSeverity.MINOR);
        problem.setName(SEntity.getLocalizedClassName(element.getClass()) + " (" + element.getType(true) + ")");
        problem.addEntity(element);

        problem.setGeneratedComment(getString("WrongProfileType.COMMENT"));

        final ProblemCategory category = getCategory(ARBITRARY_PROFILE);
        category.setName(getString("WrongProfileType.CATEGORY.NAME"));
        category.addIssue(problem);
    }
    
    private ParametricProfileParameter getTableParameter(ParametricProfile parametricProfile)
    {
        ParametricProfileParameter tableParameter = null;
        // Linear search that stops at the first table whose type is the same instance as the
        // profile's type, and returns null when none matches.
        for (int i = 0; i < cpProfiles.length && tableParameter == null; i++)
        {
            if (cpProfiles[i].type == parametricProfile.getParametricProfileType())
            {
                tableParameter = cpProfiles[i];
            }
        }
        return tableParameter;
    }
    
    /**
     * Passes when, for every column, the profile value lies within tolerance of some non-zero cell
     * in that column, whichever row the cell is in. An empty table passes, and a column holding
     * only null or zero cells is ignored. With rows (200, 100) and (300, 150) and a tolerance of
     * 1, profile (300, 100) passes here but fails the row check.
     */
    private boolean checkParametricProfileByColumns(
            
        SElement element,
        ParametricProfile parametricProfile,
        ParametricProfileParameter tableParameter)
    {
        TableModel tableModel = tableParameter.getTableModel();
        int rowCount = tableModel.getRowCount();
        int columnCount = tableModel.getColumnCount();
        if (rowCount == 0)
        {
            return true;
        }
        boolean matches = true;
        // Stops at the first column that has values but none within tolerance.
        for (int column = 0; column < columnCount && matches; column++)
        {
            boolean columnMatches = false;
            boolean columnHasValue = false;
            for (int row = 0; row < rowCount && !columnMatches; row++)
            {
                Object tableNumber = tableModel.getValueAt(row, column);
                if (tableNumber == null)
                {
                    continue;
                }
                double tableValue = ((Number) tableNumber).doubleValue();
                if (tableValue == 0.0d)
                {
                    continue;
                }
                columnHasValue = true;
                Number profileNumber = parametricProfile.getParameterValue(column);
                // A missing profile value never sets columnMatches, so it fails any column that
                // has a non-zero cell.
                if (profileNumber != null)
                {
                    double profileValue = profileNumber.doubleValue();
                    // Inclusive bound: a difference equal to the tolerance still matches.
                    if (Math.abs(profileValue - tableValue) <= cpTolerance.getDoubleValue())
                    {
                        columnMatches = true;
                    }
                }
            }
            // A column with no usable cell cannot fail the profile.
            matches = !columnHasValue || columnMatches;
        }
        return matches;
    }
    
    /**
     * Passes when some single row has every non-zero, non-null cell within tolerance of the
     * matching profile value. A row made only of null or zero cells therefore accepts any profile.
     */
    private boolean checkParametricProfileByRows(
            
        SElement element,
        ParametricProfile parametricProfile,
        ParametricProfileParameter tableParameter)
    {
        TableModel tableModel = tableParameter.getTableModel();
        int rowCount = tableModel.getRowCount();
        int columnCount = tableModel.getColumnCount();
        // An empty table is accepted up front, so the loop is skipped.
        boolean matches = (rowCount == 0);
        for (int row = 0; row < rowCount && !matches; row++)
        {
            boolean rowMatches = true;
            for (int column = 0; column < columnCount && rowMatches; column++)
            {
                Object tableNumber = tableModel.getValueAt(row, column);
                if (tableNumber == null)
                {
                    continue;
                }
                double tableValue = ((Number) tableNumber).doubleValue();
                if (tableValue == 0.0d)
                {
                    continue;
                }
                Number profileNumber = parametricProfile.getParameterValue(column);
                if (profileNumber != null)
                {
                    double profileValue = profileNumber.doubleValue();
                    // Strict comparison, so a difference equal to the tolerance is still accepted,
                    // the same as the column check.
                    if (Math.abs(profileValue - tableValue) > cpTolerance.getDoubleValue())
                    {
                        rowMatches = false;
                    }
                }
                else
                {
                    // A profile without a value for a column that this row constrains cannot match
                    // the row.
                    rowMatches = false;
                }
            }
            // Overwritten for each row; the loop ends at the first row that matches.
            matches = rowMatches;
        }
        return matches;
    }
    
    private void checkParametricProfile(
            
        SElement element,
        ParametricProfile parametricProfile,
        ParametricProfileParameter tableParameter)
    {
        boolean matches = false;
        if (cpAllCombinations.getBooleanValue())
        {
            // each parameter may match a value in any row
            matches = checkParametricProfileByColumns(element, parametricProfile, tableParameter);
        }
        else
        {
            // all parameters must match the same row
            matches = checkParametricProfileByRows(element, parametricProfile, tableParameter);
        }
        if (!matches)
        {
            // element did not pass (problem found)
            StringBuilder params = new StringBuilder();
            ParametricProfileTypes profileType = parametricProfile.getParametricProfileType();
            String[] names = profileType.getLocalizedParameterNames();
            String[] values = parametricProfile.getFormattedParameterValues();
            for (int i = 0; i < values.length; i++)
            {
                params.append(names[i]).append(": ");
                params.append(values[i] != null ? values[i] : "-").append("\n");
            }

            final Problem problem =
                    createProblem(NON_MATCHING_PROFILE + element.getClass() + params, IssueSeverity.NORMAL);
            String problemName = SEntity.getLocalizedClassName(element.getClass()) + ", " + profileType;
            // The profile's own name is appended only when it is non-empty.
            if (parametricProfile.getName() != null && parametricProfile.getName().length() > 0)
            {
                problemName += " (" + parametricProfile.getName() + ")";
            }
            problem.setName(problemName);
            problem.addEntity(element);
            // The comment receives the parameter list and the name of the table the profile was
            // checked against.
            Object[] args = new Object[] {params, tableParameter.getName()};
            problem.setGeneratedComment(getString("NonMatchingProfile.COMMENT", args));

            final ProblemCategory category = getCategory(NON_MATCHING_PROFILE);
            category.setName(getString("NonMatchingProfile.CATEGORY.NAME"));
            category.addIssue(problem);
        }
    }
    
    private void createWrongGeometryTypeProblem(SElement element)
    {
        GEntity geometry = element.getGeometry();
        // A mapped geometry is replaced by its source, so the problem names the class of the
        // underlying geometry.
        if (geometry instanceof MappedGeometry)
        {
            final MappedGeometry mappedGeometry = (MappedGeometry) geometry;
            geometry = mappedGeometry.getSource();
        }

        // Without geometry the report falls back to the GEntity class, which keeps the key and the
        // name non-null.
        final Class<? extends GEntity> geometryClass = geometry != null ? geometry.getClass() : GEntity.class;
        final Problem problem = createProblem(WRONG_GEOMETRY + geometryClass, IssueSeverity.NORMAL);
        final Object[] args = new Object[] {SEntity.getLocalizedClassName(geometryClass)};
        problem.setName(getString("WrongGeometryType.NAME", args));
        problem.setGeneratedComment(getString("WrongGeometryType.COMMENT", args));
        problem.addEntity(element);

        final ProblemCategory category = getCategory(WRONG_GEOMETRY);
        category.setName(getString("WrongGeometryType.CATEGORY.NAME"));
        category.addIssue(problem);
    }
    
    /**
     * Table of allowed values for one parametric profile type. Its key is "APR." plus the type
     * key, and its columns come from the type's parameter name keys. The stored type is what
     * getTableParameter and readObject match on.
     */
    private static class ParametricProfileParameter extends TableParameter
    {
        private static final long serialVersionUID = 7139728995836321328L;
        private static final String RES_PREFIX = "APR.";

        private ParametricProfileParameter(
            
            AllowedProfilesRule rule,
            ParametricProfileTypes type)
        {
            super(rule, RES_PREFIX + type.getKey(), type.getParameterNameKeys());
            this.type = type;
        }

        private final ParametricProfileTypes type;
    }
    
    /**
     * One tolerance applies to every column of every table, slope columns included.
     */
    private final LengthMeasureParameter cpTolerance = new LengthMeasureParameter(this, CP_TOLERANCE);
    
    private BooleanParameter cpAllCombinations = new BooleanParameter(this, CP_ALL_COMBINATIONS);
    
    /**
     * Follows ALL_TYPES order for a fresh rule; after readObject, any added types follow the saved
     * ones.
     */
    private ParametricProfileParameter cpProfiles[];
    
    /**
     * Shared with the nested table class, so getString recognizes the keys those tables produce.
     */
    private static final String RES_PREFIX = ParametricProfileParameter.RES_PREFIX;
    
    private static final String CP_TOLERANCE = "cpTolerance";
    
    private static final String CP_ALL_COMBINATIONS = "cpAllCombinations";
        
    private static final String WRONG_GEOMETRY = "WRONG_GEOMETRY";
    
    private static final String NON_MATCHING_PROFILE = "NON_MATCHING_PROFILE";
    
    private static final String ARBITRARY_PROFILE = "ARBITRARY_PROFILE";
    
    /**
     * Matched as a substring of the parameter name keys in initUiComponents.
     */
    private static final String SLOPE = "Slope";
    
    private transient CheckedClassesFilter checkedClassesFilter = null;
    
    private static final long serialVersionUID = 4283710273384012906L;
}
