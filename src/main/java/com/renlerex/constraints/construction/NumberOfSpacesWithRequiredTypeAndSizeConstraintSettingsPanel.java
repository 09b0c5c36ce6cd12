package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintParameterSettingPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.PropertyParameter;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.ui.ParameterChangedEvent;
import com.renlerex.sae.ui.ParameterChangedListener;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Editor for the  NumberOfSpacesWithRequiredTypeAndSizeConstraint. <br>
 * Contains setting components for the following parameters
 * cpSpaceClassification, cpReqAmounts, cpIndividualSpaceArea, cpCategorization,
 * cpSpaceGroups, cpSpaceGroupTypes
 *
 * @see NumberOfSpacesWithRequiredTypeAndSizeConstraint
 */
public class NumberOfSpacesWithRequiredTypeAndSizeConstraintSettingsPanel extends
	DefaultConstraintSettingsPanel implements ParameterChangedListener
{
	private static final long serialVersionUID = 1L;
	private NumberOfSpacesWithRequiredTypeAndSizeConstraint rule;

	// Select between: total area and individual space area
	JRadioButton individualSpacesRdb = null;
	JRadioButton totalAreaRdb = null;
	JPanel radioButtonPanel = null;
	ButtonGroup areaSelectionButtonGroup = null;

	/** Create NumberOfSpacesWithRequiredTypeAndSizeConstraintSettingsPanel. */
	public NumberOfSpacesWithRequiredTypeAndSizeConstraintSettingsPanel(
		NumberOfSpacesWithRequiredTypeAndSizeConstraint rule)
	{
		super(rule, true);
		this.rule = rule;

		jbInit();
	}

	/** Puts components into location on the screen. */
	private void jbInit()
	{
		setLayout(new GridBagLayout());

		// Total area choice panel
		radioButtonPanel = new JPanel();
		radioButtonPanel.setBorder(BorderFactory.createTitledBorder(
			rule.getString("cpIndividualSpaceArea.NAME")));
		radioButtonPanel.setLayout(new FlowLayout());

		// Choice radio buttons
		individualSpacesRdb = new JRadioButton();
		// These early selections are overwritten further down, once the listeners are attached.
		individualSpacesRdb.setSelected(rule.cpIndividualSpaceArea.getBooleanValue());
		totalAreaRdb = new JRadioButton();
		totalAreaRdb.setSelected(!rule.cpIndividualSpaceArea.getBooleanValue());

		areaSelectionButtonGroup = new ButtonGroup();
		individualSpacesRdb.setText(rule.getString("individualSpacesRdb.NAME"));
		individualSpacesRdb.setToolTipText(rule.getString(
			"individualSpacesRdb.DESCRIPTION"));
		totalAreaRdb.setText(rule.getString("totalAreaRdb.NAME"));
		totalAreaRdb.setToolTipText(rule.getString("totalAreaRdb.DESCRIPTION"));
		individualSpacesRdb.setSelected(true);
		areaSelectionButtonGroup.add(individualSpacesRdb);
		areaSelectionButtonGroup.add(totalAreaRdb);
		radioButtonPanel.add(individualSpacesRdb, 0);
		radioButtonPanel.add(totalAreaRdb, 1);

		// Add the settings to the panel
		GridBagConstraints left = new GridBagConstraints(
			0, 0, 2, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0);

		// Get the setting panels of the parameters
		ConstraintParameterSettingPanel<ClassificationParameter>
			classification = rule.cpSpaceClassification.getSettingParameterPanel();
		ConstraintParameterSettingPanel<TableParameter>
			requiredSpacesTable = rule.cpReqAmounts.getSettingParameterPanel();
		ConstraintParameterSettingPanel<BooleanParameter>
			totalAreasBP =	rule.cpIndividualSpaceArea.getSettingParameterPanel();
		ConstraintParameterSettingPanel<PropertyParameter>
			cpCategorizationPropertyParameter = 
			rule.cpCategorization.getSettingParameterPanel();
		ConstraintParameterSettingPanel<EnumerationParameter> spaceGroupsCmb =
			rule.cpSpaceGroups.getSettingParameterPanel();
		ConstraintParameterSettingPanel<TableParameter> spaceGroupTypesTable =
			rule.cpSpaceGroupTypes.getSettingParameterPanel();

		// Add name component
		add(classification.getNameComponent(), left);

		// Add required spaces table
		left.gridy++;
		left.fill = GridBagConstraints.BOTH;
		left.weighty = 1.0;
		add(requiredSpacesTable.getValueComponent(), left);

		// Add the radio button panel
		left.gridy++;
		left.gridwidth = 1;
		left.weighty = 0;
		add(radioButtonPanel, left);

		// Add categorization property
		left.gridy++;
		add(cpCategorizationPropertyParameter.getNameComponent(), left);

		// Add space groups parameter
		left.gridy++;
		left.fill = GridBagConstraints.HORIZONTAL;
		left.gridwidth = 1;
		add(spaceGroupsCmb.getNameComponent(), left);

		// Add space group types table, taking the whole remaining space
		left.gridy++;
		left.gridwidth = 2;
		left.gridheight = 1;
		left.insets.top = 0;
		left.insets.bottom = 0;
		left.fill = GridBagConstraints.BOTH;
		left.weighty = 1.0;
		add(spaceGroupTypesTable.getValueComponent(), left);

		// The right-hand value components sit in column 1. Their gridy values are fixed to line up
		// with the left rows: 0 classification, 3 categorization, 4 space groups.
		GridBagConstraints right = new GridBagConstraints(
			1, 0, 1, 1, 1.0, 0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);

		add(classification.getValueComponent(), right);

		// Row 3 matches the categorization name added at left.gridy 3. If a left row is added or
		// removed, these numbers must change with it.
		right.gridy = 3;
		add(cpCategorizationPropertyParameter.getValueComponent(),
			right);

		right.gridy = 4;
		right.insets.top = left.insets.top;
		right.insets.bottom = left.insets.bottom;
		add(spaceGroupsCmb.getValueComponent(), right);

		// Add listeners
		classification.addConstraintParameterChangedListener(this);
		requiredSpacesTable.addConstraintParameterChangedListener(this);
		totalAreasBP.addConstraintParameterChangedListener(this);
		spaceGroupsCmb.addConstraintParameterChangedListener(this);
		spaceGroupTypesTable.addConstraintParameterChangedListener(this);
		cpCategorizationPropertyParameter
			.addConstraintParameterChangedListener(this);

		// Init state of the radio buttons
		boolean isTotalAreaSelected = rule.cpIndividualSpaceArea.getBooleanValue();
		// The individual-spaces button is selected exactly when cpIndividualSpaceArea is true.
		individualSpacesRdb.setSelected(isTotalAreaSelected);
		totalAreaRdb.setSelected(!isTotalAreaSelected);

		// Listener for changing the parameter value if a radio button is selected
		ItemListener listener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// Both buttons share this listener, and one switch fires it for both the
				// deselected and the selected button. Both calls read individualSpacesRdb, so they
				// write the same value.
				rule.cpIndividualSpaceArea.setValue(individualSpacesRdb
					.isSelected());
				parameterChanged(new ParameterChangedEvent(this, 
					rule.cpIndividualSpaceArea));
			}
		};
		// The listeners are attached after the initial selection, so setting up the buttons does
		// not write back into the parameter or send a change event.
		individualSpacesRdb.addItemListener(listener);
		totalAreaRdb.addItemListener(listener);
	}


	/**
	 * Cancels the parameter values, so that the GUIs are as in current values
	 * for the parameters.
	 */
	@Override
	public void cancelParameterValues()
	{
		for(ConstraintParameter p : rule.getControlParameters()) {
			p.getSettingParameterPanel().cancel();

			// Set the radio button to show the proper value
			if (p == rule.cpIndividualSpaceArea)
			{
				Boolean cloneValue = (Boolean) p.cloneValue();
				individualSpacesRdb.setSelected( cloneValue.booleanValue() );
				totalAreaRdb.setSelected( !cloneValue.booleanValue() );
			}	
		}
	}

	/**
	 * Method for setting all components as editable or non-editable.
	 *
	 * @param editable True if the components should be editable
	 */
	@Override
	public void setEditable(boolean editable)
	{
		// The radio buttons are outside the parameter panels and have to be enabled separately.
		individualSpacesRdb.setEnabled(editable);
		totalAreaRdb.setEnabled(editable);
		for(ConstraintParameter p : rule.getControlParameters()) {
			p.getSettingParameterPanel().setEnabled(editable);
		}
		if (editable && rule.cpSpaceGroups.getEnumValue().getSelectedItem().equals(
			"ignore groups"))
		{
			rule.cpSpaceGroupTypes.getSettingParameterPanel().setEnabled(false);
		}
	}
	
	/**
	 * Callback mechanism for changing the space-type group editing mode
	 * on event.
	 */
	@Override
	public void parameterChanged(ParameterChangedEvent e)
	{
		if (e.getParameter() == rule.cpSpaceGroups)
		{
			// Choosing "ignore groups" disables the space group types table. Any other value
			// enables it.
			boolean status =
				rule.cpSpaceGroups.getEnumValue().getSelectedItem().equals(
					"ignore groups");
			rule.cpSpaceGroupTypes.getSettingParameterPanel().setEnabled(
				!status);
		} 
		
		// Make sure that GUIs are updated as per new status of 'cpIndividualSpaceArea'
		else if (e.getParameter() == rule.cpIndividualSpaceArea)
		{
			// Make sure that visuals are updated for the table model class changes
			rule.cpReqAmounts.getSettingParameterPanel().getValueComponent().repaint();
		} 
		
		// Forward the event
		super.notifyParameterChange();
	}
}
