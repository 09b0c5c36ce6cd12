package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.core.ui.ViewSplitPane;
import com.renlerex.webbrowser.BrowserPanel;
import com.renlerex.webbrowser.BrowserUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel that contains a {@link RecentPanel} and a {@link BrowserPanel}.
 *
 */
public class RecentAndBrowserPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final RecentPanel panel;

    /**
     * Constructs a panel that shows recent files and a web page.
     *
     * @param urlString
     *      Address of the web page.
     */
    RecentAndBrowserPanel(String urlString)
    {
        setOpaque(false);
        setName("RECENT_AND_BROWSER");

        // Add language parameter for web pages.
        Locale locale = Locale.getDefault();
        if (locale != null)
            urlString = BrowserUtils.addParameter(urlString,
                "lang", locale.toLanguageTag());

        // Pass the parameters separately from the plain URL.
        String parameters = BrowserUtils.extractParametersAsString(urlString);
        urlString = BrowserUtils.extractPlainUrl(urlString);

        panel = new RecentPanel(true);

        BrowserPanel browserPanel = new BrowserPanel(urlString, parameters);
        // A zero preferred size leaves the browser's size to the split pane.
        browserPanel.setPreferredSize(new Dimension(0, 0));
        browserPanel.setBorder(BorderFactory.createMatteBorder(
            1, 1, 1, 1, Theme.VIEW_BORDER_COLOR));

        ViewSplitPane splitPane = new ViewSplitPane(0);
        splitPane.setBorder(null);
        splitPane.setOpaque(false);
        // The recent files get 30 percent of the split and the browser gets 70 percent.
        splitPane.add(panel, 0, 0.3d);
        splitPane.add(browserPanel, 1, 0.7d);

        BorderLayout verticalLayout = new BorderLayout();
        setLayout(verticalLayout);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Reacts to plugin related events.
     *
     * @param event Plugin state changed event.
     */
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        panel.reactToPluginEvent(event);
    }
}
