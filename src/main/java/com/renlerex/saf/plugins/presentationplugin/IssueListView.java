/*
 * Swing view that shows the slide list and a toolbar whose toggle switches the list model between
 * all issues and marked issues only. It also acts as a ProblemStateInterfaceSelector with priority
 * 1, so it sorts ahead of selectors with higher priority values. Its panel is created lazily, but
 * the constructor creates it.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.presentationplugin.ui.IssueListViewPanel;
import com.renlerex.saf.plugins.presentationplugin.ui.PresentationListModel;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The Presentation plugin's IssueListView contains the slide list.
 * <p>
 * Also contains immediate on/off toggle for marked (flagged) components only.
 */
public class IssueListView extends DefaultView implements ProblemStateInterfaceSelector, Comparable<ProblemStateInterfaceSelector>
{
    /**
     * Created by getIssueListViewPanel, which the constructor calls, so it is non-null after
     * construction; getSelectedPsis relies on that.
     */
    private IssueListViewPanel issuelistPanel = null;
    private FlagToggleAction flagToggleAction = new FlagToggleAction();
    private static final int selectorPriority = 1;

    /**
     * Loaded when the class initializes, so PresentationPlugin's instance and resources must
     * already be available by then.
     */
    private static final ImageIcon markIcon = new ImageIcon(
            PresentationPlugin.class.getResource(PresentationPlugin
                    .getInstance().getResources().getString("IssueSorterViewFlag.SMALL_ICON")));

    public IssueListViewPanel getIssueListViewPanel()
    {
        if (issuelistPanel == null) {
            issuelistPanel = new IssueListViewPanel(this);
        }
        return issuelistPanel;
    }

    public IssueListView()
    {
        super(
                "ISSUE_LIST_VIEW",
                PresentationPlugin.getInstance().getString("ISSUES.NAME"),
                0);
        ResourceBundle res = PresentationPlugin.getInstance().getResources();
        String name = res.getString("ISSUES.SMALL_ICON");
        URL url = PresentationPlugin.class.getResource(name);
        setIcon(new ImageIcon(url));

        // Viewer sessions get only the marked-only toggle; other sessions also get the plugin
        // panel's add-slide action, followed by a separator.
        if (!Session.isViewer()) {
            DefaultViewToolBar toolbar = new DefaultViewToolBar("");
            toolbar.add(PresentationPlugin.getInstance().getPanel().getAddSlideAction());
            toolbar.addSeparator();
            toolbar.add(flagToggleAction);
            setToolBar(toolbar);
        } else {
            DefaultViewToolBar toolbar = new DefaultViewToolBar("");
            toolbar.add(flagToggleAction);
            setToolBar(toolbar);
        }
        setViewPanel(getIssueListViewPanel());
    }

    /**
     * Plugin state changes are ignored by this view.
     */
    @Override
    public void update(PluginStateChangedEvent event)
    {
    }

    public FlagToggleAction getFlagToggleAction()
    {
        return flagToggleAction;
    }

    /**
     * A toggle button action used to toggle between show all issues, show marked issues only
     * -view.
     */
    class FlagToggleAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        public FlagToggleAction()
        {
            super(
                    markIcon,
                    PresentationPlugin.getInstance().getString("IssueList.MarkedOnlyToggleAction.NAME"));
            setEnabled(true);
        }

        /**
         * Passes the toggle state straight to the list model: true rebuilds the list with marked
         * slides only, and false rebuilds it with all slides.
         */
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            PresentationListModel model = PresentationPlugin.getInstance().getPanel().getListModel();
            if (selected) {
                model.updateSlideList(true);
            } else {
                model.updateSlideList(false);
            }
        }
    }

    @Override
    public ProblemStateInterface[] getSelectedPsis()
    {
        return issuelistPanel.getSelectedPsis();
    }

    @Override
    public int getPriority()
    {
        return selectorPriority;
    }

    /**
     * Orders selectors by ascending priority, so this view (1) sorts before the sorter view (2);
     * plain subtraction is enough for these small values.
     */
    @Override
    public int compareTo(ProblemStateInterfaceSelector o)
    {
        return this.getPriority() - o.getPriority();
    }
}
