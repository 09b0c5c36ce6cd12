/*
 * Manages rule sets (.cset constraint models) as a single multi-model plugin: it opens, closes and
 * saves them through its actions, tracks which check results are selected, and persists five
 * boolean comment settings through preferences. Every plugin event reaching update is first routed
 * by its type to one handler (product model, checking, CAD, classification or volume events), and
 * then always forwarded to every action and view. Views, actions and helpers are created lazily by
 * their getters, so the handlers reach them only through those getters. The resultsInSync flag is
 * shared state that the handlers reset or recompute as rule sets are opened, modified, closed or
 * checked.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.renlerex.icons.Icons;
import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.greenox.CheckingProjectInterface;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.BackwardLinkedResourceBundle;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.saf.core.settings.PreferencesSettings;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.Settings;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.core.settings.ui.ShowSettingsAction;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.actions.CheckDesignAction;
import com.renlerex.saf.plugins.checkingplugin.actions.CloseMultipleCsetsAction;
import com.renlerex.saf.plugins.checkingplugin.actions.ConvertToPresentationAction;
import com.renlerex.saf.plugins.checkingplugin.actions.OpenRecommendedRuleSetsAction;
import com.renlerex.saf.plugins.checkingplugin.actions.OpenRuleSetAction;
import com.renlerex.saf.plugins.checkingplugin.actions.SaveMultipleCsetsAction;
import com.renlerex.saf.plugins.checkingplugin.actions.SaveMultipleCsetsAsAction;
import com.renlerex.saf.plugins.checkingplugin.actions.WriteReportAction;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.checkingplugin.ui.ResultSummaryViewPanel;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginTask;
import com.renlerex.saf.plugins.csetfactoryplugin.CsetFactoryPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.StatefulResource;
import com.renlerex.saf.plugins.modelhandling.ui.MultiModelSavePanel;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * This class is a model plugin for managing Rule sets. A rule set is a group
 * of different types of rules (e.g., clash checkers and connection checkers)
 * for checking a design model or a group of models.
 * 
 */
public class CheckingPlugin extends ModelHandlingPlugin<ConstraintModel> implements SettingChangeListener
{
	/**
	 * Shared filter for ".cset" files; its description is set from the resource bundle in the
	 * constructor and it is reused by the recursive folder search below.
	 */
	public static final FileTypeFilter RULE_SET_FILTER = new FileTypeFilter("cset");

	/**
	 * Set on the first call to getInstance and returned by every later call.
	 */
	private static CheckingPlugin instance = null;

	/**
	 * Preference key under which the last used report folder is stored by setLastReportingFolder
	 * and read by getLastReportingFolder.
	 */
	private static final String LAST_REPORT_FOLDER_KEY = "last-report-folder-v9.8"; //$NON-NLS-1$

	/**
	 * Prefix handed to the settings panel for looking up its resource keys.
	 */
	private static final String SETTINGS_PREFIX = "SettingPanel."; //$NON-NLS-1$
	
	/**
	 * Holds the comment group; it is loaded in the constructor and each committed setting is saved
	 * individually in valueCommited.
	 */
	private final Settings settings = new PreferencesSettings(CheckingPlugin.class);

	/**
	 * Groups the five comment flags below; the same group object is what the settings panel edits.
	 */
	private final SettingGroup commentGroup = new SettingGroup("comment");
	
	/**
	 * Defaults: rule name and issue description are on, the other three flags are off until the
	 * stored preferences say otherwise.
	 */
	private final  BooleanSetting showRuleNameInComment = new BooleanSetting("include-rule-name", true); 
	
	private final  BooleanSetting showRuleDescInComment = new BooleanSetting("include-rule-description", false); 
		
	private final  BooleanSetting showCatagoryInComment = new BooleanSetting("include-catagories", false); 

	private final  BooleanSetting showIssueNameInComment = new BooleanSetting("include-issue-name", false); 

	private final  BooleanSetting showIssueDescInComment = new BooleanSetting("include-issue-description", true);
	
	
	/**
	 * Actions are null until their getter is first called; updateActions calls every getter, so
	 * they exist after the first event.
	 */
	private CheckDesignAction checkDesignAction;

	private WriteReportAction writeReportAction;
	
	private ConvertToPresentationAction convertToPresentationAction = null;
	
	/**
	 * Each view stays null until its getter is first called; updateViews calls the getters, so all
	 * views exist once an event has been handled.
	 */
	private ConstraintParametersView parametersView = null;

	private CheckedComponentsView checkedComponentsView = null;

	private ResultSummaryView resultSummaryView = null;
	
	private CheckingView checkingView = null;
	
	private ConstraintResultsView resultsView = null;

	private ConstraintToolsView toolsView = null; 

	private ConstraintReportView reportView = null;

    /**
     * Both are created on first access, the filler as a CheckingReportFiller and the settings with
     * false.
     */
    private ReportFiller reportFiller = null;
    private ReportingSettings reportingSettings = null;

	/**
	 * Creates the plugin.
	 * 
	 * @param modelFactoryPlugin
	 *            the factory plugin that provides the rule sets.
	 */
	private CheckingPlugin(CsetFactoryPlugin modelFactoryPlugin)
	{
		super(modelFactoryPlugin);
		setMultiModelEnabled(true);
		setFileFilter(RULE_SET_FILTER);
		// The description is written into the static filter, so it affects every user of
		// RULE_SET_FILTER.
		RULE_SET_FILTER.setDescription(getString("OpenModelAction.RULE_SET"));

		//add dialog icon
		SafOpenDialog.registerIcon(".cset", Icons.getIcon("/icons/toolbar/constraint_set_16x16.png"));

		// Replaces the inherited single-model actions with versions that act on several rule sets
		// at once.
		setSaveAction(new SaveMultipleCsetsAction(this));
		setCloseAction(new CloseMultipleCsetsAction(this));
		setSaveAsAction(new SaveMultipleCsetsAsAction(this));
		setOpenAction(new OpenRuleSetAction(this));
		setOpenRecommendedFileAction(new OpenRecommendedRuleSetsAction(this));
		
		// The settings must be in the group and the group registered before load is called, so
		// that the stored values are applied to these exact setting objects; the listener is
		// registered only afterwards.
		commentGroup.addSetting(showRuleNameInComment);
		commentGroup.addSetting(showRuleDescInComment);
		commentGroup.addSetting(showCatagoryInComment);
		commentGroup.addSetting(showIssueNameInComment);
		commentGroup.addSetting(showIssueDescInComment);
		
		settings.addSettingGroup(commentGroup);
		settings.load();
		
		settings.addSettingChangeListener(this);
	}

	/**
	 * 
	 * @return The one and only checking plugin.
	 */
	public static CheckingPlugin getInstance()
	{
		// Creates the plugin with a new CsetFactoryPlugin the first time; later calls return the
		// same object.
		if (instance == null)
		{
			instance = new CheckingPlugin(new CsetFactoryPlugin());
		}
		return instance;
	}

	@Override
    public String getResourceType() {
        return ResourceType.Ruleset.name();
    }

	/**
	 * @return the comment settings panel, or an empty array in viewer mode.
	 */
	@Override
	public PluginSettingsPanel[] getSettingsPanels()
	{
		// In viewer mode no settings panel is offered, although hasSettingsPanels still returns
		// true.
		if (Session.isViewer())
		{
			return new PluginSettingsPanel[] {};
		}
		return new PluginSettingsPanel[] {
				new SettingsPanel(commentGroup, getResources(), SETTINGS_PREFIX)
		};
	}

	@Override
	public ShowSettingsAction[] getShowSettingsActions()
	{
		if (Session.isViewer())
		{
			return new ShowSettingsAction[] {};
		}

		// A single action that shows the panel without tabs and always displays group names.
		ShowSettingsAction action = new ShowSettingsAction(this);
		action.setUseTabbedPaneInDialog(false);
		action.setForceGroupNames(true);
		return new ShowSettingsAction[]
		{ action };
	}

	@Override
	public boolean hasSettingsPanels()
	{
		return true;
	}

    public ReportingSettings getReportingSettings() {
        if (reportingSettings == null) {
            reportingSettings = new ReportingSettings(false);
        }
        return reportingSettings;
    }

	/**
	 * @return the icon for the checking view.
	 */
	@Override
    public Icon getIcon(){
	    return Icons.getIcon("/icons/view/checking_view_16x16.png");
	}

	public boolean isShowRuleNameInComment() {
		return showRuleNameInComment.getValue();
	}
	
	public boolean isShowRuleDescInComment() {
		return showRuleDescInComment.getValue();
	}
	
	public boolean isShowCatagoryInComment() {
		return showCatagoryInComment.getValue();
	}
	
	public boolean isShowIssueNameInComment() {
		return showIssueNameInComment.getValue();
	}
	
	public boolean isShowIssueDescInComment() {
		return showIssueDescInComment.getValue();
	}
	
	@Override
    public File getDefaultModelPath(){
		// The default is the user data directory joined with the bundle entry RSET.DIR; an entry
		// "ruleset_directory" in ApplicationPaths overrides it.
		String def = new File(Application.getUserDataDirectory(), res.getString("RSET.DIR")).getAbsolutePath(); //$NON-NLS-1$
		return new File(ApplicationPaths.getPath("ruleset_directory", def)); //$NON-NLS-1$
	}
	
	/**
	 * Results currently selected by the user; replaced as a whole by setCurrentConstraintResult
	 * and exposed only as a read-only view.
	 */
	private final Vector<ConstraintControlInterface> currentResult = new Vector<ConstraintControlInterface>();

	/**
	 * Maps a constraint class name to the library id of the jar it came from; filled by
	 * setConstraintLibIDMap and read by getConstraintLibID.
	 */
	private HashMap<String, String> libIDmap = new HashMap<String, String>();
	
	/**
	 * True when the shown results may be regarded as matching the design; reset on open, close and
	 * checking start, recomputed on modification.
	 */
	private boolean resultsInSync = true;

	/**
	 * Fixed once at construction from the presence of the "-showgk" command line argument.
	 */
	private boolean showGateKeeperRules = Application.hasCommandLineArgument("-showgk");

    public ReportFiller getReportFiller() {
        if (reportFiller == null) {
            reportFiller = new CheckingReportFiller();
        }
        return reportFiller;
    }
    
	public CheckDesignAction getCheckDesignAction() {
        if (checkDesignAction == null) {
            checkDesignAction = new CheckDesignAction(this);
        }
        return checkDesignAction;
    }
	public WriteReportAction getWriteReportAction() {
        if (writeReportAction == null) {
            writeReportAction = new WriteReportAction(this);
        }
        return writeReportAction;
    }

    public ConvertToPresentationAction getConvertToPresentationAction() {
        if (convertToPresentationAction == null) {
            convertToPresentationAction = new ConvertToPresentationAction(this);
        }
        return convertToPresentationAction;
    }

    /**
	 * Links this plugin's resource bundle to the bundle of the parent class.
	 * <br>
	 * {@inheritDoc}
	 */
	@Override
	public ResourceBundle initResources(Locale currentLocale) {
		// The plugin's own bundle is linked behind the parent bundle, so keys can come from
		// either.
		ResourceBundle resParent = super.initResources(currentLocale);
		ResourceBundle res = ResourceBundle.getBundle("com.renlerex.saf.plugins.checkingplugin.res.CheckingPlugin", //$NON-NLS-1$  //$NON-NLS-2$
				currentLocale);
		BackwardLinkedResourceBundle linkedRes = new BackwardLinkedResourceBundle(resParent, res);
		return linkedRes;
	}

	/**
	 * Adds multiple concurrent models to the plugin list and notifies listeners. If a model is
	 * already in the list, it won't be added again.
	 * @param csets the rule sets that have already been opened
	 */
	private void addCsets(Collection<ConstraintModel>csets)
	{
		// Each rule set that is newly added is also attached to the current product model before
		// being registered here.
		SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		Iterator<ConstraintModel> iter = csets.iterator();
		while(iter.hasNext())
		{
			ConstraintModel cset = iter.next();

			// Rule sets already in the list are skipped, so no duplicate is added and no second
			// MODEL_OPENED event is fired.
			if (!getModels().contains(cset))
			{
				m.add(cset);

				addModel(cset);
				File file = cset.getFile();
				// A file resource is recorded only when the rule set has a file; unsaved sets have
				// none.
				if(file != null)
				{
					setResource(new ResourceFile(file, ResourceType.Ruleset.name()), cset);
				}
				// Listeners get one MODEL_OPENED event per rule set actually added.
				ModelHandlingPluginStateChangedEvent<ConstraintModel> event = new ModelHandlingPluginStateChangedEvent<ConstraintModel>(
					this, this, cset, ModelHandlingPluginStateEventTypes.MODEL_OPENED);
				firePlugInStateChangedEvent(event);
			}
		}
	}


	/**
	 * @return true if <b>all</b> results are from the current design.
	 */
	public boolean isResultsInSync()
	{
		return resultsInSync; 
	}

	@Override
    public Set<String> getRequiredClassificationNames() {
    	// Collects the classification of every ClassificationPluginTask in every open rule set;
    	// the set keeps each name once.
    	Set<String> classificationNames = new HashSet<String>();
    	List<ConstraintModel> models = getModels();
    	for (ConstraintModel cm : models) {
    		List<PluginTask> pluginTasks = cm.getPluginTasks();
    		for (PluginTask pluginTask : pluginTasks) {
    			if (pluginTask instanceof ClassificationPluginTask){
    				ClassificationPluginTask cpt = (ClassificationPluginTask)pluginTask;
    				String classification = cpt.getClassification();
    				classificationNames.add(classification);
    			}
    		}
    	}
        return classificationNames;
    }

	@Override
	public File getFile(ConstraintModel model) {
		// The file known to the base plugin wins; the model's own file is used only when the base
		// plugin has none.
		File file = super.getFile(model);

		if (file == null) {
			file = model.getFile();
		}
		return file;
	}

	@Override
	public void update(PluginStateChangedEvent event)
	{
		// The base class handles the event first; then at most one handler runs, chosen by the
		// first matching event type, and actions and views are updated for every event regardless
		// of type.
		super.update(event);

		//------- handling events ---------
		if (event instanceof ModelHandlingPluginStateChangedEvent)
		{
			handleModelHandlingPluginEvents(event, (ModelHandlingPluginStateChangedEvent<?>) event);
		}
		else if (event instanceof CheckingPluginStateChangedEvent)
		{
			handleCheckingEvents(event);
		}
		else if (event instanceof CadPluginStateChangedEvent)
		{
			handleCadPluginEvents(event);
		}
		else if (event instanceof ClassificationPluginStateChangedEvent)
		{
			handleClassificationPluginEvents((ClassificationPluginStateChangedEvent)event);
		}
		else if (event instanceof ProductModelHandlingPluginStateChangedEvent)
		{
			handleProductModelHandlingPluginEvents((ProductModelHandlingPluginStateChangedEvent)event);
		}
		//updating views and actions 
		/*
		 * !!!!  When a new action or view is created, make sure you put it into the 
		 * related method below !!!!
		 */
		//.. the actions
		updateActions(event);
		//.. the views
		updateViews(event);
	}

	private void handleProductModelHandlingPluginEvents(ProductModelHandlingPluginStateChangedEvent event)
	{
		// Only the end of a volume calculation matters here; the summary refresh is posted to the
		// Swing event thread with invokeLater.
		if(event.getType() == ProductModelHandlingPluginStateChangedEvent.EVENT_TYPE.VOLUME_CALCULATION_ENDED)
		{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ResultSummaryViewPanel panel = (ResultSummaryViewPanel)getResultSummaryView().getViewPanel();
					panel.refresh();
				}
			});
		}
	}

	private void handleClassificationPluginEvents(ClassificationPluginStateChangedEvent event)
	{
		// Every classification event except CLASSIFICATION_VERIFIED refreshes gate keepers and
		// tasks.
		if(event.getType() != ClassificationPluginStateChangedEvent.CLASSIFICATION_VERIFIED)
		{
			updateGateKeepersAndTasks();
		}
	}

	/**
	 * Forwards the event to the views; the parameters view only receives checking events here.
	 */
	private void updateViews(PluginStateChangedEvent event)
	{
		// Model-modified events reach the parameters view through handleModelHandlingPluginEvents
		// instead.
		if(event instanceof CheckingPluginStateChangedEvent)
		{
			getParametersView().update(event);
		}
		getReportView().update(event);
		getToolsView().update(event);
		getCheckingView().update(event);
		getResultsView().update(event);
		getCheckedComponentsView().update(event);
		getResultSummaryView().update(event);
	}

    /**
     * Every action that depends on plugin state must be listed here, or it never reacts to events.
     */
    private void updateActions(PluginStateChangedEvent event){
    	getRevertAction().reactToPluginEvent(event);
		getDeleteAction().reactToPluginEvent(event);
		getCheckDesignAction().reactToPluginEvent(event);
		getWriteReportAction().reactToPluginEvent(event);
		getConvertToPresentationAction().reactToPluginEvent(event);
	}

	private void handleCadPluginEvents(PluginStateChangedEvent event)
	{
		// Open the recommended rule sets when a fresh model has been imported
		CadPluginStateChangedEvent cpe = (CadPluginStateChangedEvent)event;
		// All three must hold: the import has ended, it produced a fresh model, and the session is
		// not a viewer.
		if (cpe.getType() == CadPluginStateEventTypes.IMPORT_ENDED && 
				cpe.isFreshModel() && !Session.isViewer())
		{
			getOpenRecommendedAction().openAllFixedFiles();
		}
	}

	private void handleCheckingEvents(PluginStateChangedEvent event)
	{
		// While checking runs, both open actions are disabled and the sync flag is reset;
		// CHECKING_ENDED re-enables them. The recommended action is checked for null before use.
		if(((CheckingPluginStateChangedEvent)event).getType() == CheckingPluginStateEventTypes.CHECKING_STARTED)
		{
			resultsInSync = true;
			getOpenAction().setEnabled(false);
			if(getOpenRecommendedAction() != null)
				getOpenRecommendedAction().setEnabled(false);
		}
		else if(((CheckingPluginStateChangedEvent)event).getType() == CheckingPluginStateEventTypes.CHECKING_ENDED)
		{
			getOpenAction().setEnabled(true);
			if(getOpenRecommendedAction() != null)
				getOpenRecommendedAction().setEnabled(true);
		}
	}

	private void handleModelHandlingPluginEvents(
		PluginStateChangedEvent event,
		ModelHandlingPluginStateChangedEvent<?> mhpsce)
	{
		// Events from the product model plugin drive the lifecycle of the rule sets attached to
		// it.
		if (mhpsce.getPlugin() instanceof ProductModelHandlingPlugin)
		{
			if (ModelHandlingPluginStateEventTypes.MODEL_ABOUT_TO_CLOSE
				== mhpsce.getType())
			{
				// The models are copied into an array first, because closing them changes the list
				// being read.
				@SuppressWarnings("unchecked")
                ConstraintModel[] oldOnes = getModels().toArray(
					new ConstraintModel[getModels().size()]);
				getCloseAction().closeModels(oldOnes);
				// closes all rule sets
			}
			else if (ModelHandlingPluginStateEventTypes.MODEL_OPENED
				== mhpsce.getType())
			{
				// Rule sets that belong to the newly opened product model are added through
				// addCsets, which skips any already open.
				CheckingProjectInterface model =
					ProductModelFactory.getInstance().getModel();
				ConstraintModel[] csets = model.getConstraintModels();
				addCsets(Arrays.asList(csets));
				//csets are just opened/created, they are not modified 
				for(int i=0;i<csets.length;i++)
				{
					// They were just loaded, so any modified flag set while adding them is
					// cleared.
					csets[i].setModified(false);
				}
				resultsInSync = true;
			}
			else if (ModelHandlingPluginStateEventTypes.MODEL_CLOSED
				== mhpsce.getType())
			{
				// Iterates over a copy so that removeModel can change the underlying list safely
				// during the loop.
				for (ConstraintModel model : new ArrayList<ConstraintModel>(getModels()))
				{
					if (model.isDeleted())
					{
						removeModel(model);
					}
				}
				resultsInSync = true;
			}
			else if (ModelHandlingPluginStateEventTypes.MODEL_MODIFIED
				== mhpsce.getType())
			{
				// A design change can invalidate earlier results, so the sync flag is recomputed
				// before the gate keepers are refreshed.
				updateSynchronizedStatus();

				// Maintaining state of the gate keeper actions
				updateGateKeepersAndTasks();
			}
		}
		else if (mhpsce.getPlugin() == this &&
			mhpsce.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
		{
			// Closing one of this plugin's own rule sets can change whether the remaining results
			// are in sync.
			updateSynchronizedStatus();
		}

		// Applies to MODEL_MODIFIED from any plugin, including this one; this is the only route by
		// which such events reach the parameters view.
		if(((ModelHandlingPluginStateChangedEvent<?>)event).getType() == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED)
		{
			getParametersView().update(event);
		}
	}

	private void updateGateKeepersAndTasks()
	{
		// The checking view's panel is assumed to be a CheckingViewPanel; the task panel is told
		// whether the perspective is visible.
		CheckingViewPanel checkingViewPanel = (CheckingViewPanel)getCheckingView().getViewPanel();
		checkingViewPanel.updateGateKeepers();
		checkingViewPanel.updateTaskPanel(getCheckingView().isPerspectiveVisible());
	}

	private void updateSynchronizedStatus()
	{
		// The flag ends up false only when every rule set needs checking and at least one has been
		// checked. For example, sets A (checked, needs checking) and B (unchecked, needs checking)
		// give false; if both were unchecked it would be true; any set that needs no checking
		// makes it true at once.
		List<ConstraintModel> ruleSets = getModels();
		if (!ruleSets.isEmpty())
		{
			// allUnchecked only matters when the loop runs to the end, which is also the only case
			// where resultsInSync can still be false.
			boolean allUnchecked = true;
			resultsInSync = false;
			for (ConstraintModel constraintModel : ruleSets)
			{
				allUnchecked &= !constraintModel.isChecked();
				if (!constraintModel.needsChecking())
				{
					resultsInSync = true;
					break;
				}
			}
			if (!resultsInSync && allUnchecked)
			{
				resultsInSync = true;
			}
		}
		else
		{
			resultsInSync = true;
		}
	}
	
	public ConstraintParametersView getParametersView()
	{
	    if (parametersView == null) {
	        // Created with both constructor flags false.
	        parametersView = new ConstraintParametersView(false,false);
	    }
		return parametersView;
	}

	public CheckedComponentsView getCheckedComponentsView()
	{
	    if (checkedComponentsView == null) {
	        checkedComponentsView = new CheckedComponentsView();
	    }
		return checkedComponentsView;
	}
	
	public ResultSummaryView getResultSummaryView()
	{
	    if (resultSummaryView == null) {
	        resultSummaryView = new ResultSummaryView();
	    }
		return resultSummaryView;
	}

	public CheckingView getCheckingView()
	{
	    if (checkingView == null) {
	        checkingView = new CheckingView();
	    }
		return checkingView;
	}
	
	public ConstraintResultsView getResultsView() {
	    if (resultsView == null) {
	        resultsView = new ConstraintResultsView();
	    }
		return resultsView;
	}

	public ConstraintToolsView getToolsView() {
		if (toolsView == null) {
			toolsView = new ConstraintToolsView();
		}
		return toolsView;
	}
	
	public ConstraintReportView getReportView() {
		if (reportView == null) {
			reportView = new ConstraintReportView();
		}
		return reportView;
	}

	public List<ConstraintControlInterface> getCurrentConstraintResult() {
		// The returned list is a read-only view, so it reflects later calls to
		// setCurrentConstraintResult.
		return Collections.unmodifiableList(currentResult);
	}
	
	/**
	 * Drops every entry that lies inside a constraint model also present in the input. For
	 * example, [setA, ruleX in setA, ruleY in setB] becomes [setA, ruleY]; a set is dropped only
	 * when a parent set is listed too.
	 */
	public static List<ConstraintControlInterface> getNonRedundantCurrentConstraintResults(
            Collection<? extends ConstraintControlInterface> original) {
		HashSet<ConstraintModel> models = new HashSet<ConstraintModel>();
		for (ConstraintControlInterface cci : original) {
			if (cci instanceof ConstraintModel) {
				models.add((ConstraintModel) cci);
			}
		}

		// The list is built in the order of the input.
		Vector<ConstraintControlInterface> ccis = new Vector<ConstraintControlInterface>(3);
		for (ConstraintControlInterface c : original) {
			if (!cciInModels(c, models)) {
				ccis.add(c);
			}
		}
		return ccis;
	}

    private static boolean cciInModels(ConstraintControlInterface c, HashSet<ConstraintModel> models) {
        // Each entry must be an Entity or the cast throws; the walk climbs parent models while
        // they are constraint models and stops at null or any other model type.
        Model m = ((Entity) c).getModel();
		while(m != null && m instanceof ConstraintModel){
			if (models.contains(m)){
				return true;
			}
			else {
				m = m.getModel();
			}
		}
		return false;
    }
	
	public ConstraintControlInterface getFirstConstraintResult() {
		List<ConstraintControlInterface> ccis = getCurrentConstraintResult();
		// Returns null when nothing is selected.
		return !ccis.isEmpty() ? ccis.get(0) : null;
	}
	
	public void setCurrentConstraintResult(List<ConstraintControlInterface> result)
	{
		// The stored list is a copy, but the event carries the list that was passed in.
		currentResult.clear();
		currentResult.addAll(result);
		
		CheckingPluginStateChangedEvent changeEvent = new CheckingPluginStateChangedEvent(this, this, result, CheckingPluginStateEventTypes.SELECTED_RESULT_CHANGED);
		firePlugInStateChangedEvent(changeEvent);
	}
	
	public void setConstraintLibIDMap(File jarFile){
		// Only whether this system property is set matters, not its value.
		String withBuildFlag = System.getProperty("withBuildNumber");
		try (JarFile workJarFile = new JarFile(jarFile)) {
			Manifest manifest = workJarFile.getManifest();
			// A jar without a manifest yields empty attributes, so no id is found and nothing is
			// recorded.
			Attributes attributes = manifest != null ? manifest.getMainAttributes() : new Attributes();
			String clibid = null;
			String buildnumber = null;
			Iterator<Object> iterKeys = attributes.keySet().iterator();
			while(iterKeys.hasNext()){
				Attributes.Name key = (Attributes.Name) iterKeys.next();
				String value = attributes.getValue(key);
				// Attribute names are compared case-insensitively.
				if(key.toString().compareToIgnoreCase("CLIBID")==0)
					clibid = value;
				if(withBuildFlag != null && key.toString().compareToIgnoreCase("Build-Number")==0)
					buildnumber = value;
			}
			if(clibid != null) {
				// With the flag set, the build number is appended in parentheses, e.g. id "A" and
				// build "7" give "A(7)".
				if(withBuildFlag != null) clibid = clibid+"("+buildnumber+")";
				Enumeration<JarEntry> entries = workJarFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry zipEntry =  entries.nextElement();
					// Entry paths become class names, e.g. "com/x/Foo.class" becomes "com.x.Foo".
					String name = zipEntry.getName().replace('/', '.');
					if(name.endsWith(".class")) {
						name = name.substring(0, name.length()-".class".length());
						// The first jar to register a class keeps it; later jars never override an
						// existing entry.
						if(libIDmap.keySet().contains(name)==false) libIDmap.put(name, clibid);
					}
				}
			}
		} catch (IOException e) { /* General library problem, library jar file possibly not found*/	}
	}
	
	public String getConstraintLibID(Class<? extends Constraint> constraintClass) { 
		// Lookup is by fully qualified class name; "N/A" is returned for classes from no
		// registered jar.
		String clibid = libIDmap.get(constraintClass.getName());
		return clibid != null ? clibid : "N/A";
	}

	protected void openRecentFile(File file){
		getOpenAction().openModel(file);
		// The recommended action is enabled only if at least one recommended file is found after
		// opening.
		getOpenRecommendedAction().setEnabled(getOpenRecommendedAction().findRecommendedFiles(true).size() > 0);
	}

	public Resource findRulesetWithFileName(String fileName)
	{
        // The current role's rule sets are searched first: file resources match by file name only
        // when the file exists, other resources by their name.
        Role role = RolePlugin.getInstance().getCurrentRole();
        if (role != null) {
            List<StatefulResource> rulesets = role.getRulesets(true);
            for (StatefulResource sFile : rulesets) {
                Resource resource = sFile.getResource();
                if (resource instanceof ResourceFile) {
                    File file = ((ResourceFile) resource).getFile();
                    if (file != null && file.getName().equals(fileName) && file.exists()) {
                        return resource;
                    }
                }
                else if (resource.getName().equals(fileName)) {
                    return resource;
                }
            }
        }

        File defaultRootPath = getDefaultModelPath();

        // Without a match in the role, the default rule set folder is searched recursively.
        return openRulesetWithFileNameInFolder(fileName, defaultRootPath);
    }

    private Resource openRulesetWithFileNameInFolder(String fileName, File path)
	{
		// listFiles returns null for a non-directory or on an I/O error, in which case this level
		// yields nothing.
		File[] files = path.listFiles();
		if(files!=null){
			for(File file : files){
                // A matching .cset file at this level is returned before any subfolder that comes
                // later in the listing is searched.
                if(RULE_SET_FILTER.accept(file) && file.getName().equals(fileName)){
                    return new ResourceFile(file, ResourceType.Ruleset.name());
				}
				if(file.isDirectory()){
                    Resource childFile = openRulesetWithFileNameInFolder(fileName, file);

					if(childFile != null)
						return childFile;
				}
			}
		}
		
		return null;
	}

	/**
	 * Creates a closing panel for the automatic saving of rule sets which were opened by the user.
	 */
	@Override
    public CommitablePanel getCommitablePanelForClosing(boolean applicationClosing)
	{
		// Without the SMC main user role there is no save panel, so modified rule sets are not
		// offered for saving.
		if(!DefaultPlugIn.isSMCMainUser()){
			return null;//user role has no permission for changing cset files.
		}
		
	    List<ConstraintModel> modifiedModels = getModifiedFiles();

	    if (modifiedModels != null && modifiedModels.size() > 0)
        {
	    	String key = "MultiModelSavePanel.panelTitle";
	    	// A singular title is used when exactly one rule set is modified.
	    	if(modifiedModels.size() == 1){
	    		key = "MultiModelSavePanel.panelTitle.OnlyOne";
	    	}
	    	Icon icon = Icons.getIcon("/icons/toolbar/constraint_set_16x16.png");
	    	// saveState is true only when the product model plugin currently has no model.
	    	boolean saveState = !ProductModelHandlingPlugin.getInstance().isModel();
        	MultiModelSavePanel<ConstraintModel> panel = new MultiModelSavePanel<ConstraintModel>(this, modifiedModels, true,
	    			getString(key),icon, saveState);
	    	// Order value 100 positions this panel among the other closing panels.
	    	panel.setOrder(100);
	    	return panel;
        }
        else
        {
	    	return null;
        }
	}

	@Override
	public Collection<StatefulResource> getRecommendedFiles(){
		Role role = RolePlugin.getInstance().getCurrentRole();
		// Without a current role no rule sets are recommended.
		if (role == null) {
			return new ArrayList<StatefulResource>();
		}
		return role.getRulesets(true);
	}

	@Override
	public Vector<ConstraintModel> getModifiedFiles()
	{
		Vector<ConstraintModel> modifiedModels = new Vector<ConstraintModel>();

        for (ConstraintModel model : getModels())
	    {
	    	// rule sets that cannot be saved are skipped
	    	if (model.isParametersModified(true) && model.isSavable())
	    	{
                modifiedModels.add(model);
	    	}
	    }
		return modifiedModels ;
	}

    public File getDefaultTemplateFolder() {
        File dir = Application.getUserDataDirectory();
        // The folder comes from "checking_template_directory" or defaults to the user data
        // directory plus the bundle entry; it is created if missing.
        String def = new File(dir, getString("REPORT.TPL.SUMMERY.DIR")).getAbsolutePath(); //$NON-NLS-1$
        File folder = new File(ApplicationPaths.getPath("checking_template_directory", def));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }


    public File getLastReportingFolder() {
        // A stored folder is used only if it still exists; otherwise the reporting settings path
        // is used and created when absent.
        String lastFolderName = userPref.get(LAST_REPORT_FOLDER_KEY, null);
        File lastFolder = null;
        if (lastFolderName != null) {
            lastFolder = new File(lastFolderName);
        }

        if (lastFolder == null || !lastFolder.exists()) {
            lastFolder = new File(getReportingSettings().getPath());
            if (!lastFolder.exists()) {
                lastFolder.mkdirs();
            }
        }
        return lastFolder;
    }

    public void setLastReportingFolder(File lastFolder) {
        // A null folder leaves the stored preference unchanged.
        if (lastFolder != null) {
            userPref.put(LAST_REPORT_FOLDER_KEY, lastFolder.getAbsolutePath());
        }
    }

	@Override
    public void valueCommited(Setting setting)
	{
		// Only the committed setting is written back, not the whole group.
		settings.save(setting);
	}

	@Override
    public void valueReseted(Setting setting)
	{
	}

	@Override
    public void valueEdited(Setting setting)
	{
	}
	
	public boolean isShowGateKeeperRules() {
		// Reflects whether "-showgk" was on the command line at startup.
		return showGateKeeperRules;
	}
}
