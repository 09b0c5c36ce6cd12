package com.renlerex.saf.plugins.java3dplugin.ui;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

/**
 * This class implements the GUI panel, which is displayed for layers containing Footprint data
 * nodes.
 * 
 */
public class FootprintsControlPanel
	extends JPanel
{

	private static final long serialVersionUID = 1L;

	private JSlider bottomSlider = null;
	private JSlider topSlider = null;

	private final DefaultBoundedRangeModel bottomRangeModel;
	private final DefaultBoundedRangeModel topRangeModel;

	/**
	 * Constructor.
	 * 
	 * @param toggleActions
	 *            {@link AbstractToggleAction} action array creating the button in this panel.
	 * @param bottomRangeModel
	 *            the {@link DefaultBoundedRangeModel} associated with the bottom slider control
	 * @param topRangeModel
	 *            the {@link DefaultBoundedRangeModel} associated with the top slider control
	 */
	public FootprintsControlPanel(
			AbstractToggleAction[] toggleActions,
		DefaultBoundedRangeModel bottomRangeModel,
		DefaultBoundedRangeModel topRangeModel )
	{
		super( new GridBagLayout( ) );
		this.bottomRangeModel = bottomRangeModel;
		this.topRangeModel = topRangeModel;
		this.setName( Java3dPlugin.getInstance( ).getString( "Settings.Footprint.NAME" ) );
		this.setBorder( null );
		this.setOpaque( false );

		/*
		 * Add the buttons
		 */
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 10, 0, 0, 0 );
		DefaultViewToolBar toolBar = new DefaultViewToolBar( );
		toolBar.setThemeSupport( true );
		toolBar.setOrientation( SwingConstants.VERTICAL );
		// With five fixed rows, GridLayout starts a second column once a sixth action is added.
		toolBar.setLayout( new GridLayout( 5, 1, 0, 5 ) );
		for ( AbstractToggleAction action : toggleActions )
		{
			// Null entries are skipped, so the array may hold gaps.
			if ( action != null )
			{
				toolBar.add( action );
			}
		}
		add( toolBar, gbc );

		/*
		 * Add the height range sliders
		 */
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weighty = 1.0;
		// The top slider sits above the bottom slider, and weighty 1 lets both share the free
		// vertical space.
		++gbc.gridy;
		add( getTopSlider( ), gbc );
		// GridBagLayout copies the constraints on add, so this inset change affects only the
		// bottom slider.
		gbc.insets = new Insets( 5, 0, 10, 0 );
		++gbc.gridy;
		add( getBottomSlider( ), gbc );
	}

	/**
	 * Returns the bottom slider
	 * 
	 * @return the bottom slider.
	 */
	private JSlider getBottomSlider( )
	{
		// Created once. The slider uses the caller's range model directly, so moving it changes
		// that model.
		if ( bottomSlider == null )
		{
			bottomSlider = new JSlider( bottomRangeModel );
			bottomSlider.setBorder( null );
			bottomSlider.setOpaque( false );
			bottomSlider.setOrientation( SwingConstants.VERTICAL );
			String tip = Java3dPlugin.getInstance( ).getString( "FootprintsControlPanel.BottomSliderToolTip" );
			bottomSlider.setToolTipText( tip );
			bottomSlider.setFocusable( false );
			bottomSlider.setPaintTicks( true );
		}
		return bottomSlider;
	}

	/**
	 * Returns the top slider
	 * 
	 * @return the top slider.
	 */
	private JSlider getTopSlider( )
	{
		if ( topSlider == null )
		{
			topSlider = new JSlider( topRangeModel );
			topSlider.setBorder( null );
			topSlider.setOpaque( false );
			topSlider.setOrientation( SwingConstants.VERTICAL );
			String tip = Java3dPlugin.getInstance( ).getString( "FootprintsControlPanel.TopSliderToolTip" );
			topSlider.setToolTipText( tip );
			topSlider.setFocusable( false );
			topSlider.setPaintTicks( true );

		}
		return topSlider;
	}

}
