/*
 * Holds a tree of rules and nested rule sets that is checked against the current product model,
 * and computes its decision state, severity, enabled state and check result from its direct
 * children. A check runs the enabled children in index order and skips any child under a
 * gatekeeper. It tracks progress and records when and against which target version it ran. Its
 * checked events go to its own listeners, or up to the parent rule set when it has none. Cloning
 * records an original-to-clone map and uses it to rebuild gate, dependency and hyperlink
 * relations. Serialization prunes plugin tasks before writing and rebuilds the data source map and
 * ids after reading.
 */
package com.renlerex.sae.greenox;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.HyperlinksTo;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Relation;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.LocalizedString;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.Version;
import com.renlerex.saf.core.GenericPluginTask;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.plugins.checkingplugin.userinputtask.UserInputTask;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.sai.pmi.PropertyObserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Because it implements ConstraintControlInterface itself, a nested ConstraintModel is returned by
 * the same getEntities(ConstraintControlInterface.class, ...) queries as plain rules, so the
 * aggregation, reset and enable methods treat sub-models and rules alike.
 */
public final class ConstraintModel
    extends Model
    implements ConstraintControlInterface, ConstraintResultInterface {
    /** Default report template. */
    public static final String REPORT_TEMPLATE_DEFAULT = "default";
    /** Report template without an outline. */
    public static final String REPORT_TEMPLATE_NO_OUTLINE = "no outline";


    private static final Logger LOG = LoggerFactory.getLogger(ConstraintModel.class);

    static final long serialVersionUID = -8724717941033782193L;

    /**
     * Copy-on-write list of ConstraintCheckedListener instances; add and remove swap in a new
     * Vector, so firing can iterate a snapshot without holding the lock. Transient, so it is null
     * again after deserialization.
     */
    private transient Vector constraintCheckedListeners;
    /**
     * Fraction of enabled children finished in the running check, from 0.0 to 1.0; combined with
     * the current child's own progress in getProgress.
     */
    private transient double progress = 0.0;
    /**
     * Number of enabled children in the running check; divisor for the current child's share of
     * progress.
     */
    private transient int totalCount = 0;
    /**
     * Child being checked right now, or null between checks; read by getProgress to add partial
     * progress of that child.
     */
    private transient ConstraintControlInterface currentResult = null;

    private LocalizedString descriptiveName = new LocalizedString("en", "");
    private LocalizedString description = new LocalizedString("en", "");

    private String author = "";

    /**
     * Aggregated outcome of the last runCheck; stays CANCELED when the check thread was
     * interrupted, which makes the next runCheck rerun even if nothing changed.
     */
    private ConstraintResultsEnumeration result = null;
    /**
     * Set false at the start of runCheck and true only after the loop completes, so a check that
     * throws midway leaves the model marked unchecked.
     */
    private boolean isChecked = false;
    private String reportTemplate = REPORT_TEMPLATE_DEFAULT;
    /**
     * Transient, so parameter edits are reported as modifications only within the current session
     * and are false after loading.
     */
    private transient boolean isParametersModified = false;

    /**
     * After reading, every entry is re-inserted (see readObject) so lookups by
     * DataSourceRequirement work with the keys' current hash codes.
     */
    protected DataSourceRequirementSolutionMap dataSourceMap = null;
    /**
     * Time of the last completed check on a root rule set; nested rule sets read their parent's
     * date instead of this one.
     */
    private Date checkedDate = null;
    /**
     * Copy of the target model's version date and number taken at the end of runCheck, kept as a
     * separate object so later changes to the target's version do not alter it.
     */
    private Version versionOfTargetModel = null;

    private boolean showDescription = false;

    /**
     * Only affects the display name suffix in the code shown here; lock(boolean) sets it and it is
     * serialized.
     */
    private boolean locked = false;

    public boolean isLocked() {
        return locked;
    }

    public void lock(boolean state) {
        locked = state;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.redox.Model#cloneIfNecessary()
     */
    @Override
    protected Model cloneIfNecessary() {
        // A model with no parent is not shared, so it is returned unchanged instead of being
        // copied.
        if (getModel() == null) {
            return this;
        }

        // isNew and the file are read before cloning because the clone starts without them and
        // they must be copied over.
        boolean isNew = getIsNew();
        File modelFile = getFile();

        ConstraintModel clone = clone();
        clone.setVersion((Version)getVersion());
        clone.setIsNew(isNew);
        if (!isNew) {
            // When the backing file was deleted from disk, the clone is flagged new so it will be
            // saved as a fresh file rather than overwriting a path that no longer exists.
            if (!modelFile.exists()) {
                clone.setIsNew(true);
            }
            try {
                clone.setFile(modelFile);
            } catch (FileNotFoundException e) {
                // A missing file is reported only by printing the stack trace; the clone is still
                // returned without a file set.
                e.printStackTrace();
            }
        }
        return clone;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.redox.Entity#add(com.renlerex.sae.redox.Entity)
     */
    @Override
    public void add(Entity entity) {
        // The entity is attached first so that, when it is a nested rule set, its ids are already
        // in the tree when the root renumbers duplicates.
        super.add(entity);

        if (entity instanceof ConstraintModel) {
            // Ids are made unique across the whole tree, so the fix runs on the topmost
            // ConstraintModel, not on this one.
            Model root = getRootModel();
            if (root instanceof ConstraintModel) {
                ((ConstraintModel)root).fixDuplicateIds();
            }
        }
    }


    /**
     * @return date of the time when the model was checked if it is checked
     */
    public Date getCheckedDate() {
        // Nested rule sets delegate up the chain, so every rule set in a tree reports the root's
        // check time.
        Date date;
        Model parentModel = getModel();
        if (parentModel instanceof ConstraintModel) {
            date = ((ConstraintModel)parentModel).getCheckedDate();
        } else if (checkedDate == null) {
            // When no check has run yet, the current time is stored and returned, so later calls
            // keep returning that same time until runCheck overwrites it.
            checkedDate = new Date();
            date = checkedDate;
        } else {
            date = checkedDate;
        }

        return date;
    }

    /**
     * @return the snapshot of the {@code TargetModel} used in the last check.
     */
    public Version getVersionOfTargetModel() {
        return versionOfTargetModel;
    }


    /**
     * Returns the decision state of this Constraint Model.
     * 
     * @return the decision state.
     */
    @Override
    public DecisionState getDecisionState() {
        // Starts from UNDEFINED and keeps the greatest state by enum order; any child reporting
        // UNDEFINED ends the scan at once with UNDEFINED.
        DecisionState res = DecisionState.UNDEFINED;

        Enumeration<ConstraintControlInterface> results =
            getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER, false);
        if (!results.hasMoreElements()) {
            // A rule set with no direct children counts as ACCEPTED.
            res = DecisionState.ACCEPTED;
        } else {
            while (results.hasMoreElements()) {
                ConstraintControlInterface result = results.nextElement();
                DecisionState state = result.getDecisionState();
                if (state.compareTo(res) > 0) {
                    res = state;
                }
                if (state == DecisionState.UNDEFINED) {
                    return DecisionState.UNDEFINED;
                }
            }
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renlerex.sae.greenox.ConstraintControlInterface#hasState(com.renlerex.sae.redox.IssueSeverity
     * , com.renlerex.sae.greenox.DecisionState)
     */
    @Override
    public boolean hasState(IssueSeverity issueSeverity, DecisionState decisionState) {
        // True as soon as one direct child reports the requested severity and decision pair; false
        // for a rule set with no children.
        Enumeration<ConstraintControlInterface> results =
            getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER, false);

        while (results.hasMoreElements()) {
            ConstraintControlInterface result = results.nextElement();
            if (result.hasState(issueSeverity, decisionState)) {
                return true;
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ConstraintControlInterface#getSeverity()
     */
    @Override
    public IssueSeverity getSeverity() {
        Enumeration<ConstraintControlInterface> results =
            getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER, false);

        // Stays null when no child has a severity, so callers can tell "no severity" apart from a
        // real one.
        IssueSeverity max = null;

        while (results.hasMoreElements()) {
            ConstraintControlInterface result = results.nextElement();
            IssueSeverity current = result.getSeverity();

            if (current != null) {
                if (max == null) {
                    // Once any child has a severity the result is at least MINOR; for children
                    // with MINOR and a higher value, the higher one wins.
                    max = IssueSeverity.MINOR;
                }

                if (current.compareTo(max) > 0) {
                    max = current;
                }
            }
        }

        return max;
    }

    /**
     * Get all Constraints under this ConstraintModel including the ones in a sub-ConstraintModels.
     * 
     * @param recurse true if tree walk should continue to sub-ConstraintModels
     * @return array of Constraints
     */
    public Constraint[] getPossibleConstraints(boolean recurse) {
        // With recurse false only the Constraint entities directly under this rule set are
        // returned.
        return findAll(Constraint.class, Utils.ACCEPT_ALL_FILTER, recurse);
    }

    /**
     * Gets the Model at which the contained Constraints will be checked, that is the current
     * product model.
     */
    public Model getTargetModel() {
        // Always resolved from the model handling plugin at call time, so the target changes when
        // the user switches product model; it can be null when none is loaded.
        return ProductModelHandlingPlugin.getInstance().getCurrentModel();
    }

    /**
     * Sets descriptive name for this Model.
     * 
     * @param name the descriptive name for this Model in different languages.
     */
    public void setDescriptiveName(LocalizedString name) {
        descriptiveName = name;
    }

    /**
     * Sets descriptive name for this Model.
     * 
     * @param name the descriptive name.
     */
    public void setDescriptiveName(String name) {
        // An existing LocalizedString receives the value through addValue; a new one keyed by the
        // default locale language is created only when the field is null.
        if (descriptiveName != null) {
            descriptiveName.addValue(name);
        } else {
            descriptiveName = new LocalizedString(Locale.getDefault().getLanguage(), name);
        }
    }

    /**
     * Gets descriptive name for this Model in current application language.
     * 
     * @return the descriptive name for this Model.
     */
    public String getDesciptiveName() {
        // Throws NullPointerException if the descriptive name was set to null via the
        // LocalizedString setter.
        return descriptiveName.getValue();
    }

    /**
     * Gets descriptive name for this Model in different languages.
     * 
     * @return the localized descriptive name for this Model.
     */
    public LocalizedString getLocalizedDescriptiveName() {
        return descriptiveName;
    }

    /**
     * Gets description for this Model in different languages.
     * 
     * @return the localized description for this Model.
     */
    public LocalizedString getLocalizedDescription() {
        return description;
    }

    /**
     * Sets description for this Model.
     * 
     * @param val the localized description for this Model.
     */
    public void setDescription(LocalizedString val) {
        description = val;
    }

    /**
     * Sets description for this Model in current application language.
     * 
     * @param description the description for this Model.
     */
    public void setDescription(String description) {
        // Same pattern as setDescriptiveName(String): add to the existing localized value, or
        // create one for the default locale language when none exists.
        if (this.description != null) {
            this.description.addValue(description);
        } else {
            this.description = new LocalizedString(Locale.getDefault().getLanguage(), description);
        }
    }

    /**
     * Gets description for this Model in current application language.
     * 
     * @return description for this Model.
     */
    public String getDescription() {
        return description.getValue();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.redox.Entity#delete()
     */
    @Override
    public void delete() {
        // Plugin tasks are cleared after the base deletion so tasks tied to this rule set are
        // dropped with it.
        super.delete();
        if (pluginTasks != null) {
            pluginTasks.clear();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Serializable
     */
    private void readObject(java.io.ObjectInputStream s) throws ClassNotFoundException, IOException {

        // Fields are read by name with defaults, so a stream written before a field existed still
        // loads; for example an older stream lacking "locked" yields false and one lacking
        // "reportTemplate" yields the default template.
        ObjectInputStream.GetField gf = s.readFields();
        descriptiveName = (LocalizedString)gf.get("descriptiveName", null);
        description = (LocalizedString)gf.get("description", null);
        author = (String)gf.get("author", "");
        result = (ConstraintResultsEnumeration)gf.get("result", null);
        isChecked = gf.get("isChecked", false);
        reportTemplate = (String)gf.get("reportTemplate", ConstraintModel.REPORT_TEMPLATE_DEFAULT);
        dataSourceMap = (DataSourceRequirementSolutionMap)gf.get("dataSourceMap", null);
        checkedDate = (Date)gf.get("checkedDate", null);
        versionOfTargetModel = (Version)gf.get("versionOfTargetModel", null);
        showDescription = gf.get("showDescription", false);
        locked = gf.get("locked", false);
        // Read back from the stream and cast to a raw ArrayList.
        pluginTasks = (ArrayList)gf.get("pluginTasks", null);

        if (dataSourceMap != null) {
            //Re-insert all entries so that keys whose hash codes
            //have changed are stored under their current hash
            HashMap<DataSourceRequirement, DataSourceSolution> map = new HashMap<DataSourceRequirement, DataSourceSolution>(dataSourceMap);
            // The map is emptied and refilled from the snapshot, so each entry is stored again
            // under its key's current hash code.
            dataSourceMap.clear();
            Iterator<DataSourceRequirement> i = map.keySet().iterator();        

            while(i.hasNext()) {
                DataSourceRequirement key = i.next();
                DataSourceSolution value = map.get(key);
                dataSourceMap.put(key, value);
            }
        }

        // Fix the descriptions that were too long;
        if (description != null) {
            description.fixLongDescriptions();
        }

        // Ids are renumbered after loading because ids restored from the stream may collide.
        fixDuplicateIds();
    }


    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Tasks that are neither user input, generic tasks of unblocked rules, nor defaults of
        // some rule are dropped before writing, so the stored list matches what the rules can
        // produce; this may mark the model modified through setPluginTasks.
        removeUnnecessaryTasks();
        oos.defaultWriteObject();
    }


    /**
     * Sets the author of the model. The author can be a company,etc.
     * 
     * @param val the author name
     */
    public void setAuthor(String val) {
        author = val;
    }

    /**
     * Gets the author of the model.
     * 
     * @return the author name.
     */
    public String getAuthor() {
        // Normalizes a null author, from the setter or an old stream, to an empty string.
        if (author == null) {
            return "";
        } else {
            return author;
        }
    }

    /**
     * Orders children by their integer index so checks run in the user-visible order; the entities
     * must have an index value or getIntValue may fail.
     */
    private static final Comparator indexComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            Entity e1 = (Entity)o1;
            Entity e2 = (Entity)o2;
            return e1.getIndex().getIntValue() - e2.getIndex().getIntValue();
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ConstraintResultInterface#getResult()
     */
    @Override
    public ConstraintResultsEnumeration getResult() {
        return result;
    }

    /**
     * Keeps children whose enabled state is not DISABLED; mixed-state sub-models (-1) and empty
     * ones (0) therefore pass unless 0 equals DISABLED.
     */
    private static final EntityFilterInterface ENABLED_FILTER = new EntityFilterInterface() {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean accept(Entity entity) {
            return ((ConstraintControlInterface)entity).getEnabledState() != ConstraintControlInterface.DISABLED;
        }
    };

    /**
     * Copies only the direct children matching the filter into an array so they can be sorted
     * before checking.
     */
    private ConstraintControlInterface[] getConstraints(EntityFilterInterface filter) {
        ArrayList<ConstraintControlInterface> constraintResultsArray = new ArrayList<ConstraintControlInterface>();
        Enumeration<ConstraintControlInterface> constraintResultsEnum =
            this.getEntities(ConstraintControlInterface.class, filter, false);
        while (constraintResultsEnum.hasMoreElements()) {
            constraintResultsArray.add(constraintResultsEnum.nextElement());
        }
        ConstraintControlInterface[] ccis =
            constraintResultsArray.toArray(new ConstraintControlInterface[constraintResultsArray.size()]);
        return ccis;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renlerex.sae.greenox.ConstraintControlInterface#runCheck(java.util.Collection)
     */
    @Override
    public ConstraintResultsEnumeration runCheck(Collection<Entity> entities) {

        // A deleted rule set contributes nothing and is not checked.
        if (isDeleted()) {
            return ConstraintResultsEnumeration.IRRELEVANT;
        }
        if (this.getModel() == null) {
            throw new IllegalStateException(
                "Root ConstraintModel must be added to a product model before checking");
        }
        // Cached results are reused unless something changed, except that a canceled check is
        // always rerun.
        if (!needsChecking() && !ConstraintResultsEnumeration.CANCELED.equals(getResult())) {
            return result;
        }

        // When the product model changed since the last check, every child is reset so each rule
        // runs again instead of returning its cached result.
        if (isTargetModelModifiedAfterCheck()) {
            resetChecked();
        }

        isChecked = false;
        // The aggregate restarts at IRRELEVANT and is raised to the highest child result by enum
        // order; BLOCKED and GATE_CLOSED are kept aside instead of competing.
        result = ConstraintResultsEnumeration.IRRELEVANT;
        ConstraintControlInterface[] constraintResults = this.getConstraints(ENABLED_FILTER);

        Arrays.sort(constraintResults, indexComparator);

        totalCount = constraintResults.length;
        progress = 0.0;
        ConstraintResultsEnumeration blockedResult = null;
        for (int i = 0; i < constraintResults.length; i++) {
            // Interruption is polled between children only; the partial aggregate is replaced by
            // CANCELED and the loop stops.
            if (Thread.currentThread().isInterrupted()) {
                result = ConstraintResultsEnumeration.CANCELED;
                break;
            }

            currentResult = constraintResults[i];

            // Rules kept by a gatekeeper are skipped here, but still advance progress and still
            // fire an event.
            if (!hasGatekeeperParent(currentResult)) {
                // This local shadows the result field; the field is updated through this.result
                // below.
                ConstraintResultsEnumeration result = constraintResults[i].runCheck(entities);
                if (result == ConstraintResultsEnumeration.BLOCKED ||
                    result == ConstraintResultsEnumeration.GATE_CLOSED) {
                    blockedResult = result;
                } else if (result.compareTo(this.result) > 0) {
                    this.result = result;
                }
            }

            // Example: with 4 enabled children, finishing the second sets progress to 2 / 4 = 0.5.
            progress = (double)(i + 1) / constraintResults.length;
            fireConstraintChecked(new ConstraintCheckedEvent(constraintResults[i]));
        }

        // If irrelevant was given, but there were some blocked, give blocked as result
        if (this.result == ConstraintResultsEnumeration.IRRELEVANT && blockedResult != null) {
            // Example: children returning IRRELEVANT, BLOCKED, IRRELEVANT give BLOCKED; a child
            // returning a result above IRRELEVANT would hide the blocked one. When several are
            // blocked, the last one seen is used.
            this.result = blockedResult;
        }
        currentResult = null;
        isChecked = true;
        checkedDate = new Date(System.currentTimeMillis());


        versionOfTargetModel = new Version();
        // getTargetModel() must not be null here, or this step throws after the check has already
        // been marked done.
        versionOfTargetModel.setDate(new Date(getTargetModel().getVersion().getDate().getTime()));
        versionOfTargetModel.setVersionNumber(getTargetModel().getVersion().getVersionNumber());

        // The final event carries this rule set, after one event per child, so listeners can tell
        // completion apart from per-child progress.
        fireConstraintChecked(new ConstraintCheckedEvent(this));

        return result;
    }

    /**
     * Check the gatekeeping rules separately, before they are actually needed.
     */
    public void checkGateKeepers() {
        // Runs every gatekeeper directly, resetting it first so its cached result is not reused.
        Enumeration<Constraint> constraints = getEntities(Constraint.class);
        while (constraints.hasMoreElements()) {
            Constraint constraint = constraints.nextElement();
            if (constraint.isDeleted() || constraint.getModel() == null) {
                // Iteration stops entirely at the first deleted or detached constraint;
                // constraints after it are not examined.
                break;
            }
            if (constraint.isGateKeeper()) {
                constraint.resetChecked();
                constraint.runCheck(null, false);
            }
        }
    }

    /**
     * Return true if the given rule or rule set is under a gate keeper and should not be checked,
     * false otherwise.
     */
    private boolean hasGatekeeperParent(ConstraintControlInterface result) {
        // A child is kept by a gate if it has any KeepsGate relation; the cast to Item requires
        // every checked child to be an Item.
        return !((Item)result).getRelated(KeepsGate.class, false).isEmpty();
    }

    /**
     * @return top level ConstraintModel
     */
    @Override
    public Model getRootModel() {
        // Walks up through ConstraintModel parents only; a parent of another model type ends the
        // walk and this rule set is the root.
        Model parent = getModel();
        if ((parent != null) && (parent instanceof ConstraintModel)) {
            Model rm = ((ConstraintModel)parent).getRootModel();
            return rm;
        }
        return this;
    }


    /**
     * Filter that matches constraints that have dependencies.
     */
    private static EntityFilterInterface DEPENDS_ON_FILTER = new EntityFilterInterface() {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean accept(Entity entity) {
            // Matches any entity that has at least one DependsOn relation.
            return !(entity.getRelated(DependsOn.class, false).isEmpty());
        }
    };

    /** 
     * Reports for (and recursively in) this ConstraintModel
     * any deprecated content (dependencies) that might exist.
     *  
     * @param resource the resource for the ConstraintModel for error reporting
     */
    public void
        reportDeprecatedContent(Resource resource) {
        {
            // The location header is logged once, before the first offending constraint, so files
            // without deprecated dependencies log nothing.
            boolean first = true;
            Enumeration<Constraint> constraints =
                getEntities(Constraint.class, DEPENDS_ON_FILTER);
            while(constraints.hasMoreElements()) {
                if (first) {
                    LOG.warn("*** Deprecated dependencies in: " +
                             ResourceUtils.getPrettyLocation(resource,
                                                             false,
                                                             true));
                    first = false;
                }
                Constraint constraint = constraints.nextElement();
                LOG.warn(constraint.getName());
            }
        }
    }

    /**
     * Check if constraint needs to be run or not
     * 
     * @return true if this model needs to be checked because the model data has changed.
     */
    public boolean needsChecking() {
        // A fully disabled rule set, or one opened in a viewer session, never needs checking.
        if (getEnabledState() == ConstraintControlInterface.DISABLED || Session.isViewer()) {
            return false;
        }

        // Any constraint still BLOCKED forces a recheck so it can be retried once its gate opens.
        boolean needsChecking = !isChecked() || find(Constraint.class, blockedFilter) != null ||
            isTargetModelModifiedAfterCheck();
        return needsChecking;
    }

    /* Check if any of the model trees are modified after the last check. */
    private boolean isTargetModelModifiedAfterCheck() {
        if (getTargetModel() != null) {
            boolean modified = false;
            // getCheckedDate assigns the current time when no check has run, which makes this
            // comparison false for models dated before that moment.
            long checkedTime = getCheckedDate().getTime();
            SModel[] productModels = getTargetModel().findAll(SModel.class);
            for (int i = 0; ((!modified) && (i < productModels.length)); i++) {
                long modTime = productModels[i].getVersion().getDate().getTime();
                // Example: checked at 1000 ms and product models dated 900 and 1200 ms gives true
                // at the second model, and the loop stops there.
                modified |= checkedTime < modTime;
            }
            return modified;
        } else {
            return false;
        }
    }

    /**
     * Named serialVersionUID kept fixed so serialized filters stay compatible.
     */
    private static final EntityFilterInterface blockedFilter = new EntityFilterInterface() {
        private static final long serialVersionUID = 9031119610599475851L;

        @Override
        public boolean accept(Entity entity) {
            if (entity instanceof Constraint) {
                Constraint constraint = (Constraint)entity;
                // Non-Constraint entities are never treated as blocked.
                return ConstraintResultsEnumeration.BLOCKED == constraint.getResult();
            } else {
                return false;
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ConstraintControlInterface#isChecked()
     */
    @Override
    public boolean isChecked() {
        return isChecked;
    }

    void resetChecked(boolean top) {
        // Clearing progress as well keeps getProgress at 0 until the next check advances it.
        isChecked = false;
        progress = 0.0;
        // Parents are marked unchecked with top false, so only this branch of ancestors is
        // invalidated and sibling rules keep their cached results.
        if (getModel() != null && getModel() instanceof ConstraintModel) {
            ((ConstraintModel)getModel()).resetChecked(false);
        }
        if (top) {
            // Only the call that started the reset clears the children; each child's resetChecked
            // clears its own subtree in turn.
            Enumeration<ConstraintControlInterface> constraints =
                getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER, false);
            while (constraints.hasMoreElements()) {
                ConstraintControlInterface constraint = constraints.nextElement();
                constraint.resetChecked();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ConstraintControlInterface#resetChecked()
     */
    @Override
    public void resetChecked() {
        resetChecked(true);
    }


    /**
     * @return progress
     */
    @Override
    public double getProgress() {
        // Example: 4 children with 2 finished gives 0.5; if the current child reports 0.5 of its
        // own work, 0.5 / 4 is added for 0.625.
        double p = progress;
        if (currentResult != null) {
            p += currentResult.getProgress() / totalCount;
        }
        return p;
    }

    /**
     * remove Progress listener
     * 
     * @param l Progress listener
     */
    public synchronized void removeConstraintCheckedListener(ConstraintCheckedListener l) {
        if (constraintCheckedListeners != null && constraintCheckedListeners.contains(l)) {
            // Removal swaps in a modified copy, so an event being fired on the old Vector is not
            // disturbed.
            Vector v = (Vector)constraintCheckedListeners.clone();
            v.removeElement(l);
            constraintCheckedListeners = v;
        }
    }

    /**
     * add Progress listener
     * 
     * @param l Progress listener
     */
    public synchronized void addConstraintCheckedListener(ConstraintCheckedListener l) {
        // A new Vector is stored only when the listener was actually added, so a duplicate add
        // leaves the field untouched.
        Vector v =
            (constraintCheckedListeners == null) ? new Vector(2) : (Vector)constraintCheckedListeners
                .clone();
        if (!v.contains(l)) {
            v.addElement(l);
            constraintCheckedListeners = v;
        }
    }

    /**
     * fire ConstraintCheckedEvent
     * 
     * @param e ConstraintCheckedEvent
     */
    public void fireConstraintChecked(ConstraintCheckedEvent e) {
        if (constraintCheckedListeners != null) {
            // Reads the field once so a concurrent add or remove cannot change the list while it
            // is iterated.
            Vector listeners = constraintCheckedListeners;
            // When no listeners were ever added, the event is forwarded to the parent rule set
            // instead; once the Vector exists, even emptied, nothing is forwarded.
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                ((ConstraintCheckedListener)listeners.elementAt(i)).constraintChecked(e);
            }
        } else if (getModel() instanceof ConstraintModel) {
            ((ConstraintModel)getModel()).fireConstraintChecked(e);
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renlerex.sae.greenox.ConstraintControlInterface#setEnabledState(int)
     */
    @Override
    public void setEnabledState(int enabledState) {
        // This rule set stores no enabled state of its own; the value is pushed to every direct
        // child, which for sub-models repeats down the tree.
        Enumeration<ConstraintControlInterface> csets =
            getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER, false);
        while (csets.hasMoreElements()) {
            ConstraintControlInterface cci = csets.nextElement();
            cci.setEnabledState(enabledState);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.greenox.ConstraintControlInterface#getEnabledState()
     */
    @Override
    public int getEnabledState() {
        Enumeration<ConstraintControlInterface> csets =
            getEntities(ConstraintControlInterface.class, Utils.ACCEPT_ALL_FILTER, false);

        // Returns 0 for a rule set with no children, the common value when all children agree, and
        // -1 for a mix, for example children reporting 1 and 0 give -1.
        int firstState = 1;

        if (csets.hasMoreElements()) {
            ConstraintControlInterface cci = csets.nextElement();
            firstState = cci.getEnabledState();
            while (csets.hasMoreElements()) {
                cci = csets.nextElement();
                int enabledState = cci.getEnabledState();
                if (firstState != enabledState) {
                    return -1;
                }
            }

            return firstState;
        } else {
            return 0;
        }
    }

    /**
     * @return a clone of the object
     */
    @Override
    public ConstraintModel clone() {
        // The top-level clone has no separate cloning root, so the clone itself collects the
        // copied hyperlinks.
        return cloneConstraintModel(this, null);
    }


    public static ConstraintModel
               cloneConstraintModel(ConstraintModel original, ConstraintModel cloningRoot) {
        HashMap<Entity, Entity> originalToCloneMap = new HashMap<Entity, Entity>();

        // Records every cloned Constraint and sub-model against its original while copying the
        // tree.
        ConstraintModel clone = original.clone(originalToCloneMap);

        // The root pair is added last, so relations and hyperlinks that point at the original root
        // are also redirected to the clone.
        originalToCloneMap.put(original, clone);

        // Relations are copied only after all clones exist, so a relation to a later sibling can
        // still be mapped to that sibling's clone.
        copyRelations(originalToCloneMap, KeepsGate.class);
        copyRelations(originalToCloneMap, DependsOn.class);

        cloningRoot = (cloningRoot != null) ? cloningRoot : clone;

        cloningRoot.cloneHyperLinks(originalToCloneMap);
        // When cloning into an existing root, the clone is attached there after its links were
        // added to that root.
        if (cloningRoot != clone) {
            cloningRoot.add(clone);
        }
        return clone;
    }


    public void cloneHyperLinks(HashMap<Entity, Entity> originalToCloneMap) {
        HashSet<Hyperlink> hyperlinks = new HashSet<Hyperlink>();
        // Each original in the map is handled separately so every hyperlink is related to the
        // matching clone.
        for (Entity original : originalToCloneMap.keySet()) {
            hyperlinks.clear();
            //Find all links
            HyperlinkPlugin.getInstance().collectHyperlinks(original, hyperlinks);
            for (Hyperlink link : hyperlinks) {
                //Find the duplicate if it exists
                Hyperlink linkClone = null;
                // An equal Hyperlink already under this model is reused, so one link shared by
                // several cloned entities is not duplicated; only the first match is taken.
                for (Enumeration<Hyperlink> links =
                    getEntities(Hyperlink.class, new HyperlinkPlugin.HyperlinkMatcher(link), false); links
                    .hasMoreElements();) {
                    linkClone = links.nextElement();
                    break;
                }
                if (linkClone == null) {
                    linkClone = new Hyperlink(link);
                }
                // The link is added even when it was found among existing entities; the relation
                // to the clone is made in either case.
                add(linkClone);
                //Relate to the clone
                linkClone.relate(HyperlinksTo.class, originalToCloneMap.get(original));
            }
        }
    }

    /**
     * @param originalToCloneMap is to keep book of clones.
     * @return a clone of the object
     */
    /* package */ConstraintModel clone(HashMap<Entity, Entity> originalToCloneMap) {
        ConstraintModel clone = new ConstraintModel();
        // Base entity data is copied first; the enabled state is then applied, which sets it on
        // this clone's children, so it takes effect as the children are added below.
        clone.setBasicInformation(this);

        clone.setEnabledState(getEnabledState());
        // The index is copied only when the original has one set.
        if (getIndex().isValue()) {
            clone.getIndex().setValue(getIndex().getIntValue(), true);
        }

        // Localized texts are cloned so later edits to the clone do not change the original;
        // author and template strings are shared.
        clone.descriptiveName = (LocalizedString)(descriptiveName.clone());
        clone.description = (LocalizedString)(description.clone());

        clone.author = author;
        clone.reportTemplate = reportTemplate;
        clone.showDescription = showDescription;

        for (Enumeration<Constraint> originalConstraints =
            getEntities(Constraint.class, Utils.ACCEPT_ALL_FILTER, false); originalConstraints
            .hasMoreElements();) {
            Constraint original = originalConstraints.nextElement();
            // Rules are cloned by their own clone method; their relations are rebuilt later from
            // the map.
            Constraint constraintClone = (Constraint)original.clone();
            clone.add(constraintClone);
            if (originalToCloneMap != null) {
                originalToCloneMap.put(original, constraintClone);
            }
        }

        for (Enumeration<ConstraintModel> originalConstraintModels =
            getEntities(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER, false); originalConstraintModels
            .hasMoreElements();) {
            ConstraintModel original = originalConstraintModels.nextElement();
            // Sub-models recurse with the same map, so the whole subtree ends up in one mapping.
            ConstraintModel clonedSubModel = original.clone(originalToCloneMap);
            clone.add(clonedSubModel);
            originalToCloneMap.put(original, clonedSubModel);
        }

        if (pluginTasks != null) {
            clone.pluginTasks = new ArrayList<PluginTask>(pluginTasks.size());
            for (PluginTask task : pluginTasks) {
                // Tasks get the map so they can point at cloned rules; tasks whose clone returns
                // null are dropped.
                PluginTask copy = task.clone(originalToCloneMap);
                if (copy != null) {
                    clone.pluginTasks.add(copy);
                }
            }
        }
        return clone;
    }

    private static void
        copyRelations(HashMap<Entity, Entity> originalToCloneMap,
                      Class<? extends Relation> relationClass) {
        Set<Entity> originalRelations = new HashSet<Entity>();
        // For each original, related entities over relationClass are gathered and each target
        // mapped to its clone when one exists.
        for (Entity original : originalToCloneMap.keySet()) {
            originalRelations.clear();
            original.getRelated(relationClass, true, Entity.class, 1,
                                originalRelations);
            if (!originalRelations.isEmpty()) {
                Entity originalClone = originalToCloneMap.get(original);
                for (Entity originalRelation : originalRelations) {
                    Entity relationsClone = originalToCloneMap.get(originalRelation);
                    if (relationsClone != null) {
                        // Example: rule A keeps gate for rule B, both cloned, so A' is related to
                        // B'; if B was not cloned and shares A's root model, A' is related to the
                        // original B instead, and otherwise the relation is dropped.
                        originalClone.relate(relationClass, relationsClone);
                    } else if (originalClone.getModel().getRootModel() == originalRelation
                        .getModel().getRootModel()) {
                        // Relations to entities that were not cloned are kept pointing to the
                        // original when it lives under the same root model.
                        originalClone.relate(relationClass, originalRelation);
                    }
                }
            }
        }
    }


    /**
     * Cleans the check results for this Constraint Model
     */
    public void cleanResults() {
        // Clean Constraints
        for (Enumeration<Constraint> consts =
            getEntities(Constraint.class, Utils.ACCEPT_ALL_FILTER, false); consts.hasMoreElements();) {
            // Rules are cleaned first, then each nested rule set recursively, so results are
            // cleared in the whole subtree.
            Constraint con = consts.nextElement();
            con.cleanResults();
        }

        // Clean Constraint Sets
        for (Enumeration<ConstraintModel> constSets =
            getEntities(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER, false); constSets
            .hasMoreElements();) {
            ConstraintModel cSet = constSets.nextElement();
            cSet.cleanResults();
        }
    }

    /**
     * Gets the display name of the Constraint model, marked when the model is locked.
     */
    @Override
    public String getDisplayName() {
        String suffix = "";
        if (isLocked()) {
            // The locked suffix comes from the resource bundle and is appended to the descriptive
            // name.
            suffix = SaeRes.getString("ConstraintModel.LOCKED");
        }
        return getDesciptiveName() + suffix;
    }

    /**
     * Add property observer.
     * 
     * @param propertyObserver the property observer.
     * @param properties the name of the properties.
     */
    public void addPropertyObserver(PropertyObserver propertyObserver, String[] properties) {
    }


    /**
     * @return index of the ConstraintModel
     */
    @Override
    public Comparable getSorterKey() {
        // Requires the index value to be an Integer; an unset index may yield null here.
        return (java.lang.Integer)getIndex().getValue();
    }


    /**
     * @return report template name
     * @see {@link #REPORT_TEMPLATE_DEFAULT}
     * @see {@link #REPORT_TEMPLATE_NO_OUTLINE}
     */
    public String getReportTemplate() {
        return reportTemplate;
    }

    /**
     * @param reportTemplate
     * @see {@link #REPORT_TEMPLATE_DEFAULT}
     * @see {@link #REPORT_TEMPLATE_NO_OUTLINE}
     */
    public void setReportTemplate(String reportTemplate) {
        this.reportTemplate = reportTemplate;
    }


    /**
     * If true, description will be shown in the Rule Option Panel.
     */
    public boolean getShowDescription() {
        return showDescription;
    }

    /**
     * Sets the visibility of the description field in the Rule Option Panel.
     */
    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.redox.Entity#isModified(boolean)
     */
    @Override
    public boolean isModified(boolean onlyInCache) {
        // The argument is passed through as includeSubModels, so with true a parameter change in a
        // sub-rule set marks this one modified.
        return (super.isModified(onlyInCache) || isParametersModified(onlyInCache));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renlerex.sae.redox.Entity#setModified(boolean)
     */
    @Override
    public void setModified(boolean isModified) {
        super.setModified(isModified);
        // Clearing the modified flag also clears the parameter flags down the tree, while setting
        // it true leaves them unchanged.
        if (!isModified) {
            setParametersModified(isModified);
        }
    }

    /**
     * Returns true if the parameters of this constraint model, or of any contained constraint
     * model when requested, are modified.
     * 
     * @param includeSubModels if true, then the parameters of the contained constraint models are
     * also checked
     */
    public boolean isParametersModified(boolean includeSubModels) {
        // Each sub-rule set returned by getEntities is asked for its own flag only, and the scan
        // stops at the first one that is set.
        boolean isParametersModified = this.isParametersModified;
        if (!isParametersModified && includeSubModels) {
            Enumeration<ConstraintModel> models =
                getEntities(ConstraintModel.class);
            while (models.hasMoreElements()) {
                ConstraintModel m = models.nextElement();
                isParametersModified |= m.isParametersModified(false);
                if (isParametersModified) {
                    break;
                }
            }
        }
        return isParametersModified;
    }

    /**
     * Set the <code>parametersModified</code> variable.
     * 
     * @param isParametersModified of the ConstraintModel
     */
    public void setParametersModified(boolean isParametersModified) {
        this.isParametersModified = isParametersModified;

        // The flag is pushed down to every direct sub-rule set, which repeats it in their
        // subtrees.
        for (Enumeration<ConstraintModel> csets =
            getEntities(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER, false); csets
            .hasMoreElements();) {
            ConstraintModel cci = csets.nextElement();
            cci.setParametersModified(isParametersModified);
        }
    }

    /**
     * Serialized; readObject restores it by name, and null means no tasks, which getPluginTasks
     * returns as an empty list.
     */
    private ArrayList<PluginTask> pluginTasks = null;


    /**
     * @param returnTasksFromBlockedRules true if tasks associated with rule set or it's sub rule
     * sets that are blocked should be returned, false otherwise.
     * 
     * @return the list of collection tasks set to this constraint model instance.
     */
    public synchronized List<PluginTask> getPluginTasks(boolean returnTasksFromBlockedRules) {
        if (pluginTasks != null) {
            if (returnTasksFromBlockedRules) {
                // The returned list is an unmodifiable view of the live list, so later calls to
                // setPluginTasks are visible through it.
                return Collections.unmodifiableList(pluginTasks);
            }
            // Filtered against default tasks that exclude blocked rules, so tasks of rules behind
            // a closed gate are left out.
            List<PluginTask> tasks = removeTasksFromBlockedRules(pluginTasks);
            return Collections.unmodifiableList(tasks);
        }
        return Collections.emptyList();
    }

    public List<PluginTask> getPluginTasks() {
        return getPluginTasks(true);
    }

    /**
     * @param pluginTasks from which those tasks are remove which are associated with blocked rule
     * sets or rules.
     * @return the list where tasks from blocked rules have been removed.
     */
    private List<PluginTask> removeTasksFromBlockedRules(ArrayList<PluginTask> pluginTasks) {
        // With false, rules blocked by a gatekeeper contribute no defaults, so their non-generic
        // tasks fail the defaults test.
        Collection<PluginTask> defaults = new HashSet<PluginTask>();
        this.getDefaultPluginTasks(defaults, false);
        return removeUnnecessaryTasks(pluginTasks, defaults);
    }


    public void setPluginTasks(List<PluginTask> pluginTasks) {
        // A null or empty list clears the field so that serialization stores null instead of an
        // empty list.
        if (pluginTasks == null || pluginTasks.isEmpty()) {
            this.pluginTasks = null;
        } else {
            if (this.pluginTasks == null) {
                // The caller's list is copied, so later changes to it do not affect this model.
                this.pluginTasks = new ArrayList<PluginTask>(pluginTasks);
            } else {
                this.pluginTasks.clear();
                this.pluginTasks.addAll(pluginTasks);
            }
        }
        // Any assignment, even of the same tasks, marks the tree's parameters and the model as
        // modified.
        setParametersModified(true);
        setModified();
    }


    @Override
    public void getDefaultPluginTasks(Collection<PluginTask> result) {
        getDefaultPluginTasks(result, true);
    }

    /**
     * Gets the default plugin tasks.
     * 
     * @param returnAlsoFromBlocked the return also from blocked
     */
    private void getDefaultPluginTasks(Collection<PluginTask> result, boolean returnAlsoFromBlocked) {
        Enumeration<Constraint> enu = this.getEntities(Constraint.class);
        while (enu.hasMoreElements()) {
            Constraint constraint = enu.nextElement();
            // Blocked rules are skipped only when asked; the public override includes them.
            if (!returnAlsoFromBlocked && constraint.isBlockedByGateKeeper()) {
                continue;
            }
            constraint.getDefaultPluginTasks(result);
        }
    }


    /**
     * @return list of collections tasks with association to the rule.
     */
    Collection<PluginTask> removeUnnecessaryTasks() {
        List<PluginTask> currentTasks = getPluginTasks();
        if (!currentTasks.isEmpty()) {
            HashSet<PluginTask> defaultTasks = new HashSet<PluginTask>();
            this.getDefaultPluginTasks(defaultTasks);
            List<PluginTask> copy = removeUnnecessaryTasks(currentTasks, defaultTasks);
            // The stored list is replaced only when something was removed, so an unchanged list
            // does not mark the model modified.
            if (copy.size() != currentTasks.size()) {
                this.setPluginTasks(copy);
            }
            return copy;
        } else {
            return Collections.emptyList();
        }
    }

    private List<PluginTask> removeUnnecessaryTasks(List<PluginTask> currentTasks,
                                                    Collection<PluginTask> defaultTasks) {
        if (!currentTasks.isEmpty()) {
            ArrayList<PluginTask> copy = new ArrayList<PluginTask>(currentTasks.size());

            for (PluginTask task : currentTasks) {
                // Generic tasks are kept by their associated rule: kept when there is none or it
                // is not blocked by a gatekeeper.
                if (task instanceof GenericPluginTask) {
                    GenericPluginTask genericPluginTask = (GenericPluginTask)task;
                    Constraint rule = (Constraint)genericPluginTask.getAssociatedRule();
                    if (rule == null || !rule.isBlockedByGateKeeper()) {
                        copy.add(task);
                    }
                } else if (task instanceof UserInputTask || defaultTasks.contains(task)) {
                    copy.add(task);
                }
            }
            return copy;
        } else {
            return Collections.emptyList();
        }
    }
}
