package com.renlerex.saf.core.util.reporting.ui;

import com.renlerex.resource.Resource;
import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.resource.ResourceUtils;
import com.renlerex.saf.core.ui.FileChooserExtension;
import com.renlerex.saf.core.ui.SafOpenDialog;
import com.renlerex.saf.core.util.reporting.AbstractReport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Panel for selecting and embedding report templates in Excel format.
 */
public abstract class AbstractTemplatePanel
	extends JPanel
	implements ItemListener
{
	private static final long serialVersionUID = 1L;

	/** Filters for Excel files. */
	private final FileTypeFilter fileFilter = FileTypeFilter.ALL_EXCEL_FILES_FILTER;

	private final JButton createTemplateButton;
	private final EditTemplateAction editTemplateAction;
	private final JButton editTemplateButton;
	private final OpenTemplateAction openTemplateAction;
	private final JButton openTemplateButton;

	/** ComboBox containing the templates. */
	public final JComboBox templateComboBox;

	private final CreateTemplateAction createTemplateAction;
	private final String resourceType;

	private static class TemplateRenderer
		extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
		{
			// Values that are not a Resource are rendered unchanged.
			if (value instanceof Resource)
			{
				Resource resource = (Resource)value;
				value = resource.getName();

				if (isSelected)
				{
					// The tooltip is set only for the selected cell; the renderer component is
					// reused, so other cells keep the last tooltip.
					setToolTipText(ResourceUtils.getPrettyLocation(resource, true, true));
				}

				if (!resource.exists())
				{
					// A template whose resource no longer exists stays listed, but its name is
					// wrapped in the "missing" message.
					value = MessageFormat.format(
						Application.getResources().getString("AbstractTemplatePanel.TemplateMissing"),
						value.toString());
				}
			}

			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Creates a new excel template for reporting.
	 */
	private class CreateTemplateAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		/** Constructs a new action for creating a template. */
		private CreateTemplateAction()
		{
			super("AbstractTemplatePanel.CreateTemplateAction", //$NON-NLS-1$
				Application.getResources(), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			String ext = fileFilter.getDefaultExtension();
			// May be null when nothing usable is selected. new File with a null parent resolves
			// the name like the single-argument constructor.
			File reportingFolder = getTemplateFolder();
			File file = new File(reportingFolder, getDefaultTemplateNameNoExtension() + "." + ext); //$NON-NLS-1$
			FileChooserExtension chooser = new FileChooserExtension(
				Application.getResources().getString(
					"AbstractTemplatePanel.CreateTemplateAction.FileChooser.title"), //$NON-NLS-1$
				file, FileTypeFilter.EXCEL_FILE_FILTERS_FOR_SAVING);

			if (chooser.showSaveAsDialog(AbstractTemplatePanel.this))
			{
				file = chooser.getFileWithExtension();
				// The file is written before it is listed and opened, so the launched file exists.
				createTemplate(file);
				ResourceFile resource = new ResourceFile(file, resourceType);
				addToComboBox(resource);
				AbstractReport.launchReportInBrowser(AbstractTemplatePanel.this, file);
			}
		}
	}

	/**
	 * Opens an existing template and adds it to the template list.
	 */
	private class OpenTemplateAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		/** Constructs a new action for opening a template. */
		OpenTemplateAction()
		{
			super("AbstractTemplatePanel.OpenTemplateAction", //$NON-NLS-1$
				Application.getResources(), 1);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			String title =
				Application.getResources().getString("AbstractTemplatePanel.OpenTemplateAction.FileChooser.title"); //$NON-NLS-1$
			SafOpenDialog dialog = new SafOpenDialog(AbstractTemplatePanel.this, title, resourceType,
				FileTypeFilter.EXCEL_FILE_FILTERS_FOR_OPENING);
			File folder = getTemplateFolder();
			dialog.setDefaultDirectory(folder);
			dialog.setMultiSelectionEnabled(false);

			if (dialog.showOpenDialog() == SafOpenDialog.APPROVE_OPTION)
			{
				Resource template = dialog.getSelectedResource();
				if (template != null)
				{
					addToComboBox(template);
				}
			}
		}
	}

	/**
	 * Action for editing the template.
	 */
	private class EditTemplateAction
		extends AbstractSafAction
	{
		private static final long serialVersionUID = 1L;

		/** Constructor. */
		private EditTemplateAction()
		{
			super("AbstractTemplatePanel.EditTemplateAction", //$NON-NLS-1$
				Application.getResources(), 1);
		}

		@Override
		public void performAction(ActionEvent e)
		{
			// Edit is enabled only while the selected template exists. File resources are opened
			// in place; other resources are copied to a local file first.
			Resource resource = (Resource)templateComboBox.getSelectedItem();
			File file = null;

			if (resource instanceof ResourceFile)
			{
				file = ((ResourceFile)resource).getFile();
			}
			else
			{
				file = createFile(resource);

				// A null file means writing failed, and nothing is listed or opened.
				if (file != null)
				{
					// Select the written local copy of the template.
					addToComboBox(new ResourceFile(file, resourceType));
				}
			}

			if (file != null)
			{
				AbstractReport.launchReportInBrowser(AbstractTemplatePanel.this, file);
			}
		}

		/**
		 * Tries to write the resource to a numbered file with the resource name in the template
		 * folder. Returns null if writing fails.
		 */
		private File createFile(Resource resource)
		{
			File file = null;
			String ext = ResourceUtils.getExtensionFromResource(resource);
			String name = ResourceUtils.getNameFromResource(resource);
			File folder = getTemplateFolder();

			// Picks the first free numbered name, e.g. "Report0.xlsx", then "Report1.xlsx", up to
			// index 99.
			for (int i = 0; i < 100; ++i) // Don't overwrite files.
			{
				file = new File(folder, name + i + "." + ext); //$NON-NLS-1$

				if (!file.exists())
				{
					break;
				}
			}

			try
			{
				ResourceUtils.writeToFile(resource, file);
			}
			catch (IOException e)
			{
				// Write failures are reported as a null file rather than thrown.
				file = null;
				e.printStackTrace();
				AbstractReport.showIOExceptionMessage(AbstractTemplatePanel.this, null, e);
			}

			return file;
		}
	}

	/**
	 * Construct a AbstractTemplatePanel with the given resource type, templates and selected
	 * template.
	 */
	// CHECKSTYLE:OFF
	protected AbstractTemplatePanel(String resoureType, Vector<Resource> templateVector, Resource template)
	// CHECKSTYLE:ON
	{
		// Actions and buttons must exist before setEnabledStates runs at the end of construction.
		resourceType = resoureType;
		openTemplateAction = new OpenTemplateAction();
		openTemplateButton = new JButton(openTemplateAction);
		createTemplateAction = new CreateTemplateAction();
		createTemplateButton = new JButton(createTemplateAction);
		editTemplateAction = new EditTemplateAction();
		editTemplateButton = new JButton(editTemplateAction);

		templateComboBox = new JComboBox<Resource>(templateVector);
		templateComboBox.setSelectedItem(template);
		templateComboBox.setRenderer(new TemplateRenderer());
		// Added after the initial selection, so that selection fires no event; the explicit
		// setEnabledStates call covers it.
		templateComboBox.addItemListener(this);
		Ui.setPreferredWidth(templateComboBox, 300);

		initialize();
		setEnabledStates();
	}

	/**
	 * Initializes the GUI.
	 */
	private void initialize()
	{
		setBorder(
			BorderFactory.createTitledBorder(
				Application.getResources().getString("AbstractCreateReportDialog.border.Title"))); //$NON-NLS-1$
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
		gbc.weightx = 1.0;
		gbc.gridwidth = 2;
		++gbc.gridx;
		add(templateComboBox, gbc);

		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0.0;
		gbc.gridwidth = 1;
		gbc.gridx += 2;
		add(editTemplateButton, gbc);

		gbc.gridx = 1;
		++gbc.gridy;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(createTemplateButton, gbc);
		++gbc.gridx;
		gbc.weighty = 1.0;
		add(openTemplateButton, gbc);
	}

	/**
	 * Selects the template if it is already in the list. Otherwise the template is added to the
	 * list and selected.
	 */
	private void addToComboBox(Resource template)
	{
		for (int i = 0; i < templateComboBox.getItemCount(); ++i)
		{
			// Matching uses equals, so an equal resource reselects the existing entry instead of
			// adding a duplicate.
			if (template.equals(templateComboBox.getItemAt(i)))
			{
				templateComboBox.setSelectedItem(template);
				return;
			}
		}

		templateComboBox.addItem(template);
		templateComboBox.setSelectedItem(template);
	}

	/**
	 * Return the currently selected template.
	 *
	 * @return a currently selected template.
	 */
	public Resource getTemplate()
	{
		Resource resource = (Resource)templateComboBox.getSelectedItem();
		// A missing resource is reported like no selection, so callers treat both as "no
		// template".
		return (resource == null || !resource.exists()) ? null : resource;
	}

	/**
	 * Returns folder of currently selected template. Returns null if template is not selected or in
	 * case of internal resource template.
	 */
	public File getTemplateFolder()
	{
		Resource resource = (Resource)templateComboBox.getSelectedItem();
		// Internal resources and missing files give null, as does a file with no parent folder.
		if (resource instanceof ResourceFile && resource.exists())
		{
			File file = ((ResourceFile)resource).getFile();
			File folder = file.getParentFile();
			if (folder != null)
			{
				return folder;
			}
		}

		return null;
	}

	/**
	 * Query if the editing enabled.
	 *
	 * @return true if editing enabled
	 */
	public boolean getEditTemplateButtonStatus()
	{
		return editTemplateButton.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Keeps the child actions and the combo box in step with the panel's own enabled state.
		setEnabledStates();
	}

	/**
	 * Creates a template into the given file.
	 *
	 * @param templateFile the template file to be created
	 */
	protected abstract void createTemplate(File templateFile);

	/**
	 * Gets the desired template file name.
	 *
	 * @return default name of the template
	 */
	protected abstract String getDefaultTemplateNameNoExtension();

	/**
	 * Sets the enabled state of the sub components.
	 */
	private void setEnabledStates()
	{
		boolean useTemplate = isEnabled();
		Resource template = getTemplate();
		boolean isTemplate = (template != null && template.exists());
		openTemplateAction.setEnabled(useTemplate);
		createTemplateAction.setEnabled(useTemplate);
		templateComboBox.setEnabled(useTemplate);
		editTemplateAction.setEnabled(useTemplate && isTemplate);

		// When the panel is disabled, no template is in use, so the subclass is told the template
		// is valid.
		boolean validTemplate = useTemplate ? isTemplate : true;
		setIsValidTemplate(validTemplate);

		// template may be null here when nothing valid is selected.
		templateComboBox.setToolTipText(ResourceUtils.getPrettyLocation(template, true, true));
	}

	/** Marks the current template and contents valid or not. */
	protected abstract void setIsValidTemplate(boolean valid);

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Runs on every selection and deselection event to refresh the enabled states and
		// validity.
		setEnabledStates();
	}
}
