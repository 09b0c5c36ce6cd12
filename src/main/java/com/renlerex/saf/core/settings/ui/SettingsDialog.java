package com.renlerex.saf.core.settings.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginSettingsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class SettingsDialog extends OkCancelDialog
{
	private static final long				serialVersionUID		= 1L;

	private final PluginSettingsPanel[]		settingsPanels;
	private final JTabbedPane				tabbedPane				= new JTabbedPane();
	private final boolean		useTabbedPane;
	private final boolean		forceGroupNames;

	/**
	 * Creates a new SettingsDialog containing the given PluginSettingsPanel candidates. If the
	 * useTabbedPane flag is true, the given panels are displayed in a tabbed pane. Otherwise they
	 * are displayed in one vertical list (but with titles). If there is only one panel and
	 * forceGroupNames is false, it is displayed directly, without additional visual decorations.
	 */
	public SettingsDialog(String title, PluginSettingsPanel[] settingsPanels, boolean useTabbedPane, boolean forceGroupNames)
	{
		super(title);
		this.settingsPanels = settingsPanels != null ? settingsPanels : new PluginSettingsPanel[0];
		this.useTabbedPane = useTabbedPane;
		this.forceGroupNames = forceGroupNames;

		// Fields are assigned before this call so the components it builds see the panels and
		// layout flags.
		initialize();

		// Keeps the dialog at least 350 pixels wide, whatever width the layout computed.
		if (getWidth() < 350) {
			setSize(350, getHeight());
		}
	}

	@Override
	protected JComponent getCustomComponent()
	{
		JComponent custom = null;
		
		if (settingsPanels.length > 0)
		{
			// If there is only one settings panel, display it directly.
			if (!forceGroupNames && settingsPanels.length == 1)
			{
				JScrollPane scrollPane = new JScrollPane(settingsPanels[0]);
				// The scroll pane border is removed so the content has no extra frame around it.
				scrollPane.setBorder(null);
				
				// Remove the border around the settings panel.
				settingsPanels[0].setBorder(null);
				
				custom = scrollPane;
			}

			// Either a tabbed pane or a list of titled setting groups.
			else if (useTabbedPane)
			{				
				for (PluginSettingsPanel panel : settingsPanels)
				{
					JScrollPane scrollPane = new JScrollPane(panel);
					scrollPane.setBorder(null);
					// Tabs are added in array order, so tab index i belongs to panel i;
					// commitSettings relies on this to select the failing tab.
					tabbedPane.add(panel.getName(), scrollPane);
					custom = tabbedPane;
				}
			}
			else
			{
				JPanel container = new JPanel(new GridBagLayout());
				GridBagConstraints gbc =
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0);
				for (PluginSettingsPanel panel : settingsPanels)
				{
					panel.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createTitledBorder(panel.getName()),
							BorderFactory.createEmptyBorder(10, 10, 0, 10)));
					
					// The last group gets no gap below it; with 3 panels, rows 0 and 1 keep 5 px
					// at the bottom and row 2 gets 0.
					if (gbc.gridy == settingsPanels.length - 1)
					{
						gbc.insets.bottom = 0;
					}
					
					container.add(panel, gbc);
					gbc.gridy++;
				}
				
				// A filler row takes all extra height and holds the groups at the top of the
				// scroll pane.
				gbc.weighty = 1;
				container.add(new JPanel(), gbc);
				JScrollPane scrollPane = new JScrollPane(container);
				scrollPane.setBorder(null);
				custom = scrollPane;
			}
		}
		
		// No settings panel.
		else
		{
			// An empty placeholder so the dialog still has a component when the panel array is
			// null or empty.
			custom = new JPanel();
		}
		
		return custom;
	}

	/**
	 * Tries to commit the settings. If all settings commit properly, the dialog is closed. Otherwise
	 * the user is requested to change the faulty settings by an error message.
	 */
	@Override
	protected void okPressed()
	{
		boolean success = commitSettings();

		if (success)
		{
			setVisible(false);
			dispose();
		}
		else
		{
			ResourceBundle res = Application.getResources();

			String message = res.getString("SettingsDialog.YOU_ENTERED_INVALID_VALUES");
			String title = res.getString("SettingsDialog.INVALID_ENTRY");

			JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
		}
		
		super.okPressed();
	}

	/**
	 * Resets all temporary values to their actual values.
	 */
	@Override
	protected void cancelPressed()
	{
		for (int i = 0; i < settingsPanels.length; i++)
			settingsPanels[i].cancel();
		
		super.cancelPressed();
	}

	/**
	 * Commits the settings of each panel in order. If all panels commit properly, true is
	 * returned. Otherwise committing stops at the first failing panel, which gets selected in the
	 * tabbed pane if shown there, and this method returns false.
	 */
	protected boolean commitSettings()
	{
		boolean success = true;
		for (int i = 0; i < settingsPanels.length; i++)
		{
			// Panels before the failing one stay committed, and later panels are not committed at
			// all.
			success &= settingsPanels[i].commit();

			if (!success)
			{
				// Tabs exist only in tabbed mode, so a tab is selected only when the failing panel
				// is shown as one.
				if (tabbedPane.getTabCount() > i)
				{
					tabbedPane.setSelectedIndex(i);
				}

				return false;
			}
		}

		return success;
	}
}
