package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.IntersectionCategory;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Class handling finding of individual intersections.
 * This is to avoid need to find the same intersection
 * multiple times. 
 *
 */
final class IntersectionFinder {
    /**
     * Maps each Intersection to itself, so a hit returns the stored instance with its computed
     * category. The map is created on first use and lives as long as this finder.
     */
    private HashMap<Intersection, Intersection> intersections = null;
    
    IntersectionFinder() {
        
    }
    
    
    /**
     * Finds intersections of the entity.
     *  
     * @param entity entity for which intersections are searched for
     * @param filter used to filter found entities from model tree
     * @param tolerance search tolerance to be used
     * @return intersections found for the entity
     */
     Collection<Intersection> findIntersecting(SEntity entity, EntityFilterInterface filter, double tolerance) {
         // Candidates come from the model search tree within tolerance. The TreeSet keeps each
         // entity once, in SEntity order.
         TreeSet<SEntity> list = new TreeSet<SEntity>();
         ModelSearchTreePlugin.getInstance().search(entity, filter, tolerance, tolerance, list);

         Collection<Intersection> intersections = new ArrayList<Intersection>();


         for (Iterator<SEntity> iter = list.iterator(); iter.hasNext();) {
             SEntity other = iter.next();
             Intersection is = intersects(entity, other, tolerance);
             // Only pairs classified as something other than NoIntersection are returned.
             if (is.category != IntersectionCategory.NoIntersection) {
                 intersections.add(is);
             }
         }
         
         return intersections;
     }
 
     
     /**
      * Gets intersection between two entities
      * 
      * @param first first entity
      * @param second second entity
      * @param tolerance tolerance used
      * @return mutual intersection between the two entities
      */
     Intersection intersects(SEntity first, SEntity second, double tolerance) {
         if (intersections == null) {
             intersections = new HashMap<Intersection, Intersection>();
         }
         
         
        // Argument order does not matter, because Intersection orders the entities by id.
        Intersection is = new Intersection(first, second, tolerance);
        
        Intersection mapped = intersections.get(is);
        
        // Geometry is computed only on a miss. The instance is stored after its category has been
        // set.
        if (mapped == null) {
            is.checkIntersection();
            intersections.put(is, is);
            return is;
        } else {
            return mapped;
        }
     }
     
}
