/*
 * Builds Groups relations between spaces of the current model from footprint overlap and the space
 * grouping classification, reporting progress and state to the plugin. createSpaceGroups applies
 * the classification, strips existing direct Groups relations, then groups spaces model by model.
 * That work runs inside a Property.holdMethods/releaseMethods pair framed by GROUPING_STARTED and
 * GROUPING_DONE events. Each classified space becomes master of every other space whose footprint
 * it covers beyond the precision share; a final pass then removes two-way and shortcut relations.
 * The groupingDone flag, reset and recomputed on model events, records that grouping has been
 * done.
 */
package com.renlerex.saf.plugins.spacegroupingplugin.actions;

import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.redox.Groups;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.redox.Property;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateChangedEvent;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPluginStateEventTypes;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupTypes;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPlugin;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginStateChangedEvent;
import com.renlerex.saf.plugins.spacegroupingplugin.SpaceGroupingPluginStateEventTypes;

import java.awt.event.ActionEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.ProgressMonitor;

/**
 * This action creates automatically a Space Groups for the active model. Works only for Space with a
 * Classification.
 */
public class CreateGroupsAction
    extends AbstractPluginAction<SpaceGroupingPlugin>
{
    private static final long serialVersionUID = 1L;
    /**
     * Set after each run and on opening a model that already holds Groups relations; cleared when
     * a model is closed or created.
     */
    private boolean groupingDone = false;
    /**
     * Share of the smaller footprint that must be covered; copied into
     * FootPrintDescriptor.precision at the start of each grouping pass.
     */
    private double precision = 0.9;

    public CreateGroupsAction( SpaceGroupingPlugin plugin )
    {
        super( plugin, CreateGroupsAction.class.getSimpleName() + ".NAME",
            CreateGroupsAction.class.getSimpleName() + ".SHORT_DESCRIPTION",
            CreateGroupsAction.class.getSimpleName() + ".SMALL_ICON", 1 );
    }

    @Override
    public void performAction( ActionEvent event )
    {
        createSpaceGroups();
    }

    /**
     * Defines how many percent of the smalled space has to overlap with the bigger space to create
     * a compound group
     */
    public void setPrecision( double precision )
    {
        // Accepts the range (0, 1]: 0.5 and 1 are stored, while 0 or 1.2 throw.
        if( precision <= 0 || precision > 1 )
        {
            throw new IllegalArgumentException( "Precision should be between 0 and 1. It was " + precision );
        }

        this.precision = precision;
    }

    /**
     * Return the precision of the grouping.
     */
    public double getPrecision()
    {
        return precision;
    }

    /**
     * @return true if the grouping is done and shall not be repeated.
     */
    public boolean isGroupingDone()
    {
        return groupingDone;
    }

    public void createSpaceGroups()
    {
        Model m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if( m != null )
        {
            // The classification is applied before any space is read. Without a classification,
            // grouping still runs, but the private pass then only performs its relation cleanup.
            Classification classification = SpaceGroupingPlugin.getClassification();
            if( classification != null )
            {
                classification.apply();
            }

            // Existing direct Groups relations are removed first, so each run rebuilds them from
            // scratch.
            removeOldGrouping( m );

            Model[] models;
            // With multi-model grouping on, the whole current model is searched as one set of
            // spaces. Otherwise each SModel found within it is processed on its own, so spaces are
            // compared only within their own SModel.
            if( SpaceGroupingPlugin.getInstance().isMultiModelGrouping() )
            {
                models = new Model[] {m};
            }
            else
            {
                models = m.findAll( SModel.class );
            }
            getPlugin().firePlugInStateChangedEvent( 
                new SpaceGroupingPluginStateChangedEvent( this, getPlugin(), 
                SpaceGroupingPluginStateEventTypes.GROUPING_STARTED ) );
            // All relation and value changes below happen between holdMethods and releaseMethods;
            // GROUPING_DONE is fired only after the release.
            Property.holdMethods();
            
            // Do we need to fire an undo event if we group spaces
            boolean isModelModified = false;
            for (int i = 0; i < models.length; i++) 
            {
              SSpace[] spaces = models[i].findAll( SSpace.class );
              if( spaces.length > 0 )
              {
                // The private overload always returns true, so the model is marked modified
                // whenever at least one processed model has a space; models without spaces are
                // skipped.
                isModelModified |= createSpaceGroups( spaces );
              }
            }
            groupingDone = true;
            Property.releaseMethods();
            getPlugin().firePlugInStateChangedEvent( 
                new SpaceGroupingPluginStateChangedEvent( this, getPlugin(), 
                SpaceGroupingPluginStateEventTypes.GROUPING_DONE ) );
            
            if( isModelModified )
            {
                // We need to inform ModelHandlingPlugin so Undo UI is
                // properly updated.
                ProductModelHandlingPlugin.getInstance().setModelModified( true );
            }
        }
    }

    /**
     * For every space, collects its Groups partners at depth 1 in the true direction and unrelates
     * each one. The set is cleared per space so only that space's own partners are unrelated from
     * it.
     */
    protected void removeOldGrouping( Model m )
    {
        // Remove old grouping.
        SortedSet<SSpace> grouped = new TreeSet<SSpace>();
        Enumeration<SSpace> spaces = m.getEntities( SSpace.class );
        while( spaces.hasMoreElements() )
        {
            SSpace space = spaces.nextElement();
            grouped.clear();
            // Get direct Groups relations only.
            space.getRelated( Groups.class, true, SSpace.class, 1, grouped );
            for( SSpace groupedSpace : grouped )
            {
                space.unrelate( Groups.class, groupedSpace, true );
            }
        }
    }

    /**
     * We need the footprint, the height, and the floor of the component to do a "contains" more
     * reliably.
     */
    private static final class FootPrintDescriptor
    {
        /**
         * Scratch points shared by all descriptors; each constructor reads z from them right after
         * getBounds fills them.
         */
        private static final Point TMP1 = new Point();
        private static final Point TMP2 = new Point();
        /**
         * Static, so one precision applies to every descriptor; the enclosing action sets it
         * before any descriptor is built.
         */
        private static double precision = 0.9;
        private final ImmutableArea footPrint;
        private final double area;
        private final Rectangle2D rectangle;
        private final double zMin;
        private final double zMax;
        private final SBuildingStorey floor;

        /**
         * Captures the footprint shape, its area, its bounding rectangle, its vertical extent from
         * the search tree bounds, and the first storey containing the component (null when there
         * is none). contains can then compare pairs without recomputing these.
         */
        FootPrintDescriptor( SEntity component )
        {
            footPrint = LayoutPlugin.getArea( component );
            area = LayoutPlugin.getArea( footPrint );
            rectangle = footPrint.getBounds2D();

            ModelSearchTreePlugin.getInstance().getBounds( component, TMP1, TMP2 );
            zMin = TMP1.z;
            zMax = TMP2.z;

            SortedSet<SBuildingStorey> floors = component.getRelated( SContains.class, false, SBuildingStorey.class );
            floor = floors.isEmpty() ? null : floors.first();
        }

        /**
         * Returns true if the given smaller footprint lies on the same floor or height range and
         * overlaps this footprint by more than the precision share of its area.
         */
        protected synchronized boolean contains( FootPrintDescriptor desc )
        {
            boolean result = false;

            // Only a footprint no larger than this one can be contained. Equal areas pass in both
            // directions, so two same-sized overlapping spaces can end up grouping each other; the
            // cycle pass later resolves this.
            if( desc.area <= area )
            {
                // The vertical test passes when both share a non-null storey, when their bottoms
                // are less than 500 apart, or when their height ranges overlap by more than 1500.
                // Example: ranges 0–3000 and 2000–6000 on different storeys have bottoms 2000
                // apart and overlap only 1000, so the pair is rejected.
                if( ( floor != null && floor == desc.floor ) ||
                    Math.abs( zMin - desc.zMin ) < 500.0 ||
                    Math.min( zMax, desc.zMax ) - Math.max( zMin, desc.zMin ) >
                    1500.0 )
                {
                    // The bounding-box test rejects far-apart footprints before the costlier Area
                    // intersection is built.
                    if( rectangle.intersects( desc.rectangle ) )
                    {
                        Area tmp = new Area( footPrint );
                        tmp.intersect( desc.footPrint );
                        double intersectionArea = LayoutPlugin.getArea( tmp );
                        // Strict comparison against the smaller footprint. With precision 0.9 and
                        // a desc area of 20, an intersection of 19 counts (19 > 18) but exactly 18
                        // does not.
                        result = intersectionArea > precision * desc.area;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Groups the given spaces.
     *
     * @return always true, the model is treated as modified.
     */
    private boolean createSpaceGroups( SSpace[] spaces )
    {
        ProgressMonitor pm = null;
        try
        {
            // Progress runs from 1 to 2n for n spaces: one step per descriptor built and one per
            // space examined. Example: 5 spaces give steps 1 to 10 against a maximum of 10.
            int progress = 1;
            pm = new ProgressMonitor(
                Application.getApplication().getFrame(),
                getPlugin().getResources().getString(
                    CreateGroupsAction.class.getSimpleName() + ".CALCULATING_SPACE_GROUPS" ), "", 0,
                spaces.length * 2 );

            Classification classification = SpaceGroupingPlugin.getClassification();
            if( classification != null )
            {

                FootPrintDescriptor.precision = precision;
                // Descriptors are built once up front so the n×n comparisons below reuse them.
                FootPrintDescriptor[] fpDescs = new FootPrintDescriptor[spaces.length];
                for( int i = 0; i < spaces.length; i++ )
                {
                    fpDescs[i] = new FootPrintDescriptor( spaces[i] );

                    pm.setProgress( progress++ );
                }

                for( int i = 0; i < spaces.length; i++ )
                {
                    pm.setProgress( progress++ );
                    SSpace s1 = spaces[i];
                    String name = classification.getClassification( s1 );
                    // Spaces whose classification value maps to no group type take the else branch
                    // and lose both their outgoing groups and their type.
                    Object sgType = SpaceGroupTypes.getType( name );
                    if( sgType != null )
                    {
                        for( int j = 0; j < spaces.length; j++ )
                        {
                            SSpace s2 = spaces[j];
                            // Avoid unnecessary grouping master whith itself.
                            if( s1 != s2 )
                            {
                              
                              // s1 must contain s2, so s2's footprint is never larger than s1's.
                              if (fpDescs[i].contains(fpDescs[j]))
                              {
                                // Check if the 2 spaces aren't already related.
                                if( !s2.getRelated( Groups.class, true, SSpace.class ).contains( s1 ) )
                                {
                                  // String types and grouping SpaceGroupTypes make s1 the master
                                  // of s2. A non-grouping type instead drops every Groups relation
                                  // s1 holds, so such a space carries its type but groups nothing.
                                  if( sgType instanceof String ||
                                      ((sgType instanceof SpaceGroupTypes) && 
                                       ((SpaceGroupTypes)sgType).isGroupingType()) )
                                  {
                                    // Set the master Space
                                    s1.relate( Groups.class, s2 );
                                  }
                                  else
                                  {
                                    SortedSet<SSpace> oldSpaces = s1.getRelated( Groups.class, true, SSpace.class );
                                    for (SSpace old : oldSpaces)
                                    {
                                      s1.unrelate( Groups.class, old, true );
                                    }
  
                                  }
                                  // set new SpaceGroupType 
                                  s1.spaceGroupType.setValue( sgType, true );
                                }
                              }
                            }
                        }
                    }
                    else 
                    {
                      // If SpaceGroupType is invalid, we need to remove the old one.
                      SortedSet<SSpace> oldSpaces = s1.getRelated( Groups.class, true, SSpace.class );
                      for( SSpace old : oldSpaces )
                      {
                        s1.unrelate( Groups.class, old, true );
                      }
                      s1.spaceGroupType.setValue( null, true );
                    }
                }
            }

            // It can occurs that some space cycle are in Groups relation (s1 -> s2 -> s3 -> s1...), in
            // these cases we need to delete one of them:
            // - OK: s1 -> s2 -> s3
            // - NOK: s1 -> s2 -> s3 -> s1
            HashSet<SSpace> parents = new HashSet<SSpace>();
            // parents and grandParents are reused buffers filled by getRelated at depth 1 and
            // emptied after each use.
            HashSet<SSpace> grandParents = new HashSet<SSpace>();
            for( int i = 0; i < spaces.length; i++ )
            {
                SSpace space = spaces[i];
                // Looking in the false direction, opposite to the true lookups above, collects the
                // spaces related to this one from the other side.
                space.getRelated( Groups.class, false, SSpace.class, 1, parents );
                if( !parents.isEmpty() )
                {
                    for( SSpace parent : parents )
                    {
                        parent.getRelated( Groups.class, false, SSpace.class, 1, grandParents );
                        if( !grandParents.isEmpty() )
                        {
                            // A space found among its parent's parents means the two are related
                            // both ways. The unrelate call is made on the smaller of the pair,
                            // with a tie going to space. Example: space area 50 and parent area 30
                            // lead to parent.unrelate.
                            if( grandParents.contains( space ) )
                            {
                                // we found a Cycle in the grouping.
                                // Delete the relation with the smallest area.
                                if( space.area.getDoubleValue() > parent.area.getDoubleValue() )
                                    parent.unrelate( Groups.class, space );
                                else
                                    space.unrelate( Groups.class, parent );
                            }
                            // Keeping only grandparents that also relate directly to space finds
                            // shortcuts. Example: A groups B and C, and B groups C. For C, the
                            // parents are A and B, and B's parent A is among them, so A is
                            // unrelated from C, leaving the chain A, B, C.
                            grandParents.retainAll( parents );
                            for( SSpace grandParent : grandParents )
                            {
                                grandParent.unrelate( Groups.class, space );
                            }
                            grandParents.clear();
                        }
                        
                    }
                    parents.clear();
                }
            }

        }
        catch( Exception e )
        {
            // Any failure is printed and the method still returns true; the finally block closes
            // the progress monitor on both paths.
            e.printStackTrace();
            return true;
        }
        finally
        {
            if( pm != null )
                pm.close();
        }
        return true;
    }

    @Override
    public void reactToPluginEvent( PluginStateChangedEvent event )
    {
        // Only model events from the product model plugin change this action; its enablement
        // follows the model's life cycle.
        if( event instanceof ModelHandlingPluginStateChangedEvent
            && event.getPlugin() instanceof ProductModelHandlingPlugin )
        {
            ModelHandlingPluginStateEventTypes eventType =
                ( (ModelHandlingPluginStateChangedEvent)event ).getType();

            ProductModelHandlingPlugin mhp = (ProductModelHandlingPlugin)event.getPlugin();
            if( eventType.equals( ModelHandlingPluginStateEventTypes.MODEL_CLOSED ) )
            {
                setEnabled( false );
                groupingDone = false;
            }
            else if( eventType.equals( ModelHandlingPluginStateEventTypes.MODEL_OPENED ) )
            {
                setEnabled( true );
                // Check if grouping is done to forbid repeat cvhecking.
                groupingDone = false;
                // An opened model already holding any Groups relation counts as grouped; the scan
                // stops at the first such space.
                Enumeration<SSpace> spaces = mhp.getCurrentModel().getEntities( SSpace.class );
                while( spaces.hasMoreElements() )
                {
                    SSpace space = spaces.nextElement();
                    if( space.getRelated( Groups.class, true, SSpace.class ).size() > 0 )
                    {
                        groupingDone = true;
                        break;
                    }
                }
            }
            else if( eventType.equals( ModelHandlingPluginStateEventTypes.MODEL_CREATED ) )
            {
                setEnabled( true );
                groupingDone = false;
            }
            else
            {
                // Other event types enable the action only while a model is open and the handler
                // is not busy.
                setEnabled( mhp.getCurrentModel() != null && !mhp.isBusy() );
            }
        }
    }

    /**
     * Delete old Space Grouping.
     */
    public void deleteSpaceGroups()
    {
        // Unlike removeOldGrouping, this clears every Groups relation through unrelateAll and
        // resets each space's group type. It fires no events, does not mark the model modified and
        // leaves groupingDone unchanged.
        SModel m = ProductModelHandlingPlugin.getInstance().getCurrentModel();
        if( m != null )
        {
            Enumeration<SSpace> spaces = m.getEntities( SSpace.class );
            while( spaces.hasMoreElements() )
            {
                SSpace space = spaces.nextElement();
                // Unrelate all Groups relation.
                space.unrelateAll( Groups.class );
                space.spaceGroupType.setValue( null );
            }
        }
    }
}
