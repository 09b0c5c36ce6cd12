/*
 * Shows a report dialog for presentation slides. It gathers three choices in one settings panel:
 * whether to report all slides or only marked ones, one output format out of six, and the report
 * options. The constructor hands the settings panel to the base dialog and then links the panel
 * back to the dialog, so that template checks can reach the OK button. On commit, the chosen
 * format and coordination template are written into the shared ReportingSettings. The dialog then
 * gets a file filter that matches the format, the options are committed and the title is copied.
 * Callers read isReportMarked and getReportingSettings afterwards.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.resource.Resource;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.core.util.reporting.ui.AbstractCreateReportDialog;
import com.renlerex.saf.core.util.reporting.ui.AbstractTemplatePanel;
import com.renlerex.saf.core.util.reporting.ui.ReportOptionsPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings.ReportFormat;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CreatePresentationReportDialog extends AbstractCreateReportDialog<CreatePresentationReportDialog.ReportSettingsPanel>
{
	/**
	 * The resource type name is passed to the template panel's base class so that only
	 * presentation report templates are offered.
	 */
	private static final String RESOURCE_TYPE = ResourceType.PresentationReportTemplate.name();
	private static final long serialVersionUID = 1L;

	/*
	 * In this panel user chooses if (s)he wants report to include only marked slides or all slides
	 */
	private static class ContentPanel extends JPanel
	{
		private static final long serialVersionUID = 1L;
		private final JRadioButton reportAll;
		private final JRadioButton reportMarked;

		/**
		 * Counts the slides that are both in the current list and marked, and shows that count on
		 * the "marked" button. For example, with 5 listed slides and 3 marked slides, where one
		 * marked slide is no longer listed, the count is 2. The cast requires getSlides to return
		 * an ArrayList at runtime, or a ClassCastException is thrown.
		 */
		ContentPanel()
		{
			PresentationPlugin plugin = PresentationPlugin.getInstance();
			HashSet<Slide> markedSlides = plugin.getPanel().getListModel().getMarkedSlides();
			ArrayList<Slide> currentSlides = (ArrayList<Slide>)plugin.getPanel().getListModel().getSlides();
			// intersection
			currentSlides.retainAll(markedSlides);

			reportAll = new JRadioButton(plugin.getString("CreatePresentationReportDialog.ReportAll"), true);
			reportMarked = new JRadioButton(
				plugin.getString("CreatePresentationReportDialog.ReportMarked", currentSlides.size()));
			// With a count of zero the marked option is disabled, so the default "all" selection
			// is the only choice.
			reportMarked.setEnabled(currentSlides.size() > 0);
			ButtonGroup radioButtonGroup = new ButtonGroup();
			radioButtonGroup.add(reportAll);
			radioButtonGroup.add(reportMarked);

			String text = CheckingPlugin.getInstance().getString("WriteReportAction.Content");

			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(text), BorderFactory
				.createEmptyBorder(0, 5, 0, 5)));

			GridBagConstraints gbc =
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0);

			add(reportAll, gbc);
			gbc.gridy++;
			// Giving the last row all the vertical weight pushes extra space below it, which keeps
			// both buttons at the top of the panel.
			gbc.weighty = 1;
			add(reportMarked, gbc);
			gbc.gridy++;
		}
	}

	/*
	 * Template panel for coordination enables the dialog's OK button depending on whether the
	 * selected template is valid.
	 */
	static class CoordinationTemplatePanel extends AbstractTemplatePanel
	{
		private static final long serialVersionUID = 1L;

		protected CoordinationTemplatePanel(Vector<Resource> templateVector, Resource template)
		{
			super(RESOURCE_TYPE, templateVector, template);
		}

		@Override
		protected void createTemplate(File template)
		{
			String templateName = PresentationPlugin.getInstance().getString(
				"CreatePresentationReportDialog.DefaultTemplate") + "."
				+ (FileTypeFilter.isXlsx(template) ? "xlsx" : "xls");
			InputStream is = PresentationPlugin.class.getResourceAsStream(templateName);
			if (is == null)
			{
				throw new IllegalStateException("Template resource not found: " + templateName);
			}
			// Try-with-resources closes both the resource stream and the output file, on success
			// and on failure.
			try (is; FileOutputStream fos = new FileOutputStream(template))
			{
				Utils.copy(is, fos);
			}
			catch (Exception e)
			{
				// An I/O error removes any partial file and is passed on to the caller.
				template.delete();
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Used by the dialog's isTemplateAvailable to decide the OK button's initial state.
		 */
		private boolean isTemplateButtonEnabled()
		{
			return getEditTemplateButtonStatus();
		}

		@Override
		protected String getDefaultTemplateNameNoExtension()
		{
			return PresentationPlugin.getInstance().getString(
				"CreatePresentationReportDialog.DefaultTemplateName");

		}

		@Override
		protected void setIsValidTemplate(boolean validTemplate)
		{
			if (getParent() != null && getParent().getParent() != null)
			{
				ReportSettingsPanel settingsPanel = (ReportSettingsPanel)getParent().getParent();
				if (settingsPanel.createPresentationReportDialog != null)
				{
					settingsPanel.createPresentationReportDialog.getOkButton().setEnabled(validTemplate);
				}
			}
		}

		@Override
		public File getTemplateFolder()
		{
			File folder = super.getTemplateFolder();
			if (folder == null)
			{
				folder = PresentationPlugin.getInstance().getDefaultTemplateFolder();
			}

			return folder;
		}
	}

	/*
	 * Panel for report configuration settings
	 */
	static class ReportSettingsPanel extends CommitablePanel
	{
		private static final long serialVersionUID = 1L;

		private ContentPanel contentPanel;
		private ReportFormatPanel reportFormatPanel;
		private CreatePresentationReportDialog createPresentationReportDialog;
		private ReportOptionsPanel reportOptionsPanel;

		private final ReportingSettings settings;

		/**
		 * The options panel is created before the format panel because the format panel enables
		 * and disables its page-setup and image-quality controls.
		 */
		ReportSettingsPanel(ReportingSettings settings, Vector<Resource> templates)
		{
			this.settings = settings;
			this.contentPanel = new ContentPanel();
			this.reportOptionsPanel = new ReportOptionsPanel(settings);
			this.reportFormatPanel = new ReportFormatPanel(settings, templates, reportOptionsPanel);
			setLayout(new BorderLayout(5, 5));

			add(contentPanel, BorderLayout.WEST);
			add(reportFormatPanel, BorderLayout.CENTER);
			add(reportOptionsPanel, BorderLayout.EAST);
		}

		private void setCreatePresentationReportDialog(CreatePresentationReportDialog createPresentationReportDialog)
		{
			this.createPresentationReportDialog = createPresentationReportDialog;
		}

		@Override
		public void cancel()
		{
		}

		@Override
		public boolean commit()
		{
			reportFormatPanel.commit();
			createPresentationReportDialog.setFilters(reportFormatPanel.getFilter());
			reportOptionsPanel.commit();
			settings.setTitle(createPresentationReportDialog.getReportTitle());
			return true;
		}
	}

	private static class ReportFormatPanel extends JPanel implements java.awt.event.ItemListener
	{
		private static final long serialVersionUID = 1L;

		private final FormatCheckBox pdfCheckBox = new FormatCheckBox(ReportFormat.PDF);
		private final FormatCheckBox rtfCheckBox = new FormatCheckBox(ReportFormat.RTF);
		private final FormatCheckBox xlsCheckBox = new FormatCheckBox(ReportFormat.EXCEL);
		private final FormatCheckBox bcfCheckBox = new FormatCheckBox(ReportFormat.BCF);
		private final FormatCheckBox bcfv2CheckBox = new FormatCheckBox(ReportFormat.BCF2);
		private final FormatCheckBox bcfv2_1CheckBox = new FormatCheckBox(ReportFormat.BCF2_1);
		/**
		 * commit scans this array in order and stores the first selected format. Because the boxes
		 * share a ButtonGroup, at most one is selected; if none is, the stored formats stay
		 * unchanged.
		 */
		private final AbstractCreateReportDialog.FormatCheckBox[] buttons = { pdfCheckBox,
			rtfCheckBox, xlsCheckBox, bcfv2_1CheckBox, bcfv2CheckBox, bcfCheckBox };

		private final ReportingSettings settings;

		private CoordinationTemplatePanel coordinationTemplamePanel;

		private final ReportOptionsPanel reportOptionsPanel;

		ReportFormatPanel(ReportingSettings settings, Vector<Resource> templates,
			ReportOptionsPanel reportOptionsPanel)
		{
			this.settings = settings;
			this.reportOptionsPanel = reportOptionsPanel;
			// The first template is preselected, or none when the list is empty.
			Resource sel = templates.isEmpty() ? null : templates.firstElement();
			coordinationTemplamePanel = new CoordinationTemplatePanel(templates, sel);

			ButtonGroup group = new ButtonGroup();
			group.add(pdfCheckBox);
			group.add(rtfCheckBox);
			group.add(xlsCheckBox);
			group.add(bcfCheckBox);
			group.add(bcfv2CheckBox);
			group.add(bcfv2_1CheckBox);

			// Only the first stored format sets the initial selection, so getFormats must return
			// at least one element.
			ReportFormat format = settings.getFormats()[0];

			pdfCheckBox.setSelected(format == ReportFormat.PDF);
			rtfCheckBox.setSelected(format == ReportFormat.RTF);
			xlsCheckBox.setSelected(format == ReportFormat.EXCEL);
			bcfCheckBox.setSelected(format == ReportFormat.BCF);
			bcfv2CheckBox.setSelected(format == ReportFormat.BCF2);
			bcfv2_1CheckBox.setSelected(format == ReportFormat.BCF2_1);

			// Listeners are attached after the initial selection so those setSelected calls fire
			// no updates; the enabled states are set explicitly below instead.
			pdfCheckBox.addItemListener(this);
			rtfCheckBox.addItemListener(this);
			xlsCheckBox.addItemListener(this);
			bcfCheckBox.addItemListener(this);
			bcfv2CheckBox.addItemListener(this);
			bcfv2_1CheckBox.addItemListener(this);

			initialize();
			updateEnabledStates();
		}

		private void initialize()
		{
			setLayout(new GridBagLayout());
			ResourceBundle res = Application.getResources();
			String text = res.getString("ReportDialog.ReportType");
			setBorder(BorderFactory.createTitledBorder(text));

			// gridy is incremented before each row, so the rows start at 1.
			GridBagConstraints gbc =
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0);

			// BCF row
			gbc.gridx = 0;
			++gbc.gridy;

			text = res.getString("ReportDialog.BcfReport");
			JLabel srLabel = new JLabel(text);
			text = res.getString("ReportDialog.BcfReport.Tooltip");
			srLabel.setToolTipText(text);
			add(srLabel, gbc);
			++gbc.gridx;
			// Each row label keeps a 10-pixel top inset, while the boxes beside it use 5.
			gbc.insets.top = 5;
			add(bcfCheckBox, gbc);
			++gbc.gridx;
			add(bcfv2CheckBox, gbc);
			++gbc.gridx;
			add(bcfv2_1CheckBox, gbc);

			// Graphical report row
			gbc.gridx = 0;
			++gbc.gridy;
			gbc.gridwidth = 1;
			gbc.insets.top = 10;
			text = res.getString("ReportDialog.GeneralReport");
			JLabel grLabel = new JLabel(text);
			text = res.getString("ReportDialog.GeneralReport.Tooltip");
			grLabel.setToolTipText(text);
			add(grLabel, gbc);
			++gbc.gridx;

			gbc.insets.top = 5;
			text = res.getString("ReportDialog.PDF");
			pdfCheckBox.setToolTipText(text);
			add(pdfCheckBox, gbc);
			++gbc.gridx;

			text = res.getString("ReportDialog.RTF");
			rtfCheckBox.setToolTipText(text);
			add(rtfCheckBox, gbc);

			// Coordination row
			gbc.gridx = 0;
			++gbc.gridy;
			gbc.gridwidth = 1;
			gbc.insets.top = 10;
			text = res.getString("ReportDialog.CoordinationReport");
			JLabel ovrLabel = new JLabel(text);
			text = res.getString("ReportDialog.CoordinationReport.Tooltip");
			ovrLabel.setToolTipText(text);
			add(ovrLabel, gbc);
			++gbc.gridx;

			gbc.insets.top = 5;
			text = res.getString("ReportDialog.CoordinationReport");
			xlsCheckBox.setToolTipText(text);
			add(xlsCheckBox, gbc);

			// Coordination templates
			gbc.gridx = 0;
			++gbc.gridy;
			// The template panel spans four columns, matching the BCF row's label and its three
			// boxes.
			gbc.gridwidth = 4;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(coordinationTemplamePanel, gbc);
		}

		private void updateEnabledStates()
		{
			// Page setup applies only to PDF and RTF. Image quality is disabled only for the first
			// BCF format. The template panel is enabled only for Excel.
			boolean pageSetupEnabled = pdfCheckBox.isSelected() || rtfCheckBox.isSelected();
			reportOptionsPanel.setPageSetupEnabled(pageSetupEnabled);
			reportOptionsPanel.setImageQualityEnabled(!bcfCheckBox.isSelected());
			coordinationTemplamePanel.setEnabled(xlsCheckBox.isSelected());
		}

		private void commit()
		{
			for (FormatCheckBox box : buttons)
			{
				if (box.isSelected())
				{
					settings.setFormats(new ReportFormat[] { box.getFormat() });
					break;
				}
			}

			Resource template = coordinationTemplamePanel.getTemplate();
			settings.setXlsTemplateResource(template);
		}

		FileTypeFilter getFilter()
		{
			// The checks run in a fixed order. BCF2_1 gets the BCF filter, while BCF and BCF2 both
			// fall through to the BCF zip filter. The Excel filter depends on the chosen template.
			if (pdfCheckBox.isSelected())
			{
				return FileTypeFilter.PDF_FILE_FILTER;
			}

			if (rtfCheckBox.isSelected())
			{
				return FileTypeFilter.RTF_FILE_FILTER;
			}

			if (xlsCheckBox.isSelected())
			{
				return FileTypeFilter.getExcelFilter(coordinationTemplamePanel.getTemplate());
			}

			if (bcfv2_1CheckBox.isSelected())
			{
				return FileTypeFilter.BCF_FILE_FILTER;
			}

			return FileTypeFilter.BCFZIP_FILE_FILTER;
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			// A switch in the group fires both a deselect and a select event, so the states are
			// recomputed twice; the result is the same.
			updateEnabledStates();
		}
	}

	/*
	 * Dialog with all settings. Dialog can have these report types as an output: RTF, PDF, XLS, BCF
	 */
	public CreatePresentationReportDialog(String dialogTitle, ReportingSettings settings,
		String reportTitle, Vector<Resource> templateVector)
	{
		// The base dialog receives the output location taken from the settings path and the
		// plugin.
		super(dialogTitle, new ReportSettingsPanel(settings, templateVector), reportTitle, new File(
			settings.getPath()), PresentationPlugin.getInstance());

		// The back-link must be set before template validity can reach the OK button; calls made
		// during super construction find it null and are skipped.
		getCommitablePanel().setCreatePresentationReportDialog(this);
		getOkButton().setEnabled(isTemplateAvailable());
	}

	public ReportingSettings getReportingSettings()
	{
		return getCommitablePanel().reportFormatPanel.settings;
	}

	/**
	 * A template matters only while the coordination template panel is enabled, that is, while
	 * Excel is selected; otherwise OK is allowed.
	 */
	private boolean isTemplateAvailable()
	{
		if (getCommitablePanel().reportFormatPanel.coordinationTemplamePanel
			.isEnabled())
		{
			return getCommitablePanel().reportFormatPanel.coordinationTemplamePanel
				.isTemplateButtonEnabled();
		}
		return true;
	}

	public boolean isReportMarked()
	{
		return getCommitablePanel().contentPanel.reportMarked.isSelected();
	}
}
