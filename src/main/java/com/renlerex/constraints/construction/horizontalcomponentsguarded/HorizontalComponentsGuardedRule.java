/*
 * Checks each horizontal component picked by a filter for edges that lack a guard and records one
 * problem per kind of gap found. initialize creates the nine control parameters if they are
 * missing and caches them. preCheck makes a new FallingGuardFinder and copies the parameter values
 * into the shared params object, so it must run before check, which reads the finder. For each
 * SEntity, check asks the finder for its lacking guards and turns each into a Problem whose
 * comment shows the configured limit beside the measured value. visualize recomputes the finding
 * from the entity id and category stored in the problem key, then draws the failing polylines in
 * red.
 */
package com.renlerex.constraints.construction.horizontalcomponentsguarded;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SRailing;
import com.renlerex.sae.renlerex.construction.SRamp;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleLogic;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Color3f;

/**
 * For one or more horizontal components (e.g. slabs, ground or stairs) in the model, it checks
 * that there are vertical components (walls or railings) surrounding their edges and creates a
 * problem where such is not the case for some edge of a horizontal component.
 *
 */
public final class HorizontalComponentsGuardedRule extends RuleLogic {

    /**
     * Default category key, used for every LackingGuardType that the static block does not give
     * its own key.
     */
    private static final String MISSING_GUARD_CATEGORY = "MissingGuard";

    /**
     * Category keys are used three ways: as the category id, as the prefix of each problem key,
     * and as the start of the "<key>.TypeName" resource lookup.
     */
    private static final String HOLE_IN_HORIZONTAL_TYPE = "HoleInHorizontal";
    private static final String HOLE_IN_VERTICAL_TYPE = "HoleInVertical";
    private static final String FAR_HORIZONTAL_TYPE = "FarHorizontal";
    private static final String LOW_HORIZONTAL_TYPE = "LowHorizontal";
    private static final String NARROW_HORIZONTAL_TYPE = "NarrowHorizontal";
    private static final String SHORT_VERTICAL_TYPE = "ShortVertical";

    /**
     * Pure red, used by visualize to draw failing polylines.
     */
    private static final Color3f RED = new Color3f(1.0f, 0.0f, 0.0f);

    // @formatter:off

    private static final String[] CATEGORY_KEYS = new String[LackingGuardType.values().length];

    /**
     * Shared search settings, filled by setParams and read both by the finder and by
     * createMissingGuardProblem when it reports the limit that was broken.
     */
    FindingParameters params = new FindingParameters();

    private HorizontalComponentsGuardedRuleSettingsPanel panel;

    /**
     * Measured values copied from the finder right after each findLackingGuard call, so they
     * describe the entity most recently checked; TooShortVertical and TooLowHorizontal both report
     * this one value.
     */
    private double tooLowHorOrTooShortVertModelValue = 0.0;
    private double tooNarrowHorModelValue = 0.0;
    /**
     * Each constant's name is also the key of its control parameter, and getSettingsPanel walks
     * all of them, so every constant needs a matching parameter created in initialize.
     */
    enum Parameters
    {   fpHorizontalComponentsFilterParameter,
        fpVerticalComponentsFilterParameter,
        lmpMinimumHeightOfVerticalComponents,
        lmpMaxGapBetweenVerticalComponents,
        fpHorizontalComponentsToLandOnFilterParameter,
        lmpMaxGapBetweenHorizontalAndVerticalComponents,
        lmpMaxGapBetweenHorizontalComponents,
        lmpMaximumFallingHeight,
        lmpHorizontalTolerance
    }

    /**
     * Cached parameter references, null until initialize runs; getEntityFilter,
     * isEvaluationPossible and setParams dereference them.
     */
    private FilterParameter fpHorizontalComponentsFilterParameter = null;
    private FilterParameter fpVerticalComponentsFilterParameter = null;
    private LengthMeasureParameter lmpMinimumHeightOfVerticalComponents = null;
    private LengthMeasureParameter lmpMaxGapBetweenVerticalComponents = null;
    private FilterParameter fpHorizontalComponentsToLandOnFilterParameter = null;
    private LengthMeasureParameter lmpMaxGapBetweenHorizontalAndVerticalComponents = null;
    private LengthMeasureParameter lmpMaxGapBetweenHorizontalComponents = null;
    private LengthMeasureParameter lmpMaximumFallingHeight = null;
    private LengthMeasureParameter lmpHorizontalTolerance = null;

    // @formatter:on

    private FallingGuardFinder finder;

    static {
		// Ensure default category
		for (int i = 0; i < CATEGORY_KEYS.length; i++) {
        	// Every slot, indexed by enum ordinal, starts with the default key so no type maps to
        	// null; the six specific types then get their own keys below.
        	CATEGORY_KEYS[i] = MISSING_GUARD_CATEGORY;
        }
        CATEGORY_KEYS[LackingGuardType.HoleInHorizontal.ordinal()] = HOLE_IN_HORIZONTAL_TYPE;
        CATEGORY_KEYS[LackingGuardType.HoleInVertical.ordinal()] = HOLE_IN_VERTICAL_TYPE;
        CATEGORY_KEYS[LackingGuardType.TooFarHorizontal.ordinal()] = FAR_HORIZONTAL_TYPE;
        CATEGORY_KEYS[LackingGuardType.TooLowHorizontal.ordinal()] = LOW_HORIZONTAL_TYPE;
        CATEGORY_KEYS[LackingGuardType.TooNarrowHorizontal.ordinal()] = NARROW_HORIZONTAL_TYPE;
        CATEGORY_KEYS[LackingGuardType.TooShortVertical.ordinal()] = SHORT_VERTICAL_TYPE;
    }

    /**
     * Create a settings panel for configuring this rule.
     *
     * @return An instance of the settings panel.
     */
    @Override
    public ConstraintSettingsPanel getSettingsPanel() {
        // The panel is built only once, so each parameter's change listener is also registered
        // only once; the loop relies on initialize having created every parameter named in
        // Parameters.
        if (this.panel == null) {
            this.panel = new HorizontalComponentsGuardedRuleSettingsPanel(this, this);
            for (int i = 0; i < Parameters.values().length; i++) {
                ConstraintParameter p = this.getControlParameter(Parameters.values()[i].name());
                p.getSettingParameterPanel().addConstraintParameterChangedListener(this.panel);
            }
        }
        return this.panel;
    }

    /**
     * The plugin will call this method during its {@code initialize} phase, supplying the plugin
     * with parameters according to those created in the settings panel.
     */
	public void initialize() {
        // Each parameter is created only when absent, so a value already set is kept; filter
        // parameters get default class filters here, while length parameters keep whatever
        // createLengthMeasureParameter starts them with.
        if (this.getControlParameter(Parameters.fpHorizontalComponentsFilterParameter.name()) == null) {
            FilterParameter fpHorizontalComponentsFilterParameter = this.createFilterParameter(Parameters.fpHorizontalComponentsFilterParameter.name());

            // By default only slabs are checked for missing guards.
            fpHorizontalComponentsFilterParameter.setValue(createSimpleFilters(SSlab.class));
        }

        if (this.getControlParameter(Parameters.fpVerticalComponentsFilterParameter.name()) == null) {
            FilterParameter fpVerticalComponentsFilterParameter = this.createFilterParameter(Parameters.fpVerticalComponentsFilterParameter.name());

            fpVerticalComponentsFilterParameter.setValue(createSimpleFilters(SWall.class, SRailing.class));
        }

        if (this.getControlParameter(Parameters.lmpMinimumHeightOfVerticalComponents.name()) == null) {
            this.createLengthMeasureParameter(Parameters.lmpMinimumHeightOfVerticalComponents.name());
        }

        if (this.getControlParameter(Parameters.lmpMaxGapBetweenVerticalComponents.name()) == null) {
            this.createLengthMeasureParameter(Parameters.lmpMaxGapBetweenVerticalComponents.name());
        }

        if (this.getControlParameter(Parameters.fpHorizontalComponentsToLandOnFilterParameter.name()) == null) {
            FilterParameter fpHorizontalComponentsToLandOnFilterParameter = this.createFilterParameter(Parameters.fpHorizontalComponentsToLandOnFilterParameter.name());

            // By default, slabs, sites, stairs and ramps count as surfaces a fall can land on.
            fpHorizontalComponentsToLandOnFilterParameter.setValue(createSimpleFilters(SSlab.class, SSite.class, SStair.class, SRamp.class));
        }

        if (this.getControlParameter(Parameters.lmpMaxGapBetweenHorizontalAndVerticalComponents.name()) == null) {
            this.createLengthMeasureParameter(Parameters.lmpMaxGapBetweenHorizontalAndVerticalComponents.name());
        }

        if (this.getControlParameter(Parameters.lmpMaxGapBetweenHorizontalComponents.name()) == null) {
            this.createLengthMeasureParameter(Parameters.lmpMaxGapBetweenHorizontalComponents.name());
        }

        if (this.getControlParameter(Parameters.lmpMaximumFallingHeight.name()) == null) {
            this.createLengthMeasureParameter(Parameters.lmpMaximumFallingHeight.name());
        }

        if (this.getControlParameter(Parameters.lmpHorizontalTolerance.name()) == null) {
            this.createLengthMeasureParameter(Parameters.lmpHorizontalTolerance.name());
        }

        // Whether each parameter was just created or already existed, all nine are looked up again
        // and cached in the fields.
        fpHorizontalComponentsFilterParameter = (FilterParameter) this
                .getControlParameter(Parameters.fpHorizontalComponentsFilterParameter.name());

        fpVerticalComponentsFilterParameter = (FilterParameter) this
                .getControlParameter(Parameters.fpVerticalComponentsFilterParameter.name());

        lmpMinimumHeightOfVerticalComponents = (LengthMeasureParameter) this
                .getControlParameter(Parameters.lmpMinimumHeightOfVerticalComponents.name());

        lmpMaxGapBetweenVerticalComponents = (LengthMeasureParameter) this
                .getControlParameter(Parameters.lmpMaxGapBetweenVerticalComponents.name());

        fpHorizontalComponentsToLandOnFilterParameter = (FilterParameter) this
                .getControlParameter(Parameters.fpHorizontalComponentsToLandOnFilterParameter.name());

        lmpMaxGapBetweenHorizontalAndVerticalComponents = (LengthMeasureParameter) this
                .getControlParameter(Parameters.lmpMaxGapBetweenHorizontalAndVerticalComponents.name());

        lmpMaxGapBetweenHorizontalComponents = (LengthMeasureParameter) this
                .getControlParameter(Parameters.lmpMaxGapBetweenHorizontalComponents.name());

        lmpMaximumFallingHeight = (LengthMeasureParameter) this
                .getControlParameter(Parameters.lmpMaximumFallingHeight.name());

        lmpHorizontalTolerance = (LengthMeasureParameter) this
                .getControlParameter(Parameters.lmpHorizontalTolerance.name());
	}

    /**
     * Returns a vector of ClassAndPropertyFilters for given model entity classes
     * @param classes An arbitrary number of entity classes
     * @return a vector of simple class filters for the given classes
     */
    private Vector<ClassAndPropertyFilter> createSimpleFilters(Class<?> ... classes) {
    	// Adds one class-only filter per argument, in argument order; no arguments gives an empty
    	// vector, and asSubclass throws ClassCastException for a class that is not an Entity
    	// subtype.
    	Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
        for(Class<?> entity : classes){
            ClassAndPropertyFilter rowFilter = new ClassAndPropertyFilter();
            rowFilter.setClazz(entity.asSubclass(Entity.class));
            filters.add(rowFilter);
    	}
    	return filters;
    }

    /**
     * @return The class that needs to be present in the source model in order for the evaluation of
     *         this rule to proceed.
     */
    public Class<? extends Entity> getCheckedClass() {
        // Broad on purpose; which entities are actually checked is decided by getEntityFilter.
        return SEntity.class;
    }

    /**
     * Checks an {@code Entity} of the checked class (as per {@link #getCheckedClass()}) for
     * constraint violations.
     *
     * @param entity The inspected entity.
     */
    public void check(Entity entity) {
        // Any entity that is not an SEntity is skipped without creating a problem.
        if (entity instanceof SEntity) {
            SEntity sEntity = (SEntity) entity;
            // Uses the finder created in preCheck.
            List<LackingGuard> lackingGuards = finder.findLackingGuard(sEntity, params);

            // Read right after findLackingGuard so that the values belong to this entity and not
            // to an earlier one.
            this.tooLowHorOrTooShortVertModelValue = finder.getTooLowHorOrTooShortVertModelValue();
            this.tooNarrowHorModelValue = finder.getTooNarrowHorModelValue();

            for (LackingGuard lackingGuard : lackingGuards) {
            	createMissingGuardProblem(sEntity, lackingGuard);
            }
        }
    }

    private void createMissingGuardProblem(SEntity entity, LackingGuard lackingGuard) {
        String catKey = getCategoryKey(lackingGuard);
        ProblemCategory category = getGuardProblemCategory(catKey);

        String name = entity.getDisplayName();
        // For example "LowHorizontal$42"; two lacking guards of the same type on one entity give
        // the same key, and visualize splits this key on "$" to get back the category and id.
        String key =  catKey + "$" + entity.getId(); // (category, entity id) determines the problem
        Problem problem = createProblem(key, IssueSeverity.NORMAL);
        problem.setName(name);
        problem.addEntity(entity);

        // The related components (e.g. the far horizontal or short wall) are attached so they
        // appear with the problem.
        problem.addInvolvedEntities(lackingGuard.getRelated());

        // Both stay 0.0 for any type the switch does not set; the two hole types report only a
        // limit, and MissingGuard reports neither value.
        double valueFromParameter = 0.0;
        double valueFromModel = 0.0;

        switch (lackingGuard.getType()) {
           	case TooFarHorizontal:
           		valueFromParameter = params.maxHorHorGap;
           		// The measured value for a far horizontal is computed from this lacking guard's
           		// related components instead of being read from the finder.
           		valueFromModel = ModelValueCalculator.calculateDistanceBetweenRelatedComponents(lackingGuard);
           		break;
           	case TooShortVertical:
           		valueFromParameter = params.vertComponentMinHeight;
           		valueFromModel = this.tooLowHorOrTooShortVertModelValue;
           		break;
           	case TooNarrowHorizontal:
           		valueFromParameter = params.horizontalTolerance;
           		valueFromModel = this.tooNarrowHorModelValue;
           		break;
           	case TooLowHorizontal:
           		valueFromParameter = params.maxFallingHeight;
           		valueFromModel = this.tooLowHorOrTooShortVertModelValue;
           		break;
           	case HoleInHorizontal:
           		valueFromParameter = params.maxHorHorGap;
           		break;
           	case HoleInVertical:
           		valueFromParameter = params.maxVertVertGap;
           		break;
           	default:
           		break;
           }

           // Both numbers are formatted in the length unit currently set in the unit settings.
           LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();

           // Arguments for the comment: {0} is the display name, {1} the configured limit and {2}
           // the measured value, filled into the resource "Comment<type>", e.g.
           // "CommentTooFarHorizontal".
           String[] keys = new String[] {name, lf.format(valueFromParameter), lf.format(valueFromModel)};
           problem.setGeneratedComment(this.getString("Comment" + lackingGuard.getType().name(), (Object[]) keys));

        category.addIssue(problem);
    }

    /**
     * The display name is fetched from "<key>.TypeName" only while the category has no name, so
     * the resource is read at most once per category.
     */
    private ProblemCategory getGuardProblemCategory(String catKey) {
        ProblemCategory category = getCategory(catKey);
        if (category.getName() == null || category.getName().isEmpty()) {
            category.setName(this.getString(catKey + ".TypeName"));
        }
        return category;
    }

    private String getCategoryKey(LackingGuard lackingGuard) {
        // The ordinal indexes the table directly, e.g. TooFarHorizontal maps to "FarHorizontal".
        int ordinal = lackingGuard.getType().ordinal();
        return CATEGORY_KEYS[ordinal];
    }

    /**
     * Reverses getCategoryKey by linear search and returns the first type whose key matches; a key
     * that matches nothing falls back to MissingGuard.
     */
    private LackingGuardType getCategoryType(String categoryKey) {
    	for (int i = 0; i < CATEGORY_KEYS.length; i++) {
    		if (CATEGORY_KEYS[i].equals(categoryKey)) {
    			return LackingGuardType.values()[i];
    		}
    	}
    	return LackingGuardType.MissingGuard;
    }

    /**
     * @return A filter describing the set of entities to which check functionality should be
     *         applied.
     */
    public EntityFilterInterface getEntityFilter() {
        // The checked entities are those matched by the horizontal-components filter, so
        // initialize must have run first.
        return fpHorizontalComponentsFilterParameter.getFilter();
    }

    /**
     * Reports whether existence of certain elements is required for the evaluation of this rule
     * to be possible.
     *
     * @return The evaluation state, along with an error message if the evaluation is not
     *         possible.
     */
    public RuleLogic.EvaluationPossibleState isEvaluationPossible() {

        // Each enumeration is only probed for a first element; none is walked.
        Enumeration<Entity> sourceEnu = this.getTargetModel()
                 .getEntities(Entity.class, fpHorizontalComponentsFilterParameter.getFilter(), true);

        Enumeration<Entity> targetEnu1 = this.getTargetModel()
                .getEntities(Entity.class, fpVerticalComponentsFilterParameter.getFilter(), true);

        Enumeration<Entity> targetEnu2 = this.getTargetModel()
                .getEntities(Entity.class, fpHorizontalComponentsToLandOnFilterParameter.getFilter(), true);

        // Evaluation is impossible when there is no horizontal component to check.
        if (!sourceEnu.hasMoreElements()) {
            String comment = ConstraintUtils.getCommonIrrelevantComment(fpHorizontalComponentsFilterParameter);
            return new RuleLogic.EvaluationPossibleState(false, comment);
        }

        // Evaluation needs walls/railings or landing surfaces; it is refused only when both sets
        // are empty, and then both "irrelevant" messages are joined into one.
        if (!targetEnu1.hasMoreElements() && !targetEnu2.hasMoreElements()) {
            String comment = ConstraintUtils.getCommonIrrelevantComment(fpVerticalComponentsFilterParameter);
            comment = comment + ConstraintUtils.getCommonIrrelevantComment(fpHorizontalComponentsToLandOnFilterParameter);
            return new RuleLogic.EvaluationPossibleState(false, comment);
        }

        return new RuleLogic.EvaluationPossibleState(true, "true");
    }

    public void preCheck() {
        // A new finder for each run, so no results from an earlier run are reused.
        finder = new FallingGuardFinder();
        setParams();
    }

    private void setParams() {
    	// Copies the current values as primitives, so a parameter changed later has no effect
    	// until setParams runs again.
    	params.horizontalTolerance = lmpHorizontalTolerance.getDoubleValue();
        params.maxFallingHeight = lmpMaximumFallingHeight.getDoubleValue();
        params.maxHorHorGap = lmpMaxGapBetweenHorizontalComponents.getDoubleValue();
        params.maxHorVertGap = lmpMaxGapBetweenHorizontalAndVerticalComponents.getDoubleValue();
        params.maxVertVertGap = lmpMaxGapBetweenVerticalComponents.getDoubleValue();
        params.vertComponentMinHeight = lmpMinimumHeightOfVerticalComponents.getDoubleValue();
        params.verticalEntitiesFilter = fpVerticalComponentsFilterParameter.getFilter();
        // This is the filter of surfaces to land on, not the filter of components being checked.
        params.horizontalEntitiesFilter = fpHorizontalComponentsToLandOnFilterParameter.getFilter();
    }

    public void postCheck() {
    	// Drops the finder and its results; check must not run again before the next preCheck.
    	finder = null; // discard calculations
    }

    @Override
    public void visualize(Problem problem, VisualizerInterface visualizer) {
        super.visualize(problem, visualizer);
        // Parameters are reloaded because visualize can run outside a preCheck/postCheck pair and
        // the panel may have changed them since the check.
        setParams();

        String key = (String)problem.getKey();
        // The "$" is escaped because split takes a regular expression; e.g. "LowHorizontal$42"
        // gives category "LowHorizontal" and id 42.
        String[]keyParts = key.split("\\$");
        int id = Integer.parseInt(keyParts[1]);

        Entity entity = this.getTargetModel().find(id);
        String catKey = keyParts[0];
        LackingGuardType type = getCategoryType(catKey);

        // Uses a local finder, so drawing works even after postCheck has cleared the field.
        if (entity != null && entity instanceof SEntity) {
            SEntity sEntity = (SEntity) entity;
            FallingGuardFinder finder = new FallingGuardFinder();
            List<LackingGuard> lackingGuards = finder.findLackingGuard(sEntity, params);
            for (LackingGuard lackingGuard : lackingGuards) {
            	// Only lacking guards of the problem's own type are drawn, because one entity can
            	// have problems in several categories.
            	if (lackingGuard.getType().equals(type)) {
                	List<Point> failingSegments = lackingGuard.getFailingPolylines();
                	LineArrayEntity vizLines = new LineArrayEntity(failingSegments, RED, 0.0f, 3.0f);
                	visualizer.visualize(vizLines);
            	}
            }
        }
    }
}
