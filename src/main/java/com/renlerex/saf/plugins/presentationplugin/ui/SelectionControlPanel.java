/*
 * Shows a row of numbered labels, one per viewpoint of a problem state, with at most MAX_SLIDES
 * visible at once and arrow labels to move that window. initiateSlideControlPanel rebuilds the
 * labels when the slide count or the selection changes. setSelectedIndex moves the highlight,
 * shifts the lowIndex/highIndex window until it contains the selection, and calls
 * showRelevantLabels to re-add the visible components. The arrow and number actions change this
 * panel's selection first and only then call the abstract selectPreviousSlide, selectNextSlide or
 * selectSlide hooks, so a subclass reacts to a selection that is already shown.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.core.ui.ActionLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

// this could be called slide scroller
public abstract class SelectionControlPanel extends JPanel
{
	/**
	 * Fully transparent, so an arrow at the first or last slide keeps its grid cell but cannot be
	 * seen; setTextColor checks for this value so that it does not make a hidden arrow visible
	 * again.
	 */
	private static final Color DISABLED = new Color(0, 0, 0, 0); // disappear scroll icons when at min or max
	private static final Color VP_NUM = Color.BLACK;				// numbers color unselected
	private static final Color VP_SEL_FG = Color.WHITE;				// numbers color selected
	/**
	 * Shown only behind the selected number: prepareLabel gives every label this background but
	 * leaves it non-opaque, and setSelectedIndex makes just the selected label opaque.
	 */
	private static final Color VP_SEL_BG = new Color(51, 153, 255); //#3399ff
	private static final Dimension LABEL_PREFERRED_SIZE = new Dimension(24, 20);
	//we need to have all ActionLabels same size!

	private static final long serialVersionUID = 81726381L;

	/**
	 * Once there are more labels than this, the arrow labels are added to the row.
	 */
	final int MAX_SLIDES = 5; // number of slide labels showing
	private int selectedSlideIndex = 0;
	/**
	 * lowIndex and highIndex are inclusive bounds into allLabels for the visible window and are
	 * kept windowSize - 1 apart; both stay -1 until a list of more than one viewpoint arrives.
	 */
	private int lowIndex = -1;				// first indexer for shown labels
	private int highIndex = -1;				// last indexer for shown labels
	private int windowSize = 0;             // max number of slide labels
	private int totalSlides = 0;

	/**
	 * One label per viewpoint, in list order, so a label's position equals its slide index.
	 */
	private final Vector<ActionLabel> allLabels = new Vector<>();
	private final ActionLabel slideDownLbl;
	private final ActionLabel slideUpLbl;
	private final Font normalFont;

	private ProblemStateInterface psi = null;

	public SelectionControlPanel()
	{
		setOpaque(false);
		slideDownLbl = new ActionLabel(new PreviousAction("<"));
		slideUpLbl = new ActionLabel(new NextAction(">"));
		Font f = slideDownLbl.getFont();
		// Bold and two points larger than the default label font; the arrows and the numbers share
		// it.
		normalFont = f.deriveFont(Font.BOLD, f.getSize() + 2);
		slideDownLbl.setFont(normalFont);
		slideUpLbl.setFont(normalFont);
		prepareLabel(slideDownLbl);
		prepareLabel(slideUpLbl);
	}

	/**
	 * Selects the previous slide.
	 */
	protected abstract void selectPreviousSlide();

	/**
	 * Selects the next slide.
	 */
	protected abstract void selectNextSlide();

	/**
	 * Selects a slide.
	 */
	protected abstract void selectSlide(int index);

	/**
	 * The selected label keeps white text; the other labels and any arrow that is visible take the
	 * new colour.
	 */
	public void setTextColor(Color textColor)
	{
		if (!DISABLED.equals(slideDownLbl.getForeground()))
		{
			slideDownLbl.setForeground(textColor);
		}
		if (!DISABLED.equals(slideUpLbl.getForeground()))
		{
			slideUpLbl.setForeground(textColor);
		}

		int i = 0;
		for (ActionLabel label : allLabels)
		{
			label.setForeground(i++ == selectedSlideIndex ? VP_SEL_FG : textColor);
		}
	}

	public void initiateSlideControlPanel(ProblemStateInterface issue)
	{
		if (issue != null)
		{
			List<IssueViewpoint> list = issue.getIssueViewpoints();
			Object selected = issue.getIssueViewpoint();
			// A selected viewpoint that is missing from the list gives indexOf -1, which is
			// clamped to 0.
			int newIndex = (selected == null) ? 0 : Math.max(0, list.indexOf(selected));

			// Rebuilds only when the count or the selection changed; otherwise the existing labels
			// stay as they are.
			if (totalSlides != list.size() || selectedSlideIndex != newIndex)
			{
				totalSlides = list.size();
				// Reset before setLabels so that the un-highlight step in setSelectedIndex reads
				// index 0 of the new list and not an index that may be past its end.
				selectedSlideIndex = 0;

				if (totalSlides > 1)
				{
					// If we have more slides than maximum, we use 5, otherwise use all slides
					windowSize = totalSlides > MAX_SLIDES ? MAX_SLIDES : totalSlides;
					// Trace: with 8 slides, windowSize is 5 and the window is 0..4;
					// setSelectedIndex(6) then shifts it to 2..6.
					lowIndex = 0;
					highIndex = windowSize - 1;

					setLabels(list);
					setSelectedIndex(newIndex);
					showRelevantLabels();
				}

				// With zero or one viewpoint the labels are not rebuilt and the panel is hidden.
				setVisible(totalSlides > 1);
			}
		}
	}

	/**
	 * Initializes the labels, one per viewpoint.
	 */
	void setLabels(List<IssueViewpoint> list)
	{
		allLabels.clear();
		int i = 0;

		for (IssueViewpoint ivp : list)
		{
			ActionLabel label = new ActionLabel(new SelectSlideAction(i));

			prepareLabel(label);
			// Viewpoints that carry comments get a black outline.
			if (ivp.getComments().size() > 0)
			{
				label.setBorder(new LineBorder(VP_NUM));
			}

			label.setPreferredSize(LABEL_PREFERRED_SIZE);
			allLabels.add(label);
			i++;

		}
	}

	private void prepareLabel(ActionLabel label)
	{
		label.setFont(normalFont);
		label.setOpaque(false);
		label.setBackground(VP_SEL_BG);
		label.setHorizontalAlignment(SwingConstants.CENTER);
	}

	void showRelevantLabels()
	{
		// Rebuilds the whole row on every call; the arrow colours are worked out from the
		// selection before the arrows are added.
		removeAll();
		setLayout(new GridLayout(1, getColumns(totalSlides), 3, 0));

		// A window of one label, or none while both bounds are -1, adds nothing.
		if (highIndex - lowIndex != 0)
		{
			slideDownLbl.setForeground(selectedSlideIndex > 0 ? VP_NUM : DISABLED);
			// The arrows appear only when there are more labels than the window holds; with 5 or
			// fewer, every label is in view.
			boolean arrows = allLabels.size() > MAX_SLIDES;
			if (arrows)
			{
				add(slideDownLbl);
			}

			for (int i = lowIndex; i <= highIndex; i++)
			{
				add(allLabels.get(i));
			}

			slideUpLbl.setForeground(selectedSlideIndex < totalSlides - 1 ? VP_NUM : DISABLED);
			if (arrows)
			{
				add(slideUpLbl);
			}
		}
	}

	private boolean slideUp()
	{
		// Returns false at the last slide, so NextAction skips selectNextSlide.
		if (selectedSlideIndex + 1 == totalSlides)
		{
			return false;
		}
		else
		{
			setSelectedIndex(selectedSlideIndex + 1);
			return true;
		}
	}

	/**
	 * Requires allLabels to be non-empty and newIndex to lie within it. Moves the highlight,
	 * shifts the window one step at a time until it contains newIndex, then rebuilds the row.
	 */
	void setSelectedIndex(int newIndex)
	{
		// selected effect
		// first switch off the previous selected label
		ActionLabel al = allLabels.get(selectedSlideIndex);
		al.setFont(normalFont);
		al.setOpaque(false);
		al.setForeground(VP_NUM);

		// then switch on the newly selected one
		selectedSlideIndex = newIndex;
		al = allLabels.get(selectedSlideIndex);
		al.setFont(normalFont);
		al.setOpaque(true);
		al.setForeground(VP_SEL_FG);

		// keep the list of labels up to date. update the bounds and boundary indexers
		while (selectedSlideIndex < lowIndex)
		{
			lowIndex--;
			highIndex--;
		}

		while (selectedSlideIndex > highIndex)
		{
			lowIndex++;
			highIndex++;
		}

		showRelevantLabels();
		revalidate();
		repaint();
	}

	private boolean slideDown()
	{
		if (selectedSlideIndex - 1 < 0)
		{
			return false;
		}
		else
		{
			setSelectedIndex(selectedSlideIndex - 1);
			return true;
		}
	}

	private int getColumns(int numberOfSlides)
	{
		// For example, 3 slides give 3 columns, and 5 or more give 7: five numbers plus two
		// arrows.
		return numberOfSlides < MAX_SLIDES ?
				numberOfSlides :
				MAX_SLIDES + 2;
	}

	private final class PreviousAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private PreviousAction(String text)
		{
			putValue(NAME, text);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// This panel's state changes first, and the subclass hook runs only if the selection
			// actually moved.
			if (slideDown())
			{
				selectPreviousSlide();
			}
		}
	}

	private final class NextAction extends AbstractAction
	{

		private static final long serialVersionUID = 1L;

		private NextAction(String text)
		{
			putValue(NAME, text);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (slideUp())
			{
				selectNextSlide();
			}
		}
	}

	private final class SelectSlideAction extends AbstractAction
	{

		private static final long serialVersionUID = 1L;
		private int slideIndex;

		private SelectSlideAction(int slideIndex)
		{
			this.slideIndex = slideIndex;
			// The label text is 1-based, so index 0 shows "1".
			putValue(NAME, Integer.toString(slideIndex + 1));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Unlike the arrows, this calls selectSlide even when the index equals the current
			// selection.
			setSelectedIndex(slideIndex);
			selectSlide(slideIndex);
		}
	}

	public void setProblemStateInterface(ProblemStateInterface problem)
	{
		// Stores the state, then rebuilds; a null state leaves the panel unchanged.
		psi = problem;
		initiateSlideControlPanel(psi);
	}
}
