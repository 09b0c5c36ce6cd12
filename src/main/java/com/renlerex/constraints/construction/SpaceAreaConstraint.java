/*
 * Checks the area of each space against minimum and maximum limits held in a six-column table
 * parameter, where rows are matched to a space by classification, type, name and number. The
 * framework calls accept to filter spaces. It calls check for each accepted space, which finds the
 * matching row, rounds the area, compares it with the limits and files a problem under a category
 * and subcategory through one of three helpers. readObject migrates older serialized forms: it
 * drops obsolete parameters and widens five-column tables by adding a classification column.
 * getReportParameters builds a separate report table that groups spaces by name and rounded area.
 */
package com.renlerex.constraints.construction;

import com.renlerex.sae.greenox.BooleanParameter;
import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.ConstraintParameter;
import com.renlerex.sae.greenox.ConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultConstraintSettingsPanel;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.EnumerationParameter;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemCategory;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.greenox.TableParameterSettingPanel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.sae.redox.IssueSeverity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule;
import com.renlerex.saf.plugins.checkingplugin.rule.problems.ProblemFactory;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.externaldataplugin.DataSourceSolution;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;
import com.renlerex.saf.plugins.unitsettingplugin.AreaFormat;
import com.renlerex.saf.plugins.unitsettingplugin.AreaUnitType;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A constraint for checking space areas with limit values given as a parameter
 * table.
 * 
 */
public class SpaceAreaConstraint
        extends DefaultRule
        implements EntityFilterInterface
{
    /**
     * Describes serialization version.
     */
    static final long serialVersionUID = 2574180489994959121L;

    /**
     * The table for space limit areas.
     */
    private TableParameter cpSpaceAreas =
            new TableParameter( this, "spaceAreaList",
                new String[] { "spaceClassi", "spaceType", "spaceName",
                        "spaceNumber", "minArea", "maxArea" } );

    /**
     * Check space groups control parameter.
     */
    private BooleanParameter cpCheckSpaceGroups =
            new BooleanParameter( this, "checkSpaceGroups" );

    /**
     * The classi selection for classification based space limit area
     * determination.
     */
    private ClassificationParameter rpClassification =
            new ClassificationParameter( this, "rpClassification" );

    /**
     * The 'no area limit values' problem category.
     */
    private static final String NOT_IN_TABLE = "noLimitValues";

    /**
     * The 'too small space' problem category.
     */
    private static final String TOO_SMALL_SPACE = "tooSmallSpaces";

    /**
     * The 'too large space' problem category.
     */
    private static final String TOO_LARGE_SPACE = "tooLargeSpaces";

    /**
     * Column index for table headers.
     */
    private static final int SPACECLASSICOLUMN = 0;

    /**
     * Column index for table headers.
     */
    private static final int SPACETYPECOLUMN = 1;

    /**
     * Column index for table headers.
     */
    private static final int SPACENAMECOLUMN = 2;

    /**
     * Column index for table headers.
     */
    private static final int SPACENUMBERCOLUMN = 3;

    /**
     * Column index for table headers.
     */
    private static final int MINAREACOLUMN = 4;

    /**
     * Column index for table headers.
     */
    private static final int MAXAREACOLUMN = 5;

    /**
     * Constructor.
     */
    public SpaceAreaConstraint()
    {
        // Ties the limit table to the space-limit-areas data source requirement; readObject sets
        // this again because deserialization does not run this constructor.
        cpSpaceAreas.setDataSourceRequirement( DataSourceRequirements.SPACE_LIMIT_AREAS );
    }

    /**
     * {@inheritDoc}
     */
    protected Class<? extends com.renlerex.sae.redox.Entity> getCheckedClass()
    {
        // Spaces are the only entity class this rule checks, so the casts in accept, check and the
        // report rely on this.
        return SSpace.class;
    }

    /**
     * {@inheritDoc}
     */
    public EntityFilterInterface getEntityFilter()
    {
        // The rule is its own filter, so accept decides which spaces ever reach check.
        return this;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.renlerex.sae.redox.EntityFilterInterface#accept(com.renlerex.sae.redox.Entity)
     */
    @Override
    public boolean accept( Entity entity )
    {
        // A space that is not a group always passes; a space group passes only while the
        // check-space-groups option is on.
        return !( ( SSpace ) entity ).isSpaceGroup()
                || cpCheckSpaceGroups.getBooleanValue();
    }

    /**
     * Used for updating old plug-in instances.
     * 
     * @param ois the object input stream
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private void readObject( ObjectInputStream ois )
            throws ClassNotFoundException, IOException
    {
        // Reading the fields by name lets streams from older versions load: fields absent from the
        // stream come back as the null default passed to get, and obsolete fields can still be
        // read so they can be removed.
        ObjectInputStream.GetField gf = ois.readFields();
        ObjectStreamClass osc = gf.getObjectStreamClass();

        // The guard is needed because GetField.get throws IllegalArgumentException for a name the
        // stream's class descriptor does not know; when present, the obsolete parameter is removed
        // from the rule's control parameters.
        if( osc.getField( "cpCaseSensitiveCheck" ) != null )
        {
            Object test = gf.get( "cpCaseSensitiveCheck", null );
            removeControlParameter( ( BooleanParameter )test );
        }
        // A null here means the stream predates this field, so a fresh classification parameter is
        // created.
        rpClassification = ( ClassificationParameter )gf.get( "rpClassification", null );
        if( rpClassification == null )
        {
            rpClassification = new ClassificationParameter( this, "rpClassification" );
        }
        // Two more obsolete enumeration parameters from older versions are removed the same way
        // when the stream contains them.
        if( osc.getField( "cpSpaceTypeKey" ) != null )
        {
            Object test = gf.get( "cpSpaceTypeKey", null );
            removeControlParameter( ( EnumerationParameter )test );
        }
        if( osc.getField( "cpUsedKeyType" ) != null )
        {
            Object test = gf.get( "cpUsedKeyType", null );
            removeControlParameter( ( EnumerationParameter )test );
        }

        // A missing table gets a new empty six-column table; a table with fewer than six columns
        // is an older layout without the classification column.
        cpSpaceAreas = ( TableParameter )gf.get( "cpSpaceAreas", null );
        if( cpSpaceAreas == null )
        {
            cpSpaceAreas = new TableParameter( this, "spaceAreaList",
                new String[] { "spaceClassi", "spaceType", "spaceName",
                        "spaceNumber", "minArea", "maxArea" } );
        }
        else if( cpSpaceAreas.getTableModel().getColumnCount() < 6 )
        {
            // Each old row is shifted one column right with "*" in the new classification column,
            // so old row [type, name, number, 12.0, 20.0] becomes ["*", type, name, number, 12.0,
            // 20.0]; this copy reads exactly five old columns.
            ArrayList rows = new ArrayList();
            for( int i = 0; i < cpSpaceAreas.getTableModel().getRowCount(); i++ )
            {
                Vector row = new Vector();
                row.add( 0, "*" );
                row.add( 1, cpSpaceAreas.getTableModel().getValueAt( i, 0 ) );
                row.add( 2, cpSpaceAreas.getTableModel().getValueAt( i, 1 ) );
                row.add( 3, cpSpaceAreas.getTableModel().getValueAt( i, 2 ) );
                row.add( 4, cpSpaceAreas.getTableModel().getValueAt( i, 3 ) );
                row.add( 5, cpSpaceAreas.getTableModel().getValueAt( i, 4 ) );
                rows.add( row );
            }
            // The old table is removed from the control parameters before its replacement is
            // created, and the saved rows are then added to the new table in their original order.
            removeControlParameter( cpSpaceAreas );
            cpSpaceAreas = new TableParameter( this, "spaceAreaList",
                new String[] { "spaceClassi", "spaceType", "spaceName",
                        "spaceNumber", "minArea", "maxArea" } );
            DefaultTableParameterModel mod = cpSpaceAreas.getTableModel();
            for( int i = 0; i < rows.size(); i++ )
            {
                mod.addRow( ( Vector )rows.get( i ) );
            }
        }

        // As with the other parameters, a stream without this field gets a fresh boolean
        // parameter.
        cpCheckSpaceGroups = ( BooleanParameter )gf.get( "cpCheckSpaceGroups", null );
        if( cpCheckSpaceGroups == null )
        {
            cpCheckSpaceGroups = new BooleanParameter( this, "checkSpaceGroups" );
        }
        // Needed here because deserialization skips the constructor, where this requirement is
        // otherwise set.
        cpSpaceAreas.setDataSourceRequirement( DataSourceRequirements.SPACE_LIMIT_AREAS );
    }

    /**
     * {@inheritDoc}
     */
    protected void initUiComponents()
    {
        // The three string columns get distinct marker classes so the JTable can choose a
        // different default editor for each by column class; the area columns use AreaFormat.
        cpSpaceAreas.getTableModel().setColumnClass( SPACECLASSICOLUMN, Classification.class );
        cpSpaceAreas.getTableModel().setColumnClass( SPACETYPECOLUMN, TypeString.class );
        cpSpaceAreas.getTableModel().setColumnClass( SPACENAMECOLUMN, NameString.class );
        cpSpaceAreas.getTableModel().setColumnClass( SPACENUMBERCOLUMN, NumberString.class );
        cpSpaceAreas.getTableModel().setColumnClass( MINAREACOLUMN, AreaFormat.class );
        cpSpaceAreas.getTableModel().setColumnClass( MAXAREACOLUMN, AreaFormat.class );
        // The cast assumes the table parameter's setting panel is a TableParameterSettingPanel,
        // whose JTable receives the editors below.
        JTable table = ( ( TableParameterSettingPanel )cpSpaceAreas.getSettingParameterPanel() )
                .getTable();

        // The classification column uses the editor provided by the selected classification
        // parameter.
        TableCellEditor editor1 = rpClassification.getClassificationTableCellEditor();
        table.setDefaultEditor( Classification.class, editor1 );
        table.setDefaultEditor( TypeString.class, ConstraintUtils.getSpaceTypeCellEditor() );
        table.setDefaultEditor( NameString.class, ConstraintUtils.getSpaceNameCellEditor() );
        table.setDefaultEditor( NumberString.class, ConstraintUtils.getSpaceNumberCellEditor() );
    }
    
    /**
     * The three marker classes are never instantiated here; they serve only as keys for
     * setDefaultEditor.
     */
    private static class TypeString
    {
        // A marker class for giving custom cell editor for the table model
    }

    private static class NameString
    {
        // A marker class for giving custom cell editor for the table model
    }

    private static class NumberString
    {
        // A marker class for giving custom cell editor for the table model
    }

    /**
     * Checks space limit area values.
     * 
     * @return true if evaluation is possible
     */
    public boolean isEvaluationPossible()
    {
        // Evaluation needs at least one space in the target model and at least one row in the
        // limit table; either missing makes the rule not evaluable.
        Model model = getTargetModel();
        int count = model.getComponentCount( SSpace.class, true );
        if( count == 0 )
        {
            return false;
        }
        else if( cpSpaceAreas.getTableModel().getRowCount() < 1 )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Returns irrelevant comment for this constraint.
     * 
     * @return the irrelevant comment for this constraint
     */
    public String getIrrelevantComment()
    {
        // The empty-table message takes priority; otherwise the common irrelevant comment for
        // spaces is returned.
        if( cpSpaceAreas.getTableModel().getRowCount() < 1 )
        {
            return getString( "IRRELEVANT.NoRows" );
        }
        else
            return ConstraintUtils.getCommonIrrelevantComment( new Class[] { SSpace.class } );
    }

    /**
     * Returns the control parameters of this constraint.
     * 
     * @return the control parameters of this constraint
     */
    @Override
    public ConstraintParameter[] getControlParameters()
    {
        // These are the same three parameters that createSettingsPanel lays out, in the same
        // order.
        return new ConstraintParameter[] { rpClassification, cpSpaceAreas, cpCheckSpaceGroups };
    }

    /**
     * Create the settings panel for this constraint.
     * 
     * @return the settings panel for this constraint
     * @see com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule#createSettingsPanel()
     */
    @Override
    protected ConstraintSettingsPanel createSettingsPanel()
    {
        // The panel shows the classification selector first, then the limit table, then the
        // space-group option.
        DefaultConstraintSettingsPanel panel = new DefaultConstraintSettingsPanel( this );

        panel.addParameter( rpClassification, 0, 2, false );
        panel.addParameter( cpSpaceAreas, 0, 2, false );
        panel.addParameter( cpCheckSpaceGroups, 0, 1, false );
        return panel;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.renlerex.saf.plugins.checkingplugin.rule.DefaultRule#preCheck()
     */
    @Override
    public void preCheck()
    {
        // Without a selected classification, any row whose classification cell is not a match-any
        // value cannot be resolved; the first such row triggers one missing-classification problem
        // and the scan stops. If a classification is selected, or every row matches any, nothing
        // is reported.
        if( rpClassification.getClassification() == null )
        {
            DefaultTableParameterModel tm = cpSpaceAreas.getTableModel();
            for( int i = 0; i < tm.getRowCount(); i++ )
            {
                // Assumes classification cells hold strings.
                String classification = ( String )tm.getValueAt( i, SPACECLASSICOLUMN );
                if( !ConstraintUtils.isMatchAnyString( classification ) )
                {
                    ProblemFactory.createMissingClassificationProblem( this,
                        rpClassification );
                    return;
                }
            }
        }
    }

    /**
     * Fill in the table parameter with dataSourceSolution.
     * 
     * @param solution the data source solution
     * @param parameter the table parameter to fill
     */
    public void convertDataSourceSolution( DataSourceSolution solution,
                                           TableParameter parameter )
    {
        DefaultTableParameterModel sourceModel = solution.getTableModel();
        DefaultTableParameterModel targetModel = parameter.getTableModel();
        // The target is emptied first, so the conversion replaces the table contents rather than
        // appending to them.
        targetModel.setRowCount( 0 );

        for( int i = 0; i < sourceModel.getRowCount(); i++ )
        {
            String classi = ( String )sourceModel.getValueAt( i, 0 );
            String type = ( String )sourceModel.getValueAt( i, 1 );
            String name = ( String )sourceModel.getValueAt( i, 2 );
            String id = ( String )sourceModel.getValueAt( i, 3 );
            Double minarea = ( Double )sourceModel.getValueAt( i, 4 );
            Double maxarea = ( Double )sourceModel.getValueAt( i, 5 );
            // A source row is copied only if at least one of the four key columns has non-blank
            // text after trimming and at least one limit is present. For example, [null, null,
            // "Office", null, null, 12.0] is kept, while [" ", null, null, null, 5.0, 10.0] and
            // ["x", null, null, null, null, null] are dropped.
            if( ( classi != null && !classi.trim().equals( "" ) ||
                    type != null && !type.trim().equals( "" )
                    || name != null && !name.trim().equals( "" ) || id != null
                    && !id.trim().equals( "" ) )
                    && ( maxarea != null || minarea != null ) )
            {
                Vector row = new Vector();
                row.add( 0, classi );
                row.add( 1, type );
                row.add( 2, name );
                row.add( 3, id );
                row.add( 4, minarea );
                row.add( 5, maxarea );
                targetModel.addRow( row );
            }
        }
    }

    /**
     * Checks spaces for area limit values.
     * 
     * @param entity the model entity to be checked
     */
    public void check( Entity entity )
    {
        SSpace aSpace = ( SSpace )entity;

        // Finds the index of the table row that fits this space by the classification, type, name
        // and number columns; a negative index means no row fits.
        int i =
                ConstraintUtils.getMatchingRow( rpClassification.getClassification(), aSpace,
                    cpSpaceAreas.getTableModel(), SPACECLASSICOLUMN, SPACETYPECOLUMN,
                    SPACENAMECOLUMN, SPACENUMBERCOLUMN, false );

        // Spaces with no matching row are reported as having no limit values and are not compared.
        if( i < 0 )
        {
            createIssueForSpaceNotInTable( aSpace );
            return;
        }
        // The area is rounded through the square-meter unit before comparison, the same rounding
        // getReportParameters uses.
        double spaceArea = aSpace.area.getDoubleValue();
        spaceArea = AreaUnitType.SQUARE_METER.getRoundedInternalValue( spaceArea );
        Double minValue =
                ( Double )cpSpaceAreas.getTableModel().getValueAt( i, MINAREACOLUMN );
        Double maxValue =
                ( Double )cpSpaceAreas.getTableModel().getValueAt( i, MAXAREACOLUMN );
        // A matched row whose two limits are both empty is treated the same as no matching row.
        if( minValue == null && maxValue == null )
        {
            // no rules for area limits in table
            createIssueForSpaceNotInTable( aSpace );
            return;
        }
        // A missing bound becomes 0 or Double.MAX_VALUE so only the other bound restricts; with
        // min empty, max 20.0 and area 25.0, the space is too large by 5.0.
        if( minValue == null )
        {
            minValue = new Double( 0.0 );
        }
        if( maxValue == null )
        {
            maxValue = new Double( Double.MAX_VALUE );
        }

        // The comparisons are strict, so an area equal to a limit passes; the minimum is tested
        // first, so at most one problem is filed per space.
        if( spaceArea < minValue.doubleValue() )
        {
            // too small space area
            createTooSmallSpaceIssue( aSpace, spaceArea, minValue.doubleValue() );
        }
        else if( spaceArea > maxValue.doubleValue() )
        {
            // too large space area
            createTooLargeSpaceIssue( aSpace, spaceArea, maxValue.doubleValue() );
        }
    }
    
    /**
     * Creates problem for too small space.
     * 
     * @param aSpace the space
     * @param spaceArea the space area in square meters.
     * @param tableArea the minimum limit for space area in square meters.
     */
    private void createTooSmallSpaceIssue( SSpace aSpace, double spaceArea, double tableArea )
    {
        // The arguments are the space name, the formatted area and the formatted limit, available
        // to the message patterns as {0}, {1} and {2}.
        AreaFormat aform = UnitSettingPlugin.getInstance().getAreaFormat();
        Object[] args =
                { ConstraintUtils.getSpaceName( aSpace ), aform.format( spaceArea ),
                        aform.format( tableArea ) };
        String catKey = TOO_SMALL_SPACE;
        ProblemCategory category = getCategory( catKey );
        category.setName( getString( "tooSmallSpacesCat" ) );

        // The subcategory key varies per space name, and the problem key adds the formatted area,
        // so two spaces share a problem key only when both name and formatted area are equal.
        String subCatKey = TOO_SMALL_SPACE + args[0]; //for each space name
        ProblemCategory subCat = getCategory( subCatKey );
        subCat.setName( MessageFormat.format( getString( "tooSmallSpacesSubCat" ), args ) );

        category.addSubCategory( subCat );

        String problemKey = TOO_SMALL_SPACE + args[0] + args[1]; //unique differences

        Problem problem = createProblem( problemKey, IssueSeverity.NORMAL );
        problem.setName( MessageFormat.format( getString( "tooSmallSpacesName" ), args ) );
        problem.setGeneratedComment( MessageFormat.format( getString( "tooSmallSpacesDesc" ),
            args ) );
        problem.addEntity( aSpace );
        // Severity follows the shortfall in square meters: under 1.0 is MINOR, over 10.0 is MAJOR,
        // and anything from 1.0 to 10.0 stays NORMAL; with a minimum of 12.0 and an area of 10.5,
        // the diff is 1.5, which is NORMAL.
        double diff = tableArea - spaceArea; // minArea bigger
        if( diff < 1.0 )
        {
            problem.setSeverity( IssueSeverity.MINOR );
        }
        else if( diff > 10.0 )
        {
            problem.setSeverity( IssueSeverity.MAJOR );
        }
        // The shortfall also serves as the sorter key, so problems can be ordered by how far they
        // miss the limit.
        problem.setSorterKey( new Double( diff ) );
        subCat.addIssue( problem );
    }

    /**
     * Creates problem for too large space.
     * 
     * @param aSpace the space
     * @param spaceArea the space area in square meters.
     * @param tableArea the max limit for space area in square meters.
     */
    private void createTooLargeSpaceIssue( SSpace aSpace, double spaceArea, double tableArea )
    {
        AreaFormat aform = UnitSettingPlugin.getInstance().getAreaFormat();
        Object[] args =
                { ConstraintUtils.getSpaceName( aSpace ), aform.format( spaceArea ),
                        aform.format( tableArea ) };
        String catKey = TOO_LARGE_SPACE;
        ProblemCategory category = getCategory( catKey );
        category.setName( getString( "tooLargeSpacesCat" ) );

        // This mirrors the too-small helper, with keys built from the too-large category name.
        String subCatKey = TOO_LARGE_SPACE + args[0];
        ProblemCategory subCat = getCategory( subCatKey );
        subCat.setName( MessageFormat.format( getString( "tooLargeSpacesSubCat" ), args ) );

        category.addSubCategory( subCat );

        String problemKey = TOO_LARGE_SPACE + args[0] + args[1];

        Problem problem = createProblem( problemKey, IssueSeverity.NORMAL );
        problem.setName( MessageFormat.format( getString( "tooLargeSpacesName" ), args ) );
        problem.setGeneratedComment( MessageFormat.format( getString( "tooLargeSpacesDesc" ),
            args ) );
        problem.addEntity( aSpace );
        // Here the excess is area minus the maximum; with a maximum of 20.0 and an area of 32.0,
        // the diff is 12.0, which raises the severity to MAJOR.
        double diff = spaceArea - tableArea; // area bigger
        if( diff < 1.0 )
        {
            problem.setSeverity( IssueSeverity.MINOR );
        }
        else if( diff > 10.0 )
        {
            problem.setSeverity( IssueSeverity.MAJOR );
        }
        problem.setSorterKey( new Double( diff ) );
        subCat.addIssue( problem );
    }
    
    /**
     * Creates issue for space not in table.
     * 
     * @param aSpace the space not in table.
     */
    private void createIssueForSpaceNotInTable( SSpace aSpace )
    {
        // Every space without limits goes into one shared subcategory, and the problem key adds
        // the space name; these problems start as MINOR and are not regraded.
        Object[] args = { ConstraintUtils.getSpaceName( aSpace ) };
        String catKey = NOT_IN_TABLE;
        ProblemCategory category = getCategory( catKey );
        category.setName( getString( "noLimitValuesCat" ) );

        String subCatKey = NOT_IN_TABLE + "NoLimits";
        ProblemCategory subCat = getCategory( subCatKey );
        subCat.setName( getString( "noLimitValuesSubCat" ) );

        category.addSubCategory( subCat );

        String problemKey = NOT_IN_TABLE + "NoLimits" + args[0];
        Problem problem = createProblem( problemKey, IssueSeverity.MINOR );
        problem.setName( MessageFormat.format( getString( "noLimitValuesName" ), args ) );
        problem.setGeneratedComment( MessageFormat.format( getString( "noLimitValuesDesc" ), args ) );
        problem.addEntity( aSpace );
        subCat.addIssue( problem );
    }
    
    /**
     * Returns list of Reportable items for reporting UI.
     * 
     * @return list of Reportable items
     */
    public ConstraintParameter[] getReportParameters()
    {
        // Returns null when no product model is loaded, so no report table is built.
        if( ProductModelFactory.getInstance().getModel() == null )
            return null;

        // get all spaces in the model
        Model model = getTargetModel();
        // Spaces are grouped by name and rounded area, with type and number passed as null to
        // isSimilar; each space joins the first similar group found by a linear scan, otherwise it
        // starts a new group. Space groups are skipped unless the check-space-groups option is on.
        Enumeration enu = model.getEntities( SSpace.class );
        ArrayList reportedSpaces = new ArrayList();
        SSpace item;
        while( enu.hasMoreElements() )
        {
            item = ( SSpace )enu.nextElement();
            SpaceTypeNameAreaObject testObject = null;
            SpaceTypeNameAreaObject reportObject = null;
            if( item.isSpaceGroup() && !cpCheckSpaceGroups.getBooleanValue() )
            {
                continue;
            }

            String name = ConstraintUtils.getSpaceName( item );
            double area =
                    AreaUnitType.SQUARE_METER.getRoundedInternalValue( item.area.getDoubleValue() );
            Iterator ite = reportedSpaces.iterator();
            while( ite.hasNext() )
            {
                testObject = ( SpaceTypeNameAreaObject )ite.next();
                if( testObject.isSimilar( null, name, null, area ) )
                {
                    reportObject = testObject;
                    reportObject.addSpace( item );
                    break;
                }
            }
            if( reportObject == null )
            {
                reportObject = new SpaceTypeNameAreaObject( null, name, null, area, item );
                reportedSpaces.add( reportObject );
            }
        }
        // Groups are sorted by the comparator, then each becomes a row of name, area and number of
        // spaces.
        SpaceTypeNameAreaObject[] repObjects =
                ( SpaceTypeNameAreaObject[] )reportedSpaces.toArray( new SpaceTypeNameAreaObject[reportedSpaces.size()] );
        Arrays.sort( repObjects, new SpaceTypeNameAreaObjectComparator() );

        Vector dataVector = new Vector();

        for( int i = 0; i < repObjects.length; i++ )
        {
            Vector rowVector = new Vector();
            rowVector.add( 0, repObjects[i].getSpaceName() );
            rowVector.add( 1, new Double( repObjects[i].getArea() ) );
            rowVector.add( 2, new Integer( repObjects[i].getCount() ) );
            dataVector.add( rowVector );
        }
        // The report table is built fresh on each call; the area column uses AreaFormat for
        // display and the count column uses Integer, and the table is returned as the only element
        // of the array.
        TableParameter par =
                new TableParameter( this, "areaReport", new String[] { "spaceName", "area",
                        "count" } );
        DefaultTableParameterModel mod = par.getTableModel();
        mod.setDataVector( dataVector );
        mod.setColumnClass( 2, Integer.class );
        mod.setColumnClass( 1, AreaFormat.class );

        ConstraintParameter[] conPar = new ConstraintParameter[1];
        conPar[0] = par;
        return conPar;
    }
}
