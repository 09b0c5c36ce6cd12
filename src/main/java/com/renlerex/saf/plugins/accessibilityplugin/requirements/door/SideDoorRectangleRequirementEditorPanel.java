/*
 * Lays out a one-row Swing editor for a SideDoorRectangleRequirement: a bold name label, then
 * labelled width and depth fields that yield only non-negative values. The fields are created
 * lazily, seeded from the requirement's current width and depth, and repaint an optional component
 * whenever their value property changes. getRequirement writes the field values back through the
 * requirement's flag-routed setters and returns that same object. The panel starts disabled. As a
 * Highlightable it can be enabled and tinted by a PanelToggleCheckBox that registers it.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.AccessibilityRequirement;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.ValueWithUnitField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SideDoorRectangleRequirementEditorPanel extends AccessibilityRequirementEditorPanel
	implements Highlightable {

	private static final long serialVersionUID = 1L;
	/**
	 * The object this panel edits in place; getEditorInterface hands in a copy.
	 */
	private final SideDoorRectangleRequirement requirement;
	private PositiveValueWithUnitField widthField = null;
	private PositiveValueWithUnitField depthField = null;
	/**
	 * Optional; while it is null, value changes trigger no repaint.
	 */
	private JComponent componentToRepaint = null;
	private JLabel label = null;
	private JLabel widthLabel = null;
	private JLabel depthLabel = null;

	public SideDoorRectangleRequirementEditorPanel(SideDoorRectangleRequirement requirement) {
		this.requirement = requirement;
		initialize();
	}

	private void initialize() {
		ResourceBundle res = AccessibilityPlugin.getInstance().getResources();

		depthLabel = new JLabel();
		depthLabel.setText(res.getString("DoorRectangleRequirement.MinimumDepth"));
		widthLabel = new JLabel();
		widthLabel.setText(res.getString("DoorRectangleRequirement.MinimumWidth"));

		// Uses the requirement's name, which already depends on its hingeSide and backSide flags.
		label = new JLabel(requirement.getName());
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		// A fixed preferred size keeps the name column from sizing itself to the text.
		label.setPreferredSize(new Dimension(170, 20));

		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.insets = new Insets(0, 5, 5, 5);
		labelConstraints.gridx = 0;
		labelConstraints.gridy = 0;
		labelConstraints.gridheight = 1;
		// Spans columns 0 and 1; the width pair sits in columns 2–3 and the depth pair in columns
		// 4–5.
		labelConstraints.gridwidth = 2;
		labelConstraints.fill = GridBagConstraints.BOTH;
		labelConstraints.anchor = GridBagConstraints.NORTHWEST;

		GridBagConstraints widthLabelConstraints = new GridBagConstraints();
		widthLabelConstraints.gridx = 2;
		widthLabelConstraints.gridy = 0;
		widthLabelConstraints.weightx = 0.0;
		widthLabelConstraints.fill = GridBagConstraints.NONE;
		widthLabelConstraints.anchor = GridBagConstraints.WEST;
		widthLabelConstraints.insets = new Insets(0, 5, 5, 5);

		GridBagConstraints widthConstraints = new GridBagConstraints();
		widthConstraints.fill = GridBagConstraints.HORIZONTAL;
		widthConstraints.gridx = 3;
		widthConstraints.gridy = 0;
		// Both fields carry weightx 1.0, so spare horizontal space is split evenly between them
		// while the labels keep their natural size.
		widthConstraints.weightx = 1.0;
		widthConstraints.anchor = GridBagConstraints.WEST;
		widthConstraints.insets = new Insets(0, 5, 5, 5);

		GridBagConstraints depthLabelConstraints = new GridBagConstraints();
		depthLabelConstraints.gridy = 0;
		depthLabelConstraints.gridx = 4;
		// The depth label and field carry weighty 1.0, giving any spare vertical space to this
		// row.
		depthLabelConstraints.weighty = 1.0;
		depthLabelConstraints.weightx = 0.0;
		depthLabelConstraints.anchor = GridBagConstraints.WEST;
		depthLabelConstraints.fill = GridBagConstraints.NONE;
		depthLabelConstraints.insets = new Insets(0, 5, 5, 5);

		GridBagConstraints depthConstraints = new GridBagConstraints();
		depthConstraints.fill = GridBagConstraints.HORIZONTAL;
		depthConstraints.gridx = 5;
		depthConstraints.gridy = 0;
		depthConstraints.weightx = 1.0;
		depthConstraints.weighty = 1.0;
		depthConstraints.anchor = GridBagConstraints.WEST;
		depthConstraints.insets = new Insets(0, 5, 5, 5);

		setLayout(new GridBagLayout());

		this.add(label, labelConstraints);

		this.add(widthLabel, widthLabelConstraints);
		this.add(getWidthField(), widthConstraints);

		this.add(depthLabel, depthLabelConstraints);
		this.add(getDepthField(), depthConstraints);

		// Runs the overriding setEnabled, so the fields start disabled along with the panel.
		setEnabled(false);
	}

	@Override
	public AccessibilityRequirement getRequirement() {
		// The field values are absolute values, so a negative entry is stored as positive; the
		// requirement's setters route them to width2/depth2 when backSide or hingeSide is set.
		requirement.setWidth(getWidthField().getDoubleValue());
		requirement.setDepth(getDepthField().getDoubleValue());

		// Returns the same instance on each call, updated from the fields.
		return requirement;
	}

	private ValueWithUnitField getWidthField() {
		// Lazy creation lets initialize, setEnabled and setHighlighted fetch the field in any
		// order without making a second one.
		if (widthField == null) {
			LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
			widthField = new PositiveValueWithUnitField(lf);
			widthField.setColumns(5);
			widthField.setValue(new Double(requirement.getWidth()));

			// Listens to the value property only, so the linked view is redrawn whenever the
			// field's value changes.
			widthField.addPropertyChangeListener("value", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (componentToRepaint != null) {
						componentToRepaint.repaint();
					}
				}
			});

		}
		return widthField;
	}

	private ValueWithUnitField getDepthField() {
		if (depthField == null) {
			LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
			depthField = new PositiveValueWithUnitField(lf);
			depthField.setColumns(5);
			depthField.setValue(new Double(requirement.getDepth()));

			depthField.addPropertyChangeListener("value", new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (componentToRepaint != null) {
						componentToRepaint.repaint();
					}
				}
			});
		}
		return depthField;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Goes through the lazy getters, so this works even before initialize has added the
		// fields.
		getDepthField().setEnabled(enabled);
		getWidthField().setEnabled(enabled);
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		// White when not highlighted and yellow when highlighted; both fields change together.
		Color background = Color.WHITE;
		if (highlighted) {
			background = Color.YELLOW;
		}

		getDepthField().setBackground(background);
		getWidthField().setBackground(background);
	}

	public void setComponentToRepaint(JComponent c) {
		this.componentToRepaint = c;
	}
}
