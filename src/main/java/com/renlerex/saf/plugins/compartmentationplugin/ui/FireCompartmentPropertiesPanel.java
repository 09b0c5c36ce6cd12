/*
 * Edits the sprinklered flag and usage class of a group of fire compartments at once.
 * setProperties gathers each compartment's sprinklered and useClass properties into two lists.
 * init shows the first entry of each list in the check box and the usage combo box. commit writes
 * the widget values back into every gathered property and then drops both lists. The intended call
 * order is setProperties, then init, then commit.
 */
package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.redox.BooleanProperty;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.ui.CharacterSetChooserPanel;
import com.renlerex.sae.ui.ComboBoxPanel;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel for editing fire compartment properties.
 *
 */
public class FireCompartmentPropertiesPanel extends PropertiesPanel
{
	private static final long serialVersionUID = 1L;

	private JCheckBox sprinkleredCheckBox = null;

	private ComboBoxPanel usageComboBox = null;

	private Collection usageProperties = null;

	private Collection sprinkleredProperties = null;

	private ResourceBundle res = CompartmentationPlugin.getInstance().getResources();

	/**
	 * Creates a new panel for editing the properties of fire compartments.
	 */
	public FireCompartmentPropertiesPanel()
	{
		// The label sits in cell (0,0) with weight 0, so the combo box beside it takes all extra
		// width; the bottom inset of 10 separates the two rows.
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0),
				0, 0);

		add(new JLabel(res.getString("FireCompartmentPropertiesPanel.USAGE")), gbc);
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.insets.left = 5;
		add(getUsageComboBox(), gbc);
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weighty = 1.0;
		gbc.insets.bottom = 0;
		gbc.insets.left = 0;
		// The check box spans both columns at its natural size, and weighty 1.0 pushes leftover
		// height below it.
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 2;
		add(getSprinkleredCheckBox(), gbc);
	}


	/**
	 * Returns the sprinklered check box.
	 *
	 * @return the check box.
	 */
	private JCheckBox getSprinkleredCheckBox()
	{
		if (sprinkleredCheckBox == null)
		{
			sprinkleredCheckBox = new JCheckBox();
			sprinkleredCheckBox
					.setText(res.getString("FireCompartmentPropertiesPanel.SPRINKLERED"));
		}
		return sprinkleredCheckBox;
	}


	/**
	 * Returns the usage combo box.
	 *
	 * @return the combo box.
	 */
	private ComboBoxPanel getUsageComboBox()
	{
		if (usageComboBox == null)
		{
			CompartmentUsageListModel model = new CompartmentUsageListModel();
			// Created on first request, which here is the constructor's layout call.
			usageComboBox = new CharacterSetChooserPanel(model, true);
		}
		return usageComboBox;
	}


	/* (non-Javadoc)
	 * @see PropertiesPanel#init()
	 */
	@Override
	public void init()
	{
		if (sprinkleredProperties != null && !sprinkleredProperties.isEmpty())
		{
			// Only the first compartment's value is shown. With two compartments set to true and
			// false, the box shows true, and commit then writes true to both.
			BooleanProperty b = (BooleanProperty) sprinkleredProperties.iterator().next();
			boolean value = b.getBooleanValue();

			getSprinkleredCheckBox().setSelected(value);
		}

		if (usageProperties != null && !usageProperties.isEmpty())
		{
			StringProperty s = (StringProperty) usageProperties.iterator().next();
			String value = s.getStringValue();
			if (value == null)
			{
				value = "";
			}

			JComboBox comboBox = getUsageComboBox().getJComboBox();

			// The stored value is added as an item so that the setSelectedItem call below can find
			// it in the list.
			comboBox.addItem(s.getStringValue());
			// An empty or null value leaves the combo box's default selection in place.
			if (value.length() > 0)
			{
				getUsageComboBox().getJComboBox().setSelectedItem(value);
			}
		}
	}

	/**
	 * @see PropertiesPanel#commit()
	 */
	@Override
	public void commit()
	{
		if (sprinkleredProperties != null && !sprinkleredProperties.isEmpty())
		{
			boolean newValue = getSprinkleredCheckBox().isSelected();

			Iterator iter = sprinkleredProperties.iterator();

			while (iter.hasNext())
			{
				BooleanProperty b = (BooleanProperty) iter.next();

				b.setBooleanValue(newValue);
			}
		}

		if (usageProperties != null && !usageProperties.isEmpty())
		{
			String newValue = (String) getUsageComboBox().getJComboBox().getSelectedItem();
			// A null selection is written as an empty string, matching how init treats a null
			// value.
			if (newValue == null)
			{
				newValue = "";
			}

			Iterator iter = usageProperties.iterator();

			while (iter.hasNext())
			{
				StringProperty s = (StringProperty) iter.next();

				s.setValue(newValue);
			}
		}
		// Both lists are released after writing, so setProperties must be called again before the
		// next init or commit.
		sprinkleredProperties.clear();
		sprinkleredProperties = null;
		usageProperties.clear();
		usageProperties = null;
	}


	/**
	 * Sets the compartments to be edited.
	 *
	 * @param fireCompartments collection of <code>SFireCompartment</code>s
	 */
	public void setProperties(Collection fireCompartments)
	{
		// Both lists are sized to the compartment count and filled in step, one entry per
		// compartment in iteration order.
		sprinkleredProperties = new ArrayList(fireCompartments.size());
		usageProperties = new ArrayList(fireCompartments.size());

		Iterator iter = fireCompartments.iterator();

		while (iter.hasNext())
		{
			SFireCompartment c = (SFireCompartment) iter.next();

			sprinkleredProperties.add(c.sprinklered);
			usageProperties.add(c.useClass);
		}
	}

}
