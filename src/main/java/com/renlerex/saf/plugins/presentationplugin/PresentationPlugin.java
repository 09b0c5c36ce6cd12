package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.PresentedIn;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Item;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginBusyStateChangedEvent;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.settings.BooleanSetting;
import com.renlerex.saf.core.settings.EnumSetting;
import com.renlerex.saf.core.settings.PreferencesSettings;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.core.settings.SettingGroup;
import com.renlerex.saf.core.settings.Settings;
import com.renlerex.saf.core.settings.StringSetting;
import com.renlerex.saf.core.settings.ui.SettingsPanel;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.ReportFiller;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirement;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceRequirementSolutionMap;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPluginStateChangedEvent;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.actions.NewPresentationAction;
import com.renlerex.saf.plugins.presentationplugin.actions.RemovePresentationAction;
import com.renlerex.saf.plugins.presentationplugin.actions.ReportPresentationAction;
import com.renlerex.saf.plugins.presentationplugin.actions.SlideShowAction;
import com.renlerex.saf.plugins.presentationplugin.ui.ComponentSettingsPanel;
import com.renlerex.saf.plugins.presentationplugin.ui.IssueSelectionListener;
import com.renlerex.saf.plugins.presentationplugin.ui.IssueSorterViewPanel;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationListModel;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationPluginPanel;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SortedSet;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the main tasks of the presentation plugin.
 * <p>
 * This plugin is responsible of managing the presentation. Further information about the model can
 * be found at {@link PresentationsModel}.
 */
public final class PresentationPlugin extends DefaultPlugIn implements SettingChangeListener
{
    private static final Logger LOG = LoggerFactory.getLogger(PresentationPlugin.class);

    private DefaultView view = null;
    private IssueListView issueListView = null;
    private IssueDetailsView issueDetailsView = null;
    private IssueSorterView issueSorterView = null;
    private DefaultListSelectionModel slideSelectionModel = null;
    private IssueSelectionListener issueSelectionListener = null;

    // The instance to PresentationPlugin.
    private static PresentationPlugin instance = null;

    /**
     * The same map is returned by every getDataSourceRequirementSolutionMap call for the plugin's
     * lifetime.
     */
    private final DataSourceRequirementSolutionMap reqMap = new DataSourceRequirementSolutionMap();

    // ReportFiller for Presentation Plugin
    private ReportFiller reportFiller = null;

    // Action instantiations.
    private final SlideShowAction slideShowAction = new SlideShowAction(this);
    private final NewPresentationAction newPresentationAction = new NewPresentationAction(this);
    private final RemovePresentationAction removePresentationAction = new RemovePresentationAction(
        this);
    private final ReportPresentationAction reportPresentationAction = new ReportPresentationAction(
        this);

    //
    // Setting Members
    //
    /**
     * Settings for this plugin.
     */
    private final Settings settings = new PreferencesSettings(PresentationPlugin.class);

    /**
     * Settings for reports.
     */
    private final BooleanSetting showAuthorInReports = new BooleanSetting(
        "show-author-in-reports", true);
    private final BooleanSetting showDateInReports = new BooleanSetting("show-date-in-reports",
        true);

    /**
     * Settings for 3D view.
     */
    private final BooleanSetting showAuthorIn3D = new BooleanSetting("show-author-in-3d", true);
    private final BooleanSetting showDateIn3D = new BooleanSetting("show-date-in-3d", true);
    /**
     * The allowed values of the thumbnail size setting, with M as its default;
     * getIssueThumbnailSizeDimension maps each one to a pixel size.
     */
    private String[] sizes = {"S", "M", "L"};
    private final EnumSetting IssueListThumbnailSize = new EnumSetting("issue-thumbnail-size", sizes, "M");

    /**
     * SettingGroups for this plugin.
     */
    private final SettingGroup reportGroup = new SettingGroup("report");
    private final SettingGroup componentsGroup = new SettingGroup("comp");
    /**
     * Public and empty by default; it is the only setting in the components group.
     */
    public final StringSetting componentsPopup = new StringSetting("comp-popup", "");
    private final SettingGroup threeDGroup = new SettingGroup("3D");

    // BCF accessor, null if none has been added
    private BCFAccessor bcfAccessor = null;
    /**
     * Key prefix under which the settings panels look up their labels in the resource bundle.
     */
    private static final String SETTINGS_PREFIX = "SettingPanel.";

    /**
     * Returns the instance of the PresentationPlugin.
     * 
     * @return the <code>PresentationPlugin</code> instance.
     */
    public static synchronized PresentationPlugin getInstance()
    {
        if (instance == null)
        {
            instance = new PresentationPlugin();
            final SlideShowControlsListener listener = new SlideShowControlsListener();
            instance.getView().getViewPanel().addHierarchyListener(listener);
            // One listener serves both panels because the slide show controls are shown only while
            // the presentation panel and the 3D view panel are both on screen; a showing change on
            // either one re-evaluates that. getView() creates the view here if it does not exist
            // yet.
            Java3dPlugin.getInstance().getThreeDView().getViewPanel().addHierarchyListener(listener);
        }
        return instance;
    }

    /**
     * Constructor. Private to avoid outside instantiation.
     */
    private PresentationPlugin()
    {
        // The report settings group is added only outside viewer sessions; getSettingsPanels
        // offers its panel on the same condition.
        if (!Session.isViewer())
        {
            reportGroup.addSetting(showAuthorInReports);
            reportGroup.addSetting(showDateInReports);
            settings.addSettingGroup(reportGroup);
        }

        threeDGroup.addSetting(showAuthorIn3D);
        threeDGroup.addSetting(showDateIn3D);
        threeDGroup.addSetting(IssueListThumbnailSize);
        settings.addSettingGroup(threeDGroup);
        
        componentsGroup.addSetting(componentsPopup);
        settings.addSettingGroup(componentsGroup);

        // Settings are loaded before this plugin becomes a listener, so it only receives changes
        // made after the stored values are read.
        settings.load();
        settings.addSettingChangeListener((this));
    }

    public ReportFiller getReportFiller()
    {
        if (reportFiller == null)
        {
            reportFiller = new PresentationReportFiller();
        }
        return reportFiller;
    }

    /**
     * Gets the <code>SlideShowAction</code>.
     * 
     * @return the <code>SlideShowAction</code>.
     */
    public SlideShowAction getSlideShowAction()
    {
        return slideShowAction;
    }

    /**
     * Gets the <code>NewPresentationAction</code>.
     * 
     * @return the <code>NewPresentationAction</code>.
     */
    public NewPresentationAction getNewPresentationAction()
    {
        return newPresentationAction;
    }

    /**
     * Gets the <code>RemovePresentationAction</code>.
     * 
     * @return the <code>RemovePresentationAction</code>.
     */
    public RemovePresentationAction getRemovePresentationAction()
    {
        return removePresentationAction;
    }

    /**
     * Gets the <code>ReportPresentationAction</code>.
     * 
     * @return the <code>ReportPresentationAction</code>.
     */
    public ReportPresentationAction getReportPresentationAction()
    {
        return reportPresentationAction;
    }

    @Override
    public ResourceBundle initResources(Locale currentLocale)
    {
        return ResourceBundle.getBundle(
            "com.renlerex.saf.plugins.presentationplugin.res.PresentationPlugin", currentLocale);
    }

    /**
     * Saves the issue list settings on exit.
     * 
     * @throws com.renlerex.saf.core.PlugInExitException if PresentationPlugin has resources to clean
     *             on exit and the operation fails.
     */
    @Override
    public void exit() throws PlugInExitException
    {
        // Without a settings folder the issue list settings are not written. issueListView is read
        // straight from the field, so that view must already exist when exit runs.
        File settingsFolder = Application.getSettingsFolder();
        if (settingsFolder != null)
        {
            // Save issue list view settings to XML file.
            String fileName = "IssueListSettings.xml";
            File issueListSettingsFile = new File(settingsFolder, fileName);
            issueListView.getIssueListViewPanel().getSlideList().saveSettings(issueListSettingsFile);
        }
    }

    /**
     * Updates the plugin in response to state changes of this and other plugins.
     * 
     * @param event An event that has occurred within the SAF environment.
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {

        final PresentationPluginPanel panel = getPanel();

        // This is a separate if, not part of the chain below, so a busy event still goes on to the
        // later type checks. Server info is removed from every presentation in the list.
        if (event instanceof PluginBusyStateChangedEvent)
        {

            PresentationListModel listModel = panel.getListModel();
            // The list model and its presentation array may both be null; either one skips the
            // cleanup.
            Presentation[] presentations = listModel == null ? null : listModel.getPresentations();
            if (presentations != null)
            {
                for (Presentation presentation : presentations)
                {
                    removeServerInfo(presentation);
                }
            }
        }

        if (event instanceof PresentationPluginStateChangedEvent)
        {

            PresentationPluginStateEventTypes eventType = ((PresentationPluginStateChangedEvent) event)
                .getType();

            if (eventType == PresentationPluginStateEventTypes.SLIDE_ADDED)
            {
                panel.getPresentationList().repaint();
                panel.getListModel().updateSlideList();
            }
            else if (eventType == PresentationPluginStateEventTypes.SLIDE_DATA_CHANGED)
            {
                panel.getSlideShowControls().setProblemStateInterface(panel.getCurrentSlide());
                panel.getSlideShowControls().hideButtons(panel.getListModel().getRowCount() > 0);
                panel.getListModel().fireDataChanged();
                // The details view is not refreshed when it sent the event itself, so the panel
                // that made the change is not rebuilt under the user.
                if (!event.getSource().equals(issueDetailsView))
                {
                    getIssueDetailsView().getIssueDetailsViewPanel().refreshUIWithSamePsis();
                }
                // After slide data is edited the model is marked as not modified; comment
                // additions and renames do the same below.
                ProductModelHandlingPlugin.getInstance().setModelModified(false);
            }
            else if (eventType == PresentationPluginStateEventTypes.SLIDE_SELECTION_CHANGED)
            {

                // The selection follow-up runs through Ui.runInEventQueue and reads the current
                // slides when it runs, not when the event arrives.
                Ui.runInEventQueue(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Update the slide selection.
                        panel.slideSelectionHasChanged(true);
                        // And the details view.
                        Slide[] currentSlides = panel.getCurrentSlides();

                        getIssueDetailsView().getIssueDetailsViewPanel().setProblemStateInterfaces(
                            currentSlides);

                        // Clear slide show controls unless exactly one slide is selected.
                        if (currentSlides.length != 1)
                        {
                            PresentationPlugin.getInstance().getPanel().clearSlideShowControls();
                        }
                        panel.getSlideList().scrollRowToVisible(
                            panel.getSlideList().getSelectedRow());
                        issueSorterView.getIssueSorterViewPanel().getSlideListScrollPane()
                            .scrollToFirstSlideSelected();
                    }
                });
            }
            else if (eventType == PresentationPluginStateEventTypes.SLIDE_MARKING_CHANGED)
            {
                panel.getMarkSlidesAction().checkEnabled();
                panel.getUnmarkSlidesAction().checkEnabled();
                issueListView.getIssueListViewPanel().getSlideList().repaint();
                issueSorterView.getIssueSorterViewPanel().getSlideListScrollPane().repaint();
            }
            else if (eventType == PresentationPluginStateEventTypes.PRESENTATION_RENAMED)
            {

                // Rebuild sorter UI after the presentation was renamed.
                issueSorterView.getIssueSorterViewPanel().getSlideListScrollPane().rebuildUI();
                panel.getSlideList().repaint();

                // Presentation renaming is not treated as a model modification.
                ProductModelHandlingPlugin.getInstance().setModelModified(false);
            }
            else if (eventType == PresentationPluginStateEventTypes.COMMENT_ADDED)
            {
                panel.getSlideShowControls().refreshComments();

                if (!event.getSource().equals(issueDetailsView))
                {
                    getIssueDetailsView().getIssueDetailsViewPanel().refreshUIWithSamePsis();
                }
                panel.getListModel().fireDataChanged();
                ProductModelHandlingPlugin.getInstance().setModelModified(false);

            }
        }
        else if (event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() instanceof ProductModelHandlingPlugin)
        {

            ModelHandlingPluginStateChangedEvent mhpe = (ModelHandlingPluginStateChangedEvent) event;
            // On close the tracking numbers restart, all four actions are disabled and the
            // controls are hidden and cleared, so nothing points at the closed model.
            if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_CLOSED)
            {
                if (getPanel() != null)
                {
                    getPanel().modelClosed();
                }

                // Reset the problem tracking numbering.
                Problem.resetNextTrackingNumber();

                getNewPresentationAction().setEnabled(false);
                getSlideShowAction().setEnabled(false);
                getRemovePresentationAction().setEnabled(false);
                getReportPresentationAction().setEnabled(false);
                getPanel().reactToPluginEvent(event);
                setControlsVisible(false);
                getPanel().clearSlideShowControls();
            }
            else if (mhpe.getType() == ModelHandlingPluginStateEventTypes.MODEL_OPENED)
            {
                // Opening a model re-enables no actions. The new-presentation action is enabled
                // only when the 3D geometry is done.
                Presentation[] allPresentations = PresentationUtils.getAllPresentations();
                for (int i = 0; i < allPresentations.length; i++)
                {
                    allPresentations[i].resetSorterKeys();
                }
                checkControlsVisibility();

                // Update responsibilities, resolutions and stages of all presentations.
                PresentationUtils.updateAllResponsibilities();
                PresentationUtils.updateAllResolutions();
                PresentationUtils.updateAllStages();
            }
        }
        else if (event instanceof Java3dPluginStateChangedEvent)
        {
            Java3dPluginStateChangedEvent mste = (Java3dPluginStateChangedEvent) event;
            // Only GeometryDone is handled. New presentation is enabled whenever it arrives, while
            // the other actions and the panel decide their state from the event.
            if (mste.getType() == Java3dPluginStateChangedEvent.Type.GeometryDone)
            {
                if (getPanel() != null)
                {
                    getPanel().modelOpened();
                }

                getNewPresentationAction().setEnabled(true);
                getRemovePresentationAction().reactToPluginEvent(event);
                getSlideShowAction().reactToPluginEvent(event);
                getReportPresentationAction().reactToPluginEvent(event);
                getPanel().reactToPluginEvent(event);

                checkControlsVisibility();
                // Remove unreferenced Visualizations.
                SModel model = ProductModelFactory.getInstance().getModel();
                // Visualizations are removed only when a model exists.
                if (model != null)
                {
                    removeUnreferencedVisualizations(model);
                }
            }
        }
        else if (event instanceof HyperlinkPluginStateChangedEvent)
        {
            getPanel().repaint();
        }
        else if (event instanceof CadPluginStateChangedEvent)
        {
            CadPluginStateChangedEvent cpsce = (CadPluginStateChangedEvent) event;
            if (cpsce.getType() == CadPluginStateEventTypes.IMPORT_ENDED)
            {
                checkControlsVisibility();
            }
        }
        else if (event instanceof CheckingPluginStateChangedEvent)
        {
            CheckingPluginStateChangedEvent cpsce = (CheckingPluginStateChangedEvent) event;
            if (cpsce.getType() == CheckingPluginStateEventTypes.DECISION_CHANGED)
            {
                if (!event.getSource().equals(issueDetailsView))
                {
                    getIssueDetailsView().getIssueDetailsViewPanel().refreshUIWithSamePsis();
                }

            }
            else if (cpsce.getType() == CheckingPluginStateEventTypes.ALL_VIEWPOINTS_REMOVED)
            {
                // The event source is cast to Item, so this event type must carry the item whose
                // viewpoints were removed.
                Item psi = (Item) cpsce.getSource();
                removeIssuesWithGivenSource(psi);
            }
        }
    }

    /**
     * Removes all issues with given source.
     * 
     * @param psi item which source is removed
     */
    private void removeIssuesWithGivenSource(Item psi)
    {

        // Find and remove Slides related to source PSI
        for (Slide slide : psi.getRelated(PresentedIn.class, Slide.class))
        {
            // Remove slide
            PresentationUtils.removeSlide(slide.getPresentation(), slide);
        }

        // Reset list content
        PresentationPluginPanel panel = getPanel();
        panel.updateSlideList();
    }

    /**
     * Removes all {@link Visualization}s that are no longer referenced by related issues in
     * presentations or constraints.
     * 
     * @param model the current model.
     */
    private void removeUnreferencedVisualizations(SModel model)
    {
        // Traverse through all slides in all presentations. Collect together
        // all the visualizations referenced through related issue viewpoints.
        // Then find out all collected visualizations that are no longer
        // referenced by any related problems nor slides, and destroy those.
        HashSet<Visualization> currentVisualizations = new HashSet<Visualization>();
        Enumeration constraintModels = model.getEntities(Constraint.class);
        while (constraintModels.hasMoreElements())
        {
            Constraint c = (Constraint) constraintModels.nextElement();
            // Get visualizations from the constraint's problem categories.
            Collection categories = c.getCategories();
            collectVisualizationsFromPsis(categories, currentVisualizations);
            // Get visualizations from problems.
            Collection<Problem> problems = c.getProblems();
            collectVisualizationsFromPsis(problems, currentVisualizations);
        }

        PresentationsModel presentationsModel = model.find(PresentationsModel.class);
        Presentation[] presentations = presentationsModel.getPresentations();
        for (int i = 0; i < presentations.length; i++)
        {
            Collection<Slide> slides = presentations[i].getSlides();
            Iterator<Slide> iterator = slides.iterator();
            while (iterator.hasNext())
            {
                Slide slide = iterator.next();
                fillCurrentVisualizations(slide, currentVisualizations);
            }
        }

        // Deletion starts only after the whole set is built; deleting while still collecting could
        // remove a visualization that a later slide or problem still uses.
        int nrDeleted = 0;
        Entity[] modelVisualization = model.findAll(Visualization.class);
        for (int i = 0; i < modelVisualization.length; i++)
        {
            // Membership is decided by the HashSet, so it relies on the equals and hashCode of the
            // model entities.
            if (!currentVisualizations.contains(modelVisualization[i]))
            {
                modelVisualization[i].delete();
                nrDeleted++;
            }
        }
        if (nrDeleted > 0)
        {
            System.out.println("Deleted " + nrDeleted + " Visualizations");
        }
    }

    /**
     * Stores visualizations used by given problem state to set reference.
     * 
     * @param psi the problem state interface from which visualizations are gathered
     * @param currentVisualizations set of all used visualizations
     */
    private void fillCurrentVisualizations(ProblemStateInterface psi,
        HashSet<Visualization> currentVisualizations)
    {

        List<IssueViewpoint> vps = psi.getIssueViewpoints();
        for (IssueViewpoint issueViewpoint : vps)
        {
            Visualization visualization = issueViewpoint.getVisualization();
            if (visualization != null)
            {
                currentVisualizations.add(visualization);
            }
        }
    }

    /**
     * Stores visualizations used by collection of given problem states to set reference.
     * 
     * @param psis the problem state interfaces from which visualizations are gathered
     * @param currentVisualizations set of all used visualizations
     */
    private void collectVisualizationsFromPsis(Collection<? extends ProblemStateInterface> psis,
        HashSet<Visualization> currentVisualizations)
    {
        // Add visualizations from the issues themselves as well as all their
        // participating components, if present.
        for (ProblemStateInterface psi : psis)
        {
            fillCurrentVisualizations(psi, currentVisualizations);
            // Collect also visualizations referenced through components'
            // state in a problem.
            if (psi instanceof Problem)
            {
                Problem problem = (Problem) psi;
                Collection<Entity> entities = problem.getAllInvolvedEntities();
                for (Entity entity : entities)
                {
                    ProblemStateInterface state = problem.getComponentState(entity);
                    fillCurrentVisualizations(state, currentVisualizations);
                }
            }
        }
    }

    /**
     * Gets the <code>DefaultView</code>. If it does not exist, creates a new one.
     * 
     * @return the <code>DefaultView</code>.
     */
    public DefaultView getView()
    {
        // Created on first use. View and toolbar share the NAME resource, and the icon path is
        // itself read from the bundle.
        if (view == null)
        {
            String viewName = getResources().getString("PresentationView.NAME");
            view = new DefaultView("PRESENTATION_PLUGIN_VIEW", viewName, 0);
            ImageIcon icon = new ImageIcon(
                PresentationPlugin.class.getResource(getResources().getString(
                    "PresentationView.SMALL_ICON")));
            view.setIcon(icon);
            view.setViewPanel(new PresentationPluginPanel(view));

            String toolBarName = getResources().getString("PresentationView.NAME");
            DefaultViewToolBar toolBar = new DefaultViewToolBar(toolBarName);
            toolBar.add(getNewPresentationAction());
            toolBar.add(getReportPresentationAction());
            view.setToolBar(toolBar);
        }
        return view;
    }

    /**
     * Returns the presentation plug-in panel.
     * 
     * @return the PresentationPluginPanel.
     */
    public PresentationPluginPanel getPanel()
    {
        // Goes through getView(), so the view and its panel are created if needed.
        return (PresentationPluginPanel) getView().getViewPanel();
    }

    /**
     * Gets the <code>IssueListView</code>. If it does not exist, creates a new one.
     * 
     * @return the <code>IssueListView</code>.
     */
    public IssueListView getIssueListView()
    {
        if (issueListView == null)
        {
            issueListView = new IssueListView();
        }
        return issueListView;
    }

    /**
     * Gets the <code>IssueDetailsView</code>. If it does not exist, creates a new one.
     * 
     * @return the <code>IssueDetailsView</code>.
     */

    public IssueDetailsView getIssueDetailsView()
    {
        if (issueDetailsView == null)
        {
            issueDetailsView = new IssueDetailsView();
        }
        return issueDetailsView;
    }

    /**
     * Gets the <code>IssueSorterView</code>. If it does not exist, creates a new one.
     * 
     * @return the <code>IssueSorterView</code>.
     */
    public IssueSorterView getIssueSorterView()
    {
        if (issueSorterView == null)
        {
            issueSorterView = new IssueSorterView();
            // Set right thumbnail size
            setIssueListThumbnailSize(getIssueThumbnailSize());
        }
        return issueSorterView;
    }

    /**
     * Returns the default folder containing templates for report generation.
     * <p>
     * The folder is created if it does not exist.
     * 
     * @return the default template folder.
     */
    public File getDefaultTemplateFolder()
    {
        // The default is the bundle's template folder name under the user data directory; a path
        // registered under presentation_template_directory overrides it. The folder is created if
        // it is missing.
        File dir = Application.getUserDataDirectory();
        String def = new File(dir, res.getString("REPORT.TMPL.DIR")).getAbsolutePath();
        File folder = new File(
            ApplicationPaths.getPath("presentation_template_directory", def));
        if (!folder.exists())
        {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Controls the visibility of the presentation plugin slide show controls based on visibility of
     * presentation plugin view and "3D Viewer" view.
     */
    private static void checkControlsVisibility()
    {
        boolean temporary = Application.getApplication().getPerspective().getPerspectivePanel()
            .isTemporaryViewLayout();
        // During a temporary view layout nothing is changed, and the controls stay as they were.
        if (!temporary)
        {
            boolean java3d = Java3dPlugin.getInstance().getThreeDView().getViewPanel().isShowing();
            boolean presentation = getInstance().getView().getViewPanel().isShowing();
            // The controls are shown only when both the 3D view panel and the presentation panel
            // are showing.
            setControlsVisible(java3d && presentation);
        }
    }

    /**
     * Sets the visibility of slide show controls.
     * 
     * @param visible the <code>boolean</code> specifying if controls should be visible on-screen.
     */
    private static void setControlsVisible(boolean visible)
    {
        JPanel controls = getInstance().getPanel().getSlideShowControls();
        ThreeDView threeDView = Java3dPlugin.getInstance().getThreeDView();
        CanvasPanel canvasPanel = threeDView.getCanvasPanel();

        // Without a canvas panel the call does nothing, whatever visible is.
        if (canvasPanel != null)
        {
            if (visible)
            {
                // updateUI refreshes the controls' look and feel before they are put into another
                // container. A Swing component has one parent, so adding it to the canvas takes it
                // out of any earlier container.
                controls.updateUI();
                canvasPanel.add(controls, BorderLayout.SOUTH);
            }
            else
            {
                canvasPanel.remove(controls);
            }
            canvasPanel.revalidate();
            canvasPanel.repaint();
        }
    }

    /**
     * Listens to component hierarchy changes and makes the adjustments needed to reflect if slide
     * show controls are supposed to be visible.
     */
    private static final class SlideShowControlsListener implements HierarchyListener
    {

        /**
         * Handles hierarchy changed events.
         * 
         * @param e the event describing the changes in hierarchy.
         */
        @Override
        public void hierarchyChanged(HierarchyEvent e)
        {
            // Only SHOWING_CHANGED matters; other hierarchy changes such as reparenting alone are
            // ignored.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
            {
                checkControlsVisibility();
            }
        }

    }

    //
    // Settings
    //

    @Override
    public boolean hasSettingsPanels()
    {
        return true;
    }

    @Override
    public PluginSettingsPanel[] getSettingsPanels()
    {
        // A viewer session gets the 3D panel only, in line with the groups registered in the
        // constructor.
        ResourceBundle resources = getResources();
        return !Session.isViewer() ? new PluginSettingsPanel[] {
            new SettingsPanel(threeDGroup, resources, SETTINGS_PREFIX),
            new SettingsPanel(reportGroup, resources, SETTINGS_PREFIX),
            new ComponentSettingsPanel(componentsGroup, res, SETTINGS_PREFIX) } : new PluginSettingsPanel[] {
            new SettingsPanel(threeDGroup, resources, SETTINGS_PREFIX) };
    }

    /**
     * Gets the show author in 3D view setting.
     * 
     * @return the show author in 3D view setting value.
     */
    public boolean isShowAuthorIn3D()
    {
        return showAuthorIn3D.getValue().booleanValue();
    }

    /**
     * Gets the show date in 3D view setting.
     * 
     * @return the show date in 3D view setting value.
     */
    public boolean isShowDateIn3D()
    {
        return showDateIn3D.getValue().booleanValue();
    }

    /**
     * Gets the show author in reports setting.
     * 
     * @return the show author in reports setting value.
     */
    public boolean isShowAuthorInReports()
    {
        return showAuthorInReports.getValue().booleanValue();
    }

    /**
     * Gets the show date in reports setting.
     * 
     * @return the show date in reports setting value.
     */
    public boolean isShowDateInReports()
    {
        return showDateInReports.getValue().booleanValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Icon getIcon()
    {
        return Icons.getIcon("/icons/view/presentations_view_16x16.png");
    }
    
    public String getIssueThumbnailSize()
    {
        return IssueListThumbnailSize.getValue().toString();
    }    
    
    public Dimension getIssueThumbnailSizeDimension()
    {
        String thumbnailSize = getIssueThumbnailSize();
        // Medium is the fallback for any value other than S or L, compared without case: S gives
        // 128x96, M 192x144, L 256x192, all at a 4:3 ratio.
        int cellWidth = 192;
        int cellHeight = 144;        
        if (thumbnailSize.equalsIgnoreCase("S"))
        {
            cellWidth = 128;
            cellHeight = 96;
        } else if (thumbnailSize.equalsIgnoreCase("L"))
        {
            cellWidth = 256;
            cellHeight = 192;
        }        
        return new Dimension(cellWidth, cellHeight);
    }

    @Override
    public void valueCommited(Setting setting)
    {
        // Each committed setting is saved on its own as soon as it is committed.
        settings.save(setting);
        // Author and date in 3D change the text of the slide show controls, so it is rebuilt for
        // the current slide, if there is one.
        if (setting == showAuthorIn3D || setting == showDateIn3D)
        {
            Slide slide = getPanel().getCurrentSlide();
            if (slide != null)
            {
                getPanel().setSlideShowControlText(slide);
            }
        }
        if (setting == IssueListThumbnailSize)
        {
            setIssueListThumbnailSize(getIssueThumbnailSize());
        }
    }
    
    public void setIssueListThumbnailSize(String thumbnailSize)
    {
        // The size is always read from the current setting through getIssueThumbnailSizeDimension,
        // so the sorter cells and the snapshot cache always use the stored value.
        Dimension tnDim = getIssueThumbnailSizeDimension();
        IssueSorterViewPanel isvp = (IssueSorterViewPanel) getIssueSorterView().getViewPanel();
        isvp.updateCellSizeFromPreferences();
        getPanel().warmUpPresentationSnapshotThumbnailCache(tnDim);
    }
    
    @Override
    public void valueReseted(Setting setting)
    {
        // Body intentionally left empty.
    }

    @Override
    public void valueEdited(Setting setting)
    {
        // Body intentionally left empty.
    }

    /**
     * A different file from the IssueListSettings.xml written in exit.
     */
    public static String getSettingsFileName()
    {
        return "IDSettings.xml";
    }

    /**
     * Only one accessor is held; adding another replaces the previous one.
     */
    public void addBCFAccessor(BCFAccessor accessor)
    {
        bcfAccessor = accessor;
    }

    /**
     * Clears the held accessor whichever accessor is passed.
     */
    public void removeBCFAccessor(BCFAccessor accessor)
    {
        bcfAccessor = null;
    }

    public void removeBCFAccessor()
    {
        bcfAccessor = null;
    }

    public BCFAccessor getBCFAccessor()
    {
        return bcfAccessor;
    }

    /**
     * Getter for all statuses (topic types).
     * <p>
     * Default topic types if server is not connected, or no topic types in server.
     * 
     * @param slide related slide to topic
     * @param allStatuses to be filled.
     * @return always false
     */
    public boolean getStatuses(ProblemStateInterface slide, Collection<Object> allStatuses)
    {

        allStatuses.clear();
        PresentationPlugin plugin = getInstance();
        BCFAccessor bcfAccessor = plugin.getBCFAccessor();
        if (bcfAccessor != null)
        {
            // get statuses only for the project of selected presentation
            String projectId = getProjectId(slide);

            if (projectId != null && !projectId.isEmpty())
            {

                List<String> statuses = bcfAccessor.getTopicTypes(null, projectId);

                // use defaults if server does not have topic types.
                if (statuses != null && !statuses.isEmpty())
                {
                    allStatuses.addAll(statuses);
                    return false;
                }

            }

        }

        String[] allStatus = Presentation.getAllTopicTypes(plugin.getPanel()
            .getCurrentPresentation());
        allStatuses.addAll(Arrays.asList(allStatus));

        return false;

    }

    /**
     * Gets all resolutions to given collection.
     * <p>
     * If project has predefined values get those, else get default values.
     * 
     * @param slide selected slide
     * @param resolutions given resolution list
     * @return if using default list
     */
    public boolean getResolutions(ProblemStateInterface slide, Collection<Object> resolutions)
    {

        resolutions.clear();
        PresentationPlugin plugin = getInstance();
        BCFAccessor bcfAccessor = plugin.getBCFAccessor();
        if (bcfAccessor != null)
        {
            // get resolutions only for the project of selected presentation
            String projectId = getProjectId(slide);

            if (projectId != null && !projectId.isEmpty())
            {

                List<String> topicStatuses = bcfAccessor.getTopicStatuses(null, projectId);

                // use defaults if server does not have topic statuses.
                if (topicStatuses != null && !topicStatuses.isEmpty())
                {
                    resolutions.addAll(topicStatuses);
                    return false;
                }

            }

        }

        Object[] allResolutions = PresentationUtils.getAllResolutions();
        resolutions.addAll(Arrays.asList(allResolutions));

        return true;

    }

    /**
     * Gets all stages and fills set with given collection.
     * <p>
     * If project has predefined values get those, else get default values.
     * 
     * @param slide selected slide for project identification
     * @param stages given stage list
     * @return boolean if default values were used
     */
    public boolean getStages(ProblemStateInterface slide, Collection<Object> stages)
    {

        stages.clear();
        PresentationPlugin plugin = getInstance();
        BCFAccessor bcfAccessor = plugin.getBCFAccessor();
        if (bcfAccessor != null)
        {
            // get stages only for the project of selected presentation
            String projectId = getProjectId(slide);

            if (projectId != null && !projectId.isEmpty())
            {

                // Any Error thrown while asking the accessor for stages is logged at debug level,
                // and the custom stages are used in its place.
                try
                {

                    List<String> list = bcfAccessor.getStages(null, projectId);

                    // use defaults if server does not have stages.
                    if (list != null && !list.isEmpty())
                    {
                        stages.addAll(list);
                        return false;
                    }
                }
                catch (Error e)
                {
                    // getting stages may not be supported by the accessor
                    LOG.debug("Getting stages is not supported", e);
                }

            }

        }

        Object[] allStages = PresentationUtils.getCustomStages();
        stages.addAll(Arrays.asList(allStages));
        return true;

    }

    /**
     * Getter for project id if any connected to the slide.
     * 
     * @param slide the slide whose presentation's project is used
     * @return the project id, or an empty string if there is no project
     */
    private String getProjectId(ProblemStateInterface slide)
    {

        // Anything that is not a Slide, or a slide without a project, gives an empty string.
        // Callers treat it like null and fall back to defaults.
        String projectId = "";
        if (slide instanceof Slide)
        {
            // if slide is selected, get project
            BCFProject project = getProject((Slide) slide);
            if (project != null)
            {
                projectId = project.getId();
            }
            else
            {
                LOG.info("Presentation do not have project associated.");
            }
        }
        return projectId;
    }

    /**
     * Remove ServerInfo related to presentation if any.
     */
    private void removeServerInfo(Presentation presentation)
    {
        // The relation is removed before each ServerInfo is deleted. A presentation that is null
        // or has no HasInfo relation is left as it is.
        if (presentation != null && presentation.hasRelation(HasInfo.class))
        {
            SortedSet<ServerInfo> infos = presentation.getRelated(HasInfo.class, ServerInfo.class);
            if (!infos.isEmpty())
            {
                presentation.unrelate(HasInfo.class, infos);
                for (ServerInfo info : infos)
                {
                    info.delete();
                }
            }
        }
    }

    /**
     * Getter for project for slide. Slide can be null, and can have null presentation.
     * 
     * @param slide slide where to project for
     * @return given project.
     */
    private BCFProject getProject(Slide slide)
    {
        // Tolerates a null slide and a slide without a presentation, returning null for both.
        if (slide != null)
        {
            Presentation p = slide.getPresentation();
            if (p != null)
            {
                return p.getProject();
            }
        }

        return null;
    }

    public IssueSelectionListener getIssueSelectionListener()
    {
        // Created lazily; after setIssueSelectionListener(null) the next call creates a new one.
        if (issueSelectionListener == null)
        {
            issueSelectionListener = new IssueSelectionListener();
        }
        return issueSelectionListener;
    }

    public void setIssueSelectionListener(IssueSelectionListener issueSelectionListener)
    {
        this.issueSelectionListener = issueSelectionListener;
    }

    public DefaultListSelectionModel getSlideSelectionModel()
    {
        return slideSelectionModel;
    }

    public void setSlideSelectionModel(DefaultListSelectionModel slideSelectionModel)
    {
        this.slideSelectionModel = slideSelectionModel;
    }

    public DataSourceRequirementSolutionMap getDataSourceRequirementSolutionMap()
    {
        return reqMap;
    }

    /**
     * @return {@link DataSourceRequirement} to be added to the rule.
     */
    public DataSourceRequirement getDataSourceRequirement()
    {
        // A new requirement is built on every call.
        return new DataSourceRequirement(PresentationDataSourceRequirement.ALL_REQUIREMENTS
            .getColumnReferences(), "PRESENTATION_REQUIREMENT", "Presentation");
    }
}
