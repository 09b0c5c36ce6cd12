/*
 * Compares, for each location value, how many components of two user-named sets share that value
 * against a required ratio. check groups every entity matching the first filter by the string
 * value of the location property. postCheck then queries the model for entities matching the
 * second filter and groups them the same way. For each first-set location it cross-multiplies the
 * counts with the configured ratio and applies the chosen number operator; failures give a
 * wrong-ratio issue, and location values found only in the second set give a separate issue each.
 * The two multimaps are created in preCheck, filled in check and postCheck, and nulled at the end
 * of postCheck, so calls must come in that order.
 */
package com.renlerex.constraints.construction.relativenumberrule;

import com.google.common.collect.HashMultimap;
import com.lowagie.text.html.HtmlEncoder;
import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.IntegerParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.PropertyParameter;
import com.renlerex.sae.greenox.StringParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.OperatorInterface;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.tasks.ComponentVisualizationTask;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.vecmath.Color3f;

/**
 * Rule that checks if the ratio of number of components of two different filters matches a given
 * rule.
 */
public final class RelativeNumberRule
    extends RuleLogic
{
    /**
     * The name() of each constant is the key used to create and look up the matching control
     * parameter. Each side has a set name, a ratio count and a filter, with the operator between
     * the sides and the location property last.
     */
    enum Parameters
    {
        rpComponentSet1,
        rpComponentCount1,
        rpFilterParameter1,
        rpOperator,
        rpComponentSet2,
        rpComponentCount2,
        rpFilterParameter2,
        rpLocation
    }

    /**
     * These hold the control parameters once initialize has assigned them at its end. Every other
     * method reads these fields, so initialize must run before anything else.
     */
    private StringParameter rpComponentSet1 = null;
    private IntegerParameter rpComponentCount1 = null;
    private FilterParameter rpFilterParameter1 = null;
    private EnumerationParameter rpOperator = null;
    private StringParameter rpComponentSet2 = null;
    private IntegerParameter rpComponentCount2 = null;
    private FilterParameter rpFilterParameter2 = null;
    private PropertyParameter rpLocation = null;
    /**
     * Created on the first getSettingsPanel call and returned on every later call.
     */
    private RelativeNumberRuleSettingsPanel panel; // Settings panel

    /**
     * These map a location value to the entities of the first set and of the second set. Being a
     * HashMultimap, each entity is kept once per key, so adding it twice changes nothing.
     */
    private transient HashMultimap<String, SEntity> propertiesComponentset1_Map = null;
    private transient HashMultimap<String, SEntity> propertiesComponentset2_Map = null;

    /**
     * Files the entity under the string value of its location property. When no location property
     * is chosen, nothing is recorded, so the entity takes no part in the comparison.
     */
    private void mapPropertyValueAndComponentMatchingTheProperty(
            SEntity entity,
            HashMultimap<String, SEntity> propertiesComponentSet)
    {
        // Property reference points to the property in a SEntity
        PropertyReference propRef = rpLocation.getPropertyReference();

        if (propRef != null) {
            // Group the entity by the value of its location property.
            String propertyKey = propRef.getStringValue(entity);
            propertiesComponentSet.put(propertyKey, entity);
        }
    }

    @Override
    public void initialize()
    {
        // ------------------ Create Parameters ------------------ //

        if (getControlParameter(Parameters.rpComponentSet1.name()) == null) {
            createStringParameter(Parameters.rpComponentSet1.name());
        }

        if (getControlParameter(Parameters.rpComponentCount1.name()) == null) {
            createIntegerParameter(Parameters.rpComponentCount1.name());
        }

        if (getControlParameter(Parameters.rpFilterParameter1.name()) == null) {
            FilterParameter rpFilterParam_1 =
                createFilterParameter(Parameters.rpFilterParameter1.name());
            // A newly created filter parameter starts with one filter on SSpace, so both sets
            // default to spaces until the user changes them; the same applies to the second filter
            // below.
            rpFilterParam_1.setValue(createSimpleFilters(SSpace.class));
        }

        if (getControlParameter(Parameters.rpOperator.name()) == null) {
            // The enumeration is offered the keys of Operators.NUMBER_OPERATORS, in that array's
            // order.
            createEnumerationParameter(
                Parameters.rpOperator.name(),
                getOperatorNames(Operators.NUMBER_OPERATORS),
                false);
        }

        if (getControlParameter(Parameters.rpComponentSet2.name()) == null) {
            createStringParameter(Parameters.rpComponentSet2.name());
        }

        if (getControlParameter(Parameters.rpComponentCount2.name()) == null) {
            createIntegerParameter(Parameters.rpComponentCount2.name());
        }

        if (getControlParameter(Parameters.rpFilterParameter2.name()) == null) {
            FilterParameter rpFilterParam_2 =
                createFilterParameter(Parameters.rpFilterParameter2.name());
            rpFilterParam_2.setValue(createSimpleFilters(SSpace.class));
        }

        // Property parameter to indicate where the error is e.g Room or Storey
        if (getControlParameter(Parameters.rpLocation.name()) == null) {
            createPropertyParameter(Parameters.rpLocation.name());
        }

        // ------------------ Assign Parameters ------------------ //

        rpComponentSet1 = (StringParameter) getControlParameter(Parameters.rpComponentSet1.name());
        rpComponentCount1 = (IntegerParameter) getControlParameter(
            Parameters.rpComponentCount1.name());
        rpFilterParameter1 = (FilterParameter) getControlParameter(
            Parameters.rpFilterParameter1.name());
        rpOperator = (EnumerationParameter) getControlParameter(Parameters.rpOperator.name());
        // The renderer turns each stored key into its operator before display; see
        // OperatorLisRenderer.
        rpOperator.setRenderer(OperatorLisRenderer.INSTANCE);

        rpComponentSet2 = (StringParameter) getControlParameter(Parameters.rpComponentSet2.name());
        rpComponentCount2 = (IntegerParameter) getControlParameter(
            Parameters.rpComponentCount2.name());
        rpFilterParameter2 = (FilterParameter) getControlParameter(
            Parameters.rpFilterParameter2.name());
        rpLocation = (PropertyParameter) getControlParameter(Parameters.rpLocation.name());

        // This runs on every initialize, so the operator parameter's value is set again from
        // Operators.NUMBER_OPERATORS even when the parameter already existed.
        updateOperators();
    }

    /**
     * Fills the operator parameter with the names of the number operators.
     */
    private void updateOperators()
    {
        Vector<String> operators = new Vector<String>(
            Arrays.asList(getOperatorNames(Operators.NUMBER_OPERATORS)));

        rpOperator.setValue(operators);
    }

    /**
     * Renderer to display operator correctly
     */
    private static class OperatorLisRenderer
        extends DefaultListCellRenderer
    {
        /**
         * The serial version UID for serialization
         */
        private static final long serialVersionUID = 1L;

        /**
         * A single shared renderer, installed on the operator parameter in initialize.
         */
        static OperatorLisRenderer INSTANCE = new OperatorLisRenderer();

        @Override
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {

            // List entries are operator key strings. Converting them with Operators.valueOf hands
            // the default renderer the operator itself, whose text it then shows instead of the
            // raw key.
            if (value instanceof String) {
                value = Operators.valueOf(value.toString());
            }

            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    // create simple filter with input filter class
    private Vector<ClassAndPropertyFilter> createSimpleFilters(Class<SSpace> spaceComponentClass)
    {
        // Returns a one-element list holding a filter restricted to the given class, with nothing
        // else set.
        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
        ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
        filter.setClazz(spaceComponentClass);
        filters.add(filter);

        return filters;
    }

    /**
     * Obtain Names of the Input Operators
     * 
     * @param operators the operators whose keys are returned
     * @return String array of Names of the Input Operators
     */
    private String[] getOperatorNames(OperatorInterface[] operators)
    {
        // The output keeps the input order with one key per operator, so an empty input gives an
        // empty array.
        String[] operNames = new String[operators.length];
        for (int i = 0; i < operators.length; i++)
        {
            operNames[i] = operators[i].getKey();
        }
        return operNames;
    }

    // ------------------ Constraint Settings Panel ------------------ //

    @Override
    public ConstraintSettingsPanel getSettingsPanel()
    {
        if (panel == null) {
            panel = new RelativeNumberRuleSettingsPanel(this, this);
        }

        return panel;
    }

    @Override
    public Class<? extends Entity> getCheckedClass()
    {
        // To indicate its checking against SEntities
        return SEntity.class;
    }

    @Override
    public EntityFilterInterface getEntityFilter()
    {
        // Only components matching the ComponentSet1 filter are checked.
        return rpFilterParameter1.getFilter();
    }

    @Override
    public EvaluationPossibleState isEvaluationPossible()
    {
        // Following part checks if the input has relevant values in them for all the Parameters:
        // ComponentSet1 name
        // ComponentSet2 name
        // ComponentSet1 count
        // ComponentSet2 count
        // ComponentSet1 filter
        // ComponentSet2 filter
        // and if both the filters are not empty filter string.
        String nameOfComponentSet1 = rpComponentSet1.getValueAsString();
        String nameOfComponentSet2 = rpComponentSet2.getValueAsString();

        // Checks run in order and stop at the first failure: blank set names first, then
        // non-positive counts, then empty filters.
        if ((nameOfComponentSet1.length() == 0) || (nameOfComponentSet2.length() == 0)) {
            return new EvaluationPossibleState(false, getString("ComponentSet.IrrelevantComment"));
        }

        // Counts must be at least 1. postCheck multiplies them into both sides of the comparison,
        // and a count of 0 would make that side 0 for every location.
        if ((rpComponentCount1.getIntValue() <= 0) || (rpComponentCount2.getIntValue() <= 0)) {
            return new EvaluationPossibleState(
                false,
                getString("ComponentCount.IrrelevantComment"));
        }

        Collection<ClassAndPropertyFilter> filtersRpFilterParameter1 =
            new ArrayList<ClassAndPropertyFilter>();
        rpFilterParameter1.getFilters(filtersRpFilterParameter1);

        Collection<ClassAndPropertyFilter> filtersRpFilterParameter2 =
            new ArrayList<ClassAndPropertyFilter>();
        rpFilterParameter2.getFilters(filtersRpFilterParameter2);

        // A filter parameter with no filters counts as empty. Each empty side adds its set name in
        // single quotes, so the message names one set or both.
        boolean rpFpParam1IsEmpty = filtersRpFilterParameter1.size() == 0;
        boolean rpFpParam2IsEmpty = filtersRpFilterParameter2.size() == 0;

        Collection<String> listOfCompSetNames = new ArrayList<String>();

        if (rpFpParam1IsEmpty) {
            listOfCompSetNames
                .add(ConstraintUtils.getStringWithSingleQuotations(nameOfComponentSet1));
        }
        if (rpFpParam2IsEmpty) {
            listOfCompSetNames
                .add(ConstraintUtils.getStringWithSingleQuotations(nameOfComponentSet2));
        }

        if (!listOfCompSetNames.isEmpty()) {
            Object args = ConstraintUtils.collectionToString(listOfCompSetNames, false);
            return new EvaluationPossibleState(
                false,
                getString("rpFilterParameterCount.IrrelevantComment", new Object[] { args }));
        }
        // When evaluation is possible, no comment is given.
        return new EvaluationPossibleState(true, null);
    }

    @Override
    public void preCheck()
    {
        // New maps for each run: check fills the first, postCheck the second.
        propertiesComponentset1_Map = HashMultimap.<String, SEntity> create();
        propertiesComponentset2_Map = HashMultimap.<String, SEntity> create();
    }

    @Override
    public void check(Entity entity)
    {
        // Rule deals with Location property and the ComponentSet1. Going through and map the
        // property values matching ComponentSet1.
        mapPropertyValueAndComponentMatchingTheProperty((SEntity) entity, propertiesComponentset1_Map);
    }

    @Override
    public void postCheck()
    {

        propertiesComponentset2_Map.clear();

        // Property reference points to the property in a SEntity
        PropertyReference propRef = rpLocation.getPropertyReference();

        // Get the entities of the model matching the ComponentSet2 filter.
        Enumeration<SEntity> entities = getTargetModel().getEntities(
            SEntity.class,
            rpFilterParameter2.getFilter());

        // Second-set entities come from a direct model query with the second filter, not from
        // check, so they need not match the first filter. With no location property chosen, every
        // entity is skipped and this map stays empty.
        while (entities.hasMoreElements()) {
            SEntity entity = entities.nextElement();
            if (propRef != null) {
                String propertyKey = propRef.getStringValue(entity);
                propertiesComponentset2_Map.put(propertyKey, entity);
            }
        }

        int componentCount_1 = rpComponentCount1.getIntValue();

        int componentCount_2 = rpComponentCount2.getIntValue();

        // Only location values present in the first set are compared here. Values seen only in the
        // second set are handled after this loop.
        for (String key : propertiesComponentset1_Map.keySet()) {
            Set<SEntity> set1 = propertiesComponentset1_Map.get(key);
            int amountOfComponentWithProperty_1 = set1.size();

            // For a location missing from the second set, the multimap's get returns an empty set,
            // so the second amount is 0.
            Set<SEntity> set2 = propertiesComponentset2_Map.get(key);
            int amountOfComponentWithProperty_2 = set2.size();

            // Cross-multiplication compares amount1/amount2 with count1/count2 without division,
            // which holds because both counts are positive. Example: a required ratio of 1 to 2
            // (count1 = 1, count2 = 2) and a location with 3 first-set and 5 second-set components
            // gives numerator1 = 2 × 3 = 6 and numerator2 = 1 × 5 = 5. With Equals, 6 ≠ 5 fails
            // and an issue is raised, while 3 and 6 would give 6 and 6 and pass.
            int numerator1 = componentCount_2 * amountOfComponentWithProperty_1;
            int numerator2 = componentCount_1 * amountOfComponentWithProperty_2;

            // The selected operator key is read for every location and mapped back to an operator
            // with Operators.valueOf.
            String selected = (String) rpOperator.getEnumValue().getSelectedItem();
            Operators operator = Operators.valueOf(selected);

            boolean comparisonSuccesFull = operator.accept(numerator1, numerator2);

            if (!comparisonSuccesFull) {
                // On failure, the operator key is swapped for its localized text for use in the
                // description. A key not listed here is passed on unchanged.
                switch (selected) {
                    case "Operators.Equals":
                        selected = getString("Operators.Equals");
                        break;

                    case "Operators.GreaterThan":
                        selected = getString("Operators.GreaterThan");
                        break;

                    case "Operators.SmallerThan":
                        selected = getString("Operators.SmallerThan");
                        break;

                    case "Operators.AtLeast":
                        selected = getString("Operators.AtLeast");
                        break;

                    case "Operators.AtMost":
                        selected = getString("Operators.AtMost");
                        break;

                    case "Operators.NotEquals":
                        selected = getString("Operators.NotEquals");
                        break;
                }

                createIssueforWrongRatioBetweenSet_1_Aand_Set_2_Components(
                    componentCount_1,
                    componentCount_2,
                    key,
                    amountOfComponentWithProperty_1,
                    amountOfComponentWithProperty_2,
                    selected);
            }
        }

        // These are location values held by second-set entities but by no first-set entity; each
        // one gets a MINOR issue of its own.
        HashSet<String> set2Keys = new HashSet<String>(propertiesComponentset2_Map.keySet());
        set2Keys.removeAll(propertiesComponentset1_Map.keySet());

        if (!set2Keys.isEmpty()) {
            createIssueCompSet2DoesNotHaveCorrespondingValuesInCompSet1(set2Keys);
        }

        // The maps are dropped after reporting, so a later check or postCheck without a fresh
        // preCheck would find them null.
        propertiesComponentset1_Map = null;
        propertiesComponentset2_Map = null;
    }

    /**
     * For each location value found only in the second set, one problem lists that value's
     * second-set entities. It goes into a category named after the first set.
     */
    private void createIssueCompSet2DoesNotHaveCorrespondingValuesInCompSet1(HashSet<String> set2Keys)
    {
        for (String key : set2Keys) {
            int nrOfComponents = propertiesComponentset2_Map.get(key).size();

            // The "NON_MATCHING" prefix is shared with the wrong-ratio problem and is followed by
            // the location value.
            Problem problem = createProblem("NON_MATCHING" + key, IssueSeverity.MINOR);

            HashSet<String> locations = new HashSet<String>();

            // Add entities to problem and collect their locations
            PropertyReference propRef = rpLocation.getPropertyReference();
            Set<SEntity> entities = propertiesComponentset2_Map.get(key);
            for (SEntity sEntity : entities) {
                problem.addEntity(sEntity);
                if (propRef != null) {
                    locations.add(HtmlEncoder.encode(propRef.getStringValue(sEntity)));
                }
            }

            // Only the first collected location is shown. All entities under one key were grouped
            // by that same string value, so the set holds that one HTML-encoded string.
            Object[] problemName = { rpComponentSet1.getValueAsString(), locations.iterator().next() };
            Object[] problemDescription = { nrOfComponents, rpComponentSet1.getValueAsString(), rpComponentSet2.getValueAsString(), locations.iterator().next() };

            String name = getString(
                "Problem.NonMatchingComponentInLocation.NAME",
                problemName);
            String description = getString(
                "Problem.NonMatchingComponentInLocation.Description",
                problemDescription);

            problem.setName(name);
            problem.setGeneratedComment(description);

            // The category lookup key is the localized name plus this fixed suffix, so all such
            // problems with the same first-set name share one category.
            String categoryKey = "MISSING_COMPONENT_SET1";
            String categoryName = getString(
                "CategoryName.MISSING_COMPONENT_SET1",
                new Object[] { rpComponentSet1.getValueAsString() });

            ProblemCategory category = getCategory(categoryName + categoryKey);
            category.setName(categoryName);
            category.addIssue(problem);
        }
    }

    /**
     * Builds a wrong-ratio problem. First-set entities are added as normal entities and second-set
     * entities as information entities, plus the location entity when the location property holds
     * an entity.
     */
    private void createIssueforWrongRatioBetweenSet_1_Aand_Set_2_Components(
            int componentCount_1,
            int componentCount_2,
            String key,
            int amountOfComponentWithProperty_1,
            int amountOfComponentWithProperty_2,
            String selected)
    {
        Problem problem = createProblem("NON_MATCHING" + key, IssueSeverity.MINOR);

        HashSet<String> locations = new HashSet<String>();

        // Add entities to problem, ComponentSet2 entities as information entities
        Set<SEntity> entities1 = propertiesComponentset1_Map.get(key);
        Set<SEntity> entities2 = propertiesComponentset2_Map.get(key);
        // Starting the helper with null makes it take the first location value that is itself an
        // entity. Only that entity's display name enters locations.
        SEntity locationEntity = addEntitiesToProblem(problem, entities1, null, locations);

        addEntitiesOfSet2AsInformationComponentsToProblem(problem, entities2);

        if (locationEntity != null) {
            problem.addEntity(locationEntity);
        }

        // Locations are joined with commas. The result is wrapped in the localized
        // "Problem.Location" text only when the set is non-empty and its first element is not
        // "[]".
        String location = StringUtils.toString(locations, ",");

        if ((locations.size() > 0) && !locations.iterator().next().equals("[]")) {
            location = getString("Problem.Location", new Object[] { location });
        }

        Object[] problemName = { rpComponentSet1.getValueAsString(), rpComponentSet2.getValueAsString(), location };

        // This order has to match the localized template: the two set names, the two amounts, the
        // location, the operator text, the two ratio counts, then the sizes of both entity sets,
        // which equal the two amounts.
        Object[] problemDescription = { rpComponentSet1.getValueAsString(),
                                        rpComponentSet2.getValueAsString(),
                                        amountOfComponentWithProperty_1,
                                        amountOfComponentWithProperty_2,
                                        location,
                                        selected,
                                        componentCount_1,
                                        componentCount_2,
                                        entities1.size(),
                                        entities2.size() };

        String name = getString("Problem.WrongRatio.Name", problemName);

        String description = getString("Problem.WrongRatio.Description", problemDescription);

        problem.setName(name);
        problem.setGeneratedComment(description);

        addEntitiesToProblem(problem, entities1);
        addEntitiesOfSet2AsInformationComponentsToProblem(problem, entities2);

        // Category name and lookup key are the same localized text built from the location
        // property reference, so all wrong-ratio problems for one location property share a
        // category.
        ProblemCategory category = getCategory(
            getString("CategoryName.Location", new Object[] { rpLocation.getPropertyReference() }));
        category.setName(
            getString("CategoryName.Location", new Object[] { rpLocation.getPropertyReference() }));
        category.addIssue(problem);
    }

    /**
     * When the location value is an entity, that entity's display name is added. Otherwise
     * its HTML-encoded string value is added, and only when it is non-empty.
     */
    private HashSet<String> addLocationInfo(SEntity sEntity, HashSet<String> locations)
    {

        // Collect the location name of the entity
        PropertyReference propRef = rpLocation.getPropertyReference();

        if (propRef != null) {
            Object value = propRef.getValue(sEntity);
            if (value instanceof SEntity) {
                locations.add(((SEntity) value).getDisplayName());
            } else {
                String location = propRef.getStringValue(sEntity);
                if ((location != null) && (location.length() > 0)) {
                    locations.add(HtmlEncoder.encode(location));
                }
            }
        }
        // Returns the same set it was given, after at most one addition.
        return locations;
    }

    // Adds entities of ComponentSet2 to the Problem as an information entity.
    private void addEntitiesOfSet2AsInformationComponentsToProblem(
            Problem problem,
            Set<SEntity> entities)
    {
        // Each second-set entity is added and then marked INFORMATION; visualize later uses that
        // mark to draw it apart from the issue components.
        for (SEntity sEntity : entities) {
            // Add entities to problem, assigning different color
            problem.addEntity(sEntity);

            // Assign information decision status.
            problem.assignDecisionState(sEntity, DecisionState.INFORMATION);
        }

    }

    // Adds entities of ComponentSet1 to the Problem
    private SEntity addEntitiesToProblem(
            Problem problem,
            Set<SEntity> entities,
            SEntity locationEntity,
            HashSet<String> locations)
    {
        // The location entity is looked for only until one is found. After that, later entities
        // are just added, so this adds at most one entry to locations.
        for (SEntity sEntity : entities) {
            // Add entity to problem
            problem.addEntity(sEntity);

            // Find the location entity from the location property
            PropertyReference propRef = rpLocation.getPropertyReference();

            if ((propRef != null) && (locationEntity == null)) {
                Object loc = propRef.getValue(sEntity);
                if (loc instanceof SEntity) {
                    locationEntity = (SEntity) loc;
                    addLocationInfo(sEntity, locations);
                }
            }
        }
        return locationEntity;
    }

    // Adds all the entities to the problem
    private void addEntitiesToProblem(Problem problem, Set<SEntity> entities)
    {
        // Since the input is a Set, each entity is added once per call.
        for (SEntity sEntity : entities) {
            // Add entity to problem
            problem.addEntity(sEntity);
        }

    }

    // Create a visualization when individual issue is clicked
    @Override
    public void visualize(Problem problem, VisualizerInterface visualizer)
    {

        // All involved components
        Collection<Entity> issueComponents = problem.getAllInvolvedEntities();

        // Information components
        Set<Entity> infoComponents = problem.getForInformationEntities();

        // Remove information components so they are visualized separately.
        issueComponents.removeAll(infoComponents);

        // create visualization for issue components.
        ComponentVisualizationTask ct1 =
            new ComponentVisualizationTask(issueComponents, new Color3f(0.6f, 0.4f, 1f));
        // The information entities were removed from the involved collection above, so this task
        // draws only the remaining issue components, in the colour (0.6, 0.4, 1).
        visualizer.visualize(ct1);

        // create visualization for the information components.
        ComponentVisualizationTask ct2 =
            new ComponentVisualizationTask(infoComponents, new Color3f(1f, 0.4f, 1f));
        // The information entities are drawn by their own task in the colour (1, 0.4, 1).
        visualizer.visualize(ct2);

    }
}
