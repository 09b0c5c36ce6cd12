/*
 * Stacks a slide's detail views in one column: title and description, coordination,
 * responsibilities, a tabbed pane for communication and components, and a lower coordination
 * panel. A shared focus listener scrolls whichever subpanel gains focus into view, with a small
 * margin. setProblemStateInterfaces passes one problem state to every subpanel. For a Slide, it
 * also installs a toolbar that holds the previous and next slide actions and the 1-based model row
 * number of the selection in the slide table.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.plugins.checkingplugin.ui.ComponentsPanel;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class SlideDetailPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private TitleAndDescriptionPanel titleAndDescriptionPanel;
    private CoordinationPanel coordinationPanel;
    private final ResponsibilitiesAndLabelsPanel responsibilityListPanel;
    private CommentsPanel commentsPanel;
    private ComponentsPanel componentsPanel;
    private LowerCoordinationPanel lowerCoordinationPanel;
    private DefaultViewToolBar tb = new DefaultViewToolBar();
    private JLabel tbLabel = new JLabel();

    private CommunicationPanel communicationPanel;
    private ViewPointPanel viewpointPanel;

    /**
     * Shared by the subpanels and the tabbed pane, so focus moving into any of them scrolls that
     * part into view.
     */
    private FocusListener focusListener = new FocusListener()
    {
        @Override
        public void focusLost(final FocusEvent e)
        {
        }

        @Override
        public void focusGained(final FocusEvent e)
        {
            // getBounds is in the parent's coordinates, so the rectangle is grown by 8 on each
            // side and converted into this panel's space before scrolling; for example, bounds
            // (10, 20, 100, 50) become (2, 12, 116, 66).
            Rectangle r = e.getComponent().getBounds();
            r.grow(8, 8);
            r = SwingUtilities.convertRectangle(e.getComponent().getParent(), r, SlideDetailPanel.this);
            scrollRectToVisible(r);
        }
    };

    public SlideDetailPanel()
    {
        setLayout(new GridBagLayout());

        // Needs the plugin's panel to exist already, since the toolbar uses its previous and next
        // slide actions.
        createToolbar();

        // Each row spans the full width (weightx 1, horizontal fill); the title row gets weighty
        // 0, so it keeps its preferred height.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);

        coordinationPanel = new CoordinationPanel(false);
        coordinationPanel.addFocusListener(focusListener);
        responsibilityListPanel = new ResponsibilitiesAndLabelsPanel();
        lowerCoordinationPanel = new LowerCoordinationPanel();
        lowerCoordinationPanel.addFocusListener(focusListener);

        commentsPanel = new CommentsPanel(5, false);
        commentsPanel.addFocusListener(focusListener);
        viewpointPanel = new ViewPointPanel();
        viewpointPanel.addFocusListener(focusListener);
        // Takes the viewpoint and comments panels, which already received the focus listener
        // above.
        communicationPanel = new CommunicationPanel(viewpointPanel, commentsPanel);

        componentsPanel = new ComponentsPanel();
        componentsPanel.addFocusListener(focusListener);

        // Parallel arrays: tab i gets icons[i].
        JPanel[] tabs = new JPanel[] {communicationPanel, componentsPanel};

        final String communicationIconPath = PresentationPlugin.getInstance().getString("CommunicationPanel.ICON");
        final java.net.URL communicationIconUrl = getClass().getResource(communicationIconPath);
        Icon communicationIcon = new ImageIcon(communicationIconUrl);

        final String componentsIconPath = PresentationPlugin.getInstance().getString("ComponentsPanel.ICON");
        final java.net.URL componentsIconUrl = getClass().getResource(componentsIconPath);
        Icon componentsIcon = new ImageIcon(componentsIconUrl);

        Icon[] icons = new Icon[] {communicationIcon, componentsIcon};

        // Also creates titleAndDescriptionPanel, which updatePanel and setProblemStateInterfaces
        // then use directly, with no null check.
        add(getTitleAndDescriptionPanel(), gbc);
        ++gbc.gridy;
        // Because gbc is reused, weighty stays 1 for this row and every row below it, and extra
        // height is shared among them.
        gbc.weighty = 1;
        coordinationPanel.setBorder(new TitledBorder(coordinationPanel.getName()));
        add(coordinationPanel, gbc);
        ++gbc.gridy;
        gbc.weighty = 1;
        add(responsibilityListPanel, gbc);
        ++gbc.gridy;
        Component tabbedPanel = getTabbedPanel(tabs, icons);
        add(tabbedPanel, gbc);
        tabbedPanel.addFocusListener(focusListener);
        ++gbc.gridy;
        add(lowerCoordinationPanel, gbc);
    }

    public ViewPointPanel getViewpointPanel() {
        return viewpointPanel;
    }

    private void createToolbar()
    {
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
        PresentationPluginPanel ppp = PresentationPlugin.getInstance().getPanel();

        tb.setLayout(new GridBagLayout());
        // The previous action, the slide number label and the next action sit in columns 0, 1 and
        // 2.
        tb.add(new ActionLabel(ppp.getPreviousSlideAction()), gbc);
        ++gbc.gridx;
        tb.add(tbLabel, gbc);
        ++gbc.gridx;
        tb.add(new ActionLabel(ppp.getNextSlideAction()), gbc);
    }

    private Component getTabbedPanel(JPanel[] tabs, Icon[] icons)
    {
        JTabbedPane p = new JTabbedPane();
        for (int i = 0; i < tabs.length; ++i)
        {
            JPanel tab = tabs[i];
            Icon icon = null;
            // A missing or null icon gives a tab with no icon; the tab title comes from the
            // panel's getName.
            if (i < icons.length)
            {
                if (icons[i] != null)
                {
                    icon = icons[i];
                }
            }
            p.addTab(tab.getName(), icon, tab);
        }
        return p;
    }

    public void updatePanel()
    {
        // Refreshes only the title and description; the other subpanels are updated through
        // setProblemStateInterfaces.
        titleAndDescriptionPanel.updatePanel();
    }

    private TitleAndDescriptionPanel getTitleAndDescriptionPanel()
    {
        if (titleAndDescriptionPanel == null)
        {
            titleAndDescriptionPanel = new TitleAndDescriptionPanel();
            titleAndDescriptionPanel.addFocusListener(focusListener);
        }
        return titleAndDescriptionPanel;
    }

    public void setProblemStateInterfaces(final ProblemStateInterface psi)
    {
        PresentationPlugin plugin = PresentationPlugin.getInstance();

        titleAndDescriptionPanel.setProblemStateInterface(psi);
        coordinationPanel.setProblemStateInterface(psi);
        // This panel takes an array, so the single state is wrapped in one.
        responsibilityListPanel.setProblemStateInterface(new ProblemStateInterface[] {psi});

        commentsPanel.setProblemStateInterface(psi);
        viewpointPanel.setProblemStateInterface(psi);
        componentsPanel.setProblemStateInterface(psi);
        lowerCoordinationPanel.setProblemStateInterface(psi);

        // Only a Slide gets the toolbar and the status bar indicators; any other state clears
        // both.
        if (psi instanceof Slide)
        {
            plugin.getPanel().updateStatusBarIndicators(psi);
            plugin.getIssueDetailsView().setToolBar(tb);

            JTable table = plugin.getIssueSelectionListener().getSlideTable();
            int row = table.getSelectedRow();

            if (row > -1)
            {
                // The selected view row is converted to its model row and shown 1-based: view row
                // 0 that sorts to model row 3 shows "4".
                tbLabel.setText(Integer.toString(1 + table.convertRowIndexToModel(row)));
                tb.setVisible(true);
            }
            else
            {
                // With no table selection (row -1), the toolbar is hidden and its number cleared.
                tbLabel.setText("");
                tb.setVisible(false);
            }
        }
        else
        {
            plugin.getPanel().updateStatusBarIndicators(null);
            plugin.getIssueDetailsView().setToolBar(null);
        }
    }
}
