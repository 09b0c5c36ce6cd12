package com.renlerex.saf.plugins.itoplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginBusyStateChangedEvent;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.resource.RecentResource;
import com.renlerex.saf.core.ui.PluginTaskDialog;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.util.reporting.AbstractExcelReport;
import com.renlerex.saf.plugins.analyticsplugin.AnalyticsPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ComponentTypeColumn;
import com.renlerex.saf.plugins.itoplugin.data.CountColumn;
import com.renlerex.saf.plugins.itoplugin.data.CustomColorColumn;
import com.renlerex.saf.plugins.itoplugin.data.IdentificationTypeColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoModel;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.report.ItoReport;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View of the information takeoff plugin.
 */
public final class ItoView extends DefaultView implements PlugInStateChangedListener
    {
    private static final Logger LOG = LoggerFactory.getLogger(ItoView.class);

	/**
	 * Defines how ITO table should be updated after update has been requested 
	 */
	public enum UpdateStyle 
		{
		/**
		 * Removes all rows from the ITO settings, collects new ones and 
		 * collects all the data needed for updating the values of the 
		 * table rows.
		 */
		REBUILD,
		
		/** 
		 * Removes all rows from the ITO settings, collects new ones and 
		 * collects all the data needed for updating the values of the 
		 * table rows and visualizes the items in the model.
		 */
		REBUILD_AND_VISUALIZE,
		
		/** 
		 * Removes the rows from the ITO settings, so the table will be empty.
		 */
		CLEAR,
		
		/**
		 * Repaints the table and visualize it in 3D.
		 */
		REPAINT_AND_VISUALIZE,
		
		/**
		 * Repaints the table but does not visualize it in 3D.
		 */
		REPAINT_NO_VISUALIZATION,
		
		/**
		 * Disables the table while updating and repaints it afterwards.
		 */
		REPAINT_VISUALIZE_ALL_NOT_IN_SYNC,
		}

	// action which updates shown table with the components from the basket
    private final UpdateTableAction updateTableFromSelectionBasketAction = new UpdateTableAction(
        "UpdateTableFromSelectionBasketAction",
        "UpdateTableFromSelectionBasketAction.Notification",
        true,
        false);
    
	// action which updates shown table with all the components from the model
    private final UpdateTableAction updateTableWithAllAction = new UpdateTableAction(
        "UpdateTableWithAllAction",
        "UpdateTableWithAllAction.Notification",
        false,
        false);
    
    private final UpdateTableAction updateAllTablesWithAllAction = new UpdateTableAction(
            "UpdateAllTablesWithAllAction",
            "UpdateAllTablesWithAllAction.Notification",
            false,
            true);
    
	// action which generates report from shown table
    private final ReportTableAction reportTableAction = new ReportTableAction();

  
    // action which adds components from shown table to the selection basket
    private final AddRowsToSelectionAction addRowsToSelectionAction = new AddRowsToSelectionAction();

	// action which creates new ito settings object
    private final NewItoSettingsAction newAction = new NewItoSettingsAction();
    
    // action which removes components from shown table from the selection basket
    private final RemoveRowsFromSelectionAction removeRowsFromSelectionAction = new RemoveRowsFromSelectionAction();

    // action which overrides components in the selection basket with those of currently shown component table
    private final SetRowsToSelectionAction setRowsToSelectionAction = new SetRowsToSelectionAction();

    // action which opens up a dialog for editing ItoSettings
    private final EditItoSettingsAction editAction = new EditItoSettingsAction();
    
    // the main panel
    private final ItoPanel itoPanel;

    // the toolbar
    private final ItoToolBar toolbar = new ItoToolBar(this);


    /*
     * Constructor.
     */
    public ItoView(ItoPlugin itoPlugin)
        {
        super("ITO_PLUGIN_VIEW", itoPlugin.getString("ItoPlugin.NAME"), 0);

        // Icon
        ImageIcon icon = new ImageIcon(ItoPlugin.class.getResource(
                            itoPlugin.getString("ItoPlugin.SMALL_ICON")));
        setIcon(icon);

        itoPanel = new ItoPanel(this);
        setViewPanel(itoPanel);
        
        setToolBar(toolbar);
        }

    
    public void updateTaskPanel(final boolean showTodoList)
        {
        // Viewer sessions never get plugin tasks.
        if (!Session.isViewer())
    		{
    		// Tasks are collected on the calling thread. Only the perspective call is deferred to
    		// the event thread, and it is skipped when no perspective exists yet.
    		final ArrayList<PluginTask> tasks = new ArrayList<>();
    		
    		for (ItoSettings p : ItoPlugin.getInstance().getModels())
    			{
                tasks.addAll(p.getPluginTasks());
    			}
	    	
	        SwingUtilities.invokeLater(new Runnable()
	            {
	            @Override
	            public void run()
	                {
	                Perspective perspective = Application.getApplication().getPerspective();
	                if (perspective != null)
		                {
	                    // With showTodoList set, the task window is shown only when some task is
	                    // incomplete. Otherwise the tasks are just registered.
	                    if (showTodoList)
	                        perspective.showPluginTaskWindowIfIncompleteTasks(ItoPlugin.getInstance(), tasks, ItoView.this);
	                    else
	                        perspective.setPluginTasks(ItoPlugin.getInstance(), tasks);
                        }
	                }
	            });
	
            }
        
        }
    
    
    /*
     * Updates enabled status of table dependant action according to current state.
     */
    public void updateActions()
        {
        
    	ItoSettings itoSettings = ItoPlugin.getInstance().getCurrentModel();
		SModel sModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		boolean busy = ItoPlugin.getInstance().isBusy();

		// Table updates need both settings and a loaded model, and are blocked while the plugin is
		// busy.
		boolean enabled = itoSettings != null && sModel != null && !busy;
		
		boolean inSync = itoSettings != null && itoSettings.isInSync();
		
		// Editing and creating settings do not need a loaded model.
		editAction.setEnabled(itoSettings != null && !busy);
		newAction.setEnabled(!busy);
        
        updateAllTablesWithAllAction.setEnabledIfNotCancelState(enabled);
		updateTableFromSelectionBasketAction.setEnabledIfNotCancelState(enabled);
        updateTableWithAllAction.setEnabledIfNotCancelState(enabled);
        // The short-circuit on enabled guarantees itoSettings is non-null before getRows is read.
        // A report needs at least one row and settings that are in sync.
        reportTableAction.setEnabled(enabled && itoSettings.getRows().length > 0 && inSync);
        toolbar.update();
        
        updateTaskPanel(true);
        }
    
    
    
    
    /* 
     * Updates all tables to match the model contents.
     */
    private SwingWorker updateAll()
        {        

        updateActions();
        itoPanel.update();
        
        final ItoPlugin plugin = ItoPlugin.getInstance();
        SwingWorker worker = new SwingWorker("Information Takeoff")
            {
            @Override
            public Object construct() 
                {
            	for (ItoSettings itoSettings : plugin.getModels())
            		{
            		// A takeoff of all settings always uses every component, replacing any earlier
            		// selection-based choice.
            		itoSettings.setUpdateFromSelection(false);
                    ItoPlugin.getInstance().setBusy(true);
                    try 
	                    {
	                    itoSettings.update(true);
                        }
                    catch (InterruptedException e) 
                        {
                        // An interrupt stops the loop, so the remaining settings are not updated.
                        // The null result also makes finished() skip the empty-table message.
                        return null;
                        }
            		}
                return Integer.valueOf(1);
                }
            
            @Override
            public void finished()
                {
                // Only the current settings' table is refreshed and visualized, even though every
                // settings object was updated.
                itoPanel.getTable().update(plugin.getCurrentModel());
                updateAllTablesWithAllAction.setCancelActionState(false);
                updateActions();
                itoPanel.getTable().visualize(false, false);
                
                // The message is shown at most once, because of the break, even when several
                // settings have no rows. It only appears after a run that was not interrupted.
                if (getValue() != null)
                	{
                	for (ItoSettings itoSettings : ItoPlugin.getInstance().getModels())
                		{
                		if ( itoSettings.getRows().length == 0 )
		                	{
		    				String dialogTitle = ItoPlugin.getInstance().getString("ItoSettings.NoComponents.Title");
		    				String dialogText = ItoPlugin.getInstance().getString("ItoView.NoMatchingComponentsInModelInSomeITO");
		    				JOptionPane.showMessageDialog(ItoPlugin.getInstance().getView().getViewPanel(), dialogText,
		    						dialogTitle, JOptionPane.INFORMATION_MESSAGE);
		    				break;
		                	}
                		}
                	}
                // Busy is set on the worker thread for each settings object and cleared only here,
                // once all settings have been processed or the run was interrupted.
                ItoPlugin.getInstance().setBusy(false);
                }
            };          
        worker.start();
        return worker;
        }    
    
    /* 
     * Updates the table of the given settings in the way specified by the update style,
     * adding the settings to the ITO model if they are not in one yet.
     */
    private SwingWorker update(ItoSettings itoSettings, UpdateStyle updateStyle, boolean updateFromSelection)
        {
        final ItoPlugin plugin = ItoPlugin.getInstance();
        if (itoSettings != null)
            {
            // This flag is stored on the settings, so later updates reuse it until it is set
            // again. A full update of all settings resets it to false.
            itoSettings.setUpdateFromSelection(updateFromSelection);
            // Settings not yet held by an ItoModel are added to the plugin's model and made active
            // before the update, so the update and table operate on settings that belong to the
            // model.
            if (itoSettings.getModel() == null)
                {
                ItoModel itoModel = plugin.getItoModel();
                itoModel.add(itoSettings);
                itoModel.setActiveSettings(itoSettings);
                }                
            }
        return update(itoSettings,updateStyle);
        }
        
    
    public void update(UpdateStyle updateStyle)
        {
    	ItoSettings currentItoSetting = ItoPlugin.getInstance().getCurrentModel();
        // Without current settings no worker is started, and only the panel is refreshed.
        if (currentItoSetting != null)
            {
            update(currentItoSetting, updateStyle);
            }
        else
            {
            itoPanel.update();
            }
        }
    
    /* 
     * Updates the table of the given settings in the way specified by the update style.
     */
    public SwingWorker update(final ItoSettings itoSettings, final UpdateStyle updateStyle)
        {

        updateActions();
        itoPanel.update();
        
        SwingWorker worker = new SwingWorker("Information Takeoff")
            {
            @Override
            public Object construct() 
                {
            	if ( itoSettings != null )
            		{
	                if (updateStyle == UpdateStyle.REBUILD || updateStyle == UpdateStyle.REBUILD_AND_VISUALIZE)
		                {
		                // Busy is raised only for the rebuild styles. The runnable below clears it
		                // for every style.
		                ItoPlugin.getInstance().setBusy(true);
	                    try
	                        {
	                        itoSettings.update(false);
	                        }
	                    catch (InterruptedException e)
	                       	{
	                       	//clear the table if update was
	                       	//cancelled
	                       	itoSettings.removeRows();
	                       	}
		                }
	                else if (updateStyle == UpdateStyle.CLEAR)
		                {
		                itoSettings.removeRows();
		                }
	                else if (updateStyle == UpdateStyle.REPAINT_VISUALIZE_ALL_NOT_IN_SYNC)
		                {
		                // The table stays disabled until the table update below re-enables it.
		                itoPanel.getTable().setEnabled(false);
		                }
            		}
                
                // Table, action and visualization updates are posted to the event thread so they
                // run after the worker's own step. The worker's result is always null.
                SwingUtilities.invokeLater(new Runnable()
                    {

                    @Override
                    public void run()
                        {
	                    itoPanel.getTable().update(itoSettings);
	                    updateTableWithAllAction.setCancelActionState(false);
	                    updateTableFromSelectionBasketAction.setCancelActionState(false);
	                    updateActions();
	                    
	                    if (updateStyle == UpdateStyle.REBUILD_AND_VISUALIZE || updateStyle == UpdateStyle.REPAINT_AND_VISUALIZE)
			                {
		                	itoPanel.getTable().visualize(false, false);
			                }
	                    else if (updateStyle == UpdateStyle.REPAINT_VISUALIZE_ALL_NOT_IN_SYNC)
			                {
		                	itoPanel.getTable().repaint();
			                }
	                    ItoPlugin.getInstance().setBusy(false);
                        }
                    });
                
                return null;
                }
            
            
            };          
        worker.start();
        
        return worker;
        }    
    
    
    /*
     * Enables actions on/off.
     */
    void enableActions(boolean enable)
        {
        setRowsToSelectionAction.setEnabled(enable);
        addRowsToSelectionAction.setEnabled(enable);
        removeRowsFromSelectionAction.setEnabled(enable);
        }
    
    
    /* 
     * Returns the action which updates shown table with the components from the selection basket.
     */
    Action getUpdateTableFromSelectionBasketAction()
        {
        return updateTableFromSelectionBasketAction;
        }


    /* 
     * Returns the action which updates shown table with all components from the model.
     */
    Action getUpdateTableWithAllAction()
        {
        return updateTableWithAllAction;
        }
    
    
    /*
     * Returns the action which updates all ITOs
     */
    Action getUpdateAllTablesWithAllAction()
	    {
	    return updateAllTablesWithAllAction;
	    }

    /* 
     * Returns the action which generates report from shown table.
     */
    ReportTableAction getReportTableAction()
        {
        return reportTableAction;
        }


    /*
     * Returns the action which adds components from shown table to the selection basket.
     */    
    AddRowsToSelectionAction getAddRowsToSelectionAction()
        {
        return addRowsToSelectionAction;
        }


    /* 
     * Returns the action which removes components from shown table from the selection basket.
     */
    RemoveRowsFromSelectionAction getRemoveRowsFromSelectionAction()
        {
        return removeRowsFromSelectionAction;
        }


    /*
     * Returns the action which overrides components in selection basket with those shown in table.
     */
    Action getSetRowsToSelectionAction()
        {
        return setRowsToSelectionAction;
        }    


    /* 
     * Returns the action which creates new ito settings object.
     */
    NewItoSettingsAction getNewAction() 
    	{
    	return newAction;
    	}

    
    /* 
     * Returns the action which opens up EditItoSettings dialog.
     */
    EditItoSettingsAction getEditAction() 
    	{
    	return editAction;
    	}    

    
    @Override
	public void plugInChanged(PluginStateChangedEvent changeEvent)
		{
		// Plugin state changes are passed on so the perspective refreshes its plugin task display.
		Application.getApplication().getPerspective().updatePluginTasks(changeEvent);
		}
	
    
	/**
	 * Overides components in selection basket with those listed in table rows.
	 */
	private final class SetRowsToSelectionAction extends SetToSelectionAction
		{
		private static final long serialVersionUID = 1L;

		/*
		 * Creates action instance.
		 */
		private SetRowsToSelectionAction()
			{
			
			}
		
		@Override
		public Collection getIncrement()
			{
			// The selection actions all act on the components of the table's selected rows.
			return itoPanel.getTable().getSelectedComponents();
			}
        }
	
	
    /**
     * Adds table's selected components to selection basket.
     */
    private final class AddRowsToSelectionAction extends AddToSelectionAction
        {
        private static final long serialVersionUID = 1L;
    
        /*
         * Creates action instance.
         */
        private AddRowsToSelectionAction()
            {
            
            }
    
        @Override
        public Collection getIncrement()
            {
            return itoPanel.getTable().getSelectedComponents();
            }
        }
    
    
	/**
     * Removes components of selected rows from selection basket.
     */
    private final class RemoveRowsFromSelectionAction extends RemoveFromSelectionAction
        {
        private static final long serialVersionUID = 1L;

        /*
         * Creates action instance.
         */
        private RemoveRowsFromSelectionAction()
            {
            
            }
    
        @Override
        public Collection getIncrement()
            {
            return itoPanel.getTable().getSelectedComponents();
            }
        }
	
       
    /**
     * This action updates the table(s) with the components obtained by the current settings.
     */
    private final class UpdateTableAction extends AbstractSafAction
        {
    	private static final String TAKEOFF_EVENT_NAME = "RUN_TAKEOFF_DURATION";
	
    	private static final long serialVersionUID = 1L;

    	
        private final String notificationKey;
        private final boolean useSelection;
        private final boolean takeoffAllITOs;
    	
    	// true in case updating of the table was just started, in which case action sows a stop-icon
    	private boolean cancelActionState = false;
    	// the thread running the updating of the table       
    	private SwingWorker swingWorker = null;
    	// stop-icon and relevant information
        private Icon cancelIcon; 
        private String shortNameCancel;
        private String shortName;
        private Icon defaultIcon;

    	private final class TakeoffAnywayAction extends AbstractSafAction
        	{
        	private static final long serialVersionUID = 1L;

        	private TakeoffAnywayAction()
        		{
                super("TakeoffAnywayAction", ItoPlugin.getInstance().getResources(), 1);
        		setEnabled(true);
        		}
        	
        	@Override
        	public void performAction(ActionEvent e)
	        	{
	    		// The takeoff starts before the dialog window is hidden.
	    		UpdateTableAction.this.takeoff(e);
	    		
	            getWindowComponentFromEvent(e).setVisible(false);
	    		}
        	
        	}
    	
    	private final TakeoffAnywayAction takeoffAnywayAction = new TakeoffAnywayAction();

		private void takeoff(ActionEvent e)
			{
			ItoPlugin itoPlugin = ItoPlugin.getInstance();
			itoPlugin.firePlugInStateChangedEvent(new PluginBusyStateChangedEvent(e, itoPlugin, true));
			// Switching to the cancel state before the worker starts lets a click during the
			// update reach the interrupt branch.
			this.setCancelActionState(true);
			final long startTimems = System.currentTimeMillis();
			if ( takeoffAllITOs )
				{
				try {
					swingWorker = updateAll();
					
					List<String> names = new ArrayList<>();
					for ( ItoSettings model: itoPlugin.getModels() ) 
						{
						names.add( model.getName() );
						}
					// The notification text gets the names of all settings joined with ", ", for
					// example "A, B".
					String info = itoPlugin.getString( notificationKey, StringUtils.join( names, ", " ));
					Application.getApplication().getStatus().setInfoText( info );
					} 
				catch (Exception ex) 
					{
					AnalyticsPlugin.getInstance().track (this.getClass().getSimpleName(), "takeoff", ex );
					LOG.error("Error in take of All ITOs " + ex );
					}
				finally 
					{
	                itoPlugin.firePlugInStateChangedEvent(new PluginBusyStateChangedEvent(e, itoPlugin, false)); 
	                }
				}
			else
				{
				ItoSettings currentModel = ItoPlugin.getInstance().getCurrentModel();
				if ( currentModel != null ) 
					{
					try
						{
						// start the thread which updates creates the rows of the table  
						swingWorker = update(currentModel, UpdateStyle.REBUILD_AND_VISUALIZE, useSelection);
						
						// This reads the current settings again for the status text, after the
						// update may have added them to the model.
						String info = itoPlugin.getString( notificationKey, itoPlugin.getCurrentModel().getName());
						Application.getApplication().getStatus().setInfoText( info );
						}
					catch( Exception ex )
						{
						AnalyticsPlugin.getInstance().track (this.getClass().getSimpleName(), "takeoff", ex );
						LOG.error("Error in take of ITO " + ex );
						}
					finally 
						{
						itoPlugin.firePlugInStateChangedEvent(new PluginBusyStateChangedEvent(e, itoPlugin, false));
						}
					}
				}
			// The update runs on a SwingWorker, so this duration covers only starting the worker
			// and setting the status text, not the takeoff itself. For the same reason, the
			// busy-false event in the finally blocks fires right after the worker starts.
			long timeTakenms = System.currentTimeMillis()-startTimems;
			AnalyticsPlugin.getInstance().track(TAKEOFF_EVENT_NAME,"Execution times", timeTakenms);
			}
    	

    	/*
    	 * Creates action object.
    	 */
    	private UpdateTableAction(String key, String notificationKey, boolean useSelection, boolean takeoffAllITOs)
    		{
            super(key, ItoPlugin.getInstance().getResources(), 1);
            this.notificationKey = notificationKey;
            this.useSelection = useSelection;
            this.takeoffAllITOs = takeoffAllITOs;
            
            ResourceBundle res = ItoPlugin.getInstance().getResources();
            cancelIcon = new ImageIcon(UpdateTableAction.class.getResource(res.getString("StopUpdateTable.SMALL_ICON")));
            shortNameCancel = res.getString("StopUpdateTable.NAME");
    		// The resource-based name and icon are saved after super has set them, so
    		// setCancelActionState(false) can restore them after the stop state.
    		this.shortName = (String) this.getValue(NAME);
            defaultIcon = (Icon) this.getValue(SMALL_ICON);
    		}

    	
    	/*
    	 * Switches the icon to cancel icon or back again.
    	 */
    	void setCancelActionState(boolean bCancel)
    		{
    		if( bCancel )
    			{
    			cancelActionState = true;
    			this.putValue(SMALL_ICON, cancelIcon);
    			this.putValue(NAME, shortNameCancel);
    			}
    		else
    			{
    			cancelActionState = false;
    			this.putValue(SMALL_ICON, defaultIcon);
    			this.putValue(NAME, shortName);
    			}
    		}

    	/*
    	 * Enables action only if it is not in the "cancel" state.
    	 */
    	public void setEnabledIfNotCancelState(boolean bEnable)
    		{
    		// While the action shows the stop icon, it must stay clickable so the user can cancel.
    		// updateActions therefore cannot disable it until setCancelActionState(false) has run.
    		if( !cancelActionState )
    			{
    			setEnabled(bEnable);
    			}
    		}
    	
    	/*
         * Updates model table with result obtained from shown components.
         */        
        @Override
        public void performAction(ActionEvent e)
            {
    		// A second click while a takeoff runs acts as the stop button. It interrupts the
    		// running worker and returns without starting a new takeoff. The action is disabled so
    		// it cannot be clicked again before the worker's completion code resets the cancel
    		// state and updateActions re-enables it.
    		if( swingWorker != null && cancelActionState )
        		{
        		// If the updating thread is running, interrupt it.
        		setEnabled(false);
        		swingWorker.interrupt();
        		return;
        		}
            
            /* Fetch current plugin tasks so that they are set so they can be displayed
               in the plugin task pane after closing dialog below. */
			Perspective perspective = Application.getApplication().getPerspective();
			ItoPlugin plugin = ItoPlugin.getInstance();
			// Only tasks that both the perspective lists for this plugin and the current settings
			// own are counted. Tasks belonging to other settings never block this takeoff.
			HashSet<PluginTask> taskSet = new HashSet<>(perspective.getPluginTasks(plugin,true));
			List<PluginTask> currentTasks = ItoPlugin.getInstance().getCurrentModel().getPluginTasks();
			taskSet.retainAll(currentTasks);
			int nTasksInComplete = 0;
			for (PluginTask pluginTask : taskSet)
				{
				if ( !pluginTask.isComplete() )
					{
					nTasksInComplete++;
					}
				}
			// With no incomplete tasks, the takeoff starts at once. Otherwise a dialog lists the
			// tasks and offers takeoffAnywayAction, which starts the same takeoff and then hides
			// the dialog. For example, 3 shared tasks with 1 incomplete give the description
			// arguments 2 and 3.
			if ( nTasksInComplete == 0 )
				{
				takeoff(e);
				}
			else
				{
				int nTasksComplete = taskSet.size() - nTasksInComplete;
				String description = plugin.getString("UpdateTable.PluginTaskDialog.DESCRIPTION", nTasksComplete, taskSet.size() );
				// The dialog's takeoff button shows the same icon as this action.
				takeoffAnywayAction.putValue(SMALL_ICON, this.getValue(SMALL_ICON));
				PluginTaskDialog dialog = new PluginTaskDialog(
						getWindowComponentFromEvent(e), description, taskSet, takeoffAnywayAction);
                Ui.centerInContainer(dialog, plugin.getView().getViewPanel());
                dialog.setVisible(true);
				
				}
			}
        }
    
    
    /**
     * Generates report from shown table.
     */
    private final class ReportTableAction extends AbstractSafAction
        {
        private static final long serialVersionUID = 1L;

        
        /*
         * Creates action object. 
         */
        private ReportTableAction()
            {
            super("ReportTableAction", ItoPlugin.getInstance().getResources(), 1);          
            }
        
        
        /*
         * Opens report selection dialog, and if okay was pressed... creates a report according to
         * report file setup.
         */
        @Override
        public void performAction(ActionEvent e)
            {
        	ItoReportDialog dialog = new ItoReportDialog( ItoPlugin.getInstance().getCurrentModel() );
            
            Ui.centerInContainer(dialog, getViewPanel());
            dialog.setVisible(true);
            
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
                {
                createReport(dialog);
                }
            }


        /*
         * Creates a report, from a template or plain, according to setup in dialog.
         */
        protected void createReport(ItoReportDialog dlg)
            {
            // Get a mark that the report is up-to-date.
            File reportFile = dlg.getReportFile();
            
            ItoPlugin itoPlugin = ItoPlugin.getInstance();
            // The model is marked unmodified and the reporting folder remembered before the report
            // is written. Both still apply when the template cannot be read.
            itoPlugin.setModelModified(false);
            itoPlugin.setLastReportingFolder(reportFile.getParentFile());
            
            String reportTitle = dlg.getReportTitle();
            ItoSettings itoSettings = dlg.getSettings();
            itoSettings.setReportTitle(reportTitle);
            if (dlg.isUseTemplate())
                {
                Resource templateR = itoSettings.getTemplateResource();
                
                if (templateR != null)
                    {
                    ItoReport itoReport = null;
                        
                    try 
                        {
                        InputStream templateInputStream = templateR.getInputStream();
                        String templateLocation = templateR.getName();

                        itoReport = ItoReport.readTemplate(getViewPanel(), templateLocation, templateInputStream, itoSettings); 
                        }
                    catch (IOException e) 
                        {
                        e.printStackTrace();
                        }
                    // A null template or a failed template read means no file is saved and no
                    // recent resource is recorded.
                    if (itoReport != null)
                        {
                        itoReport.writeTemplateFields();
                        itoReport.save(getViewPanel(), reportFile, true);
                        
                        final String resourceType = ResourceType.InformationTakeoffTemplate.name();
                        // The template is recorded as recently used only after the report from it
                        // has been saved.
                        RecentResource.addRecentResources(resourceType, 0, templateR);
                        }
                    }
                }
            else
                {
                // An xls report file gets the xls format. Any other name gets xlsx.
                ItoReport itoReport = new ItoReport(itoSettings, FileTypeFilter.isXls(dlg.getReportFile()) ? AbstractExcelReport.Format.xls : AbstractExcelReport.Format.xlsx);
                itoReport.writePlainReport();
                itoReport.save(getViewPanel(), reportFile, true); 
                }
            }
        
        }
    
    
   /**
    * Opens up a dialog for editing the current ItoSettings.
    */
   private final class EditItoSettingsAction extends AbstractSafAction
        {
        private static final long serialVersionUID = 1L;
   
        
 	   /*
		 * Creates action object. 
		 */
		private EditItoSettingsAction()
	    	{
	        super("EditItoSettingsAction", ItoPlugin.getInstance().getResources(), 1);
	        ItoSettings itoSettings = ItoPlugin.getInstance().getCurrentModel();
	        // This enabled state reflects only the settings present at construction. Afterwards,
	        // updateActions keeps it current.
	        setEnabled(itoSettings != null);
	    	}
	
	    
		/*
		 * Fires Ito settings editing dialog for modifying the current ito settings .
		 */
		@Override
	    public void performAction(ActionEvent e)
		    {
	    	ItoPlugin itoPlugin = ItoPlugin.getInstance();
	        ItoSettings itoSettings = itoPlugin.getCurrentModel();
	        ItoSettingsDialog dlg = new ItoSettingsDialog(itoSettings);
	        Ui.centerInContainer(dlg, itoPlugin.getView().getViewPanel());
	        dlg.setVisible(true);
	        
	        if (dlg.getButton() == OkCancelDialog.OK_BUTTON)
	            {
	            // Since model has changed, the table needs to be reset:
	        	ItoPlugin.getInstance().getView().update(itoSettings,UpdateStyle.CLEAR);
	        	itoPlugin.setModelModified(false);
	            }        	
		    }

        }

    
    /**
     * Opens up a new ItoSettings creation dialog
     */
    private final class NewItoSettingsAction extends AbstractSafAction
        {
        private static final long serialVersionUID = 1L;

	    // number of the default ito name
	    private int nextItoNumber = 1;
	        
		/*
		 * Creates action object. 
		 */
	    private NewItoSettingsAction()
	        {
	        super("NewItoSettingsAction", ItoPlugin.getInstance().getResources(), 1);
	        setEnabled(true);
	        }
	    
	    
	    /*
	     * Fires new ito settings creation dialog and sets the newly created settings to ItoModel.
	     */
		@Override
	    public void performAction(ActionEvent e)
		    {
	    	ItoPlugin itoPlugin = ItoPlugin.getInstance();

	    	/* Create default ito settings */

	    	String itoSettingsName = itoPlugin.getString("NewItoSettingsAction.DefaultName",new Integer(nextItoNumber));	    	
	    	IdentificationTypeColumn identificationTypeColumn = new IdentificationTypeColumn(IdentificationType.TYPE);

	        // Create custom color column
	        CustomColorColumn ccc = new CustomColorColumn();
	        // The custom color column refers to the identification type column, so both columns
	        // are added to the same settings.
	        ccc.setReferredColumn(identificationTypeColumn);
	    	ItoSettings itoSettings = new ItoSettings(itoSettingsName);
	    	// These are the default columns of new settings, added in this order: component type,
	    	// identification type, count, custom color.
	    	itoSettings.addColumn(new ComponentTypeColumn());
	    	itoSettings.addColumn(identificationTypeColumn);
	    	itoSettings.addColumn(new CountColumn());
	    	itoSettings.addColumn(ccc);
	    	
	    	
	        ItoSettingsDialog dlg = new ItoSettingsDialog(itoSettings);
	        Ui.centerInContainer(dlg, itoPlugin.getView().getViewPanel());
	        dlg.setVisible(true);
	        
	        if (dlg.getButton() == OkCancelDialog.OK_BUTTON)
		        {
	        	// The counter only advances when the dialog is confirmed. A cancelled dialog
	        	// reuses the same default name number next time.
	        	nextItoNumber++;
		        
		        // Mark as current model
		        itoPlugin.setCurrentModel(itoSettings);
		        itoPlugin.firePlugInStateChangedEvent(
		        		new ModelHandlingPluginStateChangedEvent<ItoSettings>(
		        				this, itoPlugin, itoSettings, ModelHandlingPluginStateEventTypes.MODEL_CREATED));
		        }
		    }
        }
    
}
