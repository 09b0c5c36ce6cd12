/*
 * Edits one application entry's setting through a length-unit combo box and a component mapping
 * table built from the same setting. Changes stay in the components until commit() writes the
 * chosen unit into the setting and has the table panel commit its own changes. The titled border
 * shows the entry's name. DWGPluginSettingsPanel calls updateBorder() again after a rename so the
 * border follows the new name.
 */
package com.renlerex.saf.plugins.dwgplugin.ui;

import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationNameAndSetting;
import com.renlerex.saf.plugins.dwgplugin.settings.DwgApplicationSetting;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class DwgApplicationSettingPanel
	extends JPanel
{


	/**
	 * The entry shared with DWGPluginSettingsPanel; commit writes into its setting object.
	 */
	private final DwgApplicationNameAndSetting nameAndSetting;
	
	private static final long serialVersionUID = 1L;
	
	private JLabel unitsLabel = null;
	private JComboBox unitComboBox = null;
	private ComponentMappingTablePanel tablePanel = null;
	

	DwgApplicationSettingPanel( final DwgApplicationNameAndSetting nameAndSettings )
	{
		super();
		
		this.nameAndSetting = nameAndSettings;
		
		this.build();
		
	}
	
	
	private void build()
	{
		
		this.setLayout( new GridBagLayout() );
		
		this.updateBorder();
		
		// The first row holds the label and combo at their natural size; the mapping table below
		// spans both columns and takes all extra space.
		GridBagConstraints gbc = new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 );
		
		this.add( this.getUnitsLabel(), gbc );
		
		gbc.gridx = 1;
		gbc.insets = new Insets( 5, 5, 0, 5 );
		
		this.add( this.getUnitComboBox(), gbc );
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.insets = new Insets( 5, 5, 5, 5 );
		
		this.add( this.getTablePanel(), gbc );
		
	}
	
	
	/**
	 * General entries show their plain text; other entries pass it into the resource pattern for
	 * the border title.
	 */
	void updateBorder()
	{
		
		String title = this.nameAndSetting.toString();
		
		if ( !this.nameAndSetting.getName().isGeneral() )
		{
			
			title = DwgPlugin.getInstance().getString( "DwgApplicationSettingPanel.TITLED_BORDER", title );
			
		}
		
		this.setBorder( BorderFactory.createTitledBorder( title ) );
		
	}
	
	
	/**
	 * @return the setting for this panel.
	 */
	DwgApplicationSetting getSetting()
	{
		
		return this.nameAndSetting.getSetting();
		
	}
	
	
	private JLabel getUnitsLabel()
	{
		if ( this.unitsLabel == null )
		{
			
			String text = DwgPlugin.getInstance().getString( "DwgApplicationSettingPanel.Units" );
			// The two trailing spaces keep the label text apart from the combo.
			text += "  ";
			
			this.unitsLabel = new JLabel( text );
			
		}
		
		return this.unitsLabel;
		
	}
	
	
	private JComboBox getUnitComboBox()
	{
		if ( this.unitComboBox == null )
		{
			
			// Offers every LENGTH_CONVERSION constant and preselects the unit currently stored in
			// the setting.
			this.unitComboBox = new JComboBox( DwgApplicationSetting.LENGTH_CONVERSION.values() );

			// The same size is used for both minimum and preferred, which keeps the combo's width
			// fixed.
			final Dimension minSize = new Dimension( 140, 20 );
			
			this.unitComboBox.setMinimumSize( minSize );
			this.unitComboBox.setPreferredSize( minSize );
			
			this.unitComboBox.setSelectedItem( this.nameAndSetting.getSetting().getLengthUnit() );
		
		}
		
		return this.unitComboBox;
		
	}
	
	
	private ComponentMappingTablePanel getTablePanel()
	{
		if ( this.tablePanel == null )
		{
			
			this.tablePanel = new ComponentMappingTablePanel( this.nameAndSetting.getSetting() );
			
		}
		
		return this.tablePanel;
		
	}
	
	
	public void commit()
	{
		
		// The field is read directly because build() has already created the combo, and because it
		// holds only LENGTH_CONVERSION constants the cast matches.
		this.nameAndSetting.getSetting().setLengthUnit( (DwgApplicationSetting.LENGTH_CONVERSION) this.unitComboBox.getSelectedItem() );
		
		this.getTablePanel().commit();
		
	}
	
}
