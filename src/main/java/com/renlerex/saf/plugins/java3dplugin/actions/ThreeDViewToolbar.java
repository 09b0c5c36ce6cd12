/*
 * Builds the 3D view's toolbar panel and the entries of its right-click popup menu. The
 * constructor creates every action, groups them into arrays, and collects most of them in
 * allActions. That list is used to put accelerators in tooltips, to bind keys in mapActions, and
 * to enable or disable actions in setEnabled. Behavior toggle actions are created with one of
 * three BehaviorActionGroups (overlay, navigation, tools). Each group's selected listener is the
 * active mode, which the getters read and the setters change by firing the matching action. The
 * visible-to-selection actions pass the set of shown, unclipped components to the selection
 * plugin.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SCeiling;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SStair;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.sae.ui.ComboButtonBar;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.SafMenu;
import com.renlerex.saf.core.SearchInterface;
import com.renlerex.saf.core.ui.SearchField;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.checkingplugin.actions.ShowIssueComponents;
import com.renlerex.saf.plugins.java3dplugin.Engine;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.behaviors.BehaviorEventListener;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.selectionplugin.actions.AddToSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.RemoveFromSelectionAction;
import com.renlerex.saf.plugins.selectionplugin.actions.SetToSelectionAction;
import com.renlerex.sai.pmi.IComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Toolbar actions for the 3D perspective.
 */
public final class ThreeDViewToolbar extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds pan, rotate, walk and game, in that order. It feeds the navigation combo bar and is
     * the list that setActiveNavigationAction searches by exact class.
     */
    private final Action[] navigationActions;
    private final Action[] pointingActions;
    /**
     * These are separate instances from the toolbar's pointing actions and are built without a
     * group argument. Each is given the popup's mouse event before it is added to the context
     * menu.
     */
    private final BehaviorToggleAction[] behaviorPopupActions;
    private final Action[] visualizationActions;
    private final Action[] zoomActions;
    private final Action[] setViewPointActions;
    private final Action[] toggleVisibilityActions;
    private final Action[] miscActions;
    private final Action[] selectionActions;
    private final Action[] editActions;
    /**
     * Order matters here: index 1, the paint-with-current-color action, is the paint bar's initial
     * selection.
     */
    private final Action[] paintActions;

    private final CameraModeAction cameraModeAction;
    private final ZoomExtentsAction zoomExtentsAction;
    private final ZoomToComponentAction zoomToComponentAction;
    private final CopySnapshotToClipboardAction snapshotToClipboardAction;
    private final ExportImageAction exportImageAction;
    private final VisualizeInsertionPointAction visualizeInsertionPointAction;
    private final VisualizeInsertionPointAction visualizeOriginPointAction;
    private final DimensionAction dimensionAction;

    /**
     * Combines the action arrays plus the camera mode action, so tooltip accelerators, key mapping
     * and setEnabled act on all of them. The selection actions are not in this list, so setEnabled
     * does not touch them. Entries are checked for null before use.
     */
    private final Vector<Action> allActions = new Vector<Action>();

    /**
     * Ordered overlay, tools, navigation, and returned as-is by getBehaviorActionGroups.
     */
    private final BehaviorActionGroup[] behaviorActionGroups;
    private final BehaviorActionGroup overlayGroup;
    private final BehaviorActionGroup navGroup;
    private final BehaviorActionGroup toolGroup;

    private final DefaultViewToolBar viewToolBar;

    private final ThreeDView view;

    /**
     * Assigned in the constructor; it stays null only before construction finishes.
     */
    private MarkupAction markupAction = null;

    /**
     * Constructor.
     */
    public ThreeDViewToolbar(ThreeDView view)
    {
        // The toolbar is created first because the edit buttons and combo bars below are added to
        // it and borrow its button border.
        viewToolBar = new ToolbarWithThemeIconSize("3D");
        this.view = view;

        viewToolBar.setFocusable(false);
        viewToolBar.setOpaque(false);
        viewToolBar.setThemeSupport(true);
        viewToolBar.setFloatable(false);
        viewToolBar.setRollover(false);

        // In compact layout the panel gets top and bottom padding from the theme, and no
        // horizontal padding.
        if (Theme.isCompactLayout()) {
            setBorder(BorderFactory.createEmptyBorder(Theme.getPadding(), 0, Theme.getPadding(), 0));
        }

        // The groups must exist before the behavior actions, because each of those actions takes
        // its group in its constructor.
        overlayGroup = new BehaviorActionGroup("Overlay");
        navGroup = new BehaviorActionGroup("Navigation");
        toolGroup = new BehaviorActionGroup("Tools");
        behaviorActionGroups = new BehaviorActionGroup[] {
            overlayGroup, toolGroup, navGroup };

        BehaviorToggleAction panAction = new PanAction(view, navGroup);
        BehaviorToggleAction rotateAction = new RotateAction(view, navGroup);
        BehaviorToggleAction walkAction = new WalkAction(view, navGroup);
        BehaviorToggleAction gameAction = new GameAction(view, navGroup);

        // Rotate is the initial navigation mode. This matches
        // navTool.setSelectedAction(rotateAction) further down, so the group state and the button
        // agree.
        navGroup.setSelectedListener(rotateAction);

        BehaviorToggleAction showComponentPropertiesAction =
            new ShowComponentPropertiesAction(view, toolGroup);
        BehaviorToggleAction selectComponentAction =
            new SelectComponentAction(view, toolGroup);
        BehaviorToggleAction hideComponentAction =
            new HideComponentAction(view, toolGroup);
        markupAction = new MarkupAction(view, toolGroup);
        dimensionAction = new DimensionAction(view, toolGroup);
        BehaviorToggleAction clipAction = new ClipAction(view, toolGroup);
        BehaviorToggleAction makeComponentTransparentAction = new MakeComponentTransparentAction(
            view, toolGroup);

        // The component-properties tool is the initial pointing mode, matching the selection made
        // later on pointingTool.
        toolGroup.setSelectedListener(showComponentPropertiesAction);

        PaintSelectedAction paintSelected = new PaintSelectedAction(view);
        Action paintWithCurrentColorAction = new PaintWithColorAction(view, false);
        Action removePaintFromSelectedAction = new RemovePaintAction(view, true);
        Action removePaintFromVisibleAction = new RemovePaintAction(view, false);
        // The array position of each paint action is significant. setSelectedAction(1) on the
        // paint bar picks paintWithCurrentColorAction.
        paintActions = new Action[] { paintSelected, paintWithCurrentColorAction,
            removePaintFromSelectedAction, removePaintFromVisibleAction };

        Action showAllAction = new ShowAllAction(view);
        Action showNonSelectedTransparentAction = new ShowNonSelectedTransparentAction(view);
        Action showSelectedAction = new ShowSelectedAction(view);

        cameraModeAction = new CameraModeAction(view);
        zoomExtentsAction = new ZoomExtentsAction(view);
        zoomToComponentAction = new ZoomToComponentAction(view);
        snapshotToClipboardAction = new CopySnapshotToClipboardAction(view);
        exportImageAction = new ExportImageAction(view);
        visualizeInsertionPointAction = new VisualizeInsertionPointAction(view, false);
        visualizeOriginPointAction = new VisualizeInsertionPointAction(view, true);
        Action zoomPlusAction = new ZoomPlusAction(view);
        Action zoomMinusAction = new ZoomMinusAction(view);
        Action zoomSelectedAction = new ZoomSelectedAction(view);
        ShowFootprintsAction footprintAction = new ShowFootprintsAction(view);
        ShowNavigationMapAction navigationAction =
            new ShowNavigationMapAction(view, overlayGroup);

        // The navigation map overlay is the overlay group's initial selected listener.
        overlayGroup.setSelectedListener(navigationAction);

        miscActions = new Action[] {
            footprintAction,
            navigationAction,
            zoomToComponentAction,
            snapshotToClipboardAction,
            exportImageAction };

        // One visibility toggle per construction entity class, each with its own key code. The
        // visibility bar gets no initial selected action.
        toggleVisibilityActions = new Action[] {
            new ToggleVisibilityAction(view, SSpace.class, KeyEvent.VK_S),
            new ToggleVisibilityAction(view, SWall.class, KeyEvent.VK_W),
            new ToggleVisibilityAction(view, SSlab.class, KeyEvent.VK_L),
            new ToggleVisibilityAction(view, SCeiling.class, KeyEvent.VK_C),
            new ToggleVisibilityAction(view, SRoof.class, KeyEvent.VK_R),
            new ToggleVisibilityAction(view, SDoor.class, KeyEvent.VK_D),
            new ToggleVisibilityAction(view, SWindow.class, KeyEvent.VK_I),
            new ToggleVisibilityAction(view, SBeam.class, KeyEvent.VK_B),
            new ToggleVisibilityAction(view, SColumn.class, KeyEvent.VK_O),
            new ToggleVisibilityAction(view, SStair.class, KeyEvent.VK_T)
        };

        // Undo and redo come from the view itself. The same instances are added again to the popup
        // menu in addMenuTopActions.
        editActions = new Action[] {
            view.getUndoAction(),
            view.getRedoAction()
        };

        navigationActions = new Action[] { panAction, rotateAction, walkAction, gameAction };
        pointingActions = new Action[] {
            showComponentPropertiesAction, selectComponentAction,
            hideComponentAction, markupAction, dimensionAction, clipAction, makeComponentTransparentAction };
        behaviorPopupActions = new BehaviorToggleAction[] {
            new ShowComponentPropertiesAction(view),
            new SelectComponentAction(view),
            new HideComponentAction(view),
            new MakeComponentTransparentAction(view),
            new ClipAction(view)
        };

        // The separator sits at index 6, so indices 0 to 5 are the six axis views and 7 to 10 are
        // the corner views. For example, index 8 is TOP_FRONT_RIGHT, which is the one selected
        // initially below.
        setViewPointActions = new Action[] {
            new SetViewPointAction(view, SetViewPointAction.TOP, KeyEvent.VK_NUMPAD5),
            new SetViewPointAction(view, SetViewPointAction.BOTTOM, KeyEvent.VK_NUMPAD0),
            new SetViewPointAction(view, SetViewPointAction.LEFT, KeyEvent.VK_NUMPAD6),
            new SetViewPointAction(view, SetViewPointAction.RIGHT, KeyEvent.VK_NUMPAD4),
            new SetViewPointAction(view, SetViewPointAction.FRONT, KeyEvent.VK_NUMPAD8),
            new SetViewPointAction(view, SetViewPointAction.BACK, KeyEvent.VK_NUMPAD2),
            ComboButtonBar.SEPARATOR,
            new SetViewPointAction(view, SetViewPointAction.TOP_FRONT_LEFT, KeyEvent.VK_NUMPAD9),
            new SetViewPointAction(view, SetViewPointAction.TOP_FRONT_RIGHT, KeyEvent.VK_NUMPAD7),
            new SetViewPointAction(view, SetViewPointAction.TOP_BACK_LEFT, KeyEvent.VK_NUMPAD3),
            new SetViewPointAction(view, SetViewPointAction.TOP_BACK_RIGHT, KeyEvent.VK_NUMPAD1)
        };

        visualizationActions = new Action[] { showAllAction, showNonSelectedTransparentAction,
                showSelectedAction };
        zoomActions = new Action[] { zoomExtentsAction, zoomPlusAction, zoomMinusAction,
                zoomSelectedAction };
        // Three actions that apply the currently visible components to the selection, a separator,
        // and the selection plugin's shared clear action. These appear only in the popup's
        // selection submenu.
        selectionActions = new Action[] { new SetVisibleToSelectionAction(),
                new AddVisibleToSelectionAction(), new RemoveVisibleToSelectionAction(),
                ComboButtonBar.SEPARATOR, SelectionPlugin.getInstance().getClearSelectionAction() };

        allActions.addAll(Arrays.asList(miscActions));
        allActions.addAll(Arrays.asList(toggleVisibilityActions));
        allActions.addAll(Arrays.asList(navigationActions));
        allActions.addAll(Arrays.asList(pointingActions));
        allActions.addAll(Arrays.asList(behaviorPopupActions));
        allActions.addAll(Arrays.asList(setViewPointActions));
        allActions.addAll(Arrays.asList(visualizationActions));
        allActions.addAll(Arrays.asList(paintActions));
        allActions.addAll(Arrays.asList(zoomActions));

        allActions.addAll(Arrays.asList(editActions));
        allActions.add(cameraModeAction);

        // Each action's accelerator is shown in its tooltip. This runs before the buttons are
        // created, so each button picks up the updated tooltip.
        for (Action action : allActions) {
            Ui.addAcceleratorToTooltip(action);
        }


        /*
         * Construct the toolbar
         */

        for (Action action : editActions) {
            // Each edit button also notifies this panel, whose actionPerformed moves keyboard
            // focus back to the 3D canvas.
            viewToolBar.add(action).addActionListener(this);
        }
        viewToolBar.addSeparator();

        // Do not switch to big icons on compact layout.
        boolean useLargeIcons = !Theme.isCompactLayout();

        // Navigation and pointing bars show icon and text, while the paint, visibility and
        // view-point bars show icons only.
        ComboButtonBar navTool = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
        navTool.setUseLargeIcons(useLargeIcons);

        navTool.setActions(navigationActions);
        // The shown selection mirrors navGroup's selected listener set earlier.
        navTool.setSelectedAction(rotateAction);
        navTool.setBorder(viewToolBar.getButtonBorder());
        viewToolBar.add(navTool);

        ComboButtonBar pointingTool = new ComboButtonBar(ComboButtonBar.ICON_TEXT);
        pointingTool.setUseLargeIcons(useLargeIcons);

        pointingTool.setActions(pointingActions);
        pointingTool.setSelectedAction(showComponentPropertiesAction);
        pointingTool.setBorder(viewToolBar.getButtonBorder());
        viewToolBar.add(pointingTool);

        viewToolBar.addSeparator();
        viewToolBar.add(visualizationActions);

        ComboButtonBar paintButtonBar = new ComboButtonBar(ComboButtonBar.ICON);
        paintButtonBar.setUseLargeIcons(useLargeIcons);

        paintButtonBar.setActions(paintActions);
        // Index 1 of paintActions is paintWithCurrentColorAction.
        paintButtonBar.setSelectedAction(1); // current color is initial
        paintButtonBar.setBorder(viewToolBar.getButtonBorder());
        viewToolBar.add(paintButtonBar);

        ComboButtonBar visibilityButtonBar = new ComboButtonBar(ComboButtonBar.ICON);
        visibilityButtonBar.setUseLargeIcons(useLargeIcons);

        visibilityButtonBar.setActions(toggleVisibilityActions);
        visibilityButtonBar.setBorder(viewToolBar.getButtonBorder());
        viewToolBar.add(visibilityButtonBar);

        viewToolBar.addSeparator();
        viewToolBar.add(zoomActions);

        ComboButtonBar viewPointButtonBar = new ComboButtonBar(ComboButtonBar.ICON);
        viewPointButtonBar.setUseLargeIcons(useLargeIcons);

        viewPointButtonBar.setActions(setViewPointActions);
        // Counting the separator at index 6, index 8 of setViewPointActions is TOP_FRONT_RIGHT.
        viewPointButtonBar.setSelectedAction(8); // top-front-right is initial
        viewPointButtonBar.setBorder(viewToolBar.getButtonBorder());
        viewToolBar.add(viewPointButtonBar);


        viewToolBar.addSeparator();

        // The camera mode button, with its trailing separator, is added only when the engine runs
        // in Normal mode. The action itself is still created and kept in allActions either way.
        if (Java3dPlugin.getInstance().getEngine().getMode() == Engine.Mode.Normal) {
            viewToolBar.add(cameraModeAction);
            viewToolBar.addSeparator();
        }

        viewToolBar.add(navigationAction);
        viewToolBar.add(footprintAction);

        // The search field's placeholder text is read from the application resources.
        String placeHolder = Application.getResources().getString("PerspectivePanel.SearchAction.NAME");
        final SearchField searchField = new SearchField(placeHolder);
        searchField.setPaintBorder(true);
        searchField.setColumns(25);

        // Three separate SearchAction instances serve the field's action, its key listener and its
        // button. They share the field, so each reads the same current text.
        searchField.setAction(new SearchAction(searchField));
        searchField.addKeyListener(new SearchAction(searchField));
        searchField.setButtonAction(new SearchAction(searchField));

        // The toolbar sits in column 0 with weightx 1, so it takes all extra width. The search
        // field sits in column 1 with weightx 0, 5-pixel side insets and fill BOTH, so it keeps
        // its preferred width of 25 columns.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        c.weighty = 1;
        add(viewToolBar, c);
        c.gridx++;
        c.weightx = 0;
        c.weighty = 1;
        c.insets = new Insets(0, 5, 0, 5);
        c.fill = GridBagConstraints.BOTH;
        add(searchField, c);
    }

    public DefaultViewToolBar getToolBar()
    {
        return viewToolBar;
    }

    /**
     * A toolbar whose add(Action) resizes button icons to match the theme.
     */
    private final class ToolbarWithThemeIconSize extends DefaultViewToolBar
    {
        private static final long serialVersionUID = 1L;

        private ToolbarWithThemeIconSize(String name)
        {
            super(name);
        }

        @Override
        public JButton add(Action action)
        {
            // After the base class builds the button, an AbstractSafAction sets its icon on it:
            // large unless the layout is compact. Any other kind of action keeps the button's
            // default icon.
            JButton b = super.add(action);

            // set the expected icon size:
            if (action instanceof AbstractSafAction) {
                ((AbstractSafAction) action).setIcon(b, !Theme.isCompactLayout());
            }
            return b;
        }
    }

    /**
     * Serves both as the field's action, for activation and button clicks, and as a key listener
     * that handles Ctrl+Enter.
     */
    private final class SearchAction extends AbstractSafAction implements KeyListener
    {
        private static final long serialVersionUID = 1L;

        private final SearchField searchField;

        public SearchAction(SearchField searchField)
        {
            super("PerspectivePanel.SearchAction", Application.getResources(), 0);

            this.searchField = searchField;
            // Explicitly enabled, so searching is available regardless of the base class's initial
            // state.
            this.setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            SearchInterface searchInterface =
                SelectionPlugin.getInstance().getSearchToSelectionAction();
            // Nothing happens when the selection plugin offers no search interface, or when the
            // text is null or empty.
            String input = searchField.getText();
            if (searchInterface != null && input != null && input.length() > 0) {
                // If the triggering event has Ctrl held, results are added to the current
                // selection; otherwise addToSelection is false. A null event, as when the action
                // is fired programmatically, counts as no Ctrl.
                boolean addToSelection =
                    ((e != null) && (e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK);
                searchInterface.search(input, addToSelection);
            }
        }

        @Override
        public void keyTyped(KeyEvent e)
        {
            // not used here
        }

        @Override
        public void keyPressed(KeyEvent e)
        {
            // Ctrl+Enter always searches with addToSelection true. Enter without Ctrl is ignored
            // by this listener.
            if ((e.getKeyCode() == KeyEvent.VK_ENTER) && ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK)) {
                SearchInterface searchInterface =
                    SelectionPlugin.getInstance().getSearchToSelectionAction();
                String input = searchField.getText();
                if (searchInterface != null && input != null && input.length() > 0) {
                    searchInterface.search(input, true);
                }
            }
        }

        @Override
        public void keyReleased(KeyEvent e)
        {
            // not used here
        }
    }

    public DimensionAction getDimensionAction()
    {
        return dimensionAction;
    }

    /**
     * Called when the camera mode is changed. Updates the camera action image and falls back to
     * rotate mode if necessary.
     *
     * @param isOrthogonalMode true if entering orthogonal mode (parallel projection), false if
     *            entering perspective mode (with foreshortening)
     */
    public void orthogonalModeUpdated(boolean isOrthogonalMode)
    {
        // Walk and game modes are replaced by rotate when switching to orthogonal projection. Pan
        // and rotate are kept, and nothing changes when switching back to perspective.
        if (isOrthogonalMode) {
            NavigationBehaviorAction active = getActiveNavigationAction();
            if (active instanceof WalkAction || active instanceof GameAction) {
                setActiveNavigationAction(RotateAction.class);
            }
        }
        // The camera action is updated in both directions, after any fallback to rotate.
        cameraModeAction.update(isOrthogonalMode);
    }

    /**
     * Get the current active navigation action.
     *
     * @return current active navigation action
     */
    public NavigationBehaviorAction getActiveNavigationAction()
    {
        // The cast assumes navGroup's selected listener is a NavigationBehaviorAction, which holds
        // for the four actions built with navGroup.
        return (NavigationBehaviorAction) navGroup.getSelectedListeter();
    }

    /**
     * Get the current active pointing behavior action.
     *
     * @return current active pointing behavior action
     */
    public PointingBehaviorAction getActivePointingBehaviorAction()
    {
        // The cast assumes toolGroup's selected listener is a PointingBehaviorAction.
        return (PointingBehaviorAction) toolGroup.getSelectedListeter();
    }

    /**
     * Activates given navigation action.
     *
     * @param clazz navigation action class
     */
    public void setActiveNavigationAction(Class<? extends NavigationBehaviorAction> clazz)
    {
        // Matching uses exact class equality, so a subclass of clazz is not matched. The first
        // match is fired with a null event, and no match does nothing. For example,
        // orthogonalModeUpdated passes RotateAction.class, which fires rotateAction.
        for (Action action : navigationActions) {
            if (action.getClass() == clazz) {
                action.actionPerformed(null);
                break;
            }
        }
    }

    /**
     * Activates given pointing action.
     *
     * @param clazz pointing behaviour action class
     */
    public void setActivePointingBehaviorAction(
        Class<? extends PointingBehaviorAction> clazz)
    {
        // Same exact-class search as for navigation, over the pointing actions. It fires the
        // toolbar instance, not the popup copy.
        for (Action action : pointingActions) {
            if (action.getClass() == clazz) {
                action.actionPerformed(null);
                break;
            }
        }
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public BehaviorEventListener[] getBehaviorActionGroups()
    {
        return behaviorActionGroups;
    }

    /**
     * Maps all actions to the ActionMap of the given component.
     *
     * @param component the component
     */
    public void mapActions(JComponent component)
    {
        // Actions without an accelerator are not mapped. An accelerator with Alt or Ctrl is bound
        // window-wide, unless its key is C; every other accelerator only fires while the component
        // has focus. For example, Ctrl+Z maps window-wide, while Ctrl+C and a bare W map to the
        // focused component only.
        for (Action action : allActions) {
            if (action != null) {
                KeyStroke keyStroke = (KeyStroke) (action.getValue(Action.ACCELERATOR_KEY));
                if (keyStroke != null) {
                    if (keyStroke.getKeyCode() != KeyEvent.VK_C &&
                        ((keyStroke.getModifiers() & InputEvent.ALT_DOWN_MASK) != 0 ||
                        (keyStroke.getModifiers() & InputEvent.CTRL_DOWN_MASK) != 0)) {

                        Ui.mapAction(component, action, JComponent.WHEN_IN_FOCUSED_WINDOW);
                    } else {
                        Ui.mapAction(component, action, JComponent.WHEN_FOCUSED);
                    }
                }
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The toolbar and every collected action follow the same enabled flag.
        viewToolBar.setEnabled(enabled);

        for (Action action : allActions) {
            if (action != null) {
                action.setEnabled(enabled);
                if (enabled && action instanceof BehaviorToggleAction) {
                    BehaviorToggleAction behaviorToggleAction = (BehaviorToggleAction) action;
                    // On re-enabling, a toggle action that is still selected gets its
                    // selected-state callback again, so its behavior state is re-applied.
                    if (behaviorToggleAction.isSelected()) {
                        behaviorToggleAction.buttonSelectedStateChanged(true);
                    }
                }
            }
        }
    }

    /**
     * Fills the upper part of the 3D view's popup menu for the given mouse event. Actions that
     * depend on the click point receive the event before being added, so they act on what was
     * under the cursor.
     */
    void addMenuTopActions(ThreeDView view, MouseEvent event, JPopupMenu menu)
    {
        ResourceBundle res = Java3dPlugin.getInstance().getResources();

        SafMenu viewPointMenu = new SafMenu(res.getString("SetViewPointAction.MENU_NAME"));

        viewPointMenu.add(setViewPointActions);

        SafMenu visibilityMenu = new SafMenu(res.getString("ToggleVisibilityAction.MENU_NAME"));

        visibilityMenu.add(toggleVisibilityActions);
        for (int i = 0; i < behaviorPopupActions.length; i++) {
            behaviorPopupActions[i].setPopupMouseEvent(event);
            menu.add(behaviorPopupActions[i]);
        }

        // The clip node supplies the sectioning entries. Its space and storey clip actions are
        // built from the same mouse event.
        ModelClipNode node =
            Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
        SafMenu sectioningMenu = new SafMenu(res.getString("Clipping.NAME"));
        sectioningMenu.setIcon(Icons.getIcon("/icons/3d/section_16x16.png"));

        sectioningMenu.add(node.getClipSelectionBasket());
        sectioningMenu.add(node.getClipSpaceAction(event));
        sectioningMenu.add(node.getClipStoreyAction(event));
        sectioningMenu.addSeparator();
        sectioningMenu.add(node.getDisableAllClipsAction());
        sectioningMenu.add(node.getDisableSelectedClipAction());
        sectioningMenu.add(node.getResetPreviousClipAction());

        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        // The component under the cursor is picked at the click coordinates. The issue-components
        // entry appears only if that component is an SEntity.
        IComponent picked = sm.getPickedComponent(event.getX(), event.getY());
        if (picked instanceof SEntity) {
            ShowIssueComponents showIssueComponents = new ShowIssueComponents((SEntity) picked);
            menu.add(showIssueComponents);
        }

        visualizeInsertionPointAction.setPopupMouseEvent(event);
        visualizeOriginPointAction.setPopupMouseEvent(event);
        menu.add(visualizeInsertionPointAction);
        menu.add(visualizeOriginPointAction);

        menu.addSeparator();

        menu.add(view.getUndoAction());
        menu.add(view.getRedoAction());

        menu.addSeparator();

        zoomToComponentAction.setPopupMouseEvent(event);
        menu.add(zoomToComponentAction);
        menu.add(zoomExtentsAction);

        // The shared clear-selection action is enabled only when the selection is non-empty,
        // evaluated each time the menu is built.
        boolean basketIsEmpty = SelectionPlugin.getInstance().getSelection().isEmpty();
        SelectionPlugin.getInstance().getClearSelectionAction().setEnabled(!basketIsEmpty);

        SafMenu selectionMenu = new SafMenu(res.getString("SelectionAction.MENU_NAME"));
        selectionMenu.setIcon(SelectionPlugin.getInstance().getSelectionView().getIcon());
        selectionMenu.add(selectionActions);

        // The four submenus are appended after the zoom entries, in this order.
        menu.add(selectionMenu);
        menu.add(sectioningMenu);
        menu.add(visibilityMenu);
        menu.add(viewPointMenu);
    }

    /**
     * Fills the lower part of the popup: image export, clipboard snapshot and a hyperlink submenu.
     */
    void addMenuBottomActions(ThreeDView view, MouseEvent event, JPopupMenu menu)
    {
        menu.addSeparator();

        // Image export is left out of the menu when the session is a viewer session; the clipboard
        // snapshot is always offered.
        if (!Session.isViewer()) {
            menu.add(exportImageAction);
        }

        menu.add(snapshotToClipboardAction);

        menu.addSeparator();

        // A fresh hyperlink submenu is built for each popup from the view and the mouse event.
        menu.add(new ThreeDHyperlinkMenu(view, event));

    }

    /**
     * Gathers the components the scene model reports as visible into a new set. If any clip plane
     * is enabled, it removes those the clip node reports as clipped. For example, with three
     * visible components and one of them clipped, the result holds two.
     */
    private static Collection<IComponent> getVisible()
    {
        HashSet<IComponent> visible = new HashSet<IComponent>(1024);
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.getVisible(visible, true);
        ModelClipNode mcn = sm.getModelClipNode();
        // The clipping pass is skipped entirely when no plane is enabled.
        if (mcn.isAnyPlaneEnabled()) {
            Iterator<IComponent> iter = visible.iterator();
            while (iter.hasNext()) {
                if (mcn.isClippedComponent(iter.next())) {
                    iter.remove();
                }
            }
        }
        return visible;
    }

    /*
     * Inner classes.
     */

    private static class SetVisibleToSelectionAction extends SetToSelectionAction
    {
        /**
         * Serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        private SetVisibleToSelectionAction()
        {
            // Enabled at construction, so the menu entry can be used without further state checks.
            this.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<IComponent> getIncrement()
        {
            // The set is rebuilt on each call, so it reflects visibility and clipping at the
            // moment the action runs.
            return getVisible();
        }
    }

    private static class AddVisibleToSelectionAction extends AddToSelectionAction
    {
        /**
         * Serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        private AddVisibleToSelectionAction()
        {
            // Enabled at construction, like the other visible-selection actions.
            this.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<IComponent> getIncrement()
        {
            // Adds the components visible and unclipped at call time.
            return getVisible();
        }
    }

    private static class RemoveVisibleToSelectionAction extends RemoveFromSelectionAction
    {
        /**
         * Serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         */
        private RemoveVisibleToSelectionAction()
        {
            // Enabled at construction, like the other visible-selection actions.
            this.setEnabled(true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Collection<IComponent> getIncrement()
        {
            // Removes the components visible and unclipped at call time from the selection.
            return getVisible();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Registered only on the edit buttons. After undo or redo it gives keyboard focus back to
        // the 3D canvas.
        view.getCanvasPanel().getCanvas().requestFocus();
    }

    public MarkupAction getMarkupAction()
    {
        return markupAction;
    }
}
