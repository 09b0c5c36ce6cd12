package com.renlerex.saf.plugins.presentationplugin;

import com.renlerex.saf.core.DefaultView;
import com.renlerex.saf.plugins.presentationplugin.ui.IssueDetailsViewPanel;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * The IssueDetailsView displays the details of an issue.
 */
public class IssueDetailsView extends DefaultView
{

    private IssueDetailsViewPanel issueDetailsViewPanel;

    /**
     * Constructs the IssueDetailsView, setting up its icon and panel.
     */
    public IssueDetailsView()
    {
        super(
                "ISSUE_DETAILS_VIEW",
                PresentationPlugin.getInstance().getString("IssueDetailsView.NAME"),
                1);
        ResourceBundle res = PresentationPlugin.getInstance().getResources();
        String name = res.getString("IssueDetailsView.ICON");
        // Resolved relative to PresentationPlugin's package. A missing resource makes the
        // ImageIcon construction fail.
        URL url = PresentationPlugin.class.getResource(name);
        setIcon(new ImageIcon(url));
        // Creating the panel here means it exists before the view is first shown.
        setViewPanel(getIssueDetailsViewPanel());
    }

    /**
     * Returns the issueDetailsViewPanel, creating it on first use.
     * 
     * @return issueDetailsViewPanel
     */
    public IssueDetailsViewPanel getIssueDetailsViewPanel()
    {
        if (issueDetailsViewPanel == null) {
            issueDetailsViewPanel = new IssueDetailsViewPanel(this);
        }
        return issueDetailsViewPanel;
    }
}
