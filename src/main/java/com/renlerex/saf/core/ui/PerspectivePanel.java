/*
 * Hosts one perspective's window content: a strip of layout buttons, an optional search toolbar,
 * the focused view's toolbar, the main area showing the selected layout, and an optional status
 * panel. Each layout maps to a toggle button. Selecting a layout first saves the current
 * arrangement into the outgoing layout as an XML element, then rebuilds the main panel and the
 * frame's undocked view windows from the incoming layout's element. Changing layouts also fires
 * hidden/shown events for views that leave or enter. It then runs any queued callbacks for views
 * that are now part of the selected layout. A temporary layout can replace the selected one
 * without changing the selection, and restoreViewLayout brings the selection back.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ApplicationTheme;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PerspectiveStatus;
import com.renlerex.saf.core.TipManager;
import com.renlerex.saf.core.UndockedViewComponentSwitcher;
import com.renlerex.saf.core.ViewPanel;
import com.renlerex.saf.core.ViewStateChangedEvent;
import com.renlerex.saf.core.ViewStateChangedEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * A perspective is divided up into (a) a button panel where a layout is selected, (b) a toolbar that
 * belongs to the view that has focus and (c) the main panel where the layout is shown.
 */
public class PerspectivePanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * Colors are read once from application settings when the class loads, with the given value
     * used when no setting exists.
     */
    public static final Color VIEW_TEXT_COLOR = Application.getColor("ViewPane.textColor", new Color(0x336688));
    public static final Color VIEW_BORDER_COLOR =
        Application.getColor("ViewPane.borderColor", new Color(0x707881));
    public static final Color BUTTON_BORDER_COLOR =
        Application.getColor("PerspectivePanel.button.borderColor", new Color(0x7B9BB3));

    private static final Color VIEW_FLASHING_BORDER_COLOR =
        Application.getColor("ViewPane.flashBorderColor", new Color(0x3399FF));
    /**
     * Four-pixel border swapped onto a view for one second by showView(IView) so the view stands
     * out.
     */
    private static final Border VIEW_FLASHING_BORDER = BorderFactory.createLineBorder(VIEW_FLASHING_BORDER_COLOR, 4);

    /**
     * Layout buttons get equal padding; the compact variant adds 5 extra pixels on the left only.
     */
    private static final Border BUTTON_BORDER = BorderFactory.createEmptyBorder(
        Theme.getViewPadding(), Theme.getViewPadding(), Theme.getViewPadding(), Theme.getViewPadding());
    private static final Border BUTTON_COMPACT_BORDER = BorderFactory.createEmptyBorder(
        Theme.getViewPadding(), Theme.getViewPadding() + 5, Theme.getViewPadding(), Theme.getViewPadding());
    /**
     * Moves the add button's content up 2 pixels (top padding minus 2, bottom plus 2) while its
     * total height stays that of a normal button.
     */
    private static final Border ADD_BUTTON_BORDER = BorderFactory.createEmptyBorder(
        Theme.getViewPadding() - 2, Theme.getViewPadding(), Theme.getViewPadding() + 2, Theme.getViewPadding());

    protected final Perspective perspective;
    private JComponent searchPanel = null;
    private JComponent buttonPanel = null;
    private JComponent toolbarPanel = null;
    private JPanel mainPanel = null;
    /**
     * Insertion order matters: buttons appear in this order, and removeLayout falls back to the
     * first remaining key when the selected layout goes away.
     */
    private final LinkedHashMap<ViewLayout, ViewLayoutToggleButton> layoutMap =
        new LinkedHashMap<ViewLayout, ViewLayoutToggleButton>();
    /**
     * Replaced with a fresh group in setViewLayouts, so buttons of discarded layouts leave the
     * mutual-exclusion group.
     */
    private ButtonGroup layoutButtonGroup = new ButtonGroup();
    /**
     * Non-null only while a temporary layout is shown; storeCurrentViewLayout does nothing during
     * that time, so the temporary arrangement never overwrites the selected layout's saved state.
     */
    private ViewLayout temporaryLayout = null;
    /**
     * Cached by paint so other components can match this panel's background gradient; null until
     * the first paint.
     */
    private GradientPaint gradientPaint = null;
    /**
     * One shared add button. addViewLayout moves it to the end of the strip after each new layout
     * button.
     */
    private final ViewLayoutToggleButton addLayoutButton =
        new ViewLayoutToggleButton(new AddLayoutAction(false));
    /**
     * Row 0 holds the layout buttons across both columns. The search toolbar shares row 0 in
     * column 1, so it sits over the right end of the button strip.
     */
    protected final GridBagConstraints buttonsGbc = new GridBagConstraints(
        0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0);
    protected final GridBagConstraints searchGbc = new GridBagConstraints(
        1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.VERTICAL,
        new Insets(0, 0, 0, 0), 0, 0);
    protected final GridBagConstraints toolbarGbc = new GridBagConstraints(
        0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0);
    /**
     * Row 2 is the only row with vertical weight, so the main panel takes all extra height; rows 1
     * and 3 hold the view toolbar and the status panel.
     */
    protected final GridBagConstraints mainGbc = new GridBagConstraints(
        0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(Theme.getViewPadding(), Theme.getViewPadding(), 0, Theme.getViewPadding()), 0, 0);
    protected final GridBagConstraints statusGbc = new GridBagConstraints(
        0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(0, Theme.getViewPadding(), 0, Theme.getViewPadding()), 0, 0);

    /**
     * Callbacks waiting for a view, keyed by the view's unique id; runViewRunnables empties an
     * id's entry once that id is in the selected layout.
     */
    private HashMap<String, List<Runnable>> viewIdToRunnableMap = new HashMap<String, List<Runnable>>();

    public PerspectivePanel(Perspective perspective)
    {
        // GridBagLayout is required because addPanels places every child with the
        // GridBagConstraints fields above.
        super(new GridBagLayout());
        this.perspective = perspective;

        setOpaque(false);

        addPanels();

        validate();
    }

    /**
     * Builds the fixed skeleton. The search panel and the status panel are added only when the
     * perspective provides them, so later code checks getSearchInterface before touching the
     * search panel.
     */
    protected void addPanels()
    {
        add(getButtonPanel(), buttonsGbc);
        add(getToolbarPanel(), toolbarGbc);
        add(getMainPanel(), mainGbc);

        if (perspective.getSearchInterface() != null) {
            add(getSearchPanel(), searchGbc);
        }

        if (perspective.isStatusVisible()) {
            PerspectiveStatus status = Application.getApplication().getStatus();
            if (status != null) {
                add(status.getPanel(), statusGbc);
            }
        }
    }

    public GradientPaint getGradientPaint()
    {
        return gradientPaint;
    }

    /**
     * Fills the whole panel with a vertical gradient from the theme's top color at y 0 to its
     * bottom color at the current height; for a 400-pixel-high panel the bottom color lands at y
     * 400. The children are then painted on top by super.paint.
     */
    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g;
        ApplicationTheme theme = Application.getApplication().getApplicationTheme();
        Color top = theme.getPanelTopColor();
        Color bottom = theme.getPanelBottomColor();
        GradientPaint gp = new GradientPaint(0.0f, 0.0f, top, 0.0f, getHeight(), bottom);
        g2.setPaint(gp);
        g2.fillRect(0, 0, getWidth(), getHeight());
        gradientPaint = gp;
        super.paint(g);
    }

    /**
     * @return the layouts of this panel. Removing layouts from the returned collection has no effect
     * on this panel.
     */
    public Vector<ViewLayout> getViewLayouts()
    {
        // Returns a copy in insertion order, so callers may iterate it while layouts are added or
        // removed.
        return new Vector<ViewLayout>(layoutMap.keySet());
    }

    /**
     * Populates the panel with the given layouts.
     */
    public void setViewLayouts(Collection<ViewLayout> layouts)
    {
        // The name of the current selection is captured before everything is cleared, so the same
        // layout can be selected again by name among the new objects.
        ViewLayout selectedLayout = getSelectedLayout();
        String selectedLayoutName = selectedLayout != null ? selectedLayout.getName() : null;
        layoutMap.clear();
        layoutButtonGroup = new ButtonGroup();
        // Clearing the selection here makes setSelectedLayout below see a change. The old layout's
        // arrangement is not stored, because storeCurrentViewLayout skips a null selection.
        perspective.selectedLayout = null;
        getButtonPanel().removeAll();
        // A null collection only empties the buttons and the selection; the main panel keeps its
        // content. An empty collection also clears the main panel and selects nothing.
        if (layouts != null) {
            getMainPanel().removeAll();
            getMainPanel().setVisible(false);
            // Default is the first layout. For example, with layouts A, B, C and B selected
            // before, B stays selected; if no new layout is named B, A is selected.
            selectedLayout = layouts.isEmpty() ? null : layouts.iterator().next();
            for (ViewLayout layout : layouts) {
                if (selectedLayoutName != null && layout.getName().equals(selectedLayoutName)) {
                    selectedLayout = layout;
                }
                addViewLayout(layout);
            }
            if (selectedLayout != null) {
                // The main panel is hidden while it is rebuilt, so the intermediate states are not
                // shown.
                setSelectedLayout(selectedLayout);
            }
            getMainPanel().setVisible(true);

            // Re-adds the button strip, which setTemporaryViewLayout may have removed; adding a
            // component that is already a child only moves it.
            add(getButtonPanel(), buttonsGbc);
            if (perspective.getSearchInterface() != null) {
                getSearchPanel().setVisible(true);
            }
        }
    }

    public void addViewLayout(ViewLayout layout)
    {
        if (layout != null) {
            // Viewer sessions never show the add button. Otherwise it is taken out and put back
            // after the new button, so it stays the last entry.
            if (!Session.isViewer()) {
                getButtonPanel().remove(addLayoutButton);
            }

            // Adding a layout that is already present replaces its button. If it was the selected
            // one, removeLayout first switches to the first remaining layout, or to none.
            removeLayout(layout);

            ViewLayoutToggleButton button = new ViewLayoutToggleButton(new ChangeLayoutAction(layout));

            // The perspective's fixed layout gets no context menu, so it cannot be renamed or
            // closed from its button.
            if (layout != perspective.getFixedLayout()) {
                JPopupMenu popupMenu = new SafPopupMenu();
                popupMenu.add(new AddLayoutAction(true));
                popupMenu.add(new RenameLayoutAction(layout));
                popupMenu.add(new CloseLayoutAction(layout));

                button.addMouseListener(new PopupMenuListener() {
                    @Override
                    public void showPopup(MouseEvent e)
                    {
                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                });
            }
            layoutButtonGroup.add(button);
            layoutMap.put(layout, button);

            getButtonPanel().add(button);
            getButtonPanel().revalidate();
            getButtonPanel().repaint();

            if (!Session.isViewer()) {
                getButtonPanel().add(addLayoutButton);
            }
        }
    }

    /**
     * Compares names ignoring case and returns the first match in button order; name must not be
     * null.
     */
    public ViewLayout getLayout(String name)
    {
        for (ViewLayout layout : getViewLayouts()) {
            if (name.equalsIgnoreCase(layout.getName())) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Passing the already selected layout changes nothing but still triggers the next tip callout.
     * A non-null layout without a button is ignored.
     */
    public void setSelectedLayout(ViewLayout layout)
    {
        if (layout != perspective.selectedLayout) {
            // Must run while perspective.selectedLayout still names the outgoing layout, because
            // that is where the current arrangement is written.
            storeCurrentViewLayout();
            ViewLayout oldLayout = perspective.selectedLayout;
            if (layout == null) {
                perspective.selectedLayout = null;
                updateLayout(oldLayout, perspective.selectedLayout);
            } else if (layoutMap.get(layout) != null) {
                ViewLayoutToggleButton button = layoutMap.get(layout);
                // Selecting through the group deselects the other layout buttons, so the strip
                // matches the new selection even when the call comes from code rather than a
                // click.
                layoutButtonGroup.setSelected(button.getModel(), true);
                perspective.selectedLayout = layout;
                updateLayout(oldLayout, perspective.selectedLayout);
            }
        }

        TipManager.showNextCallout();
    }

    public ViewLayout getSelectedLayout()
    {
        return perspective.selectedLayout;
    }

    /**
     * The selection itself is left unchanged, so getSelectedLayout and isViewVisible still report
     * the selected layout while the temporary one is shown. Layout switching is hidden by removing
     * the button strip and hiding the search panel.
     */
    public void setTemporaryViewLayout(ViewLayout layout)
    {
        if (layout != null) {
            storeCurrentViewLayout();
            temporaryLayout = layout;
            remove(getButtonPanel());
            if (perspective.getSearchInterface() != null) {
                getSearchPanel().setVisible(false);
            }
            // View events are computed against the selected layout, even if another temporary
            // layout was already showing.
            updateLayout(perspective.selectedLayout, layout);

            getMainPanel().setBorder(null);
        }
    }

    public void restoreViewLayout()
    {
        // Does nothing unless a temporary layout is showing. The selected layout is rebuilt from
        // the element saved just before the temporary one replaced it.
        if (isTemporaryViewLayout()) {
            ViewLayout oldLayout = temporaryLayout;
            temporaryLayout = null;
            add(getButtonPanel(), buttonsGbc);
            if (perspective.getSearchInterface() != null) {
                getSearchPanel().setVisible(true);
            }
            updateLayout(oldLayout, perspective.selectedLayout);
        }
    }

    public boolean isTemporaryViewLayout()
    {
        return temporaryLayout != null;
    }

    public boolean isEmpty()
    {
        // True when nothing is in the main panel, for example before any layout has been applied
        // or when the applied layout's element had neither a split nor a known view.
        return getMainPanel().getComponentCount() == 0;
    }

    /**
     * Highlights the ViewPanel of the given view so that it can be easily found. Reveals the view if it is
     * not visible at the moment.
     */
    public void showView(IView view)
    {
        // Disabled views are ignored. A view panel not yet inside a ViewPane gets a new docked,
        // non-maximized pane to hold it.
        if (view.isEnabled()) {
            ViewPanel viewPanel = view.getViewPanel();
            Container parent = viewPanel.getParent();
            ViewPane viewPane = null;
            if (parent instanceof ViewPane) {
                viewPane = (ViewPane)parent;
            }
            if (viewPane == null) {
                viewPane = new ViewPane(view, true /*isDocked*/, false /*isMaximized*/);
            }
            // A hidden view is revealed as undocked and not maximized. A visible view flashes
            // instead.
            if (!viewPanel.isShowing()) {
                viewPane.setViewState(false, false);
            } else if (viewPanel.getBorder() != VIEW_FLASHING_BORDER) {
                final Border oldBorder = viewPanel.getBorder();
                viewPanel.setBorder(VIEW_FLASHING_BORDER);
                // A one-shot Swing timer puts the previous border back after 1000 ms, on the event
                // thread.
                javax.swing.Timer timer = new javax.swing.Timer(1000, e -> viewPanel.setBorder(oldBorder));
                timer.setRepeats(false);
                timer.start();
            }
            viewPane.requestFocus();
        }
    }

    /**
     * Shows the given view docked or undocked/maximized.
     *
     * @param docked {@code true} to dock the view,
     * {@code false} to undock it.
     */
    public void showView(IView view, boolean docked, boolean maximized)
    {
        if (view.isEnabled()) {
            if (docked || maximized) {
                // Docking or maximizing first leaves any temporary layout, so the view is placed
                // into the selected layout's arrangement.
                restoreViewLayout();
            }

            ViewPanel viewPanel = view.getViewPanel();
            Container parent = viewPanel.getParent();
            ViewPane viewPane = null;
            if (parent instanceof ViewPane) {
                viewPane = (ViewPane)parent;
            }
            if (viewPane == null) {
                viewPane = new ViewPane(view, true /*isDocked*/, false /*isMaximized*/);
            }
            viewPane.setViewState(docked, maximized);
        }
    }

    /**
     * Returns the ViewSplitPane of mainPanel, if there is one. Otherwise a new one is added to the main
     * panel and the added pane is returned.
     */
    ViewSplitPane getRootSplit()
    {
        // The cast requires that the main panel's first child is a ViewSplitPane whenever the
        // panel is not empty.
        ViewSplitPane viewSplitPane = null;
        if (getMainPanel().getComponentCount() > 0) {
            // Use the current split pane
            viewSplitPane = (ViewSplitPane)getMainPanel().getComponent(0);
        } else {
            // Add a split pane to the main panel
            viewSplitPane = new ViewSplitPane(0);
            getMainPanel().add(viewSplitPane, BorderLayout.CENTER);
            getMainPanel().revalidate();
            getMainPanel().repaint();
        }
        return viewSplitPane;
    }

    public void storeCurrentViewLayout()
    {
        // Skipped with no selection, and while a temporary layout is shown, so only arrangements
        // of selected layouts are saved.
        if (perspective.selectedLayout != null && temporaryLayout == null) {
            Element viewLayoutElement = new Element("layout");

            if (getMainPanel().getComponentCount() > 0) {
                Component component = getMainPanel().getComponent(0);
                if (component instanceof PersistentComponent) {
                    PersistentComponent persistentComponent = (PersistentComponent)component;
                    Element xmlElement = persistentComponent.getElement();
                    viewLayoutElement.addContent(xmlElement);
                }
            }

            // Undocked views live in windows owned by the main frame. Only visible ViewPaneWindows
            // whose view belongs to this perspective are saved, so windows of other perspectives
            // stay out of this layout.
            Window[] ownedWindows = Application.getApplication().getFrame().getOwnedWindows();
            HashSet<IView> views = new HashSet<IView>(Arrays.asList(perspective.getViews()));
            for (int i = 0; i < ownedWindows.length; i++) {
                if (ownedWindows[i] instanceof ViewPaneWindow && ownedWindows[i].isVisible()) {
                    ViewPaneWindow viewPaneWindow = (ViewPaneWindow)ownedWindows[i];
                    if (views.contains(viewPaneWindow.getViewPane().getView())) {
                        PersistentComponent persistentComponent =
                            (PersistentComponent)ownedWindows[i];
                        Element xmlElement = persistentComponent.getElement();
                        viewLayoutElement.addContent(xmlElement);
                    }
                }
            }

            // Replaces the layout's saved element as a whole. updateLayout later reads its split,
            // view and window children back.
            perspective.selectedLayout.setElement(viewLayoutElement);
        }
    }

    public void removeLayout(ViewLayout layout)
    {
        if (layout != null && layoutMap.get(layout) != null) {
            ViewLayoutToggleButton button = layoutMap.get(layout);
            layoutButtonGroup.remove(button);
            layoutMap.remove(layout);
            getButtonPanel().remove(button);
            getButtonPanel().revalidate();
            getButtonPanel().repaint();
            // Reached when the removed layout was the selected one. The next selection is the
            // first remaining layout in insertion order, or none when the map is empty.
            if (layoutMap.get(perspective.selectedLayout) == null) {
                // Current layout removed
                if (layoutMap.isEmpty()) {
                    // There are no layouts left
                    setSelectedLayout(null);
                } else {
                    // Change to the next layout
                    setSelectedLayout(layoutMap.keySet().iterator().next());
                }
            }
        }
    }

    /**
     * Created lazily from the perspective's toolbar; callers check getSearchInterface first, as
     * addPanels does.
     */
    protected JComponent getSearchPanel()
    {
        if (searchPanel == null) {
            searchPanel = perspective.getToolBar();
            searchPanel.setBorder(BorderFactory.createEmptyBorder(
                Theme.getPadding(), Theme.getViewPadding(), Theme.getPadding(), Theme.getViewPadding()));
        }
        return searchPanel;
    }

    /**
     * Returns the panel containing the toolbar of the focused view.
     */
    protected JComponent getToolbarPanel()
    {
        // The panel exists even when the perspective has no view toolbar; the bottom divider line
        // is drawn only when there is one.
        if (toolbarPanel == null) {
            toolbarPanel = new JPanel(new BorderLayout());
            JComponent toolBar = perspective.getViewToolBar();
            if (toolBar != null) {
                toolbarPanel.add(toolBar, BorderLayout.CENTER);
                toolbarPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.VIEW_BORDER_COLOR));
            }
        }
        return toolbarPanel;
    }

    /**
     * Returns the panel containing the view layout buttons.
     */
    protected JComponent getButtonPanel()
    {
        // A non-floating JToolBar named after the perspective, so the layout buttons stay fixed in
        // row 0.
        if (buttonPanel == null) {
            JToolBar toolBar = new JToolBar(perspective.getName());
            toolBar.setFloatable(false);
            toolBar.setRollover(false);
            toolBar.setOpaque(true);
            toolBar.setBackground(Theme.LAYOUT_PANEL_COLOR);
            toolBar.setBorder(BorderFactory.createEmptyBorder(
                Theme.getPadding(), Theme.getViewPadding(), Theme.getPadding(), Theme.getViewPadding()));
            buttonPanel = toolBar;
        }
        return buttonPanel;
    }

    /**
     * Returns the panel where the actual layouts are shown.
     */
    protected JComponent getMainPanel()
    {
        if (mainPanel == null) {
            mainPanel = new JPanel(new BorderLayout());
            mainPanel.setOpaque(false);
        }
        return mainPanel;
    }

    /**
     * Identifies a progress dialog by its content pane holding exactly one component whose class
     * name ends with ProgressOptionPane. Class.toString returns "class " plus the full name, so
     * the suffix test still works.
     */
    private static boolean isProgressMonitorDialog(Window window)
    {
        if (window instanceof JDialog) {
            JDialog dialog = (JDialog)window;
            Container contentPane = dialog.getContentPane();
            if (contentPane != null && contentPane.getComponentCount() == 1) {
                String className = contentPane.getComponent(0).getClass().toString();
                return className.endsWith("ProgressOptionPane");
            }
        }
        return false;
    }

    /**
     * Checks only whether the view's id is listed by the selected layout, not whether the view is
     * on screen. A temporary layout and a null selection are treated the same way.
     */
    public boolean isViewVisible(IView view)
    {
        String targetViewId = view.getUniqueId();
        ViewLayout selectedLayout = getSelectedLayout();
        if (selectedLayout != null) {
            for (String id : selectedLayout.getViewIds()) {
                if (targetViewId.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Add this runnable to some data structure to be run when the view is visible.
     */
    public void runWhenViewIsVisible(Runnable r, IView view)
    {
        // Runs at once, on the caller's thread, when the view is already in the selected layout.
        // Otherwise the callback is queued under the view's id; a callback equal to one already
        // queued is not added twice.
        if (isViewVisible(view)) {
            r.run();
        } else {
            List<Runnable> list = viewIdToRunnableMap.get(view.getUniqueId());
            if (list == null) {
                list = new ArrayList<Runnable>(1);
                viewIdToRunnableMap.put(view.getUniqueId(), list);
            }
            if (!list.contains(r)) {
                list.add(r);
            }
        }
    }

    /**
     * Clears the current set of view runnables.
     */
    public void clearViewRunnables()
    {
        viewIdToRunnableMap.clear();
    }

    public void updateLayout(ViewLayout oldLayout, ViewLayout newLayout)
    {
        // Everything in the main panel is removed and every visible owned window is hidden.
        // Progress dialogs and FixedWindow instances are left open, so an operation in progress
        // stays visible across the switch.
        getMainPanel().removeAll();

        Window[] ownedWindows = Application.getApplication().getFrame().getOwnedWindows();
        for (int i = 0; i < ownedWindows.length; i++) {
            if (ownedWindows[i].isVisible() && !isProgressMonitorDialog(ownedWindows[i])) {
                if (!(ownedWindows[i] instanceof FixedWindow)) {
                    ownedWindows[i].setVisible(false);
                }
            }
        }

        // A null new layout, or one without a saved element, leaves the main panel empty while
        // events and toolbar updates still run.
        if (newLayout != null) {
            Element element = newLayout.getElement();
            if (element != null) {
                Element splitElement = element.getChild("split");
                if (splitElement != null) {
                    // A split child rebuilds nested split panes. A view child rebuilds a single
                    // docked, maximized view. If both exist, both are added at CENTER, and
                    // BorderLayout lays out only the later one.
                    getMainPanel().add(new ViewSplitPane(perspective, splitElement), BorderLayout.CENTER);
                }
                Element viewElement = element.getChild("view");
                if (viewElement != null) {
                    // A view without a uniqueId attribute is looked up as "undefined"; the window
                    // is skipped when the perspective returns no view for the id.
                    String viewId = viewElement.getAttributeValue("uniqueId", "undefined");
                    IView view = perspective.getView(viewId);
                    if (view != null) {
                        ViewPane viewPane = new ViewPane(view, true, true);
                        getMainPanel().add(viewPane, BorderLayout.CENTER);
                    }
                }

                List<?> children = element.getChildren("window");
                Iterator<?> iter = children.iterator();
                while (iter.hasNext()) {
                    Element windowElement = (Element)iter.next();
                    Element child = windowElement.getChild("view");
                    if (child != null) {
                        String viewId = child.getAttributeValue("uniqueId", "undefined");
                        IView view = perspective.getView(viewId);
                        if (view != null) {
                            ViewPane viewPane = new ViewPane(view, false, false);
                            ViewPaneWindow window = new ViewPaneWindow(
                                Application.getApplication().getFrame(), viewPane);
                            // Position and size come from the saved window element before the
                            // window is shown.
                            window.setLocationAndSize(windowElement);
                            window.setVisible(true);
                            // Views that switch components when undocked get an explicit undocked
                            // view state after their window is visible.
                            if (view instanceof UndockedViewComponentSwitcher) {
                                viewPane.setViewState(false, false);
                            }
                        }
                    }
                }
            }
        }

        // Runs after the panes are rebuilt, so listeners of shown views find their components
        // already in place.
        fireViewStateChanges(oldLayout, newLayout);

        perspective.updateToolbar();
        // The focused-view toolbar is hidden while the perspective's fixed layout is displayed.
        getToolbarPanel().setVisible(perspective.getFixedLayout() != newLayout);
        // Uses the selected layout, not newLayout. While a temporary layout is shown, callbacks
        // run for views of the selected layout.
        runViewRunnables();
        revalidate();
        repaint();
    }

    /**
     * Sends events only for the difference between the two layouts. With old ids {a, b} and new
     * ids {b, c}, a gets VIEW_HIDDEN, c gets VIEW_SHOWN and b gets nothing. All hidden events are
     * sent before any shown event, and order within each group follows HashSet iteration.
     */
    private void fireViewStateChanges(ViewLayout oldLayout, ViewLayout newLayout)
    {
        List<String> oldViewIds;
        if (oldLayout != null) {
            oldViewIds = Arrays.asList(oldLayout.getViewIds());
        } else {
            oldViewIds = Collections.emptyList();
        }

        List<String> newViewIds;
        if (newLayout != null) {
            newViewIds = Arrays.asList(newLayout.getViewIds());
        } else {
            newViewIds = Collections.emptyList();
        }

        HashSet<String> hidden = new HashSet<String>(oldViewIds);
        HashSet<String> shown = new HashSet<String>(newViewIds);
        hidden.removeAll(newViewIds);
        shown.removeAll(oldViewIds);
        for (String id : hidden) {
            IView view = perspective.getView(id);
            if (view != null) {
                view.fireViewStateChangedEvent(
                    new ViewStateChangedEvent(this, view, ViewStateChangedEventTypes.VIEW_HIDDEN));
            }
        }
        for (String id : shown) {
            IView view = perspective.getView(id);
            if (view != null) {
                view.fireViewStateChangedEvent(
                    new ViewStateChangedEvent(this, view, ViewStateChangedEventTypes.VIEW_SHOWN));
            }
        }
    }

    /**
     * Each queued list for an id in the selected layout runs in insertion order and is then
     * dropped, so a callback runs once per registration.
     */
    private void runViewRunnables()
    {
        ViewLayout selectedLayout = getSelectedLayout();
        if (selectedLayout != null) {
            for (String id : selectedLayout.getViewIds()) {
                List<Runnable> list = viewIdToRunnableMap.get(id);
                if (list != null) {
                    for (Runnable r : list) {
                        r.run();
                    }
                }
                viewIdToRunnableMap.remove(id);
            }
        }
    }

    /**
     * A toggle button to the ButtonGroup for view layouts.
     */
    private final class ViewLayoutToggleButton extends JToggleButton
    {
        private static final long serialVersionUID = 1L;

        private final JLabel label = new JLabel();

        private boolean isHovered = false;

        /**
         * Sharing the toggle action's button model keeps the button's selected state in step with
         * the action.
         */
        private ViewLayoutToggleButton(AbstractAction action)
        {
            super(action);
            if (action instanceof AbstractToggleAction) {
                AbstractToggleAction toggleAction = (AbstractToggleAction)action;
                setModel(toggleAction.getButtonModel());
            }

            // Compact layouts draw no selection dot in paint, and use the wider left padding
            // instead.
            Border border = Theme.isCompactLayout() ? BUTTON_COMPACT_BORDER : BUTTON_BORDER;

            // The add button's "+" uses a 14-point version of the layout font and the raised
            // add-button border.
            if (action instanceof AddLayoutAction) {
                label.setFont(Theme.LAYOUT_FONT.deriveFont(14.0f));
                label.setBorder(ADD_BUTTON_BORDER);
            } else {
                label.setFont(Theme.LAYOUT_FONT);
                label.setBorder(border);
            }
            label.setOpaque(false);
            label.setIcon((Icon)action.getValue(Action.SMALL_ICON));
            setFont(Theme.LAYOUT_FONT);
            setBorder(border);
            setBorderPainted(false);
            setFocusPainted(false);
            setOpaque(false);
            addMouseListener(new LayoutMouseListener());
        }

        @Override
        public void setText(String text)
        {
            // Button text is always stored in upper case; paint applies the same to the label.
            super.setText(text != null ? text.toUpperCase() : null);
        }

        private void setHovered(boolean isHovered)
        {
            this.isHovered = isHovered;
            repaint();
        }

        /**
         * Paints only the off-screen label, never the button's own look. The label is sized to the
         * button, and its color reflects selection and hover.
         */
        @Override
        public void paint(Graphics g)
        {
            Graphics2D g2 = (Graphics2D)g;

            String text = getText();
            label.setText(text != null ? text.toUpperCase() : null);

            label.setSize(getSize());
            boolean isSelected = false;
            // Only layout buttons, whose actions are toggle actions, can appear selected; the add
            // button never does.
            if (getAction() instanceof AbstractToggleAction) {
                isSelected = isSelected();
            }
            if (isSelected) {
                label.setForeground(Theme.SELECTED_LAYOUT_COLOR);
                g.setColor(label.getForeground());

                if (!Theme.isCompactLayout()) {
                    int r = 4;
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    // Draws a 4-pixel dot centered horizontally 10 pixels above the bottom edge.
                    // For an 80 by 30 button the dot's box starts at x 38, y 20.
                    g.fillOval(getWidth() / 2 - r / 2, getHeight() - 10, r, r);

                }
            } else {
                label.setForeground(isHovered ? Theme.UNSELECTED_LAYOUT_COLOR.brighter() : Theme.UNSELECTED_LAYOUT_COLOR);
            }

            // A button without text shows "+". The add button's action sets its name to a single
            // space, so its label shows only the drawn icon.
            if (getText() == null) {
                label.setText("+");
            }
            label.paint(g);
        }
    }

    /**
     * A listener for hovering the layout buttons
     */
    private final class LayoutMouseListener extends MouseAdapter
    {
        @Override
        public void mouseEntered(MouseEvent e)
        {
            mouseHower(e, true);
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            mouseHower(e, false);
        }

        /**
         * @param hover {@code true} indicates starting hovering, {@code false} ending hovering.
         */
        private void mouseHower(MouseEvent e, boolean hover)
        {
            // Only ViewLayoutToggleButton sources change hover state; other components using this
            // listener are ignored.
            Object source = e.getSource();
            if (source instanceof ViewLayoutToggleButton) {
                ViewLayoutToggleButton button = (ViewLayoutToggleButton)source;
                button.setHovered(hover);
            }
        }
    }

    /**
     * AbstractAction for removing a view layout.
     */
    private final class CloseLayoutAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        private final ViewLayout viewLayout;

        public CloseLayoutAction(ViewLayout layout)
        {
            super("CloseLayoutAction.NAME", "CloseLayoutAction.SHORT_DESCRIPTION", "CloseLayoutAction.SMALL_ICON",
                Application.getResources(), 1);
            viewLayout = layout;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The layout's display name fills the {0} placeholder of the confirmation text.
            Object[] args = { viewLayout.getDisplayName() };
            String title = (String)getValue(Action.NAME);
            String message = MessageFormat.format(
                Application.getResources().getString("CloseLayoutAction.ARE_YOU_SURE"), args);
            // The layout is removed only when the user confirms with OK; Cancel or closing the
            // dialog keeps it.
            if (JOptionPane.showConfirmDialog(
                PerspectivePanel.this, message, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                removeLayout(viewLayout);
            }
        }
    }

    /**
     * AbstractAction for renaming a view layout.
     */
    private final class RenameLayoutAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        private final ViewLayout viewLayout;

        public RenameLayoutAction(ViewLayout layout)
        {
            super("RenameLayoutAction", Application.getResources(), 1);
            viewLayout = layout;
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            String args = viewLayout.getDisplayName();
            String message = Application.getResources().getString("RenameLayoutAction.Title");

            // The input dialog is prefilled with the current display name. Cancel returns null,
            // which leaves the name unchanged, as does an unchanged entry.
            String newName =
                (String)JOptionPane.showInputDialog(PerspectivePanel.this, " ", message /*Title*/,
                    JOptionPane.QUESTION_MESSAGE, null, null, args);
            if (newName != null && !newName.equals(args)) {
                // Surrounding blanks are stripped and a blank-only name is ignored. A name equal
                // to any existing layout's display name brings up a warning, and nothing is
                // renamed.
                newName = newName.trim();
                if (newName.length() > 0) {
                    Vector<ViewLayout> currentLayouts =
                        perspective.getPerspectivePanel().getViewLayouts();
                    for (ViewLayout viewLayout : currentLayouts) {
                        if (newName.equals(viewLayout.getDisplayName())) {
                            Object[] value = { newName };
                            String existMessage = MessageFormat.format(
                                Application.getResources().getString("PerspectivePanel.Duplicate_Layout"),
                                value);
                            JOptionPane.showMessageDialog(PerspectivePanel.this, existMessage, "",
                                JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                    // This refers to the action's own layout field; the loop variable with the
                    // same name exists only inside the loop.
                    viewLayout.setDisplayName(newName);
                }
            }
        }
    }

    /**
     * AbstractAction for viewing a specific view layout.
     */
    private final class ChangeLayoutAction extends AbstractToggleAction implements PropertyChangeListener
    {
        private static final long serialVersionUID = 1L;
        private final ViewLayout viewLayout;

        public ChangeLayoutAction(ViewLayout layout)
        {
            super(layout.getIcon(), null);
            putValue(NAME, layout.getDisplayName());
            putValue(SMALL_ICON, layout.getIcon());
            viewLayout = layout;
            layout.addPropertyChangedListener(this);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Clicking a layout button routes through setSelectedLayout, so the current
            // arrangement is saved before the switch.
            PerspectivePanel.this.setSelectedLayout(viewLayout);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
        }

        /**
         * Any property change of the layout copies its new value into NAME, which updates the
         * button text after a rename.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Mirror the event by copying the value to the display name.
            putValue(NAME, evt.getNewValue());
        }
    }

    /**
     * AbstractAction for adding a new layout.
     */
    private final class AddLayoutAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * With showName false the action has a blank name and a drawn 16 by 16 plus icon, as used
         * by the strip's add button. The context-menu variant keeps its resource name.
         */
        private AddLayoutAction(boolean showName) {
            super("AddLayoutAction", Application.getResources(), 1);

            if (!showName) {
                putValue(NAME, " ");
                putValue(SMALL_ICON, new Icon() {
                    @Override
                    public int getIconHeight()
                    {
                        return 16;
                    }

                    @Override
                    public int getIconWidth()
                    {
                        return 16;
                    }

                    @Override
                    public void paintIcon(Component c, Graphics g, int x, int y)
                    {
                        // A vertical stroke at x 8 from y 5 to 13 and a horizontal stroke at y 9
                        // from x 4 to 12 cross at (8, 9) inside the 16-pixel box.
                        g.drawLine(x + 8, y + 5, x + 8, y + 13);
                        g.drawLine(x + 4, y + 9, x + 12, y + 9);
                    }
                });
            }

            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Layout creation is delegated to the perspective's own new-layout action, called with
            // a null event.
            perspective.getNewLayoutAction().actionPerformed(null);
        }
    }
    /**
     * Switch to layout containing specific view
     *
     * @param targetViewId the view to look for, first in the selected layout, then in the other layouts
     * @return {@code true} if the view is in the selected layout or a layout containing it was selected,
     * {@code false} otherwise
     */
    public boolean switchToLayoutContainingView(String targetViewId, boolean isSettingsAction)
    {
        // Equivalent to "not a settings action, or a model is loaded"; settings actions without a
        // loaded model always return false.
        if (ProductModelHandlingPlugin.getInstance().isModel() && isSettingsAction
            || !isSettingsAction) {
            // Saves the current arrangement first, so switching away loses no changes.
            storeCurrentViewLayout();

            Vector<ViewLayout> layouts = getViewLayouts();
            ViewLayout selectedLayout = getSelectedLayout();
            if (selectedLayout != null) {
                String[] selectedIds = selectedLayout.getViewIds();
                for (String id : selectedIds) {
                    // When the view is already in the selected layout, nothing is switched.
                    if (targetViewId.equals(id)) {
                        return true;
                    }
                }
            }

            // Otherwise the first layout in button order that lists the view is selected.
            for (ViewLayout layout : layouts) {
                String[] ids = layout.getViewIds();
                for (String id : ids) {
                    if (targetViewId.equals(id)) {
                        setSelectedLayout(layout);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Restores the default layouts for the given {@link Perspective}.
     * If there is a selected layout, it will remain selected if it is still available.
     *
     * @param perspective the {@code Perspective} whose default layouts to restore
     */
    public static void restoreToDefaultLayouts(Perspective perspective)
    {
        PerspectivePanel panel = perspective.getPerspectivePanel();
        ViewLayout selectedLayout = panel.getSelectedLayout();
        // The selection is captured before the defaults are restored. If some restored layout has
        // the same name, the previously selected object is passed to setSelectedLayout, which
        // ignores it unless that object still has a button.
        perspective.restoreDefaultLayouts();
        if (selectedLayout != null) {
            for (ViewLayout viewLayout : panel.getViewLayouts()) {
                if (viewLayout.getName().equals(selectedLayout.getName())) {
                    panel.setSelectedLayout(selectedLayout);
                    break;
                }
            }
        }
    }
}
