/*
 * Shows a single-selection table of application entries (a name plus its DWG setting) on the left
 * and, on the right, the DwgApplicationSettingPanel of the selected row. The panel keeps its own
 * copy of the entry list and a map from each entry object to its settings panel. The add and
 * remove actions change the list, the map and the table model together. Selecting a row swaps the
 * right-hand panel and enables removal only for non-general entries. commit() has every settings
 * panel write its edits into its entry, then hands the list to DwgPlugin.
 */
package com.renlerex.saf.plugins.dwgplugin.ui;

import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.PluginSettingsPanel;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationName;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationNameAndSetting;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationSetting;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class DWGPluginSettingsPanel 
	extends PluginSettingsPanel 
	implements ListSelectionListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * Maps each application name and setting to its settings panel.
	 */
	private final HashMap<DwgApplicationNameAndSetting, DwgApplicationSettingPanel> applicationSettingMap;
	private JTable applicationTable = null;
	private JButton addApplicationButton = null;
	private JButton removeApplicationButton = null;
	private JPanel applicationSettingPanel = null;
	private JPanel applicationPanel = null;
	private JPanel addRemoveApplicationPanel = null;
	private final Vector<DwgApplicationNameAndSetting> namesAndSettings;
	
	public DWGPluginSettingsPanel( Vector<DwgApplicationNameAndSetting> namesAndSettings )
	{
		super();
		// Copies the caller's vector so that adding and removing entries does not change it; the
		// entry objects themselves are shared with the map built next.
		this.namesAndSettings = new Vector<>( namesAndSettings );
		applicationSettingMap = this.convertApplicationSettingMap( namesAndSettings );
		setName( DwgPlugin.getInstance().getString( "DWGPluginSettingsPanel.NAME" ) );
		// Must run after the list and map are set: the table is filled from namesAndSettings, and
		// the initial selection fires valueChanged, which reads the map.
		build();
	}
	
	
	private void build()
	{
		
		setLayout( new GridBagLayout() );
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.insets = new Insets( 0, 0, 0, 0 );
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		// The list column takes no extra width but all extra height; the settings column below
		// gets all extra width.
		gbc.weightx = 0;
		gbc.weighty = 1;
		
		this.add( this.getApplicationPanel(), gbc );
		
		gbc.gridx  = 1;
		gbc.weightx = 1;
		gbc.insets = new Insets( 0, 5, 0, 0 );
		this.add( this.getApplicationSettingPanel(), gbc );
		
		final ListSelectionModel selectionModel = this.getApplicationList().getSelectionModel();
		
		// Selecting row 0 fires valueChanged, so the first entry's settings are shown as soon as
		// the panel opens.
		selectionModel.addSelectionInterval( 0, 0 );
		
	}
	
	
	
	/**
	 * Built once on first call: a titled border, the add/remove button row at the top, and the
	 * scrollable table below it.
	 */
	private JPanel getApplicationPanel()
	{
		if ( this.applicationPanel == null )
		{
			this.applicationPanel = new JPanel( new GridBagLayout() );
			
			final String title = DwgPlugin.getInstance().getResources().getString( "DWGPluginSettingsPanel.Applications.TITLE" );
			
			this.applicationPanel.setBorder( BorderFactory.createTitledBorder( title ) );
			
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.insets = new Insets( 0, 0, 5, 0 );
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor = GridBagConstraints.NORTHEAST;
			
			this.applicationPanel.add( this.getAddRemoveApplicationPanel(), gbc );
			
			gbc.gridy  = 1;
			// Weight 1 lets the table take all leftover height, while the button row keeps its
			// preferred height.
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets( 0, 5, 5, 5 );
			
			this.applicationPanel.add( Ui.createScrollPane( this.getApplicationList() ), gbc );
			
		}
		
		return this.applicationPanel;
		
	}
	
	
	/**
	 * Places the two buttons side by side in one row with equal weight, so they share the width.
	 */
	private JPanel getAddRemoveApplicationPanel()
	{
		if ( this.addRemoveApplicationPanel == null )
		{
			this.addRemoveApplicationPanel = new JPanel( new GridBagLayout() );
			
			GridBagConstraints gbc = new GridBagConstraints();
			
			gbc.insets = new Insets( 0, 5, 5, 5 );
			gbc.gridx = 0;
			gbc.weightx = 0.1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			this.addRemoveApplicationPanel.add( this.getAddApplicationButton(), gbc );
			
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			
			this.addRemoveApplicationPanel.add( this.getRemoveApplicationButton(), gbc );
			
		}
		
		return this.addRemoveApplicationPanel;
	
	}
	
	
	private JButton getAddApplicationButton()
	{
		if ( this.addApplicationButton == null )
		{
			// The button takes its text and enabled state from the action; the remove action
			// starts disabled until valueChanged enables it.
			this.addApplicationButton = new JButton( new AddApplicatioAction() );
			
		}
		
		return this.addApplicationButton;
		
	}
	
	
	private JButton getRemoveApplicationButton()
	{
		if ( this.removeApplicationButton == null )
		{
			this.removeApplicationButton = new JButton( new RemoveApplicationAction() );
			
		}
		
		return this.removeApplicationButton;
		
	}
	
	
	private JPanel getApplicationSettingPanel()
	{
		if ( this.applicationSettingPanel == null )
		{
			this.applicationSettingPanel = new JPanel( new BorderLayout() );
			
			// A fixed preferred size means the layout reserves the same 500 by 300 area whichever
			// entry's panel is swapped in.
			final Dimension size = new Dimension( 500, 300 );
			
			this.applicationSettingPanel.setPreferredSize( size );
			
		}
		
		return this.applicationSettingPanel;
		
	}

	
	/**
	 * Returns null when no row is selected or the row's entry has no panel in the map.
	 */
	private DwgApplicationSettingPanel getSelectedSettingPanel()
	{
		final int row = this.getApplicationList().getSelectedRow();
		
		if ( row >= 0 )
		{
			final Object selected = this.getApplicationList().getValueAt( row, 0 );
			
			return this.applicationSettingMap.get( selected );
			
		}
		
		return null;
		
	}
	
	
	/**
	 * Built lazily; each row is a one-element Vector holding the entry object itself, so a cell
	 * value is the entry and not its text. Row order follows namesAndSettings, and the remove
	 * action depends on that.
	 */
	private JTable getApplicationList()
	{
		if ( this.applicationTable == null )
		{
			final Vector<Object> items = new Vector<>();
			
			for ( final DwgApplicationNameAndSetting key : this.namesAndSettings )
			{
				
				items.add( new Vector( Arrays.asList( key ) ) );
				
			}
			
			final DefaultTableModel tm = new ApplicationTableModel( items );
			
			this.applicationTable = new SafTable( tm );
			
			final ListSelectionModel selectionModel = this.applicationTable.getSelectionModel();
			
			selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			// This panel listens for selection changes so it can swap the right-hand settings
			// panel.
			selectionModel.addListSelectionListener( this );
			
		}
		
		return this.applicationTable;
		
	}
	
	
	/**
	 * Initializes the map between application names and settings panels.
	 */
	private HashMap<DwgApplicationNameAndSetting,DwgApplicationSettingPanel> convertApplicationSettingMap( 
			final Vector<DwgApplicationNameAndSetting> vector 
	)
	{
		final HashMap<DwgApplicationNameAndSetting,DwgApplicationSettingPanel> map 
			= new HashMap<>();
		
		for ( final DwgApplicationNameAndSetting app : vector )
		{
			
			final DwgApplicationSettingPanel panel 
				= new DwgApplicationSettingPanel( app );
			
			map.put( app, panel );
			
		}
		
		return map;
		
	}
	
	
	@Override
	public boolean commit() 
	{
		// Each panel writes its combo choice and mapping table into its entry's setting before the
		// list is handed over.
		for ( final DwgApplicationNameAndSetting application : this.applicationSettingMap.keySet() )
		{
			
			final DwgApplicationSettingPanel panel = this.applicationSettingMap.get( application );
			
			panel.commit();
			
		}
		
		// The list holds the same objects that were just updated, so the plugin receives the
		// committed settings along with any renames, additions and removals; the method then
		// always reports success.
		DwgPlugin.getInstance().setApplicationSettingMap( this.namesAndSettings );
		
		return true;
		
	}

	
	@Override
	public void valueChanged( ListSelectionEvent e )
	{
		// Skips the intermediate events sent while a selection is still changing and reacts only
		// to the final one.
		if ( !e.getValueIsAdjusting() )
		{
			
			// Clears the host first so that only one settings panel is ever shown at a time.
			this.getApplicationSettingPanel().removeAll();
			
			final int row = this.getApplicationList().getSelectedRow();
			
			final DwgApplicationSettingPanel selectedSettingPanel = this.getSelectedSettingPanel();
			
			if ( selectedSettingPanel != null )
			{
				
				this.getApplicationSettingPanel().add( selectedSettingPanel, BorderLayout.CENTER );
				
			}
			
			// Refreshes the host after its child was replaced, so the new panel appears without a
			// manual resize.
			this.getApplicationSettingPanel().updateUI();
			
			boolean enabled = false;
			
			// Removal is enabled only when a row with a panel is selected and its entry is not the
			// general one, which cannot be removed.
			if ( selectedSettingPanel != null )
			{
				
				final DwgApplicationNameAndSetting nameAndSetting 
					= (DwgApplicationNameAndSetting) this.getApplicationList().getValueAt( row, 0 );
				
				enabled = !nameAndSetting.getName().isGeneral();
				
			}
			
			this.getRemoveApplicationButton().getAction().setEnabled( enabled );
			
		}
		
	}
	
	
	/**
	 * Custom table model. This is responsible to renaming application names
	 * while keeping the settings.
	 *
	 */
	private class ApplicationTableModel
		extends DefaultTableModel
	{
		
		private static final long serialVersionUID = 1L;
		
		
		/**
		 * A single column whose header text comes from the plugin's resources; rows are the
		 * one-element vectors built in getApplicationList.
		 */
		public ApplicationTableModel( final Vector<Object> items  )
		{
			super( (Vector) items,
				   new Vector( Arrays.asList( new String[] {DwgPlugin.getInstance().getString( "DWGPluginSettingsPanel.ApplicationName" ) } )) );
			
		}
		
		
		/**
		 * An edited cell arrives as a String and is turned back into the entry object. Any other
		 * value is ignored, so the cell keeps its current entry.
		 */
		@Override
		public void setValueAt( Object value, int row, int column )
		{
			if ( value instanceof String )
			{
				
				final DwgApplicationNameAndSetting nameAndSetting =
					(DwgApplicationNameAndSetting) this.getValueAt( row, column );
					
				// Writing the unchanged entry back leaves the general entry's name as it was and
				// discards the typed text.
				if ( nameAndSetting.getName().isGeneral() )
				{
					// Can't change the name of general settings, 
					// do not allow update of the table column.
					
					super.setValueAt( nameAndSetting, row, column );
					
				}
				else
				{
					
					// Keep the settings when renaming, update the name.
					
					final DwgApplicationName newName = new DwgApplicationName( value.toString() );
					
					// Renames the existing object in place, so its setting and its map panel stay
					// attached to it.
					nameAndSetting.setName( newName );
					
					super.setValueAt( nameAndSetting, row, column );
					
					// Refresh the border of the settings panel to display the new name.
					
					DwgApplicationSettingPanel panel
						= DWGPluginSettingsPanel.this.getSelectedSettingPanel();
					
					if ( panel != null )
					{
						
						panel.updateBorder();
						
					}
						
				}
				
			}
			
		}
		
	}
	
	
	/**
	 * Action for adding new application settings
	 *
	 */
	private class AddApplicatioAction
		extends AbstractSafAction
	{

		private static final long serialVersionUID = 1L;


		AddApplicatioAction()
		{
			super( "DWGPluginSettingsPanel.AddApplicatioAction", DwgPlugin.getInstance().getResources(), 0 );
			
			this.setEnabled( true );
			
		}
		
		
		/**
		 * Offers the current model's application name as a default, trims the user's answer, and
		 * ignores a cancelled or blank result. Otherwise it creates an entry with default settings
		 * and its panel, registers it in the map, the list and the table, and selects the new row.
		 */
		@Override
		public void performAction( ActionEvent e )
		{
			final String title = DwgPlugin.getInstance().getString( "DWGPluginSettingsPanel.AddApplicatioAction.SHORT_DESCRIPTION" );
			final String message = DwgPlugin.getInstance().getString( "DWGPluginSettingsPanel.ApplicationName" );
			
			SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
			
			String appName  = "";
			
			if ( model != null ) 
			{
				
				// Narrows the current model to an SModel; if either step yields null, the
				// prefilled name stays empty.
				model = model.find( SModel.class );
				
				if ( model != null ) 
				{
					
					appName = model.getApplicationName();
					
				}
			
			}
			// The dialog returns the edited text, or null when the user cancels.
			appName 
			 = (String)JOptionPane 
			 			.showInputDialog( DWGPluginSettingsPanel.this, 
							 		  	  message , 
									   	  title, 
									   	  JOptionPane.QUESTION_MESSAGE, 
									   	  null, 
									   	  null, 
									   	  appName );
			
			if ( appName != null )
			{
				appName = appName.trim();
				
				if ( appName.length() > 0 )
				{
					//On dialog cancel nothing happens.
			
					final DwgApplicationSetting setting =
						DwgApplicationSetting.getDefaultApplicationSettings();
				
					final DwgApplicationName dwgApplicationName = new DwgApplicationName( appName );
				
					final DwgApplicationNameAndSetting nameAndSettings = new DwgApplicationNameAndSetting( dwgApplicationName, setting );
					final DwgApplicationSettingPanel panel = new DwgApplicationSettingPanel( nameAndSettings );
			
					// The map, the list and the table row are all updated so that they stay in
					// step; the list and the table both append at the end.
					DWGPluginSettingsPanel.this.applicationSettingMap.put( nameAndSettings, panel );
					DWGPluginSettingsPanel.this.namesAndSettings.add( nameAndSettings );
					
					final DefaultTableModel TableModel = (DefaultTableModel)DWGPluginSettingsPanel.this.getApplicationList().getModel();
					TableModel.addRow( new Object[] { nameAndSettings } );
					final int row = TableModel.getRowCount() - 1;
					// Selecting the new last row fires valueChanged, which shows the new entry's
					// panel and enables removal.
					DWGPluginSettingsPanel.this.getApplicationList().getSelectionModel().setSelectionInterval( row, row );
					
				}
			}
				
		}
		
	}
	
	
	/**
	 * Action to remove application settings.
	 *
	 */
	private class RemoveApplicationAction
		extends AbstractSafAction
	{

		private static final long serialVersionUID = 1L;

		RemoveApplicationAction()
		{
			super( "DWGPluginSettingsPanel.RemoveApplicatioAction", DwgPlugin.getInstance().getResources(), 0 );
			
			this.setEnabled( false );
			
		}
		
		
		/**
		 * Reads the entry from the selected row, skips general entries even if triggered, and
		 * removes only after the user confirms with Yes.
		 */
		@Override
		public void performAction( ActionEvent e )
		{
			final int row = DWGPluginSettingsPanel.this.getApplicationList().getSelectedRow();
			
			if ( row >= 0 )
			{
				
				final DefaultTableModel tm = (DefaultTableModel)DWGPluginSettingsPanel.this.getApplicationList().getModel();
				
				final DwgApplicationNameAndSetting nameAndSetting = (DwgApplicationNameAndSetting) tm.getValueAt( row, 0 );
				
				if ( !nameAndSetting.getName().isGeneral() )
				{
					final String title = DwgPlugin.getInstance().getString( "DWGPluginSettingsPanel.RemoveApplicatioAction.SHORT_DESCRIPTION" );
					final String message = DwgPlugin.getInstance().getString( "DWGPluginSettingsPanel.RemoveApplicatioAction.DialogMessage", nameAndSetting.toString() );
					
					final int confirm = JOptionPane.showConfirmDialog( DWGPluginSettingsPanel.this, 
						message, 
						title, 
						JOptionPane.YES_NO_OPTION );

					if ( confirm == JOptionPane.YES_OPTION )
					{
						
						// Removes by the same index as the table row, which works because list and
						// table rows are added and removed at matching positions.
						DWGPluginSettingsPanel.this.namesAndSettings.remove( row );
						DWGPluginSettingsPanel.this.applicationSettingMap.remove( nameAndSetting );
						
						tm.removeRow( row );
							
					}
						
				}
					
			}
			
		}
		
	}
	
	
}
