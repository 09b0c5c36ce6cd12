/*
 * Swing panel for viewing and editing the title and description of a problem state, where a Slide
 * gets special handling. Document listeners on the two editors send each change to commitTitle or
 * commitDescription. Those write the text into the source problem's coordination, propagate it,
 * and fire a data-changed notification. setProblemStateInterface loads values into the editors
 * with propagateEvents switched off, so loading does not write back. The nested action builds a
 * default description from the problem's constraint and passes it through setDescriptionValue, so
 * it is committed the same way as typed text.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.DefaultDescriptionUtils;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingPluginUI;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel that contains the components for displaying the title and description of a problem or a
 * slide.
 *
 */
public final class
	TitleAndDescriptionPanel
	extends JPanel
{

	private static final long serialVersionUID = 1L;

	/**
	 * Problem state being edited. While it is null, edits in the editors are not committed
	 * anywhere.
	 */
	private ProblemStateInterface psi;

	private final JTextField titleField;

	private final JTextArea descriptionTextArea;

	private final AddDefaultCommentAction setDefaultDescriptionAction;

	private final ToolBarButton defaultDescriptionButton;

	/**
	 * Set to false only while the panel loads text into the editors itself, so the listeners do
	 * not write that text back to the coordination; it is reset to true straight after.
	 */
	private boolean propagateEvents = true;

	private DocumentListener titleDocListener;

	private DocumentListener descDocListener;

	public
		TitleAndDescriptionPanel()
	{
		this.setLayout(new GridBagLayout());
		this.setBorder(BorderFactory.createEmptyBorder());

		String title = "";
		String description = "";
		if (this.psi != null)
		{
			IssueCoordination coordination =
				Problem.getSourceProblem(this.psi).getCoordination();
			title = coordination.getTitle();
			description = coordination.getDescription();
		}

		this.titleField = new JTextField(title, 20);
		this.titleField.setEditable(true);
		// Each document change commits the whole current text, and so does a setText call, which
		// Swing reports as a removal followed by an insertion.
		this.titleDocListener = new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				TitleAndDescriptionPanel.this.commitTitle(
					TitleAndDescriptionPanel.this.titleField.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				TitleAndDescriptionPanel.this.commitTitle(
					TitleAndDescriptionPanel.this.titleField.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				TitleAndDescriptionPanel.this.commitTitle(
					TitleAndDescriptionPanel.this.titleField.getText());
			}
		};
		this.titleField.getDocument().addDocumentListener(this.titleDocListener);

		this.descriptionTextArea = new JTextArea(description);
		this.descriptionTextArea.setFont(new JLabel().getFont());
		this.descriptionTextArea.setLineWrap(true);
		this.descriptionTextArea.setWrapStyleWord(true);
		// Passing null makes the area inherit the container's focus traversal keys, so Tab and
		// Shift+Tab move focus instead of being typed into the description.
		this.descriptionTextArea.setFocusTraversalKeys(
			KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			null);
		this.descriptionTextArea.setFocusTraversalKeys(
			KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
			null);

		this.descDocListener = new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				TitleAndDescriptionPanel.this.commitDescription(
					TitleAndDescriptionPanel.this.descriptionTextArea.getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				TitleAndDescriptionPanel.this.commitDescription(
					TitleAndDescriptionPanel.this.descriptionTextArea.getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				TitleAndDescriptionPanel.this.commitDescription(
					TitleAndDescriptionPanel.this.descriptionTextArea.getText());
			}
		};
		this.descriptionTextArea.getDocument().addDocumentListener(this.descDocListener);

		// The action needs the panel so it can write generated text through setDescriptionValue;
		// it must exist before the button that wraps it is built.
		this.setDefaultDescriptionAction = new AddDefaultCommentAction();
		this.setDefaultDescriptionAction.setTitleAndDescriptionPanel(this);

		String text = PresentationPlugin.getInstance().getResources().getString("Slide.TITLE");
		// Column 0 holds the labels at their natural size, and column 1 holds the editors, which
		// take all extra width through weightx 1.0; row 0 is the title and row 1 the description.
		GridBagConstraints c1 = new GridBagConstraints(
			0,
			0,
			1,
			1,
			0.0,
			0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE,
			new Insets(5, 5, 5, 10),
			0,
			0);
		GridBagConstraints c2 = new GridBagConstraints(
			1,
			0,
			1,
			1,
			1.0,
			0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.BOTH,
			new Insets(5, 0, 5, 5),
			0,
			0);

		this.add(new JLabel(text), c1);

		c1.gridy++;
		c1.weighty = 0.0;
		c1.insets.top = 5;

		// Nested panel stacks the description label above the default-description button within
		// the left column's second row.
		JPanel p = new JPanel(new GridBagLayout());
		text = PresentationPlugin.getInstance().getString("Slide.DESCRIPTION");
		GridBagConstraints gbc =
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0);
		p.add(new JLabel(text), gbc);
		gbc.gridy++;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(5, 0, 0, 0);
		this.defaultDescriptionButton = new ToolBarButton(this.setDefaultDescriptionAction,
			false, true);
		p.add(this.defaultDescriptionButton, gbc);

		this.add(p, c1);

		c2.weighty = 0.0;
		this.add(this.titleField, c2);

		JScrollPane scrollPane = new JScrollPane(this.descriptionTextArea);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// With horizontal scrolling off and line wrap on, long lines wrap instead of widening the
		// area.
		scrollPane.setPreferredSize(new Dimension(80, 60));
		c2.gridy++;
		this.add(scrollPane, c2);
	}

	/**
	 * Edits go to the source problem from Problem.getSourceProblem, not to psi directly. The
	 * problem is marked modified only when the text differs, but the title is always set and
	 * propagated. For example, if the stored title is "" and the user types "A", the problem is
	 * marked and then updated.
	 */
	private void
		commitTitle(
			String title)
	{
		if (this.psi != null && this.propagateEvents)
		{
			ProblemStateInterface problem = Problem.getSourceProblem(this.psi);
			IssueCoordination coordination = problem.getCoordination();
			if (!coordination.getTitle().equals(title))
				Problem.markProblemModified(problem);
			coordination.setTitle(title);
			Problem.propagateCoordination(problem);

			fireDataChanged();
		}
	}

	private void
		commitDescription(
			String description)
	{
		if (this.psi != null && this.propagateEvents)
		{
			ProblemStateInterface problem = Problem.getSourceProblem(this.psi);
			IssueCoordination coordination = problem.getCoordination();
			if (!coordination.getDescription().equals(description))
				Problem.markProblemModified(problem);
			coordination.setDescription(description);
			Problem.propagateCoordination(problem);

			fireDataChanged();
		}
	}

	/**
	 * Action to add the default comment to a specific problem.
	 *
	 */
	private final class
		AddDefaultCommentAction
		extends AbstractSafAction
	{

		private static final long serialVersionUID = 1L;

		private Constraint rule;

		private TitleAndDescriptionPanel titleAndDescriptionPanel;

		/**
		 * The action starts disabled; setRule enables it once a non-null constraint is known.
		 */
		private AddDefaultCommentAction()
		{
			super("ResultDetailsDialog.AddDefaultCommentAction",
					CheckingPlugin.getInstance().getResources(),
					1);
			this.setEnabled(false);
		}

		/**
		 * Sets rule used for generating the default comment.
		 *
		 * @param rule rule used for generating the description, a null value is allowed.
		 */
		public void
			setRule(Constraint rule)
		{
			this.rule = rule;
			this.setEnabled(rule != null);
		}

		void
			setTitleAndDescriptionPanel(TitleAndDescriptionPanel panel)
		{
			this.titleAndDescriptionPanel = panel;
		}

		@Override
		public void
			performAction(ActionEvent event)
		{
			// With no rule the action does nothing, even if it is triggered.
			if (this.rule != null)
			{
				// The default description is generated for a one-element collection holding the
				// source problem of the panel's current psi.
				Collection<ProblemStateInterface> psis =
					Arrays.asList(
						Problem.getSourceProblem(TitleAndDescriptionPanel.this.psi));

				String desc =
					DefaultDescriptionUtils.getDefaultProblemDescription(this.rule, psis);
				// The text reaches the coordination through the description listener, so it is
				// committed only while psi is set and propagateEvents is true.
				this.titleAndDescriptionPanel.setDescriptionValue(desc);
			}
		}

	}

	/**
	 * Sets a new value for the description text.
	 *
	 * @param description the new description text
	 */
	public void
		setDescriptionValue(
			String description)
	{
		this.descriptionTextArea.setText(description);
	}

	/**
	 * Returns early when given the same non-null problem already shown. A null argument always
	 * proceeds and clears both editors.
	 */
	public void
		setProblemStateInterface(
			ProblemStateInterface problem)
	{
		if (problem != null && problem.equals(this.psi))
			return; // This panel is already updated to show this problem
		else
			this.psi = problem;

		if (this.psi != null)
		{
			Constraint rule = null;
			String title = "";
			// For a slide, the constraint comes from its source problem when one exists. The title
			// falls back to the source's title when the slide's own title is empty. For example, a
			// slide titled "" whose source is titled "Gap" shows "Gap". Because events are
			// suppressed during loading, that fallback is not stored on the slide until the user
			// edits the field.
			if (this.psi instanceof Slide)
			{
				Slide s = (Slide) this.psi;
				ProblemStateInterface source = s.getSource();
				rule = CheckingPluginUI.getConstraint(source != null ? source : this.psi);
				title = this.psi.getCoordination().getTitle();
				if (title.isEmpty() && source != null && source.getCoordination() != null)
					title = source.getCoordination().getTitle();
			}
			else
			{
				rule = CheckingPluginUI.getConstraint(this.psi);
				title = this.psi.getCoordination().getTitle();
			}

			this.setDefaultDescriptionAction.setRule(rule);
			// The default-description button is hidden for problems without a constraint, as well
			// as being disabled by setRule.
			this.defaultDescriptionButton.setVisible(rule != null);

			// Suppression must wrap both setText calls; otherwise each load would commit, possibly
			// mark the problem modified, and fire change notifications.
			this.propagateEvents = false;
			this.titleField.setText(title);
			this.descriptionTextArea.setText(this.psi.getCoordination().getDescription());
			this.propagateEvents = true;
		}
		else
		{
			this.propagateEvents = false;
			this.titleField.setText("");
			this.descriptionTextArea.setText("");
			this.propagateEvents = true;
		}
	}

	/**
	 * Clears psi first so the equality check in setProblemStateInterface does not skip the reload,
	 * which forces the editors to re-read the current coordination values.
	 */
	public void
		updatePanel()
	{
		ProblemStateInterface problem = this.psi;
		this.psi = null;
		this.setProblemStateInterface(problem);
	}

	/**
	 * Slides notify the presentation plugin's issue details view; any other problem state calls
	 * setModelModified(false) on the model handling plugin instead.
	 */
	private void
		fireDataChanged()
	{
		if (this.psi instanceof Slide)
		{
			PresentationUtils.fireSlideDataChanged(
				PresentationPlugin.getInstance().getIssueDetailsView());
		}
		else
		{
			ProductModelHandlingPlugin.getInstance().setModelModified(false);
		}
	}

	/**
	 * Focus listeners are attached to the two editors rather than to the panel, so callers receive
	 * focus events from the text components, and the panel itself gets none through this method.
	 */
	@Override
	public void
		addFocusListener(
			FocusListener focusListener)
	{
		this.titleField.addFocusListener(focusListener);
		this.descriptionTextArea.addFocusListener(focusListener);
	}

}
