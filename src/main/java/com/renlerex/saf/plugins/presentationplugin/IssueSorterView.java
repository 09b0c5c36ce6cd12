/*
 * Swing view that hosts the issue sorter panel and serves as a ProblemStateInterfaceSelector with
 * priority 2, which places it after the list view. It also counts as enabled in viewer-pro
 * sessions.
 */
package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.Session;
import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.presentationplugin.ui.IssueSorterViewPanel;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Issue sorter view.
 */
public class IssueSorterView extends DefaultView implements ProblemStateInterfaceSelector, Comparable<ProblemStateInterfaceSelector>
{

    private IssueSorterViewPanel issueSorterViewPanel;
    private static final int selectorPriority = 2;

    /**
     * Construct the view.
     */
    public IssueSorterView()
    {
        super("ISSUE_SORTER_VIEW", PresentationPlugin.getInstance().getString("IssueSorter.NAME"),
                1);
        ResourceBundle res = PresentationPlugin.getInstance().getResources();
        String name = res.getString("IssueSorter.SMALL_ICON");
        URL url = PresentationPlugin.class.getResource(name);
        setIcon(new ImageIcon(url));
        setViewPanel(getIssueSorterViewPanel());
    }

    /**
     * Enabled when the base view says so, and also in viewer-pro sessions regardless of the base
     * state.
     */
    @Override
    public boolean isEnabled()
    {
        boolean enabled = super.isEnabled() || Session.isViewerPro();
        return enabled;
    }

    /**
     * Returns the Issue sorter view panel, creating it on first use.
     * 
     * @return issueSorterViewPanel
     */
    public IssueSorterViewPanel getIssueSorterViewPanel()
    {
        if (issueSorterViewPanel == null) {
            issueSorterViewPanel = new IssueSorterViewPanel(this);
        }
        return issueSorterViewPanel;
    }

    @Override
    public void update(PluginStateChangedEvent event)
    {

    }

    @Override
    public ProblemStateInterface[] getSelectedPsis()
    {
        // Returns the panel's current slides rather than a user selection; the panel always exists
        // because the constructor creates it.
        return issueSorterViewPanel.getCurrentSlides();
    }

    @Override
    public int compareTo(ProblemStateInterfaceSelector o)
    {
        // Ascending priority order, the same rule the list view uses, so the two views compare
        // consistently.
        return this.getPriority() - o.getPriority();
    }

    @Override
    public int getPriority()
    {
        return selectorPriority;
    }
}
