/*
 * Defines a checking rule that looks for other components intruding into the free area in front of
 * (or on both sides of) each entity selected by the checked-components filter, and files each hit
 * as a problem. Before a run, preCheck builds a fresh ComponentFrontAndBackRectangleRequirement
 * from the rule. check hands each entity to that requirement, and reportViolation turns any
 * returned violation into an issue under a main category and a sub-category keyed by the involved
 * classes and construction types. Severity and sort order come from the nearest intruder's
 * distance. visualize later redraws the requirement areas and the red intersections for one issue.
 * readObject migrates older serialized forms into the two filter parameters.
 */
package com.renlerex.constraints.construction.freeareainfrontofcomponentsrule;

import com.renlerex.constraints.construction.ConstraintUtils;
import com.renlerex.sae.geometry.Point;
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
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.visualizations.AreaVisualizationTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.awt.Component;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

public final class FreeAreaInFrontOfComponentsRule extends DefaultRule {
    private static final long serialVersionUID = 1L;

    /**
     * Selects which entities are checked: getEntityFilter and getIrrelevantComment both read it,
     * and the settings panel uses its classes to decide whether the free-area type may be chosen.
     */
    FilterParameter rpCheckedComponentsFilter = new FilterParameter(this, "rpCheckedComponentsFilter");
    /**
     * Edited in the settings panel and rebuilt from legacy fields in readObject. Nothing else in
     * this class reads it.
     */
    FilterParameter rpAllowedComponentsFilter = new FilterParameter(this, "rpAllowedComponentsFilter");

    /**
     * Sorts by component class name, then by construction type.
     */
    private static class ComponentAndConstructionTypeComparator implements Comparator<ViolatingComponent> {
        /**
         * Shared stateless instance used by reportViolation's sort.
         */
        private final static ComponentAndConstructionTypeComparator INSTANCE =
                new ComponentAndConstructionTypeComparator();

        @Override
        public int compare(final ViolatingComponent vc1, final ViolatingComponent vc2) {
            // Both casts require every violating component to be an SEntity; any other type throws
            // ClassCastException.
            SEntity e1 = (SEntity) vc1.getComponent();
            SEntity e2 = (SEntity) vc2.getComponent();
            // Simple class names sort first, so all SColumn hits come before all SWall hits.
            // Within one class, getType(true) breaks the tie.
            int classDiff = e1.getClass().getSimpleName().compareTo(e2.getClass().getSimpleName());
            if (classDiff == 0) {
                return e1.getType(true).compareTo(e2.getType(true));
            }
            return classDiff;
        }
    }

    // Parameters to be removed on deserialization.
    private static final HashSet<String> removedParameterIDs = new HashSet<>();

    static {
        // Names of parameters from older serialized forms. readObject removes any control
        // parameter whose name ID is in this set.
        removedParameterIDs.add("rpCheckedComponentTypes");
        removedParameterIDs.add("rpAllowedComponentTypes");
        removedParameterIDs.add("rpAllowedClassification");
        removedParameterIDs.add("rpClassification");
    }

    // ----- Rule parameters -----

    LengthMeasureParameter rpFreeAreaWidthTolerance = new LengthMeasureParameter(this, "rpFreeAreaWidthTolerance");

    /**
     * Also the base for the severity thresholds in getViolationSeverity.
     */
    LengthMeasureParameter rpFreeAreaDepth = new LengthMeasureParameter(this, "rpFreeAreaDepth");

    /**
     * The settings panel forces this to FIXED_IN_FRONT and disables it when classes other than
     * windows, doors or openings are checked.
     */
    EnumerationParameter rpFreeAreaType = new EnumerationParameter(this,
            "rpFreeAreaType",
            FreeAreaType.values());

    // ----- Requirement Object -----

    private transient ComponentFrontAndBackRectangleRequirement requirement;

    /**
     * Installs a combo renderer that shows each type's example text as a tooltip. Also creates the
     * requirement, so the field is non-null outside a check run.
     */
    protected void initUiComponents() {
        rpFreeAreaType.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(final JList list,
                                                          final Object value,
                                                          final int index,
                                                          final boolean isSelected,
                                                          final boolean cellHasFocus) {
                // Null or foreign values, such as an empty combo entry, leave the previous tooltip
                // in place.
                if (value instanceof FreeAreaType) {
                    FreeAreaType fat = (FreeAreaType) value;
                    setToolTipText(fat.getExample());
                }
                // The label text comes from toString, which FreeAreaType maps to its localized
                // description.
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });

        this.requirement = new ComponentFrontAndBackRectangleRequirement(this);
    }

    /**
     * Reads fields by name instead of using default deserialization, so fields that exist only in
     * older streams can still be fetched.
     */
    private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();
        rpFreeAreaWidthTolerance = (LengthMeasureParameter) gf.get("rpFreeAreaWidthTolerance", null);
        rpFreeAreaDepth = (LengthMeasureParameter) gf.get("rpFreeAreaDepth", null);
        rpFreeAreaType = (EnumerationParameter) gf.get("rpFreeAreaType", null);
        rpCheckedComponentsFilter = (FilterParameter) gf.get("rpCheckedComponentsFilter", null);
        rpAllowedComponentsFilter = (FilterParameter) gf.get("rpAllowedComponentsFilter", null);
        // A missing filter marks an older form. Both filters are then recreated, discarding any
        // one that was read, and filled from the legacy classification and type-table fields found
        // in the stream descriptor.
        if (rpCheckedComponentsFilter == null || rpAllowedComponentsFilter == null) {
            rpCheckedComponentsFilter = new FilterParameter(this, "rpCheckedComponentsFilter");
            rpAllowedComponentsFilter = new FilterParameter(this, "rpAllowedComponentsFilter");
            if (osc.getField("rpClassification") != null) {
                ClassificationParameter cp = (ClassificationParameter) gf.get("rpClassification", null);
                TableParameter tp = (TableParameter) gf.get("rpCheckedComponentTypes", null);
                rpCheckedComponentsFilter.convertFilterValue(null, cp, tp, 0, -1, 1);
            }
            if (osc.getField("rpAllowedClassification") != null) {
                TableParameter tp = (TableParameter) gf.get("rpAllowedComponentTypes", null);
                ClassificationParameter cp = (ClassificationParameter) gf.get("rpAllowedClassification", null);
                rpAllowedComponentsFilter.convertFilterValue(null, cp, tp, 0, -1, 1);
            } else if (osc.getField("rpAllowedComponentTypes") != null) {
                TableParameter tp = (TableParameter) gf.get("rpAllowedComponentTypes", null);
                rpAllowedComponentsFilter.convertFilterValue(null, null, tp, 0, -1, -1);
            }
        }

        // Delete no longer valid parameters.
        for (ConstraintParameter cp : getControlParameters()) {
            if (removedParameterIDs.contains(cp.getNameID())) {
                removeControlParameter(cp);
            }
        }
    }

    final double getWidthTolerance() {
        return rpFreeAreaWidthTolerance.getDoubleValue();
    }

    /**
     * The cast holds because the enumeration is built from FreeAreaType.values().
     */
    final FreeAreaType getFreeAreaType() {
        return (FreeAreaType) rpFreeAreaType.getEnumValue().getSelectedItem();
    }

    final double getFreeAreaDepth() {
        return rpFreeAreaDepth.getDoubleValue();
    }

    /**
     * Rebuilt at the start of each run, so the requirement sees the rule's parameters as they
     * stand then.
     */
    @Override
    public void preCheck() {
        this.requirement = new ComponentFrontAndBackRectangleRequirement(this);
    }

    /**
     * The cast matches getCheckedClass. A null result from the requirement means no violation and
     * nothing is reported.
     */
    public void check(final Entity component) {
        SEntity importantComponent = (SEntity) component;
        RequirementViolation v = requirement.check(importantComponent);
        if (v != null) {
            reportViolation(importantComponent, v);
        }
    }

    protected Class<? extends Entity> getCheckedClass() {
        return SEntity.class;
    }

    public EntityFilterInterface getEntityFilter() {
        return rpCheckedComponentsFilter.getFilter();
    }

    /**
     * Evaluation is possible exactly when the common utility finds nothing to say about the
     * checked-components filter.
     */
    public boolean isEvaluationPossible() {
        return (getIrrelevantComment().length() == 0);
    }

    @Override
    protected ConstraintSettingsPanel createSettingsPanel() {
        return new FreeAreaRuleSettingsPanel(this);
    }

    public String getIrrelevantComment() {
        return ConstraintUtils.getCommonIrrelevantComment(rpCheckedComponentsFilter);
    }

    /**
     * With depth 1000: distance 150 is below 200, so MAJOR; 300 is NORMAL; 600 is above 500, so
     * MINOR. Exactly 200 or 500 counts as NORMAL.
     */
    private IssueSeverity getViolationSeverity(final double distance) {
        double maxDepth = rpFreeAreaDepth.getDoubleValue();
        // Scheme applied here is :
        // High severity for too little distance with threshold as < 20% of maximum depth
        // standard severity between 20% to 50%
        // low severity for distance > 50%
        // be aware of , that this distance might be negative (overlapping components), which should thus
        // be counted as higher severity than all normal values
        return (distance < 0.2 * maxDepth) ? IssueSeverity.MAJOR
                : (distance > 0.5 * maxDepth) ? IssueSeverity.MINOR : IssueSeverity.NORMAL;
    }

    /**
     * Builds three nesting levels: a main category keyed by the involved classes, a sub-category
     * keyed additionally by construction types and a violation hash, and an issue keyed by the
     * checked component's id.
     */
    private void reportViolation(final SEntity checkedComponent, final RequirementViolation v) {

        // Build main issue text based on collided component types
        ViolatingComponent[] violations = v.getViolations();
        // Sort by component class, then by construction type
        Arrays.sort(violations, ComponentAndConstructionTypeComparator.INSTANCE);

        // the key of the main category contains the class names of the involved components as main key
        StringBuilder keySB = new StringBuilder();
        keySB.append(checkedComponent.getClass().getSimpleName());

        // Names and classes separate from each other so that we can get the key and collider names as unique set
        StringBuilder nameSB = new StringBuilder();

        String recent = "";

        // Duplicates are dropped only when they follow each other, which is why the array is
        // sorted first. For a door hit by SColumn, SWall, SWall, the key becomes
        // "SDoorSColumn.SWall." and the names list two entries.
        for (ViolatingComponent vc : violations) {
            SEntity c = (SEntity) vc.getComponent();
            String className = c.getLocalizedClassName();
            if (!className.equals(recent)) {
                recent = className;
                if (nameSB.length() > 0) {
                    nameSB.append(", ");
                }
                nameSB.append(className);
                keySB.append(c.getClass().getSimpleName());
                keySB.append('.');
            }
        }

        String checkedClassName = SEntity.getLocalizedClassName(checkedComponent.getClass());
        Object[] args = new Object[] {nameSB.toString(), checkedClassName};
        String mainCatName = getString("ResultFormat", args);
        // The main key is snapshotted here, because keySB keeps growing in the next loop.
        String mainCatKey = keySB.toString();

        nameSB = new StringBuilder();
        recent = "";

        for (ViolatingComponent vc : violations) {
            SEntity e = (SEntity) vc.getComponent();
            // A component without a construction type is listed under its localized class name.
            String constructionType = e.getType(false);
            if (constructionType == null) {
                SEntity c = (SEntity) vc.getComponent();
                constructionType = c.getLocalizedClassName();
            }
            if (!constructionType.equals(recent)) {
                recent = constructionType;

                if (nameSB.length() > 0) {
                    nameSB.append(", ");
                }
                nameSB.append(constructionType);
                keySB.append(constructionType);
                keySB.append('.');
            }
        }

        // Openings are labelled with the SOpening class name rather than a construction type.
        String constructionType = (checkedComponent instanceof SOpening) ? SEntity.getLocalizedClassName(SOpening.class)
                : checkedComponent.getType(true);

        args = new Object[] {nameSB.toString(), constructionType};

        String checkedType = checkedComponent.getType(true);
        String subCatName = getString("ResultFormat", args);
        // For valid violation also the hash code is considered inside the key
        int violationCode = requirement.getViolationHashCode(checkedComponent, violations);
        // keySB still holds the main key's text, so the sub-key repeats the class names, then the
        // construction types, the checked type and the hash. The hash separates different intruder
        // sets that share the same types.
        String subCatKey = mainCatKey + keySB.append(checkedType) + violationCode;

        nameSB = new StringBuilder();
        // Stays at MAX_VALUE if there are no violations, which then yields MINOR severity for any
        // depth below half of MAX_VALUE.
        double minDistance = Double.MAX_VALUE;

        for (ViolatingComponent vc : violations) {
            SEntity c = (SEntity) vc.getComponent();
            if (nameSB.length() > 0) {
                nameSB.append(", ");
            }
            nameSB.append(c.getDisplayName());
            keySB.append(c.getId());
            keySB.append('.');

            // Nearest neighbor's distance needed to check the severity of this violation
            double d = requirement.getDistance(checkedComponent, vc);
            minDistance = Math.min(minDistance, d);
        }

        args = new Object[] {nameSB.toString(), checkedComponent.getDisplayName()};
        String issueName = getString("ResultFormat", args);

        // visualize parses this numeric key back into an entity id. It recognizes the key by its
        // leading digit, so a negative id falls through to the model lookup there.
        String issueKey = Integer.toString(checkedComponent.getId());
        IssueSeverity severity = getViolationSeverity(minDistance);

        Problem prob = createProblem(issueKey, severity);
        prob.addEntity(checkedComponent);
        prob.setName(issueName);

        for (ViolatingComponent vc : violations) {
            prob.addEntity((Entity) vc.getComponent());
        }

        // Closer intruders rank higher: distance 250 gives 0.004, while touching or overlapping
        // (distance 0 or below) gives MAX_VALUE.
        Double sorterKey = new Double((minDistance > 0) ? (1.0 / minDistance) : Double.MAX_VALUE);
        prob.setSorterKey(sorterKey);
        prob.setGeneratedComment(v.toString());

        // Names are reapplied to the main category and sub-category on every report.
        ProblemCategory mainCat = getCategory(mainCatKey);
        mainCat.setName(mainCatName);
        ProblemCategory subCat = getSubCategory(subCatKey, mainCat);
        subCat.setName(subCatName);
        subCat.addIssue(prob);
    }

    @Override
    public void visualize(final Problem problem, final VisualizerInterface visualizer) {
        super.visualize(problem, visualizer);

        int id = 0;
        Entity entity = null;

        String key = problem.getKey().toString();
        // Issue keys from reportViolation start with a digit and map to the checked entity. Any
        // other key falls back to the model entity.
        if (Character.isDigit(key.charAt(0))) {
            id = Integer.parseInt(problem.getKey().toString());
            entity = getTargetModel().find(id);
        } else {
            entity = getTargetModel().find(SModel.class, BuildingIndustryDomains.ANY);
        }

        if (entity != null) {
            Point3d lower = new Point3d();
            ModelSearchTreePlugin.getInstance().getBounds(entity, lower, null);
            // Areas are drawn at the entity's lowest bounding-box z plus the requirement's bottom
            // tolerance.
            double level = lower.z + requirement.getBottomTolerance();

            AreaVisualizationTask task = new AreaVisualizationTask();
            task.setElevation(level);

            // Draw areas where collisions with free spaces occur in red.
            Collection<Entity> entities = problem.getAllInvolvedEntities();
            Color3f intersectionColor = new Color3f(1f, 0f, 0f);
            ArrayList<Area> areas = requirement.getRequirementAreas(entity);
            for (Entity e : entities) {
                // The checked entity is skipped. Each other involved entity is intersected with
                // every requirement area, and empty intersections are not drawn.
                if (e != entity) {
                    for (Area area : areas) {
                        Area ia = requirement.getIntersectionArea(entity, e, area);
                        if (!ia.isEmpty()) {
                            task.addAreaAndColor(ia, intersectionColor);
                        }
                    }
                }
            }

            // Draw areas, baselines and measurements in default colors.
            Point[][] baselines = requirement.getMeasurementBaselines(entity);
            for (Area area : areas) {
                task.addAreaAndColor(area, AreaVisualizationTask.DEFAULT_COLOR);
                // Measurements are placed 10.0 above the area elevation.
                task.addMeasuresToAreas(area, baselines, visualizer, level + 10.0);
            }

            visualizer.visualize(task);
        }
    }
}
