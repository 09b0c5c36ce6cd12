/*
 * Classifies how two entities relate in space: one inside the other, overlapping, or not
 * intersecting. The constructor orders the pair by id, so either argument order gives equal
 * objects, which lets a map keyed on them find an earlier result. checkIntersection computes the
 * solid intersection of both entities' polygon breps and compares volumes. When the intersection
 * has no polygons, a minimum distance below the tolerance still counts as an intersection.
 * category stays NoIntersection until checkIntersection sets it.
 */
package com.renlerex.constraints.construction.componentinsidecomponentrule;

import com.renlerex.constraints.construction.GeometricIntersectionConstraint;
import com.renlerex.constraints.construction.componentinsidecomponentrule.ComponentInsideComponentRule.IntersectionCategory;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.PolygonBrep;
import com.renlerex.sae.geometry.SolidOperation;
import com.renlerex.sae.renlerex.SEntity;

import javax.vecmath.Point3d;

/**
 * Class managing one intersection.
 * 
 * Only one entity combination is recorded,
 * that is the entity with the smaller id is placed in ent1 and
 * the entity with the bigger id is placed in ent2.
 */
final class Intersection {
    private final SEntity ent1;
    private final SEntity ent2;
    /**
     * Inside means ent2 lies within ent1, and Contains means ent1 lies within ent2.
     */
    IntersectionCategory category = IntersectionCategory.NoIntersection;
    private final double tolerance;
    
    
    Intersection(SEntity ent1, SEntity ent2, double tolerance) {
        this.tolerance = tolerance;
        if (ent1.getId() > ent2.getId()) {
            this.ent1 = ent2;
            this.ent2 = ent1;
        } else {
            this.ent1 = ent1;
            this.ent2 = ent2;
        }
    }
    
    
    
    /**
     * Check if given entity is completely inside something else.
     * @param insideCandidate entity to check 
     * @return true if given entity is inside other
     */
    boolean isInside(SEntity insideCandidate) {
        // This follows the direction checkIntersection uses: Inside is set when ent2 passes the
        // inside test against ent1.
        if (insideCandidate == ent2 && category == IntersectionCategory.Inside) {
             return true;
         } else if (insideCandidate == ent1 && category == IntersectionCategory.Contains) {
             return true;
         }
         return false;
    }
    
    /**
     * Returns the other entity of this intersection.
     * @param intersectingComponent one entity of this intersection
     * @return the other entity, or null if the given entity is not part of this intersection
     */
    SEntity getIntersected(SEntity intersectingComponent) {
        if (ent1 == intersectingComponent) {
            return ent2;
        } else if (ent2 == intersectingComponent) {
            return ent1;
        }
        else {
            return null;
        }
    }

    
    private SEntity getIntersected() {
        return ent2;
    }

    
    private SEntity getIntersecting() {
        return ent1;
    }

    
    void checkIntersection() {
        PolygonBrep intersectingBrep = new PolygonBrep(getIntersecting());
        PolygonBrep intersectedBrep = new PolygonBrep(getIntersected());
        PolygonBrep isec = SolidOperation.intersection(intersectingBrep, intersectedBrep);
        
        if (isec.getNumberOfPolygons() > 0) {
            double iv = intersectingBrep.getVolume();
            double ev = intersectedBrep.getVolume();
            double isv = isec.getVolume();
            
            double isvl;
            // When either entity has no positive volume, the intersection volume is also replaced
            // by the smaller of its absolute value and the scaled bounding-box volume.
            if (!(iv > 0 && ev > 0)) {
                //Volumes are not defined for polygons -> estimate by bounding box volume * 1e-9
                isv = estimateVolume(isec, isv);
            } 

            // Both entity volumes are always capped the same way, so all three values compare on
            // one scale.
            iv = estimateVolume(intersectingBrep, iv);
            ev = estimateVolume(intersectedBrep, ev);
                
            double minVolume = Math.min(iv, ev);
            double maxVolume = Math.max(iv, ev);
            // isvl is the overlap threshold. For volumes 2 and 4, 2/4*2 = 1, so min(0.0001, 1)
            // gives 0.0001. The threshold falls below 0.0001 only when the smaller volume is tiny.
            isvl = Math.min(0.0001, minVolume / maxVolume * minVolume);
    
            // Inside is tested before Contains. An intersection volume at or below isvl leaves the
            // category at NoIntersection.
            if (isInside(getIntersected(), getIntersecting(), ev, iv, isv)) {
                category = IntersectionCategory.Inside;
            } else if (isInside(getIntersecting(), getIntersected(), iv, ev, isv)) {
                category = IntersectionCategory.Contains;
            } else if (isv > isvl) {
                category = IntersectionCategory.Intersection;
            } 
        } else {
            Point p1 = new Point();
            Point p2 = new Point();
            
            // The closest points are written into p1 and p2, but only the distance is used.
            double minimumDistance = GeomUtils.distance(ent1, ent2, p1, p2);
            
            if (minimumDistance < tolerance) {
                category = IntersectionCategory.Intersection;
            }
        }
    }
    
    
    
    private boolean isInside(SEntity insideEntity, SEntity outsideEntity,
            double innerVolume, double outerVolume, double intersectionVolume) {
        // The outer volume must be larger, the intersection volume must be within 10% of the inner
        // volume, and the inner bounding box must lie inside the outer one. For example, an inner
        // volume of 10 with an intersection of 9.5 gives 0.05, which passes.
        return (outerVolume > innerVolume) &&
                (Math.abs(innerVolume - intersectionVolume)/innerVolume) < 0.1 && 
                GeometricIntersectionConstraint.isBoundingBoxInside(insideEntity, outsideEntity);
    }

    private double estimateVolume(PolygonBrep intersection,
            double volumeFromTriangles) {
        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        intersection.getBoundingBox(lower, upper);
        // Returns the smaller of the absolute brep volume and the bounding-box volume times 1e-9.
        // For example, a 1000 by 1000 by 1000 box gives 1.0.
        return Math.min(Math.abs(volumeFromTriangles), (upper.x-lower.x)*(upper.y-lower.y)*(upper.z-lower.z)*1e-9d);
    }
    

    
    
    @Override
    public int hashCode() {
        // Hash and equality use the ordered entities, the tolerance and category, so two
        // Intersection objects match only when all four agree.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((ent1 == null) ? 0 : ent1.hashCode());
        result = prime * result + ((ent2 == null) ? 0 : ent2.hashCode());
        long temp;
        temp = Double.doubleToLongBits(tolerance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }



    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Intersection other = (Intersection) obj;
        if (category != other.category) {
            return false;
        }
        if (ent1 == null) {
            if (other.ent1 != null) {
                return false;
            }
        } else if (!ent1.equals(other.ent1)) {
            return false;
        }
        if (ent2 == null) {
            if (other.ent2 != null) {
                return false;
            }
        } else if (!ent2.equals(other.ent2)) {
            return false;
        }
        if (Double.doubleToLongBits(tolerance) != Double
                .doubleToLongBits(other.tolerance)) {
            return false;
        }
        return true;
    }


    @Override
    public String toString() {
        // The smaller-id entity prints first.
        return getIntersecting().toString() + " -> " + getIntersected().toString() + " : " + category;
    }

}
