/*
 * Builds a placeholder issue viewpoint for a slide. createEmptyViewpoint makes an instance and
 * gives it a shared snapshot image, a visualization holding the current model's visualizable
 * products, and a camera key frame that frames the first scene model location. The snapshot is
 * drawn only once and kept in a static field, so every empty viewpoint reuses the same Snapshot
 * object. Every instance also reports one fixed GUID.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.sae.greenox.IssueViewpoint;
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

import javax.swing.ImageIcon;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Creates empty viewpoint
 */
public final class EmptyViewpoint extends IssueViewpoint
{
    /**
     * Null until the first call to createSnapshot, which fills it; after that it is shared by
     * every empty viewpoint.
     */
    static private Snapshot snapshot = null;

    /**
     * Constructor
     */
    private EmptyViewpoint()
    {
        super();
    }

    /**
     * Create empty viewpoint for a slide
     *
     * @param slide
     * @return
     */
    public static IssueViewpoint createEmptyViewpoint(Slide slide)
    {
        // The constructor is private, so this method is the only way to get an instance.
        IssueViewpoint ivp = new EmptyViewpoint();
        ivp.setSnapshot(createSnapshot());
        ivp.setVisualization(createVisualization(slide));
        ivp.setAnimationKeyFrame(createAnimationKeyFrame());

        return ivp;
    }

    @Override
    public String getGuid()
    {
        // Ignores any GUID set on the superclass, so every empty viewpoint reports the same
        // identifier.
        return "00000000-0000-0000-0000-000000000000";
    }

    private static Snapshot createSnapshot()
    {
        if (snapshot == null)
        {
            String png = "/com/renlerex/bcf/v2/wrapper/res/images/Empty.png";
            ImageIcon icon = new ImageIcon(EmptyViewpoint.class.getResource(png));

            int w = icon.getIconWidth();
            int h = icon.getIconHeight();

            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = bi.createGraphics();
            // Filling with white before drawing the icon makes the icon's transparent areas show
            // white in the ARGB image.
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, w, h);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawImage(icon.getImage(), 0, 0, null);

            snapshot = new Snapshot(bi);
        }
        return snapshot;
    }

    /**
     * Create default animation key-frame
     *
     * @return animation keyframe
     */
    private static AnimationKeyFrame createAnimationKeyFrame()
    {
        Point3d location = new Point3d();
        Point3d center = new Point3d();
        Vector3d up = new Vector3d(0, 0, 1);
        Vector3d dir = new Vector3d(2, -3, 1);
        dir.normalize();
        dir.negate(); // view back from x/y positive octant

        // Only the first model location frames the view. With no locations, center stays at the
        // origin and the fallback diameter of 100000 is used.
        ModelLocation[] locations = Java3dPlugin.getInstance().getSceneModel().getModelLocations();
        double diameter = 100000;
        if (locations.length > 0)
        {
            ModelLocation first = locations[0];
            diameter = first.getBox().getDiameter();
            center.set(first.getCenter());
        }

        final double scale = 0.5 * diameter;
        // scaleAdd gives location = center - diameter * dir, one diameter back from the center
        // along the view direction. With no locations, dir is about (-0.535, 0.802, -0.267), so
        // location is about (53452, -80178, 26726) and scale is 50000.
        location.scaleAdd(-diameter, dir, center);

        return new AnimationKeyFrame(location, dir, up, false, scale, 1000L, false);
    }

    /**
     * Collect components visible in this viewpoint
     */
    private static ArrayList<SProduct> getVisibleComponents()
    {
        ArrayList<SProduct> list = new ArrayList<SProduct>(1024);
        SModel sModel = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        // With no current model the list comes back empty, and the visualization then gets no
        // components.
        if (sModel != null)
        {
            Enumeration<SProduct> products = sModel.getEntities(SProduct.class);
            while(products.hasMoreElements())
            {
                SProduct product = products.nextElement();
                if (EmptyViewpoint.isVisualizedClass(product))
                {
                    list.add(product);
                }
            }
        }
        return list;
    }

    /**
     * Create visualization containing all visualized components
     *
     * @param slide
     *
     * @return
     */
    private static Visualization createVisualization(Slide slide)
    {
        Model model = slide.getPresentation().getModel();
        Visualization visualization = new Visualization();
        // The visualization is added to the presentation's model only when that model exists, but
        // the components are added in either case.
        if (model != null)
        {
            model.add(visualization);
        }
        visualization.addComponents(EmptyViewpoint.getVisibleComponents(), null);
        return visualization;
    }

    /**
     * Analyzes if an entity is an entity as far as java3d viewpoint is concerned
     *
     * @param entity Entity to analyze
     * @return true if supported class
     */
    private static boolean isVisualizedClass(Entity entity)
    {
        // Sites count as visualized even when the filtering plugin does not support their class.
        return FilteringPlugin.isSupportedClass(entity.getClass()) || (entity instanceof SSite);
    }
}
