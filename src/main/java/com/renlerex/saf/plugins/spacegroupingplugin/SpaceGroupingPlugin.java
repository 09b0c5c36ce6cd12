/*
 * Singleton plugin that keeps a space-grouping view in step with model, classification and CAD
 * import events, and runs space group creation. update() first passes every event to the
 * create-groups action, then branches on the event's class to refresh the panel, switch the view
 * card, enable or disable controls, and create or delete groups. getView() builds the view, panel
 * and toolbar lazily on first call, and getPanel() and selectCard() both go through it. The
 * multi-model grouping flag is stored as a property of the "spaceGrouping" classification and
 * falls back to a system-property default.
 */
package com.renlerex.saf.plugins.spacegroupingplugin;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateChangedEvent;
import com.renlerex.saf.plugins.cadplugin.CadPluginStateEventTypes;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.actions.CreateGroupsAction;
import com.renlerex.saf.plugins.spacegroupingplugin.actions.ShowPreferencesAction;
import com.renlerex.saf.plugins.spacegroupingplugin.ui.SpaceGroupingPluginPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

/**
 * The space grouping plugin does the grouping of spaces.
 * 
 */
public final class SpaceGroupingPlugin extends DefaultPlugIn
{
	/**
	 * Boolean.getBoolean reads the system property "multi_model_grouping" and is true only when it
	 * equals "true", ignoring case, so an unset property gives false.
	 */
	private static final boolean MULTI_MODEL_GROUPING_DEFAULT = Boolean
			.getBoolean("multi_model_grouping");
	private final CreateGroupsAction createGroupsAction = new CreateGroupsAction(this);
	private static SpaceGroupingPlugin instance = null;
	private DefaultView view = null;
	private final ShowPreferencesAction showPreferencesAction = new ShowPreferencesAction(this);
	/**
	 * One check box is shared by the toolbar built in getView(), by update() and by the grouping
	 * worker, and each of them changes its enabled or selected state.
	 */
	private final JCheckBox interModelGroupCheck = new JCheckBox();

	/**
	 * Constructs a plugin.
	 * 
	 * @throws IllegalStateException
	 *             When trying to make more than one instance. This is a singleton class.
	 */
	private SpaceGroupingPlugin()
	{
		// The constructor stores itself in instance, so getInstance() only has to call new, and a
		// second construction throws.
		if(null != instance)
		{
			throw new IllegalStateException("SpaceGroupingPlugin is a singleton");
		}
		instance = this;
	}

	/**
	 * Gets an instance of the plugin.
	 * 
	 * @return An instance.
	 */
	public static SpaceGroupingPlugin getInstance()
	{
		if(null == instance)
			new SpaceGroupingPlugin();

		return instance;
	}
	
	public CreateGroupsAction getCreateGroupsAction() {
		return createGroupsAction;
	}

	public static Classification getClassification()
	{
		return ClassificationPlugin.getInstance().getClassification("spaceGrouping");
	}

	public SpaceGroupingPluginPanel getPanel()
	{
		// Calling getView() here builds the whole view on first use, so this cast always sees the
		// panel that getView() installs.
		return (SpaceGroupingPluginPanel)getView().getViewPanel();
	}

	/**
	 * {@inheritDoc }
	 * 
	 */
	public void update(PluginStateChangedEvent event)
	{
		// This runs for every event before any type check, including events that later take no
		// branch at all.
		getCreateGroupsAction().reactToPluginEvent(event);
		// Space grouping panel stuff.
		if(event instanceof ModelHandlingPluginStateChangedEvent && event.getPlugin() == ProductModelHandlingPlugin.getInstance())
		{
			final ModelHandlingPluginStateEventTypes type = ((ModelHandlingPluginStateChangedEvent) event).getType();
			// MODEL_MODIFIED only refreshes the data and the card, while the control states below
			// are reset only on open or close.
			if(type.equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED) || type.equals(ModelHandlingPluginStateEventTypes.MODEL_OPENED)
					|| type.equals(ModelHandlingPluginStateEventTypes.MODEL_MODIFIED))
			{
				getPanel().updateData();
				this.selectCard();
			}
			if(type.equals(ModelHandlingPluginStateEventTypes.MODEL_CLOSED) || type.equals(ModelHandlingPluginStateEventTypes.MODEL_OPENED))
			{
				// Controls are enabled only while the "spaceGrouping" classification exists, which
				// may change along with the model.
				final boolean enabled = ClassificationPlugin.getInstance().getClassification("spaceGrouping") != null;
				this.showPreferencesAction.setEnabled(enabled);
				interModelGroupCheck.setEnabled(enabled);
				interModelGroupCheck.setSelected(this.isMultiModelGrouping());
			}
		}
		else if(event instanceof SpaceGroupingPluginStateChangedEvent)
		{
			final SpaceGroupingPluginStateChangedEvent spaceGroupingEvent = (SpaceGroupingPluginStateChangedEvent) event;
			final SpaceGroupingPluginStateEventTypes type = spaceGroupingEvent.getType();
			if(type.equals(SpaceGroupingPluginStateEventTypes.GROUPING_DONE))
			{
				this.getPanel().updateData();
			}
			else if(type.equals(SpaceGroupingPluginStateEventTypes.SPACE_TYPE_PROPERTY_CHANGED) || type.equals(SpaceGroupingPluginStateEventTypes.SPACE_IDENTIFIER_PROPERTY_CHANGED))
			{
				this.getPanel().repaint();
				return;
			}
		}
		// ---End space grouping stuff
		else if(event instanceof ClassificationPluginStateChangedEvent)
		{
			final ClassificationPluginStateChangedEvent classificationEvent = (ClassificationPluginStateChangedEvent) event;
			// The classification event type is a plain int code, not a typed constant.
			int type = classificationEvent.getType();

			// Only event type codes 1, 2 and 4 are handled here.
			if(type == 1
					|| type == 2
					|| type == 4)
			{
				// Only the first classification named "spaceGrouping" is acted on, because the
				// break below ends the loop.
				for(final Classification classification : classificationEvent.getClassifications())
				{
					if("spaceGrouping".equals(classification.getName()))
					{
						if(type == 1)
						{
							// Code 1 regroups and enables the controls; when started on the event
							// dispatch thread, the enabling can happen before grouping has
							// finished.
							createGroupsWithWorker();
							this.showPreferencesAction.setEnabled(true);
							this.interModelGroupCheck.setEnabled(true);
							this.interModelGroupCheck.setSelected(this.isMultiModelGrouping());
						}
						else if(type == 2)
						{
							this.showPreferencesAction.setEnabled(false);
							this.interModelGroupCheck.setEnabled(false);
							// Code 2 disables the controls first and then deletes the groups
							// directly, without a worker.
							this.createGroupsAction.deleteSpaceGroups();
						}
						else if(type == 4)
							this.getCreateGroupsAction().createSpaceGroups();
						// The card is refreshed after any of the three codes, but only when a
						// matching classification was found.
						this.selectCard();
						break; // Quit loop
					}
				}
			}
		}
		else if(event instanceof CadPluginStateChangedEvent)
		{
			final CadPluginStateChangedEvent cadEvent = (CadPluginStateChangedEvent) event;
			if(cadEvent.getType() == CadPluginStateEventTypes.IMPORT_ENDED)
			{
				final Classification spaceClassification = ClassificationPlugin.getInstance().getClassification("spaceGrouping");
				if(spaceClassification != null)
				{
					final Object[] params = cadEvent.getParams();
					// params[1] is used only when the array has at least two entries and that
					// entry is an ArrayList; otherwise no regrouping happens.
					if(params != null && params.length > 1 && params[1] instanceof ArrayList<?>)
					{
						final ArrayList<?> editPart = (ArrayList<?>) params[1];
						for(final Object o : editPart)
						{
							// The first SModel that contains an SSpace triggers one regroup, and
							// the break keeps several such models from starting several workers.
							if(o instanceof SModel && ((SModel)o).find(SSpace.class) != null)
							{
								// Refresh the grouping in case we got some spaces.
								createGroupsWithWorker();
								break;
							}
						}
					}
				}
				// The card is refreshed after every finished import, even when no classification
				// is loaded.
				this.selectCard();
			}
		}
	}

	/**
	 * Changes the space group plugin view card according to the model/classification state.
	 */
	private void selectCard()
	{
		// The card is "NO_MODEL" without a model, "CLASSIFICATION_NOT_LOADED" with a model but no
		// classification, and "MODEL" when both are present.
		String card = "NO_MODEL";
		if(ProductModelHandlingPlugin.getInstance().isModel())
		{
			// Space grouping panel stuff.
			if(ClassificationPlugin.getInstance().getClassification("spaceGrouping") != null)
				card = "MODEL";
			else
				card = "CLASSIFICATION_NOT_LOADED";
		}
		else
			card = "NO_MODEL";
		this.getView().getViewPanel().showCard(card);
	}

	private void createGroupsWithWorker()
	{
		// construct() disables the inter-model check box while grouping runs, so the flag cannot
		// be toggled mid-run, and enables it again afterwards.
		final SwingWorker worker = new SwingWorker("Creating Space Groups")
		{
			public Object construct()
			{
				interModelGroupCheck.setEnabled(false);
				createGroupsAction.createSpaceGroups();
				interModelGroupCheck.setEnabled(true);
				return null;
			}
		};
		// On the event dispatch thread the worker is started with start(); on any other thread
		// construct() is called directly, so grouping runs in the caller's thread.
		if(SwingUtilities.isEventDispatchThread())
		{
			worker.start();
		}
		else
			worker.construct();
	}

	/**
	 * Returns the locale specific resources of this plugin.
	 * 
	 * @param locale
	 *            Locale to initialize the resources for.
	 */
	public ResourceBundle initResources(Locale locale) {

	    return ResourceBundle.getBundle(
	    		"com.renlerex.saf.plugins.spacegroupingplugin.res.SpaceGroupingPlugin", locale);

	} // initResources

	/**
	 * Nothing is released on exit.
	 */
	public void exit() throws PlugInExitException
	{
	}

	/**
	 * Action listener for inter-model grouping.
	 */
	private final class InterModelGroupCheckListener implements ActionListener
	{
		private final JCheckBox checkBox;

		/**
		 * Sole constructor.
		 *
		 * @param _checkBox
		 *            the inter-model grouping check box
		 */
		private InterModelGroupCheckListener(JCheckBox _checkBox)
		{
			this.checkBox = _checkBox;
			// The box stays disabled until update() enables it, which it does only once the
			// classification is present.
			this.checkBox.setEnabled(false);
		}

		/**
		 * Invoked when an action occurs. Toggle multi model grouping and update the space groups.
		 * 
		 * @see ActionListener
		 * 
		 * @param e
		 *            the action event
		 */
		public void actionPerformed(ActionEvent e)
		{
			// The flag is written into the classification first, so the regroup that follows reads
			// the new value through isMultiModelGrouping().
			setMultiModelGrouping(this.checkBox.isSelected());
			createGroupsWithWorker();
		}
	}

	/**
	 * Gets the view.
	 * 
	 * @return the view.
	 */
	public DefaultView getView()
	{
		// The first call builds the view, panel and toolbar; later calls return the same view.
		if(view == null)
		{
			// Get the icon
			String viewName = getResources().getString("SpaceGroupingView.NAME");
			ImageIcon icon = new ImageIcon(SpaceGroupingPlugin.class
					.getResource(getResources().getString("SpaceGroupingView.SMALL_ICON")));
			view = new DefaultView("SPACE_GROUPING_PLUGIN_VIEW", viewName,
					1);
			view.setIcon(icon);

			SpaceGroupingPluginPanel panel = new SpaceGroupingPluginPanel(this.view, this);
			this.view.setViewPanel(panel);

			// The check box is set to the current flag when the view is built, and update() sets
			// it again on model and classification changes.
			this.interModelGroupCheck.setSelected(this.isMultiModelGrouping());

			// Create toolbar
			DefaultViewToolBar toolbar = new DefaultViewToolBar("");
			// Action: set up inter model grouping
			this.interModelGroupCheck.setText(getResources().getString("Inter_Model_Grouping.NAME"));
			this.interModelGroupCheck.setToolTipText(getResources().getString(
					"Inter_Model_Grouping.SHORT_DESCRITPION"));
			toolbar.add(this.interModelGroupCheck);
			// Constructing the listener also disables the check box.
			this.interModelGroupCheck.addActionListener(new InterModelGroupCheckListener(
					this.interModelGroupCheck));
			// Action: show preferences
			toolbar.add(this.showPreferencesAction);
			// Actions: set the the selected spaces selection state
			toolbar.addSeparator();
			// These three selection actions come from the panel, so the panel must be created
			// before the toolbar.
			toolbar.add(panel.getAddToSelectionAction());
			toolbar.add(panel.getRemoveFromSelectionAction());
			toolbar.add(panel.getSetToSelectionAction());

			// Set toolbar to view.
			this.view.setToolBar(toolbar);
		}
		return view;
	}
	
	public ShowPreferencesAction getShowPreferencesAction() {
		return showPreferencesAction;
	}

	/**
	 * @param enabled a value indicating whether grouping is done between models
	 */
	public void setMultiModelGrouping(boolean enabled)
	{
		final Classification classification = SpaceGroupingPlugin.getClassification();
		// With no classification loaded the call is ignored, and isMultiModelGrouping() then
		// returns the system-property default.
		if(classification != null)
			classification.setClassificationProperty("MULTI_MODEL_GROUPING",enabled ? Boolean.TRUE : Boolean.FALSE);
	}
	/**
	 * @return a value indicating whether grouping is done between models
	 */
	public boolean isMultiModelGrouping() {
		final Classification classification = SpaceGroupingPlugin.getClassification();
		if(classification != null)
		{
			final Object prob = classification.getClassificationProperty("MULTI_MODEL_GROUPING");
			// A stored Boolean.TRUE gives true and any other non-null value gives false; only a
			// missing property falls back to the default.
			if(prob != null)
				return Boolean.TRUE.equals(prob);
		}
		return MULTI_MODEL_GROUPING_DEFAULT;
	}

}
