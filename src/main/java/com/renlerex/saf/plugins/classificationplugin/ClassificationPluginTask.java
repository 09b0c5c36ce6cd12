package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.classificationplugin.ui.ClassificationSettingsDialog;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * Plugin task for one classification. It is complete when the current model's entities of the
 * classification's classes meet the chosen rule, and, if ensureClassification is set, when the
 * classification is also verified.
 */
public class ClassificationPluginTask extends PluginTask
{

	/**  */
	private static final long serialVersionUID = -1511555616889027662L;

	/**
	 * The classification whose classified entities this task plugin task handles.
	 */
	private final String classification;

	/**
	 * Alternative classification names.
	 */
	private final String[] classificationNames;

	/**
	 * The description panel of the task dialog.
	 */
	private HtmlEditorPanel descriptionPanel;

	/**
	 * The name field of the task dialog.
	 */
	private JTextField nameField;

	/**
	 * A flag indicating whether the verification from ensuring classification verification needs to
	 * be OK for the current task to be completed.
	 */
	private boolean ensureClassification = true;

	/**
	 * Tri-state value telling whether all components must be classified: unknown, true or false.
	 */
	private static final byte UNKNOWN = 0;
	private static final byte TRUE = 1;
	private static final byte FALSE = 2;
	/**
	 * Stays UNKNOWN until the editor panel commits a choice or isAllComponents() reads it from the
	 * classification's show-unclassified setting; TRUE or FALSE is never reset to UNKNOWN.
	 */
	private byte allComponents = UNKNOWN;

	/**
	 * A dialog guiding the user from a classification-based Plugin Task either to add classification
	 * resources or to configure the classification Task in the classification view.
	 */
	private final class ClassificationWizardDialog extends OkCancelDialog
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The name of the classification-based Plugin Task.
		 */
		private final String classificationName;

		/**
		 * The classification.
		 */
		private final Classification classification;

		/**
		 * Default constructor.
		 * 
		 * @param classificationName
		 *        Classification-based Plugin Task name
		 * @param classification
		 *        Classification which this Plugin Task is based on. <code>null</code> if one does
		 *        not currently exist.
		 */
		public ClassificationWizardDialog(String classificationName, Classification classification)
		{
			super(ClassificationPlugin.getInstance().getString("ClassificationWizardDialog.TITLE"));
			this.classificationName = classificationName;
			this.classification = classification;
			initialize();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.renlerex.sae.ui.OkCancelDialog#getCustomComponent()
		 */
		@Override
		protected JComponent getCustomComponent()
		{
			JPanel panel = new JPanel(new GridBagLayout());

			int indent = 0;
			GridBagConstraints gbc =
					new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
							GridBagConstraints.HORIZONTAL, new Insets(5, indent, 0, 0), 0, 0);

			// Plugin Task name
			JLabel nameLabel = new JLabel(ClassificationPluginTask.this.getIcon(), SwingConstants.LEFT);
			nameLabel.setText(ClassificationPluginTask.this.getName());
			panel.add(nameLabel, gbc);

			// If classification exists: plugin task description
			if (classification != null)
			{
				// The description row is added only when the classification exists, so the status
				// pane's row index depends on this branch.
				gbc.gridy++;
				HtmlEditorPanel descriptionPanel = new HtmlEditorPanel(false, true);
				String description = null;
				if (classification != null)
				{
					description = classification.getDescription();
				}
				else
				{
					description =
							ClassificationPlugin.getInstance().getString(
									"ClassificationPluginTask.SHORT_DESCRIPTION.OPEN",
									classificationName);
				}
				descriptionPanel.setText(description);
				panel.add(descriptionPanel, gbc);
			}

			// Instructions or instructions and status
			gbc.insets = new Insets(5, 0, 5, 0);
			gbc.gridy++;
			gbc.fill = GridBagConstraints.BOTH;
			final JTextPane statusPane = new JTextPane();
			String messageKey;
			// No classification gives the setup message. Otherwise, components already meeting the
			// rule mean only verification is missing; if not, the message depends on whether all
			// components or at least one must be classified.
			if (classification == null)
			{
				messageKey = "ClassificationWizardDialog.Message";
			}
			else if (isCompleteNoVerify())
			{
				messageKey = "ClassificationWizardDialog.ClassificationIncompleteEnsure";
			}
			else if (isAllComponents())
			{
				messageKey = "ClassificationWizardDialog.ClassificationIncompleteSome";
			}
			else
			{
				messageKey = "ClassificationWizardDialog.ClassificationIncompleteNone";
			}
			gbc.weighty = 1.0;

			final String statusText =
					ClassificationPlugin.getInstance()
							.getString(messageKey, classificationName);

			statusPane.setEditable(false);
			Font font = statusPane.getFont().deriveFont(Font.BOLD);
			statusPane.setFont(font);
			statusPane.setOpaque(false);
			panel.add(statusPane, gbc);

			// The height is estimated from the text's width at a fixed 500 pixel width, so the
			// pane wraps to that width instead of growing sideways.
			statusPane.setPreferredSize(resizeStatusTextpane(500,
					statusPane.getFontMetrics(font),
					statusText));
			statusPane.setText(statusText);
			statusPane.revalidate();

			return panel;
		}

		/**
		 * Resizes the given Text Pane.
		 * 
		 * @param width
		 *        The wanted width in pixels.
		 * @param textPanelFontMetrics
		 *        The font metrics to use for the size calculations.
		 * @param text
		 *        The text to show in the pane.
		 * @return The new preferred size.
		 */
		private Dimension resizeStatusTextpane(int width, FontMetrics textPanelFontMetrics,
				String text)
		{
			int maxHeight = 0;
			int commentWidth = 0;
			if (text.length() > 0)
			{
				commentWidth = textPanelFontMetrics.stringWidth(text);
				// One line per full width of text plus one, with 7 pixels of padding; e.g. text
				// 1200 px wide, width 500, line height 16 gives (1 + 2) * 16 + 7 = 55. Empty text
				// gives height 0.
				maxHeight = (1 + commentWidth / width) * textPanelFontMetrics.getHeight() + 7;
			}
			return new Dimension(width, maxHeight);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.renlerex.sae.ui.OkCancelDialog#getButtons()
		 */
		@Override
		protected Vector<JButton> getButtons()
		{
			Vector<JButton> buttons = new Vector<>();

			if (classification == null)
			{
				buttons.add(new JButton(new AddClassificationsAction()));
				buttons.add(new JButton(new AutomaticAction()));
			}
			else
			{
				buttons.add(new JButton(new OpenClassificationSettingsAction()));
			}

			// Cancel must stay last: getButtonPanel() puts the last button on the east side and
			// all others on the west.
			buttons.add(getCancelButton());

			return buttons;
		}

		/**
		 * This dialog needs to have the buttons located differently to other dialogs, hence this
		 * Override. The main difference is that all buttons except the last one are placed to the
		 * left of the others.
		 * {@inheritDoc}
		 */
		@Override
		protected JPanel getButtonPanel()
		{
			Vector<JButton> buttons = getButtons();

			JPanel westPanel = new JPanel(new GridBagLayout());
			GridBagConstraints gbc =
					new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
			// Every button except the last; getButtons() always adds Cancel, so the vector is
			// never empty.
			for (int i = 0; i < buttons.size() - 1; i++)
			{
				westPanel.add(buttons.get(i), gbc);
				gbc.gridx++;
			}

			JPanel panel = new JPanel(new BorderLayout());
			panel.add(westPanel, BorderLayout.WEST);
			panel.add(buttons.get(buttons.size() - 1), BorderLayout.EAST);

			return panel;
		}

		/**
		 * An action for opening the classification's settings dialog.
		 */
		private final class OpenClassificationSettingsAction extends AbstractSafAction
		{

			/**  */
			private static final long serialVersionUID = 1L;

			/**
			 * Default constructor.
			 */
			private OpenClassificationSettingsAction()
			{
				super("ClassificationWizardDialog.OpenClassificationSettingsAction",
						ClassificationPlugin.getResources(ClassificationPlugin.class),
						1);
				setEnabled(true);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.renlerex.saf.core.AbstractSafAction#performAction(java.awt.event.ActionEvent)
			 */
			@Override
			public void performAction(ActionEvent e)
			{
				ClassificationWizardDialog.this.setVisible(false);

				// The classification is marked verified as soon as the user chooses to open its
				// settings.
				classification.setVerified(true);

				// Opens on the Classified tab when components already meet the rule, otherwise on
				// the Unclassified tab where the missing ones are.
				ClassificationSettingsDialog.Tabs tab = isCompleteNoVerify() ?
						ClassificationSettingsDialog.Tabs.Classified :
						ClassificationSettingsDialog.Tabs.Unclassified;
				ClassificationPlugin.getInstance()
						.showSettings(e, classification, tab, ClassificationSettingsDialog.Tabs.values(), false);

				// The event makes every plugin task recheck, because plugInChanged() runs
				// checkIsComplete() for classification events.
				ClassificationPluginStateChangedEvent event =
						new ClassificationPluginStateChangedEvent(e,
								ClassificationPlugin.getInstance(),
								5,
								classification);
				Application.getApplication().getPerspective().updatePluginTasks(event);
			}

		}

		/**
		 * An action for opening the recommended classifications dialog.
		 */
		private final class AddClassificationsAction extends AbstractSafAction
		{

			private static final long serialVersionUID = 1L;

			/**
			 * Default constructor.
			 */
			private AddClassificationsAction()
			{
				super("ClassificationWizardDialog.AddClassificationsAction",
						ClassificationPlugin.getResources(ClassificationPlugin.class),
						1);
				setEnabled(true);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.renlerex.saf.core.AbstractSafAction#performAction(java.awt.event.ActionEvent)
			 */
			@Override
			public void performAction(ActionEvent e)
			{
				ClassificationWizardDialog.this.setVisible(false);

				ClassificationPlugin cplugin = ClassificationPlugin.getInstance();
				Application.getApplication().getPerspective().showView(cplugin.getView());
				cplugin.getOpenRecommendedClassificationsAction().actionPerformed(e);
			}
		}

		/**
		 * An action for opening the settings of a new classification on the General tab.
		 */
		private final class AutomaticAction extends AbstractSafAction
		{

			private static final long serialVersionUID = 1L;

			/**
			 * Default constructor.
			 */
			private AutomaticAction()
			{
				super("ClassificationWizardDialog.AutomaticAction",
						ClassificationPlugin.getResources(ClassificationPlugin.class),
						1);
				setEnabled(true);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * com.renlerex.saf.core.AbstractSafAction#performAction(java.awt.event.ActionEvent)
			 */
			@Override
			public void performAction(ActionEvent e)
			{
				ClassificationWizardDialog.this.setVisible(false);

				// Open settings for a new classification with this name
				ClassificationPlugin cPlugin = ClassificationPlugin.getInstance();

				// A new, unregistered classification named after this task is opened on the
				// General tab for the user to set up.
				Classification classification =
						new Classification(classificationName);

				cPlugin.showSettings(e, classification,
						ClassificationSettingsDialog.Tabs.General,
						ClassificationSettingsDialog.Tabs.values(), false);
			}
		}

	}

	/**
	 * Panel editor for a classification Plugin Task.
	 */
	private class ClassificationTaskEditorPanel extends CommitablePanel
	{

		/**  */
		private static final long serialVersionUID = 1L;

		/**
		 * Indicates that the check should fail if all the components are not classified.
		 */
		JRadioButton allComponentsRadio = new JRadioButton();

		/**
		 * Indicates that the Plugin Task should fail if there are no classified components.
		 */
		JRadioButton atLeastOneComponentRadio = new JRadioButton();

		/**
		 * Indicates that the check should fail when classification is not verified.
		 */
		JCheckBox ensureClassificationCheck = new JCheckBox();

		/**
		 * Default constructor.
		 */
		public ClassificationTaskEditorPanel()
		{
			ensureClassificationCheck.setSelected(ClassificationPluginTask.this.ensureClassification);

			ButtonGroup group = new ButtonGroup();
			group.add(allComponentsRadio);
			group.add(atLeastOneComponentRadio);

			// May resolve the tri-state from the classification's settings as a side effect.
			boolean allComponents = isAllComponents();
			allComponentsRadio.setSelected(allComponents);
			atLeastOneComponentRadio.setSelected(!allComponents);

			setLayout(new GridBagLayout());

			GridBagConstraints gbc =
					new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);

			ClassificationPlugin res = ClassificationPlugin.getInstance();
			JLabel allComponentsLabel = new JLabel(
					res.getString("ClassificationTaskEditorPanel.AllComponents"));
			allComponentsLabel.setToolTipText(res
					.getString("ClassificationTaskEditorPanel.AllComponents.Tooltip"));
			add(allComponentsLabel, gbc);

			gbc.gridy++;
			JLabel atLeastOneLabel =
					new JLabel(res.getString("ClassificationTaskEditorPanel.AtLeastOneComponent"));
			atLeastOneLabel.setToolTipText(res
					.getString("ClassificationTaskEditorPanel.AtLeastOneComponent.Tooltip"));
			add(atLeastOneLabel, gbc);

			gbc.gridy++;
			gbc.weighty = 1.0;
			gbc.insets.top = 20;
			JLabel ensureLabel =
					new JLabel(res.getString("ClassificationTaskEditorPanel.EnsureClassification"));
			ensureLabel.setToolTipText(res
					.getString("ClassificationTaskEditorPanel.EnsureClassification.Tooltip"));
			add(ensureLabel, gbc);

			gbc.gridx++;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.insets.top = 0;
			add(allComponentsRadio, gbc);

			gbc.gridy++;
			add(atLeastOneComponentRadio, gbc);

			gbc.gridy++;
			gbc.weighty = 1.0;
			gbc.insets.top = 15;
			add(ensureClassificationCheck, gbc);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.renlerex.sae.ui.CommitablePanel#cancel()
		 */
		@Override
		public void cancel()
		{
			// No action needed
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.renlerex.sae.ui.CommitablePanel#commit()
		 */
		@Override
		public boolean commit()
		{
			// Update taskPlugin from GUI:
			ClassificationPluginTask.this.ensureClassification =
					ensureClassificationCheck.isSelected();
			// Storing an explicit TRUE or FALSE stops isAllComponents() from taking the value from
			// the classification's settings again.
			ClassificationPluginTask.this.allComponents =  allComponentsRadio.isSelected() ?
					TRUE : FALSE;
			return true;
		}

	}

	/**
	 * Default constructor.
	 * 
	 * @param classification
	 *        The classification whose classified entities this task plugin task handles.
	 */
	public ClassificationPluginTask(String classification)
	{
		this(classification, null);
	}

	/**
	 * Default constructor.
	 * 
	 * @param classification
	 *        The classification whose classified entities this task plugin task handles.
	 * @param classificationNames
	 *        Alternative classification names. Can be <code>null</code>.
	 */
	public ClassificationPluginTask(String classification, String[] classificationNames)
	{
		this.classification = classification;
		this.classificationNames = classificationNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#clone(java.util.Map)
	 */
	@Override
	public PluginTask clone(Map<Entity, Entity> oldToNewRuleMap)
	{
		// The copy gets its own array, so the two tasks share no mutable name list.
		String[] namesCopy = classificationNames != null ?
				Arrays.copyOf(classificationNames, classificationNames.length) : null;

		ClassificationPluginTask copy =
				new ClassificationPluginTask(this.classification, namesCopy);
		// Fields of this class are copied after set(this), so its values win.
		copy.set(this);
		copy.ensureClassification = ensureClassification;
		copy.allComponents = allComponents;
		return copy;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#getCustomPanel()
	 */
	@Override
	public CommitablePanel getCustomPanel()
	{
		return new ClassificationTaskEditorPanel();
	}

	public Component getNameField()
	{
		return nameField;
	}

	public String getTaskDescription()
	{
		return getDescription();
	}

	public String getTaskName()
	{
		String text = getName();
		return text != null ? text.trim() : "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#plugInChanged(com.renlerex.saf.core.PluginStateChangedEvent)
	 */
	@Override
	public void plugInChanged(PluginStateChangedEvent changeEvent)
	{
		// Only classification events can change this task's completion state.
		if (changeEvent instanceof ClassificationPluginStateChangedEvent)
		{
			checkIsComplete();
		}
	}

	/**
	 * Get the classification whose classified entities this task plugin task handles.
	 * 
	 * @return the classification
	 */
	public String getClassification()
	{
		return classification;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#checkIsComplete()
	 */
	@Override
	public void checkIsComplete()
	{
		boolean complete = isCompleteNoVerify();
		// Verification is required only when ensureClassification is set; otherwise the component
		// rule alone decides.
		complete &= ensureClassification ? isVerified() : true;

		setComplete(complete);
	}

	/**
	 * Tells if the classification is verified.
	 * 
	 * @return Classification verification status.
	 */
	private boolean isVerified()
	{
		Classification classi =
				ClassificationPlugin.getInstance().getClassification(classification);
		// A classification that is not registered counts as not verified.
		return classi != null ? classi.isVerified() : false;
	}

	/**
	 * Tells whether the requested components are classified.
	 * 
	 * @return Classification verification status. <code>false</code> if nothing found.
	 */
	private boolean isCompleteNoVerify()
	{
		// Returns false when the classification is not registered or no model is open. Otherwise
		// it scans entities of each classification class that pass the classification's filter.
		Classification c =
				ClassificationPlugin.getInstance().getClassification(classification);
		boolean complete = false;
		boolean loop = true;
		SModel currentModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
		if (c != null && currentModel != null)
		{
			// Check every component
			int classified = 0;
			int unclassified = 0;
			final Class<?>[] classificationClasses = c.getClassificationClasses();
			boolean allComponents = isAllComponents();
			// loop lets the outer loop stop as soon as the first deciding entity is found.
			for (int i = 0; i < classificationClasses.length && loop; i++)
			{
				final Enumeration<?> entities =
						currentModel.getEntities(classificationClasses[i], c.getFilter());
				while (entities.hasMoreElements())
				{
					Entity entity = (Entity) entities.nextElement();
					if (c.getClassification(entity) == null)
					{
						unclassified++;
						// In all-components mode one unclassified entity already decides the
						// result.
						if (allComponents)
						{
							loop = false;
							break;
						}
					}
					else
					{
						classified++;
						// In at-least-one mode one classified entity already decides the result.
						if (!allComponents)
						{
							loop = false;
							break;
						}
					}
				}
			}

			// Return value.
			if (allComponents)
			{
				complete = unclassified == 0;
			}
			else
			{
				// A model with no matching entities at all counts as complete in this mode.
				complete = classified > 0 || unclassified == 0;
			}
		}
		return complete;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#getIcon()
	 */
	@Override
	public Icon getIcon()
	{
		return ClassificationPlugin.getInstance().getView().getIcon();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#getDefaultName()
	 */
	@Override
	protected String getDefaultName()
	{
		boolean customName = false;
		if (ensureClassification)
		{
			// The verify-style name is used only when verification is required and the components
			// already meet the rule.
			customName = isCompleteNoVerify();
		}
		return ClassificationPlugin.getInstance().getString(
				customName ?
						"ClassificationPluginTask.VERIFYNAME" : "ClassificationPluginTask.NAME",
				Classification.getLocalizedName(classification));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#getDefaultDescription()
	 */
	@Override
	protected String getDefaultDescription()
	{
		Classification c =
				ClassificationPlugin.getInstance().getClassification(classification);
		if (c != null)
		{
			return c.getDescription();
		}
		else
		{
			return ClassificationPlugin.getInstance().getString(
					"ClassificationPluginTask.SHORT_DESCRIPTION",
					classification);
		}
	}

	/**
	 * Get the alternative classification names.
	 * 
	 * @return the classificationNames
	 */
	public String[] getClassificationNames()
	{
		return classificationNames;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Query classification object from ClassificationPlugin.
		Classification selectedClassification =
				ClassificationPlugin.getInstance().getClassification(classification);
		ClassificationWizardDialog dlg =
				new ClassificationWizardDialog(classification, selectedClassification);

		Window window = Application.getApplication().getFrame();
		Ui.setLocationRelativeToComponent(dlg, window, 0.5, 0.5, true);
		dlg.setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Equality and hash use only the classification name; tasks that differ only in their
		// settings are equal.
		result = prime * result + ((classification == null) ? 0 : classification.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final ClassificationPluginTask other = (ClassificationPluginTask) obj;
		if (classification == null)
		{
			if (other.classification != null)
			{
				return false;
			}
		}
		else if (!classification.equals(other.classification))
		{
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.Plugin#isEditable()
	 */
	@Override
	public boolean isEditable()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.PluginTask#getDefaultSortPriority()
	 */
	@Override
	protected int getDefaultSortPriority()
	{
		return 2000;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renlerex.saf.core.Plugin#getType()
	 */
	@Override
	public String getType()
	{
		return ClassificationPlugin.getInstance().getString("ClassificationPluginTask.TYPE");
	}

	/**
	 * De-serialisation method. Resets the name after reading so that the default name is used.
	 * 
	 * @param stream
	 *        The stream from which this object will be read.
	 * @throws IOException
	 *         in case of errors with the stream.
	 * @throws ClassNotFoundException
	 *         if the class of this object cannot be found.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
		// With the name reset, getDefaultName() supplies the name after loading.
		setName(null);
	}

	/**
	 * This method tells whether the classification's rule is to see all classifiable components or
	 * just some.
	 * 
	 * @return <code>true</code> if this rule is valid for all components.
	 */
	private boolean isAllComponents()
	{
		// Resolved lazily from the classification's show-unclassified setting. If the
		// classification is not registered, it stays UNKNOWN and the lookup is retried on the next
		// call.
		if (allComponents == UNKNOWN)
		{
			Classification c =
					ClassificationPlugin.getInstance().getClassification(classification);
			if (c != null)
			{
				// If unclassified components are shown, then this rule is valid for all components.
				if (c.isShowUnclassified())
				{
					allComponents = TRUE;
				}

				// Else, this rule excepts only some of them.
				else
				{
					allComponents = FALSE;
				}
			}
		}
		// An unresolved UNKNOWN is reported as the at-least-one rule.
		return allComponents == TRUE;
	}
}
