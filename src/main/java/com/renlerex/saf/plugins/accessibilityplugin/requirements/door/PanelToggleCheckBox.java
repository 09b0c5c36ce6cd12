/*
 * Provides a checkbox whose selection enables or disables a registered set of components and is
 * copied into an optional linked checkbox. It listens to its own item and focus events. While it
 * has focus, enabled components that implement Highlightable are highlighted, and they lose the
 * highlight on focus loss or deselection. The door rule visualization panel is only stored and
 * returned.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.door;

import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.DoorRuleVizualisationPanel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Custom checkbox which enables or disables all the components passed
 */

public class PanelToggleCheckBox extends JCheckBox implements ItemListener, FocusListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept in registration order without duplicates; getComponentsToDisableOrEnable hands out this
	 * same list.
	 */
	ArrayList<JComponent> components;

	JCheckBox linkedCheckBox;

	DoorRuleVizualisationPanel drvPanel;

	public PanelToggleCheckBox() {
		addItemListener(this);
		setFocusable(true);

		addFocusListener(this);

		setOpaque(false);

		components = new ArrayList<JComponent>();
	}

	/**
	 * Constructor which defines a door rule visualization panel.
	 * 
	 * @param drvp The door rule visualization panel, can be null
	 */
	public PanelToggleCheckBox(DoorRuleVizualisationPanel drvp) {
		this();
		drvPanel = drvp;
	}

	public void addComponentToEnableOrDisable(JComponent componentToEnableOrDisable) {
		// Registering the same component twice has no effect.
		if (!components.contains(componentToEnableOrDisable)) {
			components.add(componentToEnableOrDisable);
		}
	}

	public void addComponentsToEnableOrDisable(ArrayList<JComponent> list) {
		for (JComponent c : list) {
			addComponentToEnableOrDisable(c);
		}
	}

	public void setLinkedCheckBox(JCheckBox j) {
		linkedCheckBox = j;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (linkedCheckBox != null) {
			// Swing fires no item event when setSelected leaves the state unchanged, so two boxes
			// linked to each other stop after one round.
			linkedCheckBox.setSelected(this.isSelected());
		}

		for (JComponent component : components) {
			if (component != null) {
				component.setEnabled(this.isSelected());
				if (!this.isSelected()) {
					if (component instanceof Highlightable) {
						((Highlightable) component).setHighlighted(false);
					}
				} else if (this.hasFocus()) {
					if (component instanceof Highlightable) {
						((Highlightable) component).setHighlighted(true);
					}
				}
			}
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		for (JComponent component : components) {
			// Only enabled components light up, so a deselected box highlights nothing.
			if (component.isEnabled()) {
				if (component instanceof Highlightable) {
					((Highlightable) component).setHighlighted(true);
				}
			}
		}

	}

	@Override
	public void focusLost(FocusEvent e) {
		for (JComponent component : components) {
			// Clears the highlight on every Highlightable component, enabled or not.
			if (component instanceof Highlightable) {
				((Highlightable) component).setHighlighted(false);
			}
		}
	}

	public ArrayList<JComponent> getComponentsToDisableOrEnable() {
		return components;
	}

	public DoorRuleVizualisationPanel getDrvPanel() {
		return drvPanel;
	}

	public void setDrvPanel(DoorRuleVizualisationPanel drvPanel) {
		this.drvPanel = drvPanel;
	}
}
