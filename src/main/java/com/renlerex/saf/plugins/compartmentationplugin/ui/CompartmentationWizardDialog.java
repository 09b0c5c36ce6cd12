package com.renlerex.saf.plugins.compartmentationplugin.ui;

import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SFireCompartment;
import com.renlerex.sae.renlerex.construction.SGrossAreaCompartment;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSecureCompartment;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPlugin;
import com.renlerex.saf.plugins.compartmentationplugin.CompartmentationPluginTask;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog that picks a compartment type and a wall-gathering method, then runs creation in a
 * background worker when OK is pressed.
 */
public class CompartmentationWizardDialog extends OkCancelDialog
{
	private static final long serialVersionUID = 1L;

	/** The plugin. */
	private final CompartmentationPlugin plugin;

	private JRadioButton grossAreaRadioButton = null;

	private JRadioButton fireCompartmentRadioButton = null;

	private JRadioButton allWallsRadioButton = null;

	private JRadioButton selectedWallsRadioButton = null;

	private JRadioButton classificationRadioButton = null;

	private JRadioButton emptyRadioButton = null;

	private JRadioButton allSpacesRadioButton = null;

	private JRadioButton selectedSpacesRadioButton = null;

	private JRadioButton secureCompartmentRadioButton = null;

	private JRadioButton externalWallRadioButton = null;

	private String selectedSpacesString = null;

	private String selectedWallsString = null;

	private String selectedString = null;

	private JPanel typePanel = null;

	private JPanel methodPanel = null;

	/**
	 * Construct a <code>CompartmentationWizardDialog</code>.
	 */
	public CompartmentationWizardDialog()
	{
		super(CompartmentationPlugin.getInstance().getString("CompartmentationWizardDialog.NAME"));

		plugin = CompartmentationPlugin.getInstance();
		// initialize the radio buttons
		ButtonGroup methodGroup = new ButtonGroup();

		// Wall and space methods share one group, so exactly one method is selected. The fallback
		// chain in updateRadioButtons relies on this.
		methodGroup.add(getClassificationRadioButton());
		methodGroup.add(getAllWallsRadioButton());
		methodGroup.add(getAllSpacesRadioButton());
		methodGroup.add(getSelectedWallsRadioButton());
		methodGroup.add(getSelectedSpacesRadioButton());
		methodGroup.add(getEmptyRadioButton());

		// Buttons must be in their groups before setSelected, so that each selection clears the
		// others in its group.
		ButtonGroup typeGroup = new ButtonGroup();

		typeGroup.add(getExternalWallRadioButton());
		typeGroup.add(getGrossAreaRadioButton());
		typeGroup.add(getFireCompartmentRadioButton());
		typeGroup.add(getSecureCompartmentRadioButton());

		// These are only the defaults. updateRadioButtons may move the method away from
		// classification each time the dialog is shown.
		getExternalWallRadioButton().setSelected(true);
		getClassificationRadioButton().setSelected(true);

		initialize();
	}


	/* (non-Javadoc)
	 * @see com.renlerex.sae.ui.OkCancelDialog#getCustomComponent()
	 */
	@Override
	protected JComponent getCustomComponent()
	{
		JPanel contentPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);

		contentPanel.add(getTypePanel(), gbc);

		// Only the method panel gets vertical weight, so extra height goes below the type panel
		// rather than splitting between them.
		gbc.gridy = 1;
		gbc.insets.top = 10;
		gbc.weighty = 1.0;

		contentPanel.add(getMethodPanel(), gbc);

		return contentPanel;
	}


	/* (non-Javadoc)
	 * @see com.renlerex.sae.ui.OkCancelDialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// Creation starts only after the base dialog has handled OK.
		super.okPressed();
		createWallEnclosures();
	}


	/**
	 * Get the panel containing the type selection.
	 * @return the panel.
	 */
	private JPanel getTypePanel()
	{
		if (typePanel == null)
		{
			// initialize panel
			typePanel = new JPanel(new GridBagLayout());
			String title = plugin.getString("CompartmentationWizardDialog.TYPE");

			typePanel.setBorder(BorderFactory.createTitledBorder(title));
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(10, 10, 0, 10);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1.0;

			// The last row gets weighty 1 and a bottom inset, which keeps the buttons packed at
			// the top and padded inside the titled border.
			typePanel.add(getExternalWallRadioButton(), gbc);
			gbc.gridy++;
			typePanel.add(getGrossAreaRadioButton(), gbc);
			gbc.gridy++;
			typePanel.add(getFireCompartmentRadioButton(), gbc);
			gbc.gridy++;
			gbc.weighty = 1.0;
			gbc.insets.bottom = 10;
			typePanel.add(getSecureCompartmentRadioButton(), gbc);
		}

		return typePanel;
	}


	/**
	 * Get the panel containing the wall method selection.
	 * @return the panel.
	 */
	private JPanel getMethodPanel()
	{
		if (methodPanel == null)
		{
			// Same layout rule as the type panel: the final row absorbs spare height and carries
			// the bottom padding.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(10, 10, 0, 10);

			methodPanel = new JPanel(new GridBagLayout());
			String title = plugin.getString("CompartmentationWizardDialog.METHOD");

			methodPanel.setBorder(BorderFactory.createTitledBorder(title));
			methodPanel.add(getClassificationRadioButton(), gbc);
			gbc.gridy++;
			methodPanel.add(getAllWallsRadioButton(), gbc);
			gbc.gridy++;
			methodPanel.add(getAllSpacesRadioButton(), gbc);
			gbc.gridy++;
			methodPanel.add(getSelectedWallsRadioButton(), gbc);
			gbc.gridy++;
			methodPanel.add(getSelectedSpacesRadioButton(), gbc);
			gbc.gridy++;
			gbc.weighty = 1.0;
			gbc.insets.bottom = 10;
			methodPanel.add(getEmptyRadioButton(), gbc);
		}

		return methodPanel;
	}


	/**
	 * Update enablement and texts of the radio buttons based on the model
	 * state and makes sure that disabled radio buttons are not selected.
	 */
	private void updateRadioButtons()
	{
		// Walls and columns together count as bounding elements. For example, 3 selected walls and
		// 2 selected columns label the selected-walls button "<text> (<selected text>: 5)".
		Model model = ProductModelFactory.getInstance().getModel();
		int nBoundings = model.getComponentCount(SWall.class, true) +
			model.getComponentCount(SColumn.class, true);
		int nSelBoundings = getSelectedCount(model, SWall.class) +
			getSelectedCount(model, SColumn.class);
		JRadioButton selWallRB = getSelectedWallsRadioButton();
		JRadioButton wallRB = getAllWallsRadioButton();

		wallRB.setEnabled(nBoundings > 0);
		selWallRB.setEnabled(nSelBoundings > 0);
		selWallRB.setText(getSelectedWallsString() + " (" + getSelectedString() + ": " +
			nSelBoundings + ')');

		int nClassifications = CompartmentationPlugin.getWallClassifications().size();

		getClassificationRadioButton().setEnabled(nClassifications > 0);

		// The checks run in this order so a disabled choice falls through: classification, then
		// selected walls, then all walls, then empty. Each step sees the selection the previous
		// one may have set. Empty is never disabled, so the chain always ends on an enabled
		// button.
		if (nClassifications == 0 && getClassificationRadioButton().isSelected())
		{
			selWallRB.setSelected(true);
		}

		if (nSelBoundings == 0 && selWallRB.isSelected())
		{
			wallRB.setSelected(true);
		}

		if (nBoundings == 0 && wallRB.isSelected())
		{
			getEmptyRadioButton().setSelected(true);
		}

		int nSpaces = model.getComponentCount(SSpace.class, true);
		int nSelSpaces = getSelectedCount(model, SSpace.class);
		JRadioButton selSpaceRB = getSelectedSpacesRadioButton();
		JRadioButton spaceRB = getAllSpacesRadioButton();

		spaceRB.setEnabled(nSpaces > 0);
		selSpaceRB.setEnabled(nSelSpaces > 0);
		selSpaceRB.setText(getSelectedSpacesString() + " (" + getSelectedString() + ": " + nSelSpaces +
			')');

		// These checks only act if a space method was selected. A wall fallback above has already
		// deselected any space button.
		if (nSelSpaces == 0 && selSpaceRB.isSelected())
		{
			spaceRB.setSelected(true);
		}
		if (nSpaces == 0 && spaceRB.isSelected())
		{
			getEmptyRadioButton().setSelected(true);
		}

	} // private void updateRadioButtons()


	/**
	 * Count the selected components of the specified component class.
	 * @param model the model.
	 * @param componentClass the component class.
	 * @return the number of selected components of the class.
	 */
	private int getSelectedCount(Model model, Class<?> componentClass)
	{
		int count = 0;

		if (model != null)
			{
			Set<IComponent> selected = SelectionPlugin.getInstance().getSelection();
			Iterator<IComponent> iter = selected.iterator();
			while (iter.hasNext())
				{
				Object obj = iter.next();
				if (componentClass.isInstance(obj))
					{
					count++;
					}
				}
		}
		return count;
	}


	/**
	 * Add all entities, which are classified as external into result.
	 * @param result collection that should already contain selected elements
	 * and is used to create walls.
	 */
	private void addExternalElements(HashSet<SElement> result)
	{
		SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (model != null)
		{
			Enumeration<SElement> enu = model.getEntities(SElement.class);
			while (enu.hasMoreElements())
			{
				SElement element = enu.nextElement();
				if (CompartmentationPlugin.isExternalElement(element))
				{
					result.add(element);
				}
			}
		}
	}


	/**
	 * Creates compartments or external walls based on the type and wall method selection.
	 */
	private void createWallEnclosures()
	{
		final Class<?> clazz;
		String title;
		String text;

		if (getGrossAreaRadioButton().isSelected())
		{
			clazz = SGrossAreaCompartment.class;
			title = getGrossAreaRadioButton().getText();
			text = plugin.getString("ClassificationDialog.GrossArea");
		}
		else if (getFireCompartmentRadioButton().isSelected())
		{
			clazz = SFireCompartment.class;
			title = getFireCompartmentRadioButton().getText();
			text = plugin.getString("ClassificationDialog.FireCompartments");
		}
		else if (getSecureCompartmentRadioButton().isSelected())
		{
			clazz = SSecureCompartment.class;
			title = getSecureCompartmentRadioButton().getText();
			text = plugin.getString("ClassificationDialog.SecurityCompartments");
		}
		else
		{
			clazz = null;
			title = getExternalWallRadioButton().getText();
			text = plugin.getString("ClassificationDialog.ExternalWalls");
		}

		// creation method: 0 none, 1 empty, 2 selected walls, 3 selected spaces,
		// 4 all walls, 5 all spaces
		final int method;

		if (getClassificationRadioButton().isSelected())
			{
			// create classification dialog and select walls
			ClassificationDialog dialog = new ClassificationDialog(title, text);

			Ui.centerInContainer(dialog, Application.getApplication().getFrame());
			dialog.setVisible(true);
			// Any other button result from the classification dialog leaves method 0.
			if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
			{
				SElement[] elements = dialog.getElements();
				HashSet<SElement> selection = new HashSet<SElement>();

				Collections.addAll(selection, elements);
				// For compartments, external elements are added to the classified ones. For
				// external walls, only the classified elements are used.
				if (clazz != null)
				{
					addExternalElements(selection);
				}
				// The gathered elements replace the current selection, so creation runs as the
				// selected-walls method (2). An empty result creates nothing.
				if (selection.size() > 0)
				{
					SelectionPlugin.getInstance().setSelection(selection);
					method = CompartmentationPlugin.SELECTED_WALLS_METHOD;
				}
				else
				{
					method = CompartmentationPlugin.NONE_METHOD;
				}
			}
			else
				{
					method = CompartmentationPlugin.NONE_METHOD;
				}
		}
		else if (getAllWallsRadioButton().isSelected())
		{
			method = CompartmentationPlugin.ALL_WALLS_METHOD;
		}
		else if (getAllSpacesRadioButton().isSelected())
		{
			method = CompartmentationPlugin.ALL_SPACES_METHOD;
		}
		else if (getSelectedWallsRadioButton().isSelected())
		{
			method = CompartmentationPlugin.SELECTED_WALLS_METHOD;
		}
		else if (getSelectedSpacesRadioButton().isSelected())
		{
			method = CompartmentationPlugin.SELECTED_SPACES_METHOD;
		}
		else
		{
			method = CompartmentationPlugin.EMPTY_METHOD;
		}

		final CompartmentationWizardDialog thisDialog = this;
		SwingWorker worker = new SwingWorker("Compartmentation wizard")
		{
			@Override
			public Object construct()
			{
				try
				{
					// The wizard action stays disabled while creation runs. The finally block
					// re-enables it even if creation throws.
					thisDialog.plugin.getCompartmentationWizardAction().setEnabled(false);

					if (getExternalWallRadioButton().isSelected())
					{
						thisDialog.plugin.createExternalWalls(method);
					}
					else
					{
						thisDialog.plugin.createCompartments(clazz, method);
					}
				}
				finally
				{
					thisDialog.plugin.getCompartmentationWizardAction().setEnabled(true);
				}
				return null;
			}
		};

		// The worker is built unconditionally but runs only for a real method.
		if (method != CompartmentationPlugin.NONE_METHOD)
		{
			worker.start();
		}
	} // private void createWallEnclosures()


	/* (non-Javadoc)
	 * @see java.awt.Window#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean b)
	{
		// Counts, enablement and fallbacks are refreshed on every showing, because the model and
		// selection can change between showings. pack follows because the count labels change
		// width.
		if (b)
		{
			updateRadioButtons();
			pack();
		}
		super.setVisible(b);
	}


	/**
	 * Get the radio button for selecting gross area compartments.
	 * @return the radio button for selecting gross area type compartment
	 * creation.
	 */
	private JRadioButton getGrossAreaRadioButton()
	{
		if (grossAreaRadioButton == null)
		{
			grossAreaRadioButton = new JRadioButton();
			grossAreaRadioButton.setText(plugin
					.getString("CompartmentationWizardDialog.GROSS_AREA"));
			grossAreaRadioButton.setFocusable(false);
		}
		return grossAreaRadioButton;
	}

	/**
	 * Forces radio button selection based on the given type
	 *
	 * @param type the type of the package
	 * @param enable if true, all type radio buttons are enabled. Otherwise only the
	 *            radio button matching the given type is enabled.
	 */
	public void forceRadioButtonSelection(CompartmentationPluginTask.Type type, boolean enable)
	{
		// With enable false, every type button is disabled and only the matched one is re-enabled.
		// No branch handles other types, so selection is left as it was and every button follows
		// enable.
		getExternalWallRadioButton().setEnabled(enable);
		getFireCompartmentRadioButton().setEnabled(enable);
		getGrossAreaRadioButton().setEnabled(enable);
		getSecureCompartmentRadioButton().setEnabled(enable);

		if(type == CompartmentationPluginTask.Type.BuildingEnvelope)
		{
			getExternalWallRadioButton().setSelected(true);
			getExternalWallRadioButton().setEnabled(true);
		}
		else if(type == CompartmentationPluginTask.Type.FireCompartment)
		{
			getFireCompartmentRadioButton().setSelected(true);
			getFireCompartmentRadioButton().setEnabled(true);
		}
		else if(type == CompartmentationPluginTask.Type.GrossAreaCompartment)
		{
			getGrossAreaRadioButton().setSelected(true);
			getGrossAreaRadioButton().setEnabled(true);
		}
	}


	/**
	 * Get the radio button for selecting fire compartments.
	 * @return the radio button for selecting fire type compartment creation.
	 */
	private JRadioButton getFireCompartmentRadioButton()
	{
		if (fireCompartmentRadioButton == null)
		{
			fireCompartmentRadioButton = new JRadioButton();
			fireCompartmentRadioButton.setText(plugin
					.getString("CompartmentationWizardDialog.FIRE_COMPARTMENT"));
			fireCompartmentRadioButton.setFocusable(false);
		}
		return fireCompartmentRadioButton;
	}


	/**
	 * Get the radio button for selecting security compartments.
	 * @return the radio button for selecting security type compartment
	 * creation.
	 */
	private JRadioButton getSecureCompartmentRadioButton()
	{
		if (secureCompartmentRadioButton == null)
		{
			secureCompartmentRadioButton = new JRadioButton();
			secureCompartmentRadioButton.setText(plugin
					.getString("CompartmentationWizardDialog.SECURE_COMPARTMENT"));
			secureCompartmentRadioButton.setFocusable(false);
		}
		return secureCompartmentRadioButton;
	}


	/**
	 * Get the radio button for selecting external walls.
	 * @return the radio button for selecting external wall creation.
	 */
	private JRadioButton getExternalWallRadioButton()
	{
		if (externalWallRadioButton == null)
		{
			externalWallRadioButton = new JRadioButton();
			externalWallRadioButton
					.setText(plugin.getString("CompartmentationPluginPanel.EXTERNAL_WALLS"));
			externalWallRadioButton.setFocusable(false);
		}
		return externalWallRadioButton;
	}


	/**
	 * Get the radio button for using all walls in model.
	 *
	 * @return the radio button for using all walls in model creation method.
	 */
	private JRadioButton getAllWallsRadioButton()
	{
		if (allWallsRadioButton == null)
		{
			allWallsRadioButton = new JRadioButton();
			allWallsRadioButton.setText(plugin.getString("CompartmentationWizardDialog.USE_ALL_WALLS"));
			allWallsRadioButton.setFocusable(false);
		}
		return allWallsRadioButton;
	}


	/**
	 * Get the radio button for using all selected walls.
	 *
	 * @return the radio button for using all selected walls creation method.
	 */
	private JRadioButton getSelectedWallsRadioButton()
	{
		if (selectedWallsRadioButton == null)
		{
			selectedWallsRadioButton = new JRadioButton();
			// Starts with the bare text; updateRadioButtons appends the selection count.
			selectedWallsRadioButton.setText(getSelectedWallsString());
			selectedWallsRadioButton.setFocusable(false);
		}
		return selectedWallsRadioButton;
	}


	/**
	 * Get the radio button for using a classification of walls.
	 *
	 * @return the radio button for using all classified walls creation method.
	 */
	private JRadioButton getClassificationRadioButton()
	{
		if (classificationRadioButton == null)
		{
			classificationRadioButton = new JRadioButton();
			classificationRadioButton.setText(plugin
					.getString("CompartmentationWizardDialog.USE_CLASSIFICATION"));
			classificationRadioButton.setFocusable(false);
		}
		return classificationRadioButton;
	}


	/**
	 * Get the radio button for creating an empty compartment with no walls.
	 * @return the radio button for empty compartment creation method.
	 */
	private JRadioButton getEmptyRadioButton()
	{
		if (emptyRadioButton == null)
		{
			emptyRadioButton = new JRadioButton();
			emptyRadioButton.setText(plugin.getString("CompartmentationWizardDialog.CREATE_EMPTY"));
			emptyRadioButton.setFocusable(false);
		}
		return emptyRadioButton;
	}


	/**
	 * Get the radio button for using all spaces in model.
	 * @return the radio button for using all spaces in model creation method.
	 */
	private JRadioButton getAllSpacesRadioButton()
	{
		if (allSpacesRadioButton == null)
		{
			allSpacesRadioButton = new JRadioButton();
			allSpacesRadioButton
					.setText(plugin.getString("CompartmentationWizardDialog.USE_ALL_SPACES"));
			allSpacesRadioButton.setFocusable(false);
		}
		return allSpacesRadioButton;
	}


	/**
	 * Get the radio button for using all selected spaces.
	 * @return the radio button for using all selected spaces creation method.
	 */
	private JRadioButton getSelectedSpacesRadioButton()
	{
		if (selectedSpacesRadioButton == null)
		{
			selectedSpacesRadioButton = new JRadioButton();
			selectedSpacesRadioButton.setText(getSelectedSpacesString());
			selectedSpacesRadioButton.setFocusable(false);
		}
		return selectedSpacesRadioButton;
	}


	/**
	 * Returns the string for using all selected spaces.
	 * @return the string for using all selected spaces creation method.
	 */
	private String getSelectedSpacesString()
	{
		if (selectedSpacesString == null)
		{
			selectedSpacesString = plugin
					.getString("CompartmentationWizardDialog.USE_SELECTED_SPACES");
		}
		return selectedSpacesString;
	}


	/**
	 * Returns the string for using all selected walls.
	 *
	 * @return the string for using all selected walls creation method.
	 */
	private String getSelectedWallsString()
	{
		if (selectedWallsString == null)
		{
			selectedWallsString = plugin.getString("CompartmentationWizardDialog.USE_SELECTED_WALLS");
		}
		return selectedWallsString;
	}


	/**
	 * Returns the string for selections numbers.
	 *
	 * @return the string for using selections numbers.
	 */
	private String getSelectedString()
	{
		if (selectedString == null)
		{
			selectedString = plugin.getString("CompartmentationWizardDialog.SELECTED");
		}
		return selectedString;
	}

}
