/*
 * Lets the user draw markups over the 3D view: freehand strokes, lines, arrows, ellipses, clouds,
 * text, coordinate stamps, component property stamps and images. A floating ToolbarDialog of
 * ChangeMarkupAction toggles sets currentType, and processMouseEvent routes input by that type.
 * Clicks select a markup or open a text, image or stamp flow, which is often deferred through
 * SwingUtilities.invokeLater. Drags pick a plane on press, collect points on that plane and redraw
 * a preview under TEMPORARY_KEY, then commit the shape on release under a fresh markup key with an
 * UndoableMarkup. The press and hover plane fields, the points list and the static selectedMarkup
 * are state shared by all these paths.
 */
package com.renlerex.saf.plugins.java3dplugin.actions;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.GlobalCoordinateSettings;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.settings.Setting;
import com.renlerex.saf.core.settings.SettingChangeListener;
import com.renlerex.saf.core.ui.Grip;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.java3dplugin.Camera;
import com.renlerex.saf.plugins.java3dplugin.ClipPlane;
import com.renlerex.saf.plugins.java3dplugin.J3DUtils;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.SceneModel;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingEdge;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingObject;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingPoint;
import com.renlerex.saf.plugins.java3dplugin.dimensioning.SnappingPointOnEdge;
import com.renlerex.saf.plugins.java3dplugin.ui.CanvasPanel;
import com.renlerex.saf.plugins.java3dplugin.ui.ImageDialog;
import com.renlerex.saf.plugins.java3dplugin.ui.InfoPopupData;
import com.renlerex.saf.plugins.java3dplugin.views.ThreeDView;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.TextEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;
import com.renlerex.sai.pmi.IComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 *         The user can add markups to the 3D model.
 */
public final class MarkupAction extends PointingBehaviorAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Every key from createMarkupKey starts with this prefix; _selectMarkup only accepts entities
     * whose key starts with it, and RemoveAllMarkupsAction removes everything matching this prefix
     * followed by "*".
     */
    private static final String MARKUP_PREFIX = "Markup";
    /**
     * Appended to stamp keys; _selectMarkup rejects any key containing it, so stamps can be drawn
     * and undone but never selected, moved or deleted one by one.
     */
    private static final String UNEDITABLE = "_NOEDIT_";

    // Different special types of markup
    private static final int TYP_OTHER = 0;
    /**
     * Categories for Type; getMarkupActions builds the shape toggles from TYP_MARKUP and the stamp
     * toggles from TYP_STAMP, while TYP_OTHER (SelectMarkup) ends up in neither array.
     */
    private static final int TYP_MARKUP = 1;
    private static final int TYP_STAMP = 2;
    // options for markup
    private static final int DRAG = 1;
    /**
     * Bit flags OR-ed into Type.options; Type.hasOptions needs every requested bit, and
     * DRAGIFSELECTED lets a type use the drag branch only while a markup is selected.
     */
    private static final int CLICK = 2;
    private static final int TOOLBAR = 4;
    private static final int DRAGIFSELECTED = 8;

    /**
     * Runnable to perform the stamping of either a universally coordinate point or a component. 
     * Stamping a component will display text related to that component.
     */
    private final class StampWorker implements Runnable
    {
        /**
         * Picked point on the hover plane; it is copied into a Vector3d only when run executes.
         */
        private final Point3d point;
        private final IComponent component;
        private final Type currentType;

        /**
         * component is null for PStamp, which only needs the point; CStamp passes the picked
         * SEntity.
         */
        private StampWorker(Type currentType, Point3d point, IComponent component)
        {
            this.point = point;
            this.component = component;
            this.currentType = currentType;
        }

        public StampWorker(Type currentType, Point3d point)
        {
            this(currentType, point, null);
        }

        @Override
        public void run()
        {
            // An empty result, for example a component that no InfoPopupData entry accepts, draws
            // nothing and records no undo.
            String[] stampTexts = getStampingText();
            if (stampTexts.length == 0)
            {
                return;
            }

            // Uses the hover plane (temporary = true) because stamps are placed through
            // selectPlaneTemporary, not selectPlane.
            Vector3d up = getUpVector(true);
            Vector3d location = new Vector3d(point);
            Vector3d normal = new Vector3d(tempPlaneNormal);
            // Offsets the anchor by five times the hover normal; selectPlaneTemporary turned that
            // normal to face the camera, so the stamp sits in front of the surface.
            location.scaleAdd(5, tempPlaneNormal, location); // extend the location above the ground

            // calculate the text size
            final Camera camera = view.getCanvasPanel().getCamera();
            // Text size follows the zoom: in orthographic mode twice the ortho scale stands in for
            // distance, otherwise the camera's distance to the hover point.
            double distance;
            if (camera.isOrthogonalMode())
            {
                distance = 2 * camera.getOrthoScale();
            }
            else
            {
                Point3d cameraPos = new Point3d();
                camera.getPosition(cameraPos);
                distance = cameraPos.distance(tempPlanePoint);
            }
            Java3dPlugin java3dPlugin = Java3dPlugin.getInstance();
            final double textSizeMin = java3dPlugin.markupTextSizeMin.getValue().doubleValue();
            final double textSizeMax = java3dPlugin.markupTextSizeMax.getValue().doubleValue();
            // Clamps 2.5% of the distance into the setting range; with min 0.1 and max 2, a
            // distance of 40 gives 1.0 and a distance of 200 gives 5, clamped to 2.
            final double textSize = Math.min(Math.max(textSizeMin, 0.025 * distance), textSizeMax);

            // Create markups
            final Color color = java3dPlugin.markupTextColor.getValue();
            // Line thickness comes from the same setting the toolbar combo box edits.
            final Integer lineThickness = java3dPlugin.markupLineThickness.getValue();
            // Every entity of one stamp goes in this list so that a single undo removes the whole
            // stamp.
            ArrayList<VisualizationEntity> undolist = new ArrayList<VisualizationEntity>();
            // If both size settings are zero or below, nothing is drawn and no undo entry is made.
            if (textSize > 0)
            {
                // One key is shared by all parts of the stamp, so removal by key takes the cross,
                // stick, frame and text together.
                String key = createMarkupKey();
                Vector3d rightDir = new Vector3d();
                // rightDir is perpendicular to both up and the plane normal; text rows run along
                // it.
                rightDir.cross(up, normal);
                rightDir.normalize();
                // maxLength starts at 1, so the widest row used for frame width and centring is
                // never under 1.
                final double[] lengths = TextEntity.getTextLenghts(TextEntity.DEFAULT_FONT, textSize, stampTexts);
                double maxLength = 1;
                for (double d : lengths)
                {
                    maxLength = Math.max(maxLength, d);
                }
                int row = 0;
                // height covers n rows plus n-1 gaps; three rows of size 1 give 3 + 2 * 0.15 =
                // 3.3.
                final double spacing = 0.15 * textSize;
                final double height = textSize * stampTexts.length + 0.15 * textSize * (stampTexts.length - 1);
                // A component stamp has no frame, only rows centred on location, so its only
                // special step is making the key uneditable.
                if (currentType == Type.CStamp)
                {
                    // shape is decided here
                    key += UNEDITABLE;
                }
                else if (currentType == Type.PStamp)
                {
                    // shape is decided here
                    key += UNEDITABLE;

                    // first, the cross:
                    Point3d[] x1 = new Point3d[] { new Point3d(location), new Point3d(location) };
                    // Two diagonals through the anchor: x1 runs from +up+right to -up-right and x2
                    // from -up+right to +up-right, each half-arm one spacing long on both axes.
                    Point3d[] x2 = new Point3d[] { new Point3d(location), new Point3d(location) };
                    double offset = spacing;
                    x1[0].scaleAdd(offset, up, x1[0]);
                    x1[1].scaleAdd(-offset, up, x1[1]);
                    x2[0].scaleAdd(-offset, up, x2[0]);
                    x2[1].scaleAdd(offset, up, x2[1]);
                    x1[0].scaleAdd(offset, rightDir, x1[0]);
                    x1[1].scaleAdd(-offset, rightDir, x1[1]);
                    x2[0].scaleAdd(offset, rightDir, x2[0]);
                    x2[1].scaleAdd(-offset, rightDir, x2[1]);
                    LineArrayEntity lineArray =
                            new LineArrayEntity(x1, (Point3d[][]) null, new Color3f(color), 0f, lineThickness);
                    lineArray.setUserData(key);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(lineArray);
                    undolist.add(lineArray);

                    lineArray =
                            new LineArrayEntity(x2, (Point3d[][]) null, new Color3f(color), 0, lineThickness);
                    lineArray.setUserData(key);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(lineArray);
                    undolist.add(lineArray);

                    // stick:
                    Point3d[] line = new Point3d[2];
                    // The stick runs 3 * textSize along rightDir from the cross; location is then
                    // moved up by half the text height to become the frame's top-left corner,
                    // which the row layout below depends on.
                    line[0] = new Point3d(location);
                    location.scaleAdd(3 * textSize, rightDir, location);
                    line[1] = new Point3d(location);
                    location.scaleAdd(0.5 * height, up, location);
                    lineArray =
                            new LineArrayEntity(line, (Point3d[][]) null, new Color3f(color), 0, lineThickness);
                    lineArray.setUserData(key);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(lineArray);
                    undolist.add(lineArray);

                    // Frame corners in order: top-left, down by axisX, down and right, right by
                    // axisY; here axisX is the vertical extent (rows plus two spacings) and axisY
                    // the horizontal one.
                    Point3d[] rectPolygon = new Point3d[] {
                            new Point3d(location),
                            new Point3d(location),
                            new Point3d(location),
                            new Point3d(location) };
                    // Each extent adds one spacing of padding on both sides of the text block.
                    double axisX = (height + 2 * spacing);
                    double axisY = (maxLength + 2 * spacing);
                    rectPolygon[1].scaleAdd(-axisX, up, rectPolygon[1]);
                    rectPolygon[2].scaleAdd(-axisX, up, rectPolygon[2]);
                    rectPolygon[2].scaleAdd(axisY, rightDir, rectPolygon[2]);
                    rectPolygon[3].scaleAdd(axisY, rightDir, rectPolygon[3]);
                    LineArrayEntity entity =
                            new LineArrayEntity(rectPolygon, (Point3d[][]) null, new Color3f(color), 0, lineThickness);
                    entity.setUserData(key);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(entity);
                    undolist.add(entity);
                }

                // row indexes lengths, so rows and their measured widths stay in step.
                for (String text : stampTexts)
                {
                    Vector3d rowLocation = new Vector3d();
                    if (currentType == Type.CStamp)
                    {
                        // Centres the block vertically on location: with textSize 1 and two rows,
                        // height is 2.15, row 0 sits at +0.575 and row 1 at -0.575; each row also
                        // shifts by half its width shortfall against maxLength.
                        rowLocation.scaleAdd(0.5 * height - 0.5 * textSize - row * (textSize + spacing), up, location);
                        rowLocation.scaleAdd(-spacing - 0.5 * (maxLength - lengths[row]), rightDir, rowLocation);
                    }
                    else if (currentType == Type.PStamp)
                    {
                        // Measured from the frame's top-left corner: row i drops i * (textSize +
                        // spacing) + 0.5 * textSize; the rightward term simplifies to spacing +
                        // 0.5 * lengths[row], so it depends only on that row's own width.
                        rowLocation.scaleAdd(-row * textSize - 0.5 * textSize - row * spacing, up, location);
                        rowLocation.scaleAdd(0.5 * maxLength + spacing - 0.5 * (maxLength - lengths[row]), rightDir,
                                rowLocation);
                    }
                    TextEntity entity = new TextEntity(text, TextEntity.DEFAULT_FONT, new Color3f(color),
                            textSize, 0, normal, up, rowLocation);
                    entity.setUserData(key);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(entity);
                    undolist.add(entity);
                    row++;
                }
                // All entities of the stamp are registered as one undoable edit.
                view.undoableEditHappened(new UndoableMarkup(MarkupAction.this, undolist));
            }
        }

        /**
         * Fallback property list when the stamp settings hold none: name and type for any non-null
         * entity, plus number for an SSpace; a null entity adds nothing, since instanceof is false
         * for null.
         */
        private void addDefaultPropertyReferences(SEntity entity, ArrayList<InfoPopupData> data)
        {
            if (entity != null)
            {
                data.add(new InfoPopupData(IdentificationType.NAME));
                data.add(new InfoPopupData(IdentificationType.TYPE));
            }

            if (entity instanceof SSpace)
            {
                data.add(new InfoPopupData(IdentificationType.NUMBER));
            }
        }

        /**
         * Component stamps list properties; every other type stamps the point's coordinates.
         */
        private String[] getStampingText()
        {
            if (currentType == Type.CStamp)
            {
                return getStampingTextForComponent();
            }
            return getStampingTextsForPoint();
        }

        /**
         * Always returns exactly three lines (X, Y, Z), so a point stamp never takes the
         * empty-text early return.
         */
        private String[] getStampingTextsForPoint()
        {
            // Works on a copy so the shared picked point is not transformed in place.
            Point3d translated = new Point3d(point);
            SModel model = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            GlobalCoordinateSettings settings = model.getGlobalCoordinateSettings();
            // With global coordinates enabled, the point is moved into that system before
            // formatting; otherwise raw model coordinates are shown.
            if (settings != null && settings.isUseGlobal())
            {
                settings.getTransformation().transform(translated);
            }
            LengthFormat formatter = UnitSettingPlugin.getInstance().getLengthFormat();
            String[] array = new String[] { "X: " + formatter.format(translated.x),
                    "Y: " + formatter.format(translated.y), "Z: " + formatter.format(translated.z) };
            return array;
        }

        /**
         * The cast relies on processMouseEvent only passing components that are SEntity instances.
         */
        private String[] getStampingTextForComponent()
        {
            SEntity entity = (SEntity) this.component;
            Java3dPlugin plugin = Java3dPlugin.getInstance();
            String xml = plugin.stampSettings.getValue();
            ArrayList<InfoPopupData> infoPopupData = InfoPopupData.readFromXml(xml);
            // An empty or unreadable stamp setting falls back to the default name, type and number
            // entries.
            if (infoPopupData.isEmpty())
            {
                addDefaultPropertyReferences(entity, infoPopupData);
            }

            ArrayList<String> list = new ArrayList<String>();
            for (InfoPopupData data : infoPopupData)
            {
                if (data.accept(entity))
                {
                    StringBuilder line = new StringBuilder();
                    String displayName = (String) data.getDisplayName();
                    if (displayName != null)
                    {
                        line.append(displayName + ": ");
                    }
                    // Only a non-empty String counts as a value; null, other types and "" all show
                    // the localized not-available text instead.
                    Object value = data.getPropertyReference().getStringValue(entity);
                    if (value instanceof String && !((String) value).isEmpty())
                    {
                        line.append(value);
                    }
                    else
                    {
                        line.append(plugin.getString("InfoPopup.NotAvailable"));
                    }
                    if (line.length() > 0)
                    {
                        list.add(line.toString());
                    }
                }
            }
            return list.toArray(new String[list.size()]);
    	}
    }

    /**
     * Runnable to add an Image to the model.
     */
    private final class ImageWorker implements Runnable
    {
        /**
         * Point on the hover plane where the image is anchored.
         */
        private final Point3d point;
        private final Window parent;
        private final Point clickLocation;

        /**
         * Runs later on the event thread, so the click handler returns before the dialog opens.
         */
        private ImageWorker(Point3d point, Window parent, Point clickLocation)
        {
            this.point = point;
            this.parent = parent;
            this.clickLocation = clickLocation;
        }

        @Override
        public void run()
        {
            // The dialog is centred on the canvas, and its result is read once setVisible returns.
            ImageDialog dialog = new ImageDialog(parent);
            clickLocation.translate(10, 10);
            Ui.centerInContainer(dialog, view.getCanvasPanel());
            dialog.setVisible(true);

            // Only a dialog result of OK_BUTTON with a chosen image places anything.
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
            {
                // left = up × normal spans the image's horizontal axis within the plane.
                Vector3d up = getUpVector(true);
                Vector3d left = new Vector3d();
                left.cross(up, tempPlaneNormal);
                Vector3d location = new Vector3d();
                // The image is lifted 20 times the hover normal off the picked surface, toward the
                // camera.
                location.scaleAdd(20, tempPlaneNormal, point);
                // OK without a chosen image places nothing and records no undo.
                if (dialog.getImage() != null)
                {
                    BufferedImage image = dialog.getImage();
                    double height = dialog.getImageHeight();
                    PolygonEntity polygon = PolygonEntity.createImageEntity(image, location, up,
                            left, height);
                    // A fresh key keeps the image selectable and lets undo remove it by key.
                    polygon.setUserData(createMarkupKey());
                    VisualizationPlugin.getInstance().getVisualizer().visualize(polygon);
                    view.undoableEditHappened(new UndoableMarkup(MarkupAction.this, polygon));
                    // The new image is selected at once so it can be dragged into place.
                    selectMarkup(polygon);
                }
            }
        }
    }

    // Type of markup is set by toolbar
    private enum Type
    {
        /**
         * Options decide routing in processMouseEvent: CLICK types use the click branch, DRAG
         * types the press/drag/release branch, and SelectMarkup drags only once something is
         * selected.
         */
        SelectMarkup(TYP_OTHER, CLICK | DRAGIFSELECTED),
        FreeHand(TYP_MARKUP, DRAG | TOOLBAR),
        Text(TYP_MARKUP, CLICK | TOOLBAR),
        Arrow(TYP_MARKUP, DRAG | TOOLBAR),
        Line(TYP_MARKUP, DRAG | TOOLBAR),
        Ellipse(TYP_MARKUP, DRAG | TOOLBAR),
        Cloud(TYP_MARKUP, DRAG | TOOLBAR),
        CStamp(TYP_STAMP, CLICK | TOOLBAR),
        PStamp(TYP_STAMP, CLICK | TOOLBAR),
        Image(TYP_STAMP, DRAG | CLICK | TOOLBAR);

        /**
         * Bitwise OR of DRAG, CLICK, TOOLBAR and DRAGIFSELECTED.
         */
        private final int options;
        private final int type; 

        Type(int type, int options)
        {
            this.type = type;
            this.options = options;
        }

        /**
         * True only if every bit of opts is set; Image has 1|2|4 = 7, so hasOptions(CLICK) is (7 &
         * 2) == 2.
         */
        private boolean hasOptions(int opts)
        {
            return (options & opts) == opts;
        }

        private boolean hasNoOptions(int opts)
        {
            return (options & opts) == 0;
        }

        /**
         * Compares the category only, not the option bits.
         */
        private boolean isTypeOf(int typ)
        {
            return (type == typ);
        }
    }

    /**
     * Changed only by ChangeMarkupAction toggles; starts in selection mode.
     */
    private Type currentType = Type.SelectMarkup;

    /**
     * Both of these actions appear in the right-click menu, and the cancel action also appears on
     * the toolbar.
     */
    private final RemoveAllMarkupsAction removeAllMarkupsAction = new RemoveAllMarkupsAction();
    private final CancelMarkupAction cancelMarkupAction = new CancelMarkupAction();
    /**
     * Built once in the constructor, in enum declaration order.
     */
    private final ChangeMarkupAction[] changeMarkupActions;
    private final ChangeMarkupAction[] stampActions;

    /**
     * Set by selectPlane on press for drag shapes and text; drawn points and text are placed on
     * this plane.
     */
    private final Point3d planePoint = new Point3d(); // Mouse DOWN click point (selected plane point)
    private final Vector3d planeNormal = new Vector3d(); // Mouse DOWN click point plane normal

    /**
     * Set by selectPlaneTemporary for stamps and images and by _selectMarkup through getPlane;
     * getPointOnCurrentPlane(event, true) intersects with these.
     */
    private final Point3d tempPlanePoint = new Point3d(); // temp plane point for hovering
    private final Vector3d tempPlaneNormal = new Vector3d(); // temp plane normal for hovering

    /**
     * Drag samples already lifted off the plane; after the second sample each new point follows a
     * copy of the previous one, so the list holds consecutive segment pairs.
     */
    private final ArrayList<Point3d> points = new ArrayList<Point3d>();
    /**
     * Becomes true on the first successful selectPlane and is reset only in stopSmartBoardMarkup;
     * drag and release events are ignored while it is false.
     */
    private boolean planeSelected = false;

    private final String choosePlaneInfo =
            Java3dPlugin.getInstance().getString("MarkupAction.Info1");
    private final String startMarkupInfo =
            Java3dPlugin.getInstance().getString("MarkupAction.Info2");
    private final String startMarkupInfo2 =
            Java3dPlugin.getInstance().getString("MarkupAction.Info3");

    /**
     * Shared key for transient visuals: the drag preview, the selection handles and the snapping
     * highlight, so removing it clears all of them at once.
     */
    public static final String TEMPORARY_KEY = "TemporaryKey";

    /**
     * Created lazily by checkToolbarDialog; processMouseEvent and the selectMarkup methods use it
     * without a null check, so performAction must have run first.
     */
    private ToolbarDialog toolbarDialog = null;

    /**
     * Static so that the static unselectMarkup and UndoableMarkup can clear it; it holds the
     * markup currently being moved.
     */
    private static VisualizationEntity selectedMarkup = null;
    /**
     * Kept outside changeMarkupActions; it backs the hidden toggle that selectButton uses to leave
     * every shape toggle unselected.
     */
    private final ChangeMarkupAction selectMarkupAction = new ChangeMarkupAction(Type.SelectMarkup);
    /**
     * Set in the ToolbarDialog constructor to changeMarkupActions[0], which is FreeHand because it
     * is the first TYP_MARKUP constant in Type.
     */
    private ChangeMarkupAction freehandAction = null;

    /**
     * If the markup is from smart board, leaving markup mode will not unselect toolbar buttons 
     * unless smart board mode is also stopped by calling @see stopSmartBoardMarkup.
     */
    private boolean smartBoardMarkup = false;

    MarkupAction(ThreeDView view, BehaviorActionGroup group)
    {
        super(view, "MarkupAction", 0, group);
        // The 8 key triggers the action on key release, since the third argument is true.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_8, 0, true));

        // Gives six shape toggles (FreeHand, Text, Arrow, Line, Ellipse, Cloud) and three stamp
        // toggles (CStamp, PStamp, Image).
        changeMarkupActions = getMarkupActions(TYP_MARKUP);
        stampActions = getMarkupActions(TYP_STAMP);
    }

    /**
     * A ChangeMarkupAction is constructed for every Type, but only those whose category matches
     * typ are kept and returned.
     */
    private ChangeMarkupAction[] getMarkupActions(int typ)
    {
        ArrayList<ChangeMarkupAction> actions = new ArrayList<ChangeMarkupAction>();
        for (Type type : Type.values())
        {
            ChangeMarkupAction action = new ChangeMarkupAction(type);
            if (type.isTypeOf(typ))
            {
                action.setEnabled(true);
                actions.add(action);
            }
        }
        return actions.toArray(new ChangeMarkupAction[actions.size()]);
    }

    /**
     * Applies one enabled state to every action given.
     */
    private static void enableActions(AbstractSafAction[] actions, boolean state)
    {
        for (AbstractSafAction action : actions)
        {
            action.setEnabled(state);
        }
    }

    /**
     * Super runs first, then the toolbar is created or shown and the status text is set from
     * currentType.
     */
    @Override
    public void performAction(ActionEvent e)
    {
        super.performAction(e);
        checkToolbarDialog(); // this will call checkToolbarDialogLocation(0, 0) if needed.
        updateStatus();
    }

    /**
     * Updates status bar info text line according to {@link #currentType} 
     */
    private void updateStatus()
    {
        // Image and component stamps get the Info3 text and every other type the Info2 text.
        if (currentType == Type.Image || currentType == Type.CStamp)
        {
            Application.getApplication().getStatus().setInfoText(startMarkupInfo2);
        }
        else
        {
            Application.getApplication().getStatus().setInfoText(startMarkupInfo);
        }
    }

    /**
     * Smart board mode: activates markup, selects freehand and disables every other toggle.
     */
    public void startSmartBoardMarkup()
    {
        this.smartBoardMarkup = true;
        // Relies on this call having created toolbarDialog, because the next line uses it.
        this.actionPerformed(null);
        toolbarDialog.selectButton(freehandAction);
        // Disabling changeMarkupActions also disables freehand, so it is re-enabled last.
        enableActions(stampActions, false);
        enableActions(changeMarkupActions, false);
        freehandAction.setEnabled(true);
    }

    /**
     * Leaves smart board mode: returns the toolbar to selection, hides it and re-enables every
     * toggle.
     */
    public void stopSmartBoardMarkup()
    {
        if (toolbarDialog != null)
        {
            toolbarDialog.selectButton(selectMarkupAction);
        }
        stopMarkup(false);
        enableActions(changeMarkupActions, true);
        enableActions(stampActions, true);
        this.smartBoardMarkup = false;
        // Clearing planeSelected makes the next drag ignored until a new press picks a plane.
        planeSelected = false;
    }

    /**
     * Stops markup: clears the drawn points, hides the toolbar and removes the temporary visualization.
     */
    private void stopMarkup(boolean showInfo)
    {
        // Dropping the points means an interrupted drag cannot be committed by a later release.
        points.clear();
        if (toolbarDialog != null)
        {
            toolbarDialog.setVisible(false);
        }
        // Clears the preview, snapping highlight and selection handles, but selectedMarkup itself
        // is left as it is.
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.removeTemporaryVisualization(TEMPORARY_KEY);
    }

    @Override
    public void listenerChanged()
    {
        // Also runs when another action takes over the mouse, so a half-drawn stroke does not stay
        // on screen.
        super.listenerChanged();
        stopMarkup(false); // Needed also if switching to another action to remove mouse
                            // drawing
    }

    /*
     * Prepare snapping visualization at the mouse location
     */
    private void visualizeSnapping(MouseEvent event)
    {
        // Only tags the snap object with TEMPORARY_KEY and yellow; processMouseEvent draws the
        // highlight afterwards.
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.removeTemporaryVisualization(TEMPORARY_KEY);
        final SnappingObject snappingObject = J3DUtils.getSnappingObject(event, view);
        if (snappingObject != null)
        {
            snappingObject.setVisualizationKey(TEMPORARY_KEY);
            snappingObject.setVisualizationColor(new Color3f(Color.YELLOW));
        }
    }

    /**
     * Gets vertical (up) vector
     * 
     * @param temporary
     *            {@code true} if temporary selected
     * @return Vertical vector
     */
    private Vector3d getUpVector(boolean temporary)
    {
        // Vertical vector
        Vector3d cameraLeft = new Vector3d();
        // The up direction depends on the camera's left vector, so text and stamps come out
        // upright on screen.
        view.getCanvasPanel().getCamera().getLeftVector(cameraLeft);

        Vector3d up = new Vector3d();
        // up = cameraLeft × normal lies in the markup plane; if the normal is parallel to the
        // camera's left vector the cross product is zero.
        up.cross(cameraLeft, temporary ? tempPlaneNormal : planeNormal);
        up.normalize();
        return up;
    }

    @Override
    public void processElapsedTime(long time, MouseEvent lastEvent)
    {
        super.processElapsedTime(time, lastEvent);
    }

    /**
     * Selects plane, also exposes the point selected on the md glass surface.
     * 
     * @return {@link #tempPlanePoint} as Point3d, or null if nothing was picked
     */
    private Point3d selectPlaneTemporary(MouseEvent event, boolean preferPlane)
    {
        // First try a selected point or edge
        boolean pickOK = false;
        // Picks in order of preference: a snapped point or edge, a clip plane (only when
        // preferPlane), picked geometry, then the footprint line with normal +Z; the first success
        // wins.
        SnappingObject snap = J3DUtils.getSnappingObject(event, view);
        if (snap != null && (snap instanceof SnappingEdge || snap instanceof SnappingPoint))
        {
            tempPlanePoint.set(snap.getSnappingPoint());
            tempPlaneNormal.set(snap.getNormal());
            pickOK = true;
        }

        // when preferring a plane, peek at clip planes
        int x = event.getX();
        int y = event.getY();
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();

        // Only image placement prefers clip planes; stamps go straight to geometry picking.
        if (!pickOK && preferPlane)
        {
            pickOK = pickClipPlane(x, y, sm);
        }

        // if no point or edge was selected, we now select a plane:
        // this works as long as there is some BVH to pick
        if (!pickOK)
        {
            // Writes straight into tempPlanePoint and tempPlaneNormal when it succeeds.
            pickOK = J3DUtils.getPickedPoint(view, event, tempPlanePoint, tempPlaneNormal);
        }

        // finally, peek at footprint
        if (!pickOK && sm.getFootPrintNode().isVisible())
        {
            // Footprint hits have no surface normal, so the plane is taken as horizontal.
            Point3d point = new Point3d();
            if (sm.getPickedLine(x, y, point, new Point3d(), new Point3d()))
            {
                tempPlanePoint.set(point);
                tempPlaneNormal.set(0, 0, 1);
                pickOK = true;
            }
        }

        // Nothing here is reset on failure, so the temp fields keep the last successful pick.
        if (pickOK)
        {
            Point3d cameraPos = new Point3d();
            view.getCanvasPanel().getCamera().getPosition(cameraPos);
            Vector3d dir = new Vector3d();
            // Orients the normal toward the camera: camera at (0,0,10), point at the origin,
            // normal (0,0,-1) gives dir (0,0,-10) and dot 10 > 0, so the normal becomes (0,0,1).
            dir.sub(tempPlanePoint, cameraPos);
            if (tempPlaneNormal.dot(dir) > 0)
            {
                tempPlaneNormal.negate();
            }
            sm.removeTemporaryVisualization(TEMPORARY_KEY);
        }
        // Returns the tempPlanePoint field itself, not a copy, so later picks change what callers
        // hold.
        return pickOK ? tempPlanePoint : null;
    }

    /**
     * Uses the clip plane under the cursor as the hover plane, moving the point 30 along the
     * negated plane normal before orientation.
     */
    private boolean pickClipPlane(int x, int y, SceneModel sm)
    {
        Object userData = sm.getPickedObject(x, y);
        if (userData instanceof ClipPlane)
        {
            ClipPlane clipPlane = (ClipPlane) userData;
            clipPlane.get(tempPlanePoint, tempPlaneNormal);
            tempPlanePoint.scaleAdd(-30, tempPlaneNormal, tempPlanePoint); // move the point
            return true;
        }
        return false;
    }

    /**
     * Selects plane, also exposes the point selected on the md glass surface.
     */
    private void selectPlane(MouseEvent event)
    {
        // First try a clip plane
        boolean pickOK = false;
        // Same idea as selectPlaneTemporary for the press plane, but the clip plane is always
        // tried first and snapping is not used.
        int x = event.getX();
        int y = event.getY();
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        // The scene pick returns the user data of whatever is under the cursor.
        Object userData = sm.getPickedObject(x, y);
        if (userData instanceof ClipPlane)
        {
            ClipPlane clipPlane = (ClipPlane) userData;
            clipPlane.get(planePoint, planeNormal);
            planePoint.scaleAdd(-30, planeNormal, planePoint); // move the point
            pickOK = true;
        }

        // Geometry pick writes directly into planePoint and planeNormal.
        if (!pickOK)
        {
            pickOK = J3DUtils.getPickedPoint(view, event, planePoint, planeNormal);
        }
        // Footprint fallback mirrors selectPlaneTemporary, with an upward +Z normal.
        if (!pickOK && sm.getFootPrintNode().isVisible())
        {
            Point3d point = new Point3d();
            if (sm.getPickedLine(x, y, point, new Point3d(), new Point3d()))
            {
                planePoint.set(point);
                planeNormal.set(0, 0, 1);
                pickOK = true;
            }
        }
        if (pickOK)
        {
            Point3d cameraPos = new Point3d();
            view.getCanvasPanel().getCamera().getPosition(cameraPos);
            Vector3d dir = new Vector3d();
            dir.sub(planePoint, cameraPos);
            if (planeNormal.dot(dir) > 0)
            {
                planeNormal.negate();
            }
            // A new plane starts a new stroke, so earlier points are dropped here.
            points.clear(); // clear preselection
            updateStatus();
            sm.removeTemporaryVisualization(TEMPORARY_KEY);
        }
        // planeSelected is only ever set here and never cleared by a failed pick.
        if (!planeSelected && pickOK)
        {
            planeSelected = true;
        }
    }

    /*
     * Key for future references for this markup.
     */
    public static String createMarkupKey()
    {
        // Millisecond time stamp; two calls in the same millisecond return the same key, and
        // key-based removal then treats both markups as one.
        return MARKUP_PREFIX + System.currentTimeMillis();
    }

    /*
     * Make sure that selectedMarkup and selection visualization is removed from screen
     */
    static void unselectMarkup()
    {
        // Static so undo and redo can call it; the selection handles live under TEMPORARY_KEY.
        selectedMarkup = null;
        SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
        sm.removeTemporaryVisualization(TEMPORARY_KEY);
    }

    /*
     * If possible to select markup, call _selectMarkup(markup)
     */
    private void selectMarkup(MouseEvent event)
    {
        // In smart board mode clicks never select markups, so the toolbar stays on freehand.
        if (!smartBoardMarkup)
        {
            // Puts the toolbar into selection mode and clears any earlier selection before the
            // pick.
            toolbarDialog.selectButton(selectMarkupAction);
            unselectMarkup();
            int x = event.getX();
            int y = event.getY();
            Object pickedObject = Java3dPlugin.getInstance().getSceneModel().getPickedObject(x, y);
            if (pickedObject instanceof VisualizationEntity)
            {
                _selectMarkup((VisualizationEntity) pickedObject);
            }
        }
    }

    /*
     * Add selection visualization to markup
     */
    private void _selectMarkup(VisualizationEntity vEntity)
    {
        // The key is the user data, or the entity itself when it has none.
        Object key = (vEntity.getUserData() != null) ? vEntity.getUserData() : vEntity;
        String keyString = (key != null) ? key.toString() : null;
        // Only editable markup keys qualify, and getPlane must succeed; that call also writes the
        // markup's plane into the temp fields that move drags use.
        if (keyString != null && keyString.startsWith(MARKUP_PREFIX)
                && !keyString.contains(UNEDITABLE)
                && vEntity.getPlane(tempPlanePoint, tempPlaneNormal))
        {
            // Selection only sticks if resize handles can be built; otherwise selectedMarkup stays
            // null.
            VisualizationEntity resizeVE =
                    MarkupUtils.createResizeVisualization(vEntity, TEMPORARY_KEY);
            if (resizeVE != null)
            {
                selectedMarkup = vEntity;
                VisualizationPlugin.getInstance().getVisualizer().visualize(resizeVE);
            }
        }
    }

    /*
     * If *markup* is selectable (see _selectMarkup)
     * turn selection toolbar on and add selection to markup
     */
    private void selectMarkup(VisualizationEntity vEntity)
    {
        // Used right after a markup is created so it can be moved at once; skipped in smart board
        // mode.
        if (!smartBoardMarkup)
        {
            toolbarDialog.selectButton(selectMarkupAction);
            unselectMarkup();
            _selectMarkup(vEntity);
        }
    }

    /**
     * Left button: a click with the toolbar hidden only re-shows it, a click on a CLICK type runs
     * its click flow, and press/drag/release run the drawing or move flow. Plain mouse moves in
     * point-stamp mode show snapping. Super is called in every case.
     */
    @Override
    public void processMouseEvent(MouseEvent event, MouseEvent lastEvent)
    {
        if (SwingUtilities.isLeftMouseButton(event))
        {
            // Uses toolbarDialog without a null check, which relies on performAction having
            // created it.
            if (!toolbarDialog.isVisible() && isClickEvent(event))
            {
                // Show hidden toolbar on click
                toolbarDialog.setVisible(true);
            }
            else if (isClickEvent(event) && currentType.hasOptions(CLICK))
            {
                // Get choose plane, show dialog as needed
                final Window parent = AbstractSafAction.getWindowComponentFromEvent(event);

                // A click in selection mode picks a markup to edit.
                if (currentType == Type.SelectMarkup)
                {
                    // Select markup for editing
                    selectMarkup(event);
                }
                else if (currentType == Type.Image && toolbarDialog.isVisible())
                {
                    // Add image (from file)
                    selectPlaneTemporary(event, true);
                    // The picked result is not checked; on a failed pick the temp plane keeps its
                    // earlier values and the ray is intersected with those.
                    final Point3d point = getPointOnCurrentPlane(event, true);
                    if (point != null)
                    {
                        // Mouse location needed for image selection dialog
                        final Point clickLocation = event.getLocationOnScreen();

                        // Deferred so the modal flow of the dialog starts after this mouse event
                        // finishes.
                        SwingUtilities.invokeLater(new ImageWorker(point, parent, clickLocation));
                    }
                }
                else if (currentType.isTypeOf(TYP_STAMP) && toolbarDialog.isVisible())
                {
                    // select and stamp plane
                    Point3d point = selectPlaneTemporary(event, false);
                    // Stamps need a successful pick; clicks on empty space are ignored.
                    if (point != null)
                    {
                        // Point stamps need no component and go straight to the worker.
                        if (currentType == Type.PStamp)
                        {
                            SwingUtilities.invokeLater(new StampWorker(currentType, point));
                        }
                        else
                        {
                            // Get selected component for property stamping
                            Java3dPlugin plugin = Java3dPlugin.getInstance();
                            // Component picking uses the same screen coordinates as the plane
                            // pick.
                            IComponent pickedComponent =
                                    plugin.getSceneModel().getPickedComponent(event.getX(),
                                            event.getY());
                            // Non-SEntity components, and clicks that hit no component, produce no
                            // stamp.
                            if (pickedComponent instanceof SEntity)
                            {
                                // Without Shift the stamp describes the component returned by
                                // getParentIfDecomposed; with Shift it describes the picked
                                // component itself.
                                if (!event.isShiftDown())
                                {
                                    pickedComponent = MarkupUtils
                                            .getParentIfDecomposed((SEntity) pickedComponent);
                                }
                                final IComponent component = pickedComponent;
                                SwingUtilities.invokeLater(new StampWorker(currentType, point, component));
                            }
                        }
                    }
                }
                else if (currentType == Type.Text)
                {
                    // Text uses the press plane fields, so getUpVector(false) and planeNormal
                    // apply below.
                    selectPlane(event);
                    final Point3d point = getPointOnCurrentPlane(event, false);
                    if (point != null)
                    {
                        // Mouse location needed for text input dialog
                        final Point clickLocation = event.getLocationOnScreen();
                        // The text dialog opens after this event is handled; point and
                        // clickLocation are captured final for it.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // parent is the window found from the mouse event, so the dialog
                                // belongs to the window that was clicked.
                                TextDialog dialog = new TextDialog(parent);

                                // Shown 10 pixels right of and below the click so it does not
                                // cover the spot.
                                clickLocation.translate(10, 10);
                                dialog.setLocation(clickLocation);

                                dialog.setVisible(true);
                                // Only a dialog result of OK_BUTTON with non-empty text, after trimming,
                                // creates a markup.
                                if (dialog.getButton() == OkCancelDialog.OK_BUTTON && dialog.getText().length() > 0)
                                {
                                    Vector3d up = getUpVector(false);
                                    // Text is lifted 20 times the plane normal, toward the camera,
                                    // to stay in front of the surface.
                                    Vector3d location = new Vector3d(point);
                                    Vector3d normal = new Vector3d(planeNormal);

                                    // extend the location above the ground
                                    location.scaleAdd(20, planeNormal, location);

                                    // calculate the text size
                                    final Camera camera = view.getCanvasPanel().getCamera();
                                    double distance;
                                    if (camera.isOrthogonalMode())
                                    {
                                        distance = 2 * camera.getOrthoScale();
                                    }
                                    else
                                    {
                                        Point3d cameraPos = new Point3d();
                                        camera.getPosition(cameraPos);
                                        // Perspective distance is measured to the press point, not
                                        // the hover point used by stamps.
                                        distance = cameraPos.distance(planePoint);
                                    }
                                    Java3dPlugin java3dPlugin = Java3dPlugin.getInstance();
                                    double textSizeMin =
                                            java3dPlugin.markupTextSizeMin.getValue().doubleValue();
                                    double textSizeMax =
                                            java3dPlugin.markupTextSizeMax.getValue().doubleValue();
                                    // Same clamp as stamps: 2.5% of the distance, kept between the
                                    // min and max settings.
                                    double textSize =
                                            Math.min(Math.max(textSizeMin, 0.025 * distance), textSizeMax);

                                    Color color = java3dPlugin.markupTextColor.getValue();

                                    if (textSize > 0)
                                    {
                                        TextEntity entity =
                                                new TextEntity(dialog.getText(), TextEntity.DEFAULT_FONT,
                                                        new Color3f(
                                                                color), textSize, 0, normal, up,
                                                        location);
                                        // Each text markup gets its own key, so it can be
                                        // selected, moved, deleted and undone alone.
                                        entity.setUserData(createMarkupKey());
                                        VisualizationPlugin.getInstance().getVisualizer().visualize(entity);
                                        view.undoableEditHappened(new UndoableMarkup(MarkupAction.this, entity));
                                        // The new text is selected at once so it can be dragged.
                                        selectMarkup(entity);
                                    }
                                }
                            }
                        });
                    }
                }
            }
            else if (currentType.hasOptions(DRAG)
                    || (currentType.hasOptions(DRAGIFSELECTED) && selectedMarkup != null))
            {
                // Select GLASS surface (ready to draw)
                if (event.getID() == MouseEvent.MOUSE_PRESSED && selectedMarkup == null)
                {
                    // With a markup selected, a press keeps the plane that _selectMarkup stored
                    // instead of picking a new one.
                    selectPlane(event);
                }
                else if (event.getID() == MouseEvent.MOUSE_DRAGGED && planeSelected)
                {
                    // Drawing markup continues...
                    SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
                    // Marks the scene changed so the preview is repainted; the group is flagged
                    // busy until release.
                    sm.setModified();
                    getGroup().setWorkInProgress(true);

                    // Samples outside the canvas are dropped.
                    if (currentType != Type.Text && view.getCanvasPanel().contains(event.getX(), event.getY()))
                    {
                        // In selection mode the markup's own plane from the temp fields is used;
                        // other types use the press plane.
                        Point3d point = getPointOnCurrentPlane(event, (currentType == Type.SelectMarkup));
                        if (point != null)
                        {
                            // Extend the location above the ground, to avoid ground z-fighting
                            point.scaleAdd(10, planeNormal, point);
                            // A sample is added only if it differs from the last one by more than
                            // 1 in some coordinate: last (0,0,0) rejects (0.5,0.9,0) and accepts
                            // (1.5,0,0).
                            if (points.size() == 0
                                    || !points.get(points.size() - 1).epsilonEquals(point, 1))
                            {
                                // If current point is too near ignore it
                                if (points.size() > 1)
                                {
                                    // Since line tool is a bit different from others, points get
                                    // duplicated here
                                    points.add(points.get(points.size() - 1));
                                }
                                // After A and B, adding C gives A,B,B,C, so each pair of entries
                                // is one segment.
                                points.add(point);
                                sm.removeTemporaryVisualization(TEMPORARY_KEY);
                                // The preview is rebuilt from all points on every accepted sample.
                                visualizePoints(TEMPORARY_KEY, false);
                            }
                        }
                    }
                }
                else if (event.getID() == MouseEvent.MOUSE_RELEASED && planeSelected)
                {
                    // Drawing markup ended
                    SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
                    // Release commits: the preview is removed and the final shape is drawn under a
                    // new markup key with undo.
                    getGroup().setWorkInProgress(false);
                    sm.removeTemporaryVisualization(TEMPORARY_KEY);
                    // The key is created here, so a move commit also passes a new key, which is
                    // used only when a new shape is drawn.
                    visualizePoints(createMarkupKey(), true);
                    // Cleared so the next press starts a new stroke.
                    points.clear(); // clear preselection
                }
            }
        }
        else if (event.getID() == MouseEvent.MOUSE_MOVED && currentType == Type.PStamp)
        {
            // Highlighting point/edge snapping
            visualizeSnapping(event);
            if (event.getID() == MouseEvent.MOUSE_MOVED)
            {
                SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
                sm.setModified();
                // A new snap is computed and drawn because visualizeSnapping only tags the object.
                SnappingObject snap = J3DUtils.getSnappingObject(event, view);
                // Edge snaps are wrapped in SnappingPointOnEdge before being shown.
                if (snap instanceof SnappingEdge)
                {
                    snap = new SnappingPointOnEdge((SnappingEdge) snap);
                }
                sm.removeTemporaryVisualization(TEMPORARY_KEY);
                if (snap != null)
                {
                    snap.setVisualizationKey(TEMPORARY_KEY);
                    snap.setVisualizationColor(new Color3f(Color.YELLOW));
                    VisualizationPlugin.getInstance().getVisualizer().visualize(snap);
                }
            }
        }
        // Always delegated, so the base behaviour still sees every event after the markup
        // handling.
        super.processMouseEvent(event, lastEvent);
    }

    /**
     * With undo false it draws a preview under key; with undo true it commits, either by moving
     * the selected markup or by creating the shape and recording an undo. Fewer than two points do
     * nothing.
     */
    private void visualizePoints(String key, boolean undo)
    {
        if (points.size() > 1)
        {
            // Move commit: only in selection mode with a selection, at release time.
            if (undo && currentType == Type.SelectMarkup && selectedMarkup != null)
            {
                // The move transform comes from the drag's first and last points only; the points
                // in between do not matter.
                Transform3D trm = MarkupUtils.createDragTransform(selectedMarkup,
                        points.get(0),
                        points.get(points.size() - 1));

                // A transformed copy replaces the original instead of changing it in place.
                VisualizationEntity copy = selectedMarkup.copy(trm);

                // Remove existing markup line
                SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
                // Removes everything under the original markup's key before the copy is shown.
                sm.removeTemporaryVisualization(selectedMarkup.getUserData());

                // Show moved markup line
                VisualizationPlugin.getInstance().getVisualizer().visualize(copy);

                // Add new selection visualization and wait for next markup move
                VisualizationEntity resizeVE =
                        MarkupUtils.createResizeVisualization(copy, TEMPORARY_KEY);
                // The copy becomes the selection only if handles can be built for it; otherwise
                // selection is cleared.
                if (resizeVE != null)
                {
                    selectedMarkup = copy;
                    VisualizationPlugin.getInstance().getVisualizer().visualize(resizeVE);
                }
                else
                {
                    selectedMarkup = null;
                }
            }
            else if (currentType != Type.Text)
            // Text is shown elsewhere
            {
                // Text is handled by its own dialog, so only drag shapes reach this point.
                Vector3d up = getUpVector(false);
                // A null result, such as selection mode with no selection or a stamp or image
                // type, draws nothing.
                Point3d[] lines = getLinePoints(currentType, planeNormal, up, points);
                if (lines != null)
                {
                    Color color = Java3dPlugin.getInstance().markupTextColor.getValue();
                    int thickness = Java3dPlugin.getInstance().markupLineThickness.getValue();
                    // The selection-mode preview is a fixed green outline with thickness 2, not
                    // the markup colour.
                    if (currentType == Type.SelectMarkup)
                    {
                        color = Color.GREEN;
                        thickness = 2;
                    }
                    LineArrayEntity lineEntity =
                            new LineArrayEntity(lines, new Color3f(color), 0, thickness);
                    lineEntity.setUserData(key);
                    VisualizationPlugin.getInstance().getVisualizer().visualize(lineEntity);

                    if (undo)
                    {
                        // One undo entry per drawn shape; the shape is then selected for further
                        // moves.
                        view.undoableEditHappened(new UndoableMarkup(this, lineEntity));
                        // add new selection for continuing edit
                        selectMarkup(lineEntity);
                    }
                }
            }
        }
    }

    /**
     * Turns the collected samples into line points for the type; only the first and last samples
     * matter except for FreeHand.
     */
    private Point3d[] getLinePoints(Type type, Vector3d normal, Vector3d upVector, ArrayList<Point3d> points)
    {
        final Point3d first = points.get(0);
        final Point3d last = points.get(points.size() - 1);
        switch (type)
        {
        case SelectMarkup:
            // The selection preview outline needs a selected markup; without one nothing is drawn.
            if (selectedMarkup != null)
            {
                return MarkupUtils.getSelectionRectanglePoints(
                        selectedMarkup,
                        first,
                        last,
                        50);
            }
            else
            {
                return null;
            }
        case FreeHand:
            return MarkupUtils.getFreeHandPoints(points);
        case Arrow:
            return MarkupUtils.getArrowPoints(normal, first, last);
        case Line:
            return MarkupUtils.getLinePoints(first, last);
        case Ellipse:
            return MarkupUtils.getEllipsePoints(normal, upVector, first, last);
        case Cloud:
            return MarkupUtils.getCloudPoints(normal, upVector, first, last);
        }
        // Text, CStamp, PStamp and Image fall through to null.
        return null;
    }

    private Point3d getPointOnCurrentPlane(MouseEvent event, boolean temporary)
    {
        // Casts a ray from the mouse position and intersects it with the chosen plane; callers
        // treat null as no point.
        Camera camera = view.getCanvasPanel().getCamera();
        final Vector3d pickDir = new Vector3d();
        final Point3d pickPos = new Point3d();

        camera.getPickDirection(pickDir, event.getX(), event.getY());
        // In orthographic mode rays are parallel, so the ray must start at the mouse's scene
        // position; in perspective mode it starts at the camera.
        if (camera.isOrthogonalMode())
        {
            camera.convertScreenCoordinates(event.getX(), event.getY(), pickPos);
        }
        else
        {
            /*
             * Pick position is invalid in perspective projection, using camera position instead.
             * This is no problem for ortho projection.
             */
            camera.getPosition(pickPos);
        }
        // temporary picks the hover or selected-markup plane; otherwise the press plane is used.
        return GeomUtils.linePlaneIntersect3d(
                (temporary) ? tempPlanePoint : planePoint,
                (temporary) ? tempPlaneNormal : planeNormal, pickPos, pickDir);
    }


    /**
     * Escape first clears a selection and on a second press ends markup; Delete removes the
     * selected markup in selection mode.
     */
    @Override
    public void processKeyEvent(KeyEvent event, KeyEvent lastEvent)
    {
        if (event.getID() == KeyEvent.KEY_PRESSED)
        {
            switch (event.getKeyCode())
            {
            case KeyEvent.VK_ESCAPE:
                // With a selection, Escape only unselects and the toolbar stays open.
                if (selectedMarkup != null)
                {
                    unselectMarkup();
                }
                else
                {
                    stopMarkup(true);
                }
                break;
            // Delete acts only in selection mode with something selected; otherwise the key goes
            // to super.
            case KeyEvent.VK_DELETE:
                if (currentType == Type.SelectMarkup && selectedMarkup != null)
                {
                    SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
                    sm.removeTemporaryVisualization(selectedMarkup.getUserData());
                    unselectMarkup();
                    // The key is consumed here, so super does not also handle this Delete.
                    return;
                }
                break;
            }
        }
        // Keys not consumed above are passed on.
        super.processKeyEvent(event, lastEvent);
    }

    /**
     * The right-click menu gets cancel and remove-all entries after a separator; view and event
     * are not used.
     */
    @Override
    protected void addMenuActions(ThreeDView view, MouseEvent event, JPopupMenu menu)
    {
        menu.addSeparator();
        menu.add(cancelMarkupAction);
        menu.add(removeAllMarkupsAction);
    }

    /**
     * Undo entry for one markup; all its entities are removed or re-shown together.
     */
    private static final class UndoableMarkup extends Undoable3dEdit
    {
        private static final long serialVersionUID = 1L;

        /**
         * Single-entity markups get a list of one; stamps pass their whole list.
         */
        private final ArrayList<VisualizationEntity> visualizations;

        private UndoableMarkup(AbstractSafAction action, VisualizationEntity visualization)
        {
            super(action);
            visualizations = new ArrayList<VisualizationEntity>(1);
            visualizations.add(visualization);
        }

        /**
         * Keeps the list it is given; StampWorker does not touch it after creating the edit.
         */
        private UndoableMarkup(AbstractSafAction action, ArrayList<VisualizationEntity> visualizations)
        {
            super(action);
            this.visualizations = visualizations;
        }

        @Override
        public void undo()
        {
            // Selection is cleared before removal, so no handles are left on a removed markup.
            super.undo();
            unselectMarkup(); // always unselect
            // Removal is by key, so every entity sharing that key goes, including ones not in this
            // list.
            SceneModel sm = Java3dPlugin.getInstance().getSceneModel();
            for (VisualizationEntity ve : visualizations)
            {
                sm.removeTemporaryVisualization(ve.getUserData());
            }
        }

        @Override
        public void redo()
        {
            super.redo();
            unselectMarkup();
            for (VisualizationEntity ve : visualizations)
            {
                // Re-shows the same entity objects, with their original keys.
                VisualizationPlugin.getInstance().visualize(ve);
            }
        }

        /**
         * Always reports itself valid.
         */
        @Override
        public boolean isValid()
        {
            return true;
        }
    }

    /**
     * Toggle action selecting the markup type used when clicking or dragging on the 3D model.
     * 
     * @see MarkupAction
     */
    private final class ChangeMarkupAction extends AbstractToggleAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * The markup type this toggle selects.
         */
        private final Type type;

        /**
         * Constructs a ChangeMarkupAction for the given markup type. 
         * 
         * @param type
         *            Markup type; its name determines the resource keys of the action.
         */
        private ChangeMarkupAction(Type type)
        {
            // The resource key is built from the enum constant's name, so renaming a constant
            // changes its label and icon lookup.
            super("MarkupAction.ChangeMarkupAction." + type.name(),
                    Java3dPlugin.getInstance().getResources(), 0);
            this.type = type;
            setEnabled(true);
        }

        /**
         * Called on both selection and deselection of the toggle.
         */
        @Override
        public void buttonSelectedStateChanged(boolean selected)
        {
            // Set first, so in smart board mode and for the select toggle the type follows the
            // toggle directly.
            currentType = type;
            // Outside smart board mode, selecting a drawing type drops the current markup
            // selection and deselecting it falls back to selection mode; deselecting Arrow leaves
            // currentType as SelectMarkup.
            if (!smartBoardMarkup && type != Type.SelectMarkup)
            {
                if (selected)
                {
                    unselectMarkup();
                }
                else
                {
                    currentType = Type.SelectMarkup;
                }
            }
            updateStatus();
        }
    }

    /**
     * Removes every markup from the scene at once.
     */
    private final class RemoveAllMarkupsAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private RemoveAllMarkupsAction()
        {
            super("MarkupAction.RemoveAllMarkupsAction",
                    Java3dPlugin.getInstance().getResources(), 0);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The pattern also matches stamps, whose keys carry the UNEDITABLE suffix after the
            // prefix.
            Java3dPlugin.getInstance().getSceneModel().removeTemporaryVisualizationWithPattern(
                    MARKUP_PREFIX + "*");
        }
    }

    /**
     * Action used for stopping markup mode
     * 
     * @see MarkupAction
     */
    private final class CancelMarkupAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        /**
         * Offered on the toolbar and in the popup menu.
         */
        private CancelMarkupAction()
        {
            super("MarkupAction.CancelMarkupAction",
                    Java3dPlugin.getInstance().getResources(), 0);
            // Escape accelerator, shown in the tooltip by the next line.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true));
            Ui.addAcceleratorToTooltip(this);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // Ends markup: clears points, hides the toolbar and removes temporary visuals.
            stopMarkup(true);
        }
    }

    /**
     * Dialog used to ask user for text to place on model
     * 
     * @see MarkupAction
     */
    private static final class TextDialog extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;

        /**
         * Dialog title read from the resources once, when the class loads.
         */
        private static final String title = Java3dPlugin.getInstance().getString(
                "MarkupAction.ChangeMarkupAction.Text.Title");
        /**
         * Static, so the last accepted text is shared by every later TextDialog and starts as a
         * resource default.
         */
        private static String lastText = Java3dPlugin.getInstance().getString(
                "MarkupAction.ChangeMarkupAction.Text.NAME");
        /**
         * Each dialog starts with the last accepted text filled in.
         */
        private final JTextField textField = new JTextField(lastText);

        private TextDialog(Window parent)
        {
            super(parent, title);
            initialize();
            // At least 200 pixels wide after initialize has sized it.
            setSize(new Dimension(Math.max(getWidth(), 200), getHeight()));
            setResizable(false);
        }

        /**
         * A text field on top of an empty label.
         */
        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(textField, BorderLayout.NORTH);
            panel.add(new JLabel(), BorderLayout.CENTER);
            return panel;
        }

        /**
         * Stores the trimmed, shortened text that getText returns, not the raw field content.
         */
        @Override
        protected void okPressed()
        {
            // remember last used text for convenience
            lastText = getText();
            super.okPressed();
        }

        /**
         * Trims the text from the user and truncates it to 40 characters.
         * 
         * @return trimmed and possibly abbreviated text from user
         */
        private String getText()
        {
            // "  Hi  " becomes "Hi"; a 50-character entry keeps its first 40 characters.
            String text = textField.getText().trim();
            return text.substring(0, Math.min(text.length(), 40));
        }
    }

    /*
     * Show/hide toolbar, force toolbar to stay on our window
     */
    private void checkToolbarDialog()
    {
        // First call creates the toolbar and clamps it into the canvas.
        if (toolbarDialog == null)
        {
            toolbarDialog = new ToolbarDialog();
            toolbarDialog.checkToolbarDialogLocation(0, 0);
        }
        // With the canvas not showing, the toolbar is hidden.
        if (!view.getCanvasPanel().isShowing())
        {
            toolbarDialog.setVisible(false);
        }
        else if (toolbarDialog.getParent() != get3DParentWindow())
        {
            // A dialog's owner is fixed when it is built, so if the canvas now sits in another
            // window the toolbar is disposed and rebuilt for that window.
            toolbarDialog.setVisible(false);
            toolbarDialog.dispose();
            toolbarDialog = new ToolbarDialog();
            toolbarDialog.setVisible(true);
            toolbarDialog.checkToolbarDialogLocation(0, 0);
        }
        else if (!toolbarDialog.isVisible())
        {
            // Re-showing also re-clamps the position, since the canvas may have moved.
            toolbarDialog.setVisible(true);
            toolbarDialog.checkToolbarDialogLocation(0, 0);
        }
        else
        {
            toolbarDialog.checkToolbarDialogLocation(0, 0);
        }
    }

    /**
     * Returns window ancestor for {@link #view view}.
     * 
     * @see #view
     */
    private Window get3DParentWindow()
    {
        // Falls back to the application frame when the canvas is not in a window yet.
        Window window = SwingUtilities.getWindowAncestor(view.getCanvasPanel());
        if (window == null)
        {
            window = Application.getApplication().getFrame();
        }
        return window;
    }

    /**
     * Toolbar icon showing a black horizontal bar of a given thickness, for the line thickness
     * combo box.
     */
    private static class MarkupLineIcon implements Icon
    {
        private static final int HEIGHT = 16;
        private static final int WIDTH = 24;
        /**
         * Thickness 1 to 5; combo index i stands for thickness i + 1.
         */
        private final int size;

        public MarkupLineIcon(int size)
        {
            this.size = size;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            g.setColor(Color.BLACK);
            // Centres the bar vertically in the 16-pixel icon.
            y += HEIGHT / 2;
            g.fillRect(x + 1, y - size / 2, x + WIDTH - 1, size);
        }

        @Override
        public int getIconWidth()
        {
            return WIDTH;
        }

        @Override
        public int getIconHeight()
        {
            return HEIGHT;
        }
    }

    /**
     * Toolbar for 3D model markup functions
     */
    private final class ToolbarDialog extends JDialog implements SettingChangeListener
    {
        //@formatter:off
        private final MarkupLineIcon[] lineIcons = new MarkupLineIcon[] {
                new MarkupLineIcon(1), new MarkupLineIcon(2),
                new MarkupLineIcon(3), new MarkupLineIcon(4),
                new MarkupLineIcon(5)
        };
        //@formatter:on

        private static final long serialVersionUID = 1L;

        /**
         * Button group used by the toolbar toggles; its override makes deselection possible.
         */
        private final DefaultViewToolBar toolbar = new DefaultViewToolBar(null,
                new ButtonGroup()
                {
                    @Override
                    public void setSelected(ButtonModel m, boolean b)
                    {
                        // A plain ButtonGroup ignores setSelected(m, false); here it clears the
                        // group, so a toggle can be turned off leaving none selected.
                        if (b)
                        {
                            super.setSelected(m, b);
                        }
                        else
                        {
                            clearSelection();
                        }
                    }
                });

        /**
         * Its icon paints the current markup colour, and clicking it opens the colour chooser.
         */
        private final JButton colorButton = new JButton(new SetColorAction(new MarkupColorIcon(), 0));

        /**
         * Thickness selector: icons only, no visible arrow and no background.
         */
        private class CustomComboBox extends JComboBox
        {
            private static final long serialVersionUID = 1L;

            public CustomComboBox(final MarkupLineIcon[] lineIcons)
            {
                super(lineIcons);
                this.setFocusable(false);
                final Java3dPlugin plugin = Java3dPlugin.getInstance();
                this.setToolTipText(plugin.getString("Settings.markup-line-thickness.SHORT_DESCRIPTION"));
                // Setting thickness t selects index t - 1, so a setting outside 1 to 5 gives an
                // invalid index.
                this.setSelectedIndex(plugin.markupLineThickness.getValue().intValue() - 1);
                // The arrow button reports width 0 and the current-value background is not
                // painted, leaving only the bar icon.
                this.setUI(new BasicComboBoxUI() {
                    @Override
                    protected JButton createArrowButton() {
                        return new JButton() {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public int getWidth() {
                                return 0;
                            }
                        };
                    }

                    @Override
                    public void paintCurrentValueBackground(final Graphics g, final Rectangle bounds,
                                                            final boolean hasFocus) { // NOSONAR
                    }
                });
                this.setOpaque(false);
                // Sized to the icon plus 7 pixels.
                this.setPreferredSize(new Dimension(MarkupLineIcon.WIDTH + 7, MarkupLineIcon.HEIGHT));
                this.setBorder(BorderFactory.createEmptyBorder());
                // A choice writes index + 1 back to the thickness setting, so index 2 stores 3.
                this.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // lineSizeComboBox is this same combo box.
                        plugin.markupLineThickness.setValue(Integer.valueOf(lineSizeComboBox.getSelectedIndex() + 1));
                    }
                });
                ((JComponent) this.getRenderer()).setOpaque(false);
            }
        }

        /**
         * Needs lineIcons, which is declared earlier and so is initialised first.
         */
        private final CustomComboBox lineSizeComboBox = new CustomComboBox(lineIcons);

        private ToolbarDialog()
        {
            // Owned by the 3D view's window, so it stays on top of it; the title is the markup
            // action's name.
            super(get3DParentWindow(), (String) getValue(Action.NAME));
            Grip grip = new Grip();
            grip.setText("       "); // Slightly wider grip to get enough height
            toolbar.add(grip);
            toolbar.addSeparator();
            // The select toggle is added hidden so selectButton(selectMarkupAction) can leave
            // every visible toggle unselected.
            selectMarkupAction.setEnabled(true);
            // Hidden toggle for the selection mode
            toolbar.addToggle(selectMarkupAction, true).setVisible(false);
            // Shape toggles, then stamp toggles, then colour, thickness, settings and cancel, each
            // group set off by separators.
            toolbar.addToggles(changeMarkupActions);
            // FreeHand is first in changeMarkupActions, which is what smart board mode relies on.
            freehandAction = changeMarkupActions[0];
            toolbar.addSeparator();
            toolbar.addToggles(stampActions);
            toolbar.addSeparator();
            colorButton.setFocusable(false);
            toolbar.add(colorButton);
            toolbar.add(lineSizeComboBox);
            final JButton button =
                    toolbar.add(Java3dPlugin.getInstance().getShowMarkupSettingsAction());
            final ImageIcon defaultIcon = new ImageIcon(Java3dPlugin.class.getResource(
                    Java3dPlugin.getInstance().getString("ShowSettingsAction.Markup.ToolBar_ICON")));
            button.setIcon(defaultIcon);
            toolbar.addSeparator();
            toolbar.add(cancelMarkupAction).setFocusable(false);
            toolbar.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            setUndecorated(true);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(toolbar, BorderLayout.CENTER);
            pack();
            setResizable(false);

            // Lets the undecorated dialog be dragged by its toolbar.
            MouseAdapter listener = new MouseAdapter()
            {
                private final Point offset = new Point();

                @Override
                public void mouseDragged(MouseEvent e)
                {
                    // The press offset is in toolbar coordinates, which move with the dialog, so
                    // this difference is the move since the last event.
                    checkToolbarDialogLocation(e.getX() - offset.x, e.getY() - offset.y);
                }

                @Override
                public void mousePressed(MouseEvent e)
                {
                    // Remembers where inside the toolbar the drag began.
                    offset.setLocation(e.getPoint());
                }
            };
            toolbar.addMouseMotionListener(listener);
            toolbar.addMouseListener(listener);
            // Keeps the colour icon and thickness combo in step when the settings change
            // elsewhere.
            Java3dPlugin.getInstance().markupLineThickness.addSettingChangeListener(this);
            Java3dPlugin.getInstance().markupTextColor.addSettingChangeListener(this);
        }

        /**
         * Marks the toggle whose action equals the given one as selected in the button group.
         */
        public void selectButton(ChangeMarkupAction action)
        {
            // The group always holds at least the hidden select toggle, so the first nextElement
            // succeeds.
            final ButtonGroup buttonGroup = toolbar.getButtonGroup();
            final Enumeration<AbstractButton> elements = buttonGroup.getElements();
            AbstractButton b = elements.nextElement();
            while (elements.hasMoreElements())
            {
                if (b.getAction().equals(action))
                {
                    buttonGroup.setSelected(b.getModel(), true);
                }
                b = elements.nextElement();
            }
        }

        @Override
        public void setVisible(boolean b)
        {
            super.setVisible(b);
            // Repaints so the colour icon shows the current setting when shown again.
            colorButton.repaint();
        }

        /*
         * Find canvas location on top of the window
         */
        private Point getLocationOnWindow(CanvasPanel c)
        {
            // Adds up parent offsets up to and including the first Window; the window's own
            // location makes the sum comparable with this dialog's getLocation.
            Point loc = c.getLocation();
            for (Container p = c.getParent(); p != null; p = p.getParent())
            {
                loc.x += p.getLocation().x;
                loc.y += p.getLocation().y;
                // Stops at the window, since containers above it do not offset the canvas.
                if (p instanceof Window)
                {
                    break;
                }
            }
            return loc;
        }

        /*
         * Ensure toolbar stays within areas fully visible on parent window.
         */
        private void checkToolbarDialogLocation(int dx, int dy)
        {
            // Moves the toolbar by (dx, dy) and keeps it inside the canvas area; performAction and
            // the owner-change path call it with (0, 0) only to re-clamp.
            final CanvasPanel canvas = Java3dPlugin.getInstance().getCanvasPanel();
            // Does nothing unless the canvas and the toolbar are both showing.
            if (canvas.isShowing() && isShowing())
            {
                Window window1 = SwingUtilities.getWindowAncestor(canvas);
                Window window2 = SwingUtilities.getWindowAncestor(this);
                // Only clamps when the toolbar's owner is the canvas's window.
                if (window1 == window2)
                {
                    Point p3D = getLocationOnWindow(canvas);
                    Point pTool = getLocation();
                    pTool.translate(dx, dy);
                    // With the canvas at (100, 50) and size 800x600, a 300-wide toolbar moved to x
                    // 700 ends past 900 and is pulled back to x 600.
                    pTool.x = Math.max(pTool.x, p3D.x);
                    pTool.y = Math.max(pTool.y, p3D.y);
                    if (pTool.x < p3D.x)
                    {
                        pTool.x = p3D.x;
                    }
                    else if (pTool.x + getWidth() > p3D.x + canvas.getWidth())
                    {
                        // A toolbar wider than the canvas ends up starting left of the canvas.
                        pTool.x = p3D.x + canvas.getWidth() - getWidth();
                    }
                    if (pTool.y < p3D.y)
                    {
                        pTool.y = p3D.y;
                    }
                    else if (pTool.y + getHeight() > p3D.y + canvas.getHeight())
                    {
                        pTool.y = p3D.y + canvas.getHeight() - getHeight();
                    }
                    // setLocation is called only when the position actually changed.
                    if (!getLocation().equals(pTool))
                    {
                        setLocation(pTool);
                    }
                }
            }
        }

        /**
         * Called for both the thickness and colour settings, so both controls are refreshed
         * whichever one changed.
         */
        @Override
        public void valueCommited(Setting setting)
        {
            colorButton.repaint(); // markup may have changed
            // Same index = thickness - 1 mapping as the combo box constructor.
            lineSizeComboBox.setSelectedIndex(Java3dPlugin.getInstance().markupLineThickness.getValue().intValue() - 1);
        }

        @Override
        public void valueReseted(Setting setting)
        {
            // no need to implement
        }

        @Override
        public void valueEdited(Setting setting)
        {
            // no need to implement
        }
    }

    /**
     * Class to get changeable color icon
     */
    private static final class MarkupColorIcon implements Icon
    {
        /**
         * A 16-pixel square whose colour is read on every paint, so it needs no listener of its
         * own.
         */
        private static final int HEIGHT = 16;
        private static final int WIDTH = 16;

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            // The raised 3D rectangle leaves a 1-pixel margin on every side.
            g.setColor(Java3dPlugin.getInstance().markupTextColor.getValue());
            g.fill3DRect(x + 1, y + 1, WIDTH - 2, HEIGHT - 2, true);
        }

        @Override
        public int getIconWidth()
        {
            return WIDTH;
        }

        @Override
        public int getIconHeight()
        {
            return HEIGHT;
        }
    }

    /**
     * Action generating color chooser popup for markups
     */
    private final class SetColorAction extends AbstractSafAction
    {
        /**
         * Opens an undecorated colour chooser under the toolbar button; any colour picked is
         * stored and closes the chooser.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Color chooser dialog showed in the action
         */
        private final class CustomColorChooser extends JDialog
        {
            private static final long serialVersionUID = 1L;
            /**
             * Starts at the colour stored in the setting when the chooser is built.
             */
            private final JColorChooser colorChooser;

            /**
             * Undecorated dialog holding only the chooser, with an empty preview panel.
             */
            public CustomColorChooser()
            {
                setUndecorated(true);
                colorChooser =
                        new JColorChooser(Java3dPlugin.getInstance().markupTextColor.getValue());
                setContentPane(colorChooser);
                // Keep only the first chooser panel and no preview
                colorChooser.setPreviewPanel(new JPanel());
                // Panels are read before removal, so index 1 onward are all removed and only the
                // first panel stays.
                AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();
                for (int i = 1; i < panels.length; ++i)
                {
                    colorChooser.removeChooserPanel(panels[i]);
                }
                // Any change to the selection model commits at once, so one pick sets the colour
                // and closes the dialog.
                colorChooser.getSelectionModel().addChangeListener(new ChangeListener()
                {
                    @Override
                    public void stateChanged(ChangeEvent e)
                    {
                        Color color = colorChooser.getColor();
                        Java3dPlugin.getInstance().markupTextColor.setValue(color);
                        source.repaint();
                        // source was set in performAction before the chooser was shown, so it
                        // refers to the button that opened it.
                        chooser.setVisible(false);
                    }
                });
                pack();
            }
        }

        /**
         * Built once, when this action is created with the toolbar's colour button, and reused for
         * every click.
         */
        private final CustomColorChooser chooser = new CustomColorChooser();

        /**
         * The button that last fired the action; the chooser is placed next to it and repaints it.
         */
        private JComponent source;

        /**
         * Class select the selected markup color when it is pressed.
         * @param icon
         * @param modifiers
         */
        public SetColorAction(MarkupColorIcon icon, int modifiers)
        {
            // No name, so the toolbar button shows only the icon, with the colour setting's
            // description as its text.
            this(null, Java3dPlugin.getInstance().getString(
                    "Settings.markup-text-color.SHORT_DESCRIPTION"), icon,
                    modifiers);
        }

        /**
         * Every SetColorAction is enabled from construction.
         */
        protected SetColorAction(String name, String description, MarkupColorIcon icon, int modifiers)
        {
            super(name, description, icon, modifiers);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            // The event source is cast to JComponent, so this action must be fired from a Swing
            // component.
            source = (JComponent) e.getSource();
            // Places the chooser relative to the button before showing it.
            Ui.setLocationRelativeToComponent(chooser, source, 0, 1, false);
            chooser.setVisible(true);
        }
    }
}
