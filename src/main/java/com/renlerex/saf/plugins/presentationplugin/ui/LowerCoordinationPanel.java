/*
 * Shows the location of a problem or slide, which can be edited, plus its creation date, author,
 * topic id and tracking id, laid out as label and value rows in a grid. setProblemStateInterface
 * loads every field from the given object and its source problem. While it loads, it turns
 * propagateEvents off, so the text it sets is not written back. Typing in the location area fires
 * document events that call commitLocation. That method writes the text to the source problem and
 * each of its viewpoints, propagates the viewpoints, marks the problem modified and calls
 * fireDataChanged. The text area and the clear button are enabled only when Session.isViewer() is
 * false.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel for working with the location of {@link Problem}s.
 * Typically, lower coordination panel has editing functionality: ability to edit the location.
 * The editing is enabled if the user is not a viewer.
 * Otherwise the panel is read-only.
 */
public final class LowerCoordinationPanel extends JPanel
{
	/**
	 * The version UID for Java serializations.
	 */
	private static final long serialVersionUID = -1L;

	/** The location field. */
	private JTextArea locationTextArea = new JTextArea();

    /** The action to clear the location */
	private final ClearLocationAction clearLocationAction;

    /** The tracking id label */
    private JLabel idLabel;
    /** The topic id label */
    private JLabel topicIdLabel;

    /** date field, not editable */
    private JLabel dateField = new JLabel("");

    /** author field */
    private JLabel authorField = new JLabel("");

    /** tracking id field */
    private JLabel idField = new JLabel("");


    /** The topic id field will contain the slide guid */
    private JLabel topicIdField = new JLabel("");

    /** Flag which indicates whether application should propagate events. */
    private boolean propagateEvents = true;

	/**
	 * The object whose data is shown. When it is null, the fields are blank and commitLocation
	 * does nothing. setProblemStateInterface returns at once for an object equal to this one, so
	 * the fields are only reloaded for a different value or for null.
	 */
	ProblemStateInterface psi;

	/**
	 * Creates a new panel.
	 */
	public LowerCoordinationPanel()
	{
		this.setLayout(new GridBagLayout());

		// The left constraints hold labels in column 0 at their natural size. The right
		// constraints hold values in column 1 with weightx 1, so they take the spare width. For
		// each row, "left.gridy = ++right.gridy" moves both to the next row, so the first row
		// lands at gridy 1 and the last (tracking id) at gridy 5.
		GridBagConstraints left = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0);

		GridBagConstraints right = new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0);

		ResourceBundle res = PresentationPlugin.getInstance().getResources();

		// Reused for each row's label text, read from the plugin resource bundle.
		String text = ""; // NON-NLS

        // Defect location
		left.gridy = ++right.gridy;
        text = res.getString("SlidePanel.Location"); // NON-NLS
        // This must be created before createLocationPanel runs, because that method builds the
        // clear button from it. The text area is still empty here, so the action starts disabled.
        clearLocationAction = new ClearLocationAction();
        JLabel lbl = new JLabel(text);

        lbl.setToolTipText(res.getString("SlidePanel.Location"));
        add(lbl, left);
        add(createLocationPanel(), right);

        // Created date
        left.gridy = ++right.gridy;
        text = res.getString("CoordinationPanel.Created"); // NON-NLS
        add(new JLabel(text), left);
        add(setFixedSize(dateField), right);

        // Author
        left.gridy = ++right.gridy;
		text = res.getString("CoordinationPanel.Author"); // NON-NLS
		add(new JLabel(text), left);
        add(setFixedSize(authorField), right);

		// Unique identifier
		left.gridy = ++right.gridy;
		text = res.getString("CoordinationPanel.TopicID"); // NON-NLS
		// The two id labels are kept in fields so that setProblemStateInterface can hide them for
		// objects that are not slides.
		topicIdLabel = new JLabel(text);
		topicIdLabel.setToolTipText(res.getString("CoordinationPanel.TopicID_Tip"));
		add(topicIdLabel, left);
		add(setFixedSize(topicIdField), right);

		// Tracking number
		left.gridy = ++right.gridy;
		text = res.getString("CoordinationPanel.TrackingId"); // NON-NLS
		idLabel = new JLabel(text);
		add(idLabel, left);
		add(setFixedSize(idField), right);
	}

	public void setProblemStateInterface(ProblemStateInterface problemStateInterface)
	{
		// An equal object is not reloaded, which also avoids resetting the location text and caret
		// while the user edits it.
		if(psi != null && psi.equals(problemStateInterface))
		{
			return;
		}
		psi = problemStateInterface;
		if (psi != null)
		{
			// The date comes from the coordination of the source problem, while the author further
			// down is read from psi's own coordination.
			IssueCoordination coord = Problem.getSourceProblem(psi).getCoordination();
			// Date
			if (coord.getDate() != null)
			{
                // Formatted with the date format from UnitSettingPlugin. A null date leaves the
                // field empty.
                dateField.setText(UnitSettingPlugin.getInstance().getDateFormat().format(coord.getDate()));
            }
            else
            {
                dateField.setText("");
            }

			// Only slides fill the tracking id and topic id rows, the topic id being the slide
			// guid. For other objects the four components are hidden, not cleared, so their text
			// stays as it was.
			if (psi instanceof Slide)
            {
                Slide s = (Slide)psi;

                idLabel.setVisible(true);
                idField.setVisible(true);
                topicIdLabel.setVisible(true);
                topicIdField.setVisible(true);

                // The tracking id with its prefix is HTML-escaped before it goes into the label,
                // as the author is below.
                idField.setText(StringUtils.getHtmlEscapedString(s.getTrackingWithPrefix(), true));

                topicIdField.setText(s.getGuid().toString());
            }
            else
            {
                idLabel.setVisible(false);
                idField.setVisible(false);
                topicIdLabel.setVisible(false);
                topicIdField.setVisible(false);
            }

            // Author
            authorField.setText(StringUtils.getHtmlEscapedString(psi.getCoordination().getAuthor(), true));

            // setText fires remove and insert events on the document. With propagateEvents false,
            // commitLocation ignores them, so loading an object does not write its own location
            // back and mark it modified.
            propagateEvents = false;

            locationTextArea.setText(psi.getLocation());

            propagateEvents = true;
        }
        else
        {
            // Clear fields
            propagateEvents = false;

            // The same guard applies while blanking the fields for a null object.
            locationTextArea.setText("");

            dateField.setText("");
            authorField.setText("");
            idField.setText("");
            topicIdField.setText("");

			propagateEvents = true;
        }
    }

	private JComponent setFixedSize(JComponent field)
	{
		// The cap is the preferred size of an empty 25-column text field. A wider value label gets
		// that size as both its preferred and maximum size, and a narrower one is left unchanged.
		Dimension size = (new JTextField("",25)).getPreferredSize();

		if (field.getPreferredSize().getWidth() > size.getWidth())
		{
			field.setPreferredSize(size);
			field.setMaximumSize(size);
		}
		return field;
	}

	private JPanel createLocationPanel()
    {
        JPanel locationPanel = new JPanel();
        locationPanel.setLayout(new GridBagLayout());
        // Uses the default label font so the area matches the label text around it.
        locationTextArea.setFont(new JLabel().getFont());
        locationTextArea.setRows(3);
        locationTextArea.setLineWrap(true);
        locationTextArea.setWrapStyleWord(true);
        locationTextArea.setCaretPosition(0);
        locationTextArea.setEditable(!Session.isViewer());
        // Passing null makes the area inherit the default traversal keys, so Tab and Shift+Tab
        // move the focus out of the area instead of being typed into the text.
        locationTextArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        locationTextArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
        // Each insert or remove commits the whole current text, so every keystroke is written
        // through at once. Clearing via the action also commits an empty location this way.
        locationTextArea.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                // Do nothing
            }

            public void removeUpdate(DocumentEvent e)
            {
                commitLocation(locationTextArea.getText());
            }

            public void insertUpdate(DocumentEvent e)
            {
                commitLocation(locationTextArea.getText());
            }
        });

        JScrollPane scrollPane = new JScrollPane(locationTextArea);
        // Together with line wrap, this keeps long locations on wrapped lines, with only a
        // vertical scroll bar.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setPreferredSize(new Dimension(200, 80));
        scrollPane.setOpaque(false);


        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        locationPanel.add(scrollPane, gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.gridx = 1;
        gbc.weightx = 0;
        JButton clearButton = new JButton(clearLocationAction);
        // The text from the action is removed, so the button shows no text label, and it is drawn
        // without a border or filled background.
        clearButton.setText("");
        clearButton.setMargin(new Insets(0, 5, 0, 0));
        clearButton.setFocusPainted(false);
        clearButton.setBorderPainted(false);
        clearButton.setContentAreaFilled(false);

        // Matches setEditable above: viewers can neither type nor clear the location.
        clearButton.setEnabled(!Session.isViewer());

        locationPanel.add(clearButton, gbc);
        return locationPanel;
    }

	/**
     * Action that clears text from the location field.
     */
    private final class ClearLocationAction extends AbstractSafAction
    {
        /**
         * The version UID for Java serializations.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Creates a new instance.
         */
        public ClearLocationAction()
        {
            super("SlidePanel.ClearLocationAction",
                    PresentationPlugin.getInstance().getResources(), 0);
            // This is true only if the area holds non-blank text.
            setEnabled(locationTextArea.getText().trim().length() > 0);
        }

        /**
        * @see com.renlerex.saf.core.AbstractSafAction#performAction(java.awt.event.ActionEvent)
        */
        @Override
        public void performAction(ActionEvent event)
        {
            // This fires a remove event, which commits the empty location through the document
            // listener when psi is set.
            locationTextArea.setText("");
            // Right after clearing, the trimmed text is empty, so this always disables the action.
            clearLocationAction.setEnabled(locationTextArea.getText().trim().length() > 0);
            locationTextArea.requestFocusInWindow();
        }

    }

    /**
     * Commits the location to the selected {@link Slide} or {@link Problem}.
     *
     * @param location
     *            The location to commit.
     */
    private void commitLocation(String location)
    {
        if (psi != null && propagateEvents)
        {
        	ProblemStateInterface problem = Problem.getSourceProblem(psi);
        	for (IssueViewpoint vp : problem.getIssueViewpoints())
        	{
        		vp.setLocation(location);
        	}
        	problem.setLocation(location);
        	// A new ArrayList is passed, so propagateIssueViewPoints gets a separate list rather
        	// than the one getIssueViewpoints returns, along with the problem's active viewpoint.
        	ArrayList<IssueViewpoint> vpCopy = new ArrayList<IssueViewpoint>(problem.getIssueViewpoints());
        	Problem.propagateIssueViewPoints(problem, problem.getIssueViewpoint(), vpCopy);

        	Problem.markProblemModified(problem);
            fireDataChanged();

        }
    }

    /**
     * Notifies that the data of the edited {@link Slide} or problem has changed.
     */
    private void fireDataChanged()
    {
        // For a slide, the issue details view is told that slide data changed. For any other
        // object, setModelModified(false) is called on the model handling plugin instead.
        if (psi instanceof Slide)
        {
            PresentationUtils.fireSlideDataChanged(PresentationPlugin.getInstance()
                    .getIssueDetailsView());
        }
        else
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
    }

	/**
	 * Focus listeners are attached to the location text area, not the panel, so callers see focus
	 * moving in and out of the editable field.
	 */
	@Override
	public void addFocusListener(FocusListener focusListener) {
		locationTextArea.addFocusListener(focusListener);
	}

}
