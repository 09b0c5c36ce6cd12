package com.renlerex.saf.core;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.ui.Theme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * This class exists to show information about the current status of the program. It consists out of
 * two parts: a text label which can show information about what the program is doing at the moment
 * and a progress bar which shows the status of the current running processes.
 */
public class PerspectiveStatus
{
    /**
     * Popup that lists every running process with its own bar and percentage when the mouse enters
     * the process count label. It reads the owner's live progress map.
     */
    public static class MouseOverListener extends MouseAdapter
    {
        private Popup progressPanelPopup = null;
        private final Map<String, BoundedRangeModel> progressModels;

        public MouseOverListener(Map<String, BoundedRangeModel> progressModels)
        {
            this.progressModels = progressModels;
        }

        @Override
        public final void mouseEntered(MouseEvent event)
        {
            // With a single process the main bar already shows it, so the popup appears only for
            // two or more.
            if (progressModels.size() > 1)
            {
                JPanel panel = createPopupPanel();
                // We actually use a dummy JFrame as the parent, so that we can pack() the panel
                // before showing it in the popup. Otherwise, the size of the panel is not known.
                JFrame tempFrame = new JFrame();
                tempFrame.add(panel);
                tempFrame.pack();

                // We support only heavyweight popups, so we have to convert the coordinates:
                Point screenPoint = new Point(event.getPoint());
                SwingUtilities.convertPointToScreen(screenPoint, event.getComponent());

                // Subtracting the event offset gives the label's on-screen corner. The popup's
                // right edge lands 14 px right of the label's left edge, and its bottom 10 px
                // above the label's top. E.g. label at screen (500, 800), mouse at (3, 4), panel
                // 200x60: x = 503 - 200 - 3 + 14 = 314, y = 804 - 60 - 4 - 10 = 730.
                int x = screenPoint.x - panel.getWidth() - event.getX() + 14;
                int y = screenPoint.y - panel.getHeight() - event.getY() - 10;

                progressPanelPopup =
                    PopupFactory.getSharedInstance().getPopup(null, panel, x, y);
                tempFrame.dispose();
                progressPanelPopup.show();
            }
        }

        @Override
        public final void mouseExited(MouseEvent e)
        {
            // Null until the mouse has first entered while two or more processes were running.
            if (progressPanelPopup != null)
            {
                progressPanelPopup.hide();
            }
        }

        private final JPanel createPopupPanel()
        {
            JPanel popupPanel = new JPanel();
            popupPanel.setBorder(BorderFactory.createEtchedBorder());
            popupPanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, //
                    GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0);
            // Walks keySet and values side by side, which relies on both views of the same map
            // iterating in matching order.
            synchronized (progressModels)
            {
            Iterator<String> keyIter = progressModels.keySet().iterator();
            Iterator<BoundedRangeModel> valueIter = progressModels.values().iterator();
            while (keyIter.hasNext())
            {
                gbc.gridx = 0;
                String name = keyIter.next();
                JLabel nameLabel = new JLabel(name + "...");
                popupPanel.add(nameLabel, gbc);

                gbc.gridx = 1;
                JProgressBar pb = createProgressBar();
                BoundedRangeModel model = valueIter.next();
                // A null model marks a process started with endValue <= 0, which has no known end.
                if (model == null)
                {
                    pb.setIndeterminate(true);
                }
                else
                {
                    pb.setIndeterminate(false);
                    pb.setModel(model);
                }
                popupPanel.add(pb, gbc);

                gbc.gridx = 2;
                // Integer percentage, truncated: value 30 of maximum 120 gives 100 * 30 / 120 =
                // 25%. Models exist only with a maximum above 0, so this never divides by zero.
                String percents = pb.isIndeterminate() ? "?" : 100 * pb.getValue() / pb.getMaximum() + "%";
                popupPanel.add(new JLabel(percents), gbc);
                gbc.gridy++;
            }
            }
            return popupPanel;
        }
    }

    /**
     * The preferred size of the progress bar which the perspective uses.
     */
    private static final Dimension PROGRESS_BAR_SIZE = new Dimension(50, 10);

    private javax.swing.JPanel statusPanel = null;

    private JProgressBar progressBar = null;

    private JLabel progressCountLabel = null;

    /**
     * The label for information text display.
     */
    private final StatusLabel infoLabel;

    /**
     * The progress model.
     */
    private final Map<String, BoundedRangeModel> progressModels =
        Collections.synchronizedMap(new HashMap<String, BoundedRangeModel>());

    /**
     * Indicators appear in this order, left to right, after the info label and the progress panel.
     */
    private final LinkedList<JComponent> indicatorComponents = new LinkedList<JComponent>();

    /**
     * Membership here decides whether getPanel copies the status panel background onto a
     * component.
     */
    private HashMap<String, JComponent> nameToComponentsMap = new HashMap<String, JComponent>();

    /**
     * Panel which contains the progress bar and the process count label
     */
    private JPanel progressBarAndLabelPanel;

    /**
     * Defines whether the progress bar is included or not
     */
    private final boolean hasProgressBar;

    /**
     * Panel which contains the progress bar and label panel
     */
    private JPanel progressPanel;

    /**
     * Constructs a new PerspectiveStatus
     * 
     * @param hasProgressBar if true a progress bar is added
     */
    protected PerspectiveStatus(boolean hasProgressBar)
    {
        this.hasProgressBar = hasProgressBar;
        infoLabel = new StatusLabel();
        if (hasProgressBar)
        {
            // Creates progressCountLabel, which updateProgressDetails writes to. Without this call
            // it would still be null there.
            getProgressPanel(); // Ensure it gets created.
            // The map is empty here, so this hides the bar and clears its text.
            updateProgressDetails();
        }
    }

    /**
     * Only components registered before the first getPanel call are shown, because the panel is
     * built once.
     */
    protected void addComponent(String name, JComponent component)
    {
        nameToComponentsMap.put(name, component);
        indicatorComponents.add(component);
    }

    public JComponent getComponent(String name)
    {
        return nameToComponentsMap.get(name);
    }

    /**
     * Adds a new label indicator. Does nothing if an indicator with the given name already exists.
     * 
     * @param keyName name of the indicator
     * @return true if operation was successful, otherwise false
     */
    protected final boolean addIndicator(String keyName)
    {
        // Names are unique among StatusLabel indicators. These labels are not put in
        // nameToComponentsMap.
        JLabel indicatorLabel = findIndicatorLabel(keyName);
        boolean isSucceeded = indicatorLabel == null;

        if (isSucceeded)
        {
            indicatorLabel = new StatusLabel();
            indicatorLabel.setName(keyName);
            indicatorComponents.addLast(indicatorLabel);
        }

        return isSucceeded;
    }

    /**
     * Returns the component containing the status bar.
     * 
     * @return The status bar component.
     */
    public final JPanel getPanel()
    {
        // Built once. Indicators added after this are never placed in the panel.
        if (statusPanel == null)
        {
            statusPanel = new JPanel();
            statusPanel.setOpaque(false);
            statusPanel.setLayout(new GridBagLayout());

            int padding = Theme.getPadding();
            GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(padding, padding, padding, padding), 0,
                    0);
            statusPanel.add(infoLabel, gbc);
            gbc.weightx = 0;
            if (hasProgressBar)
            {
                gbc.gridx++;
                gbc.fill = GridBagConstraints.BOTH;
                // The progress panel is the only cell with horizontal weight, so it takes all
                // spare width.
                gbc.weightx = 1.0;
                gbc.gridx++;
                statusPanel.add(getProgressPanel(), gbc);
            }
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.BOTH;
            Iterator<JComponent> iter = indicatorComponents.iterator();
            while (iter.hasNext())
            {
                gbc.gridx++;
                // Spacer label in front of every indicator.
                statusPanel.add(new JLabel(" "), gbc);

                gbc.gridx++;
                JComponent indicatorComponent = iter.next();
                statusPanel.add(indicatorComponent, gbc);

                // Only the predefined status components can update the colors when
                // the app theme changes. No need to add this check for plugins ones.
                if (nameToComponentsMap.values().contains(indicatorComponent))
                {
                    Color background = statusPanel.getBackground();
                    indicatorComponent.setBackground(background);
                }
            }
        }

        return statusPanel;
    }

    /**
     * Starts a new process. If a name is already used, fails. This is thread safe.
     * 
     * @param progressName name for the new process, used for updating the progress of a process
     * @param endValue (negative values and 0 are considered to be infinite)
     * @return True if started process, otherwise false.
     */
    public final boolean startProgress(final String progressName, int endValue)
    {
        boolean isSucceeded = false;

        synchronized (progressModels)
        {
            // Check and insert under one lock, so two threads cannot both start the same name.
            isSucceeded = !progressModels.containsKey(progressName);
            if (isSucceeded)
            {
                final BoundedRangeModel model =
                    endValue > 0 ? new DefaultBoundedRangeModel(0, 0, 0, endValue) : null;
                progressModels.put(progressName, model);

                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateProgressDetails();
                    }
                };
                // Swing state changes are moved to the event thread.
                Ui.runInEventQueue(runnable);
            }
        }

        return isSucceeded;
    }

    /**
     * Updates the progress of a running process with given amount. This is thread safe.
     * 
     * @param progressName the name of the process
     * @param progressValue the amount of progress already gone through
     * @throws IllegalArgumentException if progressName is null
     * @return True if an existing process was updated, false if name was not recognized.
     */
    public final boolean updateProgress(String progressName, int progressValue)
    {
        if (progressName == null)
        {
            throw new IllegalArgumentException("progressName is null");
        }
        boolean isSucceeded = false;

        synchronized (progressModels)
        {
            isSucceeded = progressModels.containsKey(progressName);
            if (isSucceeded)
            {
                final BoundedRangeModel model = progressModels.get(progressName);
                final int progressValueFinal = progressValue;
                final String progressNameFinal = progressName;
                Runnable runnable = null;
                // Reaching or passing the maximum ends the process. E.g. endValue 100 with update
                // 100 removes it. Any update to a process without a model also ends it.
                if (model != null && model.getMaximum() > progressValue)
                {
                    // An unchanged value posts nothing.
                    if (model.getValue() != progressValue)
                    {
                        runnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                model.setValue(progressValueFinal);
                            }
                        };
                    }
                }
                else
                {
                    runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Removal happens later on the event thread. Until then the name still
                            // counts as taken for startProgress.
                            progressModels.remove(progressNameFinal);
                            updateProgressDetails();
                        }
                    };
                }

                if (runnable != null)
                {
                    Ui.runInEventQueue(runnable);
                }
            }
        }

        return isSucceeded;
    }

    /**
     * Ends a process.
     * 
     * @param progressName the name of the process to be ended
     * @return True if an old process was ended, false if name was not recognized.
     */
    public final boolean endProgress(String progressName)
    {
        final boolean isSucceeded;

        synchronized (progressModels)
        {
            // Test and remove under one lock, so the result says whether this call removed the
            // entry.
            isSucceeded = progressModels.containsKey(progressName);
            progressModels.remove(progressName);
        }

        // invokeLater always queues, even when called on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (isSucceeded)
                {
                    updateProgressDetails();
                }
            }
        });

        return isSucceeded;
    }

    /**
     * Sets the current information text displays to information text label.
     * 
     * @param text the information text
     */
    public final void setInfoText(String text)
    {
        infoLabel.setText(text);
        infoLabel.repaint();
    }

    /**
     * Updates existing indicator with new value. Does nothing if the updated indicator does not
     * exist.
     * 
     * @param nameKey name of the indicator (must not be null)
     * @param newValue new value of the indicator (must not be null)
     * @return true if operation was successful, otherwise false if the indicator does not exist
     */
    public final boolean updateIndicator(String nameKey, String newValue)
    {
        // Only StatusLabel indicators from addIndicator can match. Components from addComponent
        // are never found here.
        final StatusLabel indicatorLabel = findIndicatorLabel(nameKey);
        boolean isSucceeded = indicatorLabel != null;
        if (isSucceeded)
        {
            final String valueFinal = newValue;
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    indicatorLabel.setText(valueFinal);
                    indicatorLabel.setToolTipText(valueFinal);
                }
            };
            Ui.runInEventQueue(runnable);
        }

        return isSucceeded;
    }

    private final StatusLabel findIndicatorLabel(String nameKey)
    {
        Iterator<JComponent> iter = indicatorComponents.iterator();
        while (iter.hasNext())
        {
            JComponent component = iter.next();
            if (component instanceof StatusLabel && component.getName().equals(nameKey))
            {
                return (StatusLabel)component;
            }
        }

        return null;
    }

    private JPanel getProgressPanel()
    {
        if (progressPanel == null)
        {
            progressPanel = new JPanel();
            progressPanel.setOpaque(false);
            progressPanel.setName("progressPanel");
            // Null layout. The child is positioned by hand in updateProgressInsets.
            progressPanel.setLayout(null);
            progressPanel.add(getProgressBarAndLabelPanel());
        }

        return progressPanel;
    }

    /*
     * Centers the progress bar and label panel horizontally relative to the parent's width.
     */
    private void updateProgressInsets()
    {
        JPanel pp = getProgressPanel();
        Point location = pp.getLocation();
        // Needs the progress panel to already be inside a parent.
        if (pp.getParent() == null)
        {
            return;
        }
        int parentWidth = pp.getParent().getWidth();
        int height = pp.getHeight();

        Dimension size = getProgressBarAndLabelPanel().getPreferredSize();
        int progressWidth = size.width;

        // Parent 1000 wide, child 300 wide, panel at x 100: 500 - 150 - 100 = 250. At x 400 the
        // result is -50, clamped to 0 so the child never starts left of the panel.
        int x = Math.max(0, parentWidth / 2 - progressWidth / 2 - location.x);

        getProgressBarAndLabelPanel().setBounds(x, 0, size.width, height);
    }

    private JPanel getProgressBarAndLabelPanel()
    {
        if (progressBarAndLabelPanel == null)
        {
            progressBarAndLabelPanel = new JPanel(new GridBagLayout());
            progressBarAndLabelPanel.setOpaque(false);
            progressBarAndLabelPanel.setName("progressBarAndLabelPanel");
            GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

            progressCountLabel = new JLabel();
            Font font = progressCountLabel.getFont().deriveFont(Font.BOLD);
            progressCountLabel.setFont(font);
            // Shares the live map, so the popup always lists the current processes.
            MouseOverListener mol = new MouseOverListener(progressModels);
            progressCountLabel.addMouseListener(mol);

            JProgressBar pb = getProgressBar();

            progressBarAndLabelPanel.add(pb, gbc);
            gbc.gridx++;
            progressBarAndLabelPanel.add(progressCountLabel, gbc);
        }

        return progressBarAndLabelPanel;
    }

    private JProgressBar getProgressBar()
    {
        if (progressBar == null)
        {
            progressBar = createProgressBar();
            progressBar.setName("thebar");
            progressBar.setStringPainted(true);
        }

        return progressBar;
    }

    private static final JProgressBar createProgressBar()
    {
        JProgressBar pb = new JProgressBar();
        pb.setSize(PROGRESS_BAR_SIZE);
        pb.setPreferredSize(PROGRESS_BAR_SIZE);

        ResourceBundle res = Application.getResources();
        String text = res.getString("PerspectiveStatus.ProgressBar.Tooltip");
        pb.setToolTipText(text);

        return pb;
    }

    /**
     * Updates the GUI to match current state of the progress model.
     */
    private final void updateProgressDetails()
    {
        if (!hasProgressBar)
        {
            return;
        }
        JProgressBar pb = getProgressBar();
        synchronized (progressModels)
        {
            // No processes: the bar is hidden and both texts are cleared.
            if (progressModels.isEmpty())
            {
                progressCountLabel.setText("");
                pb.setIndeterminate(false);
                pb.setValue(0);
                pb.setVisible(false);
                pb.setString("");
            }
            else
            {
                // At least one process. Use the first one in the list to show in progress bar.
                int processCount = progressModels.size();
                progressCountLabel.setText(processCount > 1 ? "x " + processCount : "");
                // "First" is whichever key the HashMap yields first, not the earliest started.
                String firstKey = progressModels.keySet().iterator().next();
                BoundedRangeModel model = progressModels.get(firstKey);

                int strwidthInPixels =
                    SwingUtilities.computeStringWidth(pb.getFontMetrics(pb.getFont()), firstKey);
                int nrChars = firstKey.length();

                // Long names are cut by average glyph width. E.g. 600 px over 50 chars gives 12
                // px/char, 400 / 12 = 33 allowed, so the name is cut to 23 chars plus "...".
                if (strwidthInPixels > 400)
                {
                    int pixelsPerChar = strwidthInPixels / nrChars;
                    int nrAllowedChars = 400 / pixelsPerChar;
                    if (firstKey.length() > nrAllowedChars - 10)
                    {
                        firstKey = firstKey.substring(0, nrAllowedChars - 10) + "...";
                    }
                }

                // Bar width follows the full name's width, clamped to 200–400 px.
                pb.setPreferredSize(new Dimension(Math.max(200,
                    Math.min(strwidthInPixels, 400)), pb.getPreferredSize().height));

                pb.setString(firstKey);
                if (model == null)
                {
                    pb.setIndeterminate(true);
                }
                else
                {
                    pb.setIndeterminate(false);
                    pb.setModel(model);
                }
                pb.setVisible(true);
                // The preferred width may have changed, so the child is re-centred.
                updateProgressInsets();
            }
        }
    }

    /**
     * JLabel that delegates painting command to be handled by the current application theme.
     */
    private static final class StatusLabel
        extends JLabel
    {
        private static final long serialVersionUID = 1L;

        /**
         * Creates an instance of this label with no particular text to be shown by default.
         */
        public StatusLabel()
        {
            super();
        }

        @Override
        public void paint(Graphics g)
        {
            ApplicationTheme theme = Application.getApplication().getApplicationTheme();
            // The theme is applied on every paint, before Swing paints the label.
            theme.updateComponent(this, 3);
            super.paint(g);
        }
    }
}
