package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.saf.plugins.filteringplugin.FilteringPlugin;
import com.renlerex.saf.plugins.java3dplugin.AnimationKeyFrame;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ModelLocation;
import com.renlerex.saf.plugins.java3dplugin.Snapshot;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Slide;
import com.renlerex.saf.plugins.visualizationplugin.Visualization;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Provides a static snapshot that is used in place of the real snapshot when it cannot be loaded (e.g. it is missing).
 * The dummy visualization contains all displayable elements (used when the visualization is missing) and the camera is
 * pointed to the center of the scene.
 */
public final class DummyViewpoint
{
    /**
     * GUID identifying the dummy viewpoint.
     */
    public static final String DUMMY_GUID = "cc028e41-5c13-4800-969a-74a61aa17cae"; //$NON-NLS-1$

    /**
     * Built on first use by createSnapshot and then shared by every dummy viewpoint.
     */
    private static Snapshot snapshot = null;

    private DummyViewpoint()
    {
        // utility class
    }

    /**
     * Checks whether the given {@link IssueViewpoint} is a dummy viewpoint.
     * @param ivp The {@link IssueViewpoint}.
     * @return true if the {@link IssueViewpoint} is a dummy. else false.
     */
    public static boolean isDummyViewpoint(IssueViewpoint ivp)
    {
        // GUIDs compare case-insensitively. A null viewpoint is never a dummy.
        return (ivp != null) && DUMMY_GUID.equalsIgnoreCase(ivp.getGuid());
    }

    /**
     * Returns the dummy view point, and creates it if it's not found under the {@link Slide}.
     * @param slide The {@link Slide}.
     * @return The dummy {@link IssueViewpoint}.
     */
    public static IssueViewpoint getDummyViewpoint(Slide slide)
    {
        IssueViewpoint dummy = null;
        List<IssueViewpoint> list = slide.getIssueViewpoints();
        for (IssueViewpoint ivp : list)
        {
            if (isDummyViewpoint(ivp))
            {
                return ivp;
            }
        }
        dummy = createDummyViewpoint(slide);
        // On a slide with no viewpoints the dummy becomes the viewpoint; otherwise it is appended.
        // A new dummy is only created when none is found in the list.
        if (list.isEmpty())
        {
            slide.setIssueViewpoint(dummy);
        }
        else
        {
            slide.addIssueViewPoint(dummy);
        }
        return dummy;
    }

    private static IssueViewpoint createDummyViewpoint(Slide slide)
    {
        IssueViewpoint ivp = new IssueViewpoint();
        ivp.setGuid(DUMMY_GUID);
        ivp.setSnapshot(createSnapshot());
        ivp.setVisualization(createVisualization(slide));
        ivp.setAnimationKeyFrame(createAnimationKeyFrame());
        return ivp;
    }

    /**
     * Creates and returns a dummy snapshot for missing viewpoints.
     * @return The {@link Snapshot}.
     */
    public static Snapshot createSnapshot()
    {
        if (snapshot == null)
        {
            String png = "/com/renlerex/sae/greenox/res/images/missing.png"; //$NON-NLS-1$
            ImageIcon icon = new ImageIcon(DummyViewpoint.class.getResource(png));

            // Create empty image
            int w = icon.getIconWidth();
            int h = icon.getIconHeight();

            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = bi.createGraphics();
            // Fill with white
            g2.setColor(Color.WHITE);
            // The white fill makes transparent parts of the icon come out white in the ARGB image.
            g2.fillRect(0, 0, w, h);
            // Draw the basic snapshot
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawImage(icon.getImage(), 0, 0, null);
            snapshot = new Snapshot(bi);
        }
        return snapshot;
    }

    /**
     * Creates a dummy animation keyframe that points the center of the model and is zoomed out so that the whole model
     * is seen.
     * @return The {@link AnimationKeyFrame}.
     */
    public static AnimationKeyFrame createAnimationKeyFrame()
    {
        Point3d location = new Point3d();
        Point3d center = new Point3d();
        Vector3d up = new Vector3d(0, 0, 1);

        // Fixed viewing direction: after normalizing and negating, the camera looks along (-2, 3,
        // -1)/√14, so it sees the scene from the +x, -y side and from above, with z as up.
        Vector3d dir = new Vector3d(2, -3, 1);
        dir.normalize();
        dir.negate();

        ModelLocation[] locations = Java3dPlugin.getInstance().getSceneModel().getModelLocations();
        // Used when the scene has no model locations: the centre stays at the origin and the
        // camera backs off by this distance.
        double diameter = 100000;
        if (locations.length > 0)
        {
            // Only the first model location sets the centre and size; other locations do not widen
            // the view.
            ModelLocation first = locations[0];
            diameter = first.getBox().getDiameter();
            center.set(first.getCenter());
        }
        // Scale is half the diameter, e.g. 50 for a diameter of 100.
        double scale = 0.5 * diameter;

        // location = center - diameter * dir, so the camera sits one diameter back from the
        // centre. For a diameter of 100 the offset is about (53.5, -80.2, 26.7).
        location.scaleAdd(-diameter, dir, center);
        return new AnimationKeyFrame(location, dir, up, false, scale, 1000, false);
    }

    /**
     * Get the visible components from the scene.
     * @return The {@link List} of {@link SProduct}s that are in the scene.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList< SProduct > getVisibleComponents()
    {
        ArrayList< SProduct > list = new ArrayList< SProduct >(1024);
        SModel sModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // With no current model the visualization gets an empty component list.
        if (sModel != null)
        {
            Enumeration< SProduct > enu = sModel.getEntities(SProduct.class);
            while (enu.hasMoreElements())
            {
                SProduct product = enu.nextElement();
                // Sites are included even when the filtering plugin does not list them as
                // supported.
                if (isVisualizedClass(product))
                {
                    list.add(product);
                }
            }
        }
        return list;
    }

    private static Visualization createVisualization(Slide slide)
    {
        Model model = slide.getPresentation().getModel();

        Visualization visualization = new Visualization();

        // The visualization is only registered when the presentation has a model; components are
        // added either way.
        if (model != null)
        {
            model.add(visualization);
        }

        visualization.addComponents(getVisibleComponents(), null);
        return visualization;
    }

    private static boolean isVisualizedClass(Entity entity)
    {
        return FilteringPlugin.isSupportedClass(entity.getClass()) || (entity instanceof SSite);
    }
}
