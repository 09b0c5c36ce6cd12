package com.renlerex.saf.core.util.reporting.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The AbstractCreateReportDialog provides most of the functionality for open and
 * save report dialogs in SAF plugins.
 */
public abstract class AbstractCreateReportDialog<T extends CommitablePanel> extends OkCancelDialog
{
	/**
	 * The dialog is serializable through its Swing superclass, so the version id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * okPressed commits this panel before anything else, so it must be non-null by the time OK is
	 * pressed.
	 */
	private T commitablePanel;
	private final JLabel titleLabel;
	private final JTextField titleField;
	/**
	 * A null array makes okPressed only commit the panel; no file chooser opens and the dialog
	 * stays open. Otherwise the first filter sets the default extension and icon, so the array
	 * must not be empty.
	 */
	private FileTypeFilter[] filters;
	private final File defaultFolder;
	/**
	 * Stays null until OK is pressed with filters. It then holds the proposed path, and is
	 * replaced by the chosen file only when the save is confirmed.
	 */
	private File reportFile;
	/**
	 * Null when built with the Frame constructor. okPressed then matches no plugin branch, so
	 * folder stays null and defaultFolder is used.
	 */
	private DefaultPlugIn plugin;

	/** A convenience radio button class for report format selection. */
	protected static class FormatCheckBox
		extends JRadioButton
	{
		private static final long serialVersionUID = 2908760841900879245L;

		private final ReportingSettings.ReportFormat format;

		/**
		 * Creates a new radio button with the given format.
		 */
		public FormatCheckBox(ReportingSettings.ReportFormat format)
		{
			super(format.toString());
			this.format = format;
		}

		/**
		 * Returns the report format of this radio button.
		 */
		public ReportingSettings.ReportFormat getFormat()
		{
			return format;
		}
	}

	/**
	 * Constructs an AbstractCreateReportDialog with a specified owner frame,
	 * title, panel, default report title, default folder and file type filters.
	 *
	 * @param owner the parent Frame
	 * @param dialogTitle title of saving report dialog
	 * @param panel contained input panel
	 * @param reportTitle default report name
	 * @param defaultFolder default folder for reporting
	 * @param filter file type filter
	 */
	public AbstractCreateReportDialog(Frame owner, String dialogTitle, T panel, String reportTitle,
			File defaultFolder, FileTypeFilter... filter)
	{
		super(owner, dialogTitle);
		commitablePanel = panel;
		this.defaultFolder = defaultFolder;
		this.filters = filter;

		ResourceBundle res = Application.getResources();
		titleLabel = new JLabel(res.getString("AbstractCreateReportDialog.titleLabel.Name"));
		titleLabel.setToolTipText(res.getString("AbstractCreateReportDialog.titleLabel.Tooltip"));
		titleField = new JTextField(reportTitle);

		initialize();
	}

	/**
	 * Constructs an AbstractCreateReportDialog with a specified plugin, dialog title,
	 * commitable panel, default report title, default folder and file type filters.
	 *
	 * @param dialogTitle title of saving report dialog
	 * @param panel contained input panel
	 * @param defaultFolder default folder for reporting
	 * @param reportTitle default report name
	 * @param plugin the parent plug-in
	 * @param filter file type filter
	 */
	public AbstractCreateReportDialog(String dialogTitle, T panel, String reportTitle,
			File defaultFolder, DefaultPlugIn plugin, FileTypeFilter... filter)
	{
		// A null dialogTitle falls back to the "ReportDialog.TITLE" resource.
		super(dialogTitle != null ? dialogTitle
			: Application.getResources().getString("ReportDialog.TITLE"));
		commitablePanel = panel;
		this.defaultFolder = defaultFolder;
		this.filters = filter;
		this.plugin = plugin;

		ResourceBundle res = Application.getResources();
		titleLabel = new JLabel(res.getString("AbstractCreateReportDialog.titleLabel.Name"));
		titleLabel.setToolTipText(res.getString("AbstractCreateReportDialog.titleLabel.Tooltip"));
		titleField = new JTextField(reportTitle);

		initialize();
	}

	/**
	 * Sets the panel that should commit its changes when "OK" is pressed.
	 */
	public void setCommitablePanel(T panel)
	{
		commitablePanel = panel;
	}

	/**
	 * Returns the panel that should commit its changes when "OK" is pressed.
	 */
	public T getCommitablePanel()
	{
		return commitablePanel;
	}

	/**
	 * Sets file filters.
	 */
	protected void setFilters(FileTypeFilter... filter)
	{
		this.filters = filter;
	}

	@Override
	protected JComponent getCustomComponent()
	{
		// The OK button is relabelled as a save action whenever this component is built.
		getOkButton().setText(Application.getResources()
			.getString("AbstractCreateReportDialog.saveReport.Title"));

		JPanel panel = new JPanel(new GridBagLayout());

		Insets zeroInsets = new Insets(0, 0, 0, 0);
		GridBagConstraints gbc =
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, zeroInsets, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);

		panel.add(titleLabel, gbc);
		++gbc.gridx;
		gbc.weightx = 1.0;
		// The title field spans three columns and takes the horizontal slack. The panel below
		// spans two and takes all extra space in both directions.
		gbc.gridwidth = 3;
		gbc.insets = new Insets(5, 5, 5, 0);
		panel.add(titleField, gbc);

		gbc.gridwidth = 2;
		++gbc.gridy;
		gbc.gridx = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = zeroInsets;
		panel.add(commitablePanel, gbc);

		return panel;
	}

	@Override
	protected void okPressed()
	{
		// Committed first, so panel edits are stored even if the save chooser is cancelled.
		commitablePanel.commit();
		ResourceBundle res = Application.getResources();
		String extension = ""; //$NON-NLS-1$
		Icon icon = null;
		File folder = null;

		if (filters != null)
		{
			Icon excelIcon = Icons.getIcon("/icons/file/excel_16x16.png"); //$NON-NLS-1$
			Icon pdfIcon = Icons.getIcon("/icons/file/pdf_16x16.png"); //$NON-NLS-1$
			Icon rtfIcon = ExternalDataPlugin.getInstance()
				.getIcon("/com/renlerex/sae/greenox/res/images/rtf_16.png"); //$NON-NLS-1$

			if (plugin == PresentationPlugin.getInstance())
			{
				// Plugin branches read a stored path and fall back to defaultFolder, which must
				// then be non-null.
				folder = new File(ApplicationPaths.getPath("presentation_report_directory", //$NON-NLS-1$
					defaultFolder.getAbsolutePath()));
				// The first filter decides between the two BCF extensions.
				extension = filters[0].equals(FileTypeFilter.BCFZIP_FILE_FILTER)
					? ".bcfzip" : ".bcf"; //$NON-NLS-1$ //$NON-NLS-2$
				icon = plugin.getIcon("bcf_icon.png"); //$NON-NLS-1$

				if (filters[0].equals(FileTypeFilter.BCFZIP_FILE_FILTER) || filters[0].equals(FileTypeFilter.BCF_FILE_FILTER))
				{
					String path = ApplicationPaths.getPath("presentation_report_directory", //$NON-NLS-1$
						null);
					if (path == null)
					{
						folder = PresentationPlugin.getInstance().getPanel().getLastBCFFolder();
					}
					else
					{
						folder = new File(path);
					}
				}
				else
				{
					extension = filters[0].equals(FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING[0])
						? ".xlsx" : ".xls"; //$NON-NLS-1$ //$NON-NLS-2$
					icon = excelIcon;

					if (!extension.equalsIgnoreCase(".xlsx") || !extension.equalsIgnoreCase(".xls")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						if (filters[0].equals(FileTypeFilter.RTF_FILE_FILTER))
						{
							extension = ".rtf"; //$NON-NLS-1$
							icon = rtfIcon;
						}
						else if (filters[0].equals(FileTypeFilter.PDF_FILE_FILTER))
						{
							extension = ".pdf"; //$NON-NLS-1$
							icon = pdfIcon;
						}
					}
				}
			}
			else if (plugin == ItoPlugin.getInstance())
			{
				extension = filters[0].equals(FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING[0])
					? ".xlsx" : ".xls"; //$NON-NLS-1$ //$NON-NLS-2$
				icon = excelIcon;
				folder = new File(ApplicationPaths.getPath("ito_report_directory", //$NON-NLS-1$
					defaultFolder.getAbsolutePath()));
			}
			else if (plugin == CheckingPlugin.getInstance())
			{
				extension = filters[0].equals(FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING[0])
					? ".xlsx" : ".xls"; //$NON-NLS-1$ //$NON-NLS-2$
				icon = excelIcon;
				folder = new File(ApplicationPaths.getPath("checking_report_directory", //$NON-NLS-1$
					defaultFolder.getAbsolutePath()));

				if (!extension.equalsIgnoreCase(".xlsx") || !extension.equalsIgnoreCase(".xls")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					if (filters[0].equals(FileTypeFilter.RTF_FILE_FILTER))
					{
						extension = ".rtf"; //$NON-NLS-1$
						icon = rtfIcon;
					}
					else if (filters[0].equals(FileTypeFilter.PDF_FILE_FILTER))
					{
						extension = ".pdf"; //$NON-NLS-1$
						icon = pdfIcon;
					}
				}
			}
			// The proposed file name takes its extension from the first filter, not from
			// extension, which only keys the registered icon. A title "Model" and default
			// extension "xlsx" give "Model.xlsx".
			String ext = filters[0].getDefaultExtension();
			if (folder != null)
			{
				reportFile = new File(folder, getDefaultFileName() + "." + ext); //$NON-NLS-1$
			}
			else
			{
				// No plugin-specific folder was found, so the proposal goes into defaultFolder.
				reportFile = new File(defaultFolder, getDefaultFileName() + "." + ext); //$NON-NLS-1$
			}
			FileChooserExtension chooser =
				new FileChooserExtension(res.getString("AbstractCreateReportDialog.saveReport.Title"), //$NON-NLS-1$
					reportFile, filters);
			FileChooserExtension.registerIcon(extension, icon);
			// The dialog closes only when the save is confirmed. Cancelling leaves it open and
			// keeps the proposed path in reportFile.
			if (chooser.showSaveAsDialog(this))
			{
				super.okPressed();
				reportFile = chooser.getFileWithExtension();
			}
		}
	}

	/**
	 * Returns default file name that will be set to file name text field. Override this to provide
	 * another name.
	 *
	 * @return default file name
	 */
	protected String getDefaultFileName()
	{
		// The default name is whatever is currently typed in the title field.
		return getReportTitle();
	}

	public String getReportTitle()
	{
		return titleField.getText();
	}

	public File getReportFile()
	{
		return reportFile;
	}

}
