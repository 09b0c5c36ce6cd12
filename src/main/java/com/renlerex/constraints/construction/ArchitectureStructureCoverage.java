/*
 * A checking rule that, for each element passing the architecture filter, measures how much of its
 * extent is covered by overlapping elements passing the structure filter. check first gathers
 * structural candidates whose plan areas overlap the element, then picks a measure by element
 * type: wall elevation coverage for walls, plan coverage for slabs, beams and roofs, and plan plus
 * height coverage for columns and piles. No candidates, or more than 95% uncovered, yields a
 * "missing" problem; smaller uncovered parts yield graded "partly conforming" problems. preCheck
 * clears the visualizations map, check fills it under problem keys, and visualize reads it back
 * for display.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.GeomUtils2D;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotatingCalipers;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DecisionState;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.FilterParameter;
import com.renlerex.sae.greenox.LengthMeasureParameter;
import com.renlerex.sae.greenox.MaterialParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuildingElementPart;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.structure.SFooting;
import com.renlerex.sae.renlerex.construction.structure.SMember;
import com.renlerex.sae.renlerex.construction.structure.SPile;
import com.renlerex.sae.renlerex.construction.structure.SPlate;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.TriangleIterator;
import com.renlerex.saf.plugins.layoutplugin.FootprintInfo;
import com.renlerex.saf.plugins.layoutplugin.ImmutableArea;
import com.renlerex.saf.plugins.layoutplugin.LayoutPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;
import com.renlerex.saf.plugins.modelsearchtreeplugin.ModelSearchTreePlugin;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitFormat;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.saf.plugins.visualizationplugin.Visualizable;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationInterface;
import com.renlerex.saf.plugins.visualizationplugin.VisualizationTask;
import com.renlerex.saf.plugins.visualizationplugin.VisualizerInterface;
import com.renlerex.saf.plugins.visualizationplugin.entities.LineArrayEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.PolygonEntity;
import com.renlerex.saf.plugins.visualizationplugin.entities.VisualizationEntity;

import java.awt.Color;
import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Checks if the extents of an architectural component is giving a support for the extents
 * of a structural component.
 */
public final class ArchitectureStructureCoverage
    extends DefaultRule
{

    private static final long serialVersionUID = -5121040077060575088L;

    /**
     * Colour shared by the uncovered-area polygons and the arrows that point at them.
     */
    private static final Color3f VISUALIZATION_COLOR = new Color3f( Color.MAGENTA );

    /**
     * Each key is a resource prefix; getString appends ".categoryName", ".problemName",
     * ".problemComment" or ".sorter" to build the texts of one kind of issue.
     */
    private static final String MISSING_KEY = "MissingComponents";

    private static final String HORIZONTALLY_KEY = "HorizontallyNonConforming";

    private static final String VERTICALLY_KEY = "VerticallyNonConforming";

    private static final String FACE_KEY = "FaceNonConforming";

    /**
     * Default class row for both filters, so a new rule checks columns against columns of the
     * other discipline.
     */
    private static final Class<?>[] DEFAULT_ROWS = {SColumn.class,};

    // colors used for default visualization of the structural and architectural components
    private static final MaterialInfo VISUALIZATION_BLUE =
        new MaterialInfo( 1.0f, 0.0f, 0.0f, 0.6f, 0.0f );

    /**
     * Default materials given to the two material parameters by the constructor; visualize colours
     * structural components with one and the checked element with the other.
     */
    private static final MaterialInfo VISUALIZATION_RED =
        new MaterialInfo( 0.0f, 0.0f, 1.0f, 0.6f, 0.0f );

    // the visualization material for the structural components
    private MaterialParameter rpStructureMaterial =
        new MaterialParameter( this, "rpStructureMaterial" );

    // the visualization material for the architectural components
    private MaterialParameter rpArchitectureMaterial =
        new MaterialParameter( this, "rpArchitectureMaterial" );

    // stores the discipline and class settings for structure
    private FilterParameter rpStructureFilter =
        new FilterParameter( this, "rpStructureFilter" );

    // stores the discipline and class settings for architecture
    private FilterParameter rpArchitectureFilter =
        new FilterParameter( this, "rpArchitectureFilter" );

    /**
     * Growth applied to structural outlines before subtraction, clamped to at most 1000 by its
     * absolute value in the face and plan checks, and compared unclamped with the uncovered height
     * in the vertical check.
     */
    private LengthMeasureParameter rpLengthTolerance =
        new LengthMeasureParameter( this, "rpLengthTolerance" );

    // some of the issues create additional entities stored here
    // null on load
    private HashMap visualizations = new HashMap();

    /**
     * Only SElement instances are checked, which the cast at the start of check relies on.
     */
    @Override
    protected Class<? extends Entity> getCheckedClass()
    {
        return SElement.class;
    }

    /**
     * The architecture filter selects the elements to be checked; the structure filter only
     * selects the candidates that may cover them.
     */
    public EntityFilterInterface getEntityFilter()
    {
        return rpArchitectureFilter.getFilter();
    }

    /**
     * Sets default classes and disciplines on both filters and the default visualization
     * materials; readObject takes over this job for deserialized rules.
     */
    public ArchitectureStructureCoverage()
    {
        rpStructureFilter.setDefaultClassesWithDisciplines( DEFAULT_ROWS,
                new BuildingIndustryDomains[] {BuildingIndustryDomains.STRUCTURAL_ELEMENTS});

        rpArchitectureFilter.setDefaultClassesWithDisciplines( DEFAULT_ROWS,
                new BuildingIndustryDomains[] {BuildingIndustryDomains.ARCHITECTURE});

        rpStructureMaterial.setValue( VISUALIZATION_BLUE );
        rpArchitectureMaterial.setValue( VISUALIZATION_RED );
    }

    /**
     * Deserialization does not run the field initializers or the constructor, so every field is
     * set here explicitly, from the stream when present and otherwise from a fresh default, before
     * the parameters are registered again.
     */
    private void readObject( ObjectInputStream ois )
        throws ClassNotFoundException, IOException
    {
        ObjectInputStream.GetField fields = ois.readFields();
        ObjectStreamClass streamClass = fields.getObjectStreamClass();

        // Streams written without material parameters get fresh ones here.
        if ( streamClass.getField( "rpStructureMaterial" ) != null )
        {
            rpStructureMaterial = (MaterialParameter)fields.get( "rpStructureMaterial", null );
        }
        else
        {
            rpStructureMaterial =
                new MaterialParameter( this, "rpStructureMaterial" );
        }

        if ( streamClass.getField( "rpArchitectureMaterial" ) != null )
        {
            rpArchitectureMaterial =
                (MaterialParameter)fields.get( "rpArchitectureMaterial", null );
        }
        else
        {
            rpArchitectureMaterial =
                new MaterialParameter( this, "rpArchitectureMaterial" );
        }

        // Streams without a filter parameter carry the older form of the settings (a discipline
        // table, an optional classification and a table of selected classes), which is converted
        // into a new filter; a missing discipline table defaults to the structural discipline.
        if ( streamClass.getField( "rpStructureFilter" ) == null )
        {
            rpStructureFilter = new FilterParameter( this, "rpStructureFilter" );
            TableParameter rpStructureDisciplines = null;
            String rpStructureDisciplinesID = "rpStructureDisciplines";
            if ( streamClass.getField( rpStructureDisciplinesID ) != null )
            {
                rpStructureDisciplines = (TableParameter)fields.get(
                    rpStructureDisciplinesID, null );
            }
            if ( rpStructureDisciplines == null )
            {
                rpStructureDisciplines = new TableParameter( this,
                    rpStructureDisciplinesID, new String[] {"discipline"});
                rpStructureDisciplines.getTableModel().addRow(
                    new Object[] {BuildingIndustryDomains.STRUCTURAL_ELEMENTS});
            }
            ClassificationParameter rpStructureCP = null;
            if ( streamClass.getField( "rpStructureCP" ) != null )
            {
                rpStructureCP = (ClassificationParameter)fields.get( "rpStructureCP", null );
            }
            TableParameter rpSelectedStructure = (TableParameter)fields.get(
                "rpSelectedStructure", null );

            rpStructureFilter.convertFilterValue( rpStructureDisciplines, rpStructureCP,
                rpSelectedStructure, 0, -1, 1 );

            // Set default settings if no elements are selected
            Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
            // If conversion produced no class filters at all, the structural discipline alone
            // becomes the default so the filter does not end up empty.
            rpStructureFilter.getFilters( filters );
            if ( filters.isEmpty() )
            {
                rpStructureFilter.setDefaulDiscipline( new BuildingIndustryDomains[] {
                    BuildingIndustryDomains.STRUCTURAL_ELEMENTS
                } );
            }
        }
        else
        {
            rpStructureFilter = (FilterParameter)fields.get( "rpStructureFilter", null );
        }

        // Same conversion as for the structure filter, with the architecture discipline as the
        // default.
        if ( streamClass.getField( "rpArchitectureFilter" ) == null )
        {
            rpArchitectureFilter = new FilterParameter( this, "rpArchitectureFilter" );
            TableParameter rpArchitectureDisciplines = null;
            String rpArchitectureDisciplinesID = "rpArchitectureDisciplines";
            if ( streamClass.getField( rpArchitectureDisciplinesID ) != null )
            {
                rpArchitectureDisciplines = (TableParameter)fields.get(
                    rpArchitectureDisciplinesID, null );
            }
            if ( rpArchitectureDisciplines == null )
            {
                rpArchitectureDisciplines = new TableParameter( this,
                    rpArchitectureDisciplinesID, new String[] {"discipline"});
                rpArchitectureDisciplines.getTableModel().addRow(
                    new Object[] {BuildingIndustryDomains.ARCHITECTURE});
            }
            ClassificationParameter rpArchitectureCP = null;
            if ( streamClass.getField( "rpArchitectureCP" ) != null )
            {
                rpArchitectureCP = (ClassificationParameter)fields.get(
                    "rpArchitectureCP", null );
            }
            TableParameter rpSelectedArchitecture = (TableParameter)fields.get(
                "rpSelectedArchitecture", null );

            rpArchitectureFilter.convertFilterValue( rpArchitectureDisciplines,
                rpArchitectureCP, rpSelectedArchitecture, 0, -1, 1 );

            // Set default settings if no elements are selected
            Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
            rpArchitectureFilter.getFilters( filters );
            if ( filters.isEmpty() )
            {
                rpArchitectureFilter.setDefaulDiscipline( new BuildingIndustryDomains[] {
                    BuildingIndustryDomains.ARCHITECTURE
                } );
            }

        }
        else
        {
            rpArchitectureFilter = (FilterParameter)fields.get( "rpArchitectureFilter", null );
        }

        // A tolerance missing from the stream reads back as null and is replaced by a fresh
        // parameter.
        rpLengthTolerance = (LengthMeasureParameter)fields.get( "rpLengthTolerance", null );
        if ( rpLengthTolerance == null )
        {
            rpLengthTolerance = new LengthMeasureParameter( this, "rpLengthTolerance" );
        }

        // cleaning and adding
        // remove old parameters, they may not be there, but in that case nothing happens
        for ( ConstraintParameter cp : getControlParameters() )
        {
            removeControlParameter( cp );
        }

        // Whatever parameters the stream registered are removed first, so the five parameters are
        // registered exactly once and in this order, whichever stream form was read.
        addControlParameter( rpStructureMaterial );
        addControlParameter( rpStructureFilter );
        addControlParameter( rpArchitectureMaterial );
        addControlParameter( rpArchitectureFilter );
        addControlParameter( rpLengthTolerance );

        // A field not read back from the stream stays null after deserialization, so the map is
        // created here before preCheck or visualize touches it.
        if ( visualizations == null )
        {
            visualizations = new HashMap();
        }
    }

    /**
     * Architecture parameters go to column 0 and structure parameters to column 1, each material
     * above its filter.
     */
    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel( this );
        panel.addParameter( rpArchitectureMaterial, 0, 1, false );
        panel.addParameter( rpStructureMaterial, 1, 1, false );
        panel.addParameter( rpArchitectureFilter, 0, 1, false );
        panel.addParameter( rpStructureFilter, 1, 1, false );
        panel.addParameter( rpLengthTolerance, 0, 1, false );
        panel.addParameter( rpLengthTolerance, 1, 1, false );
        return panel;
    }

    /**
     * Evaluation needs an empty irrelevance comment from both filters; any text from either one
     * disables the rule.
     */
    public boolean isEvaluationPossible()
    {
        return ConstraintUtils.getCommonIrrelevantComment( rpArchitectureFilter ).length() == 0 &&
            ConstraintUtils.getCommonIrrelevantComment( rpStructureFilter ).length() == 0;
    }

    /**
     * Joins both filter comments; the newline is added only when the architecture comment is
     * non-empty, so "A" and "B" give "A\nB", and "" with "B" gives "B".
     */
    public String getIrrelevantComment()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( ConstraintUtils.getCommonIrrelevantComment( rpArchitectureFilter ) );
        if ( builder.length() > 0 )
        {
            builder.append( "\n" );
        }
        builder.append( ConstraintUtils.getCommonIrrelevantComment( rpStructureFilter ) );
        return builder.toString();
    }

    /**
     * Visualizations from an earlier run are dropped so problem keys of this run do not pick up
     * stale entities.
     */
    @Override
    public void preCheck()
    {
        visualizations.clear();
    }

    /**
     * The coverage checks return an IssueInfo only when enough is uncovered; null means the
     * element passes that measure.
     */
    public void check( Entity entity )
    {
        SElement archEntity = (SElement)entity;

        // Candidates are the structural elements whose plan areas overlap this element by at least
        // 1e-3.
        ArrayList<Entity> structComponents = getNearByComponents( archEntity );
        IssueInfo primaryIssue = null;
        IssueInfo secondaryIssue = null;
        if ( structComponents.isEmpty() )
        {
            createNoConformingComponentsIssue( archEntity );
        }
        else
        {
            // Walls are measured in their own elevation plane, columns and piles both in plan and
            // in height; the listed structural and part classes produce no measure, so no partial
            // issue follows for them.
            if ( archEntity instanceof SWall )
            {
                primaryIssue = checkFaceCoverage( archEntity, structComponents );
            }
            else if ( archEntity instanceof SSlab )
            {
                primaryIssue = checkHorizontalCoverage( archEntity, structComponents );
            }
            else if (( archEntity instanceof SColumn ) || ( archEntity instanceof SPile) )
            {
                primaryIssue = checkHorizontalCoverage( archEntity, structComponents );
                secondaryIssue = checkVerticalCoverage( archEntity, structComponents );
            }
            else if ( archEntity instanceof SBeam )
            {
                primaryIssue = checkHorizontalCoverage( archEntity, structComponents );
            }
            else if ( archEntity instanceof SRoof )
            {
                primaryIssue = checkHorizontalCoverage( archEntity, structComponents );
            }
            else if (( archEntity instanceof SObject ) ||
                     ( archEntity instanceof SPlate ) ||
                     ( archEntity instanceof SFooting ) ||
                     ( archEntity instanceof SMember ) ||
                     ( archEntity instanceof SBuildingElementPart )
                    )
            {
                // nothing to check, create no issue
            }

            // Either measure above 0.95 turns the whole result into one missing-support problem;
            // for example plan 0.4 with height 0.97 reports only the missing problem, so any
            // partial problem has fractions up to 0.95.
            if (( primaryIssue != null && primaryIssue.getErrorPercent() > 0.95 ) ||
                ( secondaryIssue != null && secondaryIssue.getErrorPercent() > 0.95 ) )
            {
                // if more than 95 percent or more of the architecture component extent lies
                // outside of the structure components,
                // assume that the support is completely missing
                createNoConformingComponentsIssue( archEntity );
            }
            else if ( primaryIssue != null || secondaryIssue != null )
            {
                // Direction filtering runs after the measures, so it only narrows the structural
                // components listed on the problem, not the area or height used to compute it.
                filterByDirection( archEntity, structComponents );
                if ( primaryIssue != null )
                {
                    createPartlyConformingComponentsIssue( archEntity, structComponents, primaryIssue );
                }
                if ( secondaryIssue != null )
                {
                    createPartlyConformingComponentsIssue( archEntity, structComponents, secondaryIssue );
                }
            }
        }
    }

    /**
     * Keeps only the listed elements whose shape direction matches the given element per
     * ElementInfo.isCollinear and removes the others in place through the iterator.
     */
    private void filterByDirection(
        SElement element,
        ArrayList list )
    {
        ElementInfo info = new ElementInfo( element );
        for ( Iterator iter = list.iterator(); iter.hasNext(); )
        {
            SElement other = (SElement)iter.next();
            ElementInfo otherInfo = new ElementInfo( other );
            if ( !info.isCollinear( otherInfo ) )
            {
                iter.remove();
            }
        }
    }

    /**
     * Candidates come from the model search tree with the structure filter; the numeric arguments
     * are passed as given.
     */
    private ArrayList<Entity> getNearByComponents( SElement element )
    {
        Area area = LayoutPlugin.getArea( element );

        ArrayList<Entity> nearList = new ArrayList<Entity>();
        // The search may return the element itself, which is removed along with candidates of
        // negligible plan overlap.
        ModelSearchTreePlugin.getInstance().search( element, getStructureFilter(),
            -1.0, -1.0,
            nearList );

        for ( Iterator<Entity> iter = nearList.iterator(); iter.hasNext(); )
        {
            Entity near = iter.next();
            if ( near == element )
            {
                // in case the element itself is included
                iter.remove();
            }
            else
            {
                // A copy is needed because intersect changes its receiver; the element's own area
                // is only read as the argument.
                Area test = LayoutPlugin.getAreaCopy( near );
                test.intersect( area );
                if ( LayoutPlugin.getArea( test ) < 1e-3 )
                {
                    // negligible overlap, not near
                    iter.remove();
                }
            }
        }
        return nearList;
    }

    /**
     * Takes the two footprint points into the face plane and builds a rectangle from the
     * transformed segment with GeomUtils2D.getSegmentRectangle, returned as an Area for clipping.
     */
    private static Area getSegmentRegtangleArea( Point[] segment, Transform3D faceTransform )
    {
        Point start = new Point( segment[ 0 ].x, segment[ 0 ].y, 0 );
        Point end = new Point( segment[ 1 ].x, segment[ 1 ].y, 0 );
        faceTransform.transform( start );
        faceTransform.transform( end );
        Point[] rectangle = {new Point(), new Point(), new Point(), new Point()};
        GeomUtils2D.getSegmentRectangle( start, end, 1e6, 0.0, rectangle );
        return LayoutPlugin.polygonToArea( rectangle );
    }

    /**
     * Works in wall elevation: the wall's triangles and each structural element's triangles are
     * projected into the wall's face plane, grown structural shapes are subtracted from the wall
     * shape, and the remainder is compared with the original area.
     */
    private IssueInfo checkFaceCoverage( SElement archEntity, ArrayList structComponents )
    {

        // The same transform is used for the wall and all structural elements, so all projected
        // areas share one coordinate frame.
        Transform3D faceTransform = getFaceTransform( archEntity );
        Area faceTotalArea = getTrianglesArea( archEntity, faceTransform );
        FootprintInfo fpInfo = FootprintInfo.createFootprintInfo( archEntity );
        // For a trapezoid footprint, the face area is clipped by rectangles built from the
        // shortest and longest length segments of the footprint.
        if ( fpInfo.getType() == FootprintInfo.FootprintType.TRAPEZOID )
        {
            Point[] seg1 = fpInfo.getMinLengthPoints();
            Point[] seg2 = fpInfo.getMaxLengthPoints();
            faceTotalArea.intersect( getSegmentRegtangleArea( seg1, faceTransform ) );
            faceTotalArea.intersect( getSegmentRegtangleArea( seg2, faceTransform ) );
        }

        double total = LayoutPlugin.getArea( faceTotalArea );
        Area columnCoverage = new Area();
        Area beamCoverage = new Area();
        // The tolerance is clamped to at most 1000 and made non-negative; for example -30 becomes
        // 30 and 5000 becomes 1000.
        double tolerance =
            Math.min( 1000.0, Math.abs( rpLengthTolerance.getDoubleValue() ) );
        for ( Iterator iter = structComponents.iterator(); iter.hasNext(); )
        {
            SEntity structEntity = (SEntity)iter.next();
            // Each structural projection is made solid and then grown by the tolerance before
            // subtraction; column and beam projections are also collected apart for the grid case.
            Area faceArea = getTrianglesArea( structEntity, faceTransform );
            // resolve any holes for resizing to work better
            LayoutPlugin.removeHoles( faceArea, Double.MAX_VALUE );
            LayoutPlugin.resizeArea( faceArea, tolerance, false );
            faceTotalArea.subtract( faceArea );
            if ( structEntity instanceof SColumn )
            {
                columnCoverage.add( faceArea );
            }
            else if ( structEntity instanceof SBeam )
            {
                beamCoverage.add( faceArea );
            }
        }

        IssueInfo info = null;
        // An area of 1e-5 or less is treated as fully covered.
        if ( !faceTotalArea.isEmpty() && LayoutPlugin.getArea( faceTotalArea ) > 1e-5 )
        {
            // the result is not conclusively empty
            double left = LayoutPlugin.getArea( faceTotalArea );

            // When more than half remains and both columns and beams cover more than 0.05, the
            // minimum bounding rectangle of their union is also subtracted, so a frame of columns
            // and beams counts as covering the panel it encloses.
            if ( left / total > 0.5 )
            {
                // more than half is left, check if column-and-beam special case
                if ( LayoutPlugin.getArea( columnCoverage ) > 0.05 &&
                    LayoutPlugin.getArea( beamCoverage ) > 0.05 )
                {
                    // both columns and beams have more than trivial area, check the grid situation
                    beamCoverage.add( columnCoverage );
                    Point[] mabb = LayoutPlugin.getMinumumAreaBoundingRectangle( beamCoverage );
                    faceTotalArea.subtract( LayoutPlugin.polygonToArea( mabb ) );
                    left = LayoutPlugin.getArea( faceTotalArea );
                }
            }

            // For example a total of 10 with 6 left enters the grid step; if 0.04 then remains,
            // 0.04 / 10 = 0.004 is below 0.005 and no issue is made.
            if ( left / total > 0.005 )
            {
                // still at least 0.5%, create issue
                AreaFormat format = UnitSettingPlugin.getInstance().getAreaFormat();
                info = new IssueInfo( FACE_KEY, total, left, format, null );
            }
        }
        return info;
    }

    /**
     * Subtracts each grown structural plan area from a copy of the element's plan area and reports
     * what survives cleaning, with arrows and the area itself attached as visualizations.
     */
    private IssueInfo checkHorizontalCoverage( SElement archEntity, ArrayList<Entity> structComponents )
    {

        // A copy, because subtract changes the area in place and the model's own area must stay
        // intact.
        Area archArea = LayoutPlugin.getAreaCopy( archEntity );
        double total = LayoutPlugin.getArea( archArea );


        double horTolerance =
            Math.min( 1000.0, Math.abs( rpLengthTolerance.getDoubleValue() ) );

        // The loop stops at the first empty result, since later subtractions cannot change it.
        for ( Entity structEntity : structComponents )
        {
            Area strcutArea = LayoutPlugin.getAreaCopy( structEntity );
            LayoutPlugin.resizeArea( strcutArea, horTolerance, false );
            archArea.subtract( strcutArea );

            // save cycles but check patiently after each subtraction
            if ( archArea.isEmpty() )
            {
                break;
            }
        }

        // check if thereis a big enough area left
        double totalAreaLimitM2 = 0.05 * 0.05;
        double minPolygonMM2 = 1e2;

        IssueInfo info = null;
        // Cleaning and dropping polygons smaller than 1e2 removes slivers left by the subtraction,
        // and only the remainder above 0.0025 (0.05 * 0.05) becomes an issue.
        LayoutPlugin.cleanArea( archArea, 1.0 );
        LayoutPlugin.removePolygons( archArea, minPolygonMM2, minPolygonMM2 );
        if ( !archArea.isEmpty() && LayoutPlugin.getArea( archArea ) > totalAreaLimitM2 )
        {

            // a large enough area is left, create issue
            double left = LayoutPlugin.getArea( archArea );
            AreaFormat format = UnitSettingPlugin.getInstance().getAreaFormat();
            ArrayList<VisualizationEntity> vizList = getAreaVisualization( archEntity, archArea );
            info = new IssueInfo( HORIZONTALLY_KEY, total, left, format, vizList );
        }
        return info;
    }

    /**
     * Draws the uncovered area as a flat polygon at a level just above or below the element and
     * adds an arrow for each polygon of moderate size.
     */
    private ArrayList<VisualizationEntity> getAreaVisualization( SElement element, Area area )
    {

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds( element, lower, upper );
        // Elements less than 500 tall get the drawing 5 above their top, taller ones 5 above their
        // bottom; for example bounds 0 to 300 give level 305, bounds 0 to 3000 give 5.
        double level =
            ((upper.z - lower.z < 500.0 ) ? (upper.z + 5.0) : (lower.z + 5.0));

        ArrayList<Point[]> polygons = new ArrayList<Point[]>();
        ArrayList<VisualizationEntity> result = new ArrayList<VisualizationEntity>();

        LayoutPlugin.areaToPolygons( area, polygons, null );
        for ( Point[] polygon : polygons )
        {

            double areaValue = GeomUtils2D.polygonArea( polygon );
            // Arrows are drawn only for polygons with an area between 2500 (50 * 50) and 16e6
            // (4000 * 4000).
            if ( areaValue > 50.0 * 50.0 && areaValue < 4000.0 * 4000.0 )
            {

                Point target = new Point();
                GeomUtils2D.polygonCentroid( polygon, target );
                target.z = level;
                result.add( getVisualizeArrow( lower, upper, target ) );
            }
        }

        // and finally the area itself
        PolygonEntity polygonEntity = new PolygonEntity( area, VISUALIZATION_COLOR, 0.0f, 2.0f );
        polygonEntity.setTranslation( new Point3d( 0, 0, level ) );
        result.add( polygonEntity );
        return result;
    }

    /**
     * Builds a horizontal arrow at the target's height that lies outside the target on the line
     * from the element's bounding-box centre, pointing back toward the target.
     */
    private LineArrayEntity getVisualizeArrow( Point3d lower, Point3d upper, Point target )
    {
        Point p1 = new Point();
        Point p2 = new Point( target );

        // The bounds midpoint fixes the direction: the arrow lies on the horizontal line from this
        // midpoint through the target, with z zeroed before normalizing.
        p1.interpolate( lower, upper, 0.5 ); // get the midpoint

        Vector3d dir = new Vector3d();
        dir.sub( p2, p1 );
        dir.z = 0.0;
        dir.normalize();
        // Both ends are measured from the target along dir: the tail 2000 out and the tip 500 out,
        // so the shaft is 1500 long and points back toward the target.
        p1.scaleAdd( 2000.0, dir, p2 );
        p2.scaleAdd( 500.0, dir, p2 );

        // dx and dy are a tenth of the tail-to-tip vector, 150 long; each barb offset is minus
        // that vector plus one of its perpendiculars, so each barb is about 212 long at 45 degrees
        // back from the tip.
        double dx = 0.1 * (p2.x - p1.x);
        double dy = 0.1 * (p2.y - p1.y);

        // The points are laid out in pairs: tail to tip, then tip to each barb end.
        Point[] arrowPoints = {
            new Point( p1.x , p1.y , target.z ),
            new Point( p2.x , p2.y , target.z ),
            new Point( p2.x , p2.y , target.z ),
            new Point( p2.x + dy - dx, p2.y - dx - dy, target.z ),
            new Point( p2.x , p2.y , target.z ),
            new Point( p2.x - dy - dx, p2.y + dx - dy, target.z ),
        };

        return new LineArrayEntity( arrowPoints, VISUALIZATION_COLOR, 0.0f, 3.0f );
    }

    /**
     * Measures height coverage as one-dimensional ranges: the element's z range is combined with
     * each structural z range through GeomUtils.boolean1d, and the lengths of the segments left
     * are summed as the uncovered height.
     */
    private IssueInfo checkVerticalCoverage( SElement archEntity, ArrayList structComponents )
    {

        Point3d lower = new Point3d();
        Point3d upper = new Point3d();
        ModelSearchTreePlugin.getInstance().getBounds( archEntity, lower, upper );
        // The total is taken before the loop, because lower and upper are reused and overwritten
        // with each structural element's bounds.
        double total = upper.z - lower.z; // by definition, this should be positive

        // A z range is stored in the x coordinate of two points, so distance between the ends
        // equals its length.
        Collection segments = new ArrayList();
        segments.add( new Point[] {
            new Point( lower.z, 0.0, 0.0 ), new Point( upper.z, 0.0, 0.0 )
        } );

        for ( Iterator iter = structComponents.iterator(); iter.hasNext(); )
        {
            Entity structEntity = (Entity)iter.next();
            ModelSearchTreePlugin.getInstance().getBounds( structEntity, lower, upper );
            Point b1 = new Point( lower.z, 0.0, 0.0 );
            Point b2 = new Point( upper.z, 0.0, 0.0 );
            // Each step works on the segments left by the previous one, so the order of structural
            // elements does not matter for the sum.
            segments = GeomUtils.boolean1d( segments, b1, b2, 'c' );
        }
        double left = 0.0;
        for ( Iterator iter = segments.iterator(); iter.hasNext(); )
        {
            Point[] segment = (Point[])iter.next();
            left += segment[ 0 ].distance( segment[ 1 ] );
        }

        IssueInfo info = null;
        // Both limits must be exceeded: more than the raw tolerance value, and more than 0.5% of
        // the height; for example 3000 tall with 20 left gives 0.0067 and, with a tolerance of 10,
        // an issue.
        if ( left > rpLengthTolerance.getDoubleValue() )
        {
            if ( left / total > 0.005 )
            {
                LengthFormat format = UnitSettingPlugin.getInstance().getLengthFormat();
                info = new IssueInfo( VERTICALLY_KEY, total, left, format, null );
            }
        }

        return info;
    }

    /**
     * Called from check with the checked element first and its direction-filtered structural
     * components second; the problem goes into a three-level category tree of class, type and
     * issue kind.
     */
    private void createPartlyConformingComponentsIssue( SElement structEntity,
                                                        ArrayList archComponents,
                                                        IssueInfo issueInfo )
    {
        String key = issueInfo.key;
        String className = structEntity.getLocalizedClassName();
        String type = structEntity.getType( true );
        String exceedsString = issueInfo.getExceedString();
        double percent = issueInfo.getErrorPercent();
        int volumeInLiters = getVolumeInLiters( structEntity );

        Object[] args = {className, type, exceedsString};

        // The category keys grow by one part per level, class then type then issue key; the
        // problem key adds the formatted uncovered amount and the scaled volume.
        String mainKey = structEntity.getClass().toString();
        String subKey = mainKey + "." + type;
        String subSubKey = subKey + "." + key;
        String subSubName = getString( key + ".categoryName" );
        // give to the volume in liters to be sure it is unique
        String probKey = subSubKey + "." + exceedsString + "." + volumeInLiters;
        // The arguments fill the placeholders with class name, type and formatted uncovered
        // amount.
        String probName = getString( key + ".problemName", args );
        String probComment = getString( key + ".problemComment", args );

        IssueSeverity severity;
        // Severity from the uncovered fraction: above 0.20 is MAJOR, above 0.02 NORMAL, otherwise
        // MINOR; for example 0.10 gives NORMAL.
        if ( percent > 0.80 )
        {
            // significant error
            severity = IssueSeverity.MAJOR;
        }
        else if ( percent > 0.20 )
        {
            // more than 20 percent, major error
            severity = IssueSeverity.MAJOR;
        }
        else if ( percent > 0.02 )
        {
            // between 2 and 20 percent, normal error
            severity = IssueSeverity.NORMAL;
        }
        else
        {
            // less 2 percent, minor error
            severity = IssueSeverity.MINOR;
        }

        // The fraction is the sorter key, so problems order by how much is uncovered.
        Problem problem = createProblem( probKey, severity );
        problem.setName( probName );
        problem.setGeneratedComment( probComment );
        problem.setSorterKey( new Double( percent ) );
        problem.addEntity( structEntity );
        // Structural components are added as information entities, which visualize later colours
        // with the structure material.
        problem.addInvolvedEntities( archComponents, DecisionState.INFORMATION );

        ProblemCategory mainCat = getCategory( mainKey );
        mainCat.setName( className );

        ProblemCategory subCat = getSubCategory( subKey, mainCat );
        subCat.setSorterKey( getString( key + ".sorter" ) );
        subCat.setName( type );

        ProblemCategory subSubCat = getSubCategory( subSubKey, subCat );
        subSubCat.setName( subSubName );
        subSubCat.setSorterKey( getString( key + ".sorter" ) );

        subSubCat.addIssue( problem );

        // Visualizations are stored under the problem key, so two issues that produce the same key
        // have their entities merged in one list.
        if ( issueInfo.visualizations != null &&
             !issueInfo.visualizations.isEmpty() )
        {
            Collection vizEntities = (Collection)visualizations.get( probKey );
            if ( vizEntities == null )
            {
                vizEntities = new ArrayList( issueInfo.visualizations );
                visualizations.put( probKey, vizEntities );
            }
            else
            {
                vizEntities.addAll( issueInfo.visualizations );
            }
        }
    }

    /**
     * Reports an element with no structural support at all, always NORMAL, named with its
     * formatted volume and sorted by the scaled volume.
     */
    private void createNoConformingComponentsIssue( SElement structEntity )
    {
        String key = MISSING_KEY;
        String className = structEntity.getLocalizedClassName();
        String type = structEntity.getType( true );
        int volumeInLiters = getVolumeInLiters( structEntity );
        Object[] args = {className, type};

        double volume = structEntity.volume.getDoubleValue();
        String volumeString = UnitSettingPlugin.getInstance().getVolumeFormat().format( volume );

        String mainKey = structEntity.getClass().toString();
        String subKey = mainKey + "." + type;
        String subSubKey = subKey + "." + key;
        String subSubName = getString( key + ".categoryName" );
        // give to the volume in liters to be sure it is unique
        String probKey = subSubKey + "." + key + "." + volumeInLiters;
        // The problem name is the resource text followed by the formatted volume, for example "...
        // , 2.35" with the active volume format.
        String probName = getString( key + ".problemName" ) + ", " + volumeString;
        String probComment = getString( key + ".problemComment", args );

        Problem problem = createProblem( probKey, IssueSeverity.NORMAL );
        problem.setName( probName );
        problem.setGeneratedComment( probComment );
        problem.addEntity( structEntity );
        problem.setSorterKey( new Integer( volumeInLiters ) );

        ProblemCategory mainCat = getCategory( mainKey );
        mainCat.setName( className );

        ProblemCategory subCat = getSubCategory( subKey, mainCat );
        subCat.setName( type );

        ProblemCategory subSubCat = getSubCategory( subSubKey, subCat );
        subSubCat.setName( subSubName );
        subSubCat.setSorterKey( getString( key + ".sorter" ) );

        subSubCat.addIssue( problem );
    }

    /**
     * Builds the transformation into the plane of the longer side of the entity's
     * minimum area bounding rectangle.
     */
    private static TransformationMatrix getFaceTransform( SEntity entity )
    {
        // The element's plan area gives the minimum area bounding rectangle whose sides set the
        // face axes.
        ImmutableArea archArea = LayoutPlugin.getArea( entity );

        Point[] mabb = LayoutPlugin.getMinumumAreaBoundingRectangle( archArea );
        Point[] longer = RotatingCalipers.getLongerBoundingBoxSegment( mabb );

        // Local x runs along the longer rectangle side, local y is world up, and local z runs
        // across the shorter side, so a projection dropping local z gives the wall's elevation.
        Vector3d xAxis = new Vector3d();
        xAxis.sub( longer[ 1 ], longer[ 0 ] );
        xAxis.normalize();

        Vector3d yAxis = new Vector3d( 0.0, 0.0, 1.0 );

        Point[] shorter = RotatingCalipers.getShorterBoundingBoxSegment( mabb );
        Vector3d zAxis = new Vector3d();
        zAxis.sub( shorter[ 1 ], shorter[ 0 ] );
        zAxis.normalize();

        // The matrix first maps local to world with its origin at the start of the longer side,
        // and invert turns it into the world-to-face mapping applied to triangle vertices.
        TransformationMatrix transform = new TransformationMatrix( xAxis, yAxis, zAxis );
        transform.setLocation( longer[ 0 ].x, longer[ 0 ].y, longer[ 0 ].z );
        transform.invert();
        return transform;
    }

    /**
     * Work areas used for getTrianglesArea
     */
    private static final Point vertex0 = new Point();
    /**
     * These static points and vectors are shared by every call of getTrianglesArea and overwritten
     * for each triangle.
     */
    private static final Point vertex1 = new Point();
    private static final Point vertex2 = new Point();

    /**
     * The array holds the same three vertex objects, so it always reflects the latest transformed
     * triangle.
     */
    private static final Point[] polygon = new Point[] {
        vertex0, vertex1, vertex2
    };

    private static final Vector3d edgeA = new Vector3d();
    private static final Vector3d edgeB = new Vector3d();
    private static final Vector3d cross = new Vector3d();

    /**
     * Projects every triangle of the entity's scene model through the plane transform and merges
     * the projections into one area with a single union call.
     */
    private static Area getTrianglesArea( SEntity entity, Transform3D planeTransform )
    {
        Area area = new Area();
        ArrayList<Area> areas = new ArrayList<Area>( 128 );

        // get an iterator for the triangles
        TriangleIterator iter =
            Java3dPlugin.getInstance().getSceneModel().getTriangleIterator( entity );

        while ( iter.hasNext() )
        {
            // Vertices are transformed in place and then read as 2D points, with local z dropped.
            iter.next( vertex0, vertex1, vertex2 );
            planeTransform.transform( vertex0 );
            planeTransform.transform( vertex1 );
            planeTransform.transform( vertex2 );
            edgeA.sub( vertex1, vertex0 );
            edgeB.sub( vertex2, vertex0 );
            cross.cross( edgeA, edgeB );
            // cross.z is twice the projected triangle area, so triangles standing edge-on to the
            // face plane, like top and end faces of a wall, fall below 0.1 and are skipped.
            if ( Math.abs( cross.z ) > 0.1 )
            {
                // add the polygon to the temporary area array
                areas.add( LayoutPlugin.polygonToArea( polygon ) );
            }
        }
        // combine all the triangle areas into the total area
        LayoutPlugin.areaUnion( area, areas );
        return area;
    }

    /**
     * Volume as an integer, used for sorting and for making problem keys unique.
     */
    private static int getVolumeInLiters( SElement structEntity )
    {
        double volume = structEntity.volume.getDoubleValue();
        // Volume times 100, truncated; for example 2.345 gives 234, and 0.009 gives 0.
        return (int)(volume * 100 );
    }

    /**
     * Colours the checked element with the architecture material and the information entities with
     * the structure material, then adds any stored arrows and polygons for this problem.
     */
    @Override
    public void visualize( Problem problem, VisualizerInterface visualizer )
    {
        // just colorize entities
        super.visualize( problem, visualizer );
        Set normal = problem.getInvolvedEntities();
        Set info = problem.getForInformationEntities();
        if ( !info.isEmpty() )
        {
            // The information entities are taken out of the involved set so each entity gets only
            // one of the two materials.
            normal.removeAll( info );
            MaterialInfo infoMaterial = rpStructureMaterial.getMaterialValue();
            visualizer.visualize( new MaterialVisualizationTask( info, infoMaterial ) );
        }
        MaterialInfo normalMaterial = rpArchitectureMaterial.getMaterialValue();
        visualizer.visualize( new MaterialVisualizationTask( normal, normalMaterial ) );

        // The map holds entries only for problems created since the last preCheck, so other
        // problems get no extra drawing.
        Collection vizEntities = (Collection)visualizations.get( problem.getKey() );
        if ( vizEntities != null &&
             !vizEntities.isEmpty() )
        {
            for ( Iterator iter = vizEntities.iterator(); iter.hasNext(); )
            {
                visualizer.visualize( (Visualizable)iter.next() );
            }
        }
    }

    /**
     * Defers colouring a group of entities until the visualizer runs the task, applying one colour
     * and the material's transparency to the whole group.
     */
    private static class MaterialVisualizationTask
        extends VisualizationTask
    {

        private final Collection components;
        private final MaterialInfo material;

        private MaterialVisualizationTask( Collection components, MaterialInfo material )
        {
            this.components = components;
            this.material = material;
        }

        /**
         * The colour is copied from the material each time the task runs.
         */
        @Override
        public void visualize( VisualizationInterface visualizer )
        {
            Color3f color = new Color3f();
            material.getColor( color );
            visualizer.setColors( components, color, material.transparency );
        }
    }

    /**
     * Encapsulates information about the element based on which a decision is made whether
     * the entity resembles a plane shape.
     */
    private static class ElementInfo
    {
        /**
         * Shared static scratch values, overwritten by each construction; dir copies the chosen
         * vector so it does not depend on them afterwards.
         */
        private static final Point3d LOWER = new Point3d();
        private static final Point3d UPPER = new Point3d();
        private static final Vector3d VEC_A = new Vector3d();
        private static final Vector3d VEC_B = new Vector3d();

        /**
         * A dimension counts as thin when twice it is below both other dimensions.
         */
        private static final int PLANE_FACTOR = 2;

        /**
         * true for a plate-like shape, whose dir is the thin direction; false for a linear or
         * block shape, whose dir is its longest dimension or vertical.
         */
        private final boolean isPlane;
        private Vector3d dir = new Vector3d();

        /**
         * The footprint's minimum area bounding box supplies two horizontal edges A and B, and the
         * bounds supply the height.
         */
        private ElementInfo( SElement element )
        {
            Point[] fp = LayoutPlugin.getFootprint( element );
            Point[] mabb = GeomUtils.minimumAreaBoundingBox2d( fp );
            ModelSearchTreePlugin.getInstance().getBounds( element, LOWER, UPPER );

            VEC_A.sub( mabb[ 1 ], mabb[ 0 ] );
            VEC_B.sub( mabb[ 2 ], mabb[ 1 ] );

            double lengthA = VEC_A.length();
            double lengthB = VEC_B.length();
            double height = UPPER.z - LOWER.z;

            // For example a wall 200 by 5000 by 3000: 400 is below 5000 and 3000, so it is a plate
            // with dir across its thickness; a column 400 by 400 by 3000 matches no plate test and
            // no strictly longest edge, so it ends as linear with a vertical dir.
            if ( isPlane( lengthA, lengthB, height ) )
            {
                // short edge A
                isPlane = true;
                dir.set( VEC_A );
            }
            else if ( isPlane( lengthB, lengthA, height ) )
            {
                // short edge B
                isPlane = true;
                dir.set( VEC_B );
            }
            else if ( isPlane( height, lengthA, lengthB ) )
            {
                // short z
                isPlane = true;
                dir.set( 0.0, 0.0, 1.0 );
            }
            else if ( lengthA > lengthB && lengthA > height )
            {
                // long edge A
                isPlane = false;
                dir.set( VEC_A );
            }
            else if ( lengthB > lengthA && lengthB > height )
            {
                // long edge B
                isPlane = false;
                dir.set( VEC_B );
            }
            else
            {
                // long z
                isPlane = false;
                dir.set( 0.0, 0.0, 1.0 );
            }

            dir.normalize();
        }

        /**
         * Checks if the two elements can be considered to follow the same line.
         *
         * @param info the other element
         * @return true is the plane dimensions are similar or the length dimensions are similar
         */
        private boolean isCollinear( ElementInfo info )
        {
            // Same kind: directions within about 20 degrees (|cos| > 0.94). Plate against linear:
            // plate normal and member axis at least about 70 degrees apart (|cos| < 0.34), so the
            // member lies roughly in the plate's plane.
            if ( isPlane == info.isPlane )
            {
                return Math.abs( dir.dot( info.dir ) ) > 0.94;
            }
            return Math.abs( dir.dot( info.dir ) ) < 0.34;
        }

        /**
         * Checks whether the dimensions are such that the entity should be considered to be
         * plate-like.
         *
         * @return true if plate like, false otherwise
         */
        private static boolean isPlane( double first , double second, double third )
        {
            // For example first 100, second 300, third 2500: 200 is below both, so true.
            first *= PLANE_FACTOR;
            return first < second && first < third;
        }
    }

    /**
     * The structure filter only selects coverage candidates in getNearByComponents.
     */
    private EntityFilterInterface getStructureFilter()
    {
        return rpStructureFilter.getFilter();
    }

    /**
     * Holds one measured shortfall: total and uncovered amount in the same unit (area or length),
     * the format to print it, the issue key and optional visualization entities.
     */
    private static class IssueInfo
    {
        private final double total;
        private final double error;

        private final UnitFormat format;
        private final String key;
        private final ArrayList visualizations;

        private IssueInfo( String key, double total, double exceed, UnitFormat format, ArrayList visualizations )
        {
            this.key = key;
            this.total = total;
            this.error = exceed;
            this.format = format;
            this.visualizations = visualizations;
        }

        /**
         * Prints the uncovered amount with the area or length format chosen by the creating check.
         */
        public String getExceedString()
        {
            return format.format( error );
        }

        /**
         * A fraction, not a percentage: 3 uncovered of 12 gives 0.25, which check compares with
         * 0.95 and the severity steps compare with 0.80, 0.20 and 0.02.
         */
        private double getErrorPercent()
        {
            return error / total;
        }
    }
}
