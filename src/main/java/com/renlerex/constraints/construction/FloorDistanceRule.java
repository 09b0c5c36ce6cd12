/*
 * Checks the vertical spacing between stacked slabs whose footprints overlap, against user-set
 * minimum and maximum limits for three measures: top to top, bottom to bottom, and the gap from a
 * lower slab's top to the next slab's bottom. For each checked entity, check() gathers the
 * overlapping slabs from the model search tree, sorts them by top elevation and passes each
 * enabled measure to checkElevations, which reports too-low and too-high pairs at once. When a
 * measure's equal-distances option is on, its pairs are also collected in maps that preCheck()
 * creates. After all entities are checked, postCheck() reports every collected pair if that
 * measure produced more than one distinct distance. Which settings are enabled follows each
 * measure's checkbox, driven by parameter change events and by the settings panel.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.util.QtoUtils;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public final class FloorDistanceRule extends DefaultRule
    implements EntityFilterInterface, ParameterChangedListener
{
    private static final long serialVersionUID = -8201786892438682688L;

    /**
     * Main category keys, also used as the prefix of problem keys and resource-string keys;
     * postCheck's problemKeys order must match the eqMapIndex values passed in check(): 0
     * top-to-top, 1 bottom-to-bottom, 2 the gap check.
     */
    private static final String TOP_TO_TOP = "TopToTop";
    private static final String BOTTOM_TO_BOTTOM = "BottomToBottom";
    private static final String BOTTOM_TO_TOP = "TopToBottom";

    /**
     * Sub-keys naming the kind of issue; each builds resource keys such as subKey + ".ProblemName"
     * and is part of every problem identifier.
     */
    private static final String TOO_LOW_DISTANCE = "TooLowDistance";
    private static final String TOO_HIGH_DISTANCE = "TooHighDistance";
    private static final String DIFFERING_DISTANCES = "DifferingDistances";

    /**
     * The comparator holds no state, so one static instance serves every sort.
     */
    private static final FloorComparator FLOOR_COMPARATOR = new FloorComparator();

    /**
     * Indexes 0, 1 and 2 each map a rounded distance (Double) to a HashSet of {lower, upper} slab
     * arrays; the field is transient, so it is null after deserialization and until preCheck()
     * runs, and postCheck() and any equal-distance check in check() need it set.
     */
    private transient HashMap[] distanceToSlabsMaps = null;

    /**
     * Decides through accept() which entities are checked and which slabs the search returns; the
     * constructor presets it to slabs only.
     */
    private FilterParameter rpFilter = new FilterParameter(this, "rpFilter");

    /**
     * Each measure has a group of four: a checkbox that turns the measure on, an equal-distances
     * option, and min and max limits; the three dependents are enabled in the panel only while the
     * checkbox is on (see enableParameters). The two groups below follow the same layout.
     */
    private BooleanParameter rpIsBottomToBottomChecked =
        new BooleanParameter(this, "rpIsBottomToBottomChecked");
    private BooleanParameter rpIsBottomToBottomDistancesEqual =
        new BooleanParameter(this, "rpIsBottomToBottomDistancesEqual");
    private LengthMeasureParameter rpBottomToBottomDistanceMin =
        new LengthMeasureParameter(this, "rpBottomToBottomDistanceMin");
    private LengthMeasureParameter rpBottomToBottomDistanceMax =
        new LengthMeasureParameter(this, "rpBottomToBottomDistanceMax");

    private BooleanParameter rpIsTopToBottomChecked =
        new BooleanParameter(this, "rpIsTopToBottomChecked");
    private BooleanParameter rpIsTopToBottomDistancesEqual =
        new BooleanParameter(this, "rpIsTopToBottomDistancesEqual");
    private LengthMeasureParameter rpTopToBottomDistanceMin =
        new LengthMeasureParameter(this, "rpTopToBottomDistanceMin");
    private LengthMeasureParameter rpTopToBottomDistanceMax =
        new LengthMeasureParameter(this, "rpTopToBottomDistanceMax");

    private BooleanParameter rpIsTopToTopChecked =
        new BooleanParameter(this, "rpIsTopToTopChecked");
    private BooleanParameter rpIsTopToTopDistancesEqual =
        new BooleanParameter(this, "rpIsTopToTopDistancesEqual");
    private LengthMeasureParameter rpTopToTopDistanceMin =
        new LengthMeasureParameter(this, "rpTopToTopDistanceMin");
    private LengthMeasureParameter rpTopToTopDistanceMax =
        new LengthMeasureParameter(this, "rpTopToTopDistanceMax");

    /**
     * The parameters come from the field initializers; here the filter gets its default value.
     */
    public FloorDistanceRule()
    {
        addSlabFilter(rpFilter);
    }

    /**
     * Custom deserialization reads the fields by name, so streams written before rpFilter existed
     * still load; their discipline, classification and name-table fields are turned into a filter
     * instead.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField gf = in.readFields();

        ObjectStreamClass osc = gf.getObjectStreamClass();
        // A stream without an rpFilter field has the older layout, so a new filter is built from
        // the legacy fields.
        if (osc.getField("rpFilter") == null)
        {
            rpFilter = new FilterParameter(this, "rpFilter");
            EnumerationParameter rpDiscipline =
                (EnumerationParameter) gf.get("rpDiscipline", null);
            ClassificationParameter rpClassification =
                (ClassificationParameter) gf.get("rpClassification", null);
            TableParameter rpSelectedClassificationNames =
                (TableParameter) gf.get("rpSelectedClassificationNames", null);
            rpFilter.convertFilterValue(
                rpDiscipline,
                rpClassification,
                rpSelectedClassificationNames,
                -1,
                -1,
                0);
        }
        else
        {
            rpFilter = (FilterParameter) gf.get("rpFilter", null);
        }
        rpIsBottomToBottomChecked = (BooleanParameter) gf.get("rpIsBottomToBottomChecked", null);
        rpIsBottomToBottomDistancesEqual =
            (BooleanParameter) gf.get("rpIsBottomToBottomDistancesEqual", null);
        rpBottomToBottomDistanceMin =
            (LengthMeasureParameter) gf.get("rpBottomToBottomDistanceMin", null);
        rpBottomToBottomDistanceMax =
            (LengthMeasureParameter) gf.get("rpBottomToBottomDistanceMax", null);

        rpIsTopToBottomChecked = (BooleanParameter) gf.get("rpIsTopToBottomChecked", null);
        rpIsTopToBottomDistancesEqual =
            (BooleanParameter) gf.get("rpIsTopToBottomDistancesEqual", null);
        rpTopToBottomDistanceMin = (LengthMeasureParameter) gf.get("rpTopToBottomDistanceMin", null);
        rpTopToBottomDistanceMax = (LengthMeasureParameter) gf.get("rpTopToBottomDistanceMax", null);

        rpIsTopToTopChecked = (BooleanParameter) gf.get("rpIsTopToTopChecked", null);
        rpIsTopToTopDistancesEqual =
            (BooleanParameter) gf.get("rpIsTopToTopDistancesEqual", null);
        rpTopToTopDistanceMin = (LengthMeasureParameter) gf.get("rpTopToTopDistanceMin", null);
        rpTopToTopDistanceMax = (LengthMeasureParameter) gf.get("rpTopToTopDistanceMax", null);

        // re-initialize control parameters
        for (ConstraintParameter cp : getControlParameters())
        {
            // Every current entry is dropped first, so re-adding the thirteen deserialized
            // parameters below leaves no instance from before deserialization in the list.
            removeControlParameter(cp);
        }

        // Registration order: the filter, then for each measure its checkbox, equal option, min
        // and max.
        addControlParameter(rpFilter);
        addControlParameter(rpIsBottomToBottomChecked);
        addControlParameter(rpIsBottomToBottomDistancesEqual);
        addControlParameter(rpBottomToBottomDistanceMin);
        addControlParameter(rpBottomToBottomDistanceMax);
        addControlParameter(rpIsTopToBottomChecked);
        addControlParameter(rpIsTopToBottomDistancesEqual);
        addControlParameter(rpTopToBottomDistanceMin);
        addControlParameter(rpTopToBottomDistanceMax);
        addControlParameter(rpIsTopToTopChecked);
        addControlParameter(rpIsTopToTopDistancesEqual);
        addControlParameter(rpTopToTopDistanceMin);
        addControlParameter(rpTopToTopDistanceMax);
    }

    /**
     * Replaces the filter's value with a single class filter on SSlab with no property condition,
     * so by default only slabs pass accept().
     */
    private void addSlabFilter(FilterParameter fp)
    {
        ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
        filter.setClazz(SSlab.class);
        filter.setPropertyReference(null);
        filter.setOperator(null);
        filter.setTargetValue(null);

        Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
        filters.add(filter);
        fp.setValue(filters);
    }

    /**
     * Listens to the three measure checkboxes and the filter, so any change re-runs
     * updateParameterEnabledStates(); the final call applies the states for the values already
     * loaded.
     */
    protected void initUiComponents()
    {
        rpIsBottomToBottomChecked.getSettingParameterPanel()
            .addConstraintParameterChangedListener(this);
        rpIsTopToBottomChecked.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        rpIsTopToTopChecked.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        rpFilter.getSettingParameterPanel().addConstraintParameterChangedListener(this);
        updateParameterEnabledStates();
    }

    public void parameterChanged(ParameterChangedEvent e)
    {
        updateParameterEnabledStates();
    }

    /**
     * Package-private so FloorDistanceRuleSettingPanel can re-apply the states after its editable
     * flag changes.
     */
    void updateParameterEnabledStates()
    {
        enableParameters(
            rpIsBottomToBottomChecked,
            rpIsBottomToBottomDistancesEqual,
            rpBottomToBottomDistanceMin,
            rpBottomToBottomDistanceMax);
        enableParameters(
            rpIsTopToBottomChecked,
            rpIsTopToBottomDistancesEqual,
            rpTopToBottomDistanceMin,
            rpTopToBottomDistanceMax);
        enableParameters(
            rpIsTopToTopChecked,
            rpIsTopToTopDistancesEqual,
            rpTopToTopDistanceMin,
            rpTopToTopDistanceMax);
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        return new FloorDistanceRuleSettingPanel(this);
    }

    /**
     * The dependents are enabled only when the checkbox is ticked and its own value component is
     * enabled; for example, a ticked box in a panel made read-only still leaves min, max and the
     * equal option disabled.
     */
    private void enableParameters(
        BooleanParameter src,
        ConstraintParameter equalParam,
        ConstraintParameter minParam,
        ConstraintParameter maxParam)
    {
        boolean enabled = src.getBooleanValue() && src.getSettingParameterPanel().getValueComponent()
            .isEnabled();
        equalParam.getSettingParameterPanel().setEnabled(enabled);
        minParam.getSettingParameterPanel().setEnabled(enabled);
        maxParam.getSettingParameterPanel().setEnabled(enabled);
    }

    /**
     * Any SEntity is a candidate; the narrowing to slabs comes from rpFilter through accept().
     */
    protected Class<? extends Entity> getCheckedClass()
    {
        return SEntity.class;
    }

    /**
     * True when the target model holds at least one SEntity that passes accept().
     */
    public boolean isEvaluationPossible()
    {
        return getTargetModel().find(SEntity.class, getEntityFilter()) != null;
    }

    public String getIrrelevantComment()
    {
        return ConstraintUtils.getCommonIrrelevantComment(rpFilter);
    }

    // one distance-to-floor-pairs map per check type, used for the equal distances checks
    @Override
    public void preCheck()
    {
        // Fresh maps on every run, so equal-distance results never carry over from an earlier run;
        // this must happen before check() and postCheck().
        distanceToSlabsMaps = new HashMap[] { new HashMap(), new HashMap(), new HashMap() };
    }

    /**
     * For each measure, if its map holds more than one distinct rounded distance, every stored
     * pair gets a DifferingDistances problem, including the pairs at the most common distance. For
     * example, keys 3.0 (two pairs) and 3.2 (one pair) give three problems, while a single key
     * gives none.
     */
    @Override
    public void postCheck()
    {
        super.postCheck();

        // problemKeys[i] must name the measure whose pairs are stored in distanceToSlabsMaps[i].
        String[] problemKeys = { TOP_TO_TOP, BOTTOM_TO_BOTTOM, BOTTOM_TO_TOP };
        for (int i = 0; i < distanceToSlabsMaps.length; i++)
        {
            // Step 1: find whether all distances are equal
            Double firstDistance = null;
            boolean differingDistances = false;
            Iterator iterator = distanceToSlabsMaps[i].keySet().iterator();
            while (iterator.hasNext())
            {
                Double distance = (Double) iterator.next();
                // The first key is the reference; the first key that differs from it ends the
                // scan, because one difference already triggers reporting.
                if (firstDistance == null)
                {
                    firstDistance = distance;
                }
                else if (!distance.equals(firstDistance))
                {
                    differingDistances = true;
                    break;
                }
            }
            if (differingDistances)
            {
                // Step 2: create issues for all tested floor pairs
                Iterator iterator1 = distanceToSlabsMaps[i].keySet().iterator();
                while (iterator1.hasNext())
                {
                    Double distance = (Double) iterator1.next();
                    // Each value is the HashSet filled in checkElevations, and each element is a
                    // {lower, upper} array.
                    Collection slabs = (Collection) distanceToSlabsMaps[i].get(distance);
                    Iterator pairIterator = slabs.iterator();
                    while (pairIterator.hasNext())
                    {
                        SEntity[] pair = (SEntity[]) pairIterator.next();
                        createDifferingDistanceProblem(
                            problemKeys[i],
                            DIFFERING_DISTANCES,
                            distance,
                            pair[0],
                            pair[1]);
                    }
                }
            }
        }
    }

    /**
     * Called for each entity that passes the filter; the entity's own footprint is the reference
     * for the overlap test, and the slabs found around it are checked as one sorted stack.
     */
    public void check(Entity entity)
    {
        SEntity sentity = (SEntity) entity;

        // entityArea is the checked entity's footprint, and floorArea is its size, which is the
        // base for the 25% threshold below.
        ImmutableArea entityArea = LayoutPlugin.getArea(entity);
        double floorArea = LayoutPlugin.getArea(entityArea);

        ArrayList<SEntity> search = new ArrayList<SEntity>();
        // Candidates come from the search tree, filtered through this rule's accept(), and are
        // collected in search.
        ModelSearchTreePlugin.getInstance().search(sentity, this, 0, 1000000, search);
        // Consider only slabs with at least 25% overlap
        Area tmp = new Area();
        for (Iterator<SEntity> iter = search.iterator(); iter.hasNext();)
        {
            SEntity floor = iter.next();
            tmp.reset();
            tmp.add(entityArea);
            tmp.intersect(LayoutPlugin.getArea(floor));
            // Example: with a checked footprint of 100 and an overlap of 20, 20 < 25, so that slab
            // is dropped; an overlap of exactly 25 is kept.
            if (LayoutPlugin.getArea(tmp) < floorArea * 0.25)
            {
                iter.remove();
            }
        }
        SEntity[] floors = search.toArray(new SEntity[search.size()]);
        // With fewer than two slabs there is no pair to measure.
        if (floors.length < 2)
        {
            return;
        }

        // Ascending top elevation, so index i-1 is the slab below index i or level with it, which
        // checkElevations relies on.
        Arrays.sort(floors, FLOOR_COMPARATOR);

        double[] topElevations = new double[floors.length];
        double[] bottomElevations = new double[floors.length];

        // Elevations are rounded to the current length unit, so tiny numeric noise does not
        // produce separate distances; the sort itself used unrounded tops.
        LengthUnitType lu = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
        for (int i = 0; i < floors.length; i++)
        {
            double topEle = QtoUtils.getTopElevation(floors[i], false);
            double bottomEle = QtoUtils.getBottomElevation(floors[i], false);

            topElevations[i] = lu.getRoundedInternalValue(topEle);
            bottomElevations[i] = lu.getRoundedInternalValue(bottomEle);
        }

        // Each measure chooses which arrays to subtract: top-to-top uses tops twice,
        // bottom-to-bottom uses bottoms twice, and the gap check subtracts the upper slab's bottom
        // from the lower slab's top. The last argument is the map index for the equal-distance
        // check, or -1 to skip it.
        if (rpIsTopToTopChecked.getBooleanValue())
        {
            boolean eq = rpIsTopToTopDistancesEqual.getBooleanValue();
            double min = rpTopToTopDistanceMin.getDoubleValue();
            double max = rpTopToTopDistanceMax.getDoubleValue();
            checkElevations(
                TOP_TO_TOP,
                floors,
                topElevations,
                topElevations,
                bottomElevations,
                topElevations,
                min,
                max,
                eq ? 0 : -1);
        }
        if (rpIsBottomToBottomChecked.getBooleanValue())
        {
            boolean eq = rpIsBottomToBottomDistancesEqual.getBooleanValue();
            double min = rpBottomToBottomDistanceMin.getDoubleValue();
            double max = rpBottomToBottomDistanceMax.getDoubleValue();
            checkElevations(
                BOTTOM_TO_BOTTOM,
                floors,
                bottomElevations,
                bottomElevations,
                bottomElevations,
                topElevations,
                min,
                max,
                eq ? 1 : -1);
        }
        if (rpIsTopToBottomChecked.getBooleanValue())
        {
            boolean eq = rpIsTopToBottomDistancesEqual.getBooleanValue();
            double min = rpTopToBottomDistanceMin.getDoubleValue();
            double max = rpTopToBottomDistanceMax.getDoubleValue();
            checkElevations(
                BOTTOM_TO_TOP,
                floors,
                topElevations,
                bottomElevations,
                bottomElevations,
                topElevations,
                min,
                max,
                eq ? 2 : -1);
        }
    }

    /**
     * Walks the adjacent pairs of the sorted stack with distance = |elevations1[i-1] -
     * elevations2[i]|; every report and every stored pair also requires the two footprints to
     * intersect.
     */
    private void checkElevations(
        String mainKey,
        SEntity[] floors,
        double[] elevations1,
        double[] elevations2,
        double[] bottomElevations,
        double[] topElevations,
        double min,
        double max,
        int eqMapIndex)
    {
        LengthUnitType lu = UnitSettingPlugin.getInstance().getLengthFormat().getUnitType();
        for (int i = 1; i < elevations1.length; i++)
        {
            // Example for the gap check: a lower top at 3.00 and an upper bottom at 3.20 give a
            // distance of 0.20.
            double distance = Math.abs(elevations1[i - 1] - elevations2[i]);
            // check small distances between floors; the gap between the lower floor's top
            // and the upper floor's bottom must exceed 20% of the min limit
            if (distance > 0
                && distance < min
                && intersectingFootprints(floors[i - 1], floors[i])
                && bottomElevations[i] - topElevations[i - 1] > min * 0.2)
            {
                // Example: with min 3.00, a top-to-top distance of 2.80 and a gap of 0.70, the
                // pair is reported; with a gap of 0.50 it is not, since 0.50 is not above 0.60. A
                // distance of zero is never reported as too low.
                createDistanceProblem(mainKey, TOO_LOW_DISTANCE, floors[i - 1], floors[i], distance, min);
            }
            // check large distances between floors
            if (distance > max && distance < max * 2 && intersectingFootprints(floors[i - 1], floors[i]))
            {
                // Only distances above max and below twice max are reported; with max 4.00, 5.00
                // is reported but 8.00 or more is not.
                createDistanceProblem(mainKey, TOO_HIGH_DISTANCE, floors[i - 1], floors[i], distance, max);
            }
            // Pairs are stored for the equal-distance check under the same twice-max and gap
            // bounds, whether or not the distance lies between min and max.
            if (eqMapIndex >= 0
                && distance < max * 2
                && bottomElevations[i] - topElevations[i - 1] > min * 0.2
                && intersectingFootprints(floors[i - 1], floors[i]))
            {
                // The distance is rounded again, so distances equal in the display unit share one
                // key.
                Double key = new Double(lu.getRoundedInternalValue(distance));
                HashSet slabs = (HashSet) distanceToSlabsMaps[eqMapIndex].get(key);
                if (slabs == null)
                {
                    slabs = new HashSet();
                    distanceToSlabsMaps[eqMapIndex].put(key, slabs);
                }
                // A new array is built for each pair, and arrays compare by identity, so the set
                // never merges two entries, even for the same two slabs.
                SEntity[] pair = new SEntity[] { floors[i - 1], floors[i] };
                slabs.add(pair);
            }
        }
    }

    /**
     * True when the footprints share any area at all, however small, unlike the 25% test in
     * check().
     */
    private boolean intersectingFootprints(SEntity sentity1, SEntity sentity2)
    {
        Area area1 = LayoutPlugin.getAreaCopy(sentity1);
        ImmutableArea area2 = LayoutPlugin.getArea(sentity2);

        area1.intersect(area2);
        return !area1.isEmpty();
    }

    private String getType(SEntity sentity)
    {
        return sentity.getType(true);
    }

    /**
     * The problem key is mainKey.subKey-id1,id2, so each pair has one key per measure and kind of
     * issue. The sorter key is how far the distance misses the limit: 2.80 against min 3.00 gives
     * 0.20. The name uses the two types, and the comment reuses args with display names in their
     * place. Issues are filed under measure, then kind, then formatted distance.
     */
    private void createDistanceProblem(
        String mainKey,
        String subKey,
        SEntity floor1,
        SEntity floor2,
        double value,
        double limit)
    {
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();

        String length = lf.format(value);
        Object[] args = { getType(floor1), getType(floor2), length, lf.format(limit) };
        String probKey = mainKey + "." + subKey + "-" + floor1.getId() + "," + floor2.getId();
        Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
        prob.setSorterKey(new Double(Math.abs(value - limit)));
        prob.setName(getString(subKey + ".ProblemName", args));
        prob.addEntity(floor1);
        prob.addEntity(floor2);
        args[0] = floor1.getDisplayName();
        args[1] = floor2.getDisplayName();
        prob.setGeneratedComment(getString(subKey + ".ProblemComment", args));

        ProblemCategory mainCat = getCategory(mainKey);
        mainCat.setName(getString(mainKey + ".CategoryName"));

        ProblemCategory subCat = getSubCategory(mainKey + subKey, mainCat);
        subCat.setName(getString(subKey + ".CategoryName"));

        ProblemCategory subSubCat = getSubCategory(mainKey + subKey + length, subCat);
        subSubCat.setName(getString(subKey + ".SubcategoryName", new Object[] { length }));

        subSubCat.addIssue(prob);
    }

    /**
     * Works like createDistanceProblem but has no limit: the sorter key is the distance itself,
     * and since args[0] is overwritten, the comment arguments are the formatted distance and the
     * second slab's type. Nothing is created when the distance formats to zero or less.
     */
    private void createDifferingDistanceProblem(
        String mainKey,
        String subKey,
        double value,
        SEntity floor1,
        SEntity floor2)
    {
        LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
        if (lf.getFormatValue(value) > 0)
        {
            String length = lf.format(value);
            Object[] args = { getType(floor1), getType(floor2) };
            String probKey = mainKey + "." + subKey + "-" + floor1.getId() + "," + floor2.getId();
            Problem prob = createProblem(probKey, IssueSeverity.NORMAL);
            prob.setSorterKey(new Double(Math.abs(value)));
            prob.setName(getString(subKey + ".ProblemName", args));
            prob.addEntity(floor1);
            prob.addEntity(floor2);
            args[0] = length;
            prob.setGeneratedComment(getString(subKey + ".ProblemComment", args));

            ProblemCategory mainCat = getCategory(mainKey);
            mainCat.setName(getString(mainKey + ".CategoryName"));

            ProblemCategory subCat = getSubCategory(mainKey + subKey, mainCat);
            subCat.setName(getString(subKey + ".CategoryName"));

            ProblemCategory subSubCat = getSubCategory(mainKey + subKey + length, subCat);
            subSubCat.setName(getString(subKey + ".SubcategoryName", new Object[] { length }));

            subSubCat.addIssue(prob);
        }
    }

    /**
     * Orders slabs by unrounded top elevation, lowest first; equal tops compare as 0, and
     * Arrays.sort on objects is stable, so such slabs keep their search order.
     */
    private static final class FloorComparator implements Comparator<SEntity>
    {
        @Override
        public int compare(SEntity floor1, SEntity floor2)
        {
            double top1 = QtoUtils.getTopElevation(floor1, false);
            double top2 = QtoUtils.getTopElevation(floor2, false);

            return top1 == top2 ? 0 : (top1 < top2 ? -1 : 1);
        }
    }

    /**
     * The rule is its own entity filter, so both the model search and isEvaluationPossible go
     * through accept().
     */
    public EntityFilterInterface getEntityFilter()
    {
        return this;
    }

    @Override
    public boolean accept(Entity entity)
    {
        return rpFilter.getFilter().accept(entity);
    }
}
