/*
 * Edits one fire rating shared by all buildings in the product model. init loads the buildings and
 * shows the first building's rating in an editable combo box seeded with three default choices.
 * commit writes the selected text to each loaded building's rating and then drops the building
 * array. The buildings field carries state from init to commit, so commit changes nothing unless
 * init found at least one building.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for modifying the fire rating of the buildings in the model.
 */
public class FirePropertiesPanel extends PropertiesPanel {

	private static final long serialVersionUID = 1L;
	
	private JComboBox fireRatingComboBox = null;
	private SBuilding[] buildings = null;
	
	/** Values backing the combo-box data model. */
    private final Vector<Object> comboBoxValues = new Vector<Object>();
	
	/**
	 * Constructs a FirePropertiesPanel with default components.
	 */
	public FirePropertiesPanel() {
		
		comboBoxValues.add("1");
		comboBoxValues.add("2");
		comboBoxValues.add("3");
		
		// The label sits in column 0 with no horizontal weight, while the combo box goes in column
		// 1 with weightx 1.0 and a 5-pixel left inset, so the box takes all spare width; weighty
		// 1.0 with the NORTHWEST anchor keeps the row at the top.
		GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 0.0,
		        1.0, GridBagConstraints.NORTHWEST,
		        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		        
		ResourceBundle res = CompartmentationPlugin.getInstance().getResources();
		
		add(new JLabel(res.getString("FirePropertiesPanel.BUILDING_FIRE_RATING")),
		    gridBagConstraints);
		gridBagConstraints.gridx++;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets.left = 5;
		add(getFireRatingComboBox(), gridBagConstraints);
	}
	
	private JComboBox getFireRatingComboBox() {
		if (fireRatingComboBox == null) {
			// Skips null or already-listed values, so repeated init calls do not create duplicate
			// entries.
			fireRatingComboBox = new JComboBox(new DefaultComboBoxModel(comboBoxValues)) {
				private static final long serialVersionUID = 1L;

				@Override
				public void addItem(Object object) {
					// The model is built on comboBoxValues, so items added here join that vector
					// and this contains check also sees them on later calls.
					if ((object != null) && !comboBoxValues.contains(object)) {
						super.addItem(object);
					}
				}
			};
			fireRatingComboBox.setEditable(true);
		}
		return fireRatingComboBox;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		Model model = ProductModelFactory.getInstance().getModel();
		if (model != null) {
			buildings = model.findAll(SBuilding.class);
		}
		if (buildings != null && buildings.length > 0) {
			// Only the first building's rating is shown; if ratings differ, for example 2 and 3,
			// the box shows 2 and commit later writes the chosen value to both buildings.
			String value = buildings[0].fireRating.getStringValue();
			if (value == null) {
				value = "";
			}
			
			if (value != null) {
				getFireRatingComboBox().addItem(value);
				getFireRatingComboBox().setSelectedItem(value);
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commit() {
		if (buildings != null && buildings.length > 0) {
			String newValue = (String) getFireRatingComboBox().getSelectedItem();
			if (newValue != null) {
				for (int i = 0; i < buildings.length; i++) {
					buildings[i].fireRating.setValue(newValue);
				}
			}
		}
		buildings = null;
	}
}
