/*
 * Reads and writes the "PDF" extension property set on model entities, where each page entity
 * keeps its page number, crop ratios, placement (scale, tilt, rotation, translation), background
 * and visualization mode. PDF bytes are parsed once per model through the plugin's document cache,
 * and single pages are rendered into ARGB images. createDrawingAlignmentData and
 * setDrawingAlignmentData convert between the stored properties and a DrawingAlignmentData object.
 * createTransform turns that object into the matrix that places the page in 3D, which getNormal
 * and zoomToDrawing use. Every setter goes through createPDFPropertySet, so the set is created on
 * the first write.
 */
package com.renlerex.saf.plugins.pdfplugin;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.DoubleProperty;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.IntegerProperty;
import com.renlerex.sae.redox.PropertySet;
import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class PdfUtils
{
    private PdfUtils()
    {
    }

    public static PropertySet createPDFPropertySet(Entity entity)
    {
        // Reusing an existing set means repeated calls on one entity share a single "PDF" set
        // instead of replacing it and losing earlier values.
        PropertySet pset = (PropertySet)entity.getExtensionProperty("PDF");
        if (pset == null) {
            pset = new PropertySet(entity);
            pset.setName("PDF");
            entity.addExtensionProperty("PDF", pset);
        }
        return pset;
    }

    public static PDDocument loadPDDocument(SModel model)
        throws Exception
    {
        // The cache is checked before the bytes are read, so a model's document is parsed only
        // once. A null model, or a "Data" value that is not a byte array, falls through to the
        // exception.
        if (model != null) {
            PdfPlugin pdfPlugin = PdfPlugin.getInstance();
            PDDocument cachedDocument = pdfPlugin.getCachedDocument(model);
            if (cachedDocument != null) {
                return cachedDocument;
            }
            // Read file bytes and load document
            Object value = model.getPropertyValue("PDF", "Data");
            if (value instanceof byte[]) {
                byte[] bytes = (byte[])value;
                // A parse failure inside PDFBox propagates to the caller, and nothing is cached in
                // that case.
                PDDocument document = PDDocument.load(bytes);
                pdfPlugin.cacheDocument(model, document);
                return document;
            }
        }
        throw new Exception("PDF bytes missing");
    }

    public static SEntity getPageEntity(SModel model, int pageNumber)
    {
        if (isPdfModel(model)) {
            // Linear scan that returns the first matching entity. It returns null when the model
            // is not a PDF model or no entity has that page number.
            for (SEntity entity : model.findAll(SEntity.class)) {
                if (isPdfEntity(entity) && getPageNumber(entity) == pageNumber) {
                    return entity;
                }
            }
        }
        return null;
    }

    public static int getPageNumber(SEntity entity)
    {
        Object value = entity.getPropertyValue("PDF", "Page Number");
        if (value instanceof Integer) {
            return (Integer)value;
        }
        // -1 is the "no page" sentinel used when the property is absent or not an Integer;
        // getPdfDisplayName and renderPdfImage both test for it.
        return -1;
    }

    public static boolean isPdfModel(SModel model)
    {
        // Both an external file registered under "PDF" and the stored "Data" value are required.
        return model != null
            && model.getExternalFile("PDF") != null
            && model.getPropertyValue("PDF", "Data") != null;
    }

    public static boolean isPdfEntity(Object entity)
    {
        return entity != null
            && entity.getClass() == SEntity.class
            && ((SEntity)entity).getExtensionProperty("PDF") != null;
    }

    public static String getPdfDisplayName(SEntity entity)
    {
        int pageNumber = PdfUtils.getPageNumber(entity);
        String name = entity.label.getValue();
        if (pageNumber != -1) {
            // For example, label "Plan" with page 3 gives "Plan.3"; a missing page number leaves
            // the label unchanged.
            name += "." + pageNumber;
        }
        return name;
    }

    public static List<SEntity> getPageEntities(SModel model)
    {
        ArrayList<SEntity> result = new ArrayList<>();
        Enumeration<SEntity> enu = model.getEntities(SEntity.class);
        while (enu.hasMoreElements()) {
            SEntity entity = enu.nextElement();
            // Only the exact SEntity class is kept; unlike isPdfEntity, the presence of the "PDF"
            // set is not checked here.
            if (entity.getClass() == SEntity.class) {
                result.add(entity);
            }
        }
        return result;
    }

    public static ArrayList<DrawingAlignmentData> findAllDrawings(SModel sModel)
    {
        ArrayList<DrawingAlignmentData> allDrawings = new ArrayList<>();
        if (sModel != null) {
            SModel[] allModels = sModel.findAll(SModel.class);
            for (SModel model : allModels) {
                // Each PDF model found contributes one alignment data object per page entity, read
                // from that entity's stored properties.
                if (PdfUtils.isPdfModel(model)) {
                    for (SEntity drawingEntity : getPageEntities(model)) {
                        allDrawings.add(PdfUtils.createDrawingAlignmentData(drawingEntity));
                    }
                }
            }
        }
        return allDrawings;
    }

    public static BufferedImage renderPdfImage(SEntity entity)
        throws Exception
    {
        SModel model = (SModel)entity.getModel();
        PDDocument document = PdfUtils.loadPDDocument(model);
        int pageNumber = getPageNumber(entity);
        // Page numbers are 1-based, so 0 and the -1 "missing" sentinel are both rejected.
        if (pageNumber <= 0 || document == null) {
            throw new Exception("PDF bytes missing");
        }
        // PDFBox page indices are 0-based, so page 1 maps to index 0.
        int pageIndex = pageNumber - 1;
        float scale = calculateScale(document, pageIndex);
        PDFRenderer renderer = new PDFRenderer(document);
        BufferedImage image = renderer.renderImage(pageIndex, scale, ImageType.ARGB);
        return image;
    }

    /**
     * Targets 150 dpi, which is a scale of 150/72 ≈ 2.083 because PDF units are 72 points per
     * inch. A4 (595 × 842 pt) gives 1240 × 1754 px, about 2.2 million pixels, which is under the
     * cap. A 10000 × 10000 pt page gives 20833 px per side, about 434 million pixels, which
     * exceeds 100 × 1024 × 1024 ≈ 104.9 million. Then scaleX = 2.083 × 10240 / 20833 ≈ 1.024, so
     * each side becomes about 10240 px.
     */
    private static float calculateScale(PDDocument document, int pageIndex)
    {
        float dpi = 150.0F;
        float scale = dpi / 72.0F;
        int textureSize = 1024;
        PDPage page = document.getPage(pageIndex);
        PDRectangle cropbBox = page.getCropBox();
        float widthPt = cropbBox.getWidth();
        float heightPt = cropbBox.getHeight();
        int widthPx = Math.round(widthPt * scale);
        int heightPx = Math.round(heightPt * scale);
        if (widthPx * heightPx > 100 * textureSize * textureSize) {
            float scaleX = scale * 10.0F * (float)textureSize / (float)widthPx;
            float scaleY = scale * 10.0F * (float)textureSize / (float)heightPx;
            // Taking the minimum with the original scale means this branch can only lower the
            // scale, never raise it.
            scale = Math.min(scale, Math.min(scaleX, scaleY));
        }
        return scale;
    }

    public static String getVisualization(SEntity drawingEntity)
    {
        Object value = drawingEntity.getPropertyValue("PDF", "Visualization");
        // Falls back to "Selection" when the value is absent or not a String.
        return value instanceof String ? value.toString() : "Selection";
    }

    public static double getElevation(SEntity drawingEntity)
    {
        Object value = drawingEntity.getPropertyValue("PDF", "Translation Z");
        return value instanceof Double ? (Double)value : 0.0;
    }

    /**
     * The result is normalized, so any scale in the transform does not affect the length of the
     * returned normal.
     */
    public static Vector3d getNormal(DrawingAlignmentData data)
    {
        TransformationMatrix transform = PdfUtils.createTransform(data);
        Vector3d zAxis = new Vector3d(0, 0, 1);
        transform.transform(zAxis);
        zAxis.normalize();
        return zAxis;
    }

    public static void setCrop(DrawingAlignmentData data)
    {
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        Rectangle2D.Double cropRectangle = data.getCropRectangle();
        if (cropRectangle == null) {
            // Crop values are ratios of the page size, so (0, 0, 1, 1) stands for the whole page.
            cropRectangle = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
        }
        pset.setValue("Crop X", DoubleProperty.class, cropRectangle.x, true);
        pset.setValue("Crop Y", DoubleProperty.class, cropRectangle.y, true);
        pset.setValue("Crop Width", DoubleProperty.class, cropRectangle.width, true);
        pset.setValue("Crop Height", DoubleProperty.class, cropRectangle.height, true);
    }

    public static void setVisualization(DrawingAlignmentData data)
    {
        String visualization = data.getVisualization();
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        pset.setValue("Visualization", StringProperty.class, visualization, true);
    }

    public static void setBackground(DrawingAlignmentData data)
    {
        Color background = data.getBackground();
        if (background == null) {
            // Color(0, true) is fully transparent. getRGB keeps the alpha byte, and
            // createDrawingAlignmentData rebuilds the colour with hasAlpha true, so transparency
            // survives a round trip.
            background = new Color(0, true);
        }
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        pset.setValue("Background", IntegerProperty.class, background.getRGB(), true);
    }

    public static void setElevation(DrawingAlignmentData data)
    {
        Vector3d translation = data.getTranslation();
        if (translation == null) {
            translation = new Vector3d(0, 0, 0);
        }
        // Only "Translation Z" is written here; any stored X and Y values stay unchanged.
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        ((DoubleProperty)pset.setValue("Translation Z",
            DoubleProperty.class,
            translation.z,
            true)).setQuantityType(1);
    }

    public static void setTranslation(DrawingAlignmentData data)
    {
        Vector3d translation = data.getTranslation();
        // A null translation is stored as the origin, so all three components always exist after
        // this call and createDrawingAlignmentData can read them back.
        if (translation == null) {
            translation = new Vector3d(0, 0, 0);
        }
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        ((DoubleProperty)pset.setValue("Translation X",
            DoubleProperty.class,
            translation.x,
            true)).setQuantityType(1);
        ((DoubleProperty)pset.setValue("Translation Y",
            DoubleProperty.class,
            translation.y,
            true)).setQuantityType(1);
        ((DoubleProperty)pset.setValue("Translation Z",
            DoubleProperty.class,
            translation.z,
            true)).setQuantityType(1);
    }

    public static void setRotation(DrawingAlignmentData data)
    {
        double rotation = data.getRotation();
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        ((DoubleProperty)pset.setValue("Rotation",
            DoubleProperty.class,
            rotation,
            true)).setQuantityType(5);
    }

    public static void setScale(DrawingAlignmentData data)
    {
        double scale = data.getScale();
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        pset.setValue("Scale", DoubleProperty.class, scale, true);
    }

    public static void setTilt(DrawingAlignmentData data)
    {
        double tilt = data.getTilt();
        PropertySet pset = createPDFPropertySet(data.getDrawingEntity());
        ((DoubleProperty)pset.setValue("Tilt",
            DoubleProperty.class,
            tilt,
            true)).setQuantityType(5);
    }

    /**
     * Writes every stored field. Null translation, crop and background are replaced by defaults,
     * so afterwards all the properties that createDrawingAlignmentData reads are present.
     */
    public static void setDrawingAlignmentData(DrawingAlignmentData data)
    {
        setScale(data);
        setTranslation(data);
        setTilt(data);
        setRotation(data);
        setBackground(data);
        setVisualization(data);
        setCrop(data);
    }

    /**
     * Missing properties leave the defaults from the DrawingAlignmentData constructor in place.
     * Translation and crop are taken only when all of their components are stored. A value stored
     * with a different type makes a cast throw ClassCastException.
     */
    public static DrawingAlignmentData createDrawingAlignmentData(SEntity entity)
    {
        Double scale = (Double)entity.getPropertyValue("PDF", "Scale");
        Double rotation = (Double)entity.getPropertyValue("PDF", "Rotation");
        Double tilt = (Double)entity.getPropertyValue("PDF", "Tilt");
        Double translationX =
            (Double)entity.getPropertyValue("PDF", "Translation X");
        Double translationY =
            (Double)entity.getPropertyValue("PDF", "Translation Y");
        Double translationZ =
            (Double)entity.getPropertyValue("PDF", "Translation Z");
        Double cropX = (Double)entity.getPropertyValue("PDF", "Crop X");
        Double cropY = (Double)entity.getPropertyValue("PDF", "Crop Y");
        Double cropWidth = (Double)entity.getPropertyValue("PDF", "Crop Width");
        Double cropHeight = (Double)entity.getPropertyValue("PDF", "Crop Height");
        Integer background = (Integer)entity.getPropertyValue("PDF", "Background");
        String visualization =
            (String)entity.getPropertyValue("PDF", "Visualization");
        DrawingAlignmentData data = new DrawingAlignmentData(entity);
        if (scale != null) {
            data.setScale(scale);
        }
        if (rotation != null) {
            data.setRotation(rotation);
        }
        if (tilt != null) {
            data.setTilt(tilt);
        }
        if (translationX != null && translationY != null && translationZ != null) {
            data.setTranslation(new Vector3d(translationX.doubleValue(),
                translationY.doubleValue(),
                translationZ.doubleValue()));
        }
        if (cropX != null && cropY != null && cropWidth != null && cropHeight != null) {
            data.setCropRectangle(new Rectangle2D.Double(cropX.doubleValue(),
                cropY.doubleValue(),
                cropWidth.doubleValue(),
                cropHeight.doubleValue()));
        }
        if (background != null) {
            data.setBackground(new Color(background, true));
        }
        if (visualization != null) {
            data.setVisualization(visualization);
        }
        return data;
    }

    public static void setCropRatios(SEntity entity, Rectangle2D.Double cropRectangle)
    {
        // Unlike setCrop there is no default, so a null rectangle throws NullPointerException.
        PropertySet pset = PdfUtils.createPDFPropertySet(entity);
        pset.setValue("Crop X", DoubleProperty.class, cropRectangle.x, true);
        pset.setValue("Crop Y", DoubleProperty.class, cropRectangle.y, true);
        pset.setValue("Crop Width", DoubleProperty.class, cropRectangle.width, true);
        pset.setValue("Crop Height", DoubleProperty.class, cropRectangle.height, true);
    }

    /**
     * Returns false, leaving the camera untouched, when the page width or height was never stored.
     */
    public static boolean zoomToDrawing(SEntity pageEntity)
    {
        DrawingAlignmentData data = PdfUtils.createDrawingAlignmentData(pageEntity);
        TransformationMatrix trm = PdfUtils.createTransform(data);
        // The view direction (-Z) and up vector (+Y) are given in page space and are moved into
        // world space by the same transform as the page.
        Vector3d direction = new Vector3d(0.0, 0.0, -1.0);
        Vector3d upVector = new Vector3d(0.0, 1.0, 0.0);
        trm.transform(direction);
        trm.transform(upVector);
        direction.normalize();
        upVector.normalize();
        Double w = (Double)pageEntity.getPropertyValue("PDF", "Page Width");
        Double h = (Double)pageEntity.getPropertyValue("PDF", "Page Height");
        if (w == null || h == null) {
            return false;
        }
        Rectangle2D.Double crop = PdfUtils.getCropRatios(pageEntity);
        // These are the two opposite corners of the cropped area, in page units, shifted so the
        // page centre sits at the origin. For example, w = 200, h = 100 and crop (0.25, 0, 0.5, 1)
        // give the corners (0, 0) and (100, 100). The offset (50 − 100, 0 − 50) moves them to
        // (−50, −50) and (50, 50).
        Point3d[] corners = {new Point3d(),
            new Point3d(crop.width * w.doubleValue(), crop.height * h.doubleValue(), 0)};
        for (Point3d p : corners) {
            p.x += crop.x * w - 0.5 * w;
            p.y += crop.y * h - 0.5 * h;
            trm.transform(p);
        }
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        // The box spans the two transformed corners and is then handed to the camera as the region
        // to frame.
        GeomUtils.getBoundingBox(corners, lower, upper);
        Java3dPlugin.getInstance().getCamera().lookAtBox(lower, upper, direction, upVector, true);

        return true;
    }

    public static Rectangle2D.Double getCropRatios(SEntity entity)
    {
        // The default is the whole page, used unless all four crop values are stored.
        Rectangle2D.Double cropRectangle = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
        Double x = (Double)entity.getPropertyValue("PDF", "Crop X");
        Double y = (Double)entity.getPropertyValue("PDF", "Crop Y");
        Double w = (Double)entity.getPropertyValue("PDF", "Crop Width");
        Double h = (Double)entity.getPropertyValue("PDF", "Crop Height");
        //Here we do not accept intermediate values
        if (x != null && y != null && w != null && h != null) {
            cropRectangle.x = x;
            cropRectangle.y = y;
            cropRectangle.width = w;
            cropRectangle.height = h;
        }
        return cropRectangle;
    }

    /**
     * The transform is built step by step, with each operation as the left operand of mul, so a
     * point is scaled first, then tilted about X, then rotated about Z, then translated. Steps
     * whose value is zero are skipped.
     */
    public static TransformationMatrix createTransform(DrawingAlignmentData alignmentData)
    {
        TransformationMatrix result = new TransformationMatrix();
        TransformationMatrix operationMatrix = new TransformationMatrix();
        double scale = alignmentData.getScale();
        // A scale of zero or below is ignored, which leaves unit scale.
        if (scale > 0.0) {
            result.setScale(scale);
        }
        double tilt = alignmentData.getTilt();
        if (Double.compare(tilt, 0.0) != 0) {
            // operationMatrix is reused for every step, so it is reset before each new operation
            // is built.
            operationMatrix.setIdentity();
            operationMatrix.set(new AxisAngle4d(new Vector3d(1.0, 0.0, 0.0), tilt));
            result.mul(operationMatrix, result);
        }
        double rotation = alignmentData.getRotation();
        if (Double.compare(rotation, 0.0) != 0) {
            operationMatrix.setIdentity();
            operationMatrix.rotZ(rotation);
            result.mul(operationMatrix, result);
        }
        Vector3d translation = alignmentData.getTranslation();
        // A null or zero-length translation adds no step.
        if (translation != null && translation.lengthSquared() > 0.0) {
            operationMatrix.setIdentity();
            operationMatrix.setTranslation(translation);
            result.mul(operationMatrix, result);
        }
        return result;
    }
}
