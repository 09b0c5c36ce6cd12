/*
 * Builds the single, lazily created model-checking perspective and wires its layouts, views,
 * toolbars, help and window title. The constructor defines a fixed "File" layout as a JDOM tree
 * and registers the plugin views sorted by name. Saved layouts are loaded from a file named after
 * the perspective ID; plugin layouts are added after a successful load or after restoring the
 * bundled default. Showing the perspective refreshes the checking view and installs the
 * task-editor factory, whose panels are inner objects of the singleton. updateName derives the
 * long name and frame title from the current model.
 */
package com.renlerex.modelchecker.core;

import com.renlerex.modelchecker.ui.SmcPerspectivePanel;
import com.renlerex.sae.redox.ModelSecuritySettings;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.GenericPluginTask;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.SearchInterface;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ComponentViewerPlugin;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.actions.ThreeDViewToolbar;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPlugin;
import com.renlerex.saf.plugins.userdefinedrelationsplugin.UserDefinedRelationsPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.Element;

public final class SmcPerspective extends Perspective
{

    /**
     * Evaluated once, when the class is initialised, so it reflects the session mode at that
     * moment; updateName uses it as the long name when no model is loaded.
     */
    private static final String NO_MODEL_NAME =
            Session.isViewer() ? "Renlerex Model Viewer" : "Renlerex Model Checker";

    private final ViewLayout fileLayout;


    /**
     * The help action for the Renlerex Model Checker perspective.
     * Opens the local help if available, otherwise the application's help URL.
     */
    private static final class OpenHelpAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private OpenHelpAction(SmcPerspective smcPerspective)
        {
            super("SmcPerspective.OpenHelpAction",
                  ModelChecker.getResources(),
                  0);

            setEnabled(true);
        }

        /**
         * Picks a help location in priority order: online help in viewer mode, the compiled help
         * file on Windows, the local HTML help on Mac, else the application's default help page.
         */
        private String getHelpUrl()
        {
            String helpUrl = null;

            try
            {
                if (Session.isViewer())
                {
                    String language = Locale.getDefault().getLanguage();
                    helpUrl = "http://www.renlerex.com/" + ("en" != language ? language + "/" : "")
                            + "viewer/help.html";
                }
                else if (Utils.isWindows)
                {
                    File file = new File(Application.getInstallationFolder(), "Help/SMC_Help.chm");

                    // The compiled help is only used when the file exists; a missing file leaves
                    // helpUrl null so the fallback below applies.
                    if (file.exists())
                    {
                        // Open the introduction HTM on the visual help:

                        file = new File(Application.getInstallationFolder(),
                                        "Help/SMC_Help.chm::/Introduction.htm");

                        helpUrl = BrowserLauncher.converToURL(file).toExternalForm();
                    }
                }

                else if (Utils.isMac)
                {
                    File file = new File(Application.getInstallationFolder(), "Help/Help.htm");

                    if (file.exists())
                        helpUrl = BrowserLauncher.converToURL(file).toExternalForm();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (helpUrl == null)
                helpUrl = Application.getApplication().getHelpUrl("Help.htm");

            return helpUrl;
        }

        public void performAction(ActionEvent e)
        {
            final String helpUrl = getHelpUrl();

            // If even the fallback yields null, the action does nothing.
            if (helpUrl != null)
            {
                try
                {
                    BrowserLauncher.openURL(helpUrl);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors the plugin task window action: shown only while the action is enabled, and
     * highlighted while a highlight colour is set and the task window is hidden.
     */
    private final class ToDoToolBarButton extends ToolBarButton
        implements ComponentListener
    {

        private static final long serialVersionUID = 1L;

        /**
         * The window listener is attached once, on the first property change from the action, not
         * in the constructor.
         */
        private boolean listenerAdded = false;
        private Color highlightText = null;

        ToDoToolBarButton(Action action)
        {
            super(action, true, true);
            setText((String) action.getValue("ShortName"));
            setFont(Theme.LAYOUT_FONT);
            setBorder(BorderFactory.createEmptyBorder(Theme.getViewPadding(),
                                                      Theme.getViewPadding(),
                                                      Theme.getViewPadding(),
                                                      Theme.getViewPadding()));

            action.addPropertyChangeListener(this);
        }

        @Override
        public void setText(String text)
        {
            // Labels are shown in upper case; a null text is passed through unchanged.
            super.setText(text != null ? text.toUpperCase() : text);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            super.propertyChange(evt);

            if (!listenerAdded)
            {
                getPluginTaskWindow().addComponentListener(this);
                listenerAdded = true;
            }

            if ("HighlightBackground".equals(evt.getPropertyName()))
            {
                highlightText = (Color) evt.getNewValue();
                changeBackGround();
            }

            else if ("enabled".equals(evt.getPropertyName()))
            {
                // Visibility follows the action's enabled state, so disabling the action hides the
                // button rather than greying it out.
                setVisible((Boolean) evt.getNewValue());
            }
        }

        private void changeBackGround()
        {
            // Example: with a highlight colour set, the label uses the selected colour while the
            // task window is hidden and reverts once the window is shown.
            if (highlightText != null && !getPluginTaskWindow().isVisible())
                setForeground(Theme.SELECTED_LAYOUT_COLOR);
            else
                setForeground(Theme.UNSELECTED_LAYOUT_COLOR);
        }

        @Override
        public void componentResized(ComponentEvent e)
        {
        }

        @Override
        public void componentMoved(ComponentEvent e)
        {
        }

        @Override
        public void componentShown(ComponentEvent e)
        {
            changeBackGround();
        }

        @Override
        public void componentHidden(ComponentEvent e)
        {
            changeBackGround();
        }

    }

    private static class SMCGenericPluginTaskPanelFactory
        implements GenericPluginTask.GenericPluginTaskPanelFactory
    {
        public static final SMCGenericPluginTaskPanelFactory INSTANCE =
                new SMCGenericPluginTaskPanelFactory();

        public CommitablePanel createPanel(GenericPluginTask task)
        {
            // Needs the singleton to exist; the factory is only installed from setVisible on that
            // instance, which getInstance alone can create.
            return theInstance.new GenericTaskEditorPanel(task);
        }
    }

    private class GenericTaskEditorPanel extends CommitablePanel
    {
        private static final long serialVersionUID = 1L;

        private GenericPluginTask task = null;

        private final HtmlEditorPanel descriptionPanel =
                new HtmlEditorPanel(HtmlEditorPanel.EditorType.Editor, true);
        private final JTextField nameField = new JTextField(50);

        public GenericTaskEditorPanel(GenericPluginTask genericPluginTask)
        {
            this.task = genericPluginTask;

            // Grid: row 0 holds the name label and a name field that takes the spare width; row 1
            // a two-column description label; row 2 the description editor, which takes the
            // remaining space.
            setLayout(new GridBagLayout());
            GridBagConstraints gbc =
                    new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 5, 5, 5), 0, 0);

            final String name =
                    Application.getResources().getString("PluginTaskEditorPanel.TaskName");
            final String desc =
                    Application.getResources().getString("PluginTaskEditorPanel.TaskDesc");

            add(new JLabel(name), gbc);
            ++gbc.gridx;
            // The field's right inset is dropped, and rows after the first get a 10-pixel top gap;
            // these changes carry over to the later cells because gbc is reused.
            gbc.insets.right = 0;
            gbc.weightx = 1;
            add(nameField, gbc);
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            gbc.weightx = 0;
            ++gbc.gridy;

            gbc.insets.top = 10;

            add(new JLabel(desc), gbc);
            ++gbc.gridy;

            gbc.weighty = 1;
            gbc.fill = GridBagConstraints.BOTH;
            add(descriptionPanel, gbc);

            // The editors start from the task's current values; nothing is written back until
            // commit.
            descriptionPanel.setText(task.getDescription());
            nameField.setText(task.getName());

        }

        /**
         * Edits live only in the two editors, so cancelling has nothing to undo.
         */
        public void cancel()
        {
        }

        /**
         * Copies the name and description into the task and always reports success.
         */
        public boolean commit()
        {
            task.setName(nameField.getText());
            task.setDescription(descriptionPanel.getText());
            return true;
        }
    }

    /**
     * Created lazily by getInstance and also read by the panel factory to create inner editor
     * panels.
     */
    private static SmcPerspective theInstance = null;

    private SmcPerspectivePanel smcPerspectivePanel;

    public static SmcPerspective getInstance()
    {
        if (theInstance == null)
            theInstance = new SmcPerspective();

        return theInstance;
    }


    private SmcPerspective()
    {

        //
        // Note: Perspective IDs should not contain any spaces or other special characters because
        // they get used as part of a layout file name.

        super("SMC", Application.getApplication().getApplicationName(), 0);

        helpAction = new OpenHelpAction(this);

        // ---- Create the file layout (single "File" view taking all available space, with a video entry) ----

        Element fileElement = new Element("layout");
        fileElement.setAttribute("name", "File");

        Element videosElement = new Element("videos");
        Element videoElement = new Element("video");
        videoElement.setAttribute("name",
                                  ModelChecker.getResources().getString("FileLayout.Video.Title"));
        videoElement.setAttribute("source",
                                  ModelChecker.getResources().getString("FileLayout.Video.URL"));
        videosElement.addContent(videoElement);
        fileElement.addContent(videosElement);

        Element split = new Element("split");
        split.setAttribute("orientation", "horizontal");
        fileElement.addContent(split);

        Element view = new Element("view");
        view.setAttribute("uniqueId", "SMC_FILE");
        view.setAttribute("weight", "1.0");
        split.addContent(view);

        fileLayout = new ViewLayout(fileElement);
        // This layout is set as fixed.
        setFixedLayout(fileLayout);

        // ---- Collect the views available in this perspective, sorted by name ----

        ArrayList<IView> viewList = new ArrayList<IView>();

        viewList.add(CheckingPlugin.getInstance().getCheckingView());
        viewList.add(CheckingPlugin.getInstance().getParametersView());
        viewList.add(CheckingPlugin.getInstance().getResultsView());
        viewList.add(CheckingPlugin.getInstance().getCheckedComponentsView());
        viewList.add(CheckingPlugin.getInstance().getResultSummaryView());
        viewList.add(CheckingPlugin.getInstance().getToolsView());
        viewList.add(CheckingPlugin.getInstance().getReportView());
        viewList.add(Java3dPlugin.getInstance().getThreeDView());
        viewList.add(SelectionPlugin.getInstance().getSelectionView());
        viewList.add(SelectionPlugin.getInstance().getModelView());
        viewList.add(FilteringPlugin.getInstance().getView());
        viewList.add(ComponentViewerPlugin.getInstance().getView());
        viewList.add(CompartmentationPlugin.getInstance().getView());
        viewList.add(SpaceGroupingPlugin.getInstance().getView());
        viewList.add(PresentationPlugin.getInstance().getView());
        viewList.add(PresentationPlugin.getInstance().getIssueListView());
        viewList.add(PresentationPlugin.getInstance().getIssueDetailsView());
        viewList.add(PresentationPlugin.getInstance().getIssueSorterView());
        viewList.add(ClassificationPlugin.getInstance().getView());
        viewList.add(ItoPlugin.getInstance().getView());
        viewList.add(HyperlinkPlugin.getInstance().getView());
        viewList.add(UserDefinedRelationsPlugin.getInstance().getView());

        // Sorted by name with String.compareTo, which compares by character code and is
        // case-sensitive, so for example "Zoom" comes before "axis".
        Collections.sort(viewList, new Comparator<IView>()
        {
            @Override
            public int compare(IView v1, IView v2)
            {
                return v1.getName().compareTo(v2.getName());
            }
        });

        setViews(viewList.toArray(new IView[viewList.size()]));
    }

    protected String getLayoutFileName()
    {
        // The name combines the perspective ID with a fixed version tag; viewer sessions prefix
        // "Viewer" so they keep a separate layout file.
        String name = super.getId() + "-" + "v9.8" + "-Layout.xml";

        if (Session.isViewer())
            name = "Viewer" + name;

        return name;
    }

    @Override
    public final boolean loadLayouts()
    {
        final boolean loadOk = super.loadLayouts();

        // Plugin layouts are added only after the saved layouts loaded successfully; a failed load
        // returns false without them.
        if (loadOk)
            addPluginLayouts(Application.getApplication().getPlugIns());

        return loadOk;
    }

    protected final URL getLayoutURL()
    {
        return ((ModelChecker) Application.getApplication()).getLayoutURL();
    }

    public final void restoreDefaultLayouts()
    {
        // Reads the bundled default layout from the classpath instead of the saved layout file,
        // then adds plugin layouts in the same way as loadLayouts.
        final InputStream is =
                ModelChecker.class
                        .getResourceAsStream("/com/renlerex/modelchecker/core/resources/defaultLayout.xml");

        openLayout(is);
        addPluginLayouts(Application.getApplication().getPlugIns());
    }

    @Override
    public PerspectivePanel getPerspectivePanel()
    {
        // Created on first request and reused afterwards.
        if (smcPerspectivePanel == null)
            smcPerspectivePanel = new SmcPerspectivePanel(this);

        return smcPerspectivePanel;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // Called only for its effect; the returned window is dropped.
        getPluginTaskWindow();

        if (visible)
        {
            // The cast assumes the checking view's panel is a CheckingViewPanel; any other panel
            // type would throw ClassCastException here.
            final CheckingViewPanel vp =
                    (CheckingViewPanel) CheckingPlugin.getInstance().getCheckingView()
                            .getViewPanel();

            vp.updateTree();
            vp.updateTaskPanel(true);

            // Re-registered each time the perspective is shown, so generic task editing opens
            // GenericTaskEditorPanel.
            GenericPluginTask.setPanelFactory(SMCGenericPluginTaskPanelFactory.INSTANCE);
        }
    }

    private JComponent toolbar = null;

    public JComponent getViewToolBar()
    {
        // Built once and cached, wrapping the 3D view's own toolbar in the centre of a
        // border-layout panel.
        if (toolbar == null)
        {
            toolbar = new JPanel(new BorderLayout());
            ThreeDViewToolbar toolbar3d =
                    Java3dPlugin.getInstance().getThreeDView().getThreeDViewToolbar();

            toolbar.add(toolbar3d, BorderLayout.CENTER);
        }

        return toolbar;
    }

    final public void updateName()
    {
        SModel model =
                ProductModelHandlingPlugin.getInstance().getCurrentModel();

        if (model != null)
        {
            // Example: application "App" with model "Plant" gives "App - Plant", and a security
            // settings text "Locked" extends it to "App - Plant - Locked"; empty settings text
            // adds nothing.
            String modelName =
                    Application.getApplication().getApplicationName() + " - " + model.getName();

            if (model.getSecuritySettings() != null)
            {
                ModelSecuritySettings settings = model.getSecuritySettings();
                String settingsString = settings.toString();

                if (settingsString.length() > 0)
                    modelName += " - " + model.getSecuritySettings().toString();
            }
            setLongName(modelName);
        }
        else
            setLongName(NO_MODEL_NAME);

        // The frame title is changed only when this perspective is the active one; otherwise only
        // the long name is stored.
        if (Application.getApplication().getPerspective() == this)
            Application.getApplication().getFrame().setTitle(getLongName());
    }

    public SearchInterface getSearchInterface()
    {
        return SelectionPlugin.getInstance().getSearchToSelectionAction();
    }

    /**
     * This is the general toolbar belonging to the view
     */
    public DefaultViewToolBar getToolBar()
    {

        // A new toolbar is built on every call, unlike getViewToolBar, which is cached.
        DefaultViewToolBar toolbar = new DefaultViewToolBar("Searchbar");
        toolbar.setOpaque(false);
        toolbar.add(new ToDoToolBarButton(getShowPluginTaskWindowAction()));
        toolbar.add((Component) getAddViewButton());
        return toolbar;
    }

}
