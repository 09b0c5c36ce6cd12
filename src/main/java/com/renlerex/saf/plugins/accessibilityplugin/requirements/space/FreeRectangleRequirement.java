/*
 * Checks whether a rectangle of a given length and width can be placed inside a space's floor
 * area, searching placements by simulated annealing. check builds one SpaceRequirement and hands
 * it, with the space, to a SpaceRequirementOptimizer; a failed Result becomes a
 * RequirementViolation. The optimizer first runs quick area and dimension tests. It then
 * repeatedly moves or turns rectangles along the space footprint, scoring each trial by the
 * rectangle area outside the space plus overlaps between requirement groups. Each requirement
 * keeps a current, previous and best SpaceRequirementState so rejected trials can be undone and
 * the best reported, while an OptimizerMonitor shows progress and draws the placements.
 */
package com.renlerex.saf.plugins.accessibilityplugin.requirements.space;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.ui.GraphicsPanel2D;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.accessibilityplugin.AccessibilityPlugin;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.RequirementViolation;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ViolatingComponent;
import com.renlerex.saf.plugins.accessibilityplugin.requirements.ui.AccessibilityRequirementEditorPanel;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.Area;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.swing.ProgressMonitor;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Accessibility requirement whose superclass dimension is the rectangle length and whose width is
 * held here; it is violated when the search finds no placement of that rectangle inside the space.
 */
public class FreeRectangleRequirement
	extends FreeSpaceRequirement
{
	private static final long serialVersionUID = -4069290253365415589L;
	/**
	 * Rectangle extent along the local x axis of the requirement polygon; the length along y comes
	 * from getDimension().
	 */
	private double width = 0;


    /**
     * Passed to the optimizer as removeObstacles: true subtracts the obstacles found within the
     * space's bounds from the free area, false merges them into it.
     */
    private boolean considerColumns = true;
	

	/**
	 * One side of the requirement rectangle; SpaceRequirement rewrites its start and end points in
	 * place on every reset and transform.
	 */
	private static class SpaceRequirementEdge
	{  
        /**
		 * Transient temporary point.
		 */
		transient Point start = null;
    
        /**
		 * Transient temporary point.
		 */
		transient Point end = null;
    
        
        /**
         * Both points stay null until SpaceRequirement.initEdgeCoordinates allocates them.
         */
        SpaceRequirementEdge()
        {
            
        }
        
        
        /**
         * Two edges are equal when both endpoints are equal, so this needs allocated points on
         * both sides.
         */
        public boolean equals(Object o)
        {
            if(!(o instanceof SpaceRequirementEdge))
                return false;
                
            SpaceRequirementEdge edge = (SpaceRequirementEdge)o;
            
            return start.equals(edge.start) && end.equals(edge.end);    
        }
        
        /**
         * Edges currently add no cost.
         */
        double getCost(Point[][] doorSegments,Point[][] windowSegments, Point[][] openingSegments)
        {           
            double cost = 0;         
            
            return cost;
        }
	}
	
	/**
	 * Space requirement implementation.
	 */
	private static class SpaceRequirement
	{

		/**
		 * Current placement; the optimizer assigns the same object it keeps in requirementStates,
		 * so both views see every change.
		 */
		transient SpaceRequirementState state = null;
		/**
		 * Lowest-cost state seen so far, kept as a separate copy by storeSolution; null until the
		 * first improving trial.
		 */
		transient SpaceRequirementState bestState = null;
		/**
		 * Four sides running counter-clockwise (bottom, right, top, left) around the
		 * width-by-length rectangle laid out by resetEdgeCoordinates.
		 */
		SpaceRequirementEdge[] edges;
		double length;
		double width;
		/**
		 * Group key in the optimizer; requirements sharing a name are alternatives, and the empty
		 * default puts all unnamed requirements in one group.
		 */
		String name = "";
		
		
        SpaceRequirement()
        {
            edges = new SpaceRequirementEdge[4];
            edges[0] = new SpaceRequirementEdge();
            edges[1] = new SpaceRequirementEdge();
            edges[2] = new SpaceRequirementEdge();
            edges[3] = new SpaceRequirementEdge();
        }

        SpaceRequirement(SpaceRequirementEdge edge1, SpaceRequirementEdge edge2, SpaceRequirementEdge edge3, SpaceRequirementEdge edge4)
        {
            edges = new SpaceRequirementEdge[4];
            edges[0] = edge1;
            edges[1] = edge2;
            edges[2] = edge3;
            edges[3] = edge4;
        }

        /**
         * Equal when name, both dimensions and all four edges match; edges compare by current
         * coordinates, so equality changes as the rectangle moves.
         */
        public boolean equals(Object o)
        {
            if(!(o instanceof SpaceRequirement))
                return false;
                
            SpaceRequirement req = (SpaceRequirement)o;
            
            return req.name.equals(name) && 
                req.length == length &&
                req.width == width &&
                req.edges[0].equals(edges[0]) &&
                req.edges[1].equals(edges[1]) &&
                req.edges[2].equals(edges[2]) &&
                req.edges[3].equals(edges[3]);   
        }
		
		void setLength(double len)
		{
			length = len;
		}
		
		void setWidth(double wid)
		{
			width = wid;
		}
		
		double getLength()
		{
			return length;
		}
		
		double getWidth()
		{
			return width;
		}
		
		void setName(String aName) 
		{ 
			name = aName; 
		}
		
		String getName()
		{ 
			return name;
		}
		
		/**
		 * Allocates fresh endpoint objects and drops previousState, so the next transform call
		 * records a new starting state. It must run before a SpaceRequirementState is built,
		 * because that constructor resets the edges and needs the points to exist.
		 */
		void initEdgeCoordinates()
		{
            edges[0].start = new Point();
            edges[0].end = new Point();
            edges[1].start = new Point();
            edges[1].end = new Point();
            edges[2].start = new Point();
            edges[2].end = new Point();
            edges[3].start = new Point();
            edges[3].end = new Point();
            previousState = null;
		}
		
		/**
		 * Resets the edge coordinates to default coordinates.
		 */
		void resetEdgeCoordinates()
		{
			// Places the first corner at the origin; for example width 900 and length 1200 give
			// corners (0,0), (900,0), (900,1200), (0,1200).
			edges[0].start.set(0,0,0);
			edges[0].end.set(width,0,0);
			edges[1].start.set(width,0,0);
			edges[1].end.set(width,length,0);
			edges[2].start.set(width,length,0);
			edges[2].end.set(0,length,0);
			edges[3].start.set(0,length,0);
			edges[3].end.set(0,0,0);
		}

        
		/**
		 * Wraps the index, so an index equal to the edge count returns edges[0]; the state
		 * constructor relies on this to close the polygon.
		 */
		SpaceRequirementEdge getNextEdge(int i)
		{		
			return edges[i % edges.length];
		}
        
        /**
         * This class contains last good state.
         */
        private transient SpaceRequirementState previousState = null;				
        
        /**
         * Transient temporary direction.
         */
        private final static Vector3d dir = new Vector3d();
        
        /**
         * Moves the rectangle edge to defined location.
         * 
         * @param edgeIndex the index of the edge to transform.
         * @param point the transformation point.
         * @param direction the transform direction on (ux,uy).
         */
		void transform(int edgeIndex, Point point, Vector3d direction)
		{
            // Store last good state in case the transformation is not valid.
            if (previousState == null)
            {
                // On the first call after initEdgeCoordinates there is no earlier state, so the
                // previous state is built with the new values; undoing that first move therefore
                // keeps the rectangle where it was first placed.
                previousState = new SpaceRequirementState(this);
                previousState.edgeIndex = edgeIndex;
                previousState.point.set(point);
                previousState.direction.set(direction);
            }
            else
                previousState.set(state);
             
			// The old state has already been copied into previousState above, which is what lets
			// resetTransformation undo exactly one move.
			state.edgeIndex = edgeIndex;
			state.point.set(point);
			state.direction.set(direction);
            
            transform();
        }

        /**
         * Transforms the requirement according to the state settings.
         */
        private void transform()
        {     
		      
            // reset the edges to their innitial position.
            resetEdgeCoordinates();

            // calculate direction of current edge.
            Point startPoint = edges[state.edgeIndex].start;
            // dir is a static vector shared by all requirements; only its value during this call
            // is used.
            dir.sub(edges[state.edgeIndex].end,edges[state.edgeIndex].start);

            // setup edge transformation to move and rotate requirement edge into (0,0,0)-(1.0,0,0) direction.
            Transform3D rotation = new Transform3D();
            // Example: edge 1 runs from (900,0) to (900,1200), dir is (0,1200), atan2 gives pi/2,
            // and rotZ(-pi/2) after moving the start to the origin lays the edge along +x.
            rotation.rotZ(-Math.atan2(dir.y,dir.x));
            Transform3D translation = new Transform3D();
            translation.setTranslation(new Vector3d(-startPoint.x,-startPoint.y,-startPoint.z));
            // translation becomes rotation times translation: shift the edge start to the origin
            // first, then rotate.
            translation.mul(rotation,translation);			      
            
            // reverse rotation and translated point and direction to find solution.
            rotation.setIdentity();
            // Second half of the matrix: rotate the +x edge into the requested direction, then
            // move its start to state.point, so the chosen edge begins at point and runs along
            // direction.
            rotation.rotZ(Math.atan2(state.direction.y,state.direction.x));
            state.edgeTransform.setIdentity();
            state.edgeTransform.setLocation(state.point.x,state.point.y,state.point.z);
            state.edgeTransform.mul(state.edgeTransform,rotation);
            state.edgeTransform.mul(state.edgeTransform,translation);
            
            // transform all requirement points using current edge transformation matrix.
            for(int i=0;i < edges.length;++i)
            {
                // Rewrites the edge points in place so they reflect the current placement;
                // createNewSolution reads the placed edge length from them, which this rigid
                // transform leaves unchanged.
                state.edgeTransform.transform(edges[i].start);
                state.edgeTransform.transform(edges[i].end);
            }      
        }
		
		/**
		 * Restores the placement saved by the last transform(int, ...) call and recomputes the
		 * edges; only placement fields are copied back, while the point arrays stay as they are.
		 */
		void resetTransformation()
		{
            state.set(previousState);
            
            transform();
		}
		
		/**
		 * Keeps a deep copy of the current state only when the cost beats the best so far; an
		 * equal cost keeps the older state.
		 */
		public void storeSolution(double cost)
		{
            if (bestState == null || bestState.cost > cost)
            {
                bestState = new SpaceRequirementState(state);
                bestState.cost = cost;
            }
		}
		
		/**
		 * Returns the state's shared array, which the next call overwrites; callers turn it into
		 * an Area before fetching another polygon.
		 */
		synchronized Point[] getTransformedPolygon()
		{
			return state.getTransformedPolygon();
		}
    
        public String toString()
        {
            return edges[0].toString()+" + "+edges[1].toString()+" + "+ edges[2].toString()+" + "+ edges[3].toString();
        }
        
        double getTotalEdgeCosts(Point[][] doorSegments,Point[][] windowSegments, Point[][] openingSegments)
        {
            double cost = 0;
            
            for(int i=0;i < edges.length;++i)
            {
                cost +=  edges[i].getCost(doorSegments,windowSegments,openingSegments);
            }
            
            
            return cost;
        }
        
        /**
         * Penalty equals the placed rectangle's area outside spaceArea; for example a 900 by 1200
         * rectangle reaching 100 past a wall along its 1200 side costs 120000.
         */
        double getFootprintCost(Area spaceArea)
        {         
            // The requirements outside the SSpace space edges are penalised by
            // the area of the outside part of the rectangle.        
            Area fp = LayoutPlugin.polygonToArea(getTransformedPolygon());
            
            fp.subtract(spaceArea);
            
            double area = LayoutPlugin.getArea(fp);
            
            return Math.max(area,0.0); 
        }
        
        /**
         * Overlap area between this placement and another requirement's, zero when disjoint; each
         * polygon becomes an Area before the other is fetched, so the shared point arrays cannot
         * clash.
         */
        double getIntersectionCost(SpaceRequirement requirement)
        {
            Area fp1 = LayoutPlugin.polygonToArea(this.getTransformedPolygon());
            Area fp2 = LayoutPlugin.polygonToArea(requirement.getTransformedPolygon());

            fp1.intersect(fp2);

            double area = LayoutPlugin.getArea(fp1);           
            
            return Math.max(0,area); 
        }
	}
	
	/**
	 * Contains all requirements of the same name.
	 */
	private static class SpaceRequirementGroup 
	{
		/**
		 * Alternative requirements sharing one name; only the cheapest of them counts toward the
		 * optimizer's total cost.
		 */
		Collection elements = new ArrayList(3);
		String name;
		SpaceRequirement cheapest = null;
				
		/**
		 * Scores each member as its outside area plus its overlap with every requirement outside
		 * this group, and returns the lowest score. For example, members scoring 300 and 50 give
		 * 50 and make the second member cheapest. Members of one group never count against each
		 * other, and cheapest is updated here for the monitor to draw.
		 */
		double getCost(SpaceRequirementOptimizer optimizer)
		{
			double cost = Double.MAX_VALUE;
			Iterator i = elements.iterator();
			
			while(i.hasNext())
			{
				SpaceRequirement test = (SpaceRequirement)i.next();				
				double testCost = test.getFootprintCost(optimizer.spaceArea);
				
				for(int j=0;j < optimizer.requirements.length;++j)
				{
					if(!elements.contains(optimizer.requirements[j]))
                    {
						testCost += test.getIntersectionCost(optimizer.requirements[j]);
                    }
				}
				
				if(testCost < cost)
				{
					cost = testCost;
					cheapest = test;
				}
			}

            return cost;
		}
	}

    /**
     * Defines a constant result class.
     */
    public static abstract class Result
    {
        /**
         * Static counter initialised before the constants below, so they receive indexes 0 to 4 in
         * declaration order, from OK to NO_SOLUTION. check stores that index as the violation
         * type, so reordering the constants changes the stored numbers.
         */
        private static int nextIndex = 0;
        private int index;

        /**
         * Private, so the only results are the anonymous constants declared in this class.
         */
        private Result()
        {
            index = nextIndex++;
        }


        public int getIndex()
        {
            return index;
        }


        /**
         * Returns violation description.
         */
        protected abstract String getDescription(SSpace space, SpaceRequirementOptimizer optimizer);


        /** Result without violation */
        public static final Result OK = new Result()
        {
            // OK describes no violation, so its text is empty.
            protected String getDescription(SSpace component, SpaceRequirementOptimizer optimizer)
            {
                return "";
            }
        };

        /** Not enough area for free requirement */
        public static final Result NOT_ENOUGH_AREA = new Result()
        {
            protected String getDescription(SSpace space, SpaceRequirementOptimizer optimizer)
            {
                String pattern = AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.NOT_ENOUGH_AREA.Description");

                // Reports the smallest rectangle area over all requirements; 1200 by 900 and 1500
                // by 800 give 1080000 and 1200000, so 1080000 is converted with
                // SQUARE_MILLIMETER.getInternalValue and formatted.
                double minArea = Double.MAX_VALUE;
                for (int i = 0; i < optimizer.requirements.length; i++)
                {
                    double area = optimizer.requirements[i].width * optimizer.requirements[i].length;
                    minArea = Math.min(area, minArea);
                }
                minArea = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(minArea);

                AreaFormat areaFormat = UnitSettingPlugin.getInstance().getAreaFormat();
                // Shows the space's own area value, not the filtered footprint or the
                // obstacle-adjusted area that the optimizer measures against.
                String spaceArea = areaFormat.format(space.area.getDoubleValue());
                String minAreaString = areaFormat.format(minArea);

                return MessageFormat.format(pattern, new Object[]{space.getDisplayName(), spaceArea, minAreaString});
            }

            public String toString()
            {
                return AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.NOT_ENOUGH_AREA.Name");
            }
        };

        /** No space large enough for free requirement */
        public static final Result TOO_SMALL_SPACE = new Result()
        {
            protected String getDescription(SSpace space, SpaceRequirementOptimizer optimizer)
            {
                // Tracks the largest and the smallest single dimension over all requirements,
                // taking widths and lengths alike.
                double maxDimension = -Double.MAX_VALUE;
                double minDimension = Double.MAX_VALUE;
                for (int i = 0; i < optimizer.requirements.length; i++)
                {
                    maxDimension = Math.max(optimizer.requirements[i].width, maxDimension);
                    maxDimension = Math.max(optimizer.requirements[i].length, maxDimension);
                    minDimension = Math.min(optimizer.requirements[i].width, minDimension);
                    minDimension = Math.min(optimizer.requirements[i].length, minDimension);
                }

                // Measures the space by the two sides of its minimum-area bounding rectangle.
                Point[] rectangle = LayoutPlugin.getMinumumAreaBoundingRectangle(LayoutPlugin
                    .getArea(optimizer.space));
                Point3d p1 = new Point3d();
                Point3d p2 = new Point3d();

                LayoutPlugin.getShorterRectangleSegment(rectangle, p1, p2);
                double shorterDistance = p1.distance(p2);

                LayoutPlugin.getLongerRectangleSegment(rectangle, p1, p2);
                double longerDistance = p1.distance(p2);

                // Check which of the dimensions is too small.
                if (shorterDistance < minDimension)
                {
                    // When even the shorter side of the space is below the smallest requirement
                    // dimension, the message compares those two values.
                    String pattern = AccessibilityPlugin.getInstance().getResources().getString(
                        "FreeRectangleRequirement.Result.TOO_SMALL_SPACE.Description.min");
                    String spaceDimension = UnitSettingPlugin.getInstance().getLengthFormat().format(
                        shorterDistance);
                    String minDimensionString = UnitSettingPlugin.getInstance().getLengthFormat().format(
                        minDimension);

                    return MessageFormat.format(pattern, new Object[]{space.getDisplayName(), spaceDimension,
                        minDimensionString});
                }

                // Otherwise the message compares the longer side of the space with the largest
                // requirement dimension.
                String pattern = AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.TOO_SMALL_SPACE.Description.max");
                String spaceDimension = UnitSettingPlugin.getInstance().getLengthFormat().format(longerDistance);
                String minDimensionString = UnitSettingPlugin.getInstance().getLengthFormat().format(
                    maxDimension);

                return MessageFormat.format(pattern, new Object[]{space.getDisplayName(), spaceDimension,
                    minDimensionString});
            }

            public String toString()
            {
                return AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.TOO_SMALL_SPACE.Name");
            }
        };

        /** Space too narrow for free requirement */
        public static final Result TOO_NARROW_SPACE = new Result()
        {
            protected String getDescription(SSpace space, SpaceRequirementOptimizer optimizer)
            {
                String pattern = AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.TOO_NARROW_SPACE.Description");

                // Takes each requirement's smaller dimension and reports the largest of them; 1200
                // by 900 and 1500 by 800 give 900.
                double minDimension = -Double.MAX_VALUE;
                for (int i = 0; i < optimizer.requirements.length; i++)
                {
                    double dimension = Math.min(optimizer.requirements[i].width, optimizer.requirements[i].length);
                    minDimension = Math.max(dimension, minDimension);
                }
                String minDimensionString = UnitSettingPlugin.getInstance().getLengthFormat().format(
                    minDimension);

                return MessageFormat.format(pattern, new Object[]{space.getDisplayName(), minDimensionString});
            }

            public String toString()
            {
                return AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.TOO_NARROW_SPACE.Name");
            }
        };

        /** No solution fits all requirements */
        public static final Result NO_SOLUTION = new Result()
        {
            protected String getDescription(SSpace space, SpaceRequirementOptimizer optimizer)
            {
                String pattern = AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.NO_SOLUTION.Description");

                // Width and length minima are taken independently, so they may come from different
                // requirements; the pattern receives the length before the width.
                double minWidth = Double.MAX_VALUE;
                double minLength = Double.MAX_VALUE;
                for (int i = 0; i < optimizer.requirements.length; i++)
                {
                    minWidth = Math.min(optimizer.requirements[i].width, minWidth);
                    minLength = Math.min(optimizer.requirements[i].length, minLength);
                }
                String widthString = UnitSettingPlugin.getInstance().getLengthFormat().format(minWidth);
                String lengthString = UnitSettingPlugin.getInstance().getLengthFormat().format(minLength);

                return MessageFormat.format(pattern, new Object[]{space.getDisplayName(), lengthString,
                    widthString});
            }

            public String toString()
            {
                return AccessibilityPlugin.getInstance().getResources().getString(
                    "FreeRectangleRequirement.Result.NO_SOLUTION.Name");
            }
        };

        /**
         * Lookup table for getResult, listing each constant once.
         */
        private final static Result[] ALL = {OK, NOT_ENOUGH_AREA, TOO_SMALL_SPACE, TOO_NARROW_SPACE,
            NO_SOLUTION};


        /**
         * Linear search by index; returns null for an index that no constant has.
         */
        public static Result getResult(int index)
        {
            Result value = null;

            for (int i = 0; i < ALL.length; i++)
            {
                if (ALL[i].getIndex() == index)
                    value = ALL[i];
            }

            return value;
        }
    }

	/**
	 * Minimizes the cost of space requirement transformations using simulated annealing method.
	 */
	private static class SpaceRequirementOptimizer
	{
		SSpace space = null;
		/**
		 * Footprint polyline after filtering; it drives placement in initialize and
		 * createNewSolution, the area test and the dimension test.
		 */
		Point[] spaceFootPrint = null;
		SpaceRequirement[] requirements = null;
		/**
		 * Cost of the accepted configuration, compared with each trial cost in anneal.
		 */
		double currentCost = Double.MAX_VALUE;
		SpaceRequirementState[] requirementStates = null;
		/**
		 * Starts as NO_SOLUTION and only becomes OK when a check or a trial succeeds, so a
		 * cancelled or exhausted run reports NO_SOLUTION.
		 */
		Result result = Result.NO_SOLUTION;
		double spaceLength = 0;
		double spaceWidth = 0;
		/**
		 * Space area adjusted for obstacles; footprint costs of placements are measured against
		 * it.
		 */
		private Area spaceArea;
		
		SpaceRequirementOptimizer(SSpace space, SpaceRequirement[] requirements, boolean removeObstacles)
		{
			spaceFootPrint = LayoutPlugin.getFootprintCopy(space);
            // Filters the footprint with a tolerance of 5.0, treated as a closed polyline.
            spaceFootPrint = GeomUtils.filterPolyline(spaceFootPrint,5.0,true);			
			spaceArea = LayoutPlugin.getAreaCopy(space);		
			this.requirements = requirements;
			this.space = space;			

            Point lower = new Point();
            Point upper = new Point();            
            ModelSearchTreePlugin.getInstance().getBounds(space,lower,upper);
            // look only for the room size - ignore all floor and ceiling data
            if(upper.z - lower.z > 1000)
            {
                // Example: bounds from z 0 to 3000 become 100 to 2000 after trimming 100 at each
                // end and capping the height at 1900; spaces up to 1000 high keep their full
                // bounds.
                lower.z += 100;
                upper.z -= 100;
                upper.z = Math.min(upper.z,lower.z + 1900);
            }
            // Finds components within the trimmed box; -10.0 is passed to the search unchanged.
            // Every hit that is neither an SSpace nor an SOpening counts as an obstacle.
            IComponent[] obstackles = ModelSearchTreePlugin.getInstance().search(lower,upper,-10.0);
            ArrayList columnAreas = new ArrayList(obstackles.length);
            
            // collect obstacles other than spaces and openings
            for(int i=0;i < obstackles.length;++i)
            {
                if(!(obstackles[i] instanceof SSpace) && !(obstackles[i] instanceof SOpening))
                {
                    Area columnArea = LayoutPlugin.getAreaCopy(obstackles[i]);
                    
                    if(!removeObstacles) // add geometry to the space
                    {
                        // When obstacles are not removed, each obstacle area is resized by 10,
                        // clipped to the space and passed through removeHoles before merging.
                        LayoutPlugin.resizeArea(columnArea,10);
                        columnArea.intersect(spaceArea);                                               
                        LayoutPlugin.removeHoles(columnArea,Double.MAX_VALUE);
                    }
                    columnAreas.add(columnArea);
                }
            }
            
            Area columnsArea = new Area();
            // Unions all obstacle areas into one Area.
            LayoutPlugin.areaUnion(columnsArea,columnAreas);
               
            // Removing obstacles punches them out of the free area so overlapping placements cost
            // more; adding them means rectangles over them are not penalised.
            if(removeObstacles)
            {
                spaceArea.subtract(columnsArea);
            }
            else // add geometry to the space
            {
                spaceArea.add(columnsArea);
            }            
		}
		
		/**
		 * Maps a requirement name to its group; initialize fills it, and the cost, the fit checks,
		 * the monitor and toString read it.
		 */
		HashMap requirementGroups = new HashMap();
		
		/**
		 * Matches by identity against the requirements array; returns null for a requirement not
		 * in it.
		 */
		SpaceRequirementState getRequirementState(SpaceRequirement req)
		{
			for(int i=0;i < requirements.length;++i)
			{
				if(req == requirements[i])
					return requirementStates[i];
			}
			
			return null;
		}
        
        /**
         * Runs the whole search and reports true only if the result ended as OK.
         */
        boolean solutionExists()
        {
            anneal();
            
            return (result == Result.OK);
        }
		
		/**
		 * Requirement i starts on footprint segment i, from point i to point i+1, and once i runs
		 * past the footprint the last segment is reused. Edge 0 of each rectangle is laid along
		 * that segment from its first point. States must be created and assigned before transform,
		 * because transform writes into the state.
		 */
		private void initialize() 
		{			
			int edgeIndex = 0;
			Vector3d dir = new Vector3d();
			
			// reset the requirements.
			requirementStates = new SpaceRequirementState[requirements.length];
			
			// create initial transform for each requirement.
			for(int i=0;i < requirements.length;++i)
			{
				Point p1 = null;
				Point p2 = null;
                            
				if (edgeIndex+1 < spaceFootPrint.length)
				{
					p1 = spaceFootPrint[edgeIndex];
					p2 = spaceFootPrint[edgeIndex+1];
				}
				else
				{ 
					p1 = spaceFootPrint[spaceFootPrint.length-2];
					p2 = spaceFootPrint[spaceFootPrint.length-1];
				}
                
                // continue to the next edge.
                ++edgeIndex;
                                            
				// create the edge on space footprint for this requirement
				dir.sub(p2,p1);

				// reset the requirement coordinates.
				requirements[i].initEdgeCoordinates();
				
				// create a new state placeholder for the requirement.
				requirementStates[i] = new SpaceRequirementState(requirements[i]);
				
				// set default state
				requirements[i].state = requirementStates[i];				
				
				// place the requirement on the footprint edge.
				requirements[i].transform(0,p1,dir);
				
				// add transformed requirement to group
				SpaceRequirementGroup group = (SpaceRequirementGroup) requirementGroups.get(requirements[i].getName());
				
				
				// The first requirement with a given name creates its group; later ones with the
				// same name join it.
				if (group == null)
				{
					group = new SpaceRequirementGroup();
					group.name = requirements[i].getName();
					requirementGroups.put(requirements[i].getName(),group);
				}
				
				group.elements.add(requirements[i]);				
			}
		}
		
		/**
		 * Sums the group costs; zero means every group's cheapest member lies fully in the space
		 * and overlaps no other group.
		 */
		private double getCost()
		{
		    // add to the cost calculation the penalty applied for the requirements outside of the space area.
			double cost = 0;
			
			Iterator i = requirementGroups.values().iterator();
			
			while(i.hasNext())
			{
				SpaceRequirementGroup group = (SpaceRequirementGroup)i.next();
				cost += group.getCost(this);
			}
			
			return cost;
		}
		
		/**
		 * Undoes the last trial by restoring each requirement's previous state.
		 */
		private void resetSolution()
		{
			for(int i=0;i < requirements.length;++i)
			{
				requirements[i].resetTransformation();
			}
		}

		/**
		 * Offers the same total cost to every requirement, so each keeps the state it had in the
		 * cheapest configuration found.
		 */
		private void storeSolution(double cost)
		{
			for(int i=0;i < requirements.length;++i)
			{
				requirements[i].storeSolution(cost);
			}
		}
		
		/**
		 * Shared scratch values; transform copies their contents into the state, so later reuse
		 * does not alter a stored placement.
		 */
		private final static Point point = new Point();
		private final static Vector3d dir = new Vector3d();
		
		private void createNewSolution()
		{
			// Rounds a uniform value in [0, n-1], so a single requirement is always index 0; with
			// more, the first and last index come up half as often as the others.
			int requirementIndex = (int) Math.rint(Math.random()*(requirements.length-1));
			boolean rotate = (Math.random() >= 0.5);
			
			SpaceRequirement requirement = requirements[requirementIndex]; 
			
			if (rotate)
			{                
				// create new random direction
				int edgeIndex = requirement.state.edgeIndex;

				// Picks a different rectangle edge for the same point and direction, so the
				// rectangle turns about that anchor; the loop needs more than one edge to end.
				while(edgeIndex == requirement.state.edgeIndex)
					edgeIndex = (int) Math.rint(Math.random()*(requirements[requirementIndex].edges.length-1));
					
				requirement.transform(edgeIndex, requirement.state.point, requirement.state.direction);
			}
			else
			{
				// create new random position.
				int edgeIndex = (int) Math.rint(Math.random()*(spaceFootPrint.length-2));
				
				// calculate edge direction
				dir.sub(spaceFootPrint[edgeIndex+1],spaceFootPrint[edgeIndex]);
				
				// create new random region
				double spaceEdgeLength = dir.length();
				// The placed edge keeps its length under the rigid transform, so the length can be
				// read from the current edge points.
				SpaceRequirementEdge currentEdge = requirement.edges[requirement.state.edgeIndex];
				double requirementEdgeLength = currentEdge.start.distance(currentEdge.end);
				// Example: a 3000 segment and a 900 edge with a random 2800 give min(2800, 2100) =
				// 2100, so the start sits 0.7 along and the edge ends inside the segment. A
				// segment shorter than the edge puts the start at its first point.
				double scale = Math.random()*spaceEdgeLength;
				
				// scale defines the point on edge that is left inside the space edges.
				scale = Math.min(scale,spaceEdgeLength-requirementEdgeLength);
				scale = Math.max(scale,0.0);
	
				// create new edge points for position update.
				point.interpolate(spaceFootPrint[edgeIndex],spaceFootPrint[edgeIndex+1],scale/spaceEdgeLength);
				
				// set transform points.
				requirement.transform(requirement.state.edgeIndex, point, dir);
			}
		}
		
		/**
		 * Shrinks a fresh copy of the plain space area by half the largest requirement dimension,
		 * for example 600 for 1200 by 900. If anything remains, the result becomes OK and anneal
		 * ends without searching.
		 */
		private boolean largeEnoughSpace()
		{
			Area reducedArea = LayoutPlugin.getAreaCopy(space);
			double maxDimension = -Double.MAX_VALUE;
			
			// Find the requirement with maximum length.
			for(int i=0;i < requirements.length;++i)
			{
				maxDimension = Math.max(maxDimension, requirements[i].length);
				maxDimension = Math.max(maxDimension, requirements[i].width);
			}
			
			// reduce the space according to the found maximum length.
			double resize = -maxDimension/2.0;
			
			LayoutPlugin.resizeArea(reducedArea, resize, true);
			
			boolean empty =  reducedArea.isEmpty();
			
			if (!empty)
				result = Result.OK;
			
			return !empty;
		}
	 	
		/**
		 * Shrinks the plain space area by half of the smallest requirement dimension less 10,
		 * floored at 0; 1200 by 900 gives 890 and a shrink of 445. An empty remainder sets
		 * TOO_NARROW_SPACE.
		 */
		private boolean tooNarrowSpace()
		{
            Area reducedArea = LayoutPlugin.getAreaCopy(space);
            double minDimension = Double.MAX_VALUE;
            
            // Find the requirement with minimum length.
            for(int i=0;i < requirements.length;++i)
            {
                minDimension = Math.min(minDimension, requirements[i].length);
                minDimension = Math.min(minDimension, requirements[i].width);
            }
            
            minDimension -= 10;
            minDimension = Math.max(0,minDimension);
            
            // reduce the space according to the found minimum length.
            double resize = -minDimension/2;
            
            LayoutPlugin.resizeArea(reducedArea, resize,true);
            
            boolean empty =  reducedArea.isEmpty();
            
            if (empty)
                result = Result.TOO_NARROW_SPACE;
            
            return empty;
		}
        
        /**
         * Adds the smallest member rectangle area of each group and compares the sum with the
         * footprint area. Both are converted and rounded with the area format first, so values
         * equal at that precision pass. A larger sum sets NOT_ENOUGH_AREA.
         */
        private boolean areasFit()
        {
            double requirementsArea = 0;
            Iterator groups = requirementGroups.values().iterator();
            
            while(groups.hasNext())
            {
                double groupArea = Double.MAX_VALUE;
                Iterator reqs = ((SpaceRequirementGroup)groups.next()).elements.iterator();
                
                while(reqs.hasNext())
                {
                    SpaceRequirement req = (SpaceRequirement)reqs.next();
                    groupArea = Math.min(groupArea,GeomUtils2D.polygonArea(req.getTransformedPolygon()));
                }
                
                requirementsArea += groupArea;
            }
            
            double spaceArea = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(GeomUtils2D.polygonArea(spaceFootPrint));
            requirementsArea = AreaUnitType.SQUARE_MILLIMETER.getInternalValue(requirementsArea);
            
            AreaFormat format = UnitSettingPlugin.getInstance().getAreaFormat();
            spaceArea = format.getRoundedInternalValue(spaceArea);
            requirementsArea = format.getRoundedInternalValue(requirementsArea);
            
            if(spaceArea >= requirementsArea)
            {
                return true;
            }
            else
            {
                result = Result.NOT_ENOUGH_AREA;
            }
            
            return false;
        }       
        
        /**
         * Compares each group with the rounded long and short sides of the footprint's
         * minimum-area bounding box; a failure sets TOO_SMALL_SPACE.
         */
        private boolean dimensionsFit()
        {
            Point[] spaceBB = RotatingCalipers.minimumAreaBoundingBox2D(spaceFootPrint);  
            
            LengthFormat lf = UnitSettingPlugin.getInstance().getLengthFormat();
            spaceLength = lf.getRoundedInternalValue(RotatingCalipers.getLongerBoundingBoxSegmentLength(spaceBB));
            spaceWidth = lf.getRoundedInternalValue(RotatingCalipers.getShorterBoundingBoxSegmentLength(spaceBB));
            
            Iterator groups = requirementGroups.values().iterator();
            boolean fits = true;
      
            while(groups.hasNext() && fits)
            {
                boolean groupFits = false;
                Iterator reqs = ((SpaceRequirementGroup)groups.next()).elements.iterator();
                double groupLength = 0.0;
                double groupWidth = 0.0;
                
                while(reqs.hasNext())
                {
                    SpaceRequirement req = (SpaceRequirement)reqs.next();
                    
                    double reqLength = lf.getRoundedInternalValue(req.getLength());
                    double reqWidth = lf.getRoundedInternalValue(req.getWidth());
                    
                    // A member fits when it fits the box in either orientation.
                    boolean reqFits = (spaceLength >= reqLength && spaceWidth >= reqWidth ||
                            spaceLength >= reqWidth && spaceWidth >= reqLength);
                    
                    groupFits |= reqFits;
                                        
                    // Group members are taken side by side: length is the largest dimension of any
                    // member and width the sum of their smaller ones. For example, 1200 by 900 and
                    // 1500 by 800 give 1500 by 1700, which fits a 3000 by 1600 box with 1700 along
                    // 3000.
                    groupLength= Math.max(groupLength,Math.max(req.getWidth(),req.getLength()));
                    groupWidth += Math.min(req.getWidth(),req.getLength());
                }

                groupLength = lf.getRoundedInternalValue(groupLength);
                groupWidth = lf.getRoundedInternalValue(groupWidth);
                
                // A group fails if no member fits alone; the loop stops at the first failing
                // group.
                if(!groupFits)
                {
                    fits = false;
                }

                if(fits)
                {
                    fits = (spaceLength >= groupLength && spaceWidth >= groupWidth ||
                        spaceLength >= groupWidth && spaceWidth >= groupLength);
                }
            }            
            
            if(!fits)
            {
                result = Result.TOO_SMALL_SPACE;
            }           
            
            return fits;
        }
        
        
    	
		/**
		 * Created per anneal run; it shows progress and draws placements through setProgress.
		 */
		private transient OptimizerMonitor monitor = null;
		
		/**
		 * Must start with initialize, which builds the states and groups that every check and cost
		 * below reads.
		 */
		void anneal()
		{
			// initialize the optimization.
			initialize();
            
            // perform upfront checks to catch special cases.
            if(!areasFit() || !dimensionsFit() || tooNarrowSpace() || largeEnoughSpace())
            {
                // Checks run left to right and stop at the first decisive one. Too little area,
                // too small a box or too narrow a space ends with that failure, and a space still
                // non-empty after shrinking ends with OK.
                return;
            }
            
            // anneal requirements;
            double factor = 0.95;
            // Temperature is multiplied by 0.95 before each of the 100 rounds, so rounds run from
            // 950 down to about 5.9. Each round makes 1000 trials, matching the monitor maximum of
            // 100000.
            double temperature = 1000.0;
            int ntemps = 100;
            int nlimit = 1000;

            monitor = new OptimizerMonitor(this,ntemps*nlimit);
            // Computed before the first setProgress because it fills each group's cheapest member,
            // which the monitor draws.
            currentCost = getCost();
            
            for(int i=0;i < ntemps;++i)
            {               
                temperature *= factor;
                
                int baseProgress = i*nlimit;
                
                if(i % 10 == 0)
                    monitor.setProgress(baseProgress);
                
                for(int j=0;j < nlimit;++j)
                {
                    // Cancelling the dialog or interrupting the thread stops the search and leaves
                    // result unchanged.
                    if(monitor.isCanceled() || Thread.currentThread().isInterrupted())
                    {
                        monitor.close();
                        
                        return;
                    }
                    
                    createNewSolution();
    
                    if(j % 10 == 0)
                        monitor.setProgress(baseProgress+j);
                    
                    double trialCost = getCost();
                    
                    // a cost less than 0.001mm2 is small enough to be considered 0 to avoid numeric errors.
                    if(trialCost < 0.001)
                    {
                        // A near-zero trial ends the search at once with OK, and the requirements
                        // keep this trial placement.
                        currentCost = 0.0;
                        result = Result.OK;
                        
                        monitor.close();
                        
                        return;
                    }
                    
                    // delta is positive when the trial is cheaper; only such improvements are
                    // recorded as best.
                    double delta = currentCost-trialCost;
                    
                    if (delta > 0)
                    {
                        currentCost = trialCost;
        
                        // store the best solution found.
                        storeSolution(trialCost);
                        monitor.setProgress(baseProgress+j);
                    }
                    else
                    {
                        double p = Math.random();
                        // Worse trials pass with probability exp(delta/T): a loss of 100 gives
                        // about 0.90 at T 950 but about 5e-8 at T 5.9, so late rounds take almost
                        // only improvements.
                        double m = Math.exp(delta/temperature);
        
                        if (p < m)
                        {
                            currentCost = trialCost;
                            monitor.setProgress(baseProgress+j);
                        }
                        else
                        {
                            // A rejected trial is undone by restoring each requirement's previous
                            // state before the next trial.
                            resetSolution();
                            monitor.setProgress(baseProgress+j);
                        }
                    }
                }
            }
 
            monitor.close();
            
            // After all rounds the last trial is undone too; the best placement remains in each
            // requirement's bestState.
            resetSolution();
		}

		/**
		 * Lists the space name when the space exists and is not deleted, then the group names
		 * separated by commas, then the result name.
		 */
		public String toString()
		{
			StringBuilder title = new StringBuilder(20);
			
			if (space != null && !space.isDeleted())
			{
				title.append(space.getDisplayName());
				title.append(": (");
			}

			Iterator i = requirementGroups.values().iterator();
			
			while(i.hasNext())
			{
				SpaceRequirementGroup group = (SpaceRequirementGroup) i.next();
				title.append(group.name);
				
				if (i.hasNext()) 
					title.append(", ");
			}
			
			title.append(") :");
			title.append(result.toString());
			return title.toString();
		}
	}
	
	/**
	 * OptimizerMonitor panel for optimization results.
	 */
	private static class OptimizerMonitor extends ProgressMonitor
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Drawing surface shown as the progress dialog's message; drawing is synchronized on it.
		 */
		final GraphicsPanel2D panel;
        
        public static final Color SPACE_FP_COLOR = Color.BLACK;
        public static final Color BEST_COLOR = Color.BLUE;
        public static final Color TRIAL_COLOR = Color.RED;
		
		private final SpaceRequirementOptimizer optimizer;
		
		private OptimizerMonitor(SpaceRequirementOptimizer optimizer, int max)
		{
			this(optimizer,new GraphicsPanel2D(),max);
		}
		
		private OptimizerMonitor(SpaceRequirementOptimizer optimizer, GraphicsPanel2D graphicsPanel2D, int max)
		{
			// Parents the dialog to the application frame, titles it with the space name and sets
			// the range from 0 to max.
			super(Application.getApplication().getFrame(), graphicsPanel2D, MessageFormat
		    .format(AccessibilityPlugin.getInstance().getResources().getString(
		    "FreeRectangleRequirement.RequirementOptimizerMonitor.TITLE"), optimizer.space.getDisplayName()), 0, max);

            panel = graphicsPanel2D;
			Dimension size = new Dimension(150,150);
            panel.setMinimumSize(size);
            panel.setPreferredSize(size);
            
			this.optimizer = optimizer;
			// Zero delays let the dialog appear on the first progress update.
			setMillisToDecideToPopup(0);
			setMillisToPopup(0);
		}
		
		/**
		 * Besides moving the bar, it redraws the space area in black, each group's best placement
		 * in blue and its current trial in red. Nothing is drawn after an area or dimension
		 * failure.
		 */
		public void setProgress(int nv)
		{
			super.setProgress(nv);

			synchronized(panel)
			{
                if(optimizer == null || optimizer.result == Result.NOT_ENOUGH_AREA ||
                        optimizer.result == Result.TOO_SMALL_SPACE)
                {
                    return;
                }

				panel.clear(false);
                
                // add space area                             
                panel.addArea(optimizer.spaceArea,SPACE_FP_COLOR,1.0);           
				
				if(optimizer != null && optimizer.requirements != null)
				{
					// add requirement paths to the canvas.
					Iterator i = optimizer.requirementGroups.values().iterator();
					
					while(i.hasNext())
					{
						SpaceRequirementGroup group = (SpaceRequirementGroup)i.next();
						// cheapest comes from the last getCost call, which anneal makes before any
						// progress update.
						SpaceRequirement requirement = group.cheapest;
						
						if(requirement.bestState != null)
						{
							Point[] points = requirement.bestState.getTransformedPolygon();
							panel.addPolygon(points,BEST_COLOR,1.0);
						}
						
						SpaceRequirementState state = optimizer.getRequirementState(requirement);
                        
						Point[] points = state.getTransformedPolygon();
						panel.addPolygon(points,TRIAL_COLOR,1.0);
					}
				}
				
				panel.repaint();
			}
		}
	}
	
	private static class SpaceRequirementState
	{
		/**
		 * Which rectangle edge is laid on the footprint.
		 */
		int edgeIndex = 0;
		/**
		 * Start point and direction of that edge; together with edgeIndex they define
		 * edgeTransform.
		 */
		private final Point point = new Point();
		private final Vector3d direction = new Vector3d();
		/**
		 * Set only on best-state copies by SpaceRequirement.storeSolution.
		 */
		double cost = Double.MAX_VALUE;
		/**
		 * Maps rectangle-local coordinates to space coordinates; SpaceRequirement.transform
		 * recomputes it.
		 */
		private final TransformationMatrix edgeTransform = new TransformationMatrix();		
		Point[] untransFormedPoints = null;
		Point[] transformedPoints = null;
		
		/**
		 * Captures the rectangle at its reset position as a closed five-point polygon, the first
		 * corner repeated at the end through getNextEdge wrapping.
		 */
		SpaceRequirementState(SpaceRequirement requirement) 
		{
			// reset the edge points.
			requirement.resetEdgeCoordinates();
			
			// create new point placeholders.
			untransFormedPoints = new Point[requirement.edges.length+1];
			transformedPoints = new Point[requirement.edges.length+1];
			
			for(int i=0;i <= requirement.edges.length;++i)
			{
				SpaceRequirementEdge edge = requirement.getNextEdge(i);
				
				untransFormedPoints[i] = new Point(edge.start);
				transformedPoints[i] = new Point(edge.start);
			}
		}
		
		/**
		 * Copies the placement and deep-copies both point arrays, so the copy's polygon is
		 * independent; cost is not copied and stays Double.MAX_VALUE until set.
		 */
		public SpaceRequirementState(SpaceRequirementState state)
		{
			this.edgeIndex = state.edgeIndex;
			this.point.set(state.point);
			this.direction.set(state.direction);
			this.edgeTransform.set(state.edgeTransform);
			
			this.transformedPoints = GeomUtils.deepCopy(state.transformedPoints);
			this.untransFormedPoints = GeomUtils.deepCopy(state.untransFormedPoints);
		}
		
		/**
		 * Copies only the placement fields; the point arrays and cost stay as they are.
		 */
		void set(SpaceRequirementState state)
		{				
			this.edgeIndex = state.edgeIndex;
			this.point.set(state.point);
			this.direction.set(state.direction);
			this.edgeTransform.set(state.edgeTransform);
		}

        /** 
		 * Transforms the untransformed points into the transformed point array.
		 * 
		 * @return the shared array of transformed points.
		 */
		synchronized Point[] getTransformedPolygon()
		{
			// Re-applies edgeTransform to the unchanged corner points on each call, so the polygon
			// always matches the current placement without accumulating rounding.
			for(int i=0;i < untransFormedPoints.length;++i)
			{
				transformedPoints[i].set(untransFormedPoints[i]);
				edgeTransform.transform(transformedPoints[i]);
			}
			
			return transformedPoints;
		}
	}

	/**
	 * Copies width and the column option on top of what the superclass copy takes over.
	 */
	public FreeRectangleRequirement(FreeRectangleRequirement freeRectangleRequirement)
	{
		super(freeRectangleRequirement);
		setWidth(freeRectangleRequirement.getWidth());
        setConsiderColumns(freeRectangleRequirement.isConsiderColumns());
	}
	

	/**
	 * The length is stored as the superclass dimension.
	 */
	public FreeRectangleRequirement(double length, double width)
	{
		setDimension(length);
		setWidth(width);
	}
	
	/**
	 * Casts the component to SSpace, so any other component type raises ClassCastException.
	 * Returns null when a placement fits; otherwise it returns a violation typed by the result
	 * index. Only NO_SOLUTION with a recorded best state adds a ViolatingRectangleComponent.
	 */
	public RequirementViolation check(IComponent component)
	{
		// Create space minimum requirement.
		SpaceRequirement requirement = new SpaceRequirement();
		requirement.setLength(getDimension());
		requirement.setWidth(getWidth());

		SpaceRequirementOptimizer optimizer = new SpaceRequirementOptimizer((SSpace)component, new SpaceRequirement[] { requirement }, considerColumns);

		RequirementViolation violation = null;
		if (!optimizer.solutionExists())
		{
            String description = optimizer.result.getDescription((SSpace) component, optimizer);

			// Immutable empty list for every failure except NO_SOLUTION, which gets a fresh list
			// able to hold the best placement.
			Collection violationsList = Collections.EMPTY_LIST;
            
            if(optimizer.result == Result.NO_SOLUTION)
            {
                violationsList = new ArrayList(1);
                
                SpaceRequirementState bestState = optimizer.requirements[0].bestState;
                
                if(bestState != null)
                {
                    // Passes the best state's own transform object and cost, not copies.
                    ViolatingRectangleComponent violating = 
                        new ViolatingRectangleComponent(component, bestState.edgeTransform, bestState.cost);
                    
                    violationsList.add(violating);
                }
            }
			
			violation =
				new RequirementViolation(component, Collections.EMPTY_SET, violationsList, description);
			
			violation.setViolationType(optimizer.result.getIndex());
			
		}
		
		return violation;
	}
    
    /**
     * check builds its description from the optimizer result instead, so this returns null.
     */
    protected String createViolationDescription(IComponent component)
    {        
        return null;
    }

	public double getBottomTolerance()
	{
		return 0;
	}
	
	public Point[][] getMeasurementBaselines(IComponent component)
	{
		// return no measurement baselines.
		return new Point[0][];
	}
	
	
	/**
	 * Closed width-by-length rectangle in local coordinates, corners ordered as in
	 * resetEdgeCoordinates; each call returns new points.
	 */
	public Point[] getRequirementPolygon() 
	{
		Point[] pts = {	new Point(0,0,0),
						new Point(width,0,0),
						new Point(width,getDimension(),0),
						new Point(0,getDimension(),0),
						new Point(0,0,0)};

		return pts;
	}
	
	/**
	 * The component is not used, so the footprint is the unplaced local rectangle.
	 */
	public ImmutableArea getRequirementFootPrint(IComponent component) 
	{
		Point[] pts = getRequirementPolygon();
		
		return new ImmutableArea(LayoutPlugin.polygonToArea(pts));
	}

    public boolean isViolatingComponent(IComponent component, IComponent candidate)
    {
        return false;
    }
    
	/**
	 * Defaults considerColumns to true for streams that do not contain it.
	 * 
	 * @param in the object input stream
	 * @throws java.io.IOException
	 * @throws ClassNotFoundException
	 */
    private void readObject(java.io.ObjectInputStream in) 
		throws java.io.IOException, ClassNotFoundException 
	{
        // Field initialisers do not run during deserialization, so this assignment supplies the
        // true default; defaultReadObject then overwrites it when the stream has the field.
        considerColumns = true;    
		
		in.defaultReadObject();
		
	}

	public AccessibilityRequirementEditorPanel getEditorInterface()
	{
		// The panel receives a copy, so editing does not change this requirement directly.
		return new FreeRectangleRequirementPanel(new FreeRectangleRequirement(this),
		    "FreeRectangleRequirement.LENGTH", "FreeRectangleRequirement.WIDTH",
		    "FreeRectangleRequirement.ICON","FreeRectangleRequirement.considerColumns");
	}
	
	/**
	 * @return The typename of this space requirement.
	 */
	public String getName()
	{
		return AccessibilityPlugin.getInstance().getResources().getString("FreeRectangleRequirement.NAME");
	}
	
	
	public double getWidth()
	{
		return width;
	}


	public void setWidth(double width)
	{
		this.width = width;
	}

    public boolean isConsiderColumns()
    {
        return considerColumns;
    }


    public void setConsiderColumns(boolean considerColumns)
    {
        this.considerColumns = considerColumns;
    }


	/**
	 * Formats length, width and the localized column mode through the localized pattern.
	 */
	public String toString()
	{
		return MessageFormat.format(AccessibilityPlugin.getInstance().getResources().getString(
		    "FreeRectangleRequirement.TO_STRING"),
		    new Object[] {
		        UnitSettingPlugin.getInstance().getLengthFormat().format(getDimension()),
		        UnitSettingPlugin.getInstance().getLengthFormat().format(getWidth()),
                AccessibilityPlugin.getInstance().getResources().getString(considerColumns ? "FreeRectangleRequirement.AVOID_COLUMS" : "FreeRectangleRequirement.IGNORE_COLUMS")});
	}

    /**
     * Violation detail for the best, still failing placement: the transform from rectangle to
     * space coordinates and its cost.
     */
    public static class ViolatingRectangleComponent
        extends ViolatingComponent
    {
        private final Transform3D transformation;
        private final double cost;
        
        public ViolatingRectangleComponent(IComponent component, Transform3D transformation, double cost)
        {
            super(component);
            this.transformation = transformation;
            this.cost = cost;
        }


        /**
         * @return the transformation
         */
        public Transform3D getTransformation()
        {
            return transformation;
        }


        /**
         * @return the cost
         */
        public double getCost()
        {
            return cost;
        }
    }
}
