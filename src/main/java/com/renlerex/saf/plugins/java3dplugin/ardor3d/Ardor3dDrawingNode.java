package com.renlerex.saf.plugins.java3dplugin.ardor3d;

import com.ardor3d.bounding.BoundingBox;
import com.ardor3d.image.Image;
import com.ardor3d.image.Texture;
import com.ardor3d.math.ColorRGBA;
import com.ardor3d.math.Matrix3;
import com.ardor3d.math.Transform;
import com.ardor3d.math.Vector3;
import com.ardor3d.renderer.Renderer;
import com.ardor3d.renderer.queue.RenderBucketType;
import com.ardor3d.renderer.state.TextureState;
import com.ardor3d.scenegraph.Line;
import com.ardor3d.scenegraph.Node;
import com.ardor3d.scenegraph.hint.CullHint;
import com.ardor3d.scenegraph.hint.LightCombineMode;
import com.ardor3d.scenegraph.hint.PickingHint;
import com.ardor3d.scenegraph.hint.SceneHints;
import com.ardor3d.scenegraph.hint.TextureCombineMode;
import com.ardor3d.util.TextureManager;
import com.ardor3d.util.geom.BufferUtils;
import com.renlerex.pdf.PDFLineExtractor;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.AbstractToggleAction;
import com.renlerex.saf.core.ui.Theme;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.nodes.DrawingNode;
import com.renlerex.saf.plugins.java3dplugin.nodes.FootprintNode;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.pdfplugin.DrawingAlignmentData;
import com.renlerex.saf.plugins.pdfplugin.PdfPlugin;
import com.renlerex.saf.plugins.pdfplugin.PdfUtils;
import com.renlerex.saf.plugins.selectionplugin.SelectionPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Ardor3dDrawingNode implements DrawingNode {

    /**
     * System property used to show drawing picking lines on screen for debugging.
     */
    private static final boolean SHOW_DRAWING_PICKING_LINES = java.lang.Boolean
        .getBoolean("show-drawing-picking-lines");

    /**
     * Maximum size of one texture tile.
     */
    private static final int TEXTURE_SIZE = 1024;

    /**
     * Offset of the texture Z coordinate in the drawing.
     */
    private static final float TEXTURE_OFFSET_Z = 0.005f;

    /**
     * Conversion factor from points to millimeters. One point equals 1/72 inch.
     */
    private static final float POINT_TO_MM = 25.4f / 72f;

    private final Node rootNode = new Node("DrawingNode");

    /**
     * Map containing the PDF image nodes.
     */
    private final Map<IComponent, Node> map = new ConcurrentHashMap<>();

    /**
     * If true, footprint drawings are visible. If false, footprint drawings are
     * invisible.
     */
    private boolean fpDrawingsSwitchedOn = false;

    private ToggleDrawingsAction toggleDrawingsAction = new ToggleDrawingsAction();

    // ---------- PUBLIC INTERFACE ----------

    public Ardor3dDrawingNode() {
        // Set scene graph hints
        SceneHints sceneHints = this.rootNode.getSceneHints();
        this.rootNode.getSceneHints().setPickingHint(PickingHint.Pickable, true);
        // The root is never culled. Each drawing node controls its own visibility with
        // CullHint.Always or Never.
        sceneHints.setCullHint(CullHint.Never);
        sceneHints.setLightCombineMode(LightCombineMode.Off);
        sceneHints.setRenderBucketType(Ardor3dRenderer.RenderBucket.transparentVisualization);
        sceneHints.setTextureCombineMode(TextureCombineMode.Replace);
    }

    /**
     * @return The toggle action for footprint owned drawings.
     */
    @Override
    public AbstractToggleAction getToggleDrawingAction() {
        return toggleDrawingsAction;
    }

    /**
     * Button toggle action for showing and hiding drawings.
     */
    private final class ToggleDrawingsAction extends AbstractToggleAction {
        private static final long serialVersionUID = 1L;

        public ToggleDrawingsAction() {
            super("FootprintNode.ToggleDrawingAction", Java3dPlugin.getInstance().getResources(), !Theme
                .isCompactLayout());
            setEnabled(true);
        }

        @Override
        public void buttonSelectedStateChanged(boolean selected) {
            // Changes to the button state are ignored while the action is disabled.
            if (isEnabled()) {
                setDrawingRendering(selected);
            }
        }
    }

    /**
     * Resets the toggle action button to the stored selected/unselected state.
     * Also renders the drawings to the selected/unselected state.
     */
    @Override
    public void resetToggles() {
        Boolean shown = Java3dPlugin.getInstance().showDrawings.getValue();
        this.toggleDrawingsAction.setSelected(shown);
        // Rendering is applied directly, whether or not setSelected fires a state change.
        setDrawingRendering(shown);
    }


    @Override
    public Object getNode() {
        return rootNode;
    }

    @Override
    public void reset() {
        // Nodes are rebuilt on demand by getChildNode after a reset.
        map.clear();
        rootNode.detachAllChildren();
    }

    /**
     * Updates the drawing.
     *
     * @param drawingEntity
     */
    @Override
    public void update(SEntity drawingEntity) {

        Node node = map.get(drawingEntity);
        if (node != null) {
            DrawingAlignmentData currentData = PdfUtils.createDrawingAlignmentData(drawingEntity);
            DrawingAlignmentData nodeData = (DrawingAlignmentData) node.getUserData();
            // Background and crop are baked into the textures, so a change to either means the
            // page must be rendered again. The node is dropped here and recreated by
            // setDrawingVisible if it is shown. Any other change only needs a new transform.
            boolean renderAgain = nodeData == null
                || !Objects.equals(currentData.getBackground(), nodeData.getBackground())
                || !Objects.equals(currentData.getCropRectangle(), nodeData.getCropRectangle());

            if (renderAgain) {
                node.removeFromParent();
                map.remove(drawingEntity);
            } else {
                TransformationMatrix transform = PdfUtils.createTransform(currentData);
                Ardor3dUtils.setTransform(node, transform);
                rootNode.updateGeometricState(0.0d);
            }
        }

        // The node is created again only if the visibility rules below decide to show it.
        setDrawingVisible(drawingEntity, true, null);
        Java3dPlugin.getInstance().getSceneModel().renderOnce();
    }

    /**
     * Sets footprint owned PDF drawings visible / invisible depending on whether
     * footprint visualization is switched on or off.
     *
     * @param visible
     */
    @Override
    public void setVisible(boolean visible) {
        // Visibility requests are ignored while the footprints are locked.
        if (!isLocked()) {
            setVisible(visible, null);
        }
    }

    /**
     * Sets the visibility of PDF drawings whose elevation is within the given range.
     */
    @Override
    public void setVisible(final double bottom, final double top,
        final boolean visible, final boolean exclusive) {
        if (!isLocked()) {
            setVisible(visible, new Range(bottom, top, exclusive));
        }
    }

    /**
     * Sets the visibility of the given drawing.
     */
    @Override
    public void setVisible(IComponent component, boolean visible) {
        if (PdfUtils.isPdfEntity(component)) {
            SModel model = (SModel) component.getIModel();
            if (PdfUtils.isPdfModel(model)) {
                setDrawingVisible((SEntity) component, visible, null);
            }
        }
    }

    private void setDrawingRendering(final boolean visible) {
        // The flag is set before the visibility pass because setDrawingVisibleWithRange does
        // nothing while it is false.
        this.fpDrawingsSwitchedOn = visible;

        if (visible) {
            FootprintNode fpNode = Java3dPlugin.getInstance().getSceneModel().getFootPrintNode();
            setVisible(fpNode.getBottomLevel(), fpNode.getTopLevel(), true, false);
        } else {
            setVisible(false);
        }

        this.rootNode.updateGeometricState(0);
        Java3dPlugin.getInstance().getCanvasPanel().renderOnce();
    }

    /**
     * Sets all footprint drawings either visible or invisible depending on
     * whether footprint visualization is switched on or off.
     *
     * @param visible Whether footprint owned drawings should be visible.
     */
    private void setVisible(final boolean visible, final Range range) {
        // Loop model tree to find PDF pages.
        ProductModelHandlingPlugin modelHandlingPlugin = ProductModelHandlingPlugin.getInstance();
        if (modelHandlingPlugin != null) {
            SModel rootModel = modelHandlingPlugin.getCurrentModel();
            if (rootModel != null) {

                Enumeration<SModel> models = rootModel.getEntities(SModel.class);
                while (models.hasMoreElements()) {
                    SModel model = models.nextElement(); // Model to check.
                    if (PdfUtils.isPdfModel(model)) {
                        // Loop PDF entities.
                        Enumeration<SEntity> drawings = model.getEntities(SEntity.class);
                        while (drawings.hasMoreElements()) {
                            SEntity drawing = drawings.nextElement(); // Drawing entity to check.
                            setDrawingVisible(drawing, visible, range);
                        }
                    }
                }
            }
        }

        Java3dPlugin.getInstance().getSceneModel().renderOnce();
    }

    private Node getChildNode(SEntity pageEntity, boolean create) {
        Node node = this.map.get(pageEntity);
        // Nodes are created lazily and cached per entity. The world transform, bound and geometric
        // state are refreshed right after attaching, so the new node has valid bounds before the
        // next pick or render.
        if (node == null && create) {
            node = createPdfNode(pageEntity);
            this.map.put(pageEntity, node);

            this.rootNode.attachChild(node);

            this.rootNode.updateWorldTransform(true);
            this.rootNode.updateWorldBound(true);
            this.rootNode.updateGeometricState(0.0d, true);
        }
        return node;
    }

    private void setDrawingVisible(SEntity drawingEntity, boolean visible, Range range) {
        if (range != null) {
            setDrawingVisibleWithRange(drawingEntity, visible, range);
        } else {
            boolean show = false; // Show or hide the node.
            String visualization = PdfUtils.getVisualization(drawingEntity);
            if (visible) {
                // Only "Selection" can show a drawing, and only while it is in the current
                // selection. Every other value hides it. "Footprint" drawings are left untouched
                // here and are handled by the range path.
                switch (visualization) {
                    case "Selection":
                        show = SelectionPlugin.getInstance().getSelection().contains(drawingEntity);
                        break;
                    case "Never":
                        show = false;
                        break;
                    case "Footprint":
                        // Do nothing. Shown/Hidden when footprint is shown/hidden.
                        return;
                    default:
                        break;
                }
            }

            // Show or hide the PDF node.
            Node node = getChildNode(drawingEntity, show);
            // A null node means it was never created, because create is false when hiding, so
            // there is nothing to hide.
            if (node != null) {
                node.getSceneHints()
                    .setCullHint(show ? CullHint.Never : CullHint.Always); // Show or hide.
            }
        }
    }

    /**
     * Returns the elevation value bounded by the min and max levels of the footprint node.
     */
    private double getBoundedElevation(SEntity drawingEntity) {
        double elevation = PdfUtils.getElevation(drawingEntity);

        FootprintNode fpNode = Java3dPlugin.getInstance().getSceneModel().getFootPrintNode();

        if (fpNode != null) {
            // Elevations outside the footprint levels count as the nearest level. For example,
            // with levels 0 to 10000, an elevation of -500 is tested as 0.
            elevation = Math.max(elevation, fpNode.getMinLevel());
            elevation = Math.min(elevation, fpNode.getMaxLevel());
        }

        return elevation;
    }

    /**
     * @return true if the footprints are locked.
     */
    private boolean isLocked() {
        return Java3dPlugin.getInstance().getSceneModel().getFootPrintNode().isFootprintsLocked();
    }

    /**
     * Sets a drawing that is visualized with footprint visualization as visible
     * or invisible depending on whether footprint visualization is switched on
     * or off.
     *
     * @param drawingEntity The drawing that is to be taken under control.
     * @param visible       Whether footprint visualization is switched on or off.
     */
    private void setDrawingVisibleWithRange(SEntity drawingEntity, boolean visible,
        Range range) {

        if (this.fpDrawingsSwitchedOn) {
            String visualize = PdfUtils.getVisualization(drawingEntity);
            if ("Footprint".equals(visualize)) {
                //Check if elevation is within the range.
                double elevation = getBoundedElevation(drawingEntity);
                boolean isInRange = range.isIn(elevation);
                // In exclusive mode, drawings outside the range get the opposite visibility. For
                // example, with visible = true, range [0, 3000] and elevation 5000, the drawing is
                // hidden. In non-exclusive mode, out-of-range drawings are left as they are.
                if (range.isExclusive() && !isInRange) {
                    visible = !visible;
                }

                if (isInRange || range.isExclusive()) {
                    // Create a node for the drawing if is does not exist.
                    boolean createNode = visible;
                    // A node is created only when the drawing will be shown.
                    Node node = getChildNode(drawingEntity, createNode);
                    if (node != null) {
                        node.getSceneHints()
                            .setCullHint(visible ? CullHint.Never : CullHint.Always);
                    }
                }
            }
        }
    }

    @Override
    public void setVisible(Collection<IComponent> components, boolean visible) {
        for (IComponent component : components) {
            setVisible(component, visible);
        }
    }

    /**
     * Adds to a collection the drawings that are visible or invisible
     * depending on the value of @visible.
     *
     * @param collection
     * @param visible
     */
    @Override
    public void getVisible(Collection<IComponent> collection, boolean visible) {
        if (visible) {
            // Visible drawings always have a node, so only the map is scanned. Invisible ones may
            // never have had a node, so the model tree is walked instead.
            for (IComponent drawing : this.map.keySet()) {
                if (isVisible(drawing)) {
                    collection.add(drawing);
                }
            }
        } else {
            SModel rootModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            if (rootModel != null) {

                Enumeration<SModel> models = rootModel.getEntities(SModel.class);
                while (models.hasMoreElements()) {
                    SModel model = models.nextElement(); // Model to check.
                    if (PdfUtils.isPdfModel(model)) {
                        // Loop PDF entities.
                        Enumeration<SEntity> drawings = model.getEntities(SEntity.class);
                        while (drawings.hasMoreElements()) {
                            SEntity drawing = drawings.nextElement(); // Drawing entity to check.
                            if (!isVisible(drawing)) {
                                collection.add(drawing);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param component
     * @return true if @component is visible.
     */
    private boolean isVisible(IComponent component) {
        Node node = this.map.get(component);
        // A drawing without a node counts as invisible.
        return node != null && node.getSceneHints().getCullHint() == CullHint.Never;
    }

    // ---------- PRIVATE HELPERS ----------

    /**
     * PDF page is a textured mesh converted from a PDF-image, which is cropped and scaled according to the alignment
     * data.
     *
     * @param drawingEntity SModel entity that has pdf page data.
     * @return Node containing the image and relevant transformations.
     */
    private Node createPdfNode(SEntity drawingEntity) {
        Node node = new Node();

        // Check page number.
        if (drawingEntity == null) {
            LOG.warn("PDF page entity is null");
            return node;
        }

        int pageNumber = PdfUtils.getPageNumber(drawingEntity);
        if (pageNumber < 0) {
            LOG.warn("PDF page entity is missing page number");
            return node;
        }

        DrawingAlignmentData alignmentData = PdfUtils.createDrawingAlignmentData(drawingEntity);

        // Save alignment data.
        node.setUserData(alignmentData);

        // Load document
        try {
            SModel model = (SModel) drawingEntity.getModel();
            PDDocument document = PdfUtils.loadPDDocument(model);

            // Check page.
            int pageIndex = pageNumber - 1;
            // Page numbers are 1-based, page indices 0-based.
            if (pageIndex >= document.getNumberOfPages()) {
                LOG.warn("PDF page " + pageIndex + " / " + document.getNumberOfPages() + " doesn't exists");
                return node;
            }

            PDPage page = document.getPage(pageIndex);

            // Fetch image from cache or render it.
            PdfPlugin pdfPlugin = PdfPlugin.getInstance();
            BufferedImage image = pdfPlugin.getCachedPdfImage(drawingEntity);
            if (image == null) {
                image = PdfUtils.renderPdfImage(drawingEntity);
                pdfPlugin.cachePdfImage(drawingEntity, image);
            }
            // The background fill and the crop below draw into this image, which is why it comes
            // from getCachedPdfImageCopy.
            image = pdfPlugin.getCachedPdfImageCopy(drawingEntity);

            // Fill transparent areas of the image with the background color.
            Color background = alignmentData.getBackground();
            // Color(0) is opaque black, so a drawing with no background colour counts as opaque
            // further down.
            if (background == null) {
                background = new Color(0);
            }

            Graphics2D g2 = image.createGraphics();
            // DstOver paints only behind existing pixels. Transparent areas take the background
            // colour and page content is kept.
            g2.setComposite(AlphaComposite.DstOver);
            g2.setColor(background);
            g2.fillRect(0, 0, image.getWidth(), image.getHeight());
            g2.dispose();

            // Crop image.
            Rectangle2D.Double cropRectangle = alignmentData.getCropRectangle();
            // The unit rectangle covers the whole page, so there is nothing to crop. Cropping runs
            // after the background fill, so the cleared margins stay fully transparent.
            if (cropRectangle != null && !cropRectangle.equals(new Rectangle2D.Double(0d, 0d, 1d, 1d))) {
                image = cropImage(image, cropRectangle);
            }

            createImageMeshes(node, image, page, background);

            // Add line picking helpers
            Node pickingNode = createPickingLines(page);
            node.attachChild(pickingNode);

            // Transform
            Ardor3dUtils.setTransform(node, PdfUtils.createTransform(alignmentData));
        } catch (Exception e) {
            LOG.error("Error reading PDF document", e);
        }

        return node;
    }

    /**
     * Crops image by filling area outside of the given crop rectangle with transparency.
     *
     * @param image
     * @param cropRectangle
     * @return cropped image.
     */
    private BufferedImage cropImage(BufferedImage image, Rectangle2D.Double cropRectangle) {
        // The crop rectangle is given in fractions of the image. For example, x = 0.1 and width
        // 0.5 on a 1000 px image keep columns 100 to 600.
        int minX = (int) (cropRectangle.x * image.getWidth());
        int maxX = (int) ((cropRectangle.x + cropRectangle.getWidth()) * image.getWidth());
        int minY = (int) (cropRectangle.y * image.getHeight());
        int maxY = (int) ((cropRectangle.y + cropRectangle.getHeight()) * image.getHeight());

        Graphics2D g2 = image.createGraphics();
        g2.setColor(new Color(0));
        // Clear sets pixels to fully transparent regardless of the colour. Rectangles that extend
        // past the image edge are clipped by the graphics context.
        g2.setComposite(AlphaComposite.Clear);
        if (minX > 0) {
            g2.fillRect(0, 0, minX, image.getHeight());
        }
        if (maxX < image.getWidth() - 1) {
            g2.fillRect(maxX, 0, image.getWidth(), image.getHeight());
        }
        if (minY > 0) {
            g2.fillRect(0, 0, image.getWidth(), minY);
        }
        if (maxY < image.getHeight() - 1) {
            g2.fillRect(0, maxY, image.getWidth(), image.getHeight());
        }
        g2.dispose();
        return image;
    }

    /**
     * Transforms PDF drawing lines from document coordinates to millimeters. Returned transformation
     * includes following steps:
     * <ul>
     * <li>scale by point-to-millimeter ratio</li>
     * <li>rotate by page rotation</li>
     * <li>translate so that the drawing is centered at the origin</li>
     * </ul>
     *
     * @param page
     * @return transform.
     */
    private Transform createLineTransform(PDPage page) {
        // Get page rotation in degrees
        int rotationAngle = page.getRotation();
        PDRectangle cropBox = page.getCropBox();

        Transform scaleTransform = new Transform();
        Transform rotationTransform = new Transform();
        Transform translationTransform = new Transform();

        // Scale points to millimeters.
        scaleTransform.setScale(POINT_TO_MM);

        // Translate lines to origin (center of the drawing)
        float translateX = 0;
        float translateY = 0;
        // After the rotation below, the drawing occupies a quadrant that depends on the angle.
        // These offsets, in points, move its centre to the origin. For 90 degrees, x in [0, W]
        // becomes y in [-W, 0], so Y shifts by +0.5 W and X by -0.5 H. Angles other than these
        // four get no translation.
        switch (rotationAngle) {
            case 0:
                translateX = -0.5f * cropBox.getWidth();
                translateY = -0.5f * cropBox.getHeight();
                break;
            case 90:
                translateX = -0.5f * cropBox.getHeight();
                translateY = cropBox.getWidth() - 0.5f * cropBox.getWidth();
                break;
            case 180:
                translateX = cropBox.getWidth() - 0.5f * cropBox.getWidth();
                translateY = cropBox.getHeight() - 0.5f * cropBox.getHeight();
                break;
            case 270:
                translateX = cropBox.getHeight() - 0.5f * cropBox.getHeight();
                translateY = -0.5f * cropBox.getWidth();
                break;
        }

        // Rotate lines to match original PDF image.
        Matrix3 rotation = new Matrix3();
        // The negative angle turns the lines the opposite way from the page rotation value.
        rotation.fromAngleAxis(-Math.toRadians(rotationAngle), Vector3.UNIT_Z);
        rotationTransform.setRotation(rotation);

        // Translate back.
        translationTransform.setTranslation(translateX * POINT_TO_MM, translateY * POINT_TO_MM, 0.0);

        // Create transform pipeline.
        Transform lineTransform = scaleTransform;    // Scale
        // Each multiply puts its left operand after the accumulated transform, so points are
        // scaled first, then rotated, then translated.
        lineTransform = rotationTransform.multiply(lineTransform, null); // Rotate
        lineTransform = translationTransform.multiply(lineTransform, null); // Translate

        return lineTransform;
    }

    /**
     * Invisible lines for picking up PDF drawing in the scene.
     *
     * This method extracts the lines of the PDF page and splits them to rectangular grid tiles,
     * generating one line object per tile to make picking lines easier.
     *
     * @param page
     * @return picking line node.
     * @throws IOException
     */
    private Node createPickingLines(PDPage page) throws IOException {
        // The page is divided into 4 x 4 = 16 tiles, so at most 16 line meshes are created.
        int gridSize = 4;
        PDRectangle cropBox = page.getCropBox();

        // Create grid.
        double cropBoxGridWidth = cropBox.getWidth() / gridSize;
        double cropBoxGridHeight = cropBox.getHeight() / gridSize;
        double cropBoxX = cropBox.getLowerLeftX();
        double cropBoxY = cropBox.getLowerLeftY();
        PointList[][] points = new PointList[gridSize][gridSize];
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                points[i][j] = new PointList();
            }
        }

        // Parse the PDF page and calculate grid index for each line. For each line, add both
        // end points to PointList corresponding to the grid tile where the line center point
        // is located.
        PDFLineExtractor lineExtractor = new PDFLineExtractor(page);
        lineExtractor.setFlatness(POINT_TO_MM);
        List<Point2D.Float> linePoints = lineExtractor.extractLines();
        // Points come in consecutive pairs, one pair per line, so the list must hold an even
        // number of points.
        for (int i = 0; i < linePoints.size(); ) {   // Lines are stored as two points.
            Point2D.Float p1 = linePoints.get(i++); // Point 1.
            Point2D.Float p2 = linePoints.get(i++); // Point 2.

            double centerX = 0.5 * (p1.x + p2.x);
            double centerY = 0.5 * (p1.y + p2.y);

            // A line is assigned to the tile that holds its midpoint. Both endpoints go into that
            // tile, even when the line crosses into neighbouring tiles.
            int m = calculateGridIndex(gridSize, cropBoxGridWidth, cropBoxX, centerX);
            int n = calculateGridIndex(gridSize, cropBoxGridHeight, cropBoxY, centerY);

            points[m][n].add(p1);
            points[m][n].add(p2);
        }

        // These lines are drawn only when the show-drawing-picking-lines system property is true.
        // They remain in the scene graph for picking either way.
        Node pickingLineNode = new Node() {
            @Override
            public void draw(Renderer r) {
                if (SHOW_DRAWING_PICKING_LINES) {
                    super.draw(r);
                }
            }
        };
        // Generate lines from point lists. One line per grid index.
        for (int i = 0; i < gridSize; i++) {
            for (int j = 0; j < gridSize; j++) {
                PointList pointList = points[i][j];
                if (pointList.size() > 0) {
                    Line line = generateLine(pointList);
                    pickingLineNode.attachChild(line);
                }
            }
        }

        // Set transformation for drawing.
        Transform lineTransform = createLineTransform(page);
        // The line points are in PDF points. This transform brings them into the same millimetre
        // space, centred on the origin, as the image meshes.
        pickingLineNode.setTransform(lineTransform);
        pickingLineNode.getSceneHints().setRenderBucketType(Ardor3dRenderer.RenderBucket.transparentVisualization);

        return pickingLineNode;
    }

    /**
     * Generates single line from list of points.
     *
     * @param points
     * @return line.
     */
    private Line generateLine(PointList points) {
        // Create line from points.
        int bufferSize = points.size() * 3;
        // Three floats per point, with z always 0.
        FloatBuffer vertexBuffer = BufferUtils.createFloatBuffer(bufferSize);
        for (Point2D.Float point : points) {
            vertexBuffer.put(point.x);
            vertexBuffer.put(point.y);
            vertexBuffer.put(0f);
        }

        // Create line.
        Line line = new Line();
        line.getMeshData().setVertexBuffer(vertexBuffer);
        line.setDefaultColor(ColorRGBA.RED);

        // Set bounding box for picking
        BoundingBox modelBound = new BoundingBox();
        line.setModelBound(modelBound);
        line.updateModelBound();
        modelBound = (BoundingBox) line.getModelBound();
        // A line lying flat on one axis has a zero extent there. Padding every extent by 1 gives
        // the bound some thickness so it can be hit when picking.
        modelBound.setXExtent(modelBound.getXExtent() + 1);
        modelBound.setYExtent(modelBound.getYExtent() + 1);
        modelBound.setZExtent(modelBound.getZExtent() + 1);

        line.getSceneHints().setPickingHint(PickingHint.Pickable, true);

        return line;
    }

    /**
     * Calculates index of the grid tile where the given point is located.
     *
     * @param gridSize       Number of grid tiles in one direction.
     * @param cropBoxSize    Width/height of one grid tile.
     * @param cropBoxOffset  Offset is needed because origin of the crop box
     *                       is not necessarily at zero.
     * @param point          Point for which the grid tile index is calculated.
     * @return index of the grid tile.
     */
    private int calculateGridIndex(int gridSize, double cropBoxSize,
        double cropBoxOffset, double point) {
        // The cast truncates toward zero. For example, with tile width 150 and offset 0, a centre
        // at 400 gives tile 2. A centre at -10 gives 0.
        int index = (int) ((point - cropBoxOffset) / cropBoxSize);
        // Points outside the crop box are clamped into the edge tiles. For example, a centre at
        // 700 gives 4, which becomes 3.
        index = Math.max(0, Math.min(index, gridSize - 1));
        return index;
    }


    private void createImageMeshes(Node node, BufferedImage image, PDPage page, Color background) {
        // Define mesh.
        PDRectangle size = page.getCropBox();
        int rotationAngle = page.getRotation();

        float cropBoxWidthMM;
        float cropBoxHeightMM;

        float translateX;
        float translateY;
        // For 90 and 270 degree page rotation the rendered image is the crop box turned sideways,
        // so width and height swap. For example, an A4 portrait crop box of 595 x 842 pt becomes
        // about 297 x 210 mm. The translation centres the page on the node origin.
        if (rotationAngle == 90 || rotationAngle == 270) {
            cropBoxWidthMM = POINT_TO_MM * size.getHeight();
            cropBoxHeightMM = POINT_TO_MM * size.getWidth();
            // Translate.
            translateX = -0.5f * POINT_TO_MM * size.getHeight();
            translateY = -0.5f * POINT_TO_MM * size.getWidth();
        } else {
            cropBoxWidthMM = POINT_TO_MM * size.getWidth();
            cropBoxHeightMM = POINT_TO_MM * size.getHeight();
            // Translate.
            translateX = -0.5f * POINT_TO_MM * size.getWidth();
            translateY = -0.5f * POINT_TO_MM * size.getHeight();
        }

        int[] textureX = getTextureSizes(image.getWidth());
        int[] textureY = getTextureSizes(image.getHeight());
        int[] reversedTextureY = getTexturesReverseSizes(image.getHeight());

        for (int i = 0; i < textureX.length - 1; i++) {
            for (int j = 0; j < textureY.length - 1; j++) {
                Quad2D quad2d = new Quad2D(i + "," + j);

                // Mesh texture coordinates for the front facing meshes.
                quad2d.setTexCoords(0, 1, 1, 0);

                float minX = cropBoxWidthMM * (textureX[i]) / (float) image.getWidth();
                float maxX = cropBoxWidthMM * (textureX[(i + 1)]) / (float) image.getWidth();
                // Y uses the reversed boundaries. Image tile j (rows from the top) then lands at
                // the matching height measured from the bottom of the mesh.
                float minY = cropBoxHeightMM * (reversedTextureY[(j + 1)]) / (float) image.getHeight();
                float maxY = cropBoxHeightMM * (reversedTextureY[(j)]) / (float) image.getHeight();
                quad2d.setVertices(minX, maxX, minY, maxY, TEXTURE_OFFSET_Z);
                quad2d.setTranslation(translateX, translateY, 0);

                quad2d.setModelBound(new BoundingBox());
                quad2d.updateModelBound();
                BufferedImage croppedImage = image.getSubimage(textureX[(i)], textureY[(j)], textureX[(i + 1)] - textureX[(i)],
                    textureY[(j + 1)] - textureY[(j)]);
                Image ardor3dImage = Ardor3dUtils.createArdor3dImage(croppedImage);
                Texture texture = TextureManager.loadFromImage(ardor3dImage, Texture.MinificationFilter.Trilinear);
                texture.setWrap(Texture.WrapMode.BorderClamp);

                // Explicitly set a transparent border color for the texture.
                texture.setBorderColor(new ColorRGBA(1f, 1f, 1f, 0f));

                TextureState ts = new TextureState();
                ts.setTexture(texture);
                ts.setEnabled(true);

                // A translucent background cannot hide what lies behind it. Such drawings are
                // therefore drawn after components, with depth writes off, so they do not mask
                // later geometry. Opaque drawings go before components and keep depth writes.
                final boolean isOpaque = background.getAlpha() == 255;
                final RenderBucketType bucket =
                    isOpaque
                        ? Ardor3dRenderer.RenderBucket.drawingsBeforeComponents
                        : Ardor3dRenderer.RenderBucket.drawingsAfterComponents;

                quad2d.getSceneHints().setRenderBucketType(bucket);
                quad2d.getSceneHints().setPickingHint(PickingHint.Pickable, true);
                quad2d.setRenderState(ts);
                quad2d.setRenderState(RenderStates.BLEND_ON);
                if (!isOpaque) {
                    quad2d.setRenderState(RenderStates.Z_WRITE_OFF);
                }

                // Every tile shares the alignment data of the page node, so createPdfNode must
                // call setUserData before this method runs.
                quad2d.setUserData(node.getUserData());

                // Attach object.
                node.attachChild(quad2d);
            }
        }
    }

    /**
     * Splits a length in pixels into tiles of at most TEXTURE_SIZE. Returns gridSize + 1
     * boundaries, and tile k spans result[k] to result[k + 1]. The last tile takes the rounding
     * remainder. For example, 2500 gives gridSize 3, a stride of 833 and boundaries [0, 833, 1666,
     * 2500], so the tiles are 833, 833 and 834 wide. A length of 0 still yields one tile, [0, 0].
     */
    private static int[] getTextureSizes(final float size) {
        int gridSize = Math.max(1, (int) Math.ceil(size / TEXTURE_SIZE));
        final int textureGridSize = (int) (size / gridSize);
        final int[] result = new int[gridSize + 1];
        for (int i = 0, texture = 0; i < gridSize; i++, texture += textureGridSize) {
            result[i] = texture;
        }
        result[gridSize] = (int) size;
        return result;
    }

    /**
     * Same tiling as getTextureSizes, counted down from the top. For example, 2500 gives [2500,
     * 1667, 834, 0]. Heights come out 833, 833 and 834, the same as the forward tiles. That keeps
     * mesh tile j exactly as tall as image tile j, even though image rows run downwards and mesh Y
     * runs upwards.
     */
    private static int[] getTexturesReverseSizes(final float size) {
        int gridSize = Math.max(1, (int) Math.ceil(size / TEXTURE_SIZE));
        final int textureGridSize = (int) (size / gridSize);
        final int[] result = new int[gridSize + 1];
        for (int i = 0, texture = (int) size; i < gridSize; i++, texture -= textureGridSize) {
            result[i] = texture;
        }
        result[gridSize] = 0;
        return result;
    }

    // ---------- HELPER CLASSES ----------

    /**
     * Helper class containing drawing visibility min and max elevation.
     */
    final static class Range {
        private final double bottomLevel;
        private final double topLevel;
        private final boolean exclusive;

        public Range(double bottomLevel, double topLevel, boolean exclusive) {
            this.bottomLevel = bottomLevel;
            this.topLevel = topLevel;
            this.exclusive = exclusive;
        }

        public boolean isExclusive() {
            return exclusive;
        }

        public boolean isIn(double z) {
            // Both ends of the range are inclusive.
            return z >= bottomLevel && z <= topLevel;
        }
    }

    /**
     * List to store a set of Point2D.Float objects.
     */
    private static final class PointList extends ArrayList<Point2D. Float> {

        private static final long serialVersionUID = 1L;

    }

    private static final Logger LOG = LoggerFactory.getLogger(Ardor3dDrawingNode.class);
}
