/*
 * Handles left-button pointing in the 3D view. A press held still becomes a rubber-band rectangle
 * that picks components into the selection, a double click opens component properties, and shift
 * with press, drag or wheel moves the section planes under the cursor. Key presses move, rotate,
 * flip, delete or select planes of the scene's clip node. Each plane change fills oldPlanes before
 * and newPlanes after and records an UndoableSectionEdit on the view; later moves update
 * lastSectionEdit while it is a Move. The rectangle needs processElapsedTime to run after a press
 * to turn isHolding into isResizingRectangle, after which drags draw the shared RectangleDialog
 * and a release picks.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.icons.Icons;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.multitouch.TouchGesture;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.actions.UndoableSectionEdit.EditType;
import com.renlerex.saf.plugins.java3dplugin.nodes.ModelClipNode;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.tasks.HighlightComponentsTask;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Action that processes pointing of selection and navigation modes in the ThreeDView. Pointing
 * consists of left button actions like clicking and dragging.
 */
public class PointingBehaviorAction extends BehaviorToggleAction {

    private static final long serialVersionUID = 1L;
    /**
     * Built once in the static initializer from a 32x32 icon with its hotspot at the centre; set
     * while the rectangle is being resized.
     */
    private static final Cursor RECTANGLE_CURSOR;
    /**
     * Limit on the summed pixel distance of successive drags, in x plus y, below which a drag
     * still restarts the hold timer. For example drags of (3,4) and then (20,25) add up to 52, so
     * holding stops.
     */
    private static final int ALLOWED_DRAGGING_BEFORE_HOLDING = 50;
    /**
     * Buffers refilled by clipNode.getPlanes before and after each plane change and handed to
     * UndoableSectionEdit as the start and end states.
     */
    protected final ArrayList<ClipPlane> oldPlanes = new ArrayList<>();
    protected final ArrayList<ClipPlane> newPlanes = new ArrayList<>();
    /**
     * Most recent registered section edit. While it is a Move, further moves update its end state
     * instead of adding an undo step, so a continuous move undoes in one step; setting it to null
     * starts a new step.
     */
    protected UndoableSectionEdit lastSectionEdit = null;
    /**
     * Time of the last press or early drag that restarted the hold; processElapsedTime measures
     * the 800 ms hold from it.
     */
    private long holdingTime = 0;
    /**
     * True while a press may still turn into a rectangle; cleared by any event that does not
     * restart the hold and by processElapsedTime once the time has passed.
     */
    private boolean isHolding = false;
    /**
     * True between a completed hold and the release, or the escape, that ends the rectangle.
     */
    private boolean isResizingRectangle = false;
    /**
     * Summed absolute x and y movement of consecutive left drags; any other left-button event
     * resets it to zero.
     */
    private int dragCounter = 0;

    /**
     * Creates a new action that uses the given ThreeDView, name, and the event modules.
     * 
     * @param view
     * @param actionNameKey
     * @param eventModules
     * @param actionGroup
     */
    protected PointingBehaviorAction(ThreeDView view,
                                     String actionNameKey,
                                     int eventModules,
                                     BehaviorActionGroup actionGroup) {
        super(view, actionNameKey, Java3dPlugin.getInstance().getResources(), eventModules,
                actionGroup);
    }

    @Override
    public void processKeyEvent(KeyEvent event, KeyEvent sourceEvent) {
        // check escape and shift release for clip planes
        int keyCode = event.getKeyCode();
        // Only key releases of shift and escape matter here: releasing shift ends merging of
        // moves, and escape drops a pending or active rectangle.
        if (event.getID() == KeyEvent.KEY_RELEASED) {
            if (keyCode == KeyEvent.VK_SHIFT) {
                // Ending shift sequence
                lastSectionEdit = null;
            } else if (keyCode == KeyEvent.VK_ESCAPE) {
                // reset rectangle operation
                cancelRectangleOperation();
            }
        }

        // Section shortcuts run for every key event before the inherited handling, which still
        // receives the event.
        processSectionKeyEvent(event, sourceEvent);
        super.processKeyEvent(event, sourceEvent);
    }

    private void processSectionKeyEvent(KeyEvent event, KeyEvent sourceEvent) {
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();

            // Ctrl gives the fine step of 10 instead of 100. Alt reverses the rotation sign, and
            // PI/90 is a step of 2 degrees.
            double moveAmount = event.isControlDown() ? 10.0 : 100.0;
            double rotateAmount = event.isAltDown() ? Math.PI / 90.0 : -Math.PI / 90.0;

            // press for capturing original plane states
            clipNode.getPlanes(oldPlanes);
            // The selected plane index is saved with the planes so that undo can restore the
            // earlier selection.
            int oldSelected = clipNode.getSelectedPlane();

            // Starts true and is cleared by the default branch, so a key that is not '<' or '>'
            // falls through to the key-code shortcuts.
            boolean modified = true;
            EditType editType = null;
            // perform user indicated action

            switch (event.getKeyChar()) {
                case '<':
                    // move selected section plane
                    clipNode.moveSelected(this, moveAmount);
                    editType = EditType.Move;
                    break;
                case '>':
                    // move selected section plane
                    clipNode.moveSelected(this, -moveAmount);
                    editType = EditType.Move;
                    break;
                default:
                    modified = false;
            }
            // Key-code shortcuts apply only with no modifiers or with alt held, so ctrl+X, for
            // example, does not rotate.
            if (!modified && (event.getModifiers() == 0 || event.isAltDown())) {
                modified = true;
                switch (event.getKeyCode()) {
                    case KeyEvent.VK_X:
                        // rotate selected section plane around x axis
                        clipNode.rotateSelected(this, rotateAmount, 0.0);
                        editType = EditType.Rotate;
                        break;
                    case KeyEvent.VK_Y:
                        // rotate selected section plane around y axis
                        clipNode.rotateSelected(this, 0.0, rotateAmount);
                        editType = EditType.Rotate;
                        break;
                    case KeyEvent.VK_T:
                        // toggle visibility of all section planes
                        clipNode.setPlanesVisible(!clipNode.isPlanesVisible());
                        // Visibility is not a plane edit and editType stays null, so no undo step
                        // is recorded for it.
                        modified = false;
                        break;
                    case KeyEvent.VK_BACK_SPACE:
                        // flip selected section plane
                        clipNode.flipSelected(this);
                        editType = EditType.Flip;
                        break;
                    case KeyEvent.VK_DELETE:
                        // delete selected section plane
                        clipNode.disableSelected(this);
                        editType = EditType.Delete;
                        break;
                    case KeyEvent.VK_SPACE:
                        // select next or add new section plane
                        clipNode.select(event.isControlDown());
                        editType = EditType.Select;
                        break;
                    default:
                        modified = false;
                }
            }
            // An undo entry is made only when a plane edit ran; keys that did nothing leave
            // oldPlanes filled but unused.
            if (modified && editType != null) {
                // register where we started and where we ended up with section editing
                clipNode.getPlanes(newPlanes);
                // Only moves merge. Holding '<' first registers a Move and then, on each repeat,
                // updates its end state while keeping the original start.
                if (editType == EditType.Move && lastSectionEdit != null
                        && lastSectionEdit.getEditType() == EditType.Move) {
                    // merge continuous model move into a one step undo
                    lastSectionEdit.update(newPlanes, clipNode.getSelectedPlane());
                } else {
                    lastSectionEdit = new UndoableSectionEdit(this, editType, oldPlanes, oldSelected,
                            newPlanes, clipNode.getSelectedPlane());
                    // The view is told about the edit only when it is created; later updates
                    // change the same registered object.
                    view.undoableEditHappened(lastSectionEdit);
                }
            }
        }
    }

    @Override
    public void processMouseEvent(MouseEvent event, MouseEvent sourceEvent) {

        // Popup triggers are handled before any left-button logic and skip it.
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
        } else if (SwingUtilities.isLeftMouseButton(event)) {

            // Adds the Manhattan distance between this drag and sourceEvent. Any press, release,
            // click or drag without a sourceEvent resets the count.
            if (event.getID() == MouseEvent.MOUSE_DRAGGED && sourceEvent != null) {
                dragCounter += Math.abs(event.getX() - sourceEvent.getX());
                dragCounter += Math.abs(event.getY() - sourceEvent.getY());
            } else {
                dragCounter = 0;
            }

            // Rectangle picking is turned off while walk navigation is the active navigation
            // action.
            boolean rectangleEnable = !(view.getThreeDViewToolbar()
                    .getActiveNavigationAction() instanceof WalkAction);

            // A press, or a drag before resizing has begun, restarts the hold and moves the
            // rectangle anchor to the pointer. The anchor therefore ends where the pointer last
            // was before movement passed 50 pixels or the hold completed. Shift disables this so
            // that plane dragging takes priority.
            if (rectangleEnable
                    && dragCounter < ALLOWED_DRAGGING_BEFORE_HOLDING
                    && !event.isShiftDown()
                    && (event.getID() == MouseEvent.MOUSE_PRESSED || !isResizingRectangle && event
                            .getID() == MouseEvent.MOUSE_DRAGGED)) {
                holdingTime = System.currentTimeMillis();
                rectangleOperationStart.setLocation(event.getX(), event.getY());
                isHolding = true;
            } else {
                isHolding = false;
            }

            // Once resizing, drags redraw the rectangle. Any other event except enter and exit
            // ends the rectangle, but only a release picks and applies components.
            if (rectangleEnable && isResizingRectangle) {
                if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                    getGroup().setWorkInProgress(true);
                    visualizeRectangleOperation(event);
                } else if (event.getID() != MouseEvent.MOUSE_EXITED
                        && event.getID() != MouseEvent.MOUSE_ENTERED) {
                    if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                        // A zero-width or zero-height rectangle yields an empty collection, and
                        // applying it still runs apply, which clears the selection unless the
                        // event is a multi-select.
                        Collection<IComponent> comps = pickWithRectangleOperation(event);
                        applyRectangleOperation(comps, event);
                    }
                    if (RectangleDialog.INSTANCE != null) {
                        RectangleDialog.INSTANCE.setVisible(false);
                    }
                    getGroup().setWorkInProgress(false);
                    isResizingRectangle = false;
                }
                // The cursor is reset on every event handled in rectangle mode, drags included.
                setCursor(Cursor.getDefaultCursor());
            } else if (event.getID() == MouseEvent.MOUSE_CLICKED && event.getClickCount() == 2) {
                // Show component properties window
                ShowComponentPropertiesAction.showProperties(view, event);
            } else if (event.getID() == MouseEvent.MOUSE_DRAGGED
                    && sourceEvent != null && sourceEvent.getID() == MouseEvent.MOUSE_DRAGGED
                    && SwingUtilities.isLeftMouseButton(sourceEvent) && event.isShiftDown()
                    && !selectedPlanes.isEmpty()) {
                // move previously selected section plane(s)
                getGroup().setWorkInProgress(true);
                // Needs the previous event to be a left-button drag as well and needs planes
                // chosen by an earlier shift press. Without them the drag is ignored here.
                dragClipPlanes(event, sourceEvent);

            } else if (event.getID() == MouseEvent.MOUSE_PRESSED && event.isShiftDown()) {
                // select section plane(s)
                selectClipPlanesToDrag(event);

            } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                // A plain left release ends the current plane drag, so the next move starts a new
                // undo step.
                getGroup().setWorkInProgress(false);
                lastSectionEdit = null;
            }
        }
        // The inherited handling always runs after the pointing logic, whichever branch was taken.
        super.processMouseEvent(event, sourceEvent);
    }

    /**
     * Selects, unselects, or adds to selection depending on the given {@code MouseEvent}.
     * 
     * @param components to be applied
     * @param event that causes this
     */
    protected void apply(Collection<IComponent> components, MouseEvent event) {
        // With a multi-select event the components toggle as a group: if all are already selected
        // all are removed, otherwise all are added. An empty collection counts as contained and
        // removes nothing. Without multi-select the selection is replaced.
        SelectionPlugin sp = SelectionPlugin.getInstance();

        if (Utils.isMultiSelectEvent(event)) {
            Set<IComponent> sSet = sp.getSelection();
            if (sSet.containsAll(components)) {
                sp.removeFromSelection(components, false);
            } else {
                sp.addToSelection(components);
            }
        } else {
            sp.clearSelection();
            if (!components.isEmpty()) {
                sp.addToSelection(components);
            }
        }

        // The whole resulting selection is highlighted in blue, not only the components just
        // applied.
        Set<IComponent> selection = sp.getSelection();
        HighlightComponentsTask task = new HighlightComponentsTask(selection);
        task.setColor(Color.BLUE);

        VisualizationPlugin.getInstance().getVisualizer().visualize(task);
    }

    @Override
    public void processMouseWheelEvent(MouseWheelEvent event) {
        // Only shift with a non-zero rotation moves planes. The wheel still reaches the inherited
        // handler in every case.
        if (event.getWheelRotation() != 0 && event.isShiftDown()) {
            int dz = event.getWheelRotation();
            ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();

            clipNode.getPlanes(selectedPlanes, false);
            clipNode.getPlanes(oldPlanes);
            int oldSelected = clipNode.getSelectedPlane();

            // Each notch moves the planes 50 units against the wheel direction, so a rotation of 2
            // moves them by -100.
            clipNode.movePlanes(this, selectedPlanes, -50.0 * dz);

            clipNode.getPlanes(newPlanes);
            // A wheel move merges into any pending Move, including one started by keys or
            // dragging. A new edit uses the old selected index for both its start and its end.
            if (lastSectionEdit != null && lastSectionEdit.getEditType() == EditType.Move) {
                lastSectionEdit.update(newPlanes, clipNode.getSelectedPlane());
            } else {
                lastSectionEdit = new UndoableSectionEdit(this, EditType.Move, oldPlanes,
                        oldSelected, newPlanes, oldSelected);
                view.undoableEditHappened(lastSectionEdit);
            }
        }
        super.processMouseWheelEvent(event);
    }

    @Override
    public void processTouchGesture(TouchGesture gesture) {
        // touch gestures are ignored in pointing mode
    }

    @Override
    public void processElapsedTime(long ms, MouseEvent sourceEvent) {
        // The hold becomes a rectangle only after more than 800 ms and only if the pointer in
        // sourceEvent is exactly at the anchor. Either way the hold ends, so a later tick cannot
        // start it again.
        if (isHolding) {
            if (System.currentTimeMillis() - holdingTime > 800) {
                if (rectangleOperationStart.x == sourceEvent.getX()
                        && rectangleOperationStart.y == sourceEvent.getY()) {
                    isResizingRectangle = true;
                    setCursor(RECTANGLE_CURSOR);
                }
                isHolding = false;
            }
        }
    }

    /**
     * Planes picked by the last shift press, at most three, which a shift drag moves; a shift
     * wheel refills it from the clip node.
     */
    private final ArrayList<ClipPlane> selectedPlanes = new ArrayList<>(6);
    /**
     * Distance from the camera to the point picked by the last shift press, which scales the drag
     * speed; 1000 until the first pick.
     */
    private double distanceToPlane = 1000.0;

    private void dragClipPlanes(MouseEvent event, MouseEvent sourceEvent) {
        // shift + left button drag moves the selected section planes
        int dx = event.getX() - sourceEvent.getX();
        // Screen y grows downwards, so it is negated to make an upward drag positive, matching the
        // camera up vector.
        int dy = -(event.getY() - sourceEvent.getY());
        if (dx != 0 || dy != 0) {
            ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
            if (clipNode.isAnyPlaneEnabled()) {
                Camera camera = view.getCanvasPanel().getCamera();

                Vector3d tmp = new Vector3d();
                // tmp holds the camera direction here and is then reused for each plane's vector
                // in the loop.
                camera.getDirection(tmp);

                Vector3d upDir = new Vector3d();
                camera.getUpVector(upDir);

                Vector3d rightDir = new Vector3d();
                // The direction crossed with the up vector gives the screen-right axis used for
                // horizontal mouse motion.
                rightDir.cross(tmp, upDir);

                Vector3d normal = new Vector3d();
                for (ClipPlane plane : selectedPlanes) {
                    // The vectors of the selected planes are summed into normal. Opposing planes
                    // can cancel to zero, which the length check then skips.
                    plane.get(null, tmp);
                    normal.add(tmp);
                }

                if (normal.length() != 0) {
                    normal.normalize();

                    // Projections of the summed normal on the up and right axes, scaled so their
                    // absolute values add to 1. A normal along up gives yRatio 1 and xRatio 0, so
                    // only vertical motion moves the plane. A normal facing the camera gives a sum
                    // of 0, and both ratios become 1.
                    double yRatio = normal.dot(upDir);
                    double xRatio = normal.dot(rightDir);
                    double ratioSum = Math.abs(yRatio) + Math.abs(xRatio);

                    if (ratioSum == 0.0) {
                        yRatio = 1.0;
                        xRatio = 1.0;
                    } else {
                        yRatio /= ratioSum;
                        xRatio /= ratioSum;
                    }

                    clipNode.getPlanes(oldPlanes);
                    int oldSelected = clipNode.getSelectedPlane();

                    // speed of movement multiply by distance (2m - 500m)
                    double speedFactor = 0.001 * Math.max(Math.min(distanceToPlane, 500000), 2000);

                    // slower section plane movement with ctrl key
                    if (Utils.isMultiSelectEvent(event)) {
                        speedFactor *= 0.1;
                    }

                    // For example a factor of 2, yRatio 1 and an upward drag of 5 pixels gives a
                    // move of -10.
                    clipNode.movePlanes(this, selectedPlanes, -speedFactor
                            * (yRatio * dy + xRatio * dx));

                    clipNode.getPlanes(newPlanes);
                    if (lastSectionEdit != null && lastSectionEdit.getEditType() == EditType.Move) {
                        lastSectionEdit.update(newPlanes, clipNode.getSelectedPlane());
                    } else {
                        lastSectionEdit = new UndoableSectionEdit(this, EditType.Move, oldPlanes,
                                oldSelected, newPlanes, oldSelected);
                        view.undoableEditHappened(lastSectionEdit);
                    }

                    getGroup().setWorkInProgress(true);

                    // A single dragged plane becomes the clip node's selected plane; dragging
                    // several clears that selection.
                    if (selectedPlanes.size() == 1) {
                        clipNode.select(selectedPlanes.get(0));
                    } else {
                        clipNode.select(null);
                    }

                    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                }
            }
        }
    }

    private void selectClipPlanesToDrag(MouseEvent event) {
        // Cleared on each shift press, so a press that hits no plane leaves nothing for a later
        // drag to move.
        selectedPlanes.clear();
        int x = event.getX();
        int y = event.getY();

        ModelClipNode clipNode = Java3dPlugin.getInstance().getSceneModel().getModelClipNode();
        if (clipNode.isAnyPlaneEnabled()) {
            Point3d point = new Point3d();
            Vector3d normal = new Vector3d();
            // Only a press that hits a plane updates distanceToPlane; otherwise the previous
            // distance is kept.
            if (Java3dPlugin.getInstance().getSceneModel().getPickedClipPlane(x, y, point, normal)) {

                // store visible distance to section plane
                Point3d cameraPosition = new Point3d();
                view.getCanvasPanel().getCamera().getPosition(cameraPosition);

                distanceToPlane = point.distance(cameraPosition);

                // 20 - 100 mm perpendicular threshold with increasing threshold in major visible
                // distances
                double tolerance = Math.max(20.0, Math.min(100.0, distanceToPlane / 50.0));

                // Collects the planes lying within the tolerance of the picked point, so planes
                // meeting near the point can be dragged together.
                clipNode.getPlanes(point, tolerance, selectedPlanes);

                // limit max of 3 selected planes to be dragged
                if (selectedPlanes.size() > 3) {
                    // Removes from the end so that only the first three collected planes are kept.
                    for (int i = selectedPlanes.size() - 1; i > 2; --i) {
                        selectedPlanes.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Static, so this click state is shared by every instance and survives between presses.
     */
    private static long clickTime = 0;
    private static int clickX = 0;
    private static int clickY = 0;
    private static boolean dragged = false;

    /**
     * Reports a click for a single MOUSE_CLICKED, or for a release after a drag that stayed close
     * to the press point and was quick. It needs under 2 pixels in both axes within 500 ms, or
     * under 5 pixels within 200 ms. A release 3 pixels away after 150 ms counts; the same after
     * 300 ms does not. A release without a drag returns false, and multi-clicks are ignored.
     */
    protected static final boolean isClickEvent(MouseEvent event) {
        boolean clicked = false;

        int id = event.getID();
        if (id == MouseEvent.MOUSE_DRAGGED) {
            dragged = true;
        } else if (id == MouseEvent.MOUSE_WHEEL || id == MouseEvent.MOUSE_MOVED
                || (id == MouseEvent.MOUSE_CLICKED && event.getClickCount() > 1)) {
            // do nothing
        } else if (id == MouseEvent.MOUSE_CLICKED) {
            clicked = true;
            clickTime = 0;
            dragged = false;
        } else if (id == MouseEvent.MOUSE_PRESSED) {
            clickTime = System.currentTimeMillis();
            clickX = event.getX();
            clickY = event.getY();
            dragged = false;
        } else if (id == MouseEvent.MOUSE_RELEASED) {
            if (dragged) {
                int dx = Math.abs(event.getX() - clickX);
                int dy = Math.abs(event.getY() - clickY);
                long dt = System.currentTimeMillis() - clickTime;

                if (dx < 2 && dy < 2 && dt < 500) {
                    clicked = true;
                }
                if (dx < 5 && dy < 5 && dt < 200) {
                    // pure hack to make click and hold more usable
                    clicked = true;
                }
            }
        }

        return clicked;
    }

    /**
     * Cursor shape for rectangle operation.
     */
    static {
        // The cursor hotspot at (16,16) is the centre of the 32x32 image.
        ImageIcon icon = Icons.getIcon("/icons/3d/rectangle_32x32.png");
        RECTANGLE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(icon.getImage(),
                new Point(16, 16), "rectangleCursor");
    }

    // ********************************************************************************************
    // Rectangle operation
    // ********************************************************************************************
    private void cancelRectangleOperation() {
        // Clears both the pending hold and an active rectangle and hides the dialog if it is
        // showing; the selection is left unchanged.
        isHolding = false;
        isResizingRectangle = false;
        RectangleDialog rectDialog = RectangleDialog.INSTANCE;
        if (RectangleDialog.INSTANCE != null && rectDialog.isVisible()) {
            RectangleDialog.INSTANCE.setVisible(false);
        }
    }

    /**
     * Rectangle anchor in canvas coordinates, set when a hold is restarted and read when drawing
     * and picking.
     */
    private final Point rectangleOperationStart = new Point();

    private void visualizeRectangleOperation(MouseEvent event) {
        Point start = rectangleOperationStart;
        Point end = event.getPoint();

        int dx = end.x - start.x;
        int dy = end.y - start.y;
        int w = Math.abs(dx);
        int h = Math.abs(dy);

        // A rectangle with zero width or height is not drawn, and an existing dialog keeps its
        // last bounds.
        if (w > 0 && h > 0) {
            CanvasPanel c = view.getCanvasPanel();

            // The canvas-relative corner is shifted by the canvas offset accumulated up to its
            // window, so the separate dialog window lines up with the canvas.
            Point location = getLocationOnParentWindow(c);
            int x = location.x + Math.min(start.x, end.x);
            int y = location.y + Math.min(start.y, end.y);

            Window parent = SwingUtilities.getWindowAncestor(c);
            // A single shared dialog is recreated when the canvas's window changes. The escape
            // listener is added to each new dialog so that escape also cancels while the dialog
            // has focus.
            if (RectangleDialog.INSTANCE == null || RectangleDialog.INSTANCE.getParent() != parent) {
                if (RectangleDialog.INSTANCE != null) {
                    RectangleDialog.INSTANCE.setVisible(false);
                }
                RectangleDialog.INSTANCE = new RectangleDialog(parent);
                RectangleDialog.INSTANCE.addKeyListener(rectangleDialogKeyListener);
            }
            // A drag to the right (dx > 0) selects fully enclosed components and shows the solid
            // border; other drags show the dashed crossing border.
            RectangleDialog.INSTANCE.update(this, x, y, w, h, dx > 0);
        }
    }

    /**
     * Returns the location of this component in terms of its parent window.
     */
    private Point getLocationOnParentWindow(Component c) {
        // Adds each ancestor's location up to and including the first Window. For a top-level
        // window that location is on screen.
        Point loc = c.getLocation();
        Container p = c.getParent();
        while (p != null) {
            loc.x += p.getLocation().x;
            loc.y += p.getLocation().y;
            if (p instanceof Window) {
                break;
            }
            p = p.getParent();
        }
        return loc;
    }

    private final Collection<IComponent> pickWithRectangleOperation(MouseEvent event) {
        Point start = rectangleOperationStart;
        Point end = event.getPoint();

        int w = Math.abs(end.x - start.x);
        int h = Math.abs(end.y - start.y);

        // The release point and the anchor are normalised to a top-left corner and size for the
        // scene pick. An empty rectangle picks nothing.
        if (w > 0 && h > 0) {
            boolean isCrossing = isCrossingOperation(event);

            int x = Math.min(start.x, end.x);
            int y = Math.min(start.y, end.y);

            ArrayList<IComponent> components = new ArrayList<>();

            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            sm.getPickedComponents(x, y, x + w, y + h, isCrossing, components);

            return components;
        }

        return Collections.emptyList();
    }

    private final boolean isCrossingOperation(MouseEvent event) {
        // A drag that ends left of the anchor is a crossing pick, which also takes partly covered
        // components. Equal x counts as enclosing.
        return event.getPoint().x - rectangleOperationStart.x < 0;
    }

    /**
     * Applies pointing behavior via rectangle selection to the given components. If shift down,
     * applies on nearest leaves of decomposition tree, otherwise applies on the decomposition
     * roots of the given components.
     * 
     * @param components
     * @param event
     *            that did the picking
     */
    protected void applyRectangleOperation(Collection<IComponent> components, MouseEvent event) {
        // A HashSet removes duplicates when several picked components map to the same leaf or
        // root.
        HashSet<IComponent> newComponents = new HashSet<>();
        if (event.isShiftDown()) {
            getLeafComponents(components, newComponents);
        } else {
            // A crossing pick lifts any picked child to its parent, while an enclosing pick lifts
            // it only when the whole subtree was picked.
            boolean requireOnlyOneChild = isCrossingOperation(event);
            getRootComponents(components, newComponents, requireOnlyOneChild);
        }
        apply(newComponents, event);
    }

    /**
     * Collects the leaves (bottom-most children without sub components) of the decomposition tree
     * for the given components and adds them into result.
     * 
     * @param components
     * @param result
     */
    private static void getLeafComponents(Collection<? extends IComponent> components,
                                          HashSet<IComponent> result) {

        // Components that are not SEntity are dropped. Each entity descends one decomposition
        // level at a time until it reaches entities without children.
        for (IComponent component : components) {
            if (component instanceof SEntity) {
                SEntity entity = (SEntity) component;
                Collection<SEntity> children = entity.getRelated(SDecomposes.class, true,
                        SEntity.class, 1);
                if (children.isEmpty()) {
                    result.add(entity);
                } else {
                    getLeafComponents(children, result);
                }
            }
        }
    }

    /**
     * Approximates the root components (top-most in decomposition tree) of the given components.
     * A component that is not decomposed is added as is; otherwise its parent is added if only
     * one child is required or if all decomposition children are in the given components.
     * 
     * @param components
     * @param result
     * @param requireOnlyOneChild is flag to set if only one child is required to change it root, or
     *            all children must be in the given collection.
     */
    private static void getRootComponents(Collection<IComponent> components,
                                          HashSet<IComponent> result,
                                          boolean requireOnlyOneChild) {
        // Copied to a set so the containsAll check over a parent's subtree is a hash lookup per
        // element.
        HashSet<IComponent> set = new HashSet<>(components);
        for (IComponent component : components) {
            if (component instanceof SEntity) {
                // A result equal to the component itself means it is not decomposed, and it is
                // kept as it is.
                SEntity parent = MarkupUtils.getParentIfDecomposed((SEntity) component);
                if (parent == component) {
                    result.add(component);
                } else {
                    if (requireOnlyOneChild) {
                        result.add(parent);
                    } else {
                        Collection<SEntity> tree = parent.getRelated(SDecomposes.class, true,
                                SEntity.class, Integer.MAX_VALUE);
                        if (set.containsAll(tree)) {
                            result.add(parent);
                        }
                    }
                }
            }
        }
    }

    private static final class RectangleDialog extends JDialog {

        private static final long serialVersionUID = 1L;
        /**
         * Shared by all pointing actions; replaced when the canvas's window changes and hidden,
         * not disposed, when a rectangle ends.
         */
        private static RectangleDialog INSTANCE = null;

        /**
         * Dashed stroke to indicate cross selection
         */
        private static final BasicStroke DASHED = new BasicStroke(2, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 10.0f, new float[] { 10, 10 }, 0);
        /**
         * Solid stroke to indicate selection of only items completely inside the rectangle
         */
        private static final BasicStroke SOLID = new BasicStroke(2, BasicStroke.CAP_SQUARE,
                BasicStroke.JOIN_MITER, 10.0f, null, 0);

        private final Font font = getFont().deriveFont(Font.BOLD);
        /**
         * Blue at half alpha, used as the window background; paint fills the same colour again.
         */
        private final Color bgColor = new Color(0.5f, 0.5f, 1.0f, 0.5f);
        private final String completely;
        private final String completelyOrPartially;
        private boolean leftToRight;

        private RectangleDialog(Window parent) {
            super(parent);

            final Java3dPlugin plugin = Java3dPlugin.getInstance();
            completely = plugin.getString("PointingBehaviorAction.RectangleDialog.Completely");
            completelyOrPartially = plugin
                    .getString("PointingBehaviorAction.RectangleDialog.CompletelyOrPartially");

            // Undecorated and half opaque so the scene shows through. setOpacity can fail where
            // window translucency is unavailable; that is caught and only printed.
            setUndecorated(true);
            setBackground(bgColor);
            try {
                setOpacity(0.5f);
            } catch (Throwable e) {
                // window translucency may not be available
                System.err.println("Transparent windoes are not supported");
            }
        }

        private void update(PointingBehaviorAction action,
                            int x,
                            int y,
                            int w,
                            int h,
                            boolean leftToRight) {
            this.leftToRight = leftToRight;
            String text;
            // Hide and transparency actions show their own name; every other action is labelled as
            // selection.
            if (action instanceof HideComponentAction
                    || action instanceof MakeComponentTransparentAction) {
                text = (String) action.getValue(Action.NAME);
            } else {
                text = Java3dPlugin.getInstance().getString("SelectComponentAction.NAME");
            }
            if (leftToRight) {
                text += " - " + completely;
            } else {
                text += " - " + completelyOrPartially;
            }
            this.text = text;
            // Inset by one pixel on each side, so a 10x10 drag gives an 8x8 window.
            setBounds(x + 1, y + 1, w - 2, h - 2);
            setVisible(true);
        }

        private String text = "";

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D) g;

            int w = getWidth();
            int h = getHeight();

            g2.setColor(new Color(0.5f, 0.5f, 1.0f, 0.5f));
            g2.fillRect(0, 0, w - 1, h - 1);
            // The label is drawn only when both sides exceed 20 pixels, so it does not spill out
            // of small rectangles.
            if (h > 20 && w > 20) {
                g2.setFont(font);
                g2.setColor(Color.BLACK);
                g2.drawString(text, 10, 20);
            }

            // The border style matches the label: solid for enclosing and dashed for crossing
            // selection.
            g2.setStroke(leftToRight ? SOLID : DASHED);
            g2.setColor(Color.BLUE);
            g2.drawRect(1, 1, w - 2, h - 2);
        }
    }

    /**
     * Added to every newly created dialog so that escape cancels even when the dialog holds
     * keyboard focus.
     */
    private final KeyAdapter rectangleDialogKeyListener = new KeyAdapter() {

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                cancelRectangleOperation();
            }
        }
    };
}
