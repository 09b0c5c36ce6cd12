package com.renlerex.saf.plugins.compartmentationplugin.ui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Panel for modifying their respective compartment properties.
 */
public abstract class PropertiesPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructs an empty PropertiesPanel.
	 */
	public PropertiesPanel() {
		// Subclasses lay out their parts in this grid. init runs each time the dialog is shown,
		// and commit runs only on OK.
		super(new GridBagLayout());
	}
	
	/**
	 * Initializes the value of this panel.
	 */
	public abstract void init();
	
	/**
	 * Commits the current value to properties.
	 */
	public abstract void commit();	
}
