package com.renlerex.saf.core.util.reporting.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.PageSetupDialog;
import com.renlerex.saf.core.util.reporting.AbstractReport;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Report options panel provides page setup and image quality options for report dialogs.
 */
public class ReportOptionsPanel
	extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Image quality combo box. */
	final JComboBox imageQualityComboBox;

	/** Report page setup button. */
	private final JButton pageSetupButton;

	/**
	 * Read once at start for the initial quality, and written back only by commit.
	 */
	private final ReportingSettings settings;

	/**
	 * Constructs a ReportOptionsPanel with the given reporting settings.
	 */
	public ReportOptionsPanel(ReportingSettings settings)
	{
		imageQualityComboBox =
			new JComboBox<AbstractReport.ImageQuality>(AbstractReport.ImageQuality.values());

		this.settings = settings;
		pageSetupButton = new JButton(new PageSetupDialog.PageSetupAction(this, settings));

		initialize();
	}

	/**
	 * Sets the enabled state of the page setup button.
	 */
	public void setPageSetupEnabled(boolean enabled)
	{
		pageSetupButton.setEnabled(enabled);
	}

	/**
	 * Sets the enabled state of the image quality option.
	 */
	public void setImageQualityEnabled(boolean enabled)
	{
		imageQualityComboBox.setEnabled(enabled);
	}

	/**
	 * Commit changes in reporting settings.
	 */
	public void commit()
	{
		// Only image quality is written here; the combo box selection is not stored until commit
		// is called.
		settings.setImageQuality((AbstractReport.ImageQuality)imageQualityComboBox.getSelectedItem());
	}

	/**
	 * Initializes GUI.
	 */
	private void initialize()
	{
		setLayout(new GridBagLayout());

		ResourceBundle res = Application.getResources();
		String text = res.getString("ReportOptionsPanel.Border.Title"); //$NON-NLS-1$
		setBorder(BorderFactory.createTitledBorder(text));

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
			0);

		// Layout starts at column 1 and row 1; only the relative positions matter.
		++gbc.gridx;
		++gbc.gridy;
		gbc.gridwidth = 2;
		add(pageSetupButton, gbc);

		gbc.fill = GridBagConstraints.NONE;
		++gbc.gridy;
		gbc.gridwidth = 1;
		// The last row takes the vertical slack, so rows stay at the top.
		gbc.weighty = 1.0;
		gbc.weightx = 0.0;
		// Add the image quality selection.
		text = res.getString("ReportDialog.ImageQuality"); //$NON-NLS-1$
		JLabel iqLabel = new JLabel(text);
		text = res.getString("ReportDialog.ImageQuality.Tooltip"); //$NON-NLS-1$
		iqLabel.setToolTipText(text);
		add(iqLabel, gbc);

		++gbc.gridx;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		imageQualityComboBox.setFocusable(false);
		// The initial selection mirrors the stored quality, so committing without a change keeps
		// it.
		imageQualityComboBox.setSelectedItem(settings.getImageQuality());
		// The combo box reuses the label's tooltip text.
		imageQualityComboBox.setToolTipText(text);
		add(imageQualityComboBox, gbc);
	}
}
