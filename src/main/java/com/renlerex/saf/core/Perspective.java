package com.renlerex.saf.core;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.settings.ui.SettingsDialog;
import com.renlerex.saf.core.ui.LayoutVideos;
import com.renlerex.saf.core.ui.NewLayoutDialog;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.PluginTaskWindow;
import com.renlerex.saf.core.ui.RestorePluginTaskWindowAction;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.ShowViewAction;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.core.ui.TutorialVideoDialog;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.layoutsettingsplugin.LayoutSettingsPlugin;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.JDOMParseException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A perspective contains a set of views and status panel.
 */
public abstract class Perspective {
	
	private final class ViewButtonMouseListener extends MouseAdapter {

		@Override
		public void mouseEntered(final MouseEvent e) {
			// Hover feedback: the text brightens on entry and mouseExited restores the theme
			// colour.
			addViewButton.setForeground(Theme.UNSELECTED_LAYOUT_COLOR
					.brighter());
			addViewButton.repaint();
		}

		@Override
		public void mouseExited(final MouseEvent e) {
			addViewButton.setForeground(Theme.UNSELECTED_LAYOUT_COLOR);
			addViewButton.repaint();
		}
	}

	private final class ShowAddViewListAction extends AbstractSafAction {

    	private static final long serialVersionUID = 1L;

		/**
		 * Constructor
		 */
		public ShowAddViewListAction() {
			super("AddViewAction", Application.getResources(), 0);
			setEnabled(true);
		}

		@Override
		public void performAction(final ActionEvent e) {
			SafPopupMenu viewPopup = new SafPopupMenu();
			viewPopup.add(getAddViewActions());
			// Opens the list just below the button, offset by the theme padding.
			viewPopup.show(addViewButton, 0, addViewButton.getHeight()
					+ Theme.getPadding());
		}
	}

	/**
	 * The Action for restoring default layouts
	 */
	private static final class RestoreDefaultLayoutsAction extends
			AbstractSafAction {

    	private static final long serialVersionUID = 1L;
		private final Perspective perspective;

		/**
		 * Constructor
		 */
		private RestoreDefaultLayoutsAction(final Perspective perspective) {
			super("RestoreDefaultLayoutsAction.NAME",
					"RestoreDefaultLayoutsAction.SHORT_DESCRIPTION",
					"RestoreDefaultLayoutsAction.SMALL_ICON", Application
							.getResources(), 0);
			this.perspective = perspective;
			setEnabled(true);
		}

		@Override
		public void performAction(final ActionEvent e) {
			// The Ruleset Manager and viewer sessions ask for confirmation, then reset to the
			// default layouts. Everything else opens the layout settings dialog instead.
			if(perspective.name.equals("Ruleset Manager") || Session.isViewer()){
            	PerspectivePanel panel =  perspective.getPerspectivePanel();
            	String title = (String)getValue(Action.NAME);
    			String message = Application.getResources().getString(
    					"RestoreDefaultLayoutsAction.ARE_YOU_SURE");
    			// Only OK restores. Cancel or closing the dialog does nothing.
    			if (JOptionPane.showConfirmDialog(panel, message, title,
    					JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
    				PerspectivePanel.restoreToDefaultLayouts(perspective);
    			}
            	
            } else {
            	if (!Session.isViewer()) {
            		String title = LayoutSettingsPlugin.getInstance().getString(
            				"LayoutDialog.TITLE");
            		// Settings for layout
            		PluginSettingsPanel[] settingsPanels =
            				LayoutSettingsPlugin.getInstance().getSettingsPanels();
            		SettingsDialog dialog = new SettingsDialog(title, settingsPanels, false, false);
            		if (dialog != null) {
            			Ui.centerInContainer(dialog, Application.getApplication().getFrame());
            			dialog.setVisible(true);
            		}
            	}
            }
		}
	}

	/**
	 * The new layout action
	 */
	private static final class NewLayoutAction extends AbstractSafAction {

    	private static final long serialVersionUID = 1L;
		private final Perspective perspective;

		/**
		 * Constructor
		 */
		public NewLayoutAction(final Perspective perspective) {
			super("NewLayoutAction", Application.getResources(), 1);
			this.perspective = perspective;
			setEnabled(true);
		}

		@Override
		public void performAction(final ActionEvent e) {
			NewLayoutDialog dialog = new NewLayoutDialog(perspective);
			Ui.centerInContainer(dialog, Application.getApplication().getFrame());
			dialog.setVisible(true);
			// Focus is requested after the dialog is shown, because a component cannot take focus
			// before it is displayed.
			dialog.textField.requestFocusInWindow();
		}
	}

	public final class VideoAction extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		protected VideoAction()
		{
			super("PerspectivePanel.VideoAction", Application.getResources(), 0);
		}

		public void performAction(final ActionEvent e) {
			// Expected to run only while enabled. updateToolbar enables it only when a layout is
			// selected and has videos, so selectedLayout is not null here.
			Vector<LayoutVideos.LayoutVideo> videos = selectedLayout.getLayoutVideos()
					.getVideos();
			final int size = videos.size();
			// One video opens straight in the browser. Several are offered in a chooser dialog.
			// None does nothing.
			if (size == 1) {
				URL url = videos.get(0).getUrl();
				try {
					BrowserLauncher.openURL(url.toString());
				} catch (IOException ex) {
					LOG.error("Error in opening video from URL: " + url.toString() + "\n" + ex);
				}
			} else if (size > 1) {
				TutorialVideoDialog dialog = new TutorialVideoDialog(videos);
				Ui.centerInContainer(dialog, Application.getApplication().getFrame());
				dialog.setVisible(true);
			}
		}
	}

	/** Default XML tag used for "perspectives" */
	public static final String XML_ELEMENT_NAME = "perspective";

	/** Is perspective visible */
	private boolean visible = false;
	/** Perspective visible name */
	private String name = "";
	/** Array of views in perspective */
	private IView[] views = new IView[0];
	/** Perspective icon */
	private Icon icon = null;
	/** longName for perspective tool tip */
	private String longName = null;
	/**
	 * Modules required. 0 means no required modules.
	 */
	private final int modules;
	/** Is the default status container visible */
	private boolean statusVisible = true;
	/** This perspective's layouts are loaded */
	private boolean layoutsLoaded = false;
	/* The panel that manages the perspective's layouts */
	private PerspectivePanel perspectivePanel = null;
	/** Restore the default layouts */
	private final Action restoreDefaultLayoutsAction = new RestoreDefaultLayoutsAction(this);
	/** The new layout action */
	private final Action newLayoutAction = new NewLayoutAction(this);
	/** Layout that is fixed and will always be present */
	private ViewLayout fixedLayout = null;
	/** The currently selected layout in this perspective */
	public ViewLayout selectedLayout = null;

	/** The button of the Add View button */
	private final ToolBarButton addViewButton;

	protected JComponent getAddViewButton() {
		return addViewButton;
	}

	/** The button to show tutorial videos */
	private final JButton videoButton = new ToolBarButton(new VideoAction(),
			false, true);

	protected JButton getVideoButton() {
		return videoButton;
	}

	/** The action related with the help feature */
	protected AbstractSafAction helpAction = null;

	/**
	 * Creates a perspective with the given identifier, visible name and
	 * required modules.
	 */
	protected Perspective(final String id, final String name, final int modules) {

		this.id = id;
		this.name = name;
		this.modules = modules;

		addViewButton = new ToolBarButton(new ShowAddViewListAction(), true,
				false);
		addViewButton.setForeground(Theme.UNSELECTED_LAYOUT_COLOR);
		// The action's text is shown in upper case.
		addViewButton.setText(addViewButton.getText().toUpperCase());
		addViewButton.setFont(Theme.VIEW_FONT);
		addViewButton.addMouseListener(new ViewButtonMouseListener());
	}

	/**
	 * Returns the Action for Restoring default layouts
	 */
	public Action getRestoreDefaultLayoutsAction() {
		return restoreDefaultLayoutsAction;
	};

	/**
	 * Set a fixed layout that will always be there.
	 */
	public void setFixedLayout(final ViewLayout fixedLayout) {
		this.fixedLayout = fixedLayout;
	}

	/**
	 * Returns the fixed layout that will always be there.
	 */
	public ViewLayout getFixedLayout() {
		return fixedLayout;
	}

	/**
	 * Returns the help action that implements the action related with the help
	 * feature.
	 */
	public AbstractSafAction getHelpAction() {
		return helpAction;
	}

	/** Internal identifier for perspective */
	private final String id;

	/** get perspective internal identifier */
	public String getId() {
		return id;
	}

	/**
	 * Check does this perspective have needed modules in use
	 */
	public boolean isEnabled() {

		boolean enabled = true;
		// Modules form a bit mask, and every required bit must be present in the session. For
		// example, modules 6 (binary 110) with session 7 (111) gives 7 & 6 = 6, so enabled.
		// Session 5 (101) gives 5 & 6 = 4, so disabled. A value of 0 or below skips the check and
		// is always enabled.
		if (modules > 0) {
			enabled = (Session.getModules() & modules) == modules;
		}
		return enabled;
	}

	/**
	 * Returns the perspective's toolbar
	 */
	public abstract DefaultViewToolBar getToolBar();

	public void updateToolbar() {

		// The add-view button is hidden on the fixed layout. When no fixed layout is set and
		// nothing is selected, both are null and it is hidden as well.
		boolean addViewEnabled = selectedLayout != getFixedLayout();
		addViewButton.setVisible(addViewEnabled);
		addViewButton.getAction().setEnabled(addViewEnabled);
		addViewButton.setBorder(BorderFactory.createEmptyBorder(
				Theme.getViewPadding(), Theme.getViewPadding(),
				Theme.getViewPadding(), Theme.getViewPadding()));

		boolean videoEnabled = (selectedLayout != null)
				&& (selectedLayout.hasVideos());
		videoButton.getAction().setEnabled(videoEnabled);
	}

	public JComponent getViewToolBar() {

		return null;
	}

	/**
	 * Returns true if this perspective is visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns a list of actions that can add this perspective's views to a
	 * window.
	 * 
	 * @return Array of actions
	 */
	public JMenuItem[] getAddViewActions() {
		ArrayList<JMenuItem> result = new ArrayList<JMenuItem>();
		for (int i = 0; i < views.length; i++) {
			// Disabled and fixed views are left out. Views already visible are listed but greyed
			// out so they cannot be added twice.
			if ((views[i].isEnabled()) && (!views[i].isFixed())) {
				JMenuItem item = new JMenuItem(new ShowViewAction(views[i]));
				item.setEnabled(!(views[i].isVisible()));
				result.add(item);
			}
		}
		return result.toArray(new JMenuItem[result.size()]);
	}

	/**
	 * Sets perspective to be visible or not
	 */
	public void setVisible(final boolean visible) {
		this.visible = visible;
		// The task window is hidden on every call, whether the perspective is being shown or
		// hidden.
		if (pluginTaskWindow != null && pluginTaskWindow.isVisible()) {
			pluginTaskWindow.setVisible(false);
		}

	}

	/**
	 * Returns views in perspective
	 */
	public IView[] getViews() {
		return views;
	}

	/**
	 * Get view by ID unique to the class.
	 */
	public IView getView(final String uniqueId) {
		for (int i = 0; i < views.length; i++) {
			// The first enabled match wins. A view with the right id that is disabled is treated
			// as not found.
			if (views[i].getUniqueId().equals(uniqueId) && views[i].isEnabled()) {
				return views[i];
			}
		}
		return null;
	}
	
	/**
	 * Shows a view
	 * @param view
	 * @param docked
	 * @param maximized
	 */
	public void showView(IView view, boolean docked, boolean maximized) {
		getPerspectivePanel().showView(view, docked, maximized);
	}
	
	/**
	 * Shows a view
	 * @param view
	 */
	public void showView(IView view) {
		getPerspectivePanel().showView(view);
	}


	/**
	 * Sets views in perspective
	 */
	public void setViews(final IView[] views) {
		this.views = views;
	}

	/**
	 * Returns perspective visible name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets perspective visible name
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Returns perspective icon
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Sets perspective icon
	 */
	public void setIcon(final Icon icon) {
		this.icon = icon;
	}

	/**
	 * Get long name for perspective that can be used in tool tip. If longName
	 * is null, defaults to name.
	 */
	public String getLongName() {
		// Falls back to the visible name when no long name is set.
		String name = longName;
		if (name == null) {
			name = getName();
		}
		return name;
	}

	/** Sets long name for use in tool tip */
	public void setLongName(final String longName) {
		this.longName = longName;
	}

	/**
	 * Checks if the status panel should be visible
	 */
	public final boolean isStatusVisible() {
		return statusVisible;
	}

	/**
	 * Sets if the status panel should be visible
	 */
	protected final void setStatusVisible(final boolean statusVisible) {
		this.statusVisible = statusVisible;
	}

	/**
	 * Adds given array of views to perspective.
	 */

	public void addViews(final IView[] newViews) {
		// Appends without checking for duplicates. A new array is built, so arrays returned
		// earlier by getViews are unchanged.
		ArrayList<IView> viewList = new ArrayList<IView>(views.length
				+ newViews.length);
		viewList.addAll(Arrays.asList(views));
		viewList.addAll(Arrays.asList(newViews));
		views = viewList.toArray(new IView[viewList.size()]);
	}

	/**
	 * Add the layouts of a PlugIn if they are not already added
	 */
	protected void addPluginLayouts(PlugInInterface... plugIns) {
		for (int i = 0; i < plugIns.length; i++) {
			ViewLayout[] layouts = plugIns[i].getLayouts();
			for (int j = 0; j < layouts.length; j++) {
				// Layouts are matched by name, so a plug-in layout whose name already exists is
				// skipped and the existing one is kept.
				if (getPerspectivePanel().getLayout(layouts[j].getName()) == null) {
					getPerspectivePanel().addViewLayout(layouts[j]);
				}
			}
		}
	}

	/** Get search interface */
	public SearchInterface getSearchInterface() {
		return null;
	}

	public void restoreDefaultLayouts() {
		// All the perspectives that wants to load default layout has to
		// override
		// default functionality
	}

	/** Returns the URL of the layout file, or null if there is none */
	protected URL getLayoutURL() {
		return null;
	}

	/**
	 * Load to the perspective a layout file if one exists. This should be
	 * invoked after the all the views of this perspective have been added.
	 * 
	 * @return true if layout file was successfully loaded
	 */
	public boolean loadLayouts() {
		// Sources are tried in order: the subclass URL, then the file in the "layout_directory"
		// path, then the same file name in the settings folder. If all fail, the perspective's
		// defaults are used.
		boolean loadOk = false;
		URL layoutURL = getLayoutURL();
		if (layoutURL != null) {
			loadOk = openLayout(layoutURL);
		}
		if (!loadOk) {
			String path = ApplicationPaths.getPath("layout_directory", null);
			File settingsFolder = null;
			if (path != null && path.length() > 0) {
				settingsFolder = new File(path);
			}

			// A configured directory that is missing or unreadable falls back to the settings
			// folder instead of failing.
			if (settingsFolder == null || !settingsFolder.exists()
					|| !settingsFolder.canRead()) {

				settingsFolder = Application.getSettingsFolder();
			}

			if (settingsFolder != null) {
				final String fileName = getLayoutFileName();
				final File layoutFile = new File(settingsFolder, fileName);
				if (layoutFile.exists() && layoutFile.canRead()) {
					loadOk = openLayout(layoutFile);
				}
			}

		}
		if (!loadOk) {
			restoreDefaultLayouts();
		}
		// Set even when no file loaded, because the defaults have been applied by then.
		layoutsLoaded = true;
		return loadOk;
	}

	/** Collect the PlugIns that have layouts in this perspective */
	protected PlugInInterface[] getPlugins() {
		return new PlugInInterface[0];
	}

	public boolean isLayoutsLoaded() {
		return layoutsLoaded;
	}

	/** Returns the file name for storing the layout */
	protected String getLayoutFileName() {
		// For example, id "checking" gives "checkingLayout.xml".
		return getId() + "Layout.xml";
	}

	public final void saveLayouts() {
		// Layouts are always written to the settings folder, even when they were read from
		// "layout_directory" or a URL.
		File settingsFolder = Application.getSettingsFolder();
		if (settingsFolder != null) {
			final String fileName = getLayoutFileName();
			final File layoutFile = new File(settingsFolder, fileName);
			saveLayout(layoutFile);
		}
	}

	/** Creates a parser that does not resolve external entities */
	private static SAXBuilder createLayoutBuilder() {
		// The feature switches come from the standard SAX feature set. With both off, entity
		// references to outside files or URLs are not fetched while a layout is parsed.
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return builder;
	}

	/**
	 * Open from Layout Settings a layout to be shown in this perspective.
	 * 
	 * @param url
	 *            Layout file URL.
	 * @return Success of the opening.
	 */
	public final boolean openLayout(URL url) {
		boolean result = false;
		if (url != null) {
			SAXBuilder builder = createLayoutBuilder();
			try {
				Document document = builder.build(url);
				Element root = document.getRootElement();
				result = openLayout(root);
			} catch (JDOMException e) {
				LOG.error("Error in reading Layout file from Layout Settings:\n" + e);
			} catch (IOException e) {
				LOG.error("Error in reading Layout file from Layout Settings:\n" + e);
			}
		}
		return result;
	}

	/**
	 * Open from Layout Settings a layout to be shown in this perspective.
	 * 
	 * @param is
	 *            Layout file input stream.
	 * @return Success of the opening.
	 */
	public final boolean openLayout(InputStream is) {
		boolean result = false;
		if (is != null) {
			SAXBuilder builder = createLayoutBuilder();
			try (is) {
				Document document = builder.build(is);
				Element root = document.getRootElement();
				result = openLayout(root);
			} catch (JDOMException e) {
				LOG.error("Error in reading Layout file from Layout Settings:\n" + e);
			} catch (IOException e) {
				LOG.error("Error in reading Layout file from Layout Settings:\n" + e);
			}
		}
		return result;
	}

	/**
	 * Open from Layout Settings a layout to be shown in this perspective.
	 * 
	 * @param file
	 *            Layout file.
	 * @return Success of the opening.
	 */
	public final boolean openLayout(File file) {

		boolean result = false;

		if (file != null) {
			SAXBuilder builder = createLayoutBuilder();
			try {
				Document document = builder.build(file);
				Element root = document.getRootElement();
				result = openLayout(root);
			} catch (JDOMParseException e) {

				LOG.error("Error in reading Layout file from Layout Settings:\n" + e);
			} catch (Exception e) {

				// Any failure here, not only a parse error, is logged and reported as false.
				LOG.error("Error in reading Layout file from Layout Settings:\n" + e);
			}
		}
		return result;
	}

	/**
	 * Open from Layout Settings a layout to be shown in this perspective.
	 * 
	 * @param root
	 *            XML layouts element containing a set of layouts.
	 * @return Success of the opening.
	 */
	@SuppressWarnings("unchecked")
	public boolean openLayout(Element root) {

		ArrayList<ViewLayout> layouts = new ArrayList<ViewLayout>();
		// The fixed layout always comes first in the list, ahead of the layouts read from the
		// file.
		if (getFixedLayout() != null) {
			layouts.add(getFixedLayout());
		}
		// Only direct children named "layout" are read. Other children are ignored.
		Iterator iter = root.getChildren("layout")
				.iterator();
		while (iter.hasNext()) {

			Element child = (Element) iter.next();

			ViewLayout viewLayout = new ViewLayout(child);
			layouts.add(viewLayout);
		}

		getPerspectivePanel().setViewLayouts(layouts);
		// Always returns true once parsing has succeeded, even if the file held no layouts.
		return true;
	}

	/**
	 * Create a XML element that describes the layout of the current perspective
	 * excluding the fixed layout.
	 * 
	 * @return Root XML element.
	 */

	public Element getLayoutXML() {

		Element rootElement = new Element(Perspective.XML_ELEMENT_NAME);

		// Stores the on-screen state into the current layout first, so the XML reflects what is
		// shown now and not the last saved state.
		getPerspectivePanel().storeCurrentViewLayout();

		Iterator<ViewLayout> iter = getPerspectivePanel().getViewLayouts()
				.iterator();
		while (iter.hasNext()) {

			ViewLayout layout = iter.next();
			// The fixed layout is never written. openLayout(Element) adds it back on every load.
			if (layout != getFixedLayout()) {
				Element child = layout.getElement();
				if (child != null) {
					// A JDOM element can have only one parent, so it is detached from its layout
					// before being moved under the new root.
					rootElement.addContent(child.detach());
				}
			}
		}

		ViewLayout selectedLayout = getPerspectivePanel().getSelectedLayout();
		if (selectedLayout != null) {
			// The selected layout is recorded by name, so layout names are expected to be unique.
			rootElement.setAttribute("selected",
					selectedLayout.getName());
		}

		return rootElement;
	}

	/**
	 * Save to the given file the layouts of this perspective.
	 * 
	 * @return true, if success
	 */
	public boolean saveLayout(final File file) {

		if (file != null) {
			final Element rootElement = getLayoutXML();

			try (FileOutputStream fileStream = new FileOutputStream(file)) {
				XMLOutputter outputter = new XMLOutputter(Format
						.getPrettyFormat());
				Document doc = new Document(rootElement);

				outputter.output(doc, new BufferedOutputStream(fileStream));

				return true;
			} catch (FileNotFoundException e) {
				LOG.error("File is not found:\n" + e);
			} catch (IOException e) {
				LOG.error("Error in Layout file from Layout Settings:\n" + e);
			}
		}
		return false;
	}

	/**
	 * Accesses layout control panel
	 * 
	 * @return Layout service for perspective
	 */
	public PerspectivePanel getPerspectivePanel() {
		if (perspectivePanel == null) {
			// Created lazily on first use and then reused for the life of the perspective.
			perspectivePanel = new PerspectivePanel(this);
		}
		return perspectivePanel;
	}

	/**
	 * Put new plug-in tasks to task panel view
	 * 
	 * @param owner
	 * @param newTasks
	 * @return
	 */
	public boolean setPluginTasks(final Object owner,
			final Collection<PluginTask> newTasks) {
		// Viewer sessions never create the task window. They report no change, no tasks and a
		// count of 0 instead.
		if (!Session.isViewer()) {
			return getPluginTaskWindow().getPluginTaskPanel().setTasks(owner,
					newTasks);
		} else {
			return false;
		}
	}

	/**
	 * Remove plugin tasks
	 */
	public void clearPluginTasks() {
		if (!Session.isViewer()) {
			getPluginTaskWindow().getPluginTaskPanel().clearPluginTasks();
		}
	}

	/**
	 * Get pluginTask panel's set of tasks for an owner
	 * 
	 * @param owner
	 * @return
	 */
	public Collection<PluginTask> getPluginTasks(final Object owner,
			final boolean returnCompleteAlso) {
		if (!Session.isViewer()) {
			return getPluginTaskWindow().getPluginTaskPanel().getTasks(owner,
					returnCompleteAlso);
		} else {
			return new ArrayList<PluginTask>(1);
		}

	}

	/**
	 * Set plugin tasks and show the plugin task view if there are incomplete
	 * tasks
	 * 
	 * @param owner
	 * @param newTasks
	 * @param view
	 */
	public void showPluginTaskWindowIfIncompleteTasks(final Object owner,
			final ArrayList<PluginTask> newTasks, final IView view) {

		if (!Session.isViewer()) {
			boolean isNewTasks = setPluginTasks(owner, newTasks);
			if (isNewTasks) {
				// The completeness check is deferred until the view is visible. Each task's state
				// is refreshed with checkIsComplete before it is read.
				Runnable r = new Runnable() {
					public void run() {
						// check if there are currently incomplete
						// tasks for owner
						boolean incomplete = false;
						Collection<PluginTask> tasks = getPluginTasks(owner,
								false);
						for (PluginTask task : tasks) {
							task.checkIsComplete();
							if (!task.isComplete()) {
								incomplete = true;
								break;
							}
						}
						if (incomplete) {
							// The window appears only when the application allows modal popups,
							// and only if at least one task is still incomplete.
							if (Application.getApplication()
									.showModalPopupDialogs()) {
								getPluginTaskWindow().setVisible(true);
							}
						}
					}
				};
				// wait until the view is visible
				getPerspectivePanel().runWhenViewIsVisible(r, view);
			}
		}
	}

	public int getPluginTasksCount(final Object owner, final boolean complete) {
		if (!Session.isViewer()) {
			return getPluginTaskWindow().getPluginTaskPanel().getTaskCount(
					owner, complete);
		} else {
			return 0;
		}
	}

	public void updatePluginTasks(final PluginStateChangedEvent changeEvent) {
		if (!Session.isViewer()) {
			getPluginTaskWindow().getPluginTaskPanel()
					.plugInChanged(changeEvent);
		}
	}

	/** Returns the action for adding a new layout */
	public Action getNewLayoutAction() {
		return newLayoutAction;
	}

	/** Returns the plugin task window. Create it if not already created */
	public final PluginTaskWindow getPluginTaskWindow() {
		if (pluginTaskWindow == null) {

			pluginTaskWindow = new PluginTaskWindow(Application
					.getApplication().getFrame(), Dialog.ModalityType.MODELESS);
			// The field is passed as it stands, so the window gets a restore action only if
			// getShowPluginTaskWindowAction has already run.
			pluginTaskWindow.setRestoreAction(restorePluginTaskWindowAction);
		}

		return pluginTaskWindow;
	}

	/** Field for pluginTaskWindow */
	private PluginTaskWindow pluginTaskWindow = null;

	/** Returns the showPluginTaskViewAction. Create it if not already created */
	protected javax.swing.Action getShowPluginTaskWindowAction() {
		if (restorePluginTaskWindowAction == null) {
			restorePluginTaskWindowAction = new RestorePluginTaskWindowAction(
					this);
		}
		return restorePluginTaskWindowAction;
	}

	private RestorePluginTaskWindowAction restorePluginTaskWindowAction = null;

	/** Logger */
	private static final Logger LOG = LoggerFactory
			.getLogger(Perspective.class);

}
