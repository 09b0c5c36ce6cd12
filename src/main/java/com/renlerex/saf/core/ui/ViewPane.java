/*
 * Builds the framed container for one view: a header with the view's name or a drag grip, its
 * toolbars and a view menu, above the view's own panel. Docking state lives in
 * DockUndockViewAction and maximization in MaximizeRestoreViewAction; both rewrite their label and
 * icon from the resource bundle on each change, and the docking action also flips the name panel's
 * card between label and grip. Dragging the label, name panel or grip starts a drag that carries
 * the pressed component. While it moves, a shared overlay in the frame's drag layer previews which
 * half of the pane under the pointer will receive it. On drop, the dragged pane is split into that
 * side of the target's ViewSplitPane.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.UndockedViewComponentSwitcher;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ViewStateChangedEvent;
import com.renlerex.saf.core.ViewStateChangedEventTypes;
import com.renlerex.saf.core.ViewStateChangedListener;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * Wraps a view, add some invariable GUI components and shows it on the screen.
 */
public final class ViewPane extends JPanel implements PersistentComponent, DragSourceMotionListener,
    DragGestureListener, ViewStateChangedListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Card keys for the name panel: the undocked card shows the grip, or the grip with the
     * switched component for component-switching views, and the docked card shows the name label.
     */
    private static final String UNDOCKED_CARD = "UNDOCKED";
    private static final String DOCKED_CARD = "DOCKED";

    /**
     * Element name that getElement writes for this pane's persisted entry.
     */
    static final String XML_ELEMENT_NAME = "view";

    /**
     * Shared flavor for handing a component reference from the drag source to the drop handler
     * inside the same JVM; the static block below sets it once.
     */
    private static DataFlavor DATA_FLAVOR = null;

    private final DockUndockViewAction dockUndockViewAction;
    private final MaximizeRestoreViewAction maximizeRestoreViewAction;
    private final CloseViewAction closeViewAction;
    private final ViewMenuAction viewMenuAction;
    private JPanel topPanel = null;
    private JLabel nameLabel = null;
    private JPanel namePanel = null;
    private Grip grip = null;
    private JToolBar controlToolBar = null;
    /**
     * Each pane has its own DragSource; the constructor registers this pane as gesture listener on
     * its label, name panel and grip, and as motion listener.
     */
    private final DragSource dragSource = new DragSource();
    private final DragSourceListener dragSourceListener = new ViewDragSourceAdapter();

    private final IView view;

    /**
     * One overlay shared by all panes; it is created on the first drag motion over a pane and tied
     * to the frame found at that moment.
     */
    private static DragPanel DRAG_PANEL = null;

    static {
        try {
            DATA_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref");
        } catch (ClassNotFoundException e) { // will never happen
            e.printStackTrace();
        }
    }

    private static final ImageIcon VIEW_MENU_ICON =
        Icons.getIcon("/icons/toolbar/maximize_view_16x16.png");

    public ViewPane(IView view, boolean isMaximized, boolean isDocked)
    {
        super.setLayout(new BorderLayout());
        setOpaque(false);
        this.view = view;
        // Registered so that toolbar changes reported by the view reach viewChanged.
        this.view.addViewStateChangedListener(this);
        // The actions are created before setDocked and getTopPanel because building the grip and
        // name label puts three of these actions into popup menus.
        dockUndockViewAction = new DockUndockViewAction(this, isDocked);
        maximizeRestoreViewAction = new MaximizeRestoreViewAction(this, isMaximized);
        closeViewAction = new CloseViewAction();
        viewMenuAction = new ViewMenuAction();
        // DockUndockViewAction's constructor already calls putValues, but at that moment the outer
        // field is still null, so setDocked returns early. This call is what first selects the
        // docked or undocked card, and it creates the name panel, label and grip along the way.
        setDocked(isDocked);
        // The preferred size is fixed at zero, so the pane's own preferred size does not depend on
        // its header or view panel.
        setPreferredSize(new Dimension(0, 0));
        if (this.view.isOpaqueView()) {
            setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.VIEW_BORDER_COLOR));
        }
        // Fixed views get no header, though the name label, name panel and grip are still created
        // below for the drag recognizers.
        if (this.view.isFixed() == false) {
            add(getTopPanel(), BorderLayout.NORTH);
        }
        ViewPanel viewPanel = this.view.getViewPanel();
        if (viewPanel != null) {
            add(viewPanel, BorderLayout.CENTER);
        }
        // A move-only drag can start from any of the three header parts; the label and grip sit in
        // the name panel's cards, so recognizers on all three cover both states.
        dragSource.createDefaultDragGestureRecognizer(getNameLabel(), DnDConstants.ACTION_MOVE,
            this);
        dragSource
            .createDefaultDragGestureRecognizer(getNamePanel(), DnDConstants.ACTION_MOVE, this);
        dragSource.createDefaultDragGestureRecognizer(getGrip(), DnDConstants.ACTION_MOVE, this);
        dragSource.addDragSourceMotionListener(this);

        // For views that switch a component between positions, asks the view to restore its
        // component's position as soon as the pane is built.
        if (this.view instanceof UndockedViewComponentSwitcher) {
            dockUndockViewAction.restoreComponentPosition();
        }
    }

    @Override
    public void paint(Graphics g)
    {
        // JComponent.paint draws the border before the children, so drawing it again afterwards
        // keeps the one-pixel matte frame visible over any child that paints up to the edge.
        super.paint(g);
        if (view.isOpaqueView()) {
            super.paintBorder(g);
        }
    }

    /**
     * @return {@code true} if the view is maximized, otherwise {@code false}.
     */
    public boolean isMaximized()
    {
        return maximizeRestoreViewAction.isMaximized;
    }

    /**
     * @return {@code true} if the view is docked, otherwise {@code false}.
     */
    public boolean isDocked()
    {
        return dockUndockViewAction.isDocked;
    }

    IView getView()
    {
        return view;
    }

    /**
     * Sets the view state.
     *
     * @param desiredDocked the desired docking state to set.
     * @param desiredIsMaximized the desired maximized state to set.
     */
    void setViewState(boolean desiredDocked, boolean desiredIsMaximized)
    {
        // dock() resets the maximized flag to false, which is why the maximize step below has to
        // follow it.
        if (desiredDocked) {
            dockUndockViewAction.dock();
        } else {
            dockUndockViewAction.undock();
        }
        // After docking or undocking, set the correct state of maximization
        if (desiredIsMaximized) {
            maximizeRestoreViewAction.maximize();
        } else {
            maximizeRestoreViewAction.restore();
        }
    }

    @Override
    public Element getElement()
    {
        // Only the view's unique id is persisted; docking and maximized state are not part of this
        // element.
        Element element = new Element(XML_ELEMENT_NAME);
        String uniqueId = view.getUniqueId();
        element.setAttribute("uniqueId", uniqueId);
        return element;
    }

    JPanel getTopPanel()
    {
        // Built once per pane. A ThreeDView gets the BorderLayout variant and every other view
        // gets the GridBag TopPanel, which viewChanged relies on when it casts.
        if (topPanel == null) {
            if (view instanceof ThreeDView) {
                topPanel = new ThreeDViewTopPanel(getNamePanel(), getControlToolBar());
            } else {
                topPanel = new TopPanel(view, getNamePanel(), getControlToolBar());
            }
            // Five-pixel empty margin on all sides; transparency follows the view's opacity.
            topPanel.setOpaque(view.isOpaqueView());
            topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        }
        return topPanel;
    }

    private JPanel getNamePanel()
    {
        if (namePanel == null) {
            CardLayout namePanelLayout = new CardLayout();
            namePanel = new JPanel(namePanelLayout);
            // The label goes under DOCKED_CARD and the grip under UNDOCKED_CARD; setDocked
            // switches between them.
            namePanel.add(getNameLabel(), DOCKED_CARD);
            namePanel.add(getGrip(), UNDOCKED_CARD);
            namePanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            namePanel.setOpaque(view.isOpaqueView());
        }
        return namePanel;
    }

    private JPanel getGripAndName()
    {
        // Creates a new panel on every call. Adding the grip to gripContainer removes it from its
        // current parent, since a Swing component has only one parent, so after undock the grip
        // lives in this panel rather than as the name panel's own card.
        JPanel panel = new JPanel(new BorderLayout());
        JPanel gripContainer = new JPanel(new CardLayout());
        gripContainer.add(getGrip());
        panel.add(gripContainer, BorderLayout.WEST);
        // The cast requires the view to be an UndockedViewComponentSwitcher; undock, which calls
        // this, checks that first. The borrowed component loses its border and is re-parented into
        // this panel.
        JComponent component =
            ((UndockedViewComponentSwitcher) view).getComponentToSwitch();
        component.setBorder(null);
        panel.add(component, BorderLayout.CENTER);
        return panel;
    }

    public Grip getGrip()
    {
        // Created lazily. This popup offers maximize/restore, close and dock/undock regardless of
        // the current state, unlike the view menu.
        if (grip == null) {
            grip = new Grip();
            final SafPopupMenu popupMenu = new SafPopupMenu();
            popupMenu.add(maximizeRestoreViewAction);
            popupMenu.add(closeViewAction);
            popupMenu.add(dockUndockViewAction);
            grip.addMouseListener(new PopupMenuListener()
            {
                @Override
                public void showPopup(MouseEvent e)
                {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            });
            grip.setToolTipText(Application.getResources().getString("ViewPane.Grip.SHORT_DESCRIPTION"));
            // Pinned to 60 by 12 pixels so that layouts can neither stretch nor shrink it.
            Dimension gripSize = new Dimension(60, 12);
            grip.setPreferredSize(gripSize);
            grip.setMaximumSize(gripSize);
            grip.setMinimumSize(gripSize);
        }
        return grip;
    }

    private JLabel getNameLabel()
    {
        if (nameLabel == null) {
            String name = view.getName();
            // The name is upper-cased for display and a null name passes through unchanged; the
            // tooltip below keeps the original case.
            nameLabel = new JLabel(name != null ? name.toUpperCase() : name)
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void paint(Graphics g)
                {
                    // For transparent views, the application theme restyles the label on every
                    // paint before it is drawn.
                    if (!view.isOpaqueView()) {
                        Application.getApplication().getApplicationTheme().updateComponent(this, 1);
                    }
                    super.paint(g);
                }
            };
            nameLabel.setFont(Theme.VIEW_FONT);
            nameLabel.setIcon(view.getIcon());
            nameLabel.setToolTipText(view.getName());
            nameLabel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            nameLabel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
            // Same popup content as the grip's; each of the two gets its own menu instance.
            final SafPopupMenu popupMenu = new SafPopupMenu();
            popupMenu.add(maximizeRestoreViewAction);
            popupMenu.add(closeViewAction);
            popupMenu.add(dockUndockViewAction);
            nameLabel.addMouseListener(new PopupMenuListener()
            {
                @Override
                public void showPopup(MouseEvent e)
                {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            });
        }
        return nameLabel;
    }

    private void setDocked(boolean docked)
    {
        // Guard for construction: DockUndockViewAction.putValues calls here from inside its own
        // constructor, before the outer field is assigned.
        if (dockUndockViewAction == null) {
            return;
        }
        // getNamePanel is called twice; the first call builds the panel if needed, so the layout
        // and the shown panel belong to the same object.
        CardLayout layout = (CardLayout) getNamePanel().getLayout();
        layout.show(getNamePanel(), docked ? DOCKED_CARD : UNDOCKED_CARD);
    }

    JToolBar getControlToolBar()
    {
        if (controlToolBar == null) {
            // The view menu button is appended to the toolbar built for the view's name.
            controlToolBar = new DefaultViewToolBar(view.getName());
            controlToolBar.add(viewMenuAction);
        }
        return controlToolBar;
    }

    private ViewPane getPaneAt(Point location)
    {
        // Drop targets are searched in the owning frame. A pane floating in a ViewPaneWindow looks
        // through its owner window, so panes in the main layout can be hit while dragging from a
        // floating window.
        Window w = SwingUtilities.getWindowAncestor(ViewPane.this);
        if (w instanceof ViewPaneWindow) {
            w = w.getOwner();
        }
        ViewPane pane = null;
        if (w != null) {
            // The argument is rewritten in place from screen to window coordinates; the callers
            // pass a fresh Point from the event's getLocation.
            SwingUtilities.convertPointFromScreen(location, w);
            Component c = getDeepestComponentAt(w, location.x, location.y);
            // A hit inside a pane resolves to its nearest ViewPane ancestor. The result is null
            // when the point is outside the window or over no pane.
            if (!(c instanceof ViewPane)) {
                pane =
                    (ViewPane) SwingUtilities.getAncestorOfClass(ViewPane.class, c);
            } else {
                pane = (ViewPane) c;
            }
        }
        return pane;
    }

    @Override
    public String toString()
    {
        // Shows the view's unique id, the same value that getElement persists.
        return view.getUniqueId();
    }

    /**
     * Recursive hit test that returns the deepest visible component containing the local point,
     * skipping DragPanel so the drag overlay never hides the panes beneath it. Children are tried
     * in getComponents order and the first visible hit wins. If no child matches, the container
     * itself is returned, and if the point is outside parent the result is null. Example: with a
     * child at location (20, 10), point (100, 50) is tested in the child as (80, 40).
     */
    private static Component getDeepestComponentAt(Component parent, int x, int y)
    {
        if (!parent.contains(x, y)) {
            return null;
        }
        if (parent instanceof Container) {
            Component components[] = ((Container) parent).getComponents();
            for (int i = 0; i < components.length; i++) {
                Component comp = components[i];
                if (comp != null && comp.isVisible()) {
                    Point loc = comp.getLocation();
                    if (comp instanceof Container) {
                        comp = getDeepestComponentAt(comp, x - loc.x, y - loc.y);
                    } else {
                        comp = comp.getComponentAt(x - loc.x, y - loc.y);
                    }
                    if (comp != null && comp.isVisible() && !(comp instanceof DragPanel)) {
                        return comp;
                    }
                }
            }
        }
        return parent;
    }

    @Override
    public void dragMouseMoved(DragSourceDragEvent dsde)
    {
        // Each motion event shows the overlay over the pane under the pointer, or hides it when no
        // pane is there.
        ViewPane pane = getPaneAt(dsde.getLocation());
        if (pane != null) {
            enableDragGraphics(true);
            DRAG_PANEL.drawDragGraphics(dsde.getLocation(), pane);
        } else {
            enableDragGraphics(false);
        }
    }

    private void enableDragGraphics(boolean enable)
    {
        if (DRAG_PANEL == null) {
            // The frame found must be a JFrame, and it must be showing, because DragPanel measures
            // its own screen position when it is built.
            DRAG_PANEL = new DragPanel((JFrame) JOptionPane.getFrameForComponent(this));
        }
        DRAG_PANEL.enableDrag(enable);
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent dge)
    {
        // The payload is the pressed component, not the pane; the drop handler walks up from it to
        // find its ViewPane. When startDrag throws InvalidDnDOperationException, the exception is
        // printed and the drag does not start.
        try {
            Component component = dge.getComponent();
            dragSource.startDrag(dge, Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR),
                new TransferableComponent(component), dragSourceListener);
        } catch (InvalidDnDOperationException dnde) {
            dnde.printStackTrace();
        }
    }

    private final class ViewMenuAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private ViewMenuAction()
        {
            putValue(SMALL_ICON, VIEW_MENU_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // A new menu is built on each click from the current flags. Docked and normal shows
            // maximize, dock/undock and close; docked and maximized shows only restore; undocked
            // shows maximize/restore and dock.
            SafPopupMenu menu = new SafPopupMenu();
            menu.add(maximizeRestoreViewAction);
            if (!dockUndockViewAction.isDocked || !maximizeRestoreViewAction.isMaximized) {
                menu.add(dockUndockViewAction);
            }
            // Maximized view can't be closed
            if (dockUndockViewAction.isDocked && !maximizeRestoreViewAction.isMaximized) {
                menu.add(closeViewAction);
            }
            // Shown at the top-left corner of the button that fired the action.
            menu.show((Component) e.getSource(), 0, 0);
        }
    }

    private class ViewDragSourceAdapter extends DragSourceAdapter
    {
        @Override
        public void dragDropEnd(DragSourceDropEvent dsde)
        {
            // The drop location, in screen coordinates, is resolved to a target pane the same way
            // as during motion.
            ViewPane pane = getPaneAt(dsde.getLocation());
            if (pane != null) {
                DragSourceContext dsc = (DragSourceContext) dsde.getSource();
                Transferable transferable = dsc.getTransferable();
                if (transferable instanceof TransferableComponent) {
                    TransferableComponent tc = (TransferableComponent) transferable;
                    try {
                        Component dropComponent = (Component) tc.getTransferData(DATA_FLAVOR);
                        ViewPane dropped = null;
                        // Climbs the parents of the dragged component until it reaches a
                        // ViewPaneWindow, whose pane is used, or a ViewPane. Any exception from
                        // the flavor lookup or from this walk is printed by the catch below.
                        while (dropped == null) {
                            Container container = dropComponent.getParent();
                            if (container instanceof ViewPaneWindow) {
                                dropped = ((ViewPaneWindow) container).getViewPane();
                            } else if (container instanceof ViewPane) {
                                dropped = (ViewPane) container;
                            } else {
                                dropComponent = container;
                            }
                        }
                        // Docks the found pane beside the target, on the side chosen from the drop
                        // point.
                        dockUndockViewAction.dock(dropped, pane, dsde.getLocation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The overlay is hidden after every drop, whether or not anything was docked.
            enableDragGraphics(false);
        }
    }

    private static class DragPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        private final JFrame frame;

        private static Border BORDER =
            BorderFactory.createMatteBorder(3, 3, 3, 3, Color.DARK_GRAY);

        /**
         * Offset from the frame's outer corner to the layered pane's origin, measured once. It is
         * static, so every DragPanel instance shares it.
         */
        private static final Point offset = new Point();

        private DragPanel(JFrame frame)
        {
            this.frame = frame;
            setOpaque(false);
            setBorder(BORDER);
            JLayeredPane layeredPane = frame.getLayeredPane();
            // Sits in the drag layer, above the frame's normal content.
            layeredPane.add(this, JLayeredPane.DRAG_LAYER);
            setLocation(0, 0);
            // With the panel placed at (0, 0) in the layered pane, its screen position minus the
            // frame's position gives the offset. getLocationOnScreen requires the frame to be
            // showing.
            Point tmp = getLocationOnScreen();
            Point frameLoc = frame.getLocation();
            offset.x = tmp.x - frameLoc.x;
            offset.y = tmp.y - frameLoc.y;
        }

        /*
         * Shows or hides the drag bounds.
         */
        public void enableDrag(boolean enable)
        {
            setBorder(enable ? BORDER : null);
            setVisible(enable);
        }

        private void drawDragGraphics(Point mouseLoc, ViewPane pane)
        {
            // mouseLoc is rewritten in place into pane coordinates.
            SwingUtilities.convertPointFromScreen(mouseLoc, pane);
            Point drawLoc = new Point();
            int w = pane.getWidth();
            int h = pane.getHeight();
            // hw is the height-to-width slope of the pane's diagonals. The pointer is tested
            // against the main diagonal (y/x < hw means above it) and against the anti-diagonal
            // ((h - y)/x < hw means below it) to pick one of four triangles, and the overlay
            // covers the matching half. Example: in a 200 by 100 pane, hw = 0.5. Pointer (180, 50)
            // gives 0.28 and 0.28, both below 0.5, so the right half is shown (x 100, width 100).
            // Pointer (100, 10) gives 0.1 and 0.9, so the top half is shown, 200 by 50.
            double hw = (double) h / w;
            if (mouseLoc.x > 0 && (double) mouseLoc.y / (double) mouseLoc.x < hw) {
                if ((double) (h - mouseLoc.y) / (double) mouseLoc.x < hw) {
                    drawLoc.x += w / 2;
                    w /= 2;
                } else {
                    h /= 2;
                }
            } else if (mouseLoc.x > 0 && (double) (h - mouseLoc.y) / (double) mouseLoc.x < hw) {
                drawLoc.y += h / 2;
                h /= 2;
            } else {
                w /= 2;
            }
            // The pane-local corner goes to screen coordinates and then to frame coordinates; the
            // stored offset turns it into layered-pane coordinates.
            SwingUtilities.convertPointToScreen(drawLoc, pane);
            SwingUtilities.convertPointFromScreen(drawLoc, frame);

            if (!drawLoc.equals(getLocation())) {
                setLocation(drawLoc.x - offset.x, drawLoc.y - offset.y);
            }
            // Resized only when the half-size actually changes, which avoids a relayout on every
            // motion event.
            if (getWidth() != w || getHeight() != h) {
                setSize(w, h);
            }
        }
    }

    /**
     * Carries a live component reference, which only has meaning inside this JVM.
     */
    private static class TransferableComponent implements Transferable
    {
        private final Component component;

        private TransferableComponent(Component component)
        {
            this.component = component;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[] { DATA_FLAVOR };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavor.equals(DATA_FLAVOR);
        }

        @Override
        public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException
        {
            // For any other flavor this returns null rather than throwing.
            return flavor.equals(DATA_FLAVOR) ? component : null;
        }
    }

    private class MaximizeRestoreViewAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Read directly by the outer class, and reset directly by DockUndockViewAction.dock
         * without a call to restore.
         */
        private boolean isMaximized;
        private final ViewPane viewPane;

        private MaximizeRestoreViewAction(ViewPane viewPane, boolean isMaximized)
        {
            this.viewPane = viewPane;
            this.isMaximized = isMaximized;
            putValues();
        }

        /**
         * Picks the resource keys from the current flag, so the action reads as Restore when
         * maximized and as Maximize otherwise. Icon paths from the bundle are resolved against
         * this class.
         */
        private void putValues()
        {
            String iconKey;
            String descriptionKey;
            if (isMaximized) {
                iconKey = "ViewPane.RestoreViewAction.ICON";
                descriptionKey = "ViewPane.RestoreViewAction.SHORT_DESCRIPTION";
            } else {
                iconKey = "ViewPane.MaximizeViewAction.ICON";
                descriptionKey = "ViewPane.MaximizeViewAction.SHORT_DESCRIPTION";
            }
            ResourceBundle res = Application.getResources();
            Icon icon = new ImageIcon(ViewPane.class.getResource(res
                    .getString(iconKey)));
            String description = res.getString(descriptionKey);
            putValue(NAME, description);
            putValue(SHORT_DESCRIPTION, description);
            putValue(SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (isMaximized) {
                restore();
            } else {
                maximize();
            }
            putValues();
        }

        /**
         * Called when maximizing a dockable view.
         * <p>
         * Cannot be used for maximizing any {@link com.renlerex.saf.core.IView#isFixed() fixed}
         * views.
         */
        private void maximize()
        {
            // A floating pane maximizes its own window; a docked one asks the perspective panel to
            // show a temporary ViewLayout built for this view.
            Window window = SwingUtilities.getWindowAncestor(viewPane);
            if (window instanceof ViewPaneWindow) {
                ViewPaneWindow viewPaneWindow = (ViewPaneWindow) window;
                viewPaneWindow.maximize();
            } else {
                ViewLayout layout = new ViewLayout(view);
                Application.getApplication().getPerspective().getPerspectivePanel()
                    .setTemporaryViewLayout(layout);
            }
            isMaximized = true;
            putValues();
        }

        /**
         * Called when restoring a dockable view.
         * <p>
         * Cannot be used for restoring any {@link com.renlerex.saf.core.IView#isFixed() fixed}
         * views.
         */
        private void restore()
        {
            // Mirrors maximize: a floating window restores itself, otherwise the perspective
            // panel's restoreViewLayout is called.
            Window window = SwingUtilities.getWindowAncestor(viewPane);
            if (window instanceof ViewPaneWindow) {
                ViewPaneWindow viewPaneWindow = (ViewPaneWindow) window;
                viewPaneWindow.restore();
            } else {
                Application.getApplication().getPerspective().getPerspectivePanel()
                    .restoreViewLayout();
            }
            isMaximized = false;
            putValues();
        }
    }

    private class CloseViewAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private CloseViewAction()
        {
            // The label and icon are fixed; unlike the other two actions, close never changes
            // them.
            Icon icon = new ImageIcon(ViewPane.class.getResource(Application.getResources()
                    .getString("ViewPane.CloseAction.ICON")));
            String description =
                Application.getResources().getString("ViewPane.CloseViewAction.SHORT_DESCRIPTION");
            putValue(NAME, description);
            putValue(SHORT_DESCRIPTION, description);
            putValue(SMALL_ICON, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            close();
        }

        /**
         * Cannot be used for closing any {@link com.renlerex.saf.core.IView#isFixed() fixed} views.
         */
        private void close()
        {
            // In a JFrame, the pane is removed from its parent and the parent is re-laid out. In a
            // JDialog, the dialog is only hidden and the pane stays inside it. Any other window
            // type, or no window, leaves everything unchanged.
            Window window = SwingUtilities.getWindowAncestor(ViewPane.this);
            Container parent = ViewPane.this.getParent();
            if (window instanceof JFrame) {
                parent.remove(ViewPane.this);
                parent.validate();
            } else if (window instanceof JDialog) {
                window.setVisible(false);
            }
        }
    }

    /**
     * A dynamic action for docking or undocking a dockable view.
     * <p>
     * Cannot be used for handling any {@link com.renlerex.saf.core.IView#isFixed() fixed} views.
     */
    private class DockUndockViewAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Read directly by the outer class's isDocked and by the view menu.
         */
        private boolean isDocked;
        private final ViewPane viewPane;

        private DockUndockViewAction(ViewPane viewPane, boolean isDocked)
        {
            this.viewPane = viewPane;
            this.isDocked = isDocked;
            putValues();
            // Enabled only when the view reports that it can be undocked.
            setEnabled(view.isUndockable());
        }

        private void putValues()
        {
            String iconKey;
            String descriptionKey;
            if (isDocked) {
                iconKey = "ViewPane.UndockViewAction.ICON";
                descriptionKey = "ViewPane.UndockViewAction.SHORT_DESCRIPTION";
            } else {
                iconKey = "ViewPane.DockViewAction.ICON";
                descriptionKey = "ViewPane.DockViewAction.SHORT_DESCRIPTION";
            }
            ResourceBundle res = Application.getResources();
            Icon icon = new ImageIcon(ViewPane.class.getResource(res
                    .getString(iconKey)));
            String description = res.getString(descriptionKey);
            putValue(NAME, description);
            putValue(SHORT_DESCRIPTION, description);
            putValue(SMALL_ICON, icon);
            // Keeps the name panel's card in step with the flag; this is skipped while the outer
            // class is still constructing this action.
            setDocked(isDocked);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (isDocked) {
                undock();
            } else {
                dock();
            }
        }

        private void restoreComponentPosition()
        {
            if (view instanceof UndockedViewComponentSwitcher) {
                UndockedViewComponentSwitcher c = (UndockedViewComponentSwitcher) view;
                c.restoreComponentPosition();
            }
        }

        /**
         * Undocks the ViewPane into its own window and makes it visible. If ViewPane was already
         * undocked, its window is shown again.
         * <p>
         * Cannot be used for undocking any {@link com.renlerex.saf.core.IView#isFixed() fixed}
         * views.
         */
        private void undock()
        {
            // For component-switching views, the undocked card is rebuilt. Every name-panel child
            // except the label and the grip, which means any earlier grip-and-name panel, is
            // dropped, and then a fresh one is added; getGripAndName moves the grip into that new
            // panel.
            if (view instanceof UndockedViewComponentSwitcher) {
                for (Component c : namePanel.getComponents()) {
                    if (c != nameLabel && c != grip) {
                        namePanel.remove(c);
                    }
                }
                namePanel.add(getGripAndName(), UNDOCKED_CARD);
            }
            Window window = SwingUtilities.getWindowAncestor(viewPane);
            ViewPaneWindow dialog = null;
            final JFrame frame = Application.getApplication().getFrame();
            // Undocking from an existing floating window reuses that window. Otherwise a new
            // window owned by the main frame is created, shown, set to its default size and
            // centered over the frame.
            if (window instanceof ViewPaneWindow) {
                dialog = (ViewPaneWindow) window;
            } else {
                dialog = new ViewPaneWindow(frame, viewPane);
                dialog.setVisible(true);
                dialog.setDefaultSize();
                Ui.centerInContainer(dialog, frame);
            }
            // A window smaller than 50 pixels in either dimension is reset to its default size and
            // recentered; for example, 40 by 300 triggers the reset.
            if (dialog.getWidth() < 50 || dialog.getHeight() < 50) {
                dialog.setDefaultSize();
                Ui.centerInContainer(dialog, frame);
            }
            dialog.setVisible(true);
            isDocked = false;
            putValues();
        }

        /**
         * Docks the ViewPane to the parent split it had before it was undocked. If that split
         * does not exist or is not currently showing, the view pane is added to the root split.
         * <p>
         * Cannot be used for docking any {@link com.renlerex.saf.core.IView#isFixed() fixed} views.
         */
        private void dock()
        {
            // Puts a switched component back before the pane is re-parented.
            restoreComponentPosition();
            ViewSplitPane rootSplit =
                Application.getApplication().getPerspective().getPerspectivePanel().getRootSplit();
            Window window = SwingUtilities.getWindowAncestor(viewPane);
            if (window instanceof ViewPaneWindow) {
                ViewPaneWindow dockWindow = (ViewPaneWindow) window;
                ViewSplitPane dockSplit;
                // The pane returns to the split it came from only if that split is still on
                // screen; otherwise it goes to the root split.
                if (dockWindow.parentSplit != null && dockWindow.parentSplit.isShowing()) {
                    dockSplit = dockWindow.parentSplit;
                } else {
                    dockSplit = rootSplit;
                }
                viewPane.getParent().remove(viewPane);
                dockSplit.add(viewPane);
                dockWindow.setVisible(false);
                dockSplit.revalidate();
            }
            // A pane that is inside no window is added to the root split, but only for views that
            // are not undockable.
            if (window == null && rootSplit != null && !view.isUndockable()) {
                rootSplit.add(viewPane);
                rootSplit.revalidate();
            }
            isDocked = true;
            putValues();
            // Docking always clears the maximized flag and refreshes that action's label, without
            // calling restore.
            maximizeRestoreViewAction.isMaximized = false;
            maximizeRestoreViewAction.putValues();
        }

        /**
         * Docks the given pane to one of the four sides of the second ViewPane.
         * <p>
         * Cannot be used for docking any {@link com.renlerex.saf.core.IView#isFixed() fixed} views.
         */
        private void dock(final ViewPane paneToDock, final ViewPane targetPane, Point dockPoint)
        {
            Container parent = targetPane.getParent();
            // Makes no layout change when the target is not directly inside a ViewSplitPane or is
            // the dragged pane itself; the docked flag is still set below.
            if (parent instanceof ViewSplitPane && paneToDock != targetPane) {
                Window window = SwingUtilities.getWindowAncestor(paneToDock);
                if (window instanceof ViewPaneWindow) {
                    window.setVisible(false);
                }
                ViewSplitPane viewSplitPane = (ViewSplitPane) parent;
                int location = 0;
                int w = targetPane.getWidth();
                int h = targetPane.getHeight();
                // dockPoint is converted in place from screen coordinates to target-pane
                // coordinates.
                SwingUtilities.convertPointFromScreen(dockPoint, targetPane);
                // Same diagonal test as DragPanel.drawDragGraphics, so the chosen side matches the
                // half the overlay previewed: the right triangle gives EAST, the top gives NORTH,
                // the bottom gives SOUTH, and the left, or any x not above zero, gives WEST.
                double hw = (double) h / w;
                if (dockPoint.x > 0 && (double) dockPoint.y / (double) dockPoint.x < hw) {
                    if ((double) (h - dockPoint.y) / (double) dockPoint.x < hw) {
                        location = SwingConstants.EAST;
                    } else {
                        location = SwingConstants.NORTH;
                    }
                } else if (dockPoint.x > 0 && (double) (h - dockPoint.y) / (double) dockPoint.x < hw) {
                    location = SwingConstants.SOUTH;
                } else {
                    location = SwingConstants.WEST;
                }
                restoreComponentPosition();
                viewSplitPane.split(targetPane, paneToDock, location);
            }
            isDocked = true;
            putValues();
        }
    }

    private static class TopPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        /**
         * View toolbar beside the name, in row 0 at column 1.
         */
        private static final GridBagConstraints TOOLBAR_CONSTRAINTS_FIRST_ROW =
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        /**
         * View toolbar alone on row 1, spanning all three columns and right-aligned.
         */
        private static final GridBagConstraints TOOLBAR_CONSTRAINTS_SECOND_ROW =
            new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

        private GridBagLayout layout;
        private JToolBar toolBar;
        private final JToolBar controlToolbar;
        /**
         * Width below which the view toolbar wraps to the second row.
         */
        private int preferredWidth;

        private TopPanel(IView view, JPanel namePanel, JToolBar controlToolbar)
        {
            super(new GridBagLayout());
            this.controlToolbar = controlToolbar;
            layout = (GridBagLayout) getLayout();

            GridBagConstraints gbc =
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            // The name panel takes all spare width in column 0; the control toolbar goes to column
            // 2 and the view toolbar sits between them.
            add(namePanel, gbc);
            namePanel.setOpaque(false);
            namePanel.setBackground(Color.red);
            updateToolbar(view);
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.weightx = 0.0;
            gbc.gridx = 2;
            add(controlToolbar, gbc);

            // Five pixels, plus the width of the grip (or of every name-panel card for
            // component-switching views), plus every header component after the name panel, which
            // means the view toolbar if there is one and the control toolbar. Computed once here;
            // updateToolbar leaves it unchanged.
            preferredWidth = 5;
            for (Component c : namePanel.getComponents()) {
                if (c instanceof Grip || view instanceof UndockedViewComponentSwitcher) {
                    preferredWidth += c.getPreferredSize().width;
                }
            }
            for (int i = 1; i < getComponentCount(); i++) {
                preferredWidth += getComponent(i).getPreferredSize().width;
            }
        }

        @Override
        public void setSize(int width, int height)
        {
            // Example: with preferredWidth 300 and a width of 250, the view toolbar moves to row 1
            // and the first separator in the control toolbar is hidden; at a width of 320 the
            // toolbar returns to row 0 and the separator is shown.
            super.setSize(width, height);
            boolean showControlSeparator = true;
            GridBagConstraints constraint = null;
            if (toolBar != null) {
                if (getWidth() < preferredWidth) {
                    constraint = TOOLBAR_CONSTRAINTS_SECOND_ROW;
                    showControlSeparator = false;
                } else {
                    constraint = TOOLBAR_CONSTRAINTS_FIRST_ROW;
                }

                // The constraints and the separator are touched only when the row actually
                // changes, so repeated resizes within one row cause no revalidate.
                if (constraint.gridy != layout.getConstraints(toolBar).gridy) {
                    for (int i = 0; i < controlToolbar.getComponentCount(); i++) {
                        Component c = controlToolbar.getComponent(i);
                        if (c instanceof JSeparator) {
                            c.setVisible(showControlSeparator);
                            break;
                        }
                    }
                    layout.setConstraints(toolBar, constraint);
                    revalidate();
                }
            }
        }

        public void updateToolbar(IView view)
        {
            // Replaces the view toolbar. The new one always starts on the first row until the next
            // setSize decides otherwise.
            if (toolBar != null) {
                this.remove(toolBar);
            }
            toolBar = view.getToolBar();
            if (toolBar != null) {
                this.add(toolBar, TOOLBAR_CONSTRAINTS_FIRST_ROW);
            }
            this.repaint();
        }
    }

    /**
     * This is a Hack to fit two toolbars and the name label to the top of the 3D view.
     */
    static class ThreeDViewTopPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        ThreeDViewTopPanel(JPanel namePanel, JToolBar controlToolBar)
        {
            // Fixed layout: the name on the west and the control toolbar on the east, which leaves
            // the center for addToolbar.
            super(new BorderLayout());
            this.add(namePanel, BorderLayout.WEST);
            this.add(controlToolBar, BorderLayout.EAST);
        }

        void addToolbar(JPanel toolbar)
        {
            this.add(toolbar, BorderLayout.CENTER);
        }
    }

    /**
     * Handles only toolbar changes, and only for views that are not 3D views; the cast holds
     * because getTopPanel builds a TopPanel for every view that is not a ThreeDView.
     */
    @Override
    public void viewChanged(ViewStateChangedEvent changeEvent)
    {
        // note that opaque is not updated here
        if (!(this.view instanceof ThreeDView) &&
            changeEvent.getType() == ViewStateChangedEventTypes.TOOLBAR_MODIFIED) {
            ((TopPanel) getTopPanel()).updateToolbar(view);
        }
    }
}
