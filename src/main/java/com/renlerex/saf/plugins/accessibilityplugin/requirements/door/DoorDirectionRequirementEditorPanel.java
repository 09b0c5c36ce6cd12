/*
 * A Swing panel for editing a door direction requirement through one combo box whose three entries
 * map by index onto DoorDirectionRequirement.ALL_DIRS. The constructor builds the combo, and it
 * starts disabled. setEnabled switches it and resyncs the selection from the requirement.
 * getRequirement writes the selected index back as a direction string. The space class setters
 * relabel the first two entries and use the combo field directly, which is safe only because the
 * constructor has already created it.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * DoorDirectionRequirementEditorPanel can be used to edit intersection type requirements. The
 * DoorDirectionRequirementEditorPanel provides the interface for determining whether doors that
 * intersect a space open inside the space or outside the space.
 * 
 */
public class DoorDirectionRequirementEditorPanel extends
	AccessibilityRequirementEditorPanel implements Highlightable
{
	private static final long       serialVersionUID = 1L;

	/**
	 * Changed in place by getRequirement. DoorDirectionRequirement hands this panel a copy, so
	 * edits reach callers only through that return value.
	 */
	private DoorDirectionRequirement requirement;

	private JComboBox<String>               directionCB      = null;

	private String                  spaceClass1      = "";

	private String                  spaceClass2      = "";

	private String                  OUTSIDE          = "";

	/**
	 * Creates a DoorDirectionRequirementEditorPanel that edits the requirement set.
	 * 
	 */
	public DoorDirectionRequirementEditorPanel(
		DoorDirectionRequirement requirement)
	{
		this.requirement = requirement;
		initialize();
	}

	/**
	 * Initialization method.
	 * 
	 */
	private void initialize()
	{
		final ResourceBundle res = AccessibilityPlugin.getInstance()
			.getResources();

		// This must be set before getDirectionCB runs below, because the combo copies this label
		// when it is built.
		OUTSIDE = res.getString("DoorDirectionRequirement.OUTSIDE");

		final JLabel directionLabel = new JLabel();
		directionLabel.setText(res.getString("DoorDirectionRequirement.DIRECTION"));
		final GridBagConstraints directionLabelConstraints = new GridBagConstraints();
		directionLabelConstraints.gridx = 0;
		directionLabelConstraints.gridy = 0;
		directionLabelConstraints.anchor = GridBagConstraints.WEST;
		directionLabelConstraints.insets = new Insets(0, 0, 0, 5);

		final GridBagConstraints directionConstraints = new GridBagConstraints();
		directionConstraints.fill = GridBagConstraints.HORIZONTAL;
		directionConstraints.gridx = 1;
		directionConstraints.gridy = 0;
		directionConstraints.weightx = 1.0f;
		directionConstraints.anchor = GridBagConstraints.NORTHWEST;

		setLayout(new GridBagLayout());
		this.add(directionLabel, directionLabelConstraints);
		this.add(getDirectionCB(), directionConstraints);
	}

	/**
	 * Updates requirement with new values from panel, and returns the requirement.
	 * 
	 */
	public AccessibilityRequirement getRequirement()
	{
		// An index of -1, meaning nothing is selected, falls back to 0, the DIR_1TO2 direction.
		int selected = 0;
		if (getDirectionCB().getSelectedIndex() >= 0)
			selected = getDirectionCB().getSelectedIndex();
		requirement.setDirection(DoorDirectionRequirement.ALL_DIRS[selected]);
		return requirement;
	}

	/**
	 * Returns component for choosing direction.
	 * 
	 */
	public JComboBox<String> getDirectionCB()
	{
		if (directionCB == null)
		{
			directionCB = new JComboBox<String>(DoorDirectionRequirement.ALL_DIRS);

			// The entry order is space class 2, space class 1, then outside. This matches ALL_DIRS
			// index for index, so index 0 means DIR_1TO2. Both space labels are still empty here
			// until the setters replace them.
			final String[] alldirstext = {spaceClass2, spaceClass1, OUTSIDE};
			directionCB = new JComboBox<String>(alldirstext);

			// If the stored direction is not in ALL_DIRS, indexOf returns -1 and the selection is
			// cleared. getRequirement then reads that as index 0.
			final int index = Arrays.asList(DoorDirectionRequirement.ALL_DIRS).indexOf(
				requirement.getDirection());
			directionCB.setSelectedIndex(index);

			directionCB.setEnabled(false);

			final ComboBoxRenderer cbr = new ComboBoxRenderer();
			cbr.setPreferredSize(new Dimension(80, 20));
			directionCB.setRenderer(cbr);
		}

		return directionCB;
	}

	/**
	 * Enable or disable the panels components.
	 * 
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		getDirectionCB().setEnabled(enabled);
		// Re-reading the requirement discards any selection not yet written back through
		// getRequirement.
		final int index = Arrays.asList(DoorDirectionRequirement.ALL_DIRS).indexOf(
			requirement.getDirection());

		directionCB.setSelectedIndex(index);
	}

	/**
	 * Set requirement panel highlighted for simple UI highlighting.
	 * 
	 */
	public void setHighlighted(boolean highlighted)
	{
		Color background = Color.WHITE;

		if (highlighted)
		{
			background = Color.YELLOW;
		}
		else
		{
			background = Color.WHITE;
		}

		getDirectionCB().setBackground(background);
	}

	public String getSpaceClass1()
	{
		return spaceClass1;
	}

	public String getSpaceClass2()
	{
		return spaceClass2;
	}

	public void setSpaceClass1(String spaceClass1)
	{
		this.spaceClass1 = spaceClass1;
		// Replaces entry 1, the DIR_2TO1 label, and resets the selection to index 0, losing any
		// earlier choice.
		directionCB.removeItemAt(1);
		directionCB.insertItemAt(spaceClass1, 1);
		directionCB.setSelectedIndex(0);
	}

	public void setSpaceClass2(String spaceClass2)
	{
		this.spaceClass2 = spaceClass2;
		// Replaces entry 0, the DIR_1TO2 label, and likewise resets the selection to that entry.
		directionCB.removeItemAt(0);
		directionCB.insertItemAt(spaceClass2, 0);
		directionCB.setSelectedIndex(0);
	}
}
