package com.renlerex.saf.plugins.modelsearchtreeplugin;

import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.saf.core.DefaultPlugIn;
import com.renlerex.saf.core.PlugInExitException;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.util.filters.AcceptAllFilter;
import com.renlerex.saf.core.util.filters.ClassAndStoreyFilter;
import com.renlerex.saf.core.util.filters.ClassFilter;
import com.renlerex.saf.core.util.filters.ClassesFilter;
import com.renlerex.saf.core.util.filters.StoreyFilter;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.vecmath.Point3d;

/**
 * Plugin for searching the building model for entities
 * inside a given search volume, or close to a given
 * component.
 * 
 * The plugin is created lazily when the instance is
 * first requested.
 * 
 */
@SuppressWarnings( { "serial" })
public class ModelSearchTreePlugin extends DefaultPlugIn
{
    // Doubles as the lock for every public search, because lower, upper and filter are shared
    // per-instance state. Every entry point must hold it from setting the bounds until the scene
    // model search returns.
    private final ArrayList searchResult = new ArrayList(256);

    // Search box corners, overwritten by each search call. They are passed directly to the scene
    // model, so results depend on whatever the last setSearchBounds call wrote.
    private final Point3d lower = new Point3d();
    private final Point3d upper = new Point3d();

    // Set by a search overload just before search() is called, and reset to null by search()
    // afterwards.
    private EntityFilterInterface filter = null;

    // One reusable filter of each kind. The class, classes and storey fields are reassigned on
    // every call while the lock is held, so these instances must not be handed to other code.
    private final AcceptAllFilter allFilter = new AcceptAllFilter();
    private final ClassFilter classFilter = new ClassFilter();
    private final StoreyFilter storeyFilter = new StoreyFilter();
    private final ClassAndStoreyFilter classAndStoreyFilter = new ClassAndStoreyFilter();
    private final ClassesFilter classesFilter = new ClassesFilter();

    private static ModelSearchTreePlugin instance = null;


    /**
     * Returns the singleton instance of this PlugIn.
     */
    public static ModelSearchTreePlugin getInstance()
    {
        if ( instance == null )
        {
            instance = new ModelSearchTreePlugin();
        }
        return instance;
    }


    /**
     * Do not allow outsiders to instantiate.
     */
    private ModelSearchTreePlugin()
    {
    }


    public ResourceBundle initResources( Locale currentLocale )
    {
        return null;
    }


    public void update( PluginStateChangedEvent event )
    {
    }


    public void exit() throws PlugInExitException
    {
    }


    /**
     * Set search bounding box
     * 
     * @param intersectsWhat  search queries intersect with what volume
     * @param toleranceXY xy tolerance
     * @param toleranceZ  z tolerance
     */
    private final void setSearchBounds( IComponent intersectsWhat, double toleranceXY, double toleranceZ )
    {
        //first get the volume bounds in model coordinates
        Java3dPlugin.getInstance().getSceneModel().getBounds( intersectsWhat, lower, upper );

        // then add the tolerance - negative to lower bound and positive to upper bound
        // so that the bounds remain valid
        lower.x -= toleranceXY;
        lower.y -= toleranceXY;
        lower.z -= toleranceZ;

        // Tolerance widens the box on both sides. For example, x bounds 2..5 with toleranceXY 0.5
        // become 1.5..5.5. A negative tolerance shrinks the box, and lower ends up above upper
        // once it exceeds half the extent.
        upper.x += toleranceXY;
        upper.y += toleranceXY;
        upper.z += toleranceZ;
    }


    /**
     * Set search bounding box
     * 
     * @param lower
     * @param upper
     * @param toleranceXY
     * @param toleranceZ
     */
    private final void setSearchBounds( Point3d lower, Point3d upper, double toleranceXY, double toleranceZ )
    {
        // Only this instance's fields are written, so the caller's points are left unchanged. Each
        // coordinate is read before its own field is written, so the same Point3d may be passed
        // for both corners.
        this.lower.x = lower.x - toleranceXY;
        this.lower.y = lower.y - toleranceXY;
        this.lower.z = lower.z - toleranceZ;

        this.upper.x = upper.x + toleranceXY;
        this.upper.y = upper.y + toleranceXY;
        this.upper.z = upper.z + toleranceZ;
    }


    /**
     * Searches for entities inside a given tolerance
     * of the given volume, whose class and host storey
     * match the specified ones.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param entityClass Class of the entities to search for.
     * @param storey Entities are only considered, if they are
     * on this storey or their host entity is on this
     * storey. Setting this to null disables
     * filtering based on the storey.
     * @param toleranceXY XY tolerance
     * @param toleranceZ Z tolerance
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, Class entityClass, SBuildingStorey storey,
        double toleranceXY, double toleranceZ )
    {
        synchronized ( searchResult )
        {
            // Bounds and filter must both be set before search() runs, and all within the lock,
            // because search() reads both from the fields.
            setSearchBounds( intersectsWhat, toleranceXY, toleranceZ );

            classAndStoreyFilter.clazz = entityClass;
            classAndStoreyFilter.storey = storey;

            filter = classAndStoreyFilter;

            return search();
        }
    }


    /**
     * Searches for entities inside a given tolerance
     * of the given volume, whose host storey
     * match the specified ones.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param storey Entities are only considered, if they are
     * on this storey or their host entity is on this
     * storey. Setting this to null disables
     * filtering based on the storey.
     * @param toleranceXY XY tolerance
     * @param toleranceZ Z tolerance
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, SBuildingStorey storey,
        double toleranceXY, double toleranceZ )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( intersectsWhat, toleranceXY, toleranceZ );

            storeyFilter.storey = storey;
            filter = storeyFilter;

            return search();
        }
    }


    /**
     * Searches for entities inside a given tolerance
     * of the given volume, whose class matches
     * the specified one, including subclasses.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param entityClass Class of the entities to search for.
     * @param toleranceXY XY tolerance
     * @param toleranceZ Z tolerance
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, Class entityClass,
        double toleranceXY, double toleranceZ )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( intersectsWhat, toleranceXY, toleranceZ );

            classFilter.clazz = entityClass;
            filter = classFilter;

            return search();
        }
    }


    /**
     * Searches for all entities inside a given tolerance from
     * the given volume.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param toleranceXY XY tolerance
     * @param toleranceZ Z tolerance
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, double toleranceXY, double toleranceZ )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( intersectsWhat, toleranceXY, toleranceZ );

            filter = allFilter;

            return search();
        }
    }


    /**
     * Searches for entities inside a given tolerance
     * of the given volume, whose class matches
     * the specified one, including subclasses.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param entityClass Class of the entities to search for.
     * @param tolerance Tolerance.
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, Class entityClass,
        double tolerance )
    {
        synchronized ( searchResult )
        {
            // The single tolerance is applied to both XY and Z.
            setSearchBounds( intersectsWhat, tolerance, tolerance );

            classFilter.clazz = entityClass;
            filter = classFilter;

            return search();
        }
    }


    /**
     * Searches for all entities inside a given tolerance from
     * the given volume.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param tolerance Tolerance.
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, double tolerance )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( intersectsWhat, tolerance, tolerance );

            filter = allFilter;

            return search();
        }
    }


    /**
     * Searches for all entities inside tolerance of
     * the given volume, defined by the lower and
     * upper corners.
     * 
     * @param lower Lower corner of search box.
     * @param upper Upper corner of search box.
     * @param tolerance Tolerance.
     * @return The entities that were found.
     */
    public IComponent[] search( Point3d lower, Point3d upper, double tolerance )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( lower, upper, tolerance, tolerance );

            filter = allFilter;

            return search();
        }
    }


    /**
     * Searches for entities inside tolerance of
     * the given volume, defined by the lower and
     * upper corners.
     * 
     * @param lower Lower corner of search box.
     * @param upper Upper corner of search box.
     * @param entityClass Class of the entities to search for.
     * @param tolerance Tolerance.
     * @return The entities that were found.
     */
    public IComponent[] search( Point3d lower, Point3d upper, Class entityClass,
        double tolerance )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( lower, upper, tolerance, tolerance );

            classFilter.clazz = entityClass;
            filter = classFilter;

            return search();
        }
    }


    /**
     * Searches for entities within XY tolerance of the search box in X and Y
     * and within Z tolerance of the search box in Z.
     * 
     * @param lowerZ lower corner of search box
     * @param upperZ upper corner of search box
     * @param entityClass Class of the entities to search for.
     * @param toleranceXY XY tolerance
     * @param toleranceZ Z tolerance
     * @return The entities that were found.
     */
    public IComponent[] search( Point3d lowerZ, Point3d upperZ, Class entityClass, double toleranceXY, double toleranceZ )
    {
        synchronized ( searchResult )
        {
            // Despite their names, lowerZ and upperZ are full 3D corners. X and Y get toleranceXY,
            // and Z gets toleranceZ.
            setSearchBounds( lowerZ, upperZ, toleranceXY, toleranceZ );

            classFilter.clazz = entityClass;
            filter = classFilter;

            return search();
        }
    }


    /**
     * Searches for entities inside a given tolerance of
     * the given volume, whose class matches one in
     * the given list.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param entityClasses List of classes that the should be searched for.
     * @param tolerance Tolerance.
     * @return The entities that were found.
     */
    public IComponent[] search( IComponent intersectsWhat, Class[] entityClasses,
        double tolerance )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( intersectsWhat, tolerance, tolerance );

            // The array is stored by reference and read during the search. Changing it while a
            // search runs changes which classes are accepted.
            classesFilter.classes = entityClasses;
            filter = classesFilter;

            return search();
        }
    }


    /**
     * Searches for any entities near the given volume that
     * are accepted by the given filter. Accepted entities are inserted
     * into the collection, but the <code>collection</code> itself is not 
     * cleared.
     * 
     * @param intersectsWhat - search should consider entities which intersect with this
     * @param filter Entity filter to use.
     * @param toleranceXY tolerance around point/volume to search
     * @param toleranceZ tolerance around point/volume to search
     * @param collection collection to receive the results
     */
    public void search( IComponent intersectsWhat, EntityFilterInterface filter, double toleranceXY, double toleranceZ, Collection collection )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( intersectsWhat, toleranceXY, toleranceZ );

            // Results go straight into the caller's collection, and the filter field and
            // searchResult are left untouched. The lock is still needed because the bounds fields
            // are shared.
            Java3dPlugin.getInstance().getSceneModel().search( lower, upper, filter, collection );
        }
    }


    /**
     * Searches for any entities near the given volume that
     * are accepted by the given filter. Accepted entities are inserted
     * into the collection, but the <code>collection</code> itself is not
     * cleared.
     * 
     * @param lower Lower corner of search box.
     * @param upper Upper corner of search box.
     * @param filter Entity filter to use.
     * @param toleranceXY XY tolerance
     * @param toleranceZ Z tolerance
     * @param collection collection to receive the results
     */
    public void search( Point3d lower, Point3d upper, EntityFilterInterface filter, double toleranceXY, double toleranceZ, Collection collection )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( lower, upper, toleranceXY, toleranceZ );

            // this. is required here because the parameters shadow the fields. Passing the
            // parameters instead would search without the tolerance.
            Java3dPlugin.getInstance().getSceneModel().search( this.lower, this.upper, filter, collection );
        }
    }


    /**
     * Searches for entities inside a given tolerance of
     * the given volume, whose class matches one in
     * the given list.
     * 
     * @param lower Lower corner of search box.
     * @param upper Upper corner of search box.
     * @param entityClasses List of classes that the should be searched for.
     * @param tolerance Tolerance.
     * @return The entities that were found.
     */
    public IComponent[] search( Point3d lower, Point3d upper, Class[] entityClasses,
        double tolerance )
    {
        synchronized ( searchResult )
        {
            setSearchBounds( lower, upper, tolerance, tolerance );

            classesFilter.classes = entityClasses;
            filter = classesFilter;

            return search();
        }
    }


    /**
     * Does a search in the scene model with the current bounds and filter.
     */
    private final IComponent[] search()
    {
        // The scene model appends to searchResult, so the list must be empty on entry. The clear
        // below guarantees that for the next call.
        Java3dPlugin.getInstance().getSceneModel().search( lower, upper, filter, searchResult );

        // toArray fills the presized array and returns it, giving a result that is independent of
        // searchResult.
        IComponent[] result = new IComponent[searchResult.size()];
        result = (IComponent[])searchResult.toArray( result );

        // Clearing here keeps results from one search out of the next. Resetting filter means a
        // leftover filter is never reused.
        searchResult.clear();
        filter = null;

        return result;
    }


    // Always returns true. The bounds are written into the caller's lower and upper points.
    public final boolean getBounds( IComponent component, Point3d lower, Point3d upper )
    {
        Java3dPlugin.getInstance().getSceneModel().getBounds( component, lower, upper );
        return true;
    }


}
