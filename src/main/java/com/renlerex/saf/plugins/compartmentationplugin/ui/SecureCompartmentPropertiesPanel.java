/*
 * Edits the type text of a group of secure compartments together. The caller passes compartments
 * to setProperties, which keeps their type properties. init then fills an editable combo box with
 * their trimmed values and selects the longest. commit writes the selected text to every kept
 * property and discards the collection, so calls must run as setProperties, init, commit, and a
 * later init or commit does nothing until setProperties runs again.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SSecureCompartment;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for modifying the type of secure compartments.
 */
public class SecureCompartmentPropertiesPanel extends PropertiesPanel {

	private static final long serialVersionUID = 1L;
	
	private JComboBox typeComboBox = null;
	/**
	 * Starts with three localized defaults and grows as the combo box adds values, since the box's
	 * model is built on this vector.
	 */
	private final Vector<Object> comboBoxValues;
	private Collection typeProperties = null;
	
	/**
	 * Constructs a SecureCompartmentPropertiesPanel with default components.
	 */
	public SecureCompartmentPropertiesPanel() {
		ResourceBundle res = CompartmentationPlugin.getInstance().getResources();
		
		comboBoxValues = new Vector<Object>();
		comboBoxValues.add(res.getString("SecureCompartmentPropertiesPanel.PUBLIC"));
		comboBoxValues.add(res.getString("SecureCompartmentPropertiesPanel.RESTRICTED"));
		comboBoxValues.add(res.getString("SecureCompartmentPropertiesPanel.SECURE"));
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0,
		        1.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		
		add(new JLabel(res.getString("SecureCompartmentPropertiesPanel.TYPE")),
		    gridBagConstraints);
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets.left = 5;
		add(getTypeComboBox(), gridBagConstraints);
	}
	
	private JComboBox getTypeComboBox() {
		if (typeComboBox == null) {
			typeComboBox = new JComboBox(new DefaultComboBoxModel(comboBoxValues)) {
				private static final long serialVersionUID = 1L;

				@Override
				public void addItem(Object object) {
					if ((object != null) && !comboBoxValues.contains(object)) {
						super.addItem(object);
					}
				}
			};
			// When a typed value becomes selected it is added to the list, so it stays available
			// afterwards; the addItem override drops duplicates.
			typeComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						Object selected = typeComboBox.getSelectedItem();
						typeComboBox.addItem(selected);
					}
				}
			});
			typeComboBox.setEditable(true);
		}
		return typeComboBox;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		if (typeProperties != null && !typeProperties.isEmpty()) {
			String sel = null;
			Iterator iter = typeProperties.iterator();
			while (iter.hasNext()) {
				String value = ((StringProperty) iter.next()).getStringValue();
				if (value == null) {
					value = "";
				}
				
				value = value.trim();
				// Strict less-than keeps the first value on ties. Example: values Public, null and
				// ' Secure ' become Public, empty and Secure; lengths 6, 0 and 6 select Public.
				if ((sel == null) || (sel.length() < value.length())) {
					sel = value;
				}
				
				getTypeComboBox().addItem(value);
			}
			if (sel != null) {
				getTypeComboBox().setSelectedItem(sel);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commit() {
		if (typeProperties != null && !typeProperties.isEmpty()) {		
			String newValue = (String) getTypeComboBox().getSelectedItem();
			// An empty selection is written as an empty string, so each property receives a
			// non-null value.
			if (newValue == null) {
				newValue = "";
			}
			
			Iterator iter = typeProperties.iterator();
			while (iter.hasNext()) {
				StringProperty s = (StringProperty) iter.next();
				s.setValue(newValue);
			}
		}
		if (typeProperties != null) {
			typeProperties.clear();
			typeProperties = null;
		}
	}
	
	/**
	 * Sets the secure compartments whose type properties are edited.
	 * 
	 * @param secureCompartments The compartments whose type will be edited.
	 */
	public void setProperties(Collection secureCompartments) {
		// Each element must be an SSecureCompartment or the cast throws; the type properties
		// themselves are held, so commit changes the compartments directly.
		typeProperties = new ArrayList(secureCompartments.size());
		Iterator iter = secureCompartments.iterator();
		while (iter.hasNext()) {
			SSecureCompartment c = (SSecureCompartment) iter.next();
			typeProperties.add(c.type);
		}
	}	
}
