/*
 * Singleton plugin that answers location questions about the current product model: an octree of
 * space bounding boxes, a searcher for logical floors, whether the model has spaces, and which
 * spaces lie near a given product. Each of the first three is built lazily on first request and
 * cached in an instance field. update listens for model-modified and model-closed events from the
 * product model handling plugin and clears all three caches, so they are rebuilt against the new
 * model state on next use.
 */
package com.renlerex.saf.plugins.locationsplugin;

import com.renlerex.sae.geometry.octree.Octree;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.rule.LocationUtils;
import com.renlerex.saf.plugins.locationsplugin.logicalfloorsearcher.LogicalFloorSearcher;
import com.renlerex.saf.plugins.locationsplugin.spacesearcher.SpaceNode;
import com.renlerex.saf.plugins.locationsplugin.spacesearcher.SpaceSearcher;
import com.renlerex.saf.plugins.locationsplugin.spacesearcher.SpaceSearcherFactory;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.vecmath.Point3d;

/**
 * {@link ProductModelHandlingPlugin powered} {@link DefaultPlugIn} capable of anything related to
 * locations of components.
 */
public class LocationsPlugin
    extends DefaultPlugIn
{
    /**
     * Set by the private constructor, which getInstance calls on first use.
     */
    private static LocationsPlugin INSTANCE = null;

    /**
     * Minimum elevation difference handed to the floor searcher, read once at class load from a
     * system property with default 700; a non-numeric value makes class initialization fail with a
     * NumberFormatException.
     */
    private static final double minDiffBetweenFloors =
        Double.valueOf( System.getProperty( "min-elevation-between-logical-floors", "700" ) );

    private Octree<SpaceNode> spaceTree = null;

    private LogicalFloorSearcher logicalFloorSearcher = null;

    /**
     * Boxed so that null can mean not yet computed.
     */
    private Boolean isSpaces = null;

    private LocationsPlugin()
    {
        INSTANCE = this;
    }

    public static LocationsPlugin getInstance()
    {
        if ( INSTANCE == null ) {
            new LocationsPlugin();
        }
        return INSTANCE;
    }

    /**
     * @return an octree containing spaces. Returns null if no model is open
     */
    public Octree<SpaceNode> getSpaceTree()
    {
        // The tree is built once per model state; while no model is open it stays null and the
        // build is retried on each call.
        if ( spaceTree == null ) {
            SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
            ModelSearchTreePlugin mstp = ModelSearchTreePlugin.getInstance();

            if ( m != null ) {
                ArrayList<SpaceNode> nodes = new ArrayList<>();
                Enumeration<SSpace> spaces = m.getEntities( SSpace.class );
                while ( spaces.hasMoreElements() ) {
                    Point3d lower = new Point3d();
                    Point3d upper = new Point3d();

                    SSpace space = spaces.nextElement();
                    // The search tree plugin writes the space's bounding box into lower and upper,
                    // which is why fresh points are made for each space.
                    mstp.getBounds( space, lower, upper );
                    SpaceNode node = new SpaceNode( space, lower, upper );
                    nodes.add( node );
                }
                spaceTree = Octree.createOctree( nodes );
            }
        }
        return spaceTree;
    }

    /**
     * @return LogicalFloorSearcher the searcher class for information searched by analysing
     *         elevation differences between top products
     */
    public LogicalFloorSearcher getLogicalFloorSearcher()
    {
        if ( logicalFloorSearcher == null ) {
            // Created lazily with the configured threshold and dropped on model change like the
            // other caches.
            logicalFloorSearcher = new LogicalFloorSearcher( minDiffBetweenFloors );
        }
        return logicalFloorSearcher;
    }

    /**
     * tries to find nearby spaces (SSpace) based on 'in' or 'around' locations, falling back to
     * the nearest space
     * 
     * @param component
     *            to find the nearest spaces for
     * @return all spaces near the original component
     */
    public Collection<SSpace> getNearSpaces( SProduct component )
    {
        HashSet<SSpace> spaces = new HashSet<>();

        // A model without spaces yields an empty set without any search.
        if ( isSpaces() ) {
            SpaceSearcher searcher = SpaceSearcherFactory.getSpaceSearcher( component );

            // The factory may give no searcher for a component; then only the nearest-space
            // fallback below applies.
            if ( searcher != null ) {
                searcher.findSpaces( spaces );
            }
            // When searching found nothing, the single nearest space is used if there is one, so
            // in that case the result holds at most one element.
            if ( spaces.isEmpty() ) {
                SSpace space = LocationUtils.getNearestSpace( component, true );

                if ( space != null ) {
                    spaces.add( space );
                }
            }
        }
        return spaces;
    }

    /**
     * @return true if model actually has spaces or false otherwise
     */
    public boolean isSpaces()
    {
        if ( isSpaces == null ) {
            // getCurrentModel() is dereferenced directly, so this needs an open model, unlike
            // getSpaceTree.
            isSpaces = ProductModelHandlingPlugin.getInstance().getCurrentModel().find( SSpace.class ) != null;
        }
        return isSpaces;
    }

    @Override
    public void exit()
        throws PlugInExitException
    {
        // ignore
    }

    @Override
    public void update( PluginStateChangedEvent event )
    {
        // Only model handling events raised by the product model handling plugin are considered;
        // all other events return here.
        if ( !( event instanceof ModelHandlingPluginStateChangedEvent ) ) {
            return;
        }
        if ( event.getPlugin() == ProductModelHandlingPlugin.getInstance() ) {
            ModelHandlingPluginStateEventTypes type =
                ( (ModelHandlingPluginStateChangedEvent)event ).getType();
            if ( type == ModelHandlingPluginStateEventTypes.MODEL_MODIFIED
                || type == ModelHandlingPluginStateEventTypes.MODEL_CLOSED ) {
                resetState( (ModelHandlingPluginStateChangedEvent)event );
            }
        }
    }

    /**
     * Resets instance variables if the event concerns models of type {@link SModel}.
     */
    private void resetState( ModelHandlingPluginStateChangedEvent<?> event )
    {
        // Caches are cleared only when the event concerns models of type SModel.
        if ( event.isClassRepresentedInModels( SModel.class ) ) {
            spaceTree = null;
            logicalFloorSearcher = null;
            isSpaces = null;
        }
    }

    @Override
    public ResourceBundle initResources( Locale currentLocale )
    {
        // No resource bundle is provided for any locale.
        return null;
    }

}
