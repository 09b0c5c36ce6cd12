/*
 * Shows the current viewpoint snapshot of a problem as a thumbnail, offers slide navigation
 * between the problem's viewpoints, and provides actions that add, re-capture and remove
 * viewpoints. setProblemStateInterface stores the problem in psi, which the inner action,
 * slide-control and snapshot classes all read. The actions resolve the source problem with
 * Problem.getSourceProblem, change its viewpoint list or current viewpoint, mark it modified,
 * propagate a copy of the list and fire a slide-data change. SnapShotPanel owns the three action
 * instances and turns horizontal mouse drags into SlideSelectionControlPanel.selectSlide calls.
 * setProblemStateInterface is expected on the event dispatch thread and logs an error otherwise.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.DummyViewpoint;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel for adding and maintaining snapshot images for issues.
 */
public final class ViewPointPanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Only used to report setProblemStateInterface calls made off the event dispatch thread.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ViewPointPanel.class);

    /**
     * Creates a viewpoint from the current product model at the problem's location and makes it
     * the current one. Like the other actions, it works on Problem.getSourceProblem(psi) rather
     * than on psi itself.
     */
    private final class AddViewpointAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private AddViewpointAction()
        {
            super("ViewPointPanel.AddViewpointAction",
		  PresentationPlugin.getInstance().getResources(), 0);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if(psi != null)
            {
                ProblemStateInterface problem = Problem.getSourceProblem(psi);

                // The new viewpoint is filled from the current model here, and updateViewpoint
                // below updates it from the model once more.
                IssueViewpoint vp = createNewViewPoint(problem.getLocation());
                problem.setIssueViewpoint(vp);
                SnapShotPanel ssp = getSnapShotPanel();
                ssp.updateViewpoint(vp);

                Problem.markProblemModified(problem);
                // A fresh ArrayList is passed, so changes made to the problem's own list during
                // propagation do not alter the argument.
                ArrayList<IssueViewpoint> vpCopy
                        = new ArrayList<IssueViewpoint>(problem.getIssueViewpoints());
                Problem.propagateIssueViewPoints(problem, problem.getIssueViewpoint(), vpCopy);
                PresentationUtils.fireSlideDataChanged(this);
                // Re-points the panel at the source problem, which refreshes slide-control
                // visibility and the snapshot panel's enabled states.
                setProblemStateInterface(problem);
            }
        }
    }

    /**
     * Removes the current viewpoint. The action starts disabled; setActionEnabledStates enables it
     * only when the list has more than minimumNrOfSnapshots entries and the current viewpoint has
     * a snapshot.
     */
    private final class RemoveViewpointAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private RemoveViewpointAction()
        {
            super("ViewPointPanel.RemoveViewpointAction",
		  PresentationPlugin.getInstance().getResources(), 0);
            setEnabled(false);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if(psi != null)
            {
                ProblemStateInterface problem = Problem.getSourceProblem(psi);

                IssueViewpoint viewpoint = problem.getIssueViewpoint();
                List<IssueViewpoint> viewpoints = problem.getIssueViewpoints();
                // The index is -1 when there is no current viewpoint or it is not in the list, and
                // then the method does nothing.
                int index = (viewpoint == null) ? -1 : viewpoints.indexOf(viewpoint);
                if(index != -1)
                {
                    // With several viewpoints, the current one is removed and the previous one
                    // becomes current. Example: for [A, B, C], removing B at index 1 selects A;
                    // removing A at index 0 selects B, which is now at index 0.
                    if(viewpoints.size() > 1)
                    {
                        viewpoints.remove(index);
                        viewpoint.clear();
                        viewpoint = viewpoints.get(Math.max(0, index - 1));
                        problem.setIssueViewpoint(viewpoint);
                    }
                    else
                    {
                        // Retain the comments, even if snapshot is removed
                        CommentSupport comments = viewpoint.getComments();
                        viewpoint.clear();
                        viewpoint.setComments(comments);
                        // In this branch the list never becomes empty: the sole viewpoint stays in
                        // place with its comments and a dummy snapshot.
                        viewpoint.setSnapshot(DummyViewpoint.createSnapshot());
                    }
                    repaint();
                    getSnapShotPanel().setActionEnabledStates();

                    // Only the slide control is refreshed here; psi itself is left unchanged,
                    // unlike in the add action.
                    if(getSlideControlPanel() != null)
                    {
                        getSlideControlPanel().setProblemStateInterface(problem);
                    }
                    Problem.markProblemModified(problem);
                    ArrayList<IssueViewpoint> vpCopy
                            = new ArrayList<IssueViewpoint>(problem.getIssueViewpoints());
                    Problem.propagateIssueViewPoints(problem, problem.getIssueViewpoint(), vpCopy);
                    PresentationUtils.fireSlideDataChanged(this);
                }
            }
        }
    }

    /**
     * Re-captures the snapshot of the current viewpoint in place, leaving the list's size and
     * order as they are.
     */
    private final class UpdateSnapshotAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private UpdateSnapshotAction()
        {
            super("ViewPointPanel.UpdateSnapshotAction",
		  PresentationPlugin.getInstance().getResources(), 0);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            if(psi != null)
            {
                ProblemStateInterface problem = Problem.getSourceProblem(psi);
                SnapShotPanel ssp = getSnapShotPanel();
                IssueViewpoint viewpoint = problem.getIssueViewpoint();
                if(viewpoint != null)
                {
                    viewpoint.setGuid(null);                //The snapshot is modified, so assign a new guid.
                    // In the robot-capture path, capture returns before the viewpoint is updated,
                    // so the modify, propagate and fire steps below run ahead of that delayed
                    // update.
                    ssp.capture(viewpoint);
                    ssp.setActionEnabledStates();       //Guid is removed, update possible problem.
                    Problem.markProblemModified(problem);
                    ArrayList<IssueViewpoint> vpCopy
                            = new ArrayList<IssueViewpoint>(problem.getIssueViewpoints());
                    Problem.propagateIssueViewPoints(problem, viewpoint, vpCopy);
                    PresentationUtils.fireSlideDataChanged(this);
                }
            }
        }
    }

    /**
     * Slide control whose selectSlide makes the viewpoint at the given index current; the previous
     * and next handlers only compute that index.
     */
    private final class SlideSelectionControlPanel
        extends SelectionControlPanel
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected void selectSlide(int slide)
        {
            if(psi != null)
            {
                ProblemStateInterface problem = Problem.getSourceProblem(psi);
                // Switches psi to the source problem first, so the later reads here and in the
                // snapshot panel see that problem.
                setProblemStateInterface(problem);
                List<IssueViewpoint> slideVPs = problem.getIssueViewpoints();
                IssueViewpoint slideVP = null;
                // The bounds check only guards making the slide current and showing it.
                if(slide >= 0 && slide < slideVPs.size())
                {
                    slideVP = slideVPs.get(slide);
                    if(slideVP != null)
                    {
                        problem.setIssueViewpoint(slideVP);
                        slideVP.show();
                    }
                }
                Problem.propagateForward(problem);
                // setIssueViewpoint does not read its argument; it refreshes from psi's current
                // viewpoint.
                getSnapShotPanel().setIssueViewpoint(problem.getIssueViewpoints().get(slide));
                PresentationUtils.fireSlideDataChanged(this);
            }
        }

        @Override
        protected void selectPreviousSlide()
        {
            IssueViewpoint viewpoint = (psi == null) ? null : psi.getIssueViewpoint();
            int index = (viewpoint == null ) ? -1 : psi.getIssueViewpoints().indexOf(viewpoint);
            // No previous slide exists for the first slide or when there is no problem or current
            // viewpoint.
            if(index > 0)
            {
                // Example: with the current viewpoint at index 2, slide 1 is selected.
                selectSlide(index - 1);
            }
        }

        @Override
        protected void selectNextSlide()
        {
            if(psi != null)
            {
                List<IssueViewpoint> viewpoints = psi.getIssueViewpoints();
                IssueViewpoint viewpoint = psi.getIssueViewpoint();
                if(viewpoint != null)
                {
                    int index = viewpoints.indexOf(viewpoint);
                    // Example: with three viewpoints and the current one at index 1, 3 > 2 selects
                    // slide 2; at index 2 nothing moves. A current viewpoint missing from the list
                    // gives index -1 and selects slide 0.
                    if(viewpoints.size() > index + 1)
                    {
                        selectSlide(index + 1);
                    }
                }
            }
        }
    }

    /**
     * Paints the current snapshot and converts left-button drags into slide changes. It holds the
     * single instances of the three actions, so the button panel and getViewPointActions share
     * their enabled state.
     */
    private final class SnapShotPanel
        extends JPanel
        implements MouseListener, MouseMotionListener
    {
        private static final long serialVersionUID = 1L;
        private final RemoveViewpointAction removeViewpointAction = new RemoveViewpointAction();
        private final UpdateSnapshotAction updateSnapshotAction = new UpdateSnapshotAction();
        private final AddViewpointAction addViewpointAction = new AddViewpointAction();

        /**
         * dragStart is set on the first drag event and dragEnd on every later one, so dragEnd is
         * non-null only when dragStart is too. Both are cleared on a left-button release.
         */
        private Point dragEnd = null;
        private Point dragStart = null;

        private SnapShotPanel()
        {
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        public void capture(final IssueViewpoint vp)
        {
            // When no prepared snapshot exists and robot capture is on, the window is moved
            // off-screen and the viewpoint is updated 300 ms later on the event dispatch thread
            // before the window is restored. Otherwise the update happens at once.
            if(!Snapshot.isPreparedSnapshot() && Snapshot.ROBOT_CAPTURE)
            {
                //find the parent window to move it aside for the snapshot.
                final Window parentWindow = SwingUtilities.getWindowAncestor(ViewPointPanel.this);
                final Point oldLocation = parentWindow.getLocation();              //get old location

                //move the window outside the visible part of the screen for snapshot.
                parentWindow.setLocation(-2000, -2000);

                //use a timer after some time to move the window back from the screen.
                Timer timer = new Timer();

                TimerTask task = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // This task runs on the timer's own thread 300 ms after scheduling, so it
                        // hands the update over to the event dispatch thread.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                updateViewpoint(vp);
                                parentWindow.setLocation(oldLocation);
                            }
                        });
                    }
                };
                // A new Timer is created for each robot capture, and its task runs once after 300
                // ms.
                timer.schedule(task, 300);
            }
            else
            {
                updateViewpoint(vp);
            }

            // In the robot path this repaint happens before the delayed update, and the delayed
            // update repaints again through setIssueViewpoint.
            repaint();
        }

        /**
         * Refreshes the panel and action states before the viewpoint pulls fresh data from the
         * current model.
         */
        private void updateViewpoint(IssueViewpoint issueViewPoint)
        {
            setIssueViewpoint(issueViewPoint);
            issueViewPoint.update(
                ProductModelHandlingPlugin.getInstance().getCurrentModel(), false);
        }

        /**
         * The vp argument is not used; the repaint, enabled states and tooltip all derive from
         * psi's current viewpoint.
         */
        private void setIssueViewpoint(IssueViewpoint vp)
        {
            repaint();
            setActionEnabledStates();

            // Show the viewpoint guid as a tooltip when started with -ent
            if(Application.hasCommandLineArgument("-ent"))
            {
                // The tooltip shows the guid of psi's current viewpoint, which may be null right
                // after the update action clears it.
                IssueViewpoint issueViewpoint = psi.getIssueViewpoint();
                if(issueViewpoint != null)
                {
                    snapShotPanel.setToolTipText(issueViewpoint.getGuid());
                }
            }
        }

        /**
         * With minimumNrOfSnapshots at 1, two viewpoints where the current one has a snapshot
         * enable removal, while one viewpoint disables it. Without a current viewpoint, the
         * enabled state is left as it was.
         */
        private void setActionEnabledStates()
        {
            if(psi.getIssueViewpoint() != null)
            {
                removeViewpointAction.setEnabled(
                    psi.getIssueViewpoints().size() > minimumNrOfSnapshots
                        && psi.getIssueViewpoint().hasSnapshot());

            }
        }

        /**
         * Requests a 256 by 192 image from the snapshot and centres it horizontally across the
         * panel and vertically in a 192-pixel band under the top inset. Example: width 300 and
         * thumbnail width 256 give dx = left inset + 22.
         */
        @Override
        public void paint(Graphics g)
        {
            super.paint(g);
            IssueViewpoint viewpoint = (psi == null) ? null : psi.getIssueViewpoint();
            if(viewpoint != null && viewpoint.hasSnapshot())
            {
                Insets insets = getInsets();
                int width = getWidth();
                int height = 192;
                Image icon = viewpoint.getSnapshot().getImage(256, height);

                int thumbWidth = icon.getWidth(this);
                int dx = insets.left + (width - thumbWidth) / 2;
                int thumbHeight = icon.getHeight(this);
                int dy = insets.top + (height - thumbHeight) / 2;
                g.drawImage(icon, dx, dy, this);
                g.setColor(Color.LIGHT_GRAY);
                // The border is drawn one pixel inside the image bounds so it covers the image
                // edge.
                g.drawRect(dx, dy, thumbWidth - 1, thumbHeight - 1);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // nothing to do
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // nothing to do
        }

        /**
         * A drag counts as a slide change only if its vertical travel is under a quarter of the
         * panel height and its horizontal travel exceeds 10 pixels. Example: at height 200 the
         * vertical limit is 50, and moving from x 100 to x 60 goes to the next slide.
         */
        @Override
        public void mouseReleased(MouseEvent e)
        {
            if(SwingUtilities.isLeftMouseButton(e))
            {
                if(dragEnd != null && psi != null)             //a plain click without dragging does not change the slide
                {
                    //Vertical offset above quarter of panel height implies that trying to manipulate the slide.
                    if(Math.abs(dragEnd.y - dragStart.y) < getHeight() / 4)
                    {
                        //Ignore random mouse over moves when trying to click.
                        if(Math.abs(dragEnd.x - dragStart.x) > 10)
                        {
                            // A drag to the right selects the previous slide, but only if the
                            // current one is not the first.
                            if(dragEnd.x > dragStart.x)
                            {   //Dragging snapshot to right goes to previous
                                List<IssueViewpoint> viewpoints = psi.getIssueViewpoints();
                                int index = viewpoints.indexOf(psi.getIssueViewpoint());
                                if(index > 0)
                                {
                                    getSlideControlPanel().selectSlide(index - 1);
                                }
                            }
                            else if(dragEnd.x < dragStart.x)
                            {   //Dragging snapshot to left goes to next
                                List<IssueViewpoint> viewpoints = psi.getIssueViewpoints();
                                int size = viewpoints.size();
                                int index = viewpoints.indexOf(psi.getIssueViewpoint());
                                // Example: with size 3 and the current viewpoint at index 2, 3 > 3
                                // fails and nothing happens.
                                if(size > index + 1)
                                {
                                    getSlideControlPanel().selectSlide(index + 1);
                                }
                            }
                        }
                    }
                }

                dragEnd = null;
                dragStart = null;
            }
            // The cursor is reset on a release of any button, whereas the drag points are cleared
            // only for the left button.
            setCursor(Cursor.getDefaultCursor());
        }

        @Override
        public void mouseEntered(MouseEvent e)
        {
            // nothing to do
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            // nothing to do
        }

        @Override
        public void mouseMoved(MouseEvent e)
        {
            //nothing to do
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            // Only left-button drags are tracked, matching the check in mouseReleased.
            if(SwingUtilities.isLeftMouseButton(e))
            {
                if(dragStart == null)
                {
                    dragStart = e.getPoint();
                }
                else
                {
                    dragEnd = e.getPoint();
                }

                // The resize cursor appears only when there is more than one slide to move to.
                if(psi != null && psi.getIssueViewpoints().size() > 1 )
                {
                    //A resize cursor hints that the snapshot can be dragged to another slide.
                    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                }
            }
        }
    }

    /**
     * Created once in the constructor; it owns the action instances that the button panel and
     * getViewPointActions expose.
     */
    private final SnapShotPanel snapShotPanel;
    /**
     * Stays 0 until a non-null problem is set, then becomes 1; the remove action is enabled only
     * above this count.
     */
    private int minimumNrOfSnapshots;
    private final SlideSelectionControlPanel slideSelectionPanel;
    /**
     * Current problem, which may be null; each action and handler checks it before use, except the
     * snapshot panel's setIssueViewpoint and setActionEnabledStates.
     */
    private ProblemStateInterface psi;

    public ViewPointPanel()
    {
        // Both sub-panels are created before being added: the snapshot panel fills row 0 and takes
        // all extra space, while the slide control sits at its natural size in row 1.
        super(new GridBagLayout());
        snapShotPanel = new SnapShotPanel();
        slideSelectionPanel = new SlideSelectionControlPanel();

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.weightx = 1;

        SnapShotPanel ssp = getSnapShotPanel();
        add(ssp, gridBagConstraints);

        gridBagConstraints.weighty = 0;
        gridBagConstraints.weightx = 0;

        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        add(getSlideControlPanel(), gridBagConstraints);

        setMinimumSize(new Dimension(256, 192));
        setPreferredSize(new Dimension(256, 192));
    }

    /**
     * Sets the ProblemStateInterface whose viewpoints this panel displays.
     *
     * @param problem The ProblemStateInterface whose slides this panel displays and
     *                modifies. May be null.
     */
    public void setProblemStateInterface(ProblemStateInterface problem)
    {
        // An off-thread call is only logged; the assignment still goes ahead.
        if(!SwingUtilities.isEventDispatchThread())
        {
            LOG.error("psi set from non event queue");
        }
        psi = problem;
        // A null problem clears psi but leaves the slide control and the snapshot panel showing
        // their previous state.
        if(psi != null)
        {
            minimumNrOfSnapshots = 1;
            List<IssueViewpoint> viewpoints = psi.getIssueViewpoints();
            IssueViewpoint viewpoint = psi.getIssueViewpoint();
            getSlideControlPanel().setProblemStateInterface(psi);
            // The slide control is shown only when there is more than one viewpoint to move
            // between.
            getSlideControlPanel().setVisible(viewpoints.size() > 1);
            getSnapShotPanel().setIssueViewpoint(viewpoint);
        }
    }

    /**
     * Builds a standalone viewpoint from the current model; the caller decides how it is attached
     * to a problem.
     */
    private IssueViewpoint createNewViewPoint(String location)
    {
        IssueViewpoint issueViewpoint = new IssueViewpoint();
        // This calls the one-argument update, whereas updateViewpoint passes an extra false flag.
        issueViewpoint.update(ProductModelHandlingPlugin.getInstance().getCurrentModel());
        issueViewpoint.setLocation(location);

        return issueViewpoint;
    }

    /**
     * Gets the snapshot panel
     *
     * @return the snapshot panel
     */
    private final SnapShotPanel getSnapShotPanel()
    {
        return snapShotPanel;
    }

    /**
     * Gets the slide control panel
     *
     * @return the slide control panel
     */
    SlideSelectionControlPanel getSlideControlPanel()
    {
        return slideSelectionPanel;
    }

    /**
     * Gets the viewpoint button panel
     *
     * @return the viewpoint button panel
     */
    public final JPanel getViewPointButtonPanel()
    {
        // Builds a new panel on each call, stacking add, update and remove buttons vertically with
        // a 5-pixel top inset. The buttons wrap the shared action instances, so their enabled
        // states follow the snapshot panel.
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0);

        SnapShotPanel ssp = getSnapShotPanel();
        ToolBarButton comp = new ToolBarButton(ssp.addViewpointAction,
                                               false, true);
        panel.add(comp, gbc);
        gbc.gridy++;
        panel.add(new ToolBarButton(ssp.updateSnapshotAction, false, true), gbc);
        gbc.gridy++;
        panel.add(new ToolBarButton(ssp.removeViewpointAction,false, true), gbc);

        return panel;
    }

    /**
     * Gets the viewpoint actions
     *
     * @return the viewpoint actions
     */
    public Action[] getViewPointActions()
    {
        // Returns the same shared instances in the same order as the button panel: add, update,
        // remove.
        SnapShotPanel ssp = getSnapShotPanel();
        Action[] actions = {
            ssp.addViewpointAction,
            ssp.updateSnapshotAction,
            ssp.removeViewpointAction
        };

        return actions;
    }
}
