/*
 * Builds the panel shown at the bottom of the 3D canvas during a presentation: HTML text for the
 * current slide's title and description, a comments panel, and a row of controls tied to the
 * presentation plugin panel's slide actions. setProblemStateInterface is the main entry point. It
 * stores the slide, refreshes the coordination and comments panels, sets button state and toolbar
 * visibility, and renders the text. When the toolbar is not yet showing, it attaches itself to the
 * canvas if both the 3D and presentation views are visible. Continuous play runs on a background
 * worker that advances slides after a slider-set delay, and a hierarchy listener pauses it
 * whenever the toolbar stops showing.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.ViewPane;
import com.renlerex.saf.core.ui.ViewSplitPane;
import com.renlerex.saf.plugins.hyperlinkplugin.HyperlinkPlugin;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Toolbar to control the presentation.
 */
public final class PresentationControlToolBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * One fixed 30x24 size is set as preferred, minimum and maximum on every navigation button and
	 * on the continuous-play toggle, so GridBagLayout never stretches them.
	 */
	private static final Dimension BUTTON_DEFAULT_DIMENSION = new Dimension(30, 24);

	private JButton startButton = null;
	private JButton backwardIssueButton = null;
	private JButton forwardIssueButton = null;
	private JButton endButton = null;
    private JToggleButton continuousButton = null;
	private JTextPane textPane = null;
	private JButton closeButton = null;
	private JSlider continuousPlaySlider = null;
    private JCheckBox continuosCheckBox = null;
    private ContinuousPlay continuousPlay = null;
	private JPanel buttonRow = null;
	private EditResponsibilitiesAction editResponsibilitiesAction = null;
    private final PresentationModeAction presentationModeAction = new PresentationModeAction();
    private final ContinuousPlayAction continuousPlayAction = new ContinuousPlayAction();

	private JScrollPane scrollPane = null;
    private final CoordinationPanel coordinationHorizontalPanel;
    private final CommentsPanel commentsPanel;
	private SelectionControlPanel selectionControlPanel = null;
	/**
	 * updateUI sets this from the background brightness and toHtml reads it to pick font colors,
	 * so the text uses whatever the latest updateUI call left here.
	 */
	private boolean isBlackText = true;

	/**
	 * Holds the last non-null slide given to setProblemStateInterface; the responsibilities dialog
	 * and the viewpoint selection panel read it, and nothing shown resets it to null.
	 */
	private ProblemStateInterface psi;

	/**
	 * Starts hidden with a preferred height of 150; the width of 1 leaves the width to the parent
	 * layout, and updateSlideButtons later decides visibility.
	 */
	PresentationControlToolBar() {
		super(new BorderLayout());

		this.setOpaque(true);
		this.setVisible(false);
		this.setPreferredSize(new Dimension(1, 150));

		// Acts only while a continuous play is running: on a SHOWING_CHANGED event it pauses the
		// worker when the toolbar stops showing and resumes it, which wakes the waiting loop, when
		// it shows again.
		addHierarchyListener(new HierarchyListener() {
			
			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if (continuousPlay != null && continuousPlay.running) {
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 
							HierarchyEvent.SHOWING_CHANGED) {
						continuousPlay.setPaused(! PresentationControlToolBar.this.isShowing());
					}
				}
			}
		});
		coordinationHorizontalPanel = new CoordinationPanel(true);
		coordinationHorizontalPanel.setOpaque(false);
		// Registering with the hyperlink plugin lets the coordination panel react to that plugin's
		// state changes without going through this toolbar.
		HyperlinkPlugin.getInstance().addPlugInStateChangedListener(coordinationHorizontalPanel);
		
		commentsPanel = new CommentsPanel(4, true);

		ViewSplitPane splitPane = new ViewSplitPane(SwingConstants.HORIZONTAL);
		splitPane.setBorder(null);
		splitPane.setOpaque(false);

		JPanel leftPanel = new JPanel(new GridBagLayout());

		leftPanel.setPreferredSize(new Dimension(50, 150));

		// The first grid row spans three columns with weights of 1, so the scrolling slide text
		// takes all spare space while the button row below keeps its preferred height.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.NORTHWEST;

		leftPanel.add(getScrollPane(), gbc);
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		leftPanel.add(getButtonRow(), gbc);
		// The left side, holding text and buttons, gets 0.7 of the split and the comments panel
		// gets 0.3.
		splitPane.add(leftPanel, 0, 0.7);
		splitPane.add(commentsPanel, 1, 0.3);
		add(splitPane);
	}
	
	/**
	 * The JPanel constructor calls this before this class's fields are initialized, which is why
	 * the text pane and selection panel come from lazy getters and the final coordination panel is
	 * null-checked.
	 */
	@Override
	public void updateUI() {
		Color color = Java3dPlugin.getInstance().backgroundBottomColor.getValue();
		// Text color follows the bottom color of the 3D background, and the same color is pushed
		// to the text pane, selection panel and coordination panel so all of them stay readable.
		Color textColor = getTextColor(color);
		isBlackText = Color.BLACK.equals(textColor);
		getTextPane().setForeground(textColor);
		getSelectionControlPanel().setTextColor(textColor);

		if (coordinationHorizontalPanel != null) {
			coordinationHorizontalPanel.setTextColor(textColor);
		}
		super.updateUI();
	}

	/**
	 * The argument goes straight to setVisible, so true shows the button row and false hides it.
	 */
	public void hideButtons(boolean visible) {
		getButtonRow().setVisible(visible);
	}
	
	public void refreshComments() {
		commentsPanel.update();
	}
	
	// Last selected slide
	public void setProblemStateInterface(ProblemStateInterface psi) {
		// A null slide is ignored entirely, so the toolbar keeps the previous slide; buttons and
		// text are driven by the source problem, and updateUI runs last to re-apply the colors.
		if (psi != null) {
			this.psi = psi;
			coordinationHorizontalPanel.update(false);
			commentsPanel.update();
			updateSlideButtons(Problem.getSourceProblem(psi), true);
			setToolbarText(Problem.getSourceProblem(psi));
			updateUI();
		}
	}

	/**
	 * The viewpoint arrows appear only when oneIssueSelected is true and the slide has more than
	 * one viewpoint (3 viewpoints shows them, 1 hides them); a null slide hides the whole toolbar.
	 */
	void updateSlideButtons(ProblemStateInterface psi, boolean oneIssueSelected) {
		boolean moreThanOneViewPoints = false;

		if (oneIssueSelected) {
			if (psi != null) {
				List<IssueViewpoint> issueViewpoints = psi.getIssueViewpoints();
				moreThanOneViewPoints = (issueViewpoints.size() > 1);
			}
		}
		// The tracking prefix and GUID are passed only for Slide instances; any other problem type
		// gets empty strings.
		coordinationHorizontalPanel.setProblemStateInterface(psi,
				(psi != null && psi instanceof Slide ? ((Slide) psi).getTrackingWithPrefix() : ""),
				(psi instanceof Slide ? ((Slide) psi).getGuid().toString() : ""));
        // This reads the field directly; the constructor has already filled it through
        // getButtonRow.
        selectionControlPanel.setVisible(moreThanOneViewPoints);
		setVisible(psi != null);
		if (psi != null) {
			selectionControlPanel.setProblemStateInterface(psi);
		}
		// The responsibilities button switches between its filled and empty icon to match the
		// slide.
		getResponsibilityAction().setProblemStateInterface(psi);
	}

	protected SelectionControlPanel getSelectionControlPanel() {
		if (selectionControlPanel == null) {
			selectionControlPanel = new SlideSelectionControlPanel();
		}
		return selectionControlPanel;
	}

	/**
	 * Builds the row once, placing each control one column further right by advancing gridx; the
	 * last filler panel has weightx 1 and absorbs the leftover width, which keeps the controls
	 * packed to the left.
	 */
	private JPanel getButtonRow() {
		if (buttonRow == null) {
			buttonRow = new JPanel();
			buttonRow.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.VERTICAL;
			gbc.insets = new Insets(5, 5, 5, 0);

			buttonRow.add(getStartButton(), gbc);
			gbc.gridx++;
			buttonRow.add(getBackwardIssueButton(), gbc);
			gbc.gridx++;
			buttonRow.add(getForwardIssueButton(), gbc);
			gbc.gridx++;
			buttonRow.add(getEndButton(), gbc);
			gbc.gridx++;
			buttonRow.add(getContinuousButton(), gbc);
			gbc.gridx++;
			buttonRow.add(getCloseButton(), gbc);
			gbc.gridx++;
            buttonRow.add(coordinationHorizontalPanel, gbc);
			gbc.gridx++;
            buttonRow.add(getSelectionControlPanel(), gbc);
            gbc.gridx++;
			buttonRow.add(getActionsComboBox(), gbc);
			gbc.gridx++;
			JButton responsibilityButton = new PresentationButton(getResponsibilityAction());
			buttonRow.add(responsibilityButton, gbc);
			gbc.gridx++;
			gbc.weightx = 1;
            buttonRow.add(new JPanel(), gbc);
		}
		return buttonRow;
	}
	
	private EditResponsibilitiesAction getResponsibilityAction() {
		if (editResponsibilitiesAction == null) {
			editResponsibilitiesAction = new EditResponsibilitiesAction();
		}
		return editResponsibilitiesAction;
	}

	/**
	 * Builds a new ComboButtonBar on the same Action objects the slide detail viewpoint panel
	 * uses, so enabled state and handlers are shared with that panel.
	 */
	private Component getActionsComboBox() {
		ViewPointPanel viewPointPanel = PresentationPlugin.getInstance()
			.getIssueDetailsView().getIssueDetailsViewPanel().getSlideDetailPanel().getViewpointPanel();

		ComboButtonBar cbb = new ComboButtonBar(ComboButtonBar.ICON);
		cbb.setActions(viewPointPanel.getViewPointActions());

		return cbb;
	}

	/**
	 * Wraps the plugin panel's first-slide action, so the button's enabled state and behavior
	 * follow that action; the backward, forward and end buttons below work the same way.
	 */
	private JButton getStartButton() {
		if (startButton == null) {
			PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();

			startButton = new PresentationButton(panel.getFirstSlideAction());
			startButton.setOpaque(false);
			startButton.setFocusPainted(false);
		}
		return startButton;
	}

	private JButton getBackwardIssueButton() {
		if (backwardIssueButton == null) {
			PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();

		    backwardIssueButton = new PresentationButton(panel.getPreviousSlideAction());
		    backwardIssueButton.setOpaque(false);
			backwardIssueButton.setFocusPainted(false);
		}
		return backwardIssueButton;
	}

	private JButton getForwardIssueButton() {
		if (forwardIssueButton == null) {
			PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();

			forwardIssueButton = new PresentationButton(panel.getNextSlideAction());
			forwardIssueButton.setOpaque(false);
			forwardIssueButton.setFocusPainted(false);
		}
		return forwardIssueButton;
	}

	/**
	 * Closing runs PresentationModeAction, which switches the 3D view's maximized state instead of
	 * only hiding this toolbar.
	 */
	private JButton getCloseButton() {
		if (closeButton == null) {
            closeButton = new PresentationButton(presentationModeAction);
		    closeButton.setOpaque(false);
			closeButton.setFocusPainted(false);
		}
		return closeButton;
	}

	private JButton getEndButton() {
		if (endButton == null) {
			PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();

			endButton = new PresentationButton(panel.getLastSlideAction());
			endButton.setOpaque(false);
			endButton.setFocusPainted(false);
		}
		return endButton;
	}

    private JToggleButton getContinuousButton() {
		if (continuousButton == null) {
            continuousButton = new JToggleButton(continuousPlayAction);
			continuousButton.setPreferredSize(BUTTON_DEFAULT_DIMENSION);
			continuousButton.setMinimumSize(BUTTON_DEFAULT_DIMENSION);
			continuousButton.setMaximumSize(BUTTON_DEFAULT_DIMENSION);
			continuousButton.setOpaque(false);
			continuousButton.setFocusPainted(false);
			// Swapping in the action's button model keeps the selected state inside the action,
			// which is where buttonSelectedStateChanged starts and stops playback.
			continuousButton.setModel(continuousPlayAction.getButtonModel());

			String text = PresentationPlugin.getInstance().getString(
					"PresentationControlToolBar.DELAY_BETWEEN_SLIDES");
			JLabel label = new JLabel(text);
			label.setOpaque(true);
			// The label takes the slider's background so the popup looks like one block.
			label.setBackground(getContinuousPlaySlider().getBackground());

			JPanel popupPanel = new JPanel(new BorderLayout());
			popupPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			popupPanel.add(label, BorderLayout.NORTH);
			popupPanel.add(getContinuousPlaySlider(), BorderLayout.CENTER);
            popupPanel.add(getContinuosCheckBox(), BorderLayout.SOUTH);

			final JPopupMenu continuousPlayPopup = new JPopupMenu();
			continuousPlayPopup.add(popupPanel);
			// The popup holding the delay slider and the continue checkbox opens at the mouse
			// position whenever PopupMenuListener calls showPopup.
			continuousButton.addMouseListener(new PopupMenuListener() {

				@Override
				public void showPopup(MouseEvent e) {
					continuousPlayPopup.show(e.getComponent(), e.getX(), e.getY());
				}
			});
		}
		return continuousButton;
	}
/**
 * Edits the responsible people of the current slide through a dialog; the two resource keys pick
 * the icon for slides with and without responsibilities.
 */
private final class EditResponsibilitiesAction extends AbstractSafAction {
	private static final long serialVersionUID = 1L;
	private String defaultIcon;
	private String emptyStateIcon;

	private EditResponsibilitiesAction() {
		super("ResponsiblesEditDialogBox", PresentationPlugin.getInstance().getResources(), 1);
		setEnabled(true);
		defaultIcon = "ResponsiblesEditDialogBox.SMALL_ICON";
		emptyStateIcon = "ResponsiblesEditDialogBox_EMPTY.SMALL_ICON";
	}

	@Override
	public void performAction(ActionEvent event) {		
		EditResponsibilitiesDialog dialog = new EditResponsibilitiesDialog(PresentationControlToolBar.this.psi);
		Ui.centerInContainer(dialog, PresentationPlugin.getInstance().getPanel().getSlideShowControls());
		dialog.setVisible(true);

		if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
			// Changes are written to the source problem of the stored slide, not directly to the
			// stored slide.
			ProblemStateInterface psi = Problem.getSourceProblem(PresentationControlToolBar.this.psi);

			// Comparing as sets ignores order and duplicates: [A, B] against [B, A] counts as
			// unchanged, so nothing is stored and the modified date and author stay as they are.
			HashSet<String> responssibilities1 = new HashSet<>(dialog.getResponsibilities());
			HashSet<String> responssibilities2 = new HashSet<>(psi.getCoordination().getResponsibilities());
			if (!responssibilities1.equals(responssibilities2)) {
				psi.getCoordination().setResponsibilities(dialog.getResponsibilities());
				psi.getCoordination().setModifiedDate(new Date());
				psi.getCoordination().setModifiedAuthor(Utils.getCurrentUser());

				// After a real change, the edit is propagated forward, responsibilities are
				// refreshed everywhere, and a slide-data change is fired with this action as its
				// source.
				Problem.propagateForward(psi);
				PresentationUtils.updateAllResponsibilities();
				PresentationUtils.fireSlideDataChanged(this);
			}
		}
	}

	/**
	 * The icon check looks at the slide passed in; null, or an empty responsibilities list,
	 * selects the empty-state icon.
	 */
	public void setProblemStateInterface(ProblemStateInterface psi) {
		if (psi != null && psi.getCoordination().getResponsibilities().size() > 0) {
			setIcon(tryGetString(PresentationPlugin.getInstance().getResources(), defaultIcon));
		} else {
			setIcon(tryGetString(PresentationPlugin.getInstance().getResources(), emptyStateIcon));
		}
	}
}
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTextPane());
			scrollPane.setBorder(null);
			scrollPane.setOpaque(false);
			scrollPane.getViewport().setOpaque(false);
			// Every resize of the scroll pane revalidates the whole toolbar so the split pane lays
			// out again.
			scrollPane.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					PresentationControlToolBar.this.revalidate();
					Dimension size = e.getComponent().getSize();
					CanvasPanel canvas = Java3dPlugin.getInstance().getCanvasPanel();
					if (canvas != null && canvas.getHeight() > 80) {
						// 3D view is initialized limit the size of the toolbar
						size.height = Math.min(size.height, canvas.getHeight() / 4);
					}
					size.height = Math.min(size.height, 500);
					PresentationControlToolBar.this.revalidate();
				}
			});
		}
		return scrollPane;
	}

	/**
	 * Sums the three channels (range 0 to 765) and compares the sum with 382: (200,200,200) gives
	 * 600 and black text, (50,60,70) gives 180 and white text, and exactly 382 also gives white.
	 */
	private static Color getTextColor(Color color) {
		// Black text on bright backgrounds, white text on dark ones
		int rgb = color.getRed() + color.getGreen() + color.getBlue();
		return rgb > 256 + 126 ? Color.BLACK : Color.WHITE;
	}

	private JTextPane getTextPane() {
		if (textPane == null) {
			textPane = new JTextPane();
			// The pane renders the HTML built by toHtml, is read-only, and is transparent so only
			// the toolbar background shows behind it.
			textPane.setContentType("text/html");
			textPane.setOpaque(false);
			textPane.setEditable(false);
			textPane.setBackground(getBackground());
		} else {
			return textPane;
		}
		return textPane;
	}

	private JSlider getContinuousPlaySlider() {
		if (continuousPlaySlider == null) {
			// The slider runs from 0 to 10000 ms with a default of 2000; the play loop adds 1000,
			// so real delays run from 1 s to 11 s and the default is 3 s.
			continuousPlaySlider = new JSlider(JSlider.HORIZONTAL, 0, 10000, 2000);
			continuousPlaySlider.setPaintTicks(true);
			continuousPlaySlider.setPaintLabels(true);
			continuousPlaySlider.setMajorTickSpacing(1000);
			continuousPlaySlider.setMinorTickSpacing(500);
			Hashtable<Integer, JLabel> labels = new Hashtable<>();
			labels.put(new Integer(0), new JLabel("0 s"));
			labels.put(new Integer(5000), new JLabel("5 s"));
			labels.put(new Integer(10000), new JLabel("10 s"));
			continuousPlaySlider.setLabelTable(labels);
		}
		return continuousPlaySlider;
	}

    private JCheckBox getContinuosCheckBox() {
        if (continuosCheckBox == null) {
            final String text = PresentationPlugin.getInstance().getString(
                "PresentationControlToolBar.CONTINUOUS_PLAY");
            // Checked by default; each play step reads it and passes it to showNextSlide.
            continuosCheckBox = new JCheckBox(text, true);
        }
        return continuosCheckBox;
    }

	/**
	 * Switches the 3D view between maximized and normal; it does nothing when the toolbar is not
	 * inside a ViewPane.
	 */
	private class PresentationModeAction extends AbstractSafAction {
		private static final long serialVersionUID = 1L;

        private PresentationModeAction() {
			super("PresentationModeAction", PresentationPlugin.getInstance().getResources(), 0);
			setEnabled(true);
		}

		@Override
		public void performAction(ActionEvent e) {
			Container parent = PresentationControlToolBar.this.getParent();
			ViewPane viewPane = (ViewPane) SwingUtilities.getAncestorOfClass(ViewPane.class, parent);

			if (viewPane != null) {
				boolean maximized = viewPane.isMaximized();
				boolean docked = viewPane.isDocked();
				ThreeDView view = Java3dPlugin.getInstance().getThreeDView();

				// Leaving maximized mode deselects the continuous toggle and stops any running
				// playback before the layout changes.
				if (maximized) {
					getContinuousButton().setSelected(false);
                    if (continuousPlay != null) {
					    continuousPlay.running = false;
					    continuousPlay = null;
                    }
				}

				// Passing !maximized flips the maximized state while keeping the current docked
				// state.
				Application.getApplication().getPerspective().showView(view, docked, !maximized);

				// Update slide index
				PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
				// The slide index in the status bar is refreshed for the current slide after the
				// layout change.
				panel.updateStatusBarIndicators(PresentationPlugin.getInstance().getPanel().getCurrentSlide());
			}
		}

	}

    /**
     * Starts disabled, so something outside this toolbar must enable it; selecting it starts a
     * worker only if none exists yet.
     */
    private class ContinuousPlayAction extends AbstractToggleAction {
        private static final long serialVersionUID = 1L;
        
        public ContinuousPlayAction() {
            super(Icons.getIcon("/icons/presentation/movie_16x16.png"), 
                PresentationPlugin.getInstance().getString("ContinuousPlayAction.SHORT_DESCRIPTION"));
            setEnabled(false);
        }
        
        @Override
        public void buttonSelectedStateChanged(boolean selected) {
            if (selected) {
                if (continuousPlay == null) {
                    continuousPlay = new ContinuousPlay();
                    continuousPlay.start();
                }
            } else {
                if (continuousPlay != null) {
                    // Locks on the worker's own monitor, the same one setPaused and the pause wait
                    // use, so ending and pausing do not interleave.
                    synchronized (continuousPlay) {
                        continuousPlay.end();
                        continuousPlay = null;
                    }
                }
            }
        }
    }
	
	/**
	 * Loop: wait while paused, show the next slide, then sleep for the delay; playback stops when
	 * showNextSlide returns false or the wait or sleep is interrupted.
	 */
	private class ContinuousPlay extends SwingWorker {

		private boolean running = true;
		private boolean paused;

		private ContinuousPlay() {
			super("ContinuosPlay");
		}
		
		@Override
		public Object construct() {
			while(running) {
				try {
					// A paused loop blocks in wait until setPaused(false) calls notify.
					if (paused) {
						synchronized(this) {
							wait();
						}
					}
                    PresentationPluginPanel panel = PresentationPlugin.getInstance().getPanel();
					running = panel.showNextSlide(getContinuosCheckBox().isSelected());
					if (running) {
						// Delay is the slider value plus 1000 ms, so the default 2000 gives 3000
						// ms between slides.
						Thread.sleep(getContinuousPlaySlider().getValue() + 1000);
					}	
				} catch (InterruptedException e) {
					// An interrupt during wait or sleep ends the loop at the next check.
					running = false;
				}
			}
			return null;
		}

		/**
		 * Only a resume notifies; setting paused to true just lets the loop block at its next
		 * pass.
		 */
		public void setPaused(boolean paused) {
			synchronized(this) {
				this.paused = paused;
				if (!this.paused) {
					notify();
				}
			}
		}

		/**
		 * Clears the flag the loop tests and calls the worker's interrupt; an InterruptedException
		 * in construct also sets running to false.
		 */
		public void end() {
			running = false;
			interrupt();
		}
		
	}

    /**
     * Maps the selection arrows and index picks to the plugin panel's viewpoint actions; each
     * action is invoked with a null event.
     */
    private final class SlideSelectionControlPanel extends SelectionControlPanel {
        private static final long serialVersionUID = 1L;

        @Override
        protected void selectPreviousSlide() {
            PresentationPluginPanel panel = getPluginPanel();
            panel.getPreviousViewPointAction().actionPerformed(null);
        }

        @Override
        protected void selectNextSlide() {
            PresentationPluginPanel panel = getPluginPanel();
            panel.getNextViewPointAction().actionPerformed(null);
        }

        @Override
        protected void selectSlide(int slideIndex) {
            // This call resolves to SelectionControlPanel's own method, so the panel reloads the
            // toolbar's stored slide before the chosen viewpoint is activated.
            setProblemStateInterface(PresentationControlToolBar.this.psi);
            final PresentationPluginPanel panel = getPluginPanel();
            panel.setActiveViewpoint(slideIndex);
        }

        private PresentationPluginPanel getPluginPanel() {
            return PresentationPlugin.getInstance().getPanel();
        }
    }

	/**
	 * Adds the toolbar to the south of the 3D canvas only while both the 3D view and the
	 * presentation view are showing, and removes it otherwise.
	 */
	private void checkControlsVisibility() {
		boolean temporary = Application.getApplication()
							.getPerspective().getPerspectivePanel().isTemporaryViewLayout();
		// Don't change the layout while the user is already modifying it
		if (!temporary) {
			CanvasPanel canvasPanel = Java3dPlugin.getInstance().getThreeDView().getCanvasPanel();

			if (canvasPanel != null ) {
				boolean has3d = Java3dPlugin.getInstance()
					.getThreeDView().getViewPanel().isShowing();
				boolean hasPresentation = PresentationPlugin.getInstance()
					.getView().getViewPanel().isShowing();
				if (has3d && hasPresentation) {
					// updateUI runs before the add so the text colors match the canvas background
					// at the moment the toolbar appears.
					updateUI();
					canvasPanel.add(this, BorderLayout.SOUTH);
				} else {
					canvasPanel.remove(this);
				}
				canvasPanel.revalidate();
				canvasPanel.repaint();
			}
		}
	}

	/**
	 * Renders the slide as HTML and moves the caret to position 0 so new text is scrolled to the
	 * top; canvas attachment is tried only while the toolbar is not showing.
	 */
	public void setToolbarText(ProblemStateInterface slide) {
		String html = toHtml(slide);
		getTextPane().setText(html);
		getTextPane().setCaretPosition(0);
		commentsPanel.setProblemStateInterface(slide);

		if (!isShowing()) {
			checkControlsVisibility();
		}
	}

	/**
	 * Each flag needs both the global CommentSupport switch and the plugin's 3D setting; with both
	 * on, the result is "author, date<br />text", and a blank author or a null date leaves out its
	 * part and the comma.
	 */
	private String addAuthorAndDate(String text, String author, Date date) {
		PresentationPlugin plugin = PresentationPlugin.getInstance(); 
		boolean override = CommentSupport.isShowAuthorAndDate();
		boolean showAuthor = plugin.isShowAuthorIn3D() && override;
		boolean showDate = plugin.isShowDateIn3D() && override;
		StringBuilder sb = new StringBuilder();
		
		if (showAuthor && author != null && !author.trim().isEmpty()) {
			sb.append(StringUtils.getHtmlEscapedString(author, false));
			if (showDate && date != null) {
				sb.append(", ");
			}
		} 
		
		if (showDate && date != null) {
			sb.append(UnitSettingPlugin.getInstance().getDateOnlyFormat().format(date));
		}

		// The text is already escaped by changeHtmlLineFeeds, so only the author is escaped here.
		if (text != null && !text.trim().isEmpty()) {
			sb.append("<br />").append(text);
		}
		return sb.toString();
	}

	/**
	 * Trims and escapes the text, then turns each newline into <br/>; escaping comes first so the
	 * inserted tags are not escaped, and null gives an empty string.
	 */
	private String changeHtmlLineFeeds(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			text = StringUtils.getHtmlEscapedString(text.trim(), false);
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == '\n') {
					sb.append("<br/>");
				} else {
					sb.append(text.charAt(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Renders the title in bold in the main color and the description in the secondary color, both
	 * at font size 5 in the text pane's font family.
	 */
	private String toHtml(ProblemStateInterface slide) {
		String title = null;
		String description = null;
		IssueCoordination coord = null;

		if (slide != null) {
			coord = slide.getCoordination();
			if (coord != null) {
				title = coord.getTitle();
				description = coord.getDescription();
			}
		}

		String color1 = isBlackText ? "#000000" : "#ffffff";
		// The secondary color is dark grey on light backgrounds and light grey on dark ones, set
		// one step below the title color.
		String color2 = isBlackText ? "#303030" : "#C0C0C0";

		StringBuilder sb = new StringBuilder();
		final String family = "face=\"" + getTextPane().getFont().getFamily() + "\"";

		if (title != null) {
			title = title.trim();
			if (!title.isEmpty()) {
				sb.append("<font size=\"5\" color=\"" + color1 + "\" " + family + "><b>");
				sb.append(StringUtils.getHtmlEscapedString(title, false));
				sb.append("</b></font>");
			}
		}

		if (description != null && coord != null) {
			description = changeHtmlLineFeeds(description);

			// authorAndDate should not be added if title + descriptions is empty
			if (!description.isEmpty() || (sb.length() > 0)) {
				description = addAuthorAndDate(description, coord.getAuthor(), coord.getDate());
			}
			
			if (!description.isEmpty()) {
				if (sb.length() > 0) {
					sb.append("<br/>");
				}
				sb.append("<font size=\"5\" color=\"" + color2 + "\" " + family + ">");
				sb.append(description);
				sb.append("</font>");
			}
		}

		// An empty body gets a non-breaking space so the pane always has content to render.
		if (sb.length() == 0) {
			sb.append("&nbsp;");
		}

		return "<html><body>" + sb + "</body></html>";
	}

	/**
	 * Makes every navigation button the same fixed 30x24 size.
	 */
	private final class PresentationButton extends JButton {
		private static final long serialVersionUID = 1L;

		public PresentationButton(Action action) {
			super(action);
			setPreferredSize(BUTTON_DEFAULT_DIMENSION);
			setMinimumSize(BUTTON_DEFAULT_DIMENSION);
			setMaximumSize(BUTTON_DEFAULT_DIMENSION);
		}
	}
}
