/*
 * Swing panel that shows and edits the coordination data of one problem state: resolution,
 * topic-type status, stage, due date and, for non-slide sources, a decision with per-state counts.
 * setProblemStateInterface is the entry point: it first commits any pending due-date edit for the
 * previous problem, then fills every combo box with its listener detached and reattaches it
 * afterwards. Item listeners and DueDateListener write user changes to the coordination of
 * Problem.getSourceProblem(psi), mark the problem modified, propagate the coordination and call
 * fireDataChanged. The constructor's flag picks a compact horizontal layout or a full vertical
 * one, and that choice also decides which view is notified of changes.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.google.common.base.Joiner;
import com.google.common.collect.LinkedHashMultiset;
import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.ComponentProblemState;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Hyperlink;
import com.renlerex.sae.redox.Issue;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.SafDatePicker;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPluginStateChangedEvent;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class CoordinationPanel extends JPanel implements PlugInStateChangedListener
{
	private static final long serialVersionUID = -1L;

	private final JLabel resolutionLabel = new JLabel(PresentationPlugin.getInstance().getString("CoordinationPanel.Resolution")); //$NON-NLS-1$
	private final JLabel bcfStatusLabel = new JLabel(PresentationPlugin.getInstance().getString("CoordinationPanel.BCFStatus")); //$NON-NLS-1$

	private final JLabel decisionLabel = new JLabel(PresentationPlugin.getInstance().getString("CoordinationPanel.Decision")); //$NON-NLS-1$
	private final JLabel stageLabel = new JLabel(PresentationPlugin.getInstance().getString("CoordinationPanel.Stage")); //$NON-NLS-1$
	private final JLabel dueDateLabel = new JLabel(PresentationPlugin.getInstance().getString("CoordinationPanel.DueDate")); //$NON-NLS-1$

	/**
	 * Counts of accepted, rejected and undefined decisions; their text and visibility are set in
	 * setProblemStateInterface.
	 */
	private JLabel acceptedLabel = new JLabel();
	private JLabel rejectedLabel = new JLabel();
	private JLabel undefinedLabel = new JLabel();

	/**
	 * Holds the three count labels and the decision combo box; it is hidden as a whole when the
	 * source problem is a Slide.
	 */
	private JPanel decisionsLabels = new JPanel(new GridBagLayout());

	private JComboBox stageComboBox = new JComboBox();
	private SafDatePicker dueDate = new SafDatePicker();
	private final JComboBox resolutionComboBox = new JComboBox();
	private final JComboBox bcfStatusComboBox = new JComboBox();
	private JComboBox decisionComboBox = new JComboBox();
	/**
	 * Static, so one collection is shared by every instance; the setter swaps in a new ArrayList
	 * copy, so later changes to the caller's collection do not show here.
	 */
	private static Collection<String> latestResponsibilities = new ArrayList<>(10);

	/**
	 * Field initializers run before the constructor body, so the plugin's panel must already exist
	 * when a CoordinationPanel is built.
	 */
	private final PresentationPluginPanel.SlideHyperlinkMenu hyperlinkMenu =
			PresentationPlugin.getInstance().getPanel().getHyperlinkMenu();
	private final JLabel hyperlinkLabel = new JLabel();

	/**
	 * Problem state currently shown; null means nothing is bound, and every listener checks this
	 * before writing.
	 */
	ProblemStateInterface psi;
	private final boolean isHorizontal;

	private final ItemListener stageListener;
	/**
	 * Registered only by createVerticalLayout; commitFields calls its commitDueDate directly in
	 * either layout.
	 */
	private final DueDateListener dueDateActionFocusListener = new DueDateListener();
	private final ItemListener resolutionListener;
	private final ItemListener bcfStatusListener;
	private final ItemListener decisionListener;

	/**
	 * This creates a JPanel containing the coordination data.
	 *
	 * @param isHorizontal Orientation of the layout of this panel.
	 */
	public CoordinationPanel(boolean isHorizontal)
	{
		this.isHorizontal = isHorizontal;
		setName(PresentationPlugin.getInstance().getString("CoordinationPanel.Name")); //$NON-NLS-1$
		// Viewer sessions get disabled editors. Stage and resolution accept typed values, while
		// status and decision start as fixed lists; setStatuses and the other option setters later
		// reset editability from the plugin's answer.
		stageComboBox.setEnabled(!Session.isViewer());
		stageComboBox.setEditable(true);
		dueDate.setEnabled(!Session.isViewer());
		dueDate.setEditable(true);
		resolutionComboBox.setEnabled(!Session.isViewer());
		resolutionComboBox.setEditable(true);
		bcfStatusComboBox.setEnabled(!Session.isViewer());
		bcfStatusComboBox.setEditable(false);
		decisionComboBox.setEnabled(!Session.isViewer());
		decisionComboBox.setEditable(false);
		acceptedLabel.setIcon(Icons.getIcon("/icons/presentation/accepted_icon_16x16.png")); //$NON-NLS-1$
		rejectedLabel.setIcon(Icons.getIcon("/icons/presentation/rejected_icon_16x16.png")); //$NON-NLS-1$
		undefinedLabel.setIcon(Icons.getIcon("/icons/presentation/undefined_icon_16x16.png")); //$NON-NLS-1$
		acceptedLabel.setIconTextGap(10);
		rejectedLabel.setIconTextGap(10);
		undefinedLabel.setIconTextGap(10);

		this.stageListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(final ItemEvent e)
			{
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one, so only SELECTED is handled. The value is written only when it differs from
				// the stored stage, so selecting the current stage programmatically marks nothing
				// as modified.
				if (e.getStateChange() == ItemEvent.SELECTED && psi != null)
				{
					final ProblemStateInterface problem = Problem.getSourceProblem(psi);
					final IssueCoordination coordination = problem.getCoordination();
					final String selectedItem = (String) stageComboBox.getSelectedItem();
					if (selectedItem != null && !selectedItem.equals(coordination.getStage()))
					{
						coordination.setStage(selectedItem);
						PresentationUtils.addStages(selectedItem);
						psi.setCoordination(coordination);
						Problem.markProblemModified(psi);
						Problem.propagateCoordination(psi);
						fireDataChanged();
					}
				}
			}
		};
		this.decisionListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(final ItemEvent e)
			{
				// The new state is set on every problem returned by
				// Issue.getAllRelatedProblems(problem, true), except that INFORMATION is never
				// written. The model is then flagged and a DECISION_CHANGED event goes to the
				// checking plugin; the cast requires the problem's model to be a ConstraintModel.
				if (e.getStateChange() == ItemEvent.SELECTED && psi != null)
				{
					final ProblemStateInterface problem = Problem.getSourceProblem(psi);
					final Object selected = decisionComboBox.getSelectedItem();
					// The joined entry shown for mixed decisions is a String, not a state.
					if (!(selected instanceof DecisionState))
					{
						return;
					}
					final DecisionState state = (DecisionState) selected;
					final Collection<ProblemStateInterface> allRelatedProblems =
							Issue.getAllRelatedProblems(problem, true);
					for (ProblemStateInterface p : allRelatedProblems)
					{
						if (DecisionState.INFORMATION != state)
						{
							p.setDecisionState(state);
						}
					}
					final Model model = problem.getModel();
					model.setModified();
					CheckingPlugin.getInstance()
							.firePlugInStateChangedEvent(new CheckingPluginStateChangedEvent(this,
									CheckingPlugin.getInstance(), (ConstraintModel) model,
									CheckingPluginStateEventTypes.DECISION_CHANGED));
					Problem.markProblemModified(problem);
					fireDataChanged();
				}
			}
		};

		this.bcfStatusListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(final ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED && psi != null)
				{
					// Same pattern as the stage listener: the topic type is written to the source
					// problem's coordination only when it changes, then propagated.
					final ProblemStateInterface problem = Problem.getSourceProblem(psi);
					final IssueCoordination coord = problem.getCoordination();
					final String topicType = (String) bcfStatusComboBox.getSelectedItem();
					if (topicType != null && !topicType.equals(coord.getTopicType()))
					{
						coord.setTopicType(topicType);
						Problem.markProblemModified(problem);
						Problem.propagateCoordination(problem);
						fireDataChanged();
					}
				}
			}
		};

		this.resolutionListener = new ItemListener()
		{
			@Override
			public void itemStateChanged(final ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED && psi != null)
				{
					// The typed or chosen resolution is also passed to
					// PresentationUtils.addResolution before the change is propagated.
					final ProblemStateInterface problem = Problem.getSourceProblem(psi);
					final IssueCoordination coord = problem.getCoordination();
					final String resolution = (String) resolutionComboBox.getSelectedItem();
					if (resolution != null && !resolution.equals(coord.getResolution()))
					{
						coord.setResolution(resolution);
						PresentationUtils.addResolution(resolution);
						Problem.markProblemModified(problem);
						Problem.propagateCoordination(problem);
						fireDataChanged();
					}
				}
			}
		};

		// Listeners are attached before the layout is built; createVerticalLayout removes and
		// re-adds the stage listener, so it still ends up registered once.
		stageComboBox.addItemListener(stageListener);
		resolutionComboBox.addItemListener(resolutionListener);
		decisionComboBox.addItemListener(decisionListener);
		bcfStatusComboBox.addItemListener(bcfStatusListener);

		if (isHorizontal == true)
		{
			createHorizontalLayout();
		}
		else
		{
			createVerticalLayout();
		}

		this.hyperlinkLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent e)
			{
				// The popup is placed above the label. Its y offset is minus the popup's preferred
				// height minus 5, so a 120-pixel popup is shown at y = -125 and its bottom edge
				// sits 5 pixels above the label.
				CoordinationPanel.this.hyperlinkMenu.setMenuLocation(0, 0);
				CoordinationPanel.this.hyperlinkMenu.getMenuComponentCount();
				CoordinationPanel.this.hyperlinkMenu.getPopupMenu().show(CoordinationPanel.this.hyperlinkLabel,
						0, -5 - (int) CoordinationPanel.this.hyperlinkMenu.getPopupMenu().getPreferredSize()
								.getHeight());
			}
		});
		this.hyperlinkLabel.setIcon(HyperlinkPlugin.getInstance().getView().getIcon());
	}

	static Collection<String> getLatestResponsibilities()
	{
		return latestResponsibilities;
	}

	static void setLatestResponsibilities(final Collection<String> resp)
	{
		// Copies the given collection, so a null argument throws.
		latestResponsibilities = new ArrayList<>(resp);
	}

	void setTextColor(final Color textColor)
	{
		// Only the resolution label is recoloured; the other labels keep their colour.
		resolutionLabel.setForeground(textColor);
	}

	private void setProblemStateInterface(final Slide currentSlide)
	{
		// A null slide is passed on with empty tracking and GUID strings instead of being
		// dereferenced.
		if (currentSlide != null)
		{
			setProblemStateInterface(currentSlide, currentSlide.getTrackingWithPrefix(),
					currentSlide.getGuid().toString());
		}
		else
		{
			setProblemStateInterface(currentSlide, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	void setProblemStateInterface(final ProblemStateInterface psi)
	{
		// Slides go through the overload that reads their tracking ID and GUID; any other state,
		// including null, is passed with empty strings.
		if (psi != null && psi instanceof Slide)
		{
			setProblemStateInterface((Slide) psi);
		}
		else
		{
			setProblemStateInterface(psi, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	public void setProblemStateInterface(final ProblemStateInterface psi, final String trackingId, final String guid)
	{
		// The previous problem's pending due-date text is committed before psi is replaced, so a
		// typed but uncommitted date is stored on the problem it was typed for, not on the new
		// one.
		if (this.psi != null)
		{
			commitFields();
		}
		this.psi = psi;
		if (this.psi != null)
		{
			final IssueCoordination coord = psi.getCoordination();
			final ProblemStateInterface source = Problem.getSourceProblem(psi);
			// Decisions are not shown for slides, so the count labels and combo box are hidden.
			if (source instanceof Slide)
			{
				decisionsLabels.setVisible(false);
				decisionLabel.setVisible(false);
				decisionComboBox.setVisible(false);
			}
			else
			{
				// Component problem states add their own decision. Categories expand to their
				// problems, and plain problems go into a set, so a problem reached both directly
				// and through a category is counted once.
				final LinkedHashMultiset<DecisionState> decisions = LinkedHashMultiset.create();
				final Set<Problem> realProblems = new HashSet<>();
				for (final ProblemStateInterface p : Issue.getAllRelatedProblems(source, true))
				{
					if (p instanceof ComponentProblemState)
					{
						final ComponentProblemState cps = (ComponentProblemState) p;
						decisions.add(cps.getDecisionState());
					}
					else if (p instanceof ProblemCategory)
					{
						realProblems.addAll(((ProblemCategory) p).getProblems());
					}
					else if (p instanceof Problem)
					{
						realProblems.add((Problem) p);
					}
				}
				for (final Problem problem : realProblems)
				{
					decisions.add(problem.getDecisionState());
				}
				final int decisionsTotal =  decisions.size();
				final int accepted = decisions.count(DecisionState.ACCEPTED);
				final int rejected = decisions.count(DecisionState.REJECTED);
				final int undefined = decisions.count(DecisionState.UNDEFINED);
				// When every decision shares one state, the label shows that state's name, plus "
				// (3)" if it appears three times. With 2 accepted out of 3 it shows just "2".
				// Labels with a zero count are hidden below.
				if (accepted == decisionsTotal)
				{
					this.acceptedLabel.setText(DecisionState.ACCEPTED.toString() +
							(accepted > 1 ? " (" + accepted + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else
				{
					this.acceptedLabel.setText(Integer.toString(accepted));
				}
				if (rejected == decisionsTotal)
				{
					this.rejectedLabel.setText(DecisionState.REJECTED.toString() +
							(rejected > 1 ? " (" + rejected + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else
				{
					this.rejectedLabel.setText(Integer.toString(rejected));
				}
				if (undefined == decisionsTotal)
				{
					this.undefinedLabel.setText(DecisionState.UNDEFINED.toString() +
							(undefined > 1 ? " (" + undefined + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else
				{
					this.undefinedLabel.setText(Integer.toString(undefined));
				}
				this.acceptedLabel.setVisible(accepted != 0);
				this.rejectedLabel.setVisible(rejected != 0);
				this.undefinedLabel.setVisible(undefined != 0);


				this.decisionsLabels.setVisible(true);
				this.decisionLabel.setVisible(true);
				this.decisionComboBox.setVisible(true);
				
				// The listener is detached while the items are rebuilt, so removeAllItems, addItem
				// and setSelectedItem cannot write a decision back to the problems.
				if (this.decisionListener != null)
				{
					this.decisionComboBox.removeItemListener(this.decisionListener);
				}
				this.decisionComboBox.removeAllItems();
				this.decisionComboBox.addItem(DecisionState.ACCEPTED);
				this.decisionComboBox.addItem(DecisionState.REJECTED);
				this.decisionComboBox.addItem(DecisionState.UNDEFINED);
				final LinkedHashSet<DecisionState> decisionSet = new LinkedHashSet<>(decisions.elementSet());
				// With a single distinct state, the problem's own decision is selected. Otherwise
				// the states are joined in first-seen order, for example ACCEPTED and REJECTED
				// become "ACCEPTED / REJECTED", and that string is added and selected; the
				// decision listener ignores String selections.
				if (decisionSet.size() == 1)
				{
					final DecisionState decisionState = psi.getDecisionState();
					this.decisionComboBox.setSelectedItem(decisionState);
				}
				else
				{
					final String severalDecisionsAsString = Joiner.on(" / ").join(decisionSet); //$NON-NLS-1$
					this.decisionComboBox.addItem(severalDecisionsAsString);
					this.decisionComboBox.setSelectedItem(severalDecisionsAsString);
				}
				if (this.decisionListener != null)
				{
					this.decisionComboBox.addItemListener(this.decisionListener);
				}

			}

			final PresentationPlugin plugin = PresentationPlugin.getInstance();
			final String stage = coord.getStage();
			// The stage is selected here with its listener still attached, and selected again
			// after setStagesOptions repopulates the list. The plugin fills allStages and returns
			// whether free text is allowed.
			this.stageComboBox.setSelectedItem(stage);
			final ArrayList<Object> allStages = new ArrayList<>(3);
			boolean editable = plugin.getStages(psi, allStages);
			setStagesOptions(allStages.toArray(), stage, editable);
			this.dueDate.setDate(coord.getDueDate());
			
			final ArrayList<Object> allResolutions = new ArrayList<>(3);
			editable = plugin.getResolutions(psi, allResolutions);
			setResolutionOptions(allResolutions.toArray(), coord.getResolution(), editable);
			
			final ArrayList<Object> allStatus = new ArrayList<>(3);
			editable = plugin.getStatuses(psi, allStatus);
			setStatuses(allStatus.toArray(), coord.getTopicType(), editable);

			// The hyperlink label exists only in the horizontal layout, and it is shown only when
			// the problem has at least one hyperlink.
			if (this.isHorizontal)
			{
				final Set<Hyperlink> hyperlinks = psi.getHyperlinks();
				this.hyperlinkLabel.setVisible(hyperlinks.size() > 0);
			}
		}
		else
		{
			//clean up everything

			// items and listeners
			if (this.stageListener != null)
			{
				// With no problem bound, the lists are emptied and the listeners detached. The
				// option setters reattach the stage, resolution and status listeners, and the
				// non-slide branch above reattaches the decision listener, when a problem is bound
				// again.
				this.stageComboBox.removeItemListener(this.stageListener);
			}
			this.stageComboBox.removeAllItems();

			if (this.resolutionListener != null)
			{
				this.resolutionComboBox.removeItemListener(this.resolutionListener);
			}
			this.resolutionComboBox.removeAllItems();

			this.decisionComboBox.removeAllItems();

			if (this.decisionListener != null)
			{
				this.decisionComboBox.removeItemListener(this.decisionListener);
			}

			this.bcfStatusComboBox.removeAllItems();
			if (this.bcfStatusListener != null)
			{
				this.bcfStatusComboBox.removeItemListener(this.bcfStatusListener);
			}

			this.hyperlinkLabel.setVisible(false);

		}
	}

	/**
	 * commitEdit turns the picker's typed text into its date value before commitDueDate reads it.
	 * If the text cannot be parsed, the exception skips commitDueDate and the stored date stays
	 * unchanged.
	 */
	private void commitFields()
	{
		try
		{
			this.dueDate.commitEdit();
			this.dueDateActionFocusListener.commitDueDate();
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * Replaces the status list with the listener detached, so filling and selecting the list does
	 * not write back; it returns the plugin instance.
	 */
	public PresentationPlugin setStatuses(final Object[] allStatus, final String currentStatus, final boolean editable)
	{
		final PresentationPlugin plugin = PresentationPlugin.getInstance();

		if (this.bcfStatusListener != null)
		{
			this.bcfStatusComboBox.removeItemListener(this.bcfStatusListener);
		}
		this.bcfStatusComboBox.removeAllItems();
		this.bcfStatusComboBox.setEditable(editable);
		for (Object s : allStatus)
		{
			this.bcfStatusComboBox.addItem(s);
		}
		this.bcfStatusComboBox.setSelectedItem(currentStatus);
		if (this.bcfStatusListener != null)
		{
			this.bcfStatusComboBox.addItemListener(this.bcfStatusListener);
		}
		
		return plugin;
	}

	public void setStagesOptions(final Object[] allStages, final String currentStage, final boolean editable)
	{
		// Same detach, refill and reattach sequence as setStatuses, applied to the stage combo
		// box.
		if (this.stageListener != null)
		{
			this.stageComboBox.removeItemListener(this.stageListener);
		}
		this.stageComboBox.removeAllItems();
		this.stageComboBox.setEditable(editable);
		for (Object stage : allStages)
		{
			this.stageComboBox.addItem(stage);
		}
		this.stageComboBox.setSelectedItem(currentStage);
		if (this.stageListener != null)
		{
			this.stageComboBox.addItemListener(this.stageListener);
		}
	}

	public void setResolutionOptions(final Object[] allResolutions, final String currentResolution,
			final boolean editable)
	{
		// Same sequence for resolutions; editable decides whether values outside the list can be
		// typed.
		if (this.resolutionListener != null)
		{
			this.resolutionComboBox.removeItemListener(this.resolutionListener);
		}
		this.resolutionComboBox.removeAllItems();
		this.resolutionComboBox.setEditable(editable);
		for (Object resp : allResolutions)
		{
			this.resolutionComboBox.addItem(resp);
		}
		this.resolutionComboBox.setSelectedItem(currentResolution);
		if (this.resolutionListener != null)
		{
			this.resolutionComboBox.addItemListener(this.resolutionListener);
		}
	}

	private void createHorizontalLayout()
	{
		// The compact form has only the resolution combo and the hyperlink label side by side, 5
		// pixels apart; the tooltip stands in for the missing resolution label.
		setLayout(new GridBagLayout());
		final GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0);
		this.resolutionComboBox.setToolTipText(
				PresentationPlugin.getInstance().getString("CoordinationPanel.Resolution")); //$NON-NLS-1$
		add(this.resolutionComboBox, left);
		left.gridx++;
		add(this.hyperlinkLabel, left);
	}

	private void createVerticalLayout()
	{
		this.setLayout(new GridBagLayout());
		// The vertical form stacks sub-panels in one column: decision counts and combo, then
		// resolution and status, then stage and due date.
		final GridBagConstraints firstrow = new GridBagConstraints(
				GridBagConstraints.RELATIVE, 0, 4, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 30), 0, 0);
		final GridBagConstraints rows = new GridBagConstraints(0, GridBagConstraints.RELATIVE,
				1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0);
		final GridBagConstraints secondrow = new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1,
			1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 10), 0, 0);

		final ResourceBundle res = PresentationPlugin.getInstance().getResources();
		final String text = res.getString("CoordinationPanel.Name"); //$NON-NLS-1$
		setName(text);

		this.decisionsLabels.add(this.acceptedLabel, firstrow);
		this.decisionsLabels.add(this.rejectedLabel, firstrow);
		this.decisionsLabels.add(this.undefinedLabel, firstrow);
		// After the three count labels the insets change, so the decision combo gets a 10-pixel
		// gap on its left instead of 30 on its right.
		firstrow.insets = new Insets(0, 10, 0, 0);
		// decisionComboBox is always added
		this.decisionsLabels.add(this.decisionComboBox, firstrow);
		add(this.decisionsLabels, rows);

		final JPanel row2 = new JPanel(new GridBagLayout());
		secondrow.insets = new Insets(0, 0, 0, 5);
		row2.add(this.resolutionLabel, secondrow);
		secondrow.insets = new Insets(0, 0, 0, 20);
		this.resolutionComboBox.setEditable(true);
		row2.add(this.resolutionComboBox, secondrow);

		secondrow.insets = new Insets(0, 0, 0, 5);
		row2.add(this.bcfStatusLabel, secondrow);
		secondrow.insets = new Insets(0, 0, 0, 20);
		row2.add(this.bcfStatusComboBox, secondrow);
		add(row2, rows);


		final JPanel row3 = new JPanel(new GridBagLayout());
		secondrow.gridy++;
		// Removing before adding keeps the stage listener registered exactly once, since the
		// constructor already added it.
		this.stageComboBox.removeItemListener(this.stageListener);
		this.stageComboBox.addItemListener(this.stageListener);
		secondrow.insets = new Insets(0, 0, 0, 5);
		row3.add(this.stageLabel, secondrow);
		secondrow.insets = new Insets(0, 0, 0, 20);
		row3.add(this.stageComboBox, secondrow);
		add(row3, rows);

		// Only this layout listens for date-picker commits.
		this.dueDate.addActionListener(this.dueDateActionFocusListener);
		secondrow.insets = new Insets(0, 0, 0, 5);
		row3.add(this.dueDateLabel, secondrow);
		secondrow.insets = new Insets(0, 0, 0, 20);
		row3.add(this.dueDate, secondrow);
		add(row3, rows);
	}

	/**
	 * Re-reads the bound problem's coordination and decision into the editors. With fireEvents
	 * false, each listener is detached around its setSelectedItem, so the refresh cannot trigger a
	 * write-back.
	 */
	public void update(final boolean fireEvents)
	{
		if (this.psi != null)
		{
			final IssueCoordination coordination = this.psi.getCoordination();
			if (fireEvents || this.resolutionListener == null)
			{
				this.resolutionComboBox.setSelectedItem(coordination.getResolution());
			}
			else
			{
				this.resolutionComboBox.removeItemListener(this.resolutionListener);
				this.resolutionComboBox.setSelectedItem(coordination.getResolution());
				this.resolutionComboBox.addItemListener(this.resolutionListener);
			}

			if (fireEvents || this.decisionListener == null)
			{
				this.decisionComboBox.setSelectedItem(this.psi.getDecisionState());
			}
			else
			{
				this.decisionComboBox.removeItemListener(this.decisionListener);
				this.decisionComboBox.setSelectedItem(this.psi.getDecisionState());
				this.decisionComboBox.addItemListener(this.decisionListener);
			}

			if (fireEvents || this.bcfStatusListener == null)
			{
				this.bcfStatusComboBox.setSelectedItem(coordination.getTopicType());
			}
			else
			{
				this.bcfStatusComboBox.removeItemListener(this.bcfStatusListener);
				this.bcfStatusComboBox.setSelectedItem(coordination.getTopicType());
				this.bcfStatusComboBox.addItemListener(this.bcfStatusListener);
			}

			if (fireEvents || this.stageListener == null)
			{
				this.stageComboBox.setSelectedItem(coordination.getStage());
			}
			else
			{
				this.stageComboBox.removeItemListener(this.stageListener);
				this.stageComboBox.setSelectedItem(coordination.getStage());
				this.stageComboBox.addItemListener(this.stageListener);
			}

			this.dueDate.setDate(coordination.getDueDate());
		}
	}

	@Override
	public void plugInChanged(final PluginStateChangedEvent changeEvent)
	{
		// Only the horizontal form shows the hyperlink label. On a hyperlink add or remove it is
		// rebound to the current slide so the label's visibility is recomputed; rebinding also
		// commits the pending due date first.
		if (this.isHorizontal && changeEvent instanceof HyperlinkPluginStateChangedEvent)
		{
			final HyperlinkPluginStateChangedEvent hpsce = (HyperlinkPluginStateChangedEvent) changeEvent;
			if ((hpsce.getModificationType() == HyperlinkPluginStateChangedEvent.Type.HYPERLINK_ADDED) ||
					(hpsce.getModificationType() == HyperlinkPluginStateChangedEvent.Type.HYPERLINK_REMOVED))
			{
				setProblemStateInterface(
						PresentationPlugin.getInstance().getPanel().getCurrentSlide());
			}
		}
	}

	private void fireDataChanged()
	{
		// The notification target follows the layout: slide-show controls for the horizontal form,
		// the issue details view for the vertical one.
		if (this.isHorizontal)
		{
			PresentationUtils.fireSlideDataChanged(PresentationPlugin.getInstance().getPanel().getSlideShowControls());
		}
		else
		{
			PresentationUtils.fireSlideDataChanged(PresentationPlugin.getInstance().getIssueDetailsView());
		}
	}


	/**
	 * Handles only the picker's "datePickerCommit" action command and ignores every other action.
	 */
	private final class DueDateListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if ("datePickerCommit".equals(e.getActionCommand())) //$NON-NLS-1$
			{
				commitDueDate();
			}
		}

		private void commitDueDate()
		{
			if (CoordinationPanel.this.psi != null)
			{
				final ProblemStateInterface problem = Problem.getSourceProblem(CoordinationPanel.this.psi);
				final IssueCoordination coord = problem.getCoordination();
				final Date date = CoordinationPanel.this.dueDate.getDate();
				// A null date is ignored, so clearing the picker never clears the stored due date,
				// and an unchanged date marks nothing as modified.
				if (date != null && !date.equals(coord.getDueDate()))
				{
					coord.setDueDate(date);
					Problem.markProblemModified(problem);
					Problem.propagateCoordination(problem);
					fireDataChanged();
				}
			}
		}
	}

	/**
	 * The listener is not registered on the panel itself. It goes to the status, decision and
	 * stage combo boxes, and to the text-field editors of the stage and resolution combo boxes.
	 * The resolution combo box and the due-date picker do not get it directly.
	 */
	@Override
	public void addFocusListener(FocusListener focusListener)
	{
		bcfStatusComboBox.addFocusListener(focusListener);
		decisionComboBox.addFocusListener(focusListener);
		stageComboBox.addFocusListener(focusListener);
		Component editorComponent = stageComboBox.getEditor().getEditorComponent();
		if(editorComponent instanceof JTextField)
		{
			JTextField stageTextField = (JTextField) editorComponent;
			stageTextField.addFocusListener(focusListener);
		}
		
		editorComponent = resolutionComboBox.getEditor().getEditorComponent();
		if(editorComponent instanceof JTextField)
		{
			JTextField resolutionTextField = (JTextField) editorComponent;
			resolutionTextField.addFocusListener(focusListener);
		}
	}
}
