/*
 * Shows details for the problem state interfaces it is given, on one of three cards: an empty
 * panel, a single-slide panel, or a multi-issue panel. Which card shows depends on how many
 * entries are passed. The last array is kept in psis so it can be shown again. As a hierarchy
 * listener, the panel clears itself when its parent changes under a different perspective layout,
 * and reloads from a selector view when its displayability changes.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.presentationplugin.IssueDetailsView;
import com.renlerex.saf.plugins.presentationplugin.ProblemStateInterfaceSelector;

import java.awt.CardLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class IssueDetailsViewPanel
    extends ViewPanel
    implements HierarchyListener
{

    private static final long serialVersionUID = 1L;

    private static final String NO_MODEL = "NO_MODEL";
    private static final String SINGLE_SLIDE = "SingleSlide";
    private static final String MULTI_SLIDE = "MultiSlide";

    /**
     * Layout recorded at the last parent change; null until the first one.
     */
    private ViewLayout selectedLayout = null;
    private ProblemStateInterface[] psis;

    private MultiIssuePanel multiIssuePanel;
    private SlideDetailPanel slideDetailPanel;

    public IssueDetailsViewPanel(IView view)
    {
        super(view);

        setLayout(new CardLayout());

        // Each card's name is the key that showCard uses to bring it to the front.
        addCard(getEmptyPanel(), NO_MODEL);

        // The lazy getters build both child panels here, so setProblemStateInterfaces can use the
        // fields directly.
        JScrollPane singleScroll = new JScrollPane(getSlideDetailPanel());
        singleScroll.setBorder(BorderFactory.createEmptyBorder());
        addCard(singleScroll, SINGLE_SLIDE);

        JScrollPane multiScroll = new JScrollPane(getMultiIssuePanel());
        multiScroll.setBorder(BorderFactory.createEmptyBorder());
        addCard(multiScroll, MULTI_SLIDE);

        addHierarchyListener(this);
    }

    /**
     * Null or empty clears the toolbar and shows NO_MODEL, one entry goes to the single-slide
     * card, and two or more go to the multi card. For example, an array of three is passed whole
     * to multiIssuePanel.
     */
    public void setProblemStateInterfaces(ProblemStateInterface[] problems)
    {
        psis = problems;
        if (psis == null || psis.length == 0)
        {
            ((IssueDetailsView) getView()).setToolBar(null);
            slideDetailPanel.setProblemStateInterfaces(null);
            showCard(NO_MODEL);
        }
        else if (psis.length == 1)
        {
            slideDetailPanel.setProblemStateInterfaces(psis[0]);
            showCard(SINGLE_SLIDE);
        }
        else
        {
            multiIssuePanel.setProblemStateInterfaces(psis);
            showCard(MULTI_SLIDE);
        }
    }

    public void refreshUIWithSamePsis()
    {
        // Replays the stored array, null included, through the same branching.
        setProblemStateInterfaces(psis);
    }

    public SlideDetailPanel getSlideDetailPanel()
    {
        if (slideDetailPanel == null)
        {
            slideDetailPanel = new SlideDetailPanel();
        }
        return slideDetailPanel;
    }

    private JPanel getMultiIssuePanel()
    {
        if (multiIssuePanel == null)
        {
            multiIssuePanel = new MultiIssuePanel();
        }
        return multiIssuePanel;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e)
    {
        if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
        {
            // The first parent change only records the layout, and later changes clear the display
            // when the layout differs.
            if (selectedLayout != null)
            {
                // If we are changing layout, blank out the issue details display.
                if (selectedLayout != Application.getApplication().getPerspective()
                    .getPerspectivePanel().getSelectedLayout())
                {
                    setProblemStateInterfaces(null);
                }
            }
            selectedLayout = Application.getApplication().getPerspective().getPerspectivePanel()
                .getSelectedLayout();
        }

        if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0)
        {
            // Find ProblemStateInterfaceSelectors.
            TreeSet<ProblemStateInterfaceSelector> selectorViews = new TreeSet<ProblemStateInterfaceSelector>();
            // A TreeSet orders selectors by their natural ordering, so they must be mutually
            // comparable, and first() picks the lowest visible one.
            for (IView v : Application.getApplication().getPerspective().getViews())
            {
                if (v.isVisible() && v instanceof ProblemStateInterfaceSelector)
                {
                    selectorViews.add((ProblemStateInterfaceSelector) v);
                }
            }

            // With no visible selector the current display is left unchanged.
            if (selectorViews.size() > 0)
            {
                setProblemStateInterfaces(selectorViews.first().getSelectedPsis());
            }
        }
    }

}
