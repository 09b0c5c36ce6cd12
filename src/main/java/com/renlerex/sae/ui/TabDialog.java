/*
 * Builds an OK/Cancel dialog whose body stacks an optional top panel, the panel area and an
 * optional bottom panel in a BorderLayout with a 5-pixel vertical gap. When exactly one panel is
 * given it is shown directly, without a tabbed pane. OK commits and Cancel cancels the top panel,
 * then the bottom panel, then each tab in array order, and only then hands over to the superclass
 * handler.
 */
package com.renlerex.sae.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TabDialog extends OkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final CommitablePanel topComponent;

	private final CommitablePanel bottomComponent;

	private final JComponent customComponent;

	private final CommitablePanel[] tabs;

	public TabDialog(String title, CommitablePanel[] tabs) {
		// No top or bottom panel, and the first tab is selected.
		this(title, null, tabs, null, 0);
	}

	public TabDialog(String title, CommitablePanel topComponent,
			CommitablePanel[] tabs, CommitablePanel bottomComponent,
			int selectedTab) {
		super(title);
		this.tabs = tabs;
		this.topComponent = topComponent;
		this.bottomComponent = bottomComponent;
		customComponent = new JPanel(new BorderLayout(0, 5));
		if (topComponent != null)
			customComponent.add(topComponent, BorderLayout.NORTH);
		// Needs the tabs field assigned above, since addTabs reads it.
		customComponent.add(addTabs(selectedTab), BorderLayout.CENTER);
		if (bottomComponent != null)
			customComponent.add(bottomComponent, BorderLayout.SOUTH);
		// The whole component tree, returned by getCustomComponent, already exists when
		// initialize() runs.
		initialize();
	}

	public TabDialog(String title, CommitablePanel[] tabs, int selectedTab) {
		this(title, null, tabs, null, selectedTab);
	}

	/**
	 * A single panel is returned as is, so selectedTab is ignored; otherwise each panel becomes a
	 * tab titled by getName() with getIcon(), and an out-of-range index such as -1 or tabs.length
	 * keeps the pane's default selection.
	 */
	private JComponent addTabs(int selectedTab) {
		if (tabs.length == 1) {
			return tabs[0];
		}
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFocusable(false);
		for (int i = 0; i < tabs.length; i++) {
			CommitablePanel cp = tabs[i];
			tabbedPane.addTab(cp.getName(), cp.getIcon(), cp);
		}
		if (selectedTab >= 0 && selectedTab < tabs.length)
			tabbedPane.setSelectedIndex(selectedTab);
		return tabbedPane;
	}

	public JComponent getTopComponent() {
		return topComponent;
	}

	public CommitablePanel getBottomComponent() {
		return bottomComponent;
	}

	@Override
	protected void okPressed() {
		// Every panel is committed before super.okPressed(), so changes are applied before the
		// dialog's own OK handling.
		if (topComponent != null)
			topComponent.commit();
		if (bottomComponent != null)
			bottomComponent.commit();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].commit();
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// Same order as okPressed, so each panel can discard its pending edits.
		if (topComponent != null)
			topComponent.cancel();
		if (bottomComponent != null)
			bottomComponent.cancel();
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].cancel();
		}
		super.cancelPressed();
	}

	@Override
	protected JComponent getCustomComponent() {
		return customComponent;
	}
}
