package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.icons.Icons;
import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Link;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.ui.ActionLabel;
import com.renlerex.saf.core.ui.LayoutVideos;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.core.ui.ViewLayout;
import com.renlerex.saf.plugins.about.AboutPlugin;
import com.renlerex.saf.plugins.about.actions.ShowTnCAction;
import com.renlerex.saf.plugins.about.actions.UpdateAction;
import com.renlerex.saf.plugins.presentationplugin.actions.HtmlReportAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

/**
 * Displays help links about the application, depending on its mode.
 */
public final class HelpPanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Layouts whose videos are left out of the video links. Names are matched exactly and
     * case-sensitively against ViewLayout.getName().
     */
    private static final String[] GENERAL_LAYOUTS = new String[] {
        "File", "Model", "Checking", "Communication", "Information Take-off"
    };

    private final JPanel buttonPanel = new JPanel();
    private final InfoPanel infoPanel = new InfoPanel();

    /**
     * Rebuilds the button panel when the panel is shown.
     */
    @Override
    public void setVisible(boolean visible)
    {
        // The list is rebuilt every time the panel becomes visible, so links, videos and license
        // actions reflect the current application state. Hiding the panel leaves the old rows in
        // place.
        super.setVisible(visible);

        if (visible) {
            rebuildButtonPanel();
        }
    }

    /**
     * Constructor of the panel.
     */
    HelpPanel()
    {
        // The same padding is used as both the horizontal and vertical gap between the button
        // column and the info panel.
        super(new BorderLayout(Theme.getViewPadding(), Theme.getViewPadding()));
        setOpaque(false);
        setName("HELP");

        // One border instance is shared by both child panels: a line border outside and padding
        // inside.
        Border border = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Theme.VIEW_BORDER_COLOR),
            BorderFactory.createEmptyBorder(Theme.getViewPadding(), Theme.getViewPadding(),
                Theme.getViewPadding(), Theme.getViewPadding()));

        buttonPanel.setBorder(border);
        add(buttonPanel, BorderLayout.WEST);

        infoPanel.setBorder(border);
        add(infoPanel, BorderLayout.CENTER);

        // Also built here so the panel has content before the first setVisible(true).
        rebuildButtonPanel();
    }

    /**
     * A commonly used action: show help in a browser from a specified URL.
     */
    private static final class ShowHelpFromURLAction
        extends AbstractSafAction
    {
        /**
         * For serialization support.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Create help showing action - url set by short description.
         *
         * @param name  action name (used on the button/menu item)
         * @param url   url
         * @param icon  icon
         */
        private ShowHelpFromURLAction(String name, String url, Icon icon)
        {
            // The url is stored in the short-description slot, and performAction reads it back
            // from there. Anything else written to SHORT_DESCRIPTION changes the address that gets
            // opened.
            super(name, url, icon, KeyEvent.VK_UNDEFINED);
            setEnabled(true);
        }

        /**
         * Create help showing action.
         *
         * @param key the key for a resource bundle
         */
        private ShowHelpFromURLAction(String key)
        {
            // Texts come from the FilePlugin bundle under keys prefixed with
            // "ShowHelpFromURLAction.", e.g. "ShowHelpFromURLAction.Support". The url has to end
            // up as the short description for performAction to find it.
            super("ShowHelpFromURLAction." + key, FilePlugin.getInstance().getResources(),
                KeyEvent.VK_UNDEFINED);
            setEnabled(true);
        }

        /**
         * Perform action - open the URL.
         */
        @Override
        public void performAction(ActionEvent e)
        {
            try {

                // A failure to open is only printed to the console; the user gets no message.
                String url = (String) getValue(Action.SHORT_DESCRIPTION);
                BrowserLauncher.openURL(url);

            } catch (IOException e1) {

                e1.printStackTrace();
            }
        }
    }

    /**
     * A commonly used action: show a video in a browser from a specified URL.
     */
    private static final class ShowVideoFromURLAction
        extends AbstractSafAction
    {
        /**
         * For serialization support.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Create video showing action - url set by short description.
         *
         * @param name  action name (used on the button/menu item)
         * @param url   url
         */
        private ShowVideoFromURLAction(String name, String url)
        {
            // Every video link gets the same tutorials icon.
            super(name, url, Icons.getIcon("/icons/file/tutorials_16x16.png"), KeyEvent.VK_UNDEFINED);
            setEnabled(true);
        }

        /**
         * Perform action - open the URL.
         */
        @Override
        public void performAction(ActionEvent e)
        {
            try {

                String url = (String) getValue(Action.SHORT_DESCRIPTION);
                BrowserLauncher.openURL(url);

            } catch (IOException e1) {

                e1.printStackTrace();
            }
        }
    }

    /**
     * Listener for the URL labels that changes the mouse cursor on hover.
     */
    private class URLMouseListener
        implements MouseListener
    {
        /**
         * Index 0 is set on exit and index 1 on hover.
         */
        Cursor[] cursors = new Cursor[] {
            new Cursor(Cursor.DEFAULT_CURSOR),
            new Cursor(Cursor.HAND_CURSOR)
        };

        /**
         * Does nothing.
         */
        @Override
        public void mouseReleased(MouseEvent e)
        {
        }

        /**
         * Does nothing.
         */
        @Override
        public void mousePressed(MouseEvent e)
        {
        }

        /**
         * Does nothing.
         */
        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        /**
         * Set the mouse cursor.
         */
        @Override
        public void mouseExited(MouseEvent e)
        {
            // This is an inner class, so setCursor here is HelpPanel's own. The cursor changes for
            // the whole help panel, not only for the label.
            setCursor(cursors[0]);
        }

        /**
         * Set the mouse cursor.
         */
        @Override
        public void mouseEntered(MouseEvent e)
        {
            setCursor(cursors[1]);
        }
    }

    /**
     * Helper method for allocating the button panel.
     */
    private void rebuildButtonPanel()
    {
        // Builds a flat list in which null marks a separator. Each entry is then laid out as one
        // row of a single GridBag column.
        Application app = Application.getApplication();

        // isViewer comes only from the command line, while isLicense comes only from the session.
        // The two are checked separately below.
        boolean isViewer = Application.hasCommandLineArgument("-viewer");
        boolean isLicense = !Session.isViewer();

        AboutPlugin aboutPlugin = (AboutPlugin) app.getPlugin(AboutPlugin.class);
        ArrayList<Action> list = new ArrayList<Action>();

        list.add(app.getPerspective().getHelpAction());
        list.add(new ShowHelpFromURLAction("Support"));
        list.add(new ShowHelpFromURLAction("Feedback"));
        list.add(new ShowHelpFromURLAction("Tutorials"));

        // The video group and its separator appear only when some non-general layout has videos.
        ArrayList<LayoutVideos.LayoutVideo> videos = getLayoutVideosFromPlugins();
        if (!videos.isEmpty()) {
            list.add(null);

            for (LayoutVideos.LayoutVideo video : videos) {
                // The html underline makes names render as links.
                list.add(new ShowVideoFromURLAction("<html><u>" + video.getName() + "</u></html>", video.getUrl().toString()));
            }
        }

        // This separator is added even when no plugin supplies links. Consecutive nulls collapse
        // into one separator in the layout loop.
        list.add(null);

        for (PlugInInterface plugin : app.getPlugIns()) {

            for (Link link : plugin.getLinks()) {
                list.add(new ShowHelpFromURLAction("<html><u>" + link.getName() + "</u></html>",
                    link.getUrl(), link.getIcon()));
            }
        }

        list.add(null);
        list.add(new ShowHelpFromURLAction("RenlerexSolutionCenter"));
        list.add(new ShowHelpFromURLAction("RenlerexModelChecker"));
        list.add(new ShowHelpFromURLAction("RenlerexModelViewer"));
        list.add(new ShowHelpFromURLAction("RenlerexIFCOptimizer"));
        list.add(null);

        // Update and license-key actions are omitted when the application is started with -viewer.
        if (!isViewer) {
            // Update check
            list.add(aboutPlugin.getUpdateAction());

            // Install License Key...
            list.add(aboutPlugin.getShowLicenseKeyDialogAction());
        }

        // Borrowing is always offered for non-workstation licenses. For workstation licenses it is
        // offered only when the system property enableLicenseReturn is exactly "true".
        if (isLicense && (
            !Session.getLicensing().isWorkstationLicense() ||
            Session.getLicensing().isWorkstationLicense() && "true".equals(System.getProperty("enableLicenseReturn")))) {

            // Borrow license
            list.add(aboutPlugin.getBorrowLicenseAction());
        }

        list.add(null);

        // TnC
        list.add(new ShowTnCAction());
        // The HTML report action appears only with -Dlocalize=true.
        if (System.getProperty("localize", "false").equals("true")) {
            list.add(new HtmlReportAction());
        }

        Action[] actions = list.toArray(new Action[list.size()]);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Each row gets a 10 px top and side margin and no bottom margin.
        gbc.insets = new Insets(10, 10, 0, 10);

        // Add a custom cursor listener to all link labels.
        MouseListener ml = new URLMouseListener();

        // Clearing first keeps repeated shows from stacking duplicate rows.
        buttonPanel.removeAll();
        buttonPanel.setLayout(new GridBagLayout());

        // gridy advances for every entry, including skipped nulls; GridBagLayout gives an empty
        // row no height. The final entry is always ShowTnCAction or HtmlReportAction, so the row
        // with weighty 1.0 always holds a component.
        for (int i = 0; i < actions.length; ++i) {

            // The last component in the panel sets the weigthY = 1 to take up
            // the extra space and align the components to the top.
            gbc.weighty = (i == actions.length - 1) ? 1.0 : 0.0;

            if (actions[i] != null) {

                gbc.fill = GridBagConstraints.HORIZONTAL;

                ActionLabel label = new ActionLabel(actions[i]);

                // Only URL, video and update actions get link colouring and the hand-cursor
                // listener. All of them share the single listener ml.
                if (actions[i] instanceof ShowHelpFromURLAction ||
                    actions[i] instanceof ShowVideoFromURLAction ||
                    actions[i] instanceof UpdateAction) {

                    label.setForeground(Color.BLUE);
                    label.addMouseListener(ml);
                }

                buttonPanel.add(label, gbc);

            } else if (i > 0 && actions[i - 1] != null) {

                // Avoid making a separator if the previous action was also null.
                gbc.fill = GridBagConstraints.HORIZONTAL;
                // A separator is added only when the previous entry was an action. A run of nulls
                // therefore yields one separator, and a leading null yields none.
                buttonPanel.add(new JSeparator(), gbc);
            }

            ++gbc.gridy;
        }

        // Needed because children change while the panel may already be displayed.
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }

    /**
     * Returns the tutorial video links of all perspectives, excluding the general layouts.
     */
    private ArrayList<LayoutVideos.LayoutVideo> getLayoutVideosFromPlugins()
    {
        // Videos are collected in perspective order, then layout order. The same video in several
        // layouts appears once per layout.
        ArrayList<LayoutVideos.LayoutVideo> videos = new ArrayList<LayoutVideos.LayoutVideo>();
        Application app = Application.getApplication();
        for (Perspective perspective : app.getPerspectives()) {
            for (ViewLayout layout : perspective.getPerspectivePanel().getViewLayouts()) {

                // hasVideos is checked before getLayoutVideos is read.
                if (layout.hasVideos() && !isGeneralLayout(layout)) {

                    LayoutVideos layoutVideos = layout.getLayoutVideos();
                    videos.addAll(layoutVideos.getVideos());
                }
            }
        }
        return videos;
    }

    private boolean isGeneralLayout(ViewLayout layout)
    {
        // A layout whose name is null is not general.
        for (String generalLayout : GENERAL_LAYOUTS) {
            if (generalLayout.equals(layout.getName())) {
                return true;
            }
        }

        return false;
    }
}
