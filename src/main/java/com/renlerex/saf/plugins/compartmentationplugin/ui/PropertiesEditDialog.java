/*
 * Hosts one PropertiesPanel in an OK/Cancel dialog: setPropertiesPanel swaps the panel into a
 * BorderLayout holder, showing the dialog makes the panel init its values, and OK makes it commit
 * them and flags the product model as modified.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog for editing compartmentation properties.
 */
public final class PropertiesEditDialog extends OkCancelDialog {

	private static final long serialVersionUID = 1L;
	
	private JPanel settingsPanel = null;
	private PropertiesPanel propertiesPanel = null;
	
	/**
	 * Constructs an empty PropertiesEditDialog.
	 */
	public PropertiesEditDialog() {
		super(CompartmentationPlugin.getInstance().getString("PropertiesEditDialog.PROPERTIES"));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent getCustomComponent() {
		return getSettingsPanel();
	}
	
	private JPanel getSettingsPanel() {
		if (settingsPanel == null) {
			settingsPanel = new JPanel(new BorderLayout());
		}
		return settingsPanel;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void okPressed() {
		// The model is flagged as modified only when a panel was set and has committed; with no
		// panel, OK runs just the base behavior.
		super.okPressed();
		if (propertiesPanel != null) {
			propertiesPanel.commit();
			ProductModelHandlingPlugin.getInstance().setModelModified(true);
		}
	}
	
	/**
	 * Updates the currently shown panel and dialog.
	 * 
	 * @param propertiesPanel New panel to be displayed.
	 */
	public void setPropertiesPanel(PropertiesPanel propertiesPanel) {
		this.propertiesPanel = propertiesPanel;
		getSettingsPanel().removeAll();
		getSettingsPanel().add(propertiesPanel, BorderLayout.CENTER);
		initialize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			if (propertiesPanel != null) {
				// init runs on every show and before pack, so the panel reloads current model
				// values and the dialog is sized to fit them.
				propertiesPanel.init();
			}
			pack();
		}
		super.setVisible(visible);
	}
}
