/*
 * Shows a PluginTaskPanel in an undecorated note-yellow dialog that the user drags by its title
 * strip and resizes through ComponentResizer. Layout parts are built lazily by getter methods,
 * which the constructor calls in order: title strip and toolbar, description and task panel, and
 * action buttons. MyPluginTaskPanel forwards open and total task counts to a
 * RestorePluginTaskWindowAction after every rebuild or completion change, once setRestoreAction
 * has supplied one. The toolbar toggle switches whether completed tasks are shown, and the
 * collapse and close actions hide the dialog without disposing it.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.PluginTask;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;

public class PluginTaskWindow extends JDialog implements FixedWindow
{
    /**
     * Hooks the panel's two update points so the restore action's counts track every row rebuild
     * and every completion change.
     */
    private class MyPluginTaskPanel extends PluginTaskPanel
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void setTasks(LinkedHashSet<PluginTask> set)
        {
            super.setTasks(set);
            updateNumberOfTasks();
        }

        private void updateNumberOfTasks()
        {
            if (restorePluginTaskWindowAction != null)
            {
                // Passes the count of incomplete tasks and the total across all sources; until
                // setRestoreAction is called, nothing is sent.
                restorePluginTaskWindowAction.setNumberOfTasks(getTaskCount(false), getTaskTotalCount());
            }
        }

        @Override
        protected void updateCompleteStatus()
        {
            super.updateCompleteStatus();
            updateNumberOfTasks();
        }
    }

    /**
     * Toolbar action that hides the window; it does the same as CloseAction but is shown in the
     * title strip.
     */
    private class CollapseAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        CollapseAction()
        {
            super("PluginTaskWindow.CollapseAction", Application.getResources(), 1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            PluginTaskWindow.this.setVisible(false);
        }
    }

    /**
     * Keeps the panel's showCompleteTasks setting in step with the toolbar toggle's selected
     * state.
     */
    private class ToggleCompleteTaskVisibility extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        public ToggleCompleteTaskVisibility()
        {
            super("PluginTaskWindow.ToggleCompleteTaskVisibility", Application.getResources(), 1);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            pluginTaskPanel.setShowCompleteTasks(selected);
        }
    }

    /**
     * Added after the caller's buttons at the bottom, and only when an actions array was given.
     */
    private class CloseAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        protected CloseAction()
        {
            super("PluginTaskWindow.CloseAction", Application.getResources(), 0);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            PluginTaskWindow.this.setVisible(false);
        }
    }

    /**
     * Moves the whole dialog while the mouse is dragged on the title strip, since the dialog has
     * no native title bar.
     */
    private class WindowDragger extends MouseAdapter
    {
        private int x1, y1;
        private int x2, y2;
        private int positionx, positiony;

        @Override
        public void mouseDragged(MouseEvent e)
        {
            positionx = e.getXOnScreen();
            positiony = e.getYOnScreen();
            // Moves the window by the change in screen position since the last event. Example:
            // pressed at x=100, dragged to x=110 moves the window 10 pixels to the right.
            if (positionx > x1)
            {
                x2 = positionx - x1;
                setLocation(getX() + x2, getY());
            }
            else if (positionx < x1)
            {
                x2 = x1 - positionx;
                setLocation(getX() - x2, getY());
            }
            if (positiony > y1)
            {
                y2 = positiony - y1;
                setLocation(getX(), getY() + y2);
            }
            else if (positiony < y1)
            {
                y2 = y1 - positiony;
                setLocation(getX(), getY() - y2);
            }
            // The current point becomes the reference for the next drag event, so each move uses
            // only the latest step.
            x1 = positionx;
            y1 = positiony;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Screen coordinates are used because the dialog moves under the mouse, which would
            // shift component-relative coordinates.
            x1 = e.getXOnScreen();
            y1 = e.getYOnScreen();
        }
    }

    private static final long serialVersionUID = 1L;

    private final PluginTaskPanel pluginTaskPanel = new MyPluginTaskPanel();
    private final String title;
    private final String description;
    private JToolBar toolbar = null;
    private CollapseAction collapseAction = new CollapseAction();

    private JPanel dragPanel = null;
    private JPanel centerPanel = null;
    private JPanel bottomPanel = null;
    private final Action[] actions;
    /**
     * Receives the task counts; it stays null until setRestoreAction is called.
     */
    private RestorePluginTaskWindowAction restorePluginTaskWindowAction;
    /**
     * Makes sure the window is placed next to its parent only once, on the first show while the
     * parent is visible.
     */
    private boolean firstTimeShown = true;

    /**
     * The task panel is built before this constructor body runs, and the given tasks are
     * registered under this window as their source before pack sizes the dialog.
     */
    private PluginTaskWindow(Window owner, ModalityType type, String title, Collection<PluginTask> tasks,
        String description, Action[] actions)
    {
        super(owner, "", type);
        this.title = title;
        this.description = description;
        this.actions = actions;
        this.setBackground(PluginTaskPanel.NOTE_YELLOW);

        setUndecorated(true);

        setLayout(new java.awt.BorderLayout());
        add(getDragPanel(), BorderLayout.NORTH);
        add(getCenterPanel(), BorderLayout.CENTER);
        add(getBottomPanel(), BorderLayout.SOUTH);
        setPreferredSize(new Dimension(300, 200));

        // Resizing of the undecorated dialog is handed to ComponentResizer, with a snap size of 10
        // by 10.
        ComponentResizer cr = new ComponentResizer();
        cr.setSnapSize(new Dimension(10, 10));

        CompoundBorder border =
            new CompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5));

        getRootPane().setBorder(border);

        cr.registerComponent(this);

        if (tasks != null)
        {
            // Runs before any restore action can be set, so the initial counts are not pushed
            // anywhere.
            pluginTaskPanel.setTasks(this, tasks);
        }

        pack();
    }

    /**
     * Builds an empty panel when actions is null, which also leaves out the Close button.
     */
    private JPanel getBottomPanel()
    {
        if (bottomPanel == null)
        {
            bottomPanel = new JPanel(new GridBagLayout());
            bottomPanel.setBackground(PluginTaskPanel.NOTE_YELLOW);
            if (actions != null)
            {
                // Only the first cell has horizontal weight, and it anchors east, so it takes the
                // spare width and the row of buttons sits at the right.
                GridBagConstraints gbc =
                    new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(5, 5, 5, 5), 0, 0);
                for (Action action : actions)
                {
                    JButton button = new JButton(action);
                    button.setBackground(PluginTaskPanel.NOTE_YELLOW);
                    bottomPanel.add(button, gbc);
                    gbc.gridx++;
                    gbc.weightx = 0;
                }
                JButton button = new JButton(new CloseAction());
                button.setBackground(PluginTaskPanel.NOTE_YELLOW);

                bottomPanel.add(button, gbc);
            }
        }
        return bottomPanel;
    }

    /**
     * Uses the resource title and passes no tasks, description or buttons, so tasks must be added
     * through getPluginTaskPanel.
     */
    public PluginTaskWindow(Window owner, ModalityType type)
    {
        this(owner, type, Application.getResources().getString("PluginTaskWindow.Title"), null, null, null);
    }

    /**
     * Always application modal, so showing this window blocks input to the other windows of the
     * application.
     */
    public PluginTaskWindow(final Window parent, String title, Collection<PluginTask> tasks, String description,
        Action[] actions)
    {
        this(parent, Dialog.ModalityType.APPLICATION_MODAL, title, tasks, description, actions);
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Placement waits until the parent is showing, so the first show while the parent is
        // hidden leaves the default position and the next show tries again.
        if (visible && firstTimeShown && getParent().isShowing())
        {
            Ui.setLocationRelativeToComponent(this, getParent(), 0.1, 0.1, false);
            firstTimeShown = false;
        }

        super.setVisible(visible);
    }

    private JPanel getCenterPanel()
    {
        if (centerPanel == null)
        {
            centerPanel = new JPanel(new BorderLayout(0, 10));
            centerPanel.setBackground(PluginTaskPanel.NOTE_YELLOW);
            // The HTML description is added above the tasks only when one was given.
            if (description != null)
            {
                HtmlEditorPanel htmlPanel = new HtmlEditorPanel(false, false);
                htmlPanel.setBackground(PluginTaskPanel.NOTE_YELLOW);

                htmlPanel.setText(description);

                centerPanel.add(htmlPanel, java.awt.BorderLayout.NORTH);
            }

            centerPanel.add(pluginTaskPanel, BorderLayout.CENTER);
        }
        return centerPanel;
    }

    private JPanel getDragPanel()
    {
        if (dragPanel == null)
        {
            dragPanel = new JPanel(new GridBagLayout());
            // The title label takes all spare width, which pushes the toolbar to the right edge.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
            dragPanel.add(titleLabel, gbc);

            gbc.weightx = 0;
            gbc.gridx++;
            dragPanel.add(getToolbar(), gbc);

            WindowDragger windowDragger = new WindowDragger();
            dragPanel.addMouseListener(windowDragger);
            dragPanel.addMouseMotionListener(windowDragger);
            dragPanel.setBackground(PluginTaskPanel.NOTE_YELLOW);
        }
        return dragPanel;
    }

    private JToolBar getToolbar()
    {
        if (toolbar == null)
        {
            toolbar = new DefaultViewToolBar();
            toolbar.setRollover(false);
            toolbar.setFloatable(false);
            toolbar.setOpaque(false);
            ToggleCompleteTaskVisibility toggleCompleteTaskVisibility = new ToggleCompleteTaskVisibility();

            JToggleButton toggle = new JToggleButton(toggleCompleteTaskVisibility);
            // Shares the action's button model so the toggle's selected state and the action's
            // state stay the same; the text is then set from the action's NAME.
            toggle.setModel(toggleCompleteTaskVisibility.getButtonModel());
            toolbar.add(toggle);
            toggle.setText((String)toggleCompleteTaskVisibility.getValue(Action.NAME));
            toggle.setFocusable(false);
            toggle.setBorderPainted(false);
            toggle.setFocusPainted(false);

            toolbar.add(collapseAction);
        }
        return toolbar;
    }

    public PluginTaskPanel getPluginTaskPanel()
    {
        return pluginTaskPanel;
    }

    /**
     * Once this is set, the panel pushes counts to the action on the next row rebuild or
     * completion change.
     */
    public void setRestoreAction(RestorePluginTaskWindowAction restorePluginTaskWindowAction)
    {
        this.restorePluginTaskWindowAction = restorePluginTaskWindowAction;
    }
}
