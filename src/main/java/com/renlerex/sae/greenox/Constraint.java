/*
 * Base for rule checks that evaluate model entities and record the results as Problem objects,
 * grouped into ProblemCategory trees. runCheck drives each run: it resets touched flags, calls
 * preCheck, calls check once for each entity that passes the class and filter tests, and calls
 * postCheck. cleanUp then drops problems that were not touched again, sorts the rest into
 * categories and derives the result. Rules linked by KeepsGate run afterwards on a subset chosen
 * by subRulesCheckingCondition, or get GATE_CLOSED when that subset is empty. Static caches hold
 * resource bundles and icons, and parameter lists feed the XML report.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.MinimumBox;
import com.renlerex.sae.redox.AndFilter;
import com.renlerex.sae.redox.Category;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.FilteredIterator;
import com.renlerex.sae.redox.HasParts;
import com.renlerex.sae.redox.Involves;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Refers;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.util.HTMLParser;
import com.renlerex.sae.util.LocalizedString;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.checkingplugin.Reporting;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.checkingplugin.rule.Rule;
import com.renlerex.saf.plugins.checkingplugin.rule.RuleParameter;
import com.renlerex.saf.plugins.checkingplugin.rule.categories.ICategory;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.vecmath.Point3d;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Abstract constraint model entity. Extend this class in order to use greenox model to perform checking tasks.
 */
public abstract class Constraint extends Entity implements ConstraintControlInterface, ConstraintResultInterface, Rule 
{

  /**
   * Labels that prefix each entry of the analytics list built by getTrackingDataForRuleCheck. The
   * list is sent under DURATION_EVENT_NAME after every run whose result is not ERROR.
   */
  private static final String NORMAL_ISSUES_PREFIX = "Normal issues: ";
  private static final String MINOR_ISSUES_PREFIX = "Minor issues: ";
  private static final String MAJOR_ISSUES_PREFIX = "Major issues: ";
  private static final String NUMBER_OF_CHECKED_COMPONENTS_PREFIX = "Number of checked components: ";
  private static final String RULE_CHECK_DURATION_PREFIX = "Time: ";
  private static final String RULE_ID_PREFIX = "ID: ";
  private static final String DURATION_EVENT_NAME = "RULE_CHECK_DURATION";
  private static final long serialVersionUID = 5441754820450932169L;

  /**
   * Share of the full selection's largest extent used by getEntitiesZoomBox. If even the tightest
   * leave-one-out box exceeds this share, the full box is used. For example, a full extent of
   * 10000 gives a limit of 4000.
   */
  private final static double BOUNDING_BOX_SIZE_ZOOM_TOLERANCE = 0.4;
  /**
   * Margin passed to GeomUtils.addToleranceToBox to grow a left-out object's box before the
   * intersection test, so objects slightly apart from the rest still count as touching them.
   */
  private final static double BBOX_TOLERANCE = 500.0;
  private final static Logger LOG = LoggerFactory.getLogger(Constraint.class);

  /**
   * Fraction of entities processed in the current run, from 0 to 1. runCheck sets it to 0 at the
   * start and end of each run.
   */
  private transient double progress = 0.0;
  /**
   * Text of the last stack trace recorded by createErrorIssue. Each distinct trace is logged only
   * once while consecutive identical ones are not. runCheck clears it at the start of an
   * evaluation.
   */
  private transient String exceptionStackTrace = null;
  
  // The class of all entities that this constraint checks (not versa!)
  private Class entityClass = Entity.class;

  /**
   * runCheck sets this to true when it finishes, and also for blocked or gate-closed rules. While
   * it is true, runCheck does not evaluate again unless the result is CANCELED or BLOCKED.
   */
  private boolean calculated = false;

  // The overall result of the last check.
  private ConstraintResultsEnumeration result = ConstraintResultsEnumeration.PASSED;

  /**
   * getExplanation falls back to the DEFAULT_DESCRIPTION resource when this is null or its value
   * is empty.
   */
  private LocalizedString explanation = null;

  private String author = "";

  private String version = "";

  /**
   * getName falls back to the DEFAULT_NAME resource when this is null or its value is empty.
   */
  private LocalizedString name = null;

  private String releaseDate = "";

  /**
   * When this rule gate-keeps others, hasState looks at this rule's own categories only if this
   * flag is true.
   */
  private boolean showIssuesResults = false;

  /**
   * getEntitiesToCheck reads this to decide which entities the gate-kept rules receive, and
   * whether the gate closes.
   */
  private SubRulesCheckingCondition subRulesCheckingCondition = SubRulesCheckingCondition.AllComponentsIfPassed;

  public boolean isShowIssuesResults()
  {
    return showIssuesResults;
  }

  public void setShowIssuesResults(final boolean showIssuesResults)
  {
    this.showIssuesResults = showIssuesResults;
  }

  public SubRulesCheckingCondition getSubRulesCheckingCondition()
  {
    // readObject does not reset this field, so a serialized form that lacks it leaves null here;
    // field initializers do not run on deserialization.
    if (subRulesCheckingCondition == null) {
      // Assume default if checking condition is unknown
      subRulesCheckingCondition = SubRulesCheckingCondition.AllComponentsIfPassed;
    }
    return subRulesCheckingCondition;
  }

  public void setSubRulesCheckingCondition(SubRulesCheckingCondition condition) {
    subRulesCheckingCondition = condition;
  }

  /**
   * Writes the scene bounds of the objects into minPoint and maxPoint. When an entity is excluded,
   * a copy of the set is used so the caller's set stays intact, which matters because
   * getEntitiesZoomBox calls this while iterating that same set.
   */
  private static void getObjectsBoundingBox(final Set<Entity> objects, final Point3d minPoint, final Point3d maxPoint, final Entity excludedEntity) {
    if (excludedEntity == null) {
      Java3dPlugin.getInstance().getSceneModel().getBounds(objects, minPoint, maxPoint);
    } else {
      final HashSet<Entity> consideredObjects = new HashSet<>(objects);
      consideredObjects.remove(excludedEntity);
      Java3dPlugin.getInstance().getSceneModel().getBounds(consideredObjects, minPoint, maxPoint);
    }
  }

  /**
   * Returns the largest extent of the box. For min (0,0,0) and max (3,7,2) it returns 7. On a tie
   * the later axis is chosen, which gives the same value.
   */
  private static double getMaxDim(final Point3d minPoint, final Point3d maxPoint) {
    final double diffX = maxPoint.x - minPoint.x;
    final double diffY = maxPoint.y - minPoint.y;
    final double diffZ = maxPoint.z - minPoint.z;
    return (diffX > diffY && diffX > diffZ) ? diffX : (diffY > diffZ ? diffY : diffZ);
  }

  /**
   * Unions the components of all selected problems, so an entity shared by two problems counts
   * once. No problems or no components gives false.
   */
  public boolean getZoomBox(final Collection<Problem> selectedProblems, final Point3d minPoint, final Point3d maxPoint)
  {
    final HashSet<Entity> selectionObjects = new HashSet<>();
    for (final Problem problem : selectedProblems) {
      selectionObjects.addAll(problem.getProblemComponents());
    }
    return getEntitiesZoomBox(selectionObjects, minPoint, maxPoint);
  }

  /**
   * Zoom box for a single problem's components, by the same rules as the collection overload.
   */
  public boolean getZoomBox(final Problem selectedProblem, final Point3d minPoint, final Point3d maxPoint) {
      final HashSet<Entity> selectionObjects = new HashSet<>();
      selectionObjects.addAll(selectedProblem.getProblemComponents());
      return getEntitiesZoomBox(selectionObjects, minPoint, maxPoint);
  }

  /**
   * Empty or null input returns false and leaves the points untouched. With one object the full
   * bounds are returned. With several, each object is left out in turn and the box of the others
   * is kept as a candidate only if the left-out object, grown by BBOX_TOLERANCE, still intersects
   * it. If no candidate qualifies the result is false.
   */
  static boolean getEntitiesZoomBox(final HashSet<Entity> selectionObjects, final Point3d minPoint, final Point3d maxPoint) {
      if (selectionObjects == null || selectionObjects.size() == 0) {
        return false;
      }
      // The full bounds are computed first; they are both the reference for the size test and the
      // fallback zoom box.
      final Point3d totalBoundMin = new Point3d();
      final Point3d totalBoundMax = new Point3d();
      getObjectsBoundingBox(selectionObjects, totalBoundMin, totalBoundMax, null);
      final Point3d currentMin = new Point3d();
      final Point3d currentMax = new Point3d();
      final Point3d smallestMin = new Point3d();
      final Point3d smallestMax = new Point3d();
      double minMaxDim = -1.0;
      double currentMaxDim = 0.0;
      boolean smallestSet = false;

      if (selectionObjects.size() > 1) {
        for (final Entity excludedObject : selectionObjects) {
          getObjectsBoundingBox(selectionObjects, currentMin, currentMax, excludedObject);
          currentMaxDim = getMaxDim(currentMin, currentMax);
          // if excludedObject doesn't intersect with other objects it shouln't change the bbox
          final Point3d minExcluded = new Point3d();
          final Point3d maxExcluded = new Point3d();
          Java3dPlugin.getInstance().getSceneModel().getBounds(excludedObject, minExcluded, maxExcluded);
          GeomUtils.addToleranceToBox(minExcluded, maxExcluded, BBOX_TOLERANCE);
          if (GeomUtils.boxBoxIntersection(currentMin, currentMax, minExcluded, maxExcluded)) {
            // minMaxDim below zero means no candidate yet, so the first qualifying box is always
            // taken and later ones replace it only when their largest extent is smaller.
            if (minMaxDim < 0.0 || currentMaxDim < minMaxDim) {
              minMaxDim = currentMaxDim;
              smallestMax.set(currentMax);
              smallestMin.set(currentMin);
              smallestSet = true;
            }
          }
        }
        // The full box wins when the best candidate is still large. For a full extent of 10000, a
        // candidate of 5000 exceeds 4000 and the full box is used, while 3000 uses the candidate.
        // When there is no candidate, minMaxDim stays at -1, which fails this test and leads to
        // false.
        final double totalMaxDim = getMaxDim(totalBoundMin, totalBoundMax);
        if (minMaxDim > BOUNDING_BOX_SIZE_ZOOM_TOLERANCE * totalMaxDim) {
          minPoint.set(totalBoundMin);
          maxPoint.set(totalBoundMax);
          return true;
        } else if (smallestSet) {
          minPoint.set(smallestMin);
          maxPoint.set(smallestMax);
          return true;
        } else {
          return false;
        }
      } else if (selectionObjects.size() == 1) {
        minPoint.set(totalBoundMin);
        maxPoint.set(totalBoundMax);
        return true;
      } else {
        return false;
      }
    }

  
  // The rule is enabled
  private boolean enabled = true;

  /**
   * Parameters the user sets. They are moved out of this list when added as severity or report
   * parameters, or when created as severity filters. readObject turns any other deserialized list
   * type back into a Vector.
   */
  private List<RuleParameter> controlParameters = new Vector<>();

  /**
   * Filled by setReportParameters after a check and cleared by resetChecked; isReportsCalculated
   * tells whether it is current.
   */
  private List<RuleParameter> reportParameters = new Vector<>();

  /**
   * Created on first addSeverityParameter; stays null for rules without severity parameters.
   */
  private List<RuleParameter> severityParameters = null;

  /**
   * Created lazily by getMajorSeverityFilter. removeUntouchedIssues uses its filter to raise
   * problem severities to MAJOR.
   */
  private SeverityFilterParameter majorSeverityFilter = null;

  /**
   * Created lazily by getMinorSeverityFilter and used like the major filter, but for MINOR.
   */
  private SeverityFilterParameter minorSeverityFilter = null;

  // Maps problem keys (Strings) to problems
  private HashMap<Object, Problem> problems = new HashMap<>();

  // Maps category strings to categories. Do not name category root because, otherwise, will break backward compatibility, since
  // it is not transient. (If persistent, will add to the model if encountered.)
  private HashMap<Object, Category> categories = new HashMap<>();

  // ratio of constraint's score that is internally calculated that also contributes to real score
  // value is >= 0 and <= 1
  private double scoreRatio = 1.0; 

  /**
   * Transient, so readObject sets it back to true. When false, useDecomposedFilterIfNeeded adds
   * DecomposedComponentFilter to the entity filter.
   */
  private transient boolean isCheckDecomposedParts = true;
  /**
   * Keeps getCalculatedReportParameters from calling getReportParameters more than once per run;
   * resetChecked clears it.
   */
  private boolean isReportsCalculated = false;

  /**
   * Bundle cache per constraint class, shared by all instances. A null bundle is cached too, so a
   * missing bundle is not looked up again until the locale changes.
   */
  private static final HashMap<Class<? extends Constraint>, ResourceBundle> RESOURCE_BUNDLES = new HashMap<>(101);
  /**
   * Icon cache keyed by class string plus file name. A null result for a missing image is cached
   * as well.
   */
  private static final HashMap<String, Icon> ICONS = new HashMap<>(101);
  /**
   * The cache is tied to this locale, which is compared by reference rather than equals.
   */
  private static Locale lastLocale = null;

  public ResourceBundle getResourceBundle()
  {
    return getResourceBundle(getClass());
  }
  
  /**
   * Clears the whole bundle cache whenever Locale.getDefault returns a different instance, then
   * loads the bundle from the res subpackage of the class's package with the class's own class
   * loader. For example, class com.x.Rule maps to bundle com.x.res.Rule.
   */
  public static ResourceBundle getResourceBundle(Class clazz)
  {
    ResourceBundle bundle = RESOURCE_BUNDLES.get(clazz);
    Locale current = Locale.getDefault();
    if (lastLocale != current) {
      bundle = null;
      RESOURCE_BUNDLES.clear();
      lastLocale = current;
    }
    if (bundle == null) {
      // Name of the class, e.g com.renlerex.sae.rules.basic.Rule.
      String className = clazz.getName();
      int last = className.lastIndexOf('.');
      String packageName = className.substring(0, last);

      // Bundle name, e.g com.renlerex.sae.rules.basic.res.Rule
      String baseName = packageName + ".res." + className.substring(last + 1);

      try {
        // A missing bundle is logged and null is stored, so callers such as getString must handle
        // a null bundle.
        bundle = ResourceBundle.getBundle(baseName, current, clazz.getClassLoader());
      } catch (MissingResourceException e) {
        LOG.error("ResourceBundle couldn't be opened", e);
      }
      RESOURCE_BUNDLES.put(clazz, bundle);
    }
    return bundle;
  } 
  
  /**
   * Resolves the key first, then fills the MessageFormat placeholders. If the key is missing, the
   * key text itself is used as the pattern.
   */
  public String getString(String key, Object...messageFormatArgs)
  {
    return MessageFormat.format(getString(key), messageFormatArgs);
  }

  /**
   * Never throws for a missing key. It returns the key itself when there is no bundle or no entry,
   * and logs only the missing-entry case.
   */
  public String getString(String key)
  {
    ResourceBundle bundle = getResourceBundle();
    if (bundle != null) {
      try {
        return bundle.getString(key);
      } catch (MissingResourceException e) {
        LOG.error(getClass().getName() + " can't find resource string for key: " + key);
        return key;
      }
    } else {
      return key;
    }
  }
  
   /**
    * Unlike the instance method there is no fallback here: a key absent from the bundle makes
    * ResourceBundle.getString throw MissingResourceException.
    */
   public static String getString(Class<? extends Constraint> clazz, String key) {
      return Constraint.getResourceBundle(clazz).getString(key);
  }   
  
  public Icon getIcon(String fileName)
  {
    return getIcon(fileName, getClass());
  }

  /**
   * Builds an absolute class path from clazz's package. For example, com.x.Rule with "a.png" gives
   * /com/x/res/images/a.png, which is resolved through this object's class. The lookup happens
   * only when this constraint has a resource bundle; otherwise null is returned and nothing is
   * cached. A null fileName also gives null.
   */
  public Icon getIcon(String fileName, Class clazz)
  {
    Icon icon = null;
    if (fileName != null) {
      String iconMapKey = clazz.toString() + fileName;
      icon = ICONS.get(iconMapKey);
      if (icon == null) {
        ResourceBundle bundle = getResourceBundle();
        if (bundle != null) {
          String className = clazz.getName();
          String packageName = className.substring(0, className.lastIndexOf('.'));
          String path = "/" + packageName.replace('.', '/') + "/res/images/" + fileName;
          URL url = getClass().getResource(path);
          icon = url == null ? null : new ImageIcon(url);
          ICONS.put(iconMapKey, icon);
        }
      }
    }
    return icon;
  }
  
  // Deletes children as well
  public void delete() 
  {
    // Problems and categories are deleted one by one and then the maps are cleared, so no deleted
    // entity stays reachable from this rule. Each category is cast to ProblemCategory, which
    // getCategory guarantees for entries it created.
    super.delete();
    if (problems != null) {
      // Delete problems 
      Iterator<Problem> iter = problems.values().iterator();
      while (iter.hasNext()) {
        iter.next().delete();
      }
      problems.clear();
    }
    if (categories != null) {
      // Delete categories
      Iterator<Category> iter = categories.values().iterator();
      while (iter.hasNext()) {
        ((ProblemCategory)iter.next()).delete();
      }
      categories.clear();
    }
    reportParameters.clear();
    controlParameters.clear();
    if (severityParameters != null) {
      severityParameters.clear();
    }
    // Clearing calculated lets a later runCheck evaluate again.
    calculated = false;
  }

  public void setAuthor(final String val) {
    author = val;
  }

  public String getAuthor() {
    return author != null ? author : "";
  }

  public String getVersion() {
    return version != null ? version : "";
  }

  public String getReleaseDate() {
    return releaseDate != null ? releaseDate : "";
  }

  /**
   * Joins getAuthorTag, getConstraintUID and getVersion with slashes. An empty version leaves a
   * trailing slash.
   */
  public final String getSupportTag() {
    return getAuthorTag() + "/" + getConstraintUID() + "/" + getVersion();
  }

  /**
   * When this returns false, runCheck sets the result to IRRELEVANT and skips preCheck, check and
   * postCheck for that run.
   */
  public abstract boolean isEvaluationPossible();

  public abstract boolean hasSettingsPanel();
  
  public abstract ConstraintSettingsPanel getSettingsPanel();

  /**
   * Sets the class that checkEntities, getComponentsWithProblems and
   * collectComponentsFromModelWithFilter use to select entities.
   */
  public void setEntityClass(Class entityClass) {
    this.entityClass = entityClass;
  }

  public Class getEntityClass() {
    return entityClass;
  }
  
  public boolean isCheckDecomposedParts()
  {
    return isCheckDecomposedParts;
  }
  
  /**
   * Read by useDecomposedFilterIfNeeded at the start of each check.
   */
  public void setIsCheckDecomposedParts(final boolean check)
  {
    isCheckDecomposedParts = check;
  }
  
  
  /**
   * Inits a filter that filters the entities to check.
   */
  public void initEntityFilter()
  {
  }  

  /**
   * Returns the filter that filters the entities to check.
   */
  public EntityFilterInterface getEntityFilter() 
  {
    // A null filter means no extra filtering: checkEntities then restricts entities only by class
    // and, if enabled, by decomposition.
    return null;
  }
  
  public double getProgress()
  {
    return progress;
  }
  
  public boolean isChecked() 
  {
    return calculated;
  }

  /**
   * Hook called once per run, after isEvaluationPossible returns true and before the first
   * check(entity).
   */
  public void preCheck()
  {
  }

  /**
   * Hook called from cleanUp whenever evaluation was possible. Because cleanUp runs in a finally
   * block, it is called even after the check loop threw or was interrupted.
   */
  public void postCheck()
  {
  }

  /**
   * Returns the model that this constraint evaluates.
   */
  public Model getTargetModel() {
    // getResult reports SKIPPED when this is null. checkEntities queries this model when no entity
    // collection is given.
    return ProductModelHandlingPlugin.getInstance().getCurrentModel();
  }

  public String getErrorStackTrace()
  {
    return exceptionStackTrace;
  }

  /**
   * Returns the result of this rule.
   */
  public ConstraintResultsEnumeration getResult() 
  {
    // The checks run in order of priority: a deleted rule is IRRELEVANT, no target model gives
    // SKIPPED, and GATE_CLOSED is kept. A gatekeeper reports its children's combined result, which
    // can be null. Otherwise the stored result is recomputed and written back to the field.
    if (isDeleted()) {
      return ConstraintResultsEnumeration.IRRELEVANT;
    } else if (getTargetModel() == null) {
      return ConstraintResultsEnumeration.SKIPPED;
    } else if (result == ConstraintResultsEnumeration.GATE_CLOSED) {
      return result;
    } else if (isGateKeeper()) {
      return getGateKeeperResult();
    }
    final int nbrProblems = getProblems().size();
    // A disabled rule without problems is SKIPPED. Because SKIPPED is one of the kept states
    // below, re-enabling does not change it until runCheck assigns PASSED again.
    if (nbrProblems == 0 && !isEnabled()) {
      result = ConstraintResultsEnumeration.SKIPPED;
    } else if (result != ConstraintResultsEnumeration.SKIPPED && 
        result != ConstraintResultsEnumeration.ERROR && 
        result != ConstraintResultsEnumeration.CANCELED && 
        result != ConstraintResultsEnumeration.IRRELEVANT && 
        result != ConstraintResultsEnumeration.BLOCKED) {
      // Only states outside the five kept ones are recomputed: zero problems gives PASSED, and one
      // or more gives ISSUES.
      result = ConstraintResultsEnumeration.PASSED;
      if (nbrProblems > 0) 
      {
        result = ConstraintResultsEnumeration.ISSUES;
      }
    }
    return result;
  }

  /**
   * Starts from IRRELEVANT and keeps the checked child result that is declared latest in
   * ConstraintResultsEnumeration, so child results declared before IRRELEVANT never win. Returns
   * null when no child has been checked yet.
   */
  private ConstraintResultsEnumeration getGateKeeperResult() 
  {
    ConstraintResultsEnumeration result = ConstraintResultsEnumeration.IRRELEVANT;
    Set<ConstraintControlInterface> gateKeptConstraints = getGateKeptConstraints();
    boolean checked = false;
    for (ConstraintControlInterface cci : gateKeptConstraints) {
      if (cci.isChecked()) {
        checked = true;
        ConstraintResultsEnumeration other = cci.getResult();
        if (other != null && other.compareTo(result) > 0) {
          result = other;
        }
      }
    }
    return checked ? result : null;
  }
  
  protected void setResult(ConstraintResultsEnumeration result) {
    this.result = result;
  }

  /**
   * Marks this rule and, recursively, its gate-kept rules as needing a new run, and tells the
   * owning ConstraintModel. Problems and the stored result are kept, so the next run can match
   * existing problems by key.
   */
  public void resetChecked() 
  {
    // Data model has been changed -> notify listeners
    ConstraintModel constraintModel = (ConstraintModel)getModel();
    if (constraintModel != null) {
      ((ConstraintModel)getModel()).resetChecked(false);
    }
    calculated = false;
    progress = 0.0; // Needed to detect new processing starts
    reportParameters.clear();
    isReportsCalculated = false;
    Set<ConstraintControlInterface> ccis = getGateKeptConstraints();
    for (ConstraintControlInterface cci : ccis) {
      cci.resetChecked();
    }
  }

  public void setExplanation(LocalizedString explanation) 
  {
    this.explanation = explanation;
  }
  
  /**
   * Creates an "en" LocalizedString with an empty value on first use, then hands the text to
   * LocalizedString.addValue.
   */
  public void setExplanation(String explanation) {
    if (this.explanation == null) {
      this.explanation = new LocalizedString("en", "");
    }
    this.explanation.addValue(explanation);
  }
  
  /**
   * An explanation whose current value is empty counts as absent and falls back to the resource
   * default.
   */
  public String getExplanation() {
    if (explanation != null) {
      String value = explanation.getValue();
      if (value != null && value.length() > 0) {
        return value;
      }
    }
    return getString("DEFAULT_DESCRIPTION");
  }

  public void setName(LocalizedString name) 
  {
    this.name = name;
  }
  
  public LocalizedString getLocalizedName() {
    return name;
  }
  
  public LocalizedString getLocalizedExplanation() {
    return explanation;
  }
  
  /**
   * Same lazy creation as setExplanation(String), applied to the name.
   */
  public void setName(String name) {
    if (this.name == null) {
      this.name = new LocalizedString("en", "");
    }
    this.name.addValue(name);
  }

  public String getName() {
    if (name != null) {
      String value = name.getValue();
      if (value != null && value.length() > 0) {
        return value;
      }
    }
    return getString("DEFAULT_NAME");
  }
  
  public String getDisplayName() {
    return getName();
  }

  /**
   * Duplicates are detected by equals through List.contains, so adding the same parameter twice
   * keeps one entry.
   */
  public void addControlParameter(final RuleParameter parameter)
  {
    if (!controlParameters.contains(parameter)) {
      controlParameters.add(parameter);
    }
  }

  public void removeControlParameter(final ConstraintParameter parameter)
  {
    controlParameters.remove(parameter);
  }

  /**
   * Linear search over a snapshot of the control parameters; the first parameter whose name ID
   * matches wins and null means none. name must not be null because equals is called on it.
   */
  public ConstraintParameter getControlParameter(final String name)
  {
    ConstraintParameter[] params = getControlParameters();
    for (int i = 0; i < params.length; i++) {
      if (name.equals(params[i].getNameID())) {
        return params[i];
      }
    }
    return null;
  }

  /**
   * Same search over the severity parameters. Each match is cast to ConstraintParameter, so an
   * entry of another RuleParameter type would fail the cast.
   */
  public ConstraintParameter getSeverityParameter(final String name)
  {
    RuleParameter[] params = getSeverityParameters();
    for (int i = 0; i < params.length; i++) {
      if (name.equals(params[i].getNameID())) {
        return (ConstraintParameter)params[i];
      }
    }
    return null;
  }

  public abstract void convertDataSourceSolution(DataSourceSolution dataSourceSolution, final TableParameter tableParameter);

  
  /**
   * Gathers the data source requirements of TableParameter controls into a HashSet, so equal
   * requirements appear once and the array order is not defined. Parameters without a requirement
   * are skipped.
   */
  public DataSourceRequirement[] getDataSourceRequirements()
  {
    final HashSet set = new HashSet();
    final ConstraintParameter[] params = getControlParameters();
    for (int i = 0; i < params.length; i++) {
      if (params[i] instanceof TableParameter) {
        final TableParameter tp = (TableParameter) params[i];
        if (tp.getDataSourceRequirement() != null) {
          set.add(tp.getDataSourceRequirement());
        }
      }
    }
    return (DataSourceRequirement[]) set.toArray(new DataSourceRequirement[set.size()]);
  }

  /**
   * Moves each parameter from the control list to the report list, so a parameter is reported as
   * either control or report but not both. A null array leaves the report list empty, yet the flag
   * is still set, so the computation is not repeated for this run.
   */
  private final void setReportParameters(final ConstraintParameter[] parameters)
  {
    reportParameters.clear();
    if (parameters != null) {
      for (int i = 0; i < parameters.length; i++) {
        controlParameters.remove(parameters[i]);
        reportParameters.add(parameters[i]);
      }
    }
    isReportsCalculated = true;
  }

  /**
   * Returns a copy; changing the array does not change the rule's list.
   */
  public ConstraintParameter[] getControlParameters()
  {
    return controlParameters.toArray(new ConstraintParameter[controlParameters.size()]);
  }

  /**
   * Removing the parameter from the control list first keeps it out of getControlParameters and
   * the XML Parameters section. The lazily created list rejects duplicates through contains.
   */
  public void addSeverityParameter(final RuleParameter param)
  {
    if (controlParameters != null) {
      controlParameters.remove(param);
    }
    if (severityParameters == null) {
      severityParameters = new Vector<>(1);
    }
    if (!severityParameters.contains(param)) {
      severityParameters.add(param);
    }
  }

  /**
   * Returns an empty array instead of null when no severity parameter was ever added.
   */
  public RuleParameter[] getSeverityParameters()
  {
    if (severityParameters == null) {
      return new ConstraintParameter[0];
    }
    return severityParameters.toArray(new RuleParameter[severityParameters.size()]);
  }

  /**
   * Created on first access. Removing it from controlParameters keeps the filter out of
   * getControlParameters and out of the XML Parameters section.
   */
  public FilterParameter getMajorSeverityFilter()
  {
    if (majorSeverityFilter == null) {
      majorSeverityFilter = new SeverityFilterParameter(this, IssueSeverity.MAJOR);
      controlParameters.remove(majorSeverityFilter);
    }
    return majorSeverityFilter;
  }


  /**
   * Lazily created like the major filter, with MINOR severity.
   */
  public FilterParameter getMinorSeverityFilter()
  {
    if (minorSeverityFilter == null) {
      minorSeverityFilter = new SeverityFilterParameter(this, IssueSeverity.MINOR);
      controlParameters.remove(minorSeverityFilter);
    }
    return minorSeverityFilter;
  }

  /**
   * Returns true if there are calculated report parameters.
   */
  public final boolean isReportParameters()
  {
    // May trigger getCalculatedReportParameters' lazy computation.
    return getCalculatedReportParameters().length > 0;
  }

  /**
   * Computes report parameters at most once per run, and only for a checked rule whose stored
   * result field (not getResult) is other than IRRELEVANT. An exception is logged, and the finally
   * block still stores the outcome, empty in that case, so the call is not repeated until
   * resetChecked.
   */
  public final ConstraintParameter[] getCalculatedReportParameters()
  {
    if (!isReportsCalculated && isChecked() && result != ConstraintResultsEnumeration.IRRELEVANT) {
      ConstraintParameter[] rp = null;
      try {
        rp = getReportParameters();
      } catch (final Exception e) {
        LOG.error("Couldn't get report parameters", e);
      } finally {
        setReportParameters(rp);
      }
    }
    return reportParameters.toArray(new ConstraintParameter[reportParameters.size()]);
  }

  /**
   * Override this method to return report parameters calculated in checking part.
   */
  protected ConstraintParameter[] getReportParameters() {
    // Default has no report parameters, so isReportParameters returns false unless a subclass
    // overrides this.
    return new ConstraintParameter[0];
  }

  /**
   * Copies values, not parameter objects, by name ID into the existing control parameters. Names
   * this rule lacks are ignored, and passing the rule's own parameter instances changes nothing.
   */
  public void setControlParameters(final ConstraintParameter[] parameters)
  {
    setControlParameters(parameters, false);
  }

  /**
   * With cloneValue true, the value comes from parameters[i].cloneValue() instead of getValue();
   * clone() uses this when copying values into a new rule.
   */
  protected void setControlParameters(final ConstraintParameter[] parameters, final boolean cloneValue)
  {
    for (int i = 0; i < parameters.length; i++) {
      final ConstraintParameter target = getControlParameter(parameters[i].getNameID());
      if (target != null && target != parameters[i]) {
        Object value = cloneValue ? parameters[i].cloneValue() : parameters[i].getValue();
        target.setValue(value);
      }
    }
  }
  
  /**
   * Same copying by name ID as setControlParameters, but matched against the severity parameters.
   */
  protected void setSeverityParameters(final ConstraintParameter[] parameters, final boolean cloneValue)
  {
    for (int i = 0; i < parameters.length; i++) {
      final ConstraintParameter target = getSeverityParameter(parameters[i].getNameID());
      if (target != null && target != parameters[i]) {
        Object value = cloneValue ? parameters[i].cloneValue() : parameters[i].getValue();
        target.setValue(value);
      }
    }
  }
  
  /**
   * Appends each parameter's DOM element to parentElement in array order; a null array adds
   * nothing.
   */
  private void reportParameters(final Element parentElement, final ConstraintParameter[] parameters) {
    if (parameters == null) {
      return;
    }
    for (int i = 0; i < parameters.length; i++) {
      final Element parameterElement = parameters[i].getDOMElement();
      parentElement.addContent(parameterElement);
    }
  }

  /**
   * Reports the results.
   */
  public Element reportResults()
  {
    // Builds the DisplayResult text for the result. IRRELEVANT gets the irrelevant comment when
    // one exists, so getIrrelevantComment must not return null. ISSUES shows resolved over total,
    // for example " (2/5)" when 2 of 5 problems are resolved. A null result, possible for a
    // gatekeeper with no checked children, adds no text.
    Element displayResult = new SafElement("DisplayResult");
    ConstraintResultsEnumeration result = getResult();
    if (result == ConstraintResultsEnumeration.IRRELEVANT) {
      String irrelevantComment = getIrrelevantComment();
      if (irrelevantComment.length() > 0) {
        displayResult.addContent(SaeRes.getString("IRRELEVANT") + ": " + irrelevantComment);
      } else {
        displayResult.addContent(SaeRes.getString("IRRELEVANT"));
      }
    } else {
      if (result == ConstraintResultsEnumeration.ISSUES) {
        int nbrIssues = getProblems().size();
        int nbrResolvedIssues = 0;
        Iterator iterProbs = getProblems().iterator();
        while (iterProbs.hasNext()) {
          if (((Problem)iterProbs.next()).getResolutionState()) {
            nbrResolvedIssues++;
          }
        }
        
        displayResult.addContent(SaeRes.getString("GENISSUES") + 
            " (" + nbrResolvedIssues + "/" + nbrIssues + ")");
      } else if (result == ConstraintResultsEnumeration.GATE_CLOSED) {
          displayResult.addContent(getGateClosedComment());
      } else if (result != null) {
        displayResult.addContent(result.toString());
      }
    }
    return displayResult;
  }
  
  
  public Element createXMLReport(Element parentElement, int order, ReportFiller reportFiller) throws IOException
  {
    // The element is attached to the parent before it is filled, so the parent holds it even if a
    // later step throws IOException or fails.
    Element constraintElement = new SafElement("Constraint");
    parentElement.addContent(constraintElement);
    constraintElement.setAttribute("order", Integer.toString(order));
    
    // An explanation starting with "<html>" is reduced to plain text by HTMLParser before it goes
    // into the report.
    String descForXml = getExplanation();
    if (descForXml.startsWith("<html>")) {
      HTMLParser parser = new HTMLParser(descForXml);
      descForXml = parser.getText();
    }
    constraintElement.addContent(ReportFiller.createDisplayInfo(getName(), descForXml));
    constraintElement.addContent(new SafElement("IdName").addContent(getName()));
    // Result
    String resultType = getResult().getResultAsKeyword();
    Element resultTypeElement = new SafElement("ResultType").addContent(resultType);
    constraintElement.addContent(resultTypeElement);

    // Result categories
    Element categoriesElement = new SafElement("Categories");
    constraintElement.addContent(categoriesElement);
    // Top-level categories are ordered by the report filler. A category is written only when
    // Reporting.hasMatchingChildren accepts it.
    Object[] categories = reportFiller.sortCollection(getMainCategories());
    for (int i = 0; i < categories.length; i++) {
      ProblemCategory cat = (ProblemCategory)categories[i];
      if (Reporting.hasMatchingChildren(cat)) {
        categoriesElement.addContent(cat.getDOMElement(reportFiller));
      }
    }
    
    // Results reporting
    constraintElement.addContent(reportResults());
    
    // Report parameters (calculated)
    final ConstraintParameter[] reportParameters = getCalculatedReportParameters();
    Element reportParametersElement = new SafElement("ReportParameters");
    reportParameters(reportParametersElement, reportParameters);
    constraintElement.addContent(reportParametersElement);

    // Control parameter reporting
    final ConstraintParameter[] controlParameters = getControlParameters();
    Element controlParametersElement = new SafElement("Parameters");
    reportParameters(controlParametersElement, controlParameters);
    constraintElement.addContent(controlParametersElement);

    return constraintElement;
  }
  
    public abstract boolean hasToolsPanel();
  
    public abstract ConstraintToolsPanel getToolsPanel();
  
  //---------------------- ConstraintControlInterface ----------------------------------

  private boolean isEnabled() {
    return enabled;
  }
  
  public int getEnabledState()
  {
    // Maps the boolean flag to the interface's two state constants.
    return enabled ? ConstraintControlInterface.ENABLED : ConstraintControlInterface.DISABLED;
  }
  
  public void setEnabledState(int enabledState)
  {
    // Accepts only ENABLED or DISABLED. The state is pushed down to every gate-kept rule, and
    // enabling a rule that is not yet checked calls resetChecked so listeners learn about it.
    if (enabledState != ConstraintControlInterface.ENABLED &&
        enabledState != ConstraintControlInterface.DISABLED)
      throw new IllegalArgumentException("enabledState is not one of ConstraintControlInterface.ENABLED, ConstraintControlInterface.DISABLED");
    
    enabled = enabledState == ConstraintControlInterface.ENABLED;
    
    Set<ConstraintControlInterface> ccis = getGateKeptConstraints();
    for (ConstraintControlInterface cci : ccis) {
      cci.setEnabledState(enabledState);
    }
    if (enabled && !isChecked()) {
      resetChecked();
    }
  }
  
  /**
   * A successful lookup marks the problem as touched, so any problem fetched during a check
   * survives removeUntouchedIssues.
   */
  public Problem getProblem(Object key) 
  {
    Object prob = problems.get(key);
    if (prob != null) {
      ((Problem)prob).setTouched(true);
      return (Problem)prob;
    }
    return null;
  }
  
  /**
   * Creates NORMAL problems. Unlike the two-argument version, a problem that already exists keeps
   * its current severity.
   */
  @Deprecated
  public Problem createProblem(Object key)
  {
    Problem prob = getProblem(key);
    if (prob == null) {
      prob = new Problem(getModel(), IssueSeverity.NORMAL, key);
      prob.setConstraint(this);
      problems.put(key, prob);
      prob.setTouched(true);
    }
    return prob;
  }

  /**
   * Problems are keyed through HashMap equals and hashCode. Reusing a key in a later run returns
   * the same Problem, marks it touched and overwrites its severity.
   */
  public Problem createProblem(Object key, IssueSeverity severity)
  {
    Problem prob = getProblem(key);
    if (prob == null) {
      prob = new Problem(getModel(), severity, key);
      prob.setConstraint(this);
      problems.put(key, prob);
      prob.setTouched(true);
    } else {
      prob.setSeverity(severity);
    }
    return prob;
  }
  
  /**
   * Creates and stores the category on first request. Categories that end a run with no issues are
   * deleted by removeEmptyCategories.
   */
  public ProblemCategory getCategory(Object key) 
  {
    Object probCat = categories.get(key);
    if (probCat == null) {
      // The rule must create and add issues into categories, otherwise the model will remove them automatically-..
      probCat = new ProblemCategory(getModel());
      categories.put(key, (Category)probCat);
    }
    return (ProblemCategory)probCat;
  }
  
  /**
   * The subcategory is looked up by its own key in the same flat map as top-level categories, then
   * attached to the parent on every call.
   */
  public ProblemCategory getSubCategory(Object key, ProblemCategory parent) 
  {
    ProblemCategory subCategory = getCategory(key);
    parent.addSubCategory(subCategory);
    return subCategory;
  }

  public ConstraintResultsEnumeration runCheck(Collection<Entity> entities) {
    // Public entry point that also runs the gate-kept rules afterwards.
    return runCheck(entities, true);
  }

  ConstraintResultsEnumeration runCheck(Collection<Entity> entities, boolean checkChildConstraints) 
  {
    // Viewer sessions never evaluate, but they still apply gate closing and run the children
    // below.
    if (!Session.isViewer()) {
      // Evaluation happens only for an enabled rule that is unchecked, or whose last run was
      // canceled or blocked.
      if (isEnabled() && 
          (!calculated || ConstraintResultsEnumeration.CANCELED == result || ConstraintResultsEnumeration.BLOCKED == result)) {
        progress = 0.0; // Needed to detect new processing starts
        // Unresolved dependencies make the result BLOCKED. The method returns at once, marked
        // calculated, without closing gates or running children.
        if (!getBlockingConstraints().isEmpty()) {
          result = ConstraintResultsEnumeration.BLOCKED;
          calculated = true;
          return result;
        }
        // Cleared while the run is in progress, so isChecked reports false until cleanUp or the
        // end of runCheck.
        calculated = false;
        exceptionStackTrace = null;
        long startTimems = System.currentTimeMillis();
        boolean evaluationPossible = true;
        try {
          // Starting from PASSED lets cleanUp raise the result to ISSUES, and lets checkEntities
          // or the catch block lower it to ERROR.
          result = ConstraintResultsEnumeration.PASSED; // Can be changed to ISSUES later in clean-up phase

          initEntityFilter();
          
          // Must run before check so that problems found again are re-touched and the rest can be
          // removed afterwards.
          untouchIssues();
          
          // Test evaluation possibility
          if (!isEvaluationPossible()) {
            // evaluationPossible tells cleanUp to skip postCheck, the ISSUES promotion and report
            // parameters for this run.
            result = ConstraintResultsEnumeration.IRRELEVANT; 
            evaluationPossible = false;
          } else {

            // Drops last run's gate closures so they are decided again by closeGateIfNeeded below.
            unrelateBlockedConstraints();

            // Perform logically necessary pre-checking steps
            preCheck();

            checkEntities(entities);

            // An interrupted thread has stopped checkEntities early, so the partial outcome is
            // reported as CANCELED.
            if (Thread.currentThread().isInterrupted()) {
              // The calculation has been canceled. The rule result is consequently not valid.
              result = ConstraintResultsEnumeration.CANCELED;
            }
          }
        } catch (Exception e) {
          LOG.error("Error in running check", e);
          // Exceptions from the run's own steps turn the result into ERROR and are sent to
          // analytics with the class name.
          result = ConstraintResultsEnumeration.ERROR;
          AnalyticsPlugin.getInstance().track(getClass().getSimpleName(), "runCheck", e);
        } finally {
          // Cleanup always runs, even after an exception or a cancel, so untouched problems and
          // empty categories are removed in every case.
          cleanUp(evaluationPossible);
          // Duration data is tracked only for runs that did not end in ERROR.
          if (result != ConstraintResultsEnumeration.ERROR) {
            long runCheckDurationInMs = System.currentTimeMillis() - startTimems;
            ArrayList<String> data = getTrackingDataForRuleCheck(
                runCheckDurationInMs);
            AnalyticsPlugin.getInstance().track(DURATION_EVENT_NAME, "Execution times", data);
          }
        }
      }
    }
              
    // Gate closing uses this rule's current problems, so it also applies to a rule that was not
    // re-evaluated in this call.
    boolean gateClosed = closeGateIfNeeded(entities);
    
    if (!gateClosed && checkChildConstraints) {
      ConstraintResultsEnumeration childResult = checkChildConstraints(entities);
      // A child result declared later in ConstraintResultsEnumeration replaces this rule's own
      // result.
      if (childResult.compareTo(result) > 0) {
        result = childResult;
      }
    }
    progress = 0.0; // Needed to detect new processing starts
    // Set even when nothing was evaluated, for example for a disabled rule or a viewer session.
    calculated = true;
    return result;
  }

  /**
   * Counts problems by severity; severities other than the three listed are not counted. For
   * example, MAJOR, MAJOR and MINOR give "Major issues: 2", "Minor issues: 1" and "Normal issues:
   * 0". getCheckedComponents recomputes the checked set for the component count.
   */
  private ArrayList<String> getTrackingDataForRuleCheck(long runCheckDurationInMs) {
    int majorIssues = 0;
    int minorIssues = 0;
    int normalIssues = 0;

    for(Problem problem : problems.values()) {
      IssueSeverity severity = problem.getSeverity();
      if(severity == IssueSeverity.MAJOR) {
        majorIssues += 1;
      } else if(severity == IssueSeverity.MINOR) {
        minorIssues += 1;
      } else if(severity == IssueSeverity.NORMAL) {
        normalIssues += 1;
      }
    }

    ArrayList<String> data = new ArrayList<>();
    data.add(RULE_ID_PREFIX + getConstraintUID());
    data.add(RULE_CHECK_DURATION_PREFIX + Long.toString(runCheckDurationInMs));
    data.add(NUMBER_OF_CHECKED_COMPONENTS_PREFIX + getCheckedComponents().size());
    data.add(MAJOR_ISSUES_PREFIX + Integer.toString(majorIssues));
    data.add(MINOR_ISSUES_PREFIX + Integer.toString(minorIssues));
    data.add(NORMAL_ISSUES_PREFIX + Integer.toString(normalIssues));
    return data;
  }

  /**
   * Removes every ClosesGate link from this rule to rules it closed earlier. Those rules then no
   * longer report this rule as their blocking gatekeeper unless the gate closes again.
   */
  private void unrelateBlockedConstraints() {
    SortedSet<Constraint> blocked = getRelated(ClosesGate.class, true, Constraint.class);
    for (Constraint constraint : blocked) {
      unrelate(ClosesGate.class, constraint);
    }
  }
  
  /**
   * With no collection given, entities come from the target model by class and filter. With a
   * collection, ClassAndFilter adds the class test and a first pass counts the accepted entities.
   * In both cases progress is count over total; for example, 100 of 400 gives 0.25.
   */
  private void checkEntities(Collection<Entity> entities) {
    final Model targetModel = getTargetModel();
    final Class entityClazz = getEntityClass();
    EntityFilterInterface entityFilter = useDecomposedFilterIfNeeded();
    int totalCount;
    if (entities == null) {
      totalCount = targetModel.getComponentCount(entityClazz, entityFilter, true);  
    } else {
      entityFilter = new ClassAndFilter(entityClazz, entityFilter);
      totalCount = getTotalCountFromSet(entities, entityFilter);
    }
    int count = 0;
    final long UPDATE_INTERVAL = 200;  // Milliseconds between progress updates 
    long next_update = System.currentTimeMillis() + UPDATE_INTERVAL;
    
    Enumeration entityEnum = null;
    if (entities == null) {
      entityEnum = targetModel.getEntities(entityClazz, entityFilter);
    } else {
      entityEnum = new FilteredIterator(entities.iterator(), entityFilter);
    }
    ConstraintModel ruleModel = (ConstraintModel)getModel();
    // The loop stops early when the thread is interrupted or the rule is deleted partway through.
    while (!Thread.currentThread().isInterrupted() && entityEnum.hasMoreElements() &&
        !isDeleted()) {
      Entity entity = (Entity)entityEnum.nextElement();
      try {
        check(entity);
      } catch (Exception ex) { 
        if (!isDeleted()) {
          createErrorIssue(ex, entity);
          result = ConstraintResultsEnumeration.ERROR;
        }
      } catch (Throwable t) {  // Catches even NoClassDefinitionError
        // Any other Throwable, such as an Error, also records an error problem but ends the whole
        // loop.
        if (!isDeleted()) {
          createErrorIssue(t, entity);
          result = ConstraintResultsEnumeration.ERROR;
        }
        return;
      }
      ++count;
      progress = (double) count / (double) totalCount;
      long time = System.currentTimeMillis();
      // Listeners are notified at most once per UPDATE_INTERVAL, 200 ms, rather than once per
      // entity.
      if (time >= next_update) {
        next_update = time + UPDATE_INTERVAL;
        // Also notifies view that change has occurred in constraint info. The view/model doesn't get notified otherwise.
        ruleModel.fireConstraintChecked(new ConstraintCheckedEvent(this)); 
      }
    }
  }
  
  /**
   * Uses the same filter as the iteration, so the count equals the number of entities the loop can
   * visit.
   */
  private int getTotalCountFromSet(final Collection<Entity> entities, final EntityFilterInterface entityFilter)
  {
    int count = 0;
    for (Entity entity: entities) {
      if (entityFilter.accept(entity)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Only an empty collection closes the gate; null means no restriction. For example,
   * AllComponentsIfPassed with 3 problems yields an empty set and closes the gate for every child.
   * Returns true even when there are no children, which skips checkChildConstraints.
   */
  private boolean closeGateIfNeeded(Collection<Entity> entities)
  {
    Set<ConstraintControlInterface> childConstraints = getGateKeptConstraints();
    Collection<Entity> entitiesToCheck = getEntitiesToCheck(entities);
    
    if (entitiesToCheck != null && entitiesToCheck.isEmpty()) {
      closeGateForChildConstraints(this, childConstraints);
      return true;
    }
    return false;
  }
  
  /**
   * Runs every gate-kept child on the entities this rule passes on and keeps the result declared
   * latest, starting from IRRELEVANT. With no children, IRRELEVANT is returned and cannot raise
   * this rule's result unless its own result is declared earlier.
   */
  private ConstraintResultsEnumeration checkChildConstraints(Collection<Entity> entities) {
    ConstraintResultsEnumeration result = ConstraintResultsEnumeration.IRRELEVANT;
    Set<ConstraintControlInterface> childConstraints = getGateKeptConstraints();
    if (!childConstraints.isEmpty()) {
      Collection<Entity> entitiesToCheck = getEntitiesToCheck(entities);
      for (ConstraintControlInterface cci : childConstraints) {
        ConstraintResultsEnumeration currentResult = cci.runCheck(entitiesToCheck);
        if (currentResult.compareTo(result) > 0) {
          result = currentResult;
        }
      }
    }
    return result;
  }

  /**
   * A gate-kept Constraint is closed directly. For a gate-kept ConstraintModel, each Constraint
   * from its getEntities enumeration is closed.
   */
  private void closeGateForChildConstraints(Constraint gatekeeper, Set<ConstraintControlInterface> childConstraints)
  {
    for (ConstraintControlInterface cci : childConstraints) {
      if (cci instanceof Constraint) {
        Constraint constraint = (Constraint)cci;
        closeGate(gatekeeper, constraint);
      } else if (cci instanceof ConstraintModel) {
        ConstraintModel model = (ConstraintModel)cci;
        Enumeration<Constraint> constraints = model.getEntities(Constraint.class);
        while (constraints.hasMoreElements()) {
          closeGate(gatekeeper, constraints.nextElement());
        }
      }
    }
  }

  /**
   * The closed rule keeps only problems whose key item still exists and that still involve
   * entities. It is marked GATE_CLOSED and calculated, so runCheck does not evaluate it. The
   * ClosesGate link lets it find its gatekeeper for getGateClosedComment.
   */
  private void closeGate(Constraint gateKeeper, Constraint constraint)
  {
    constraint.cleanResults();
    constraint.setResult(ConstraintResultsEnumeration.GATE_CLOSED);
    constraint.calculated = true;
    gateKeeper.relate(ClosesGate.class, constraint);
  }
  
  /**
   * AllComponentsIfPassed and AllComponentsIfFailed pass the given entities on, or null meaning
   * the whole model, or an empty set that closes the gate. The Only* cases start from this rule's
   * own results and are narrowed to the given entities when present. For example, checked {A,B,C}
   * with a problem on B gives {A,C} for OnlyPassedComponents, and {A} when the given entities are
   * {A,B}.
   */
  private Collection<Entity> getEntitiesToCheck(Collection<Entity> entities) {
    switch (getSubRulesCheckingCondition()) {
      case AllComponentsIfFailed:
        if (problems.size() > 0) {
          return entities;
        } else {
          return Collections.emptySet();
        }
      case AllComponentsIfPassed:
        if (problems.isEmpty()) {
          return entities;
        } else {
          return Collections.emptySet();
        }
      case OnlyFailedComponents: {
        // getComponentsWithProblems returns a new HashSet, so narrowing it with retainAll does not
        // affect any stored state.
        Collection<Entity> components = (Collection<Entity>)getComponentsWithProblems(null, null);
        if (entities != null) {
          components.retainAll(entities);
        }
        return components;
      }
      case OnlyPassedComponents: {
        Collection<Entity> components = (Collection<Entity>)getCheckedComponents();
        components.removeAll(getComponentsWithProblems(null, null));
        if (entities != null) {
          components.retainAll(entities);
        }
        return components;
      }
      default:
        // A null return is treated by callers as no restriction.
        return null;
    }
  }
  
  /**
   * Returns a new set of the items linked through KeepsGate, each cast to
   * ConstraintControlInterface. With no links it returns the immutable empty set, so callers must
   * not add to the result.
   */
  public Set<ConstraintControlInterface> getGateKeptConstraints() {
    SortedSet<Item> related = getRelated(KeepsGate.class);
    if (related.isEmpty()) {
      return Collections.emptySet();
    }
    Set<ConstraintControlInterface> ccis = new HashSet<>(related.size());
    for (Item item : related) {
      ccis.add((ConstraintControlInterface)item);
    }
    return ccis;
  }
  
  /**
   * Checking decomposed parts keeps the rule's own filter, which may be null. Otherwise the filter
   * becomes the rule's filter AND DecomposedComponentFilter, or DecomposedComponentFilter alone
   * when the rule has no filter.
   */
  private EntityFilterInterface useDecomposedFilterIfNeeded()
  {
    EntityFilterInterface entityFilter = getEntityFilter();
    if (!isCheckDecomposedParts() && entityFilter != null) {
      AndFilter andFilter = new AndFilter();
      andFilter.addFilter(entityFilter);
      andFilter.addFilter(DecomposedComponentFilter.INSTANCE);
      entityFilter = andFilter;  
    } else if (!isCheckDecomposedParts()) {
      entityFilter = DecomposedComponentFilter.INSTANCE;    
    }
    return entityFilter;
  }

  /**
   * Before a run each problem is marked untouched, its decision state is saved and its Involves
   * links are cleared. check must touch a problem again, via getProblem or createProblem, for it
   * to survive, and must re-add its entities.
   */
  private void untouchIssues()
  {
    Collection<Problem> probs = problems.values();
    if (probs != null) {
      for (Problem prob: probs) {
        prob.setTouched(false);
        prob.storeOldDecisionState(this);
        prob.unrelate(Involves.class, prob.getRelated(Involves.class));
      }
    }    
  }
  
  /**
   * After a possible evaluation, a run with problems and a result declared no later than PASSED
   * becomes ISSUES. The steps after that run in every case. Any exception here is logged and
   * swallowed, so the result set so far stands.
   */
  private void cleanUp(boolean evaluationPossible)
  {
    try {
      if (evaluationPossible) {
        postCheck();
        if (((problems.size() > 0) && (result.compareTo(ConstraintResultsEnumeration.PASSED)) <= 0)) {
          result = ConstraintResultsEnumeration.ISSUES;
        }
        calculated = true;
        // Read report parameters to an internal array. This is needed because the model can't be changed
        // (not even add/delete) when the XML report is generated
        setReportParameters(getReportParameters()); 
      }
      removeUntouchedIssues();
      // Categorize remaining uncategorized problems to main categories
      categorize(new HashSet(), "", getUncategorizedProblems(), null);
      // Runs after categorizing, so categories that received no problems during this run are
      // removed.
      removeEmptyCategories();
    } catch (Exception ex) {
      LOG.error("Error in cleanup", ex);
    }
  }

  /**
   * A category counts as empty when no Issue is reachable from it through Refers at any depth, so
   * a parent whose subcategories hold issues is kept. Its issue viewpoint is handed to a category
   * that still leads to a problem. Deletion waits until every category has been judged, so delete
   * cannot change relations the scan still reads.
   */
  private void removeEmptyCategories()
  {
    // Delete empty categories
    ArrayList<ProblemCategory> categoriesToDelete = new ArrayList<>();
    Iterator iter = categories.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      ProblemCategory cat = (ProblemCategory)categories.get(key);
      Set problems = cat.getRelated(Refers.class, true, Issue.class, Integer.MAX_VALUE);
      if (problems.isEmpty()) {
        iter.remove();
        IssueViewpoint issueViewpoint = cat.getIssueViewpoint();
        if (issueViewpoint != null) {
          moveViewPoint(cat, issueViewpoint);
        }
        // the categories are deleted only after the loop
        categoriesToDelete.add(cat);
      }
    }
    Iterator<ProblemCategory> iterator = categoriesToDelete.iterator();
    while (iterator.hasNext()) {
      ProblemCategory cat = iterator.next();
      cat.delete();
    }       
  }

  /**
   * Deletes problems that this run did not touch or that are already deleted, and removes them
   * from the map through the iterator. Each survivor gets its saved decision state back and, when
   * a severity filter exists, a severity recomputed from its entities.
   */
  private void removeUntouchedIssues()
  {
    EntityFilterInterface majorFilter = null;
    EntityFilterInterface minorFilter = null;
    majorFilter = majorSeverityFilter != null ? majorSeverityFilter.getFilter() : null;
    minorFilter = minorSeverityFilter != null ? minorSeverityFilter.getFilter() : null;
    Iterator iter = problems.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      Problem prob = problems.get(key);
      if (!prob.isTouched() || prob.isDeleted()) {
        iter.remove();
        prob.delete();
      } else {
        prob.recoverOldDecisionState();
        if (majorFilter != null || minorFilter != null) {
          setSeveritiesByParameters(prob, majorFilter, minorFilter);
        }
      }
    }    
  }

  /**
   * Entities in the INFORMATION state are skipped. The first entity matching the major filter
   * makes the problem MAJOR and stops the scan, while a minor match sets MINOR and keeps looking
   * for a major one. With no match, the severity is left as it was.
   */
  protected void setSeveritiesByParameters(Problem prob, EntityFilterInterface majorFilter, EntityFilterInterface minorFilter)
  {
    InvolvesWithState relation = prob.findRelation(InvolvesWithState.class);
    SortedSet<Entity> related = prob.getRelated(InvolvesWithState.class, true, Entity.class);
    IssueSeverity severity = null;
    for (Entity entity: related) {
      ComponentProblemState problemState = (ComponentProblemState)relation.getProblemState(entity);
      if (problemState.getDecisionState() == com.renlerex.sae.greenox.DecisionState.INFORMATION) {
        continue;
      } else if (majorFilter != null && majorFilter.accept(entity)) {
        severity = IssueSeverity.MAJOR;
        break;
      } else if (minorFilter != null && minorFilter.accept(entity)) {
        severity = IssueSeverity.MINOR;
      }
    }
    if (severity != null) {
      prob.setSeverity(severity);
    } 
  }
  

  /**
   * Dependencies linked by DependsOn that are enabled but unchecked are run first. A dependency
   * stops blocking when it PASSED, or when it has ISSUES and all its problems are ACCEPTED. Any
   * other result, such as SKIPPED for a disabled dependency with no problems, keeps it in the
   * returned set.
   */
  public Collection<Constraint> getBlockingConstraints()
  {
    // Find all constraints that must be run and are blocking this constraint
    SortedSet<Constraint> deps = getRelated(DependsOn.class, true, Constraint.class);
    Iterator<Constraint> depIter = deps.iterator();
    while (depIter.hasNext()) {
      Constraint dep = depIter.next();
      if (dep.isEnabled() && !dep.isChecked()) {
        dep.runCheck(null);
      }
      ConstraintResultsEnumeration res = dep.getResult(); 
      if (res == ConstraintResultsEnumeration.PASSED) {
        depIter.remove();
      } else if (res == ConstraintResultsEnumeration.ISSUES) {
        Collection<Problem> probs = dep.getProblems();
        boolean ok = true;
        Iterator<Problem> iterator = probs.iterator();
        while (iterator.hasNext()) {
          Problem problem = iterator.next();
          DecisionState state = problem.getDecisionState();
          if (state != DecisionState.ACCEPTED) {
            ok = false;
            break;
          }
        }
        if (ok) {
          depIter.remove();          
        }
      }
    }
    return deps; 
  }

  /**
   * Searches outward from the category through Refers and HasParts links, level by level for up to
   * 10 levels, for the first Problem and remembers its depth. It then climbs from that problem's
   * categories depth - 1 levels through parent links. The viewpoint copy goes to the first
   * category there that has none. For example, a problem two levels below climbs one level, while
   * one found directly below uses its own categories.
   */
  private void moveViewPoint(ProblemCategory cat, IssueViewpoint issueViewpoint)
  {
    SortedSet<Item> categoriesAndProblems = new TreeSet<>();
    SortedSet<Item> nextCategoriesAndProblems = new TreeSet<>();
    categoriesAndProblems.add(cat);
    Problem problem = null;
    int depth = 0;
    for (int d = 0; d < 10 && problem == null; d++) {
      for (Iterator<Item> iterator = categoriesAndProblems.iterator(); 
              iterator.hasNext();) {
          Item item = iterator.next();
          if (item instanceof Problem) {
              problem = (Problem) item;
              depth = d;
              break;
          }
      }
      if (problem == null) {
        nextCategoriesAndProblems.clear();
        for (Iterator<Item> nextIterator = categoriesAndProblems.iterator(); 
                nextIterator.hasNext();) {
            Item item = nextIterator.next();
            if (item instanceof ProblemCategory) {
                ((ProblemCategory) item).getRelated(Refers.class, true, Item.class, 1,
                        nextCategoriesAndProblems);
                ((ProblemCategory) item).getRelated(HasParts.class, true, Item.class, 1,
                        nextCategoriesAndProblems);
            }
        }
        categoriesAndProblems.clear();
        categoriesAndProblems.addAll(nextCategoriesAndProblems);
        if (categoriesAndProblems.isEmpty()) {
          break;
        }
      }
    }
    if (problem != null) {
      SortedSet categories = problem.getRelated(Refers.class, false, ProblemCategory.class, 1);
      for (int i = 1; i < depth; i++) {
        for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
          ProblemCategory category = (ProblemCategory) iterator.next();
          SortedSet newCategories = category.getRelated(Refers.class,
              false);
          if (!newCategories.isEmpty()) {
            categories = newCategories;
            break;  // jump out of the inner loop (over categories)
          }
        }
      }
      if (categories != null && !categories.isEmpty()) {
        for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
          ProblemCategory category = (ProblemCategory) iterator.next();
          if (category.getIssueViewpoint() == null) {
              category.setIssueViewpoint(new IssueViewpoint(issueViewpoint));
              break;  // only the first category without a viewpoint gets it
          }
        }
      }
    }
  }

  /**
   * The first 200 characters of the stack trace form the problem key, so the same failure on many
   * entities becomes a single MAJOR problem that collects all of them. Because createProblem
   * touches it, the problem survives cleanup. Logging happens only when the trace differs from the
   * previous one.
   */
  private void createErrorIssue(Throwable e, Entity entity)
  {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    PrintStream printStream = new PrintStream(byteStream, false);
    e.printStackTrace(printStream);
    String stackTrace = byteStream.toString();
    if (!stackTrace.equals(exceptionStackTrace)) {
      exceptionStackTrace = stackTrace;
      LOG.error("Error in running rule " + getName(), e);
    }

    String probKey = stackTrace.substring(0, Math.min(stackTrace.length(), 200));
    Problem prob = createProblem(probKey, IssueSeverity.MAJOR);
    String errorMessageStr = SaeRes.getString("Constraint.ERROR_MESSAGE");
    prob.setName(errorMessageStr + ": " + e);
    String comment = SaeRes.getString("Constraint.ERROR_PROBLEM_COMMENT");
    comment = comment + "\n\n" + errorMessageStr + ":\n" + stackTrace;
    prob.setGeneratedComment(comment);
    prob.addEntity(entity);
    ProblemCategory cat = getCategory("1 ErrorStackTraceCategory");
    cat.setName(SaeRes.getString("Constraint.ERROR_CATEGORY_NAME"));
    cat.addIssue(prob);
  }

  /**
   * Returns every problem that has ICategory entries, plus every problem that has none and is not
   * yet linked under any Category through Refers. The cats set is reused as scratch space and
   * cleared after each hit.
   */
  private HashSet getUncategorizedProblems() {
    HashSet cats = new HashSet();
    HashSet result = new HashSet();
    Iterator iter = getProblems().iterator();
    while (iter.hasNext()) {
      Problem p = (Problem)iter.next();
      if (!p.getCategories().isEmpty()) {
        result.add(p);
      } else {
        p.getRelated(Refers.class, false, Category.class, 1, cats);
        if (cats.isEmpty()) {
          result.add(p);
        } else {
          cats.clear();
        }
      }
    }
    return result;
  }  

  /**
   * Returns all problems found on last checking. Returns an empty collection if there ar no problems.
   */
  public Collection<Problem> getProblems() {
    // A live view of the problem map, so it reflects problems added or removed later.
    return problems.values();
  }

  /**
   * Returns all categories created in the last checking. Returns an empty collection if there are no categories.
   */
  public Collection<Category> getCategories() {
    // A live view of the category map, which includes subcategories as well as top-level ones.
    return categories.values();
  }

  /**
   * Checks the entity and creates the necessary issues and categories and other data. 
   * Called after preCheck and before the method postCheck
   */
  public abstract void check(Entity entity);

  /**
  * Returns a concise comment as to why this constraint is irrelevant, e.g., "no IfcRoofs in model".
  */
  public abstract String getIrrelevantComment();
  
  /**
  * Returns a concise comment on that this rule did not have to be checked because the gate is closed.
  */
  public final String getGateClosedComment()
  {
    // Expects a gatekeeper linked through ClosesGate, which closeGate guarantees for GATE_CLOSED
    // rules. The message key depends on whether that gatekeeper has any problems, and its display
    // name is filled into the message.
    Constraint gateKeeper = getBlockingGateKeeper();
    String key = gateKeeper.getProblems().size() == 0 ? "NOT_CHECKED_SINCE_NO_ISSUES" : "NOT_CHECKED_SINCE_ISSUES";
    return MessageFormat.format(SaeRes.getString(key), gateKeeper.getDisplayName());
  }
  
  /**
   * Clones an issueless rule with all its parameters.
   * Note! This *does not clone* issues.
   */
  public Object clone() {
    // Requires a no-argument constructor reachable by newInstance; on failure the error is logged
    // and null is returned. The method copies index, enabled state, name, explanation, entity
    // class, severity filters, severity and control parameter values, checking condition, show
    // flag and data source solutions. It does not copy author, version, release date, score ratio,
    // problems or categories.
    Class<?> originalClass = getClass();
    Constraint clone = null;
    try {
      // note! The issues will *not* get cloned.
      clone = (Constraint)originalClass.newInstance();
      if (getIndex().isValue()) {
        clone.getIndex().setValue(getIndex().getIntValue(), true);
      }
      clone.setEnabledState(isEnabled() ? ENABLED : DISABLED);
      if (name != null) {
        clone.name = (LocalizedString)name.clone(); 
      }
      if (explanation != null) {
        clone.explanation = (LocalizedString)explanation.clone();
      }
      clone.setEntityClass(getEntityClass());
      if (majorSeverityFilter != null) {
        clone.getMajorSeverityFilter().setValue(majorSeverityFilter.cloneValue());
      }
      if (minorSeverityFilter != null) {
        clone.getMinorSeverityFilter().setValue(minorSeverityFilter.cloneValue());
      }
      if (severityParameters != null) {
        for (RuleParameter param : severityParameters) {
          ConstraintParameter p = clone.getSeverityParameter(param.getNameID());
          // Each severity parameter is matched by name ID in the new instance, so the subclass
          // must create the same severity parameters in its constructor.
          p.setValue(((ConstraintParameter)param).cloneValue());
        }
      }
      clone.setSubRulesCheckingCondition(getSubRulesCheckingCondition());
      clone.setShowIssuesResults(showIssuesResults);
      final ConstraintParameter[] originalParams = getControlParameters();
      // Values are cloned rather than shared, through the cloneValue flag.
      clone.setControlParameters(originalParams, true);

      // Set DataSourceSolutions when parameters are cloned.
      for (int i = 0; i < originalParams.length; i++) {
        if (originalParams[i] instanceof TableParameter) {
          TableParameter tpo = (TableParameter)originalParams[i];
          if (tpo.getDataSourceSolution() != null) {
            DataSourceSolution solution = tpo.getDataSourceSolution();
            if (solution != null) {
              ((TableParameter)clone.getControlParameter(originalParams[i].getNameID())).setDataSourceSolution((DataSourceSolution)solution.clone());
            }
          }
        }
      }
    } catch (java.lang.InstantiationException ie) {
      LOG.error("Error in cloning", ie);
    } catch (IllegalAccessException iae) {
      LOG.error("Error in cloning", iae);
    }
    return clone;
  }

  public Constraint cloneWithRelations(final ConstraintModel newModel, final HashMap<Entity, Entity> originalToCloneMap) {
    Constraint clone = (Constraint)clone();
    // The clone is added to newModel before its children are copied, because
    // copyGateKeptConstraints places cloned children in clone.getModel().
    newModel.add(clone);
    copyGateKeptConstraints(clone, originalToCloneMap);
    return clone;
  }
  
  /**
   * Clones each gate-kept Constraint recursively with its own children, recording the
   * original-to-clone pair in the map, and clones gate-kept ConstraintModels with the map. Each
   * clone is then linked through KeepsGate and given the original's index.
   */
  private void copyGateKeptConstraints(Constraint clone, HashMap<Entity, Entity> originalToCloneMap) {
    Set<ConstraintControlInterface> children = getGateKeptConstraints();
    for (ConstraintControlInterface cci : children) {
      Entity cloneChild = null;
      if (cci instanceof Constraint) {
        Constraint constraint = (Constraint)cci;
        cloneChild = constraint.cloneWithRelations((ConstraintModel)clone.getModel(), originalToCloneMap);
        originalToCloneMap.put(constraint, cloneChild);
      } else if (cci instanceof ConstraintModel) {
        cloneChild = ((ConstraintModel)cci).clone(originalToCloneMap);
      }
      if (cloneChild != null) {
        clone.getModel().add(cloneChild);
        clone.relate(KeepsGate.class, cloneChild);
        cloneChild.getIndex().setValue(((Entity)cci).getIndex().getIntValue(), true);
      } 
    }
  }

  public abstract String getAuthorTag();

  public abstract String getConstraintUID();
  
  /**
   * For a rule behind a gatekeeper, the candidates are the gatekeeper's entities to check, passed
   * through this rule's entity filter. When that answer is null, or there is no gatekeeper, the
   * whole current model is queried by class and filter. initEntityFilter runs first so
   * getEntityFilter is current. The result is a new HashSet that callers may change.
   */
  public final Collection<? extends Entity> getCheckedComponents()
  {
    final HashSet<Entity> components = new HashSet<Entity>();
    Constraint gatekeeper = getGateKeeper();
    initEntityFilter(); // init entity filter for later phases

    if (gatekeeper != null) {
      Collection<Entity> entitiesToCheck = gatekeeper.getEntitiesToCheck(null);
      if (entitiesToCheck != null) {
        FilteredIterator<Entity> iterator = new FilteredIterator<Entity>(entitiesToCheck.iterator(), getEntityFilter());
        while (iterator.hasNext()) {
            Entity next = iterator.next();
            components.add(next);
        }
      } else {
        collectComponentsFromModelWithFilter(components);
      }          
    } else {
      collectComponentsFromModelWithFilter(components);
    }
    return components;
  }
  
  public boolean isBlockingGateKeeper() {
    // True while this rule has closed at least one other rule's gate.
    return !getRelated(ClosesGate.class).isEmpty();
  }
  
  public boolean isBlockedByGateKeeper() {
    return getBlockingGateKeeper() != null;
  }
  
  /**
   * Returns the first ClosesGate source in the sorted set's order, or null when none exists.
   */
  private Constraint getBlockingGateKeeper() {
    SortedSet<Constraint> gatekeepers = getRelated(ClosesGate.class, false, Constraint.class);
    return gatekeepers.isEmpty() ? null : gatekeepers.first();
  }

  /**
   * Returns the first KeepsGate source in sorted order, that is, the rule that passes entities to
   * this one.
   */
  private Constraint getGateKeeper() {
    SortedSet<Constraint> gatekeepers = getRelated(KeepsGate.class, false, Constraint.class);
    return gatekeepers.isEmpty() ? null : gatekeepers.first();
  }
  
  protected void collectComponentsFromModelWithFilter(final Collection<Entity> components) {
    final EntityFilterInterface filter = getEntityFilter();
    final Class<? extends Entity> entityClass = getEntityClass();
    SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
    for (final Enumeration<? extends Entity> entities = model.getEntities(entityClass, filter, true); entities.hasMoreElements();) {
      components.add(entities.nextElement());
    }
  }
  
  /**
   * Returns all checked entities involved in problems, either those having the given decision state
   * or, if the state is null, those having a state other than INFORMATION.
   * @param state an arbitrary decision state or null
   * @param severity the problem severity to consider, or null for all
   * @return the matching entities
   */
  public Collection<? extends Entity> getComponentsWithProblems(final DecisionState state, final IssueSeverity severity)
  {
    // Collects into a new HashSet, so an entity that appears in several problems counts once. A
    // null filter accepts every entity of the rule's class.
    final HashSet<Entity> components = new HashSet<Entity>();
    final Class<? extends Entity> entityClass = getEntityClass();
    EntityFilterInterface filter = getEntityFilter();
    final Collection<Problem> problems = getProblems();
    for (final Problem problem: problems) {
      if (severity != null && severity != problem.getSeverity()) {
        continue;
      }
      Collection<Entity> entities;
      if (state != null) {
        entities = problem.getEntitiesWithState(state);
      } else {
        entities = problem.getEntitiesWithoutState(DecisionState.INFORMATION);
      }
      for (final Entity entity: entities) {
        if (entityClass.isInstance(entity) && (filter == null || filter.accept(entity))) {
          components.add(entity);
        }
      }
    }
    return components;
  }
  
  /**
   * A problem is dropped when its key is a deleted Item or it no longer involves any entity;
   * categories left without problems are dropped too. The stored result is not changed.
   */
  void cleanResults()
  {
    Set<Object> keySet = problems.keySet();
    Iterator<Object> iter = keySet.iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      Problem currentProblem = problems.get(key);
      boolean delete = false;
      if (key instanceof Item) {
        Item item = (Item)key;
        if (item.isDeleted()) {
          delete = true;
        }
      }
      // If keys were not referred to, then we have no way of knowing whethere the key item has been deleted, so
      // we have to check whether there is at least one entity involved
      delete |= currentProblem.getAllInvolvedEntities().isEmpty();
      
      if (delete) {
        iter.remove();
        currentProblem.delete();
      }
    }
    
    Iterator iterCategories = categories.values().iterator();
    while (iterCategories.hasNext()) {
      ProblemCategory currentCategory = (ProblemCategory)iterCategories.next();
      Set inProblems = currentCategory.getProblems();
      if (inProblems.size() == 0) {
        iterCategories.remove();
        currentCategory.delete();
      }
    }
  }
  
  private void readObject(ObjectInputStream stream) throws ClassNotFoundException, IOException
  {
    // Init default variables for backward compatibility, i.e., in case these data members are not stored in the
    // persisting format used for the rule.
    isCheckDecomposedParts = true;
    // These values apply only to fields missing from the stream, since field initializers do not
    // run on deserialization.
    scoreRatio = 1.0;
    entityClass = Entity.class;
    result = ConstraintResultsEnumeration.PASSED; // Can be changed to ISSUES later
    enabled = true;
    author = "";
    version = "";
    releaseDate = "";
    // defaultReadObject overwrites each default above with any value present in the stream.
    // isCheckDecomposedParts is transient and so always remains true.
    stream.defaultReadObject();
    fixLongDescriptions();
    if (problems == null) {
      problems = new HashMap<Object, Problem>();
    }
    // In a case of copy and paste the problem links issue to the original 
    // Constraint instance, so it's necessary to set it to this instance
    Iterator<Problem> iterator = problems.values().iterator();
    while (iterator.hasNext()) {
      Problem problem = iterator.next();
      // Every deserialized problem is pointed back at this instance, so later lookups from a
      // problem reach the copy it was read with.
      problem.setConstraint(this);
    }
    if (categories == null) {
      categories = new HashMap<Object, Category>();
    }
    // getControlParameters and related code add to these lists after reading, so non-Vector lists
    // from the stream are replaced by Vector copies.
    if (!(controlParameters instanceof Vector)) {
      controlParameters = new Vector<RuleParameter>(controlParameters);
    }
    if (!(reportParameters instanceof Vector)) {
      reportParameters = new Vector<RuleParameter>(reportParameters);
    }
  }

  private void fixLongDescriptions()
  {
    if (explanation != null) {
      explanation.fixLongDescriptions();
    }
  }

 /**
  * Returns a new list of the categories that no other Category refers to, that is, the roots of
  * the category trees.
  */
 public Collection<Category> getMainCategories()
  {
    Collection<Category> categories = new ArrayList<Category>(getCategories());
    for (Iterator<Category> iter = categories.iterator(); iter.hasNext();) {
      Category category = iter.next();
      if (category.getRelated(Refers.class, false, Category.class).size() > 0) {
        iter.remove();
      }
    }
    return categories;
  }

  /**
   * No top-level categories means ACCEPTED. Otherwise the state declared latest wins, but any
   * UNDEFINED category makes the whole rule UNDEFINED at once.
   */
  public DecisionState getDecisionState()
  {
    DecisionState res = DecisionState.UNDEFINED;
    Iterator<Category> iter = getMainCategories().iterator();
    if (!iter.hasNext()) {
      res = DecisionState.ACCEPTED;
    } else {
      while (iter.hasNext()) {
        ProblemCategory category = (ProblemCategory)iter.next();
        DecisionState state = category.getDecisionState();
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

  /**
   * The rule's own categories count only when it keeps no gate or showIssuesResults is set;
   * gate-kept rules are then asked recursively. Returns true on the first match.
   */
  public boolean hasState(IssueSeverity issueSeverity, DecisionState decisionState)
  {
    Set<ConstraintControlInterface> ccis = getGateKeptConstraints();
    if (ccis.isEmpty() || isShowIssuesResults()) {
      Iterator<Category> iter = getMainCategories().iterator();
      while (iter.hasNext()) {
        ProblemCategory category = (ProblemCategory)iter.next();
        if (category.hasState(issueSeverity, decisionState)) {
          return true;
        }
      }
    }
    for (ConstraintControlInterface cci : ccis) {
      if (cci.hasState(issueSeverity, decisionState)) return true;
    }
    
    return false;
  }
  
  /**
   * Null when there are no top-level categories; otherwise the severity declared latest among
   * them.
   */
  public IssueSeverity getSeverity()
  {
    Collection issues = getMainCategories();
    IssueSeverity max = null;
    if (issues.size() > 0) {
      max = IssueSeverity.MINOR; // This is lowest severity = IssueSeverity.MINOR
      for (Iterator iter = issues.iterator(); iter.hasNext();) {
        ProblemCategory category = (ProblemCategory)iter.next();
        IssueSeverity current = category.getSeverity();
        if (current.compareTo(max) > 0) {
          max = current;
        }
      }
    }
    return max;
  }

  /**
   * Static, so one filter is shared by every Constraint instance.
   */
  private static ItemFilter visualizationFilter;
  
  public static void setVisualizationFilter(final ItemFilter filter)
  {
    visualizationFilter = filter;
  }
  
  public static ItemFilter getVisualizationFilter()
  {
    return visualizationFilter;
  }
  
  public abstract void preVisualize(VisualizerInterface painter);

  public abstract void postVisualize(VisualizerInterface painter);
  
  public abstract void addSectionBox(Problem problem, MinimumBox box);
  
  /**
   * UI provides the visualizer for painting graphics in the 3D view.
   * @param visualizer the Visualizer
   * @see VisualizerInterface
   */
  public abstract void visualize(Problem problem, VisualizerInterface visualizer);
  
  public abstract URL getHelpUrl();
  
  public Comparable getSorterKey() 
  {
    // Sorting uses the rule's index, which must hold an Integer value.
    return (Integer)getIndex().getValue();
  }

  //---------------------- Categorizing ----------------------------------
  private static HashMap CATEGORY_MAP = new HashMap();
  
  /**
   * Picks the category type that splits the remaining problems most evenly and creates one
   * category per category of that type, recursing with the type marked as used. Problems that fit
   * none go to an UNDEFINED category. When no type has two or more categories, the problems are
   * attached to the parent, or to a "Results" category at top level. CATEGORY_MAP is a shared
   * static scratch map that must be cleared before recursing, because nested calls fill it again.
   */
  private void categorize(HashSet usedTypes, String categoryKey, HashSet remainingProblems, ProblemCategory parent)
  {
    initCategoryTypeMap(CATEGORY_MAP, usedTypes, remainingProblems);
    CategotyType bestCatType = getBestCategoryType(CATEGORY_MAP);
    CATEGORY_MAP.clear();
    if (bestCatType != null) {
      usedTypes.add(bestCatType.type);
      HashSet catProbs = new HashSet();
      Iterator iter = bestCatType.getCategories().iterator();
      while (iter.hasNext()) {
        if (isDeleted()) {
          return;
        }
        ICategory cat = (ICategory)iter.next();
        getCategoryProblems(remainingProblems, cat, catProbs);
        categorize(usedTypes, catProbs, categoryKey, cat.getName(), cat.getSorterKey(), parent);
      }
      categorize(usedTypes, remainingProblems, categoryKey, null, null, parent);
      // The type is released after this branch so sibling branches elsewhere in the tree may still
      // use it.
      usedTypes.remove(bestCatType.type);
    } else if (!isDeleted()) {
      if (parent == null) {
        parent = getCategory("Results");
        parent.setName(SaeRes.getString("RESULTS"));
      }
      Iterator iter = remainingProblems.iterator();
      while (iter.hasNext()) {
        Problem p = (Problem)iter.next();
        parent.addIssue(p);
      }
    }
  }
  
  /**
   * An empty set creates nothing. The key is the parent key plus the name, for example "A" + "B"
   * gives "AB", so equal names under different parents become different categories. At top level
   * the category is added directly; below that it becomes a subcategory of the parent.
   */
  private void categorize(HashSet usedTypes, HashSet probs, String catKey, String catName, Comparable sorterKey, ProblemCategory parent)
  {
    if (!probs.isEmpty()) {
      if (catName == null) {
        catName = SaeRes.getString("UNDEFINED");
      }
      catKey = catKey + catName;
      ProblemCategory category = parent == null ? getCategory(catKey) : getSubCategory(catKey, parent);
      category.setName(catName);
      category.setSorterKey(sorterKey);
      categorize(usedTypes, catKey, probs, category);
    }
  }
  
  /**
   * Fills a map of type to (category to problem count), skipping used types. For example, p1 in
   * {floor 1, material x}, p2 in {floor 1} and p3 in {floor 2} give floor {1:2, 2:1} and material
   * {x:1}.
   */
  private static void initCategoryTypeMap(HashMap result, HashSet usedCategoryTypes, HashSet problemsToCategorize)
  {
    Iterator problemIter = problemsToCategorize.iterator();
    while (problemIter.hasNext()) {
      Problem p = (Problem)problemIter.next();
      Collection cats = p.getCategories();
      Iterator catIter = cats.iterator();
      while (catIter.hasNext()) {
        ICategory cat = (ICategory)catIter.next();
        String type = cat.getType();
        if (!usedCategoryTypes.contains(type)) {
          CategotyType catType = (CategotyType)result.get(type);
          if (catType == null) {
            catType = new CategotyType(type);
            result.put(type, catType);
          }
          ProblemCount count = (ProblemCount)catType.get(cat);
          if (count == null) {
            count = new ProblemCount();
            catType.put(cat, count);
          }
          count.value++;
        }
      }
    }
  }
  
  /**
   * Moves each problem of the category out of probs into result. A problem listed in two
   * categories of one type therefore goes to whichever category is processed first.
   */
  private static void getCategoryProblems(HashSet probs, ICategory category, HashSet result)
  {
    result.clear();
    Iterator iter = probs.iterator();
    while (iter.hasNext()) {
      Problem p = (Problem)iter.next();
      if (p.getCategories().contains(category)) {
        result.add(p);
        iter.remove();
      }
    }
  }
  
  /**
   * Only types with at least two categories qualify. The type whose largest category is smallest
   * wins, and ties go to the type name that sorts first. For example, counts {3,1} give a maximum
   * of 3 and counts {2,2} give 2, so the second type wins.
   */
  private static CategotyType getBestCategoryType(final HashMap categoryTypeMap)
  {
    Set catTypes = categoryTypeMap.keySet();
    CategotyType result = null;
    int bestCount = Integer.MAX_VALUE;
    Iterator typeIter = catTypes.iterator();
    while (typeIter.hasNext()) {
      String type = (String)typeIter.next();
      CategotyType catType = (CategotyType)categoryTypeMap.get(type);
      if (catType.size() > 1) {
        int maxCount = 0;
        Iterator countIter = catType.values().iterator();
        while (countIter.hasNext()) {
          ProblemCount count = (ProblemCount)countIter.next();
          maxCount = Math.max(maxCount, count.value);
        }
        if (result == null || maxCount < bestCount || (maxCount == bestCount &&
            catType.type.compareTo(result.type) < 0)) {
          bestCount = maxCount;
          result = catType;
        }
      }
    }
    return result;
  }

  /**
   * Maps each ICategory of one type to its ProblemCount and carries the type name for
   * tie-breaking.
   */
  private static class CategotyType extends HashMap 
  {
    private static final long serialVersionUID = 1L;
        
    private final String type;

    private CategotyType(String type)  
    {
      super();
      this.type = type;
    }

      private Set getCategories()
      {
        return keySet();
      }      
  }

  /**
   * Mutable counter, so counts rise in place without replacing map entries.
   */
  private static class ProblemCount 
  {
    private int value = 0;
  }

  /**
   * Accepts an entity only when getRelated with SDecomposes and the false direction flag finds no
   * entity. COMPONENTS is a single static scratch set that is cleared on every call.
   */
  private static class DecomposedComponentFilter implements EntityFilterInterface 
  {
    private static final long serialVersionUID = 1L;
    
    private static final Set COMPONENTS = new HashSet();
    private static final DecomposedComponentFilter INSTANCE = new DecomposedComponentFilter();
    
    public boolean accept(Entity entity)
    {
      COMPONENTS.clear();
      entity.getRelated(SDecomposes.class, false, Entity.class, 1, COMPONENTS);
      return COMPONENTS.isEmpty();
    }
  }

  /**
   * Used for explicitly given entity collections, where no model query applies the class
   * restriction; a null delegate accepts every instance of the class.
   */
  private static final class ClassAndFilter implements EntityFilterInterface
  {
    private static final long serialVersionUID = 1L;
    
    private final Class clazz;
    private final EntityFilterInterface delegate;
    
    private ClassAndFilter(final Class clazz, final EntityFilterInterface delegate)
    {
      super();
      this.clazz = clazz;
      this.delegate = delegate;
    }
    
    public boolean accept(Entity entity)
    {
      return clazz.isInstance(entity) && (delegate == null || delegate.accept(entity));
    }
  }
  
  public double getScoreRatio() {
    return scoreRatio;
  }

  /**
   * Sets the score ratio, clamped to the range 0..1.
   * @param scoreRatio the ratio
   */
  public void setScoreRatio(double scoreRatio) {
    // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0; NaN stays NaN because Math.max and
    // Math.min return NaN for it.
    this.scoreRatio = Math.min(Math.max(0d, scoreRatio), 1d);
  }
  
  /**
   * Returns the score of this rule.
   */
  public abstract double getScore();
  
  
  /**
   * @return the location string of the given problem
   */
  public String getLocation(Problem problem)
  {
    // Delegates to LocationUtils so every rule formats problem locations the same way.
    return LocationUtils.getLocation(problem);
  }
  
  /**
   * @return Whether this constraint opens the gate for other constraints
   * @see {@link Constraint#getGateKeptConstraints()}
   */
  public boolean isGateKeeper() {
    // True when the rule has at least one KeepsGate link, which makes getResult report the
    // combined child result.
    return !getRelated(KeepsGate.class).isEmpty();
  }

  /**
   * Meaning is defined by getEntitiesToCheck: the AllComponents values pass on everything or
   * nothing depending on whether this rule found problems, and the Only values pass on only the
   * failing or only the passing checked components.
   */
  public enum SubRulesCheckingCondition {
    AllComponentsIfPassed,
    AllComponentsIfFailed,
    OnlyPassedComponents,
    OnlyFailedComponents
  };
}
