/*
 * Builds an OK/Cancel dialog that collects the settings for a new presentation: a name, a
 * tracking-id prefix, and one source picked from a group of mutually exclusive radio buttons
 * (blank, BCF, an optional connector button, Excel, ITO settings or checking results). The
 * constructor scans every checking model for problems and makes one checkbox per rule set; sets
 * with problems start ticked but greyed until the results source is chosen. The component tree is
 * built lazily from getCustomComponent through getPanel and getLowerPanel, which also decide
 * whether the ITO combo and the checkbox area appear. Callers then read the choices back through
 * the is-methods, getProblems, getRuleSets and getSelectedITO.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.actions.ConvertToPresentationAction;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.presentationplugin.BCFAccessor;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

public final class NewPresentationDialog extends OkCancelDialog
{
	private static final long serialVersionUID = 1L;
	private JLabel nameLabel = null;
	private JLabel prefixLabel = null;
	private JTextField nameField = null;
	private JTextField prefixField = null;
	private JPanel panel = null;
	private JPanel checkBoxPanel = null;
	private JPanel itoPanel = null;
	private JScrollPane scrollPane;
	/**
	 * Parallel arrays sharing one index per rule set: ruleSets[i] is the model, entities[i] holds
	 * the problems found in it, and checkBoxes[i] is the box that selects it.
	 */
	private final Entity[] ruleSets;
	private final ArrayList[] entities;
	private final JCheckBox[] checkBoxes;
	// Collection of (JCheckBox) boxes for distinct rulesets having at least one problem.
	private final Vector<JCheckBox> activeCheckBoxes = new Vector<JCheckBox>();
	private final JRadioButton blank =
			new JRadioButton(PresentationPlugin.getInstance().getString("NewPresentationDialog.NEW"));
	private final JRadioButton fromResults = new JRadioButton(PresentationPlugin.getInstance()
			.getString("NewPresentationDialog.FromResults"));
	private final JRadioButton fromITO =
			new JRadioButton(PresentationPlugin.getInstance().getString("NewPresentationDialog.FromITO"));
	private final JRadioButton fromBCF =
			new JRadioButton(PresentationPlugin.getInstance().getString("NewPresentationDialog.FromBCF"));
	private final JRadioButton fromExcel =
			new JRadioButton(PresentationPlugin.getInstance().getString("NewPresentationDialog.FromExcel"));
	/**
	 * Stays null unless the plugin supplies a BCF accessor, so every use of it checks for null
	 * first.
	 */
	private JRadioButton fromBCFConnector = null;
	private final ButtonGroup bg = new ButtonGroup();
	private final class NewDialogItemListener implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent event)
		{
			if (event.getStateChange() == ItemEvent.SELECTED) {
				boolean isSelected = fromResults.isSelected();
				for (JCheckBox cbox : activeCheckBoxes) {
					cbox.setEnabled(isSelected);
				}
			}
		}
	}
	/**
	 * Wraps one ITO settings object for the combo box, caching its row count when constructed so
	 * getITOPanel can filter on it and toString can show it.
	 */
	private class ComboItem
	{
		private final ItoSettings setting;
		private final int rows;

		/**
		 * Get ItoPlugin settings:
		 */
		ItoSettings getITO()
		{
			return setting;
		}

		public ComboItem(ItoSettings ito)
		{
			setting = ito;
			rows = setting.getRows().length;
		}

		/**
		 * Create a display name:
		 */
		@Override
		public String toString()
		{
			if (setting == null) {
				return "";
			}
			// For example, settings with display name "Plan" and 3 rows appear in the combo as
			// "Plan (3)".
			return setting.getDisplayName() + " (" + rows + ")";
		}
	}

	private final NewDialogItemListener itemLister = new NewDialogItemListener();
	private JComboBox itoCombo;

	public NewPresentationDialog()
	{
		super(PresentationPlugin.getInstance().getResources().getString("NewPresentationDialog.TITLE"));
		List<ConstraintModel> models = CheckingPlugin.getInstance().getModels();
		ruleSets = models.toArray(new Entity[models.size()]);
		entities = new ArrayList[ruleSets.length];
		checkBoxes = new JCheckBox[ruleSets.length];

		for (int i = 0; i < ruleSets.length; ++i) {
			entities[i] = new ArrayList();
			// findProblems fills the list for rule set i, and its size goes into the label, e.g. a
			// set named "Rules" with 4 problems shows "Rules (4)".
			ConvertToPresentationAction.findProblems(ruleSets[i], entities[i]);

			String text = ruleSets[i].getDisplayName() + " (" + entities[i].size() + ")";
			checkBoxes[i] = new JCheckBox(text);
			// A rule set with no problems gets a disabled, unticked box that nothing re-enables,
			// because only boxes in activeCheckBoxes are toggled later.
			checkBoxes[i].setEnabled(!entities[i].isEmpty());
			checkBoxes[i].setFocusable(false);
			/*
			 * Only relevant problems can be converted, thus only select ruleSets having problems:
			 */
			if (checkBoxes[i].isEnabled()) {
				activeCheckBoxes.add(checkBoxes[i]);
				checkBoxes[i].setSelected(true);
				checkBoxes[i].setEnabled(false);
			}
		}

		PresentationPlugin plugin = PresentationPlugin.getInstance();

		blank.setToolTipText(plugin.getString("NewPresentationDialog.NEW.Tooltip"));
		blank.setFocusable(false);
		bg.add(blank);

		fromBCF.setToolTipText(plugin.getString("NewPresentationDialog.FromBCF.Tooltip"));
		fromBCF.setFocusable(false);
		bg.add(fromBCF);

		BCFAccessor bcfAccessor = plugin.getBCFAccessor();
		if (bcfAccessor != null) {
			fromBCFConnector = bcfAccessor.getNewPresentationRadioButton();
			bg.add(fromBCFConnector);
		}

		fromExcel.setToolTipText(plugin.getString("NewPresentationDialog.FromExcel.Tooltip"));
		fromExcel.setFocusable(false);
		bg.add(fromExcel);

		fromResults.setToolTipText(plugin.getString("NewPresentationDialog.FromResults.Tooltip"));
		fromResults.setFocusable(false);
		// Fires on both selection and deselection, so the active boxes are enabled exactly while
		// fromResults is the selected source.
		fromResults.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				boolean isSelected = fromResults.isSelected();
				for (JCheckBox cbox : activeCheckBoxes) {
					cbox.setEnabled(isSelected);
				}
			}
		});
		bg.add(fromResults);
		fromITO.setToolTipText(plugin.getString("NewPresentationDialog.FromITO.Tooltip"));
		fromITO.setFocusable(false);
		// Enables the ITO combo only while fromITO is selected; itoCombo exists only when
		// getITOPanel has run, and otherwise fromITO is disabled by getLowerPanel so the user
		// cannot select it.
		fromITO.addItemListener(new ItemListener()
		{

			@Override
			public void itemStateChanged(ItemEvent e)
			{
				itoCombo.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
		});
		bg.add(fromITO);
		// Selecting blank before building the layout leaves the active checkboxes disabled, since
		// fromResults starts unselected.
		blank.setSelected(true);

		initialize();
		// Fixes the width at 360 while keeping the computed height, and makes that size the
		// smallest the dialog may shrink to.
		setSize(360, getHeight());
		setMinimumSize(getSize());
	}

	@Override
	protected JComponent getCustomComponent()
	{
		return getPanel();
	}

	private JLabel getNameLabel()
	{
		if (nameLabel == null) {
			String text =
					PresentationPlugin.getInstance().getString("NewPresentationDialog.NameLabel.TEXT");
			String tooltip =
					PresentationPlugin.getInstance().getString("NewPresentationDialog.NameLabel.TOOLTIP");
			nameLabel = new JLabel(text);
			nameLabel.setToolTipText(tooltip);
		}
		return nameLabel;
	}

	private JLabel getPrefixLabel()
	{
		if (prefixLabel == null) {
			String text =
					PresentationPlugin.getInstance().getString("NewPresentationDialog.PrefixLabel.TEXT");
			String tooltip =
					PresentationPlugin.getInstance().getString("NewPresentationDialog.PrefixLabel.TOOLTIP");
			prefixLabel = new JLabel(text);
			prefixLabel.setToolTipText(tooltip);
		}
		return prefixLabel;
	}

	/**
	 * Numbers the default one past the count of existing presentations, e.g. two existing
	 * presentations give the default name followed by " 3".
	 */
	private static String getDefaultName()
	{
		int index = PresentationUtils.getAllPresentations().length + 1;
		return PresentationPlugin.getInstance().getString("NewPresentationAction.DEFAULT_NAME") + " "
				+ index;
	}

	private JTextField getNameField()
	{
		if (nameField == null) {
			nameField = new JTextField(getDefaultName());
			nameField.setColumns(25);
		}
		return nameField;
	}

	/**
	 * Prefills the prefix with that of the last presentation in the returned array, or leaves it
	 * empty when none exist.
	 */
	private JTextField getPrefixField()
	{
		if (prefixField == null) {
			String prefix = "";
			Presentation[] pres = PresentationUtils.getAllPresentations();
			if (pres.length > 0) {
				prefix = pres[pres.length - 1].getTrackingIdPrefix();
			}
			prefixField = new JTextField(prefix);
			prefixField.setColumns(10);
		}
		return prefixField;
	}

	/**
	 * Wraps the same checkbox panel returned by getCheckBoxPanel; width is taken from that panel's
	 * current size and height is fixed at 180 pixels so long lists scroll.
	 */
	private JScrollPane getScrollPane()
	{
		if (scrollPane == null) {
			scrollPane =
					new JScrollPane(getCheckBoxPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setBorder(null);
			scrollPane.getViewport().setBackground(getBackground());
			Dimension size = getCheckBoxPanel().getSize();
			scrollPane.setPreferredSize(new Dimension(size.width, 180));
		}
		return scrollPane;
	}

	/**
	 * Places one checkbox per row, all anchored top-left; giving only the last row weighty 1.0
	 * pushes spare vertical space below the boxes.
	 */
	public JPanel getCheckBoxPanel()
	{
		if (checkBoxPanel == null) {
			checkBoxPanel = new JPanel(new GridBagLayout());
			ResourceBundle res = PresentationPlugin.getInstance().getResources();
			checkBoxPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(res
					.getString("NewPresentationDialog.CheckBoxPanel.TEXT")), BorderFactory
					.createEmptyBorder(5, 5, 5, 5)));
			GridBagConstraints gbc =
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
			for (int i = 0; i < checkBoxes.length; ++i) {
				if (i == checkBoxes.length - 1) {
					gbc.weighty = 1.0;
				}
				checkBoxPanel.add(checkBoxes[i], gbc);
				gbc.gridy++;
			}
			// The results source is only offered when at least one rule set has problems.
			fromResults.setEnabled(activeCheckBoxes.size() > 0);
		}
		return checkBoxPanel;
	}

	/**
	 * Lays out name and prefix rows in two columns, then the source panel across both columns with
	 * weighty 1.0 so it takes any extra height.
	 */
	private JPanel getPanel()
	{
		if (panel == null) {
			panel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = 0;
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(getNameLabel(), gbc);
			gbc.gridx = 1;
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 10, 0, 0);
			panel.add(getNameField(), gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.weightx = 0.0;
			gbc.insets = new Insets(5, 0, 0, 0);
			panel.add(getPrefixLabel(), gbc);
			gbc.gridx = 1;
			gbc.weightx = 0.0;
			gbc.insets = new Insets(5, 10, 0, 0);
			panel.add(getPrefixField(), gbc);
			gbc.gridx = 0;
			gbc.gridy++;
			gbc.gridwidth = 2;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(10, 0, 0, 0);
			panel.add(getLowerPanel(), gbc);
		}
		return panel;
	}

	/**
	 * Builds a new panel on each call and stacks the source rows by gridy; optional rows advance
	 * gridy only when added, so no empty rows are left.
	 */
	private Component getLowerPanel()
	{
		JPanel lowerPanel = new JPanel(new GridBagLayout());
		lowerPanel.setBorder(new TitledBorder(""));

		GridBagConstraints lower = new GridBagConstraints();
		lower.gridy = 0;
		lower.gridx = 0;
		lower.gridwidth = 1;
		lower.weightx = 1.0;
		lower.anchor = GridBagConstraints.NORTHWEST;
		lower.fill = GridBagConstraints.HORIZONTAL;
		lower.insets = new Insets(10, 10, 0, 10);
		lowerPanel.add(blank, lower);
		lower.gridy++;
		lower.insets = new Insets(5, 10, 0, 10);
		lowerPanel.add(fromBCF, lower);
		lower.gridy++;
		if (fromBCFConnector != null) {
			lower.insets = new Insets(5, 10, 0, 10);
			lowerPanel.add(fromBCFConnector, lower);
			lower.gridy++;
		}
		lowerPanel.add(fromExcel, lower);
		lower.gridy++;
		lowerPanel.add(fromITO, lower);
		lower.gridy++;
		// The ITO panel is shown only when some ITO model has rows; otherwise the ITO option is
		// disabled and itoCombo is never created.
		if (itoPluginHasRows()) {
			lowerPanel.add(getITOPanel(), lower);
			lower.gridy++;
		} else {
			fromITO.setEnabled(false);
		}

		lower.insets = new Insets(5, 10, 10, 10);
		lowerPanel.add(fromResults, lower);

		// The checkbox area is added only when there is at least one rule set, and fills the
		// remaining space of the panel.
		if (checkBoxes.length > 0) {
			lower.gridy++;
			lower.weighty = 1.0;
			lower.anchor = GridBagConstraints.NORTHWEST;
			lower.fill = GridBagConstraints.BOTH;
			lower.insets = new Insets(0, 10, 10, 10);
			lowerPanel.add(getBottomPanel(), lower);
		}
		// fromResults is disabled unless some rule set has problems, as with no rule sets at all.
		fromResults.setEnabled(activeCheckBoxes.size() > 0);

		return lowerPanel;
	}

	/**
	 * Returns true at the first ITO model with any rows and false when there are none, including
	 * when there are no models; this matches the filter used for the combo, so the combo is never
	 * empty when shown.
	 */
	private boolean itoPluginHasRows()
	{
		for (ItoSettings ito : ItoPlugin.getInstance().getModels()) {
			if (ito.getRows().length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * More than ten rule sets puts the checkboxes inside the fixed-height scroll pane; ten or
	 * fewer adds the checkbox panel directly.
	 */
	private Component getBottomPanel()
	{
		Component fromResultPanel;
		if (checkBoxes.length > 10) {
			fromResultPanel = getScrollPane();
		} else {
			fromResultPanel = getCheckBoxPanel();
		}
		return fromResultPanel;
	}

	/**
	 * Needs itoCombo to exist, which only happens once the ITO panel has been built because some
	 * model has rows.
	 */
	public ItoSettings getSelectedITO()
	{
		return ((ComboItem) itoCombo.getSelectedItem()).getITO();
	}

	public JPanel getITOPanel()
	{
		if (itoPanel == null) {
			itoPanel = new JPanel(new GridBagLayout());

			ResourceBundle res = PresentationPlugin.getInstance().getResources();
			itoPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(res
					.getString("NewPresentationDialog.ITOPanel.TEXT")), BorderFactory
					.createEmptyBorder(5, 5, 5, 5)));
			GridBagConstraints gbc =
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

			ItoPlugin itoPlugin = ItoPlugin.getInstance();
			ItoSettings currentModel = itoPlugin.getCurrentModel();

			ArrayList<ComboItem> items = new ArrayList<ComboItem>();
			ComboItem currentItem = null;
			// Only models with at least one row are listed; the plugin's current model is matched
			// by identity and preselected, otherwise the combo keeps its default first item.
			for (ItoSettings ito : itoPlugin.getModels()) {
				ComboItem item = new ComboItem(ito);
				if (item.rows > 0) {
					items.add(item);
					if (currentModel == ito) {
						currentItem = item;
					}
				}
			}
			itoCombo = new JComboBox(items.toArray(new ComboItem[items.size()]));
			if (currentItem != null) {
				itoCombo.setSelectedItem(currentItem);
			}
			gbc.weighty = 1.0;
			// Fixes the combo width at 300 while keeping its natural height.
			itoCombo.setPreferredSize(new Dimension(300, itoCombo.getPreferredSize().height));
			itoPanel.add(itoCombo, gbc);
			// Starts disabled; the fromITO listener enables it while that option is selected.
			itoCombo.setEnabled(false);
		}
		return itoPanel;
	}

	/**
	 * Trims the entered name and falls back to a freshly computed default when nothing but
	 * whitespace remains.
	 */
	public String getPresentationName()
	{
		String result = getNameField().getText().trim();

		return (result.length() == 0) ? getDefaultName() : result;
	}

	public String getTrackingIDPrefix()
	{
		return getPrefixField().getText().trim();
	}

	/**
	 * Collects the rule sets whose boxes are ticked, in model order; since boxes with problems
	 * start ticked, this includes each of them unless the user cleared it, whatever source is
	 * chosen.
	 */
	public Collection getRuleSets()
	{
		ArrayList result = new ArrayList(64);

		for (int i = 0; i < ruleSets.length; ++i) {
			if (checkBoxes[i].isSelected()) {
				result.add(ruleSets[i]);
			}
		}
		return result;
	}

	/**
	 * Concatenates the problem lists of the ticked rule sets in model order; the capacity of 64 is
	 * only an initial size.
	 */
	public ArrayList getProblems()
	{
		ArrayList result = new ArrayList(64);
		for (int i = 0; i < ruleSets.length; ++i) {
			if (checkBoxes[i].isSelected()) {
				result.addAll(entities[i]);
			}
		}
		return result;
	}

	public boolean isNew()
	{
		return blank.isSelected();
	}

	public boolean isFromBCF()
	{
		return fromBCF.isSelected();
	}

	public boolean isFromResults()
	{
		return fromResults.isSelected();
	}

	public boolean isFromITO()
	{
		return fromITO.isSelected();
	}

	public boolean isFromExcel()
	{
		return fromExcel.isSelected();
	}

	/**
	 * Returns false when there is no connector button.
	 */
	public boolean isFromBCFConnector()
	{
		if (fromBCFConnector != null) {
			return fromBCFConnector.isSelected();
		}
		return false;
	}
}
