/*
 * DefaultConstraint supplies the shared behaviour of constraints: a lazily initialized settings
 * panel built from the control parameters, a score derived from the severities of found problems,
 * a help URL resolved from local help files with a fallback to the application's help, and viewer
 * highlighting through two static visualization tasks. The problem task is shared by every
 * constraint and holds its problem only while one visualize call runs. getDefaultPluginTasks
 * inspects each control parameter and adds the plugin tasks that the parameter's selection
 * requires.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.geometry.MinimumBox;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.plugins.checkingplugin.actions.ExcelDataImportPluginTask;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelhandling.DisciplinePluginTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.Vector;

/**
 * The abstract default implementation of {@link Constraint}.
 */
public abstract class DefaultConstraint extends Constraint {

	static final long serialVersionUID = -4046731540421497844L;

	/**
	 * Resolved once when the class loads; every help file lookup below is relative to this folder.
	 */
	private static final File INSTALLATION_FOLDER = Application.getInstallationFolder();

	// Constraints can be serialized, so UI state is kept transient.
	private transient boolean isUiInitialized = false;

	public boolean isEvaluationPossible() {
		return true;
	}

	public boolean hasSettingsPanel() {
		// An empty parameter array means no settings panel is offered.
		return getControlParameters().length > 0;
	}

	public boolean hasToolsPanel() {
		return false;
	}

	final public ConstraintSettingsPanel getSettingsPanel() {
		// The flag is transient, so a deserialized constraint starts with false and runs
		// initUiComponents again on its first panel request.
		if (!isUiInitialized) {
			isUiInitialized = true;
			initUiComponents();
		}
		// A new panel is built on every call; only the UI initialization above is done once.
		return createSettingsPanel();
	}

	/**
	 * This method is called at the beginning of the first call of
	 * {@link DefaultConstraint#getSettingsPanel()} method.
	 * Only initialize the UI components and do remember to keep them transient.
	 */
	protected void initUiComponents() {
		// override if needed
	}

	/**
	 * Creates a new {@link ConstraintSettingsPanel} to be shown to the user. The method is called
	 * each time when {@link DefaultConstraint#getSettingsPanel()} method is called.
	 *
	 * @return A panel to be used by the user to change the constraint parameters.
	 */
	protected ConstraintSettingsPanel createSettingsPanel() {
		return new DefaultConstraintSettingsPanel(this);
	}

	public ConstraintToolsPanel getToolsPanel() {
		return null;
	}

	public String getIrrelevantComment() {
		return "";
	}

	public void convertDataSourceSolution(DataSourceSolution solution, TableParameter parameter) {
		DefaultTableParameterModel sourceModel = solution.getTableModel();
		DefaultTableParameterModel targetModel = parameter.getTableModel();

		// Rows and columns are cleared first so that no data or columns from a previous import
		// stay in the target.
		targetModel.setRowCount(0);
		targetModel.setColumnCount(0);
		targetModel.setColumnIdentifiers(sourceModel.getColumnIdentifiers());
		Vector data = sourceModel.getDataVector();

		for (int i = 0; i < sourceModel.getRowCount(); i++) {
			// Each row is copied into a new Vector, so editing the target's rows does not change
			// the source rows, though the cell objects themselves are shared.
			Vector row = new Vector((Vector)data.get(i));
			targetModel.addRow(row);
		}
	}

	public double getScore() {
		double score = 1.0d;
		ConstraintResultsEnumeration r = getResult();
		if (r == ConstraintResultsEnumeration.ISSUES) {
			int count = 0;
			// A DefaultRule counts only the SEntity components its entity filter accepts; other
			// constraints count the components of their entity class.
			if (this instanceof DefaultRule) {
				DefaultRule rule = (DefaultRule)this;
				EntityFilterInterface filter = rule.getEntityFilter();
				count = getTargetModel().getComponentCount(SEntity.class, filter, true);
			} else {
				Class clazz = getEntityClass();
				count = getTargetModel().getComponentCount(clazz, true);
			}

			int mi = 0; // amount of issues with severity minor
			int no = 0; // amount of issues with severity normal
			int ma = 0; // amount of issues with severity major
			// Problems of any other severity are counted in no bucket and do not lower the score.
			for (Iterator iter = getProblems().iterator(); iter.hasNext();) {
				Problem problem = (Problem)iter.next();
				IssueSeverity s = problem.getSeverity();
				if (s == IssueSeverity.MINOR) {
					mi++;
				} else if (s == IssueSeverity.NORMAL) {
					no++;
				} else if (s == IssueSeverity.MAJOR) {
					ma++;
				}
			}

			// Severities weigh 1, 2 and 3 per component: with 10 components and one minor, one
			// normal and one major issue the score is 1 - 0.1 - 0.2 - 0.3 = 0.4.
			score -= ((double)mi / (double)count);
			score -= ((double)no / (double)count * 2.0d);
			score -= ((double)ma / (double)count * 3.0d);
		} else if (r == ConstraintResultsEnumeration.IRRELEVANT) {
			// Any result other than ISSUES or IRRELEVANT keeps the full score of 1.
			score = 0.0d;
		}

		// Clamps to [0, 1]: 10 components with 4 major issues give 1 - 1.2 = -0.2, returned as 0.
		return Math.min(Math.max(0.0d, score), 1.0d);
	}

	/**
	 * Integer UIDs in this set have no help page, so getHelpUrl returns null for them instead of
	 * building a URL.
	 */
	private static final HashSet<String> NO_HELP_UIDS = new HashSet<String>();

	static {
		// constraint UIDs without a help page
		NO_HELP_UIDS.add("10");
		NO_HELP_UIDS.add("13");
		NO_HELP_UIDS.add("14");
		NO_HELP_UIDS.add("15");
		NO_HELP_UIDS.add("50");
		NO_HELP_UIDS.add("12");
		NO_HELP_UIDS.add("8");
		NO_HELP_UIDS.add("7");
		NO_HELP_UIDS.add("6");
		NO_HELP_UIDS.add("78");
		NO_HELP_UIDS.add("115");
		NO_HELP_UIDS.add("117");
		NO_HELP_UIDS.add("28");
		NO_HELP_UIDS.add("18");
		NO_HELP_UIDS.add("72");
		NO_HELP_UIDS.add("118");
	}

	public URL getHelpUrl() {
		// A null UID yields no URL; an integer UID such as "42" becomes "sol_42" and so the page
		// "html_sol_42.htm", while a non-integer UID is used unchanged.
		String uid = getConstraintUID();
		if (uid != null) {
			if (isInteger(uid)) {
				if (NO_HELP_UIDS.contains(uid)) {
					return null;
				}
				uid = "sol_" + uid;
			}
		} else {
			return null;
		}
		URL url = null;
		try {
			// On Windows the page is addressed inside the compiled help file by the "::/" path
			// suffix; on macOS it is a loose HTML file in the Help folder; other systems skip
			// straight to the application help URL.
			if (Utils.isWindows) {
				File help = new File(INSTALLATION_FOLDER, "Help/SMC_Help.chm");
				if (help.exists()) {
					String completePath = help + "::/html_" + uid + ".htm";
					url = BrowserLauncher.converToURL(new File(completePath));
				}
			} else if (Utils.isMac) {
				File help = new File(INSTALLATION_FOLDER, "Help");
				File file = new File(help, "html_" + uid + ".htm");
				if (file.exists()) {
					url = BrowserLauncher.converToURL(file);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Reached when the local file is missing, the system is neither Windows nor macOS, or
		// building the local URL failed; if this also fails, the error is printed and null is
		// returned.
		if (url == null) {
			try {
				url = new URL(Application.getApplication().getHelpUrl("html_" + uid + ".htm"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Only strings parseInt accepts count, so a value beyond the int range, such as "3000000000",
	 * or one with spaces is treated as non-integer and gets no "sol_" prefix.
	 */
	private static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void addSectionBox(Problem problem, MinimumBox minimumBox) {
		Collection components = problem.getAllInvolvedEntities();
		// Entities involved only for information are dropped so that the box is fitted to the
		// remaining involved entities, with an offset of 1000 on the bottom, top and sides.
		components.removeAll(problem.getForInformationEntities());
		minimumBox.setBottomOffset(1000);
		minimumBox.setHorizontalOffset(1000);
		minimumBox.setTopOffset(1000);
		minimumBox.add(components);
	}

	@Override
	public void preVisualize(final VisualizerInterface visualizer) {
        // Clears all earlier highlighting and hides everything before problems are shown one by
        // one.
        visualizer.visualize(PRE_VISUALIZATION_TASK);
	}

	@Override
	public void visualize(final Problem problem, final VisualizerInterface visualizer) {
        // The static task is shared by all constraints, so the problem is set just before the call
        // and cleared right after; this relies on visualize calls running one at a time.
        PROBLEM_VISUALIZATION_TASK.setPoblem(problem);
		visualizer.visualize(PROBLEM_VISUALIZATION_TASK);
        PROBLEM_VISUALIZATION_TASK.setPoblem(null);
	}

	@Override
	public void postVisualize(final VisualizerInterface visualizer) {
		// nothing
	}

	private static final VisualizationTask PRE_VISUALIZATION_TASK = new VisualizationTask() {

		public void visualize(final VisualizationInterface v) {
			v.clearVisualizations();
			v.setVisible(false);
		};
	};

	/**
	 * A single instance reused by every DefaultConstraint subclass; it gets its problem through
	 * setPoblem.
	 */
	private static final DefaultProblemVisualizationTask PROBLEM_VISUALIZATION_TASK = new DefaultProblemVisualizationTask();

	private static class DefaultProblemVisualizationTask extends VisualizationTask {

		private Problem problem;

		public DefaultProblemVisualizationTask() {
		}

		public void setPoblem(final Problem problem) {
			this.problem = problem;
		}

		@Override
		public void visualize(final VisualizationInterface v) {
			final Collection components = problem.getAllInvolvedEntities();

			// Keeps only SEntity elements whose decision state for this problem is not
			// INFORMATION; the rest are removed from the collection.
			for (Iterator iter = components.iterator(); iter.hasNext();) {
				final Entity element = (Entity)iter.next();
				if ((element instanceof SEntity) && (problem.getDecisionState(element) != DecisionState.INFORMATION)) {
					// keep
				} else {
					iter.remove();
				}
			}

			// When the only remaining element is an opening, the items it is related to through
			// SVoids are shown with it.
			if (components.size() == 1) {
				final Object single = components.iterator().next();
				if (single instanceof SOpening) {
					final SortedSet<Item> voided = ((SOpening)single).getRelated(SVoids.class);
					components.addAll(voided);
				}
			}

			// With nothing left, nothing is made visible and the view stays as preVisualize left
			// it.
			if (!components.isEmpty()) {
				v.setVisible(components, true);
			}
		}
	}

	/**
	 * Extract discipline context information to get appropriate plugin tasks required by this constraint.
	 * @param newTasks A collection where the tasks should be added.
	 */
	public void getDefaultPluginTasks(final Collection<PluginTask> newTasks) {
		ConstraintParameter[] params = getControlParameters();
		for (ConstraintParameter param : params) {
			if (param instanceof EnumerationParameter) {
				EnumerationParameter parameter = (EnumerationParameter)param;
				final Vector<Object> items = parameter.getSelectedItems();
				// Selecting ANY suppresses all discipline tasks: {ANY, A} adds none, while {A, B}
				// adds one DisciplinePluginTask per domain, two in total.
				boolean hasAny = false;
				for (Object item : items) {
					if (item == BuildingIndustryDomains.ANY) {
						hasAny = true;
						break;
					}
				}
				if (!hasAny) {
					for (Object item : items) {
						if (item instanceof BuildingIndustryDomains) {
							newTasks.add(new DisciplinePluginTask(
								new BuildingIndustryDomains[] { (BuildingIndustryDomains)item }));
						}
					}
				}
			} else if (param instanceof ClassificationParameter) {
				ClassificationParameter cp = (ClassificationParameter)param;
				// A classification parameter marked as not requiring a value adds no
				// classification task.
				if (!cp.isNotRequiredValue()) {
					String name = cp.getClassificationName();
					newTasks.add(new ClassificationPluginTask(name));
				}
			} else if (param instanceof TableParameter) {
				TableParameter tp = (TableParameter)param;
				DataSourceRequirementSolutionMap reqMap = tp.getDataSourceRequirementSolutionMap();
				// Only a table parameter that has a data-source requirement map triggers an Excel
				// import task.
				if (reqMap != null) {
					newTasks.add(new ExcelDataImportPluginTask(tp));
				}
			} else if (param instanceof FilterParameter) {
				FilterParameter fp = (FilterParameter)param;
				Collection<ClassAndPropertyFilter> filters = new ArrayList<ClassAndPropertyFilter>();
				fp.getFilters(filters);
				for (ClassAndPropertyFilter filter : filters) {
					// Filters in the ignore state add nothing; active filters add tasks for the
					// classifications or domains they reference.
					if (filter.getFilterState() != ClassAndPropertyFilter.FilterState.ignore) {
						PropertyReference pref = filter.getPropertyReference();
						if (pref instanceof ClassificationPropertyReference) {
							ClassificationPropertyReference cpref = (ClassificationPropertyReference)pref;
							String classificationName = cpref.getName();
							if (classificationName != null) {
								newTasks.add(new ClassificationPluginTask(classificationName));
							}
						} else if (pref instanceof IdentificationPropertyReference) {
							if (((IdentificationPropertyReference)pref).getType() == IdentificationType.DOMAIN) {
								// Negating operators are skipped, so a filter that excludes
								// domains does not add discipline tasks for those domains.
								if (filter.getOperator() != Operators.NOT_EQUALS && filter.getOperator() != Operators.NONE_OF) {
									final Object targetValue = filter.getTargetValue();
									final Collection<BuildingIndustryDomains> domains = BuildingIndustryDomains.convert(targetValue);
									if (domains != null && !domains.isEmpty()) {
										newTasks.add(new DisciplinePluginTask(domains));
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
