package com.renlerex.saf.plugins.java3dplugin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/*
 * Serializable imageclass for Java3dPlugin.
 *
 */
public class Snapshot implements Serializable, Transferable, ImageObserver
{

    private static final long serialVersionUID = 3256725082611988017L;
    
    /**
     * The full image is kept either in pngBytes or, after deserialization with an available image
     * store, in pngFile. Width and height are stored separately, so they are known without
     * decoding.
     */
    private byte[] pngBytes;
    private transient File pngFile;
    private byte[] thumbnailPngBytes = null;

    private int width;
    private int height;

    /**
     * This is the cached thumbnail. The garbage collector may clear it, so every reader checks
     * get() for null and rebuilds it. thumbnailDimension records the size it was drawn at.
     */
    private transient SoftReference<BufferedImage> thumbnailReference = null;
    private transient Dimension thumbnailDimension = null;
    /**
     * This is read once, when the class loads, from the offscreenCapture system property. A
     * missing property, or any value other than true (ignoring case), leaves it false. When it is
     * true, capture skips the Canvas path.
     */
    public static boolean ROBOT_CAPTURE = Boolean.parseBoolean(System.getProperty("offscreenCapture", "false"));

    /**
     * This is shared by all instances and held softly, so it may vanish before use. Callers check
     * both the reference and get().
     */
    private static SoftReference<BufferedImage> preparedSnapshot;

    /**
     * This is the same as capture(component, true), so a prepared snapshot returned here is also
     * consumed.
     */
    public static BufferedImage capture(Component component)
    {
        return capture(component, true);
    }

    /**
     * Capture the internal canvas of specified Java3Plugin component.
     * @param component Component for capture
     * @param clearSnapshotReference if true (default), snapshot in background is removed
     * @return Snapshot of the 3D scene
     */
    public static BufferedImage capture(Component component, boolean clearSnapshotReference)
    {
        BufferedImage image = null;
        // The Canvas path is used only when robot capture is off. Otherwise, or for any other
        // component, a still-live prepared snapshot is used. The screen is grabbed only as a last
        // resort. Any of these paths may yield null.
        if (!ROBOT_CAPTURE && component instanceof Canvas) { // try first if it is possible to capture image from the Canvas
            Canvas canvas = (Canvas) component;
            image = canvas.getCapturedImage();
        }

        else if (preparedSnapshot != null && preparedSnapshot.get() != null) {   // use prepared snapshot if it is available
            image = preparedSnapshot.get();
            // Passing false leaves the snapshot in place, so later calls all receive the same
            // BufferedImage object.
            if (clearSnapshotReference)
                preparedSnapshot = null;
        }
        else {
            image = Snapshot.captureWithRobot(component);
        }
        return image;
    }

    public static void prepare3DSnapshot()
    {
        if (ROBOT_CAPTURE) {
            Canvas canvas = Java3dPlugin.getInstance().getCanvas();
            if (canvas != null) {
                // This is cleared before capturing so that capture cannot hand back the old
                // prepared image instead of taking a new one.
                preparedSnapshot = null;
                preparedSnapshot = new SoftReference<BufferedImage>(Snapshot.capture(canvas.getComponent()));
            }
        }
    }

    public static boolean isPreparedSnapshot()
    {
        return (preparedSnapshot != null && preparedSnapshot.get() != null);
    }

    public static void removePreparedSnapshot()
    {
        preparedSnapshot = null;
    }

    /**
     * Scales the given rectangle from the scaled screen resolution of the
     * component's graphics configuration to the native display mode
     * resolution, so that the captured screen bounds match the screen.
     */
    private static void fixRectangleToNativeScreenResolution(Component component, Rectangle rect)
    {
        GraphicsConfiguration gc = component.getGraphicsConfiguration();
        // Without a graphics configuration the rectangle is left as given.
        if (gc == null)
            return;

        Dimension scaledRes = gc.getBounds().getSize();
        Dimension nativeRes = null;
        GraphicsDevice device = gc.getDevice();
        if (device != null) {
            DisplayMode dm = device.getDisplayMode();
            if (dm != null)
                nativeRes = new Dimension(dm.getWidth(), dm.getHeight());
        }

        // The rectangle is scaled only when the sizes differ. For example, bounds of 1280x720 on a
        // 2560x1440 mode give sx = sy = 2, so (100, 50, 640, 360) becomes (200, 100, 1280, 720).
        // The casts truncate fractions.
        if ((scaledRes != null) && (nativeRes != null) && (!scaledRes.equals(nativeRes))) {
            double sx = nativeRes.getWidth() / scaledRes.getWidth();
            double sy = nativeRes.getHeight() / scaledRes.getHeight();

            rect.x = (int)(sx * rect.getMinX());
            rect.y = (int)(sy * rect.getMinY());
            rect.width = (int)(sx * rect.getWidth());
            rect.height = (int)(sy * rect.getHeight());
        }
    }

    private static BufferedImage captureWithRobot(Component component)
    {
        BufferedImage image = null;
        // This returns null for hidden or zero-sized components. Any failure of the screen grab,
        // such as a component that is not showing on screen, is printed and also yields null.
        if (component.isVisible() && (component.getWidth() > 0) && (component.getHeight() > 0)) {
            try {
                Point point = component.getLocationOnScreen();
                Rectangle rectangle = new Rectangle(point.x, point.y,
                        component.getWidth(), component.getHeight());
                fixRectangleToNativeScreenResolution(component, rectangle);
                Robot robot = new Robot();
                image = robot.createScreenCapture(rectangle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * A null image gives a 0x0 snapshot with no bytes.
     */
    public Snapshot(BufferedImage image)
    {
        if (image != null) {
            pngBytes = getPngBytes(image);
            width = image.getWidth();
            height = image.getHeight();
        } else {
            width = 0;
            height = 0;
            pngBytes = null;
        }
    }

    /**
     * Null or empty bytes give a 128x96 white placeholder with the icon centred. Bytes that
     * ImageIO cannot decode give a 0x0 snapshot with no bytes.
     */
    public Snapshot(byte[] imageBytes)
    {
        BufferedImage image = null;

        try {
            // Load given bytes.
            if (imageBytes != null && imageBytes.length > 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
                image = ImageIO.read(bais);
                bais.close();
            }
            // Draw a placeholder icon on a white background.
            else {
                String iconPath = "/icons/file/refresh_16x16.png";
                ImageIcon icon = new ImageIcon(Snapshot.class.getResource(iconPath));
                int iconWidth = icon.getIconWidth();
                int iconHeight = icon.getIconHeight();

                image = new BufferedImage(128, 96, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(Color.WHITE);
                graphics.fillRect(0, 0, 128, 96);
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                // The icon is centred on (64, 48), so a 16x16 icon lands at (56, 40).
                graphics.drawImage(icon.getImage(), 64 - iconWidth / 2, 48 - iconHeight / 2, iconWidth, iconHeight, null);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (image != null) {
            pngBytes = getPngBytes(image);
            width = image.getWidth();
            height = image.getHeight();
        } else {
            width = 0;
            height = 0;
            pngBytes = null;
        }
    }

    /**
     * The bytes are kept as given and are not checked against the image, which is used only for
     * its size. The image must not be null.
     */
    public Snapshot(BufferedImage image, byte[] pngBytes)
    {
        this.pngBytes = pngBytes;
        width = image.getWidth();
        height = image.getHeight();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
    {
        in.defaultReadObject();

        // Set the width and height properties when they were not serialized.
        if (width == 0 && height == 0) {
            BufferedImage image = getImage();
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
                image.flush();
            }
        }

        // The bytes stay in memory when the store is unavailable or when addFile returns null.
        // This step needs the plugin instance to exist during deserialization.
        if (pngBytes != null) {
            // store into the image store, if it is available, to keep the bytes out of memory
            ImageStore imageStore = Java3dPlugin.getInstance().getImageStore();
            if (imageStore.isAvailable()) {
                ByteArrayInputStream is = new ByteArrayInputStream(pngBytes);
                pngFile = imageStore.addFile(is);
                if (pngFile != null) {
                    pngBytes = null;
                }
            }
        }

        // deserialize thumbnail image
        if (thumbnailPngBytes != null) {
            BufferedImage thumbnail = convertPngBytesToImage(thumbnailPngBytes);
            thumbnailReference = new SoftReference<BufferedImage>(thumbnail);
            thumbnailDimension = new Dimension(thumbnail.getWidth(), thumbnail.getHeight());

            // This field holds bytes only while serializing. The decoded thumbnail lives in the
            // soft reference.
            thumbnailPngBytes = null;
        }
    }



    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // update serialized imagebytes

        BufferedImage thumbnail = (thumbnailReference != null) ? thumbnailReference.get() : null;
        // The bytes are restored from the image store first, so the stream carries the full image
        // even when it is file-backed.
        if (pngBytes == null) {
            pngBytes = getPngBytes();
        }
        // A thumbnail already reclaimed by the garbage collector is not written.
        if (thumbnail != null) {
            // serialize thumbnail as converted png bytes
            thumbnailPngBytes = getPngBytes(thumbnail);
        }

        out.defaultWriteObject();

        // The temporary thumbnail bytes are cleared once they have been written.
        thumbnailPngBytes = null;

        if (pngFile != null) {
            pngBytes = null;    // don't waste space
        }
    }



    /**
     * This encodes the image as PNG. It returns null for a null image or when writing fails.
     */
    private byte[] getPngBytes(BufferedImage image)
    {
        byte[] bytes = null;
        if (image != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ImageIO.write(image, "png", baos);
                bytes = baos.toByteArray();
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return bytes;
    }

    public byte[] getPngBytes()
    {
        // Bytes read from the store are not cached, so each call reads the file and returns a new
        // array. If the read fails, the result is null.
        if (pngBytes == null) {
            if (pngFile != null) {
                // get from the image store
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageStore store = Java3dPlugin.getInstance().getImageStore();
                try {
                    store.readFromFile(pngFile, bos);
                    return bos.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pngBytes;
    }

    public byte[] getPngBytes(int width, int height)
    {
        return getBytes(width, height, "png"); //$NON-NLS-1$
    }

    /**
     * Get the JPEG image bytes of this snapshot scaled to the specified dimensions.
     * The unit of size is pixels.
     *
     * @param width the width to get image in
     * @param height the height to get image in
     * @return the bytes of the scaled image
     */
    public byte[] getJpgBytes(int width, int height)
    {
        return getBytes(width, height, "jpg"); //$NON-NLS-1$
    }

    /**
     * This scales the full image to exactly width x height, ignoring its aspect ratio, and encodes
     * it. It returns null if there is no image or writing throws.
     */
    private byte[] getBytes(int width, int height, String formatName)
    {
        BufferedImage image = getImage();
        if (image == null)
            return null;
        Image smallImage = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        BufferedImage result = new BufferedImage(width, height,
                "png".equals(formatName) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = result.createGraphics();
        // The result is cleared (to transparent when it has alpha) and the composite switched to
        // Src, so drawing copies pixels, alpha included, instead of blending over the background.
        graphics.setComposite(AlphaComposite.Clear);
        graphics.fillRect(0, 0, width, height);
        graphics.setComposite(AlphaComposite.Src);

        graphics.drawImage(smallImage, 0, 0, this);
        graphics.dispose();

        byte[] bytes = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(result, formatName, baos);
            bytes = baos.toByteArray();
            baos.close();
            result.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Convert image bytes to a new format at a different size.
     * 
     * @param sourceBytes bytes of the original image
     * @param targetWidthRatio The ratio of the target width in respect to the original
     *        image.
     * @param targetHeightRatio The ratio of the target height in respect to the original
     *        image.
     * @param formatName The name of the image format to be rendered in the result array.
     * @return Source image bytes in the new format and new size or <code>null</code> in 
     *         case of an IO exception.
     */
    public static byte[] convertBytes(byte[] sourceBytes, double targetWidthRatio, double targetHeightRatio, String formatName)
    {
        byte[] resultBytes = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(sourceBytes);
            BufferedImage sourceImage = ImageIO.read(bais);
            bais.close();

            // For example, an 800x600 source with ratios 0.5 and 0.25 gives 400x150. The casts
            // truncate.
            int scaledWidth = (int) (targetWidthRatio * sourceImage.getWidth());
            int scaledHeight = (int) (targetHeightRatio * sourceImage.getHeight());
            Image scaledImage = sourceImage.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);
            // The target is RGB, so any alpha in the source is dropped.
            BufferedImage tempImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = tempImage.createGraphics();
            graphics.drawImage(scaledImage, 0, 0, null);
            graphics.dispose();
            scaledImage.flush();
            sourceImage.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(tempImage, formatName, baos);
            resultBytes = baos.toByteArray();
            baos.close();
            tempImage.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * Computes the biggest possible 4x3 dimension that fits into the given
     * width and height.
     * 
     * @param targetWidth the available width
     * @param targetHeight the available height
     * @return the biggest 4x3 dimension within the given size
     */
    public Dimension getCropDimension(int targetWidth, int targetHeight)
    {
        int ratioWidth = 4;
        int ratioHeight = 3;
        // Integer division already rounds down. For example, 1000x700 gives factors 250 and 233,
        // so the result is 932x699.
        int widthFactor = (int) Math.floor(targetWidth / ratioWidth);
        int heightFactor = (int) Math.floor(targetHeight / ratioHeight);
        int factor = Math.min(widthFactor, heightFactor);
        return new Dimension(factor * ratioWidth, factor * ratioHeight);
    }

    /**
     * This returns the cached thumbnail when the requested size matches. Otherwise it rebuilds it
     * from the centred 4x3 crop scaled to width x height, or draws a white image with a black
     * cross when no image is available.
     */
    public Image getImage(int width, int height)
    {
        // The crop uses the stored width and height, which must match the decoded image for
        // getSubimage to stay in bounds.
        Dimension cropDimension = getCropDimension(getWidth(), getHeight());
        Dimension newDimension = new Dimension(width, height);

        BufferedImage thumbnail = (thumbnailReference != null) ? thumbnailReference.get() : null;
        if (thumbnail != null) {
            if (thumbnailDimension != null && thumbnailDimension.equals(newDimension)) {
                return thumbnail;
            }

            // release old image's pixel resources
            thumbnail.flush();
        }

        thumbnailDimension = newDimension;
        thumbnail = new BufferedImage(newDimension.width, newDimension.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumbnail.createGraphics();

        BufferedImage image = getImage(); // Note: this can use a lot of memory
        if (image == null) {
            // draw missing file image
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, newDimension.width, newDimension.height);
            graphics.setColor(Color.BLACK);
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.drawLine(0, 0, newDimension.width, newDimension.height);
            graphics.drawLine(0, newDimension.height, newDimension.width, 0);
        } else {
            // draw crop and scaled image

            // Cut the image into its biggest possible 4x3 rectangle.
            int x = (int) ((getWidth() - cropDimension.getWidth()) / 2);
            // This centres the crop. For 1000x700, the 932x699 crop starts at (34, 0).
            int y = (int) ((getHeight() - cropDimension.getHeight()) / 2);
            image = image.getSubimage(x, y, cropDimension.width, cropDimension.height);

            Image scaled = image.getScaledInstance(newDimension.width, newDimension.height, Image.SCALE_SMOOTH);
            graphics.drawImage(scaled, 0, 0, this);
            graphics.dispose();

            // release images' pixel resources
            scaled.flush();
            image.flush();
        }

        // The thumbnail is cached softly, so memory pressure can reclaim it and the next call
        // rebuilds it.
        thumbnailReference = new SoftReference<BufferedImage>(thumbnail);
        return thumbnail;
    }

    /**
     * This decodes the bytes on every call. It returns null when there are no bytes or they cannot
     * be read.
     */
    public BufferedImage getImage()
    {
        // TODO This convertion from bytes to BufferedImage requires so much
        // memory that it might cause some memory problem.
        // Memory usage should be improved in this matter.
        return convertPngBytesToImage(getPngBytes());
    }

    /**
     * Converts the given PNG image bytes to a BufferedImage.
     * 
     * @param pngBytes the PNG image bytes.
     * @return The given PNG image bytes converted to a BufferedImage.
     */
    private static BufferedImage convertPngBytesToImage(byte[] pngBytes)
    {
        if (pngBytes != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(pngBytes);
                BufferedImage image = ImageIO.read(bais);
                bais.close();
                return image;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public double getAspectRatio()
    {
        // A zero height gives 1 rather than dividing by zero.
        return (height > 0) ? ((double) width / height) : 1;
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // This returns a freshly decoded image, which may be null.
        if (DataFlavor.imageFlavor.equals(flavor)) {
            return getImage();
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    /**
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    /**
     * @see java.awt.image.ImageObserver#imageUpdate(java.awt.Image, int, int, int, int, int)
     */
    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
    {
        // Returning true asks for further updates, which are ignored.
        return true;
    }

}
