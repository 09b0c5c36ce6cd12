/*
 * Converts an IFC 1.5.1 STEP model held in the inherited stepModel into SAE objects, and builds a
 * few IFC entities back from SAE values. export walks every instance three times: first it creates
 * SAE objects per IFC type through the parent's importIfc* calls, then it links spaces to their
 * boundaries and imports relationship and placement relations, and last it builds geometry for
 * each imported product. The overridden getters (coordinate system, product shape, bounding box
 * and relation lookups) resolve an id through stepModel.getIdToInstances() and turn STEP
 * attributes into SAE types such as TransformationMatrix, Extrusion, BoundaryRepresentation and
 * Halfspace. The to-Step helpers go the other way, and toStepBoundingBox also registers each
 * instance it creates in stepModel.
 */
package com.renlerex.sae.step;

import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundedHalfspace;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Cuts;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.GeomUtils;
import com.renlerex.sae.geometry.Halfspace;
import com.renlerex.sae.geometry.Point;
import com.renlerex.sae.geometry.RotationMatrix;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.renlerex.SBoundedBy;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SDoorType;
import com.renlerex.sae.renlerex.construction.SProduct;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindowType;
import com.renlerex.sae.step.ifc151.IFCARBITRARYPROFILEDEF;
import com.renlerex.sae.step.ifc151.IFCAREAMEASURE;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENCLIPPEDEXTRUDEDSOLID;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENCLIPPEDREVOLVEDSOLID;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENEXTRUDEDSEGMENT;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENEXTRUDEDSEGMENT_VECTOR;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENEXTRUDEDSOLID;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENPROFILEDEF;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENREVOLVEDSEGMENT;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENREVOLVEDSEGMENT_VECTOR;
import com.renlerex.sae.step.ifc151.IFCATTDRIVENREVOLVEDSOLID;
import com.renlerex.sae.step.ifc151.IFCAUDITTRAIL;
import com.renlerex.sae.step.ifc151.IFCAXIS1PLACEMENT;
import com.renlerex.sae.step.ifc151.IFCAXIS2PLACEMENT;
import com.renlerex.sae.step.ifc151.IFCAXIS2PLACEMENT2D;
import com.renlerex.sae.step.ifc151.IFCAXIS2PLACEMENT3D;
import com.renlerex.sae.step.ifc151.IFCBEAM;
import com.renlerex.sae.step.ifc151.IFCBEAMTYPEENUM;
import com.renlerex.sae.step.ifc151.IFCBOUNDEDCURVE;
import com.renlerex.sae.step.ifc151.IFCBOUNDINGBOX;
import com.renlerex.sae.step.ifc151.IFCBUILDING;
import com.renlerex.sae.step.ifc151.IFCBUILDINGELEMENT;
import com.renlerex.sae.step.ifc151.IFCBUILDINGSTOREY;
import com.renlerex.sae.step.ifc151.IFCCARTESIANPOINT;
import com.renlerex.sae.step.ifc151.IFCCARTESIANPOINT_VECTOR;
import com.renlerex.sae.step.ifc151.IFCCIRCLE;
import com.renlerex.sae.step.ifc151.IFCCIRCLEPROFILEDEF;
import com.renlerex.sae.step.ifc151.IFCCLOSEDSHELL;
import com.renlerex.sae.step.ifc151.IFCCOLUMN;
import com.renlerex.sae.step.ifc151.IFCCOLUMNTYPEENUM;
import com.renlerex.sae.step.ifc151.IFCCOMPOSITECURVE;
import com.renlerex.sae.step.ifc151.IFCCOMPOSITECURVESEGMENT;
import com.renlerex.sae.step.ifc151.IFCCOMPOSITECURVESEGMENT_VECTOR;
import com.renlerex.sae.step.ifc151.IFCCURVE;
import com.renlerex.sae.step.ifc151.IFCCURVEBOUNDEDPLANE;
import com.renlerex.sae.step.ifc151.IFCDESCRIPTIVEMEASURE;
import com.renlerex.sae.step.ifc151.IFCDIRECTION;
import com.renlerex.sae.step.ifc151.IFCDOOR;
import com.renlerex.sae.step.ifc151.IFCELEMENT;
import com.renlerex.sae.step.ifc151.IFCELEMENTARYSURFACE;
import com.renlerex.sae.step.ifc151.IFCFACE;
import com.renlerex.sae.step.ifc151.IFCFACEBOUND;
import com.renlerex.sae.step.ifc151.IFCFACEBOUND_VECTOR;
import com.renlerex.sae.step.ifc151.IFCFACETEDBREP;
import com.renlerex.sae.step.ifc151.IFCFACE_VECTOR;
import com.renlerex.sae.step.ifc151.IFCFLOOR;
import com.renlerex.sae.step.ifc151.IFCGEOMETRICREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc151.IFCGEOMETRICREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc151.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc151.IFCHALFSPACESOLID;
import com.renlerex.sae.step.ifc151.IFCHALFSPACESOLID_VECTOR;
import com.renlerex.sae.step.ifc151.IFCLENGTHMEASURE;
import com.renlerex.sae.step.ifc151.IFCLENGTHMEASURE_VECTOR;
import com.renlerex.sae.step.ifc151.IFCLINE;
import com.renlerex.sae.step.ifc151.IFCLOCALPLACEMENT;
import com.renlerex.sae.step.ifc151.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc151.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc151.IFCMEASUREVALUE;
import com.renlerex.sae.step.ifc151.IFCNUMERICMEASURE;
import com.renlerex.sae.step.ifc151.IFCOBJECT;
import com.renlerex.sae.step.ifc151.IFCOBJECTWITHPLACEMENTSELECT;
import com.renlerex.sae.step.ifc151.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc151.IFCOPENINGELEMENT;
import com.renlerex.sae.step.ifc151.IFCOWNERHISTORY;
import com.renlerex.sae.step.ifc151.IFCPLACEMENT;
import com.renlerex.sae.step.ifc151.IFCPLANEANGLEMEASURE;
import com.renlerex.sae.step.ifc151.IFCPOLYLINE;
import com.renlerex.sae.step.ifc151.IFCPOLYLOOP;
import com.renlerex.sae.step.ifc151.IFCPOSITIVELENGTHMEASURE;
import com.renlerex.sae.step.ifc151.IFCPRODUCT;
import com.renlerex.sae.step.ifc151.IFCPRODUCTSHAPE;
import com.renlerex.sae.step.ifc151.IFCPROJECT;
import com.renlerex.sae.step.ifc151.IFCPROPERTYSET;
import com.renlerex.sae.step.ifc151.IFCPROPERTYSET_VECTOR;
import com.renlerex.sae.step.ifc151.IFCPROPERTY_VECTOR;
import com.renlerex.sae.step.ifc151.IFCRECTANGLEPROFILEDEF;
import com.renlerex.sae.step.ifc151.IFCRELATIONSHIP;
import com.renlerex.sae.step.ifc151.IFCRELCONNECTSELEMENTS;
import com.renlerex.sae.step.ifc151.IFCRELCONNECTSPATHELEMENTS;
import com.renlerex.sae.step.ifc151.IFCRELCONTAINS;
import com.renlerex.sae.step.ifc151.IFCRELFILLSELEMENT;
import com.renlerex.sae.step.ifc151.IFCRELSEPARATESSPACES;
import com.renlerex.sae.step.ifc151.IFCRELVOIDSELEMENT;
import com.renlerex.sae.step.ifc151.IFCROOFSLAB;
import com.renlerex.sae.step.ifc151.IFCROOT;
import com.renlerex.sae.step.ifc151.IFCSHAPEREPRESENTATION;
import com.renlerex.sae.step.ifc151.IFCSIMPLEPROPERTY;
import com.renlerex.sae.step.ifc151.IFCSITE;
import com.renlerex.sae.step.ifc151.IFCSPACE;
import com.renlerex.sae.step.ifc151.IFCSPACEBOUNDARY;
import com.renlerex.sae.step.ifc151.IFCSPACEBOUNDARY_VECTOR;
import com.renlerex.sae.step.ifc151.IFCSPACETYPEENUM;
import com.renlerex.sae.step.ifc151.IFCSPACE_VECTOR;
import com.renlerex.sae.step.ifc151.IFCSURFACE;
import com.renlerex.sae.step.ifc151.IFCTRIMMEDCURVE;
import com.renlerex.sae.step.ifc151.IFCTRIMMINGSELECT;
import com.renlerex.sae.step.ifc151.IFCTRIMMINGSELECT_VECTOR;
import com.renlerex.sae.step.ifc151.IFCVOLUMEMEASURE;
import com.renlerex.sae.step.ifc151.IFCWALL;
import com.renlerex.sae.step.ifc151.IFCWINDOW;
import com.renlerex.sae.step.ifc151.REAL_VECTOR;
import com.renlerex.sae.step.model.Ifc151Model;
import com.renlerex.saf.plugins.ifcplugin.IfcFactory;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ProgressMonitor;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Ifc151Interface extends StepInterface
{
  /**
   * Created lazily by the first toStepOwnerHistory call and then returned by every later call, so
   * all callers share one owner history instance.
   */
  protected IFCOWNERHISTORY stepOwnerHistory = null;
  protected Hashtable hStepInstances = new Hashtable();
  protected int lastIndex = 0;
  protected String user = null;
  protected long lastTime = 0;

  /**
   * Passes the schema name to the parent.
   */
  public Ifc151Interface()
  {
    super("IFC151.sch");
  }

  /**
   * Creates step model
   */
  @Override
  public void createStepModel()
  {
    // Every other method here reads stepModel, so this has to run before export or any lookup; the
    // concrete model class supplies the IFC 1.5.1 instance table and the id mapping used
    // throughout.
    stepModel = new Ifc151Model();
  }

  /**
   * Export IFC smart factory application subtree.
   */
  @Override
  public void export(Component parent, IfcFactory factory) throws Exception
  {
    
    // Declared outside the try so that the outer catch can still close the dialog if any pass
    // fails.
    ProgressMonitor monitor = null;
    try {    
    Hashtable hIdsToInstances = stepModel.getIdToInstances();
    // The monitor runs from 0 to this count, and each of the three passes below resets
    // currentIndex to 0, so the bar fills once per pass.
    int instanceCount = hIdsToInstances.size();
         
    monitor = new ProgressMonitor(parent, SaeRes.getString("CONVERSION_PROGRESS_TITLE"),
    		SaeRes.getString("CONVERTING_IFC_OBJECTS"), 0, instanceCount);
    monitor.setMillisToPopup(100);
    monitor.setMillisToDecideToPopup(0);
    int currentIndex = 0;
    // Progress is pushed only every updateStep instances, about 20 times per pass; Math.max keeps
    // the step at least 1 so that currentIndex % updateStep cannot divide by zero when there are
    // fewer than 20 instances. Example: 1000 instances give a step of 50, 7 instances give a step
    // of 1.
    int updateStep = Math.max(1, instanceCount/20);
    // First pass: Hashtable enumeration order is unspecified, so this pass only creates the SAE
    // object for each instance and does not rely on any other object already existing.
    Enumeration enu = hIdsToInstances.elements();
    while (enu.hasMoreElements())
    {  
    	  currentIndex++;
    	  if (currentIndex%updateStep == 0)
    		monitor.setProgress(currentIndex);
      Object oStepObj = enu.nextElement();
      // Instances matching none of these types are skipped here and only looked at again in the
      // relation and geometry passes.
      if (oStepObj instanceof IFCPROJECT)
        exportProject((IFCPROJECT)oStepObj);
      else if (oStepObj instanceof IFCSITE)
        exportSite((IFCSITE)oStepObj);
      else if (oStepObj instanceof IFCBUILDING)
        exportBuilding((IFCBUILDING)oStepObj);
      else if (oStepObj instanceof IFCBUILDINGSTOREY)
        exportBuildingStorey((IFCBUILDINGSTOREY)oStepObj);
      else if (oStepObj instanceof IFCSPACE)
        exportSpace((IFCSPACE)oStepObj);
      else if (oStepObj instanceof IFCWALL)
        exportWall((IFCWALL)oStepObj);
      else if (oStepObj instanceof IFCCOLUMN)
        exportColumn((IFCCOLUMN)oStepObj);
      else if (oStepObj instanceof IFCBEAM)
        exportBeam((IFCBEAM)oStepObj);
      else if (oStepObj instanceof IFCOPENINGELEMENT)
        exportOpening((IFCOPENINGELEMENT)oStepObj);
      else if (oStepObj instanceof IFCWINDOW)
        exportWindow((IFCWINDOW)oStepObj);
      else if (oStepObj instanceof IFCDOOR)
        exportDoor((IFCDOOR)oStepObj);
      else if (oStepObj instanceof IFCROOFSLAB)
        exportRoof((IFCROOFSLAB)oStepObj);
      else if (oStepObj instanceof IFCFLOOR)
        exportSlab((IFCFLOOR)oStepObj);        
      else if (oStepObj instanceof IFCSPACEBOUNDARY)
          exportSpaceBoundary((IFCSPACEBOUNDARY)oStepObj);
    }

    // Second pass runs only after every object exists, so relations and placements can look up
    // both ends in getImportedObjects.
    enu = hIdsToInstances.elements();
    currentIndex = 0;
    Object oStepObj = null;
    monitor.setNote(SaeRes.getString("CONVERTING_RELATIONS"));
    while (enu.hasMoreElements())
    {
    	try {
           currentIndex++;
           if (currentIndex%updateStep == 0)
           	monitor.setProgress(currentIndex);    		
        
           oStepObj = enu.nextElement();
        
           if (oStepObj instanceof IFCSPACE)
           {
             IFCSPACE space = (IFCSPACE)oStepObj;
             // The space and each of its boundaries are found by their project id strings, so this
             // depends on the first pass having imported both under those ids; a missing space
             // gives a null oSpace and the relate call then fails into the catch below.
             SSpace oSpace = (SSpace)getModel().getImportedObjects().get( ((IFCSPACE)oStepObj).getProjectId().getStringValue() );
             Iterator sbIte = space.getBoundedBy().iterator();
             while( sbIte.hasNext() )
             {
               IFCSPACEBOUNDARY ifcSb = (IFCSPACEBOUNDARY)sbIte.next();
               SSpaceBoundary relSb = (SSpaceBoundary)getModel().getImportedObjects().get( ifcSb.getProjectId().getStringValue() );
               oSpace.relate( SBoundedBy.class, relSb, true );
             }
           }
           // Relationship instances are handed on by their Java class name and model id; one
           // instance can also be a product, so these checks are independent ifs, not an else
           // chain.
           if (oStepObj instanceof IFCRELATIONSHIP)
           {
             importIfcRelation(oStepObj.getClass().getName(), stepModel.getUniqueID(oStepObj) );
           }
           if (oStepObj instanceof IFCPRODUCT)
             exportCoordinateSystemRelation((IFCPRODUCT)oStepObj);
    	} catch (Exception e)
    	{
    		// A failure on an instance that has a project id is logged and the loop continues with
    		// the next instance; any other failure is rethrown and ends the whole export through
    		// the outer catch.
    		if (oStepObj instanceof IFCROOT)
    			System.err.println("Problem converting relation with guid "+((IFCROOT)oStepObj).getProjectId().getStringValue()); 
    		else
    			throw e;
    	}
    }
    // Third pass builds geometry only after the relation pass has run for every instance.
    currentIndex = 0;
    monitor.setNote(SaeRes.getString("CONVERTING_GEOMETRY"));
    Enumeration enu3 = hIdsToInstances.elements();
    Object oIFCObj3 = null;
    while (enu3.hasMoreElements())
    {
    	try {
           currentIndex++;
           if (currentIndex%updateStep == 0)
           	monitor.setProgress(currentIndex);    		
           oIFCObj3 = enu3.nextElement();
           if (oIFCObj3 instanceof IFCPRODUCT)
           {
               IFCPRODUCT product = (IFCPRODUCT)oIFCObj3;
               String id = product.getProjectId().getStringValue();
               SEntity sEntity = (SEntity)getModel().getImportedObjects().get( id );
               // Geometry is only built for products that the first pass turned into an SAE
               // entity; others are reported on standard output and skipped.
               if (sEntity != null)
               {
		           GEntity shapeEntity = importIfcGeometry( id, sEntity );
			   if (shapeEntity==null)
				System.out.println("Failed to import geometry for "+ sEntity.getClass()+": "+id);
               }
		else
			System.out.println("Imported SEntity not found for " + ((Object)product).getClass()+": "+id );	
           }
    	} catch (Exception e)
    	{
    		// Same policy as the relation pass: per-product failures with an id are printed and
    		// skipped, anything else aborts the export.
    		if (oIFCObj3 instanceof IFCROOT)
    		{
    			e.printStackTrace();
    			System.err.println("Problem creating product geometry with guid "+((IFCROOT)oIFCObj3).getProjectId().getStringValue()); 
    		}
    		else
    			throw e;
    	}
      }
    monitor.close(); 
    
    }catch (Exception e){
    // The monitor is closed before rethrowing so the dialog never outlives a failed export; the
    // caller still receives the original exception.
    e.printStackTrace();
    if (monitor != null)
      monitor.close();
    throw e;
    }
  }
  

  /**
   * Exports IFC smart factory project node to SAE model.
   *
   * @param oProject IFC smart factory project node.
   */
  protected void exportProject(IFCPROJECT oProject)
  {
    // Only the project id is passed on; the remaining arguments are left null.
    importIfcProject( oProject.getProjectId().getStringValue(), null, null );
  }

  /**
   * Exports IFC smart factory site node to SAE model.
   *
   * @param oSite IFC smart factory site node.
   */
  protected void exportSite(IFCSITE oSite) throws Exception
  {
    try
    {
    // Missing calculated measures default to 0 rather than being passed as absent.
    IFCAREAMEASURE area = oSite.getCalcSiteArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    IFCPOSITIVELENGTHMEASURE perimeter = oSite.getCalcSitePerimeter();
    double dPerimeter = 0;
    if (perimeter != null)
      dPerimeter = stepToDouble(perimeter);

    // The site is keyed by stepModel.getUniqueID, not by its project id string.
    importIfcSite( stepModel.getUniqueID(oSite), dArea, dPerimeter, null );
    }
    catch(Exception e)
    {
      // The wrapper keeps only the text of the original exception, prefixed with the method name,
      // so the stack trace of the cause is not carried along.
      throw new Exception("\nIfc151Interface#exportSite:"+e);
    }
  }

  /**
   * Exports IFC smart factory building to SAE model.
   *
   * @param oBuilding IFC smart factory building.
   */
  protected void exportBuilding(IFCBUILDING oBuilding) throws Exception
  {
    try
    {
    // Coverage and volume each default to 0 when the attribute is absent.
    IFCAREAMEASURE area = oBuilding.getCalcSiteCoverage();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    IFCLENGTHMEASURE height = oBuilding.getCalcTotalHeight();
    double dHeight = 0;
    if (height != null)
      dHeight = stepToDouble(height);

    IFCVOLUMEMEASURE volume = oBuilding.getCalcTotalVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);

    importIfcBuilding( oBuilding.getProjectId().getStringValue(), null, dArea, dVolume, null );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportBuilding:"+e);
    }
  }

  /**
   * Exports IFC smart factory building storey to SAE model.
   *
   * @param oStorey IFC smart factory building storey.
   */
  protected void exportBuildingStorey(IFCBUILDINGSTOREY oStorey) throws Exception
  {
    try 
    {
    IFCAREAMEASURE area = oStorey.getCalcTotalArea();

    // Unlike the other exporters, storey measures stay null when absent instead of defaulting to
    // 0, and the boxed values are passed on as they are.
    Double dArea = null;
    if (area != null)
      dArea = new Double(stepToDouble(area));

    IFCLENGTHMEASURE height = oStorey.getCalcTotalHeight();

    Double dHeight = null;
    if (height != null)
      dHeight = new Double(stepToDouble(height));

    IFCVOLUMEMEASURE volume = oStorey.getCalcTotalVolume();

    Double dVolume = null;
    if (volume != null)
      dVolume = new Double(stepToDouble(volume));

    importIfcBuildingStorey( oStorey.getProjectId().getStringValue(), null, dArea, dHeight, dVolume );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportBuildingStorey:"+e);
    }
  }

  /**
   * Exports IFC smart factory space to SAE model.
   *
   * @param oSpace IFC smart factory space.
   */
  protected void exportSpace(IFCSPACE oSpace) throws Exception
  {
    try 
    {      
    IFCAREAMEASURE area = oSpace.getCalcTotalArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    IFCPOSITIVELENGTHMEASURE height = oSpace.getCalcAverageHeight();
    double dHeight = 0;
    if (height != null)
      dHeight = stepToDouble(height);

    IFCPOSITIVELENGTHMEASURE perimeter = oSpace.getCalcTotalPerimeter();
    double dPerimeter = 0;
    if (perimeter != null)
      dPerimeter = stepToDouble(perimeter);

    IFCVOLUMEMEASURE volume = oSpace.getCalcTotalVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);

    // The generic type enum is passed on by its key, or as "None" when the attribute is missing.
    IFCSPACETYPEENUM type = oSpace.getGenericType();
    String sType = "None";
    if( type != null )
       sType = type.getKey();

    importIfcSpace( stepModel.getUniqueID(oSpace), null, null, dArea, dHeight, dPerimeter, dVolume, sType );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportSpace:"+e);
    }
  }

  /**
   * Exports IFC smart factory wall to SAE model.
   *
   * @param oWall IFC smart factory wall.
   */
  protected void exportWall(IFCWALL oWall) throws Exception
  {
    try 
    {
    // Area
    IFCAREAMEASURE area = oWall.getCalcWallArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    // Volume
    IFCVOLUMEMEASURE volume = oWall.getCalcWallVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);

    // Name
    IFCMATERIALLAYERSETUSAGE usage = oWall.getLayerInformation();
    // Each link of the usage, layer set and name chain may be missing; any null along the way
    // leaves sType at "None".
    IFCMATERIALLAYERSET set = null;
    if (usage != null)
      set = usage.getForLayerSet();

    STRING name = null;
    if (set != null)
      name = set.getLayerSetName();

    String sType = "None";
    if (name != null)
      sType = name.getStringValue();

    // Only the wall id and volume are passed to the import call.
    importIfcWall( stepModel.getUniqueID(oWall), dVolume );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportWall:"+e);
    }
  }

  /**
   * Exports IFC smart factory column to SAE model.
   *
   * @param oColumn IFC smart factory column.
   */
  protected void exportColumn(IFCCOLUMN oColumn) throws Exception
  {
    try
    {
    // Area
    IFCAREAMEASURE area = oColumn.getCalcColumnSectionArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    // Volume
    IFCVOLUMEMEASURE volume = oColumn.getCalcColumnVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);

    // Section area
    IFCAREAMEASURE sectionArea = oColumn.getCalcColumnSectionArea();
    double dSectionArea = 0;
    if (sectionArea != null)
      dSectionArea = stepToDouble(sectionArea);

    // Name
    IFCCOLUMNTYPEENUM type = oColumn.getGenericType();
    String sType = "None";
    if (type != null)
      sType = type.getKey();

    importIfcColumn( stepModel.getUniqueID(oColumn), dArea, dVolume, dSectionArea, sType );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportColumn:"+e);
    }
  }

  /**
   * Exports IFC smart factory beam to SAE model.
   *
   * @param oBeam IFC smart factory beam.
   */
  protected void exportBeam(IFCBEAM oBeam) throws Exception
  {
    try
    {
    // Area
    IFCAREAMEASURE area = oBeam.getCalcBeamSectionArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    // Volume
    IFCVOLUMEMEASURE volume = oBeam.getCalcBeamVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);

    // Section area
    IFCAREAMEASURE sectionArea = oBeam.getCalcBeamSectionArea();
    double dSectionArea = 0;
    if (sectionArea != null)
      dSectionArea = stepToDouble(sectionArea);

    // Name
    IFCBEAMTYPEENUM type = oBeam.getGenericType();
    String sType = "None";
    if (type != null)
      sType = type.getKey();

    importIfcBeam( stepModel.getUniqueID(oBeam), dArea, dVolume, dSectionArea, sType );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportBeam:"+e);
    }
  }

  /**
   * Exports IFC smart factory opening to SAE model.
   *
   * @param oOpening IFC smart factory opening.
   */
  protected void exportOpening(IFCOPENINGELEMENT oOpening) throws Exception
  {
    try 
    {
    // Area
    IFCAREAMEASURE area = oOpening.getCalcOpeningArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);
    importIfcOpening( stepModel.getUniqueID(oOpening), dArea );
    }
    catch(Exception e)
    {
      // The stack trace is printed here before the exception is wrapped, so this exporter is the
      // only one that reports the original trace.
      e.printStackTrace();
      throw new Exception("\nIfc151Interface#exportOpening:"+e);
    }
  }

  protected void exportWindow(IFCWINDOW oWindow)
  {
    // Windows carry no measures here; only the id is imported, and window details come later
    // through getWindowType.
    importIfcWindow( stepModel.getUniqueID(oWindow) );
  }
  protected void exportSpaceBoundary(IFCSPACEBOUNDARY oSpaceBoundary)
  {
	  // The bounded spaces are passed on as the raw IFC vector; the caller resolves them to SAE
	  // objects.
	  IFCSPACE_VECTOR bounds = oSpaceBoundary.getBounds();
    double dArea = 0.0;
 
    IFCAREAMEASURE area = oSpaceBoundary.getCalcBoundarySurfaceArea();
    // A failing area conversion is printed and leaves the area at 0, so one bad measure does not
    // stop the boundary from being imported.
    if (area != null) {
			try {
				dArea = stepToDouble(area);
			} catch (Exception are) {
				are.printStackTrace();
			 }
		}
    // providedBy is always passed empty.
    java.util.Vector providedBy = new java.util.Vector();
    // The physical or virtual flag is read without a null check, so a boundary lacking it throws
    // out of this method.
    boolean isPhysical = oSpaceBoundary.getPhysicalOrVirtual().getBooleanValue();
	  
	  importIfcSpaceBoundary(stepModel.getUniqueID(oSpaceBoundary), dArea, bounds, isPhysical, providedBy);
  }

  protected void exportDoor(IFCDOOR oDoor)
  {
    // As for windows, only the id is imported; door details come from getDoorType.
    importIfcDoor( stepModel.getUniqueID(oDoor) );
  }

  /**
   * Exports IFC smart factory slab to SAE model.
   *
   * @param oSlab IFC smart factory slab.
   */
  protected void exportSlab(IFCFLOOR oSlab) throws Exception
  {
    try 
    {
    // Area
    IFCAREAMEASURE area = oSlab.getCalcFloorArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    // Volume
    IFCVOLUMEMEASURE volume = oSlab.getCalcFloorVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);

    // Name
    IFCMATERIALLAYERSETUSAGE usage = oSlab.getLayerInformation();
    IFCMATERIALLAYERSET set = null;
    if (usage != null)
      set = usage.getForLayerSet();

    STRING name = null;
    if (set != null)
      name = set.getLayerSetName();

    String sType = "None";
    if (name != null)
      sType = name.getStringValue();

    importIfcSlab( stepModel.getUniqueID(oSlab), dArea, dVolume, sType );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportSlab:"+e);
    }

  }

  /**
   * Exports IFC smart factory roof slab to SAE model.
   *
   * @param oRoofSlab IFC smart factory roof slab.
   */
  protected void exportRoof(IFCROOFSLAB oRoofSlab) throws Exception
  {
    try 
    {
    // Area
    IFCAREAMEASURE area = oRoofSlab.getCalcRoofSlabArea();
    double dArea = 0;
    if (area != null)
      dArea = stepToDouble(area);

    // Volume
    IFCVOLUMEMEASURE volume = oRoofSlab.getCalcRoofSlabVolume();
    double dVolume = 0;
    if (volume != null)
      dVolume = stepToDouble(volume);
    // Only area and volume are passed for roof slabs; no type name is read.
    importIfcRoof( stepModel.getUniqueID(oRoofSlab), dArea, dVolume );
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#exportRoof:"+e);
    }

  }
  /**
   * Creates a binary relationship for one of the product coordinate systems (under which
   * the product geometry is created) to it's parent coordinate system (under which the
   * coordinate system origin is placed). We assume here that every product has local
   * placement.
   *
   * @param oProduct product whose placement relation is imported
   */
  protected void exportCoordinateSystemRelation(IFCPRODUCT oProduct)
  {
    IFCLOCALPLACEMENT oLocalPlacement = oProduct.getLocalPlacement();
    // A null PlacementRelTo means the product is placed absolutely, and in that case no relation
    // is created.
    IFCOBJECTWITHPLACEMENTSELECT oPlacementSelect = oLocalPlacement.getPlacementRelTo();
    IFCOBJECT oRefProduct = null;
    // The select value is cast through Object because its static type is not an IFCOBJECT; a
    // referenced entity that is not one throws ClassCastException here.
    if (oPlacementSelect != null)
      oRefProduct = (IFCOBJECT)(Object)oPlacementSelect;
    if (oRefProduct != null)
    {
      String sId = stepModel.getUniqueID(oProduct);
      String sRefId = stepModel.getUniqueID(oRefProduct);
      // Argument order is parent first, then child: the referenced object's id, then this
      // product's id.
      importIfcCoordinateSystemRelation(sRefId, sId);
    }
  }

  // Step helper functions
  public Point stepToPoint(IFCCARTESIANPOINT point)
  {
    // The first two coordinates are required; a 2D point gets z = 0. Example: (3, 4) becomes
    // Point(3, 4, 0).
    java.util.Vector vLengthMeasures = (java.util.Vector) point.getCoordinates();
    
    double x = stepToDouble((IFCLENGTHMEASURE)vLengthMeasures.elementAt(0));
    double y = stepToDouble((IFCLENGTHMEASURE)vLengthMeasures.elementAt(1));
    double z = 0;
    if (vLengthMeasures.size() > 2)
      z = stepToDouble((IFCLENGTHMEASURE)vLengthMeasures.elementAt(2));
    return new Point(x,y,z);
  }

  public double stepToDouble(IFCLENGTHMEASURE oLengthMeasure)
  {
    double dValue = oLengthMeasure.getValue();
    return dValue;
  }

  public double stepToDouble(IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure) throws Exception
  {
    try
    {
      // A positive length measure wraps a plain length measure, so this overload unwraps it and
      // reuses the length overload.
      IFCLENGTHMEASURE oLengthMeasure = oPositiveLengthMeasure.getValue();
      double dValue = stepToDouble(oLengthMeasure);
      return dValue;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToDouble:"+e);
    }
  }
  public double stepToDouble(IFCNUMERICMEASURE oNumericMeasure) throws Exception
  {
    try
    {
      double dValue = oNumericMeasure.getValue();
      return dValue;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToDouble:"+e);
    }
  }

  public double stepToDouble(IFCAREAMEASURE oAreaMeasure) throws Exception
  {
    try
    {
      double dValue = oAreaMeasure.getValue();
      return dValue;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToDouble:"+e);
    }
  }

  public double stepToDouble(IFCVOLUMEMEASURE oVolumeMeasure) throws Exception
  {
    try
    {
      double dValue = oVolumeMeasure.getValue();
      return dValue;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToDouble:"+e);
    }
  }

  public Vector stepToProfile(IFCRECTANGLEPROFILEDEF oRectangle) throws Exception
  {
    try
    {
      IFCPOSITIVELENGTHMEASURE xMeasure = oRectangle.getXDim();
      IFCPOSITIVELENGTHMEASURE yMeasure = oRectangle.getYDim();
      double x = stepToDouble(xMeasure);
      double y = stepToDouble(yMeasure);

      // The rectangle is returned as a closed polyline starting at its local origin, with the
      // first point repeated at the end. Example: XDim 2, YDim 1 gives (0,0), (2,0), (2,1), (0,1),
      // (0,0).
      Vector vPoints = new Vector();
      Point point1 = new Point(0,0,0);
      Point point2 = new Point(x,0,0);
      Point point3 = new Point(x,y,0);
      Point point4 = new Point(0,y,0);
      Point point5 = new Point(0,0,0);
      vPoints.add(point1);
      vPoints.add(point2);
      vPoints.add(point3);
      vPoints.add(point4);
      vPoints.add(point5);
      return vPoints;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToProfile:"+e);
    }
  }

  public TransformationMatrix stepToCoordinateSystem(IFCAXIS2PLACEMENT oAxis2Placement)
  {
    // Dispatches on the runtime type of the select; any placement that is neither 2D nor 3D yields
    // null, which callers must handle.
    java.lang.Object value = oAxis2Placement;
    if (value instanceof IFCAXIS2PLACEMENT2D)
      return stepToCoordinateSystem((IFCAXIS2PLACEMENT2D)value);
    else if (value instanceof IFCAXIS2PLACEMENT3D)
      return stepToCoordinateSystem((IFCAXIS2PLACEMENT3D)value);
    return null;
  };

  public TransformationMatrix stepToCoordinateSystem(IFCAXIS2PLACEMENT2D oAxis2Placement2D)
  {
    IFCDIRECTION oXAxis = oAxis2Placement2D.getRefDirection();
    IFCCARTESIANPOINT oLocation = oAxis2Placement2D.getLocation();
    Point oOrigin = stepToPoint(oLocation);
    double[] dXDir = new double[3];
    // A missing RefDirection means the default x axis (1, 0, 0); a two-component direction gets z
    // = 0.
    if (oXAxis != null)
    {
      REAL_VECTOR vDirections = oXAxis.getDirectionRatios();
      REAL xX = (REAL)vDirections.elementAt(0);
      REAL xY = (REAL)vDirections.elementAt(1);
      REAL xZ = null;
      if (vDirections.size() > 2)
        xZ = (REAL)vDirections.elementAt(2);
      dXDir[0] = xX.getValue();
      dXDir[1] = xY.getValue();
      if (vDirections.size() > 2)
        dXDir[2] = xZ.getValue();
      else
        dXDir[2] = 0.0;
    }
    else
    {
      dXDir[0] = 1;
      dXDir[1] = 0;
      dXDir[2] = 0;
    }
    // The 2D placement has only an x direction, so the rotation is built from that alone, with
    // unit scale and the location as origin.
    RotationMatrix rMatrix = new RotationMatrix(dXDir);
    TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0);
    return tMatrix;
  };

  public TransformationMatrix stepToCoordinateSystem(IFCAXIS2PLACEMENT3D oAxis2Placement3D)
  {
    IFCDIRECTION oXAxis = oAxis2Placement3D.getRefDirection();
    IFCDIRECTION oZAxis = oAxis2Placement3D.getAxis();
    IFCCARTESIANPOINT oLocation = oAxis2Placement3D.getLocation();
    Point oOrigin = stepToPoint(oLocation);
    double[] dXDir = new double[3];
    double[] dZDir = new double[3];
    // Defaults follow the 3D placement rules: x is (1, 0, 0) and z is (0, 0, 1) when the attribute
    // is absent.
    if (oXAxis != null)
    {
      REAL_VECTOR vXDirections = oXAxis.getDirectionRatios();
      REAL xX = (REAL)vXDirections.elementAt(0);
      REAL xY = (REAL)vXDirections.elementAt(1);
      REAL xZ = null;
      if (vXDirections.size() > 2)
        xZ = (REAL)vXDirections.elementAt(2);
      dXDir[0] = xX.getValue();
      dXDir[1] = xY.getValue();
      if (vXDirections.size() > 2)
        dXDir[2] = xZ.getValue();
      else
        dXDir[2] = 0.0;
    }
    else
    {
      dXDir[0] = 1;
      dXDir[1] = 0;
      dXDir[2] = 0;
    }
    if (oZAxis != null)
    {
      REAL_VECTOR vZDirections = oZAxis.getDirectionRatios();
      REAL zX = (REAL)vZDirections.elementAt(0);
      REAL zY = (REAL)vZDirections.elementAt(1);
      REAL zZ = null;
      if (vZDirections.size() > 2)
        zZ = (REAL)vZDirections.elementAt(2);
      dZDir[0] = zX.getValue();
      dZDir[1] = zY.getValue();
      if(vZDirections.size() > 2)
        dZDir[2] = zZ.getValue();
      else
        dZDir[2] = 1.0;
    }
    else
    {
      dZDir[0] = 0;
      dZDir[1] = 0;
      dZDir[2] = 1;
    }
    javax.vecmath.Vector3d y = new javax.vecmath.Vector3d();
    javax.vecmath.Vector3d x = new javax.vecmath.Vector3d(dXDir[0],dXDir[1],dXDir[2]);
    javax.vecmath.Vector3d z = new javax.vecmath.Vector3d(dZDir[0],dZDir[1],dZDir[2]);
    javax.vecmath.Vector3d trans = new javax.vecmath.Vector3d(oOrigin.x,oOrigin.y,oOrigin.z);      
    // y = z × x is taken before normalization; only its direction matters because it is normalized
    // next. x is used as given, so the three columns form a pure rotation only when RefDirection
    // is perpendicular to Axis.
    y.cross(z,x);
    x.normalize();
    y.normalize();
    z.normalize();    
    // The axes are laid out as columns of a row-major 4x4 matrix with a homogeneous last row.
    // Example: the default axes produce the identity rotation.
    double[] base={ x.x, y.x, z.x, 0.0, 
                    x.y, y.y, z.y, 0.0,
                    x.z, y.z, z.z, 0.0,
                    0.0, 0.0, 0.0, 1.0 };  
    
    TransformationMatrix t = new TransformationMatrix(base);
    // The placement location becomes the translation, so the matrix maps local coordinates into
    // the parent frame.
    t.setTranslation(trans);    
           
    
    RotationMatrix rMatrix = new RotationMatrix(dXDir, dZDir);
    TransformationMatrix tMatrix = new TransformationMatrix(rMatrix, oOrigin, 1.0);
	
	// The matrix built from the explicit axes is the one returned.
	tMatrix = t;
    return tMatrix;
  };

  public BoundingBox stepToBoundingBox(IFCBOUNDINGBOX oBoundingBox) throws Exception
  {
    try
    {
      IFCCARTESIANPOINT oCaterianPoint = oBoundingBox.getCorner();
      Point oCorner = stepToPoint(oCaterianPoint);
      IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = oBoundingBox.getXDim();
      IFCLENGTHMEASURE oLengthMeasure = oPositiveLengthMeasure.getValue();
      double x = stepToDouble(oLengthMeasure);
      oPositiveLengthMeasure = oBoundingBox.getYDim();
      oLengthMeasure = oPositiveLengthMeasure.getValue();
      double y = stepToDouble(oLengthMeasure);
      oPositiveLengthMeasure = oBoundingBox.getZDim();
      oLengthMeasure = oPositiveLengthMeasure.getValue();
      double z = stepToDouble(oLengthMeasure);
      BoundingBox oBox = new BoundingBox(null);    
      // IFC gives the minimum corner, but the SAE box location is moved to the centre of its
      // footprint in x and y while z stays at the bottom. Example: corner (0,0,0) with dimensions
      // 4, 2, 3 gives location (2, 1, 0); toStepBoundingBox applies the reverse shift.
      oCorner.x += x / 2.0;
      oCorner.y += y / 2.0;
      oBox.setLocation(oCorner);
      oBox.x.setValue(x, true);
      oBox.y.setValue(y, true);
      oBox.z.setValue(z, true);
      return oBox;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToBoundingBox:"+e);
    }
  }

  @Override
  public TransformationMatrix getCoordinateSystem(String sId) throws Exception
  {
    try
    {
      // An unknown id yields null instead of an exception, while an id that maps to a non-product
      // throws ClassCastException, which is wrapped below.
      if (!stepModel.getIdToInstances().containsKey(sId))
        return null;
      IFCPRODUCT oProduct = (IFCPRODUCT)stepModel.getIdToInstances().get(sId);
      IFCLOCALPLACEMENT oLocalPlacement = oProduct.getLocalPlacement();
      IFCAXIS2PLACEMENT oAxis2Placement = (IFCAXIS2PLACEMENT)oLocalPlacement.getRelativePlacement();
      IFCPLACEMENT oPlacement = (IFCPLACEMENT)(Object)oAxis2Placement;
      TransformationMatrix tMatrix = null;
      // The relative placement is treated as 3D when its class is IFCAXIS2PLACEMENT3D or a
      // subclass, and as 2D otherwise; both casts go through Object because the select type is not
      // statically related to them.
      if (IFCAXIS2PLACEMENT3D.class.isAssignableFrom(((Object)oPlacement).getClass()))
        tMatrix = stepToCoordinateSystem((IFCAXIS2PLACEMENT3D)(Object)oPlacement);
      else
        tMatrix = stepToCoordinateSystem((IFCAXIS2PLACEMENT2D)(Object)oPlacement);
      return tMatrix;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#stepToCoordinateSystem"+e);
    }
  }

  // Window
  public SWindowType getWindowType(String sId) throws Exception
  {
    // Returns null when the id is unknown, the window has no extended properties, or no set is
    // named Pset_WindowType; the first matching set wins and the rest are ignored.
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCWINDOW oWindow = (IFCWINDOW)stepModel.getIdToInstances().get(sId);
      IFCPROPERTYSET_VECTOR setVec = oWindow.getExtendedProperties();
      if (setVec != null)
      {
        Enumeration enu = setVec.elements();
        while (enu.hasMoreElements())
        {
          IFCPROPERTYSET pset = (IFCPROPERTYSET)enu.nextElement();
          STRING psetDescriptor = pset.getDescriptor();
          String sPsetDescriptor = psetDescriptor.getStringValue();
          if (sPsetDescriptor.equalsIgnoreCase("Pset_WindowType"))
          {
            IFCPROPERTY_VECTOR propertyVec = pset.getHasProperties();
            Enumeration enu2 = propertyVec.elements();
            // Windowtype parser
            String sType = "None";
            double dFrameDepth = 0;
            double dFrameWidth = 0;
            double dSashDepth = 0;
            double dSashWidth = 0;
            double dType = 0.0;
            while (enu2.hasMoreElements())
            {
              // Every property in the set is cast to IFCSIMPLEPROPERTY, so a property of another
              // kind throws ClassCastException out of this method.
              IFCSIMPLEPROPERTY property = (IFCSIMPLEPROPERTY)enu2.nextElement();
              STRING descriptor = property.getDescriptor();
              String sDescriptor = descriptor.getStringValue();
              IFCMEASUREVALUE value = property.getValueComponent();
              if (sDescriptor.equalsIgnoreCase("TypeDescriptor"))
              {
                IFCDESCRIPTIVEMEASURE measure = (IFCDESCRIPTIVEMEASURE)(Object)value;
                sType = measure.getValue();
              }
              else if (sDescriptor.equalsIgnoreCase("'FrameWidth'"))
              {
                IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)(Object)value;
                dFrameWidth = stepToDouble(oPositiveLengthMeasure);
              }
              else if (sDescriptor.equalsIgnoreCase("'FrameDepth'"))
              {
                IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)(Object)value;
                dFrameDepth = stepToDouble(oPositiveLengthMeasure);
              }
              else if (sDescriptor.equalsIgnoreCase("'SashWidth'"))
              {
                IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)(Object)value;
                dSashWidth = stepToDouble(oPositiveLengthMeasure);
              }
              else if (sDescriptor.equalsIgnoreCase("'SashDepth'"))
              {
                IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)(Object)value;
                dSashDepth = stepToDouble(oPositiveLengthMeasure);
              }
              else if (sDescriptor.equalsIgnoreCase("'OperatingType'"))
              {
                java.lang.Object oObj = value;
                // OperatingType may be stored as a positive length or as a numeric measure; any
                // other value type leaves dType at 0.
                if (IFCPOSITIVELENGTHMEASURE.class.isAssignableFrom(oObj.getClass()))
                {
                  IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)oObj;
                  dType = stepToDouble(oPositiveLengthMeasure);
                }
                else if (IFCNUMERICMEASURE.class.isAssignableFrom(oObj.getClass()))
                {
                  IFCNUMERICMEASURE oNumericMeasure = (IFCNUMERICMEASURE)oObj;
                  dType = stepToDouble(oNumericMeasure);
                }
              }
            }
            // Only the type descriptor ends up in the result; it is "None" when the set has no
            // TypeDescriptor property.
            SWindowType oType = new SWindowType();
            oType.code.setValue(sType, true);
            return oType;
          }
        }
      }
    }
    return null;
  }

  // Door
  public SDoorType getDoorType(String sId) throws Exception
  {
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCDOOR oDoor = (IFCDOOR)stepModel.getIdToInstances().get(sId);
      IFCPROPERTYSET_VECTOR setVec = oDoor.getExtendedProperties();
      if (setVec != null)
      {
        Enumeration enu = setVec.elements();
        while (enu.hasMoreElements())
        {
          IFCPROPERTYSET pset = (IFCPROPERTYSET)enu.nextElement();
          STRING psetDescriptor = pset.getDescriptor();
          String sPsetDescriptor = psetDescriptor.getStringValue();
          // Same lookup rules as getWindowType: first set named Pset_DoorType (case-insensitive),
          // otherwise null.
          if (sPsetDescriptor.equalsIgnoreCase("Pset_DoorType"))
          {
            IFCPROPERTY_VECTOR propertyVec = pset.getHasProperties();
            Enumeration enu2 = propertyVec.elements();
            // Doortype parser
            String sType = "None";
            double dFrameDepth = 0;
            double dFrameWidth = 0;
            boolean bHingle = true;
            boolean bSwing = true;
            while (enu2.hasMoreElements())
            {
              IFCSIMPLEPROPERTY property = (IFCSIMPLEPROPERTY)enu2.nextElement();
              STRING descriptor = property.getDescriptor();
              String sDescriptor = descriptor.getStringValue();
              IFCMEASUREVALUE value = property.getValueComponent();
              if (sDescriptor.equalsIgnoreCase("TypeDescriptor"))
              {
                IFCDESCRIPTIVEMEASURE measure = (IFCDESCRIPTIVEMEASURE)(Object)value;
                sType = measure.getValue();
              }
              else if (sDescriptor.equalsIgnoreCase("'FrameWidth'"))
              {
                IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)(Object)value;
                dFrameWidth = stepToDouble(oPositiveLengthMeasure);
              }
              else if (sDescriptor.equalsIgnoreCase("'FrameDepth'"))
              {
                IFCPOSITIVELENGTHMEASURE oPositiveLengthMeasure = (IFCPOSITIVELENGTHMEASURE)(Object)value;
                dFrameDepth = stepToDouble(oPositiveLengthMeasure);
              }
              else if (sDescriptor.equalsIgnoreCase("'HingleAtStart'"))
              {
                IFCDESCRIPTIVEMEASURE oMeasure = (IFCDESCRIPTIVEMEASURE)(Object)value;
                String sTruthValue = oMeasure.getValue();
                // Only the literal quoted FALSE, in any case, turns the flag off; any other text,
                // and a missing property, leave it true.
                if (sTruthValue.equalsIgnoreCase("'FALSE'"))
                  bHingle = false;
                else
                  bHingle = true;
              }
              else if (sDescriptor.equalsIgnoreCase("'SwingToInterior'"))
              {
                IFCDESCRIPTIVEMEASURE oMeasure = (IFCDESCRIPTIVEMEASURE)(Object)value;
                String sTruthValue = oMeasure.getValue();
                if (sTruthValue.equalsIgnoreCase("'FALSE'"))
                  bSwing = false;
                else
                  bSwing = true;
              }
            }
            // As with windows, only the type descriptor is copied into the result.
            SDoorType oType = new SDoorType();
            oType.code.setValue(sType, true);
            return oType;
          }
        }
      }
    }
    return null;
  }

  public Vector getShapeRepresentations(String sId)
  {
    // Returns null when the id is unknown, the instance is null, or the product has no shape.
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCPRODUCT oProduct = (IFCPRODUCT)stepModel.getIdToInstances().get(sId);
      if (oProduct != null)
      {
        IFCPRODUCTSHAPE oProductShape = oProduct.getProductShape();
        if (oProductShape != null)
        {
          Vector vShapeRepresentations = oProductShape.getShapeRepresentations();
          return vShapeRepresentations;
        }
      }
    }
    return null;
  }

  public IFCGEOMETRICREPRESENTATIONITEM getGeometricRepresentationItem(String sId, Class clazz) throws Exception
  {
    Vector vShapeRepresentations = getShapeRepresentations(sId);
    if (vShapeRepresentations != null)
    {
      // Representations and their items are scanned in stored order, and the first item whose
      // class is clazz or a subclass of it is returned; null when none matches.
      Enumeration enu = vShapeRepresentations.elements();
      while (enu.hasMoreElements())
      {
        IFCSHAPEREPRESENTATION oShapeRepresentation = (IFCSHAPEREPRESENTATION)enu.nextElement();
        Vector vGeometricRepresentationItems = oShapeRepresentation.getItems();
        Enumeration eItems = vGeometricRepresentationItems.elements();
        while (eItems.hasMoreElements())
        {
          IFCGEOMETRICREPRESENTATIONITEM oGeometricRepresentationItem = (IFCGEOMETRICREPRESENTATIONITEM)eItems.nextElement();
          if (clazz.isAssignableFrom(oGeometricRepresentationItem.getClass()))
            return oGeometricRepresentationItem;
        }
      }
    }
    return null;
  }


 /**
   * Imports the first shape of the given class found in the product's
   * shape representations. Only the simplest IFC geometries are supported.
   */
  @Override
  public GEntity getProductShape(String sId,SEntity sentity,Class shapeClass)
  {
    IFCSHAPEREPRESENTATION currentifcshape = null;
    IFCGEOMETRICREPRESENTATIONITEM currentifcitem = null;    


    // Items are scanned in stored order and the first one that both has a supported IFC type and
    // matches the requested shapeClass is converted and returned.
    Vector ifcshapes = getShapeRepresentations(sId);
    if(ifcshapes!=null)
     {
        Enumeration shape_enum = ifcshapes.elements();
        try{
	        while (shape_enum.hasMoreElements())
	        {
	          currentifcshape = (IFCSHAPEREPRESENTATION)shape_enum.nextElement();
	          IFCGEOMETRICREPRESENTATIONITEM_VECTOR ifcrepresentationitems = currentifcshape.getItems();
	          Enumeration ifcrepresentationitems_enum = ifcrepresentationitems.elements();
	          while(ifcrepresentationitems_enum.hasMoreElements())
	           {
	        	   currentifcitem = (IFCGEOMETRICREPRESENTATIONITEM)ifcrepresentationitems_enum.nextElement();
		          // Revolved solids are also delivered as Extrusion, with a curved route; see
		          // getRevolvedExtrusion.
		          if((Object)currentifcitem instanceof IFCATTDRIVENREVOLVEDSOLID && shapeClass == Extrusion.class){
		          	return getRevolvedExtrusion(null,(IFCATTDRIVENREVOLVEDSOLID)(Object)currentifcitem);
		          }
		          if ((Object)currentifcitem instanceof IFCFACETEDBREP && shapeClass == BoundaryRepresentation.class)
			   	   return getBoundaryRepresentation((IFCFACETEDBREP)(Object)currentifcitem);
		          if((Object)currentifcitem instanceof IFCATTDRIVENEXTRUDEDSOLID && shapeClass == Extrusion.class)
		          {
		        	  // Walls take a separate conversion that reorients the profile and route; all
		        	  // other products use the generic extrusion.
		        	  if(sentity instanceof SWall)
		        		  return getWallExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID)(Object)currentifcitem);
		        	  else
		        		  return getExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID)(Object)currentifcitem);
		          }
		          if(currentifcitem instanceof IFCBOUNDINGBOX && shapeClass == BoundingBox.class){
			   	 // A bounding-box item is not converted itself: getBoundingBox(sId) returns the
			   	 // first bounding box found anywhere in the product's representations.
			   	 return getBoundingBox(sId);
	              }	      
	           }
	        }
        }catch (Exception e){e.printStackTrace();}
     }

    return null;
  }

  /**
   * Unlike getProductShape, this converts every supported item regardless of requested class, in
   * representation and item order.
   */
  public GEntity[] getProductShapes(String sId, SEntity sentity) throws Exception
  {
    IFCSHAPEREPRESENTATION currentifcshape;
    IFCGEOMETRICREPRESENTATIONITEM currentifcitem = null;
    int currentshapenum = 0;
    int numshapes = 0;
    
    Vector ifcshapes = getShapeRepresentations(sId);
    Vector saeshapes_v = new Vector();
    
    if(ifcshapes!=null)
    {
        Enumeration shape_enum = ifcshapes.elements();
        try{
	        while (shape_enum.hasMoreElements())
          {
                currentifcshape = (IFCSHAPEREPRESENTATION)shape_enum.nextElement();
                IFCGEOMETRICREPRESENTATIONITEM_VECTOR ifcrepresentationitems = currentifcshape.getItems();
                Enumeration ifcrepresentationitems_enum = ifcrepresentationitems.elements();
                while(ifcrepresentationitems_enum.hasMoreElements())
                {
                       currentifcitem = (IFCGEOMETRICREPRESENTATIONITEM)ifcrepresentationitems_enum.nextElement();

                      if((Object)currentifcitem instanceof IFCATTDRIVENREVOLVEDSOLID){
                	      // A converter that returns null, for example an extrusion without
                	      // segments, still adds a null entry, so callers must allow null elements
                	      // in the result.
                	      saeshapes_v.add(getRevolvedExtrusion(null,(IFCATTDRIVENREVOLVEDSOLID)(Object)currentifcitem));
                	      continue;
                      }
                      if ((Object)currentifcitem instanceof IFCFACETEDBREP){
                  		  saeshapes_v.add(getBoundaryRepresentation((IFCFACETEDBREP)(Object)currentifcitem));
                  		  continue;
              	      }

                      if((Object)currentifcitem instanceof IFCATTDRIVENEXTRUDEDSOLID)
                      {
                	      if(sentity instanceof SWall)
                	    	  saeshapes_v.add(getWallExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID)(Object)currentifcitem));
                	      else
                	    	  saeshapes_v.add(getExtrusion(null, (IFCATTDRIVENEXTRUDEDSOLID)(Object)currentifcitem));
                	      continue;
                      }
                      if(currentifcitem instanceof IFCBOUNDINGBOX)
                      {
                	      // Each bounding-box item adds the result of getBoundingBox(sId), which
                	      // is always the product's first box.
                	      saeshapes_v.add(getBoundingBox(sId));
                      }
                }
            }
          }catch(Exception e){
        	  // On failure the stack trace is printed and the shapes collected before the failure
        	  // are still returned.
        	  e.printStackTrace();
          }
      }    
      
      GEntity[] saeshapes;
      saeshapes = (GEntity[]) saeshapes_v.toArray(new GEntity[saeshapes_v.size()]);
      
    return saeshapes;
  }


  Object getObjectFromSelect(Vector selectVector, Class clazz)
  {
	  // Matches on the exact class only; subclasses of clazz do not match. Returns null when
	  // nothing matches.
	  for(Enumeration enu = selectVector.elements();enu.hasMoreElements();) 
	  {
		  Object value = enu.nextElement();
		  if (value.getClass() == clazz)
			  return value;
	  }
	  return null;
  }

  Point getPoint(IFCCARTESIANPOINT ifcPoint)
  {
	  IFCLENGTHMEASURE_VECTOR vMeasure = ifcPoint.getCoordinates();
	  IFCLENGTHMEASURE x = (IFCLENGTHMEASURE)vMeasure.get(0);
	  IFCLENGTHMEASURE y = (IFCLENGTHMEASURE)vMeasure.get(1);
	  // Same coordinate rule as stepToPoint: a missing third coordinate becomes 0.
	  IFCLENGTHMEASURE z = (vMeasure.size() > 2) ? (IFCLENGTHMEASURE)vMeasure.get(2) : null;
	  Point point = new Point(x.getValue(),y.getValue(), (z != null ? z.getValue() : 0.0));
	  return point;
  }

  /**
   * Flattens a 2D IFC curve into a point list. The sense flag only affects trimmed curves, and
   * unsupported curve types return null.
   */
  Point[] getPointsFromCurve(IFCCURVE curve, boolean sense)
  {
	  Point[] points = null;
	  if ((Object)curve instanceof IFCPOLYLINE)
	  {
		  IFCPOLYLINE pLine = (IFCPOLYLINE)(Object)curve;
		  IFCCARTESIANPOINT_VECTOR vPoints = pLine.getPoints();
		  points = new Point[vPoints.size()];
		  // Polyline points keep only x and y; any z coordinate is dropped and the sense flag is
		  // ignored.
		  for(int i = 0; i < points.length; i++)
		  {
			  IFCCARTESIANPOINT ifcPoint = (IFCCARTESIANPOINT)vPoints.get(i);
			  IFCLENGTHMEASURE_VECTOR vMeasure = ifcPoint.getCoordinates();
			  IFCLENGTHMEASURE x = (IFCLENGTHMEASURE)vMeasure.get(0);
			  IFCLENGTHMEASURE y = (IFCLENGTHMEASURE)vMeasure.get(1);
			  points[i] = new Point(x.getValue(),y.getValue(),0.0);
		  }
		  return points;
	  }
	  else
	  if ((Object)curve instanceof IFCCOMPOSITECURVE)
	  {
		  IFCCOMPOSITECURVE cCurve = (IFCCOMPOSITECURVE)(Object)curve;
		  IFCCOMPOSITECURVESEGMENT_VECTOR segments = cCurve.getSegments();
		  Vector vPoints = new Vector();
		  Point last = null;
		  for(java.util.Enumeration ccEnum = segments.elements(); ccEnum.hasMoreElements();)
		  {
			  IFCCOMPOSITECURVESEGMENT segment = (IFCCOMPOSITECURVESEGMENT)ccEnum.nextElement();
			  IFCCURVE sCurve = segment.getParentCurve();
			  // Each segment is flattened recursively with its own SameSense flag, and
			  // GeomUtils.filterPolyline is applied both per segment and to the joined list.
			  Point pts[] = getPointsFromCurve(sCurve,segment.getSameSense().getBooleanValue());
			  pts = GeomUtils.filterPolyline(pts);
			  vPoints.addAll(Arrays.asList(pts));
		  }
		  Point[] rpts = (Point[])vPoints.toArray(new Point[0]);
		  return GeomUtils.filterPolyline(rpts);
	  }
	  else
	  if ((Object)curve instanceof IFCTRIMMEDCURVE)
	  {
		  IFCTRIMMEDCURVE tCurve = (IFCTRIMMEDCURVE)(Object)curve;
		  IFCCURVE basisCurve = (IFCCURVE)tCurve.getBasisCurve();
		  IFCTRIMMINGSELECT_VECTOR trim1 = tCurve.getTrim1();
		  int ctr;
		  java.lang.Object val = null;
		  // Picks the first trimming value that is a cartesian point; the loop stops right after
		  // it. Trims given only as parameters leave val at the last element, and the cast then
		  // throws; an empty trim leaves val null, and getCoordinates then throws.
		  for(ctr = 0;!(val instanceof IFCCARTESIANPOINT) && ctr < trim1.size();ctr++)
		  {
			IFCTRIMMINGSELECT sel = (IFCTRIMMINGSELECT)trim1.elementAt(ctr);
			val = sel;
		  }
		  IFCCARTESIANPOINT point1 = (IFCCARTESIANPOINT)val;
		  IFCLENGTHMEASURE_VECTOR coordinates1 = point1.getCoordinates();
		  double x1 = ((IFCLENGTHMEASURE)coordinates1.get(0)).getValue();
		  double y1 = ((IFCLENGTHMEASURE)coordinates1.get(1)).getValue();
		  IFCTRIMMINGSELECT_VECTOR trim2 = tCurve.getTrim2();
		  ctr = 0;
		  val = null;
		  for(;!(val instanceof IFCCARTESIANPOINT) && ctr < trim2.size();ctr++)
		  {
			IFCTRIMMINGSELECT sel = (IFCTRIMMINGSELECT)trim2.elementAt(ctr);
			val = sel;
		  }
		  IFCCARTESIANPOINT point2 = (IFCCARTESIANPOINT)val;
		  IFCLENGTHMEASURE_VECTOR coordinates2 = point2.getCoordinates();
		  double x2 = ((IFCLENGTHMEASURE)coordinates2.get(0)).getValue();
		  double y2 = ((IFCLENGTHMEASURE)coordinates2.get(1)).getValue();
		  boolean agreement = tCurve.getSenseAgreement().getBooleanValue();
		  // The effective direction combines the curve's own SenseAgreement with the caller's
		  // sense: it is true when both agree. Example: SenseAgreement true with sense false gives
		  // false, so the endpoints are swapped and the points run from trim2 to trim1.
		  agreement = sense ? agreement : !agreement;
		  if (!agreement)
		  {
			  double t = x1;
			  x1 = x2;
			  x2 = t;
			  t = y1;
			  y1 = y2;
			  y2 = t;
		  }
		  if ((Object)basisCurve instanceof IFCCIRCLE)
		  {
			  IFCCIRCLE circle = (IFCCIRCLE)(Object)basisCurve;
			  double radius = circle.getRadius().getValue().getValue();
			  TransformationMatrix transform = stepToCoordinateSystem(circle.getPosition());
			  Point center = transform.getLocation();
			  // The arc is generated from the second endpoint to the first, using the circle
			  // position's translation as centre and the radius; the position's rotation is not
			  // applied to the points.
			  points = GeomUtils.getCirclePoints(x2, y2, x1, y1, center.x, center.y, radius, true);
			  if (agreement)
			  {
				  // With agreement the array is reversed in place so it starts at the first trim
				  // point; element c swaps with length - c - 1, and for an odd length the middle
				  // element stays. Example: for 5 points, 0 swaps with 4 and 1 with 3.
				  for (int c = 0; c < points.length/2;c++)
				  {
					  Point t = points[c];
					  points[c] = points[points.length - c - 1];
					  points[points.length - c - 1] = t;
				  }
			  }
		  }
		  else
		  if ((Object)basisCurve instanceof IFCLINE)
		  {
			  points = new Point[2];
			  // Only the trimming points are used; the line direction is not taken into account.
			  points[0] = new Point(x1,y1,0.0);
			  points[1] = new Point(x2,y2,0.0);
		  }
		  return points;		  
	  }
	  // Reached only for curve types other than polyline, composite or trimmed, and then points is
	  // still null.
	  return points;
	  
  }
  
  public BoundaryRepresentation getBoundaryRepresentation(IFCFACETEDBREP ifcbrep) throws Exception
  {
	  IFCCLOSEDSHELL ifcoutershell;
	  IFCFACE_VECTOR ifcfaceset;
	  IFCFACE ifcface;
	  IFCFACEBOUND_VECTOR facebounds;
	  IFCFACEBOUND ifcfacebound;
	  IFCPOLYLOOP ifcpolyloop;
	  IFCCARTESIANPOINT_VECTOR polypoints;
	  // Builds one polygon per face from that face's first bound only, returning null for a null
	  // brep.
	  BoundaryRepresentation brep = new BoundaryRepresentation(null);

	  if (ifcbrep!=null)
	  {
		  Enumeration ifcfaceset_enum;
	      ifcoutershell = (IFCCLOSEDSHELL)ifcbrep.getOuter();
		  ifcfaceset = (IFCFACE_VECTOR)ifcoutershell.getCfsFaces();
		  ifcfaceset_enum = ifcfaceset.elements();
		  Enumeration polypoints_enum;
		  ArrayList pointList = new ArrayList();
		  ArrayList stripList = new ArrayList();
		  ArrayList contourList = new ArrayList();
	
	      while(ifcfaceset_enum.hasMoreElements())
	        {
	          ifcface = (IFCFACE)ifcfaceset_enum.nextElement();
	          facebounds = ifcface.getBounds();
	          Enumeration facebound_enum = facebounds.elements();
	          // Only the first bound of each face is read, so any further bounds, such as holes,
	          // are dropped; a face with no bounds throws NoSuchElementException.
	          ifcfacebound = (IFCFACEBOUND)facebound_enum.nextElement();
	          ifcpolyloop = (IFCPOLYLOOP)ifcfacebound.getBound();
	          polypoints = (IFCCARTESIANPOINT_VECTOR)ifcpolyloop.getPolygon();
	          polypoints_enum = polypoints.elements();
	          int numPoints = 0;
	          while(polypoints_enum.hasMoreElements())
	          {
	        	  pointList.add(stepToPoint((IFCCARTESIANPOINT)polypoints_enum.nextElement()));
	        	  numPoints++;
	          }
	          // pointList holds all faces' points back to back, stripList holds each face's point
	          // count, and contourList holds 1 contour per face. Example: a triangle then a quad
	          // give 7 points, strips [3, 4] and contours [1, 1].
	          stripList.add(new Integer(numPoints));
	          contourList.add(new Integer(1));
	          // setPolygons is called again after every face with the growing lists, so the last
	          // call carries all faces; an empty face set leaves the brep without polygons.
	          brep.setPolygons(pointList,stripList,contourList);
	        }
		  return brep;
	  }
	  return null;
  }

  /**
   * Scratch vector shared by every getRevolvedExtrusion call on this instance.
   */
  Vector3d temp = new Vector3d();

  /**
   * Fills the given Extrusion, or a new one when null, from the first segment of the solid, and
   * returns null when the solid has no segments.
   */
  public Extrusion getExtrusion(Extrusion extrusion, IFCATTDRIVENEXTRUDEDSOLID item)
  {
	  if(extrusion == null){
	      extrusion = new Extrusion(null);
	   }

	  IFCATTDRIVENEXTRUDEDSEGMENT_VECTOR segments = item.getSegments();
	  if(segments!=null)
	  {
	      // Only the first segment is used
	      Enumeration enu = segments.elements();
	      // Only the first segment is read; an empty segment vector throws NoSuchElementException
	      // here.
	      IFCATTDRIVENEXTRUDEDSEGMENT segment = (IFCATTDRIVENEXTRUDEDSEGMENT)enu.nextElement();

	      if(segment!=null)
	      {
	          IFCAXIS2PLACEMENT3D pos =
	           (IFCAXIS2PLACEMENT3D)segment.getPosition();
	          // The placement matrix is copied into a new TransformationMatrix before it is stored
	          // on the extrusion.
	          TransformationMatrix spos = new TransformationMatrix(stepToCoordinateSystem(pos));        

	          extrusion.setTransformation(spos);
                       
	          Point sweepdir[] = new Point[2];
	          sweepdir[0] = new Point(0.0,0.0,0.0);
	          // The route is a straight line from the local origin along local +z, as long as the
	          // segment depth. Example: depth 3 gives the route (0,0,0) to (0,0,3).
	          sweepdir[1] = new Point(0.0, 0.0, segment.getDepth().getValue().getValue());    
	  
	          Point basePoint = new Point(0.0,0.0,0.0);
	          Point opPoint = new Point(0.0,0.0,segment.getDepth().getValue().getValue());

	          IFCATTDRIVENPROFILEDEF profile = (IFCATTDRIVENPROFILEDEF)segment.getProfileDef();
	          
	          // getProfileDef sets extrusion.profile only for arbitrary, circle and rectangle
	          // profiles; other profile types leave it unset.
	          getProfileDef(extrusion, profile);
        
	          extrusion.route.setValue(sweepdir,true);
	          if ((Object)item instanceof IFCATTDRIVENCLIPPEDEXTRUDEDSOLID)
	          {
	      		// Each clipping half-space is added to the model and related to this extrusion
	      		// with Cuts, so the cut is recorded as a relation, not applied to the geometry
	      		// here.
	      		Halfspace[] hs = getHalfspaces(((IFCATTDRIVENCLIPPEDEXTRUDEDSOLID)(Object)item).getClippingHalfSpaces());
	      		for(int i=0; i<hs.length; i++) {
				getModel().add(hs[i]);
				hs[i].relate(Cuts.class, extrusion);
			}
		}
	          return extrusion;
	      }
	  }

	  return null;
  }

  public Extrusion getRevolvedExtrusion(Extrusion extrusion, IFCATTDRIVENREVOLVEDSOLID item) throws Exception
  {
	  if(extrusion == null){
		  extrusion = new Extrusion(null);
	   }

	  IFCATTDRIVENREVOLVEDSEGMENT_VECTOR segments = item.getSegments();
	  item.getPath();
	  if(segments!=null)
	  {
	      Enumeration enu = segments.elements();
	      IFCATTDRIVENREVOLVEDSEGMENT segment = (IFCATTDRIVENREVOLVEDSEGMENT)enu.nextElement();
	      if(segment!=null)
	      {
	        	IFCAXIS2PLACEMENT3D pos =
	       				(IFCAXIS2PLACEMENT3D)segment.getPosition();

	        	TransformationMatrix spos = stepToCoordinateSystem(pos);
	      
	        	IFCPLANEANGLEMEASURE startangle = segment.getStartAngle();
	        	IFCPLANEANGLEMEASURE sweepangle = segment.getAngle();        
	      		
	        	IFCAXIS1PLACEMENT ifcrotationaxis = segment.getAxis();
	        	IFCCARTESIANPOINT ifcpivot = ifcrotationaxis.getLocation();        
	        	Point pivot = stepToPoint(ifcpivot);
	        	// Start and sweep angles are read through a REAL cast, so the measures are
	        	// expected to be REAL instances.
	        	REAL sa = (REAL)startangle;
	        	REAL ea = (REAL)sweepangle;
	        	double revangle = ea.getValue();                
	        	// The sweep is sampled into flatness steps, which gives flatness + 1 route points
	        	// so that both the start and the end angle are included.
	        	int flatness = 20;
	        	double stepincrement = revangle/flatness;
	        
	        	Point sweepcurve[] = new Point[flatness+1];
	        	double angle = (double)sa.getValue();
	        	temp.set(pivot.x,pivot.y,0.0);
	        	// The radius is the distance of the pivot from the local origin in the xy plane;
	        	// the pivot's z is ignored.
	        	double radius =  temp.length();

	        	Point pt;
	        	pivot = stepToPoint(ifcpivot);
	        	getUnitAssignments();

	        	// angles given in degrees are converted to radians
	        	if(solidAngleUnit == DEG){
	        		// solidAngleUnit starts as DEG, so angles are converted from degrees unless
	        		// something sets it to another value before this point.
	        		angle = Math.toRadians(angle);
	        		stepincrement = Math.toRadians(stepincrement);
	        	}

	        	for(int pts=0;pts<flatness+1;pts++){
	        		pt = new Point();
	        		double ang = angle + stepincrement*pts ;
	        		// Route points lie in the local yz plane, offset by the pivot's x on z and its
	        		// y on y. Example: pivot (1, 0), radius 1, start 0, sweep 90 degrees: the
	        		// first point has z = 1, y = 1 and the last has z = 2, y = 0, with a 4.5
	        		// degree step between points.
	        		pt.z = radius * Math.sin(ang) + pivot.x;
	        		pt.y = radius * Math.cos(ang) + pivot.y;
	        		sweepcurve[pts] = pt;
	        	}

		        extrusion.setTransformation(spos);
		        extrusion.route.setValue(sweepcurve,true);
        	
		        IFCATTDRIVENPROFILEDEF profile = (IFCATTDRIVENPROFILEDEF)segment.getProfileDef();
		        getProfileDef(extrusion, profile);
	            // Clipping half-spaces are handled as in getExtrusion: added to the model and
	            // related by Cuts.
	            if ((Object)item instanceof IFCATTDRIVENCLIPPEDREVOLVEDSOLID)
	            {
	    				IFCHALFSPACESOLID_VECTOR halfspaceVector = ((IFCATTDRIVENCLIPPEDREVOLVEDSOLID)(Object)item).getClippingHalfSpaces();
	    				Halfspace[] halfspaces = getHalfspaces(halfspaceVector);
	    				for (int i=0;i<halfspaces.length;i++) {
						getModel().add(halfspaces[i]);
						halfspaces[i].relate(Cuts.class, extrusion); 
	    				}
	    			
	            }		        
		        return extrusion;
	      }
	  }

	  return null;
  }

  /**
   * Wall variant of getExtrusion: reads only the first segment, supports arbitrary and rectangle
   * profiles, and maps the profile and route into a frame suited to walls.
   */
  public Extrusion getWallExtrusion(Extrusion extrusion, IFCATTDRIVENEXTRUDEDSOLID item)
  {
	 
	  if(extrusion == null){
	      extrusion = new Extrusion(null);
	    }
	
	  IFCATTDRIVENEXTRUDEDSEGMENT_VECTOR segments = item.getSegments();
	  if(segments!=null)
	  {
	      Enumeration enu = segments.elements();
	      IFCATTDRIVENEXTRUDEDSEGMENT segment = (IFCATTDRIVENEXTRUDEDSEGMENT)enu.nextElement();
          if(segment!=null)
	      {
              IFCAXIS2PLACEMENT3D pos =
               (IFCAXIS2PLACEMENT3D)segment.getPosition();
              // Unlike getExtrusion, the placement matrix is not copied; spos is modified in place
              // below.
              TransformationMatrix spos = stepToCoordinateSystem(pos);        
            
              // handle arbitrary profile definitions
              IFCATTDRIVENPROFILEDEF profile = (IFCATTDRIVENPROFILEDEF)segment.getProfileDef();
              if((Object)profile instanceof IFCARBITRARYPROFILEDEF)
              {
            	  
            	  // sweep direction and distance
            	  double y = segment.getDepth().getValue().getValue();
            
            	  //setup coordinate system change matrix
            	  double matrixbase[] =
				            {	0.0, 0.0, 1.0, 0.0,
				            	1.0, 0.0, 0.0, 0.0,
				            	0.0, 1.0, 0.0, 0.0,
				            	0.0, 0.0, 0.0, 1.0
				            };
            	  
            	  // matrixbase, with rows (0,0,1), (1,0,0), (0,1,0), cyclically permutes the axes.
            	  // The profile and route are moved by this matrix while spos is multiplied by its
            	  // inverse, which changes the local axes the Extrusion stores but keeps the
            	  // object's translation.
            	  TransformationMatrix planetransform = new TransformationMatrix(matrixbase);
            	  TransformationMatrix coordinatesystemchangematrix =  new TransformationMatrix(planetransform);
            	  coordinatesystemchangematrix.invert();
            	  
            	  //change the coordinatesytem while keeping the translation of the object
            	  spos.mul(coordinatesystemchangematrix);
            	  
                  
                  // sweep route                  
            	  Point sweepdir[] = new Point[2];
            	  sweepdir[0] = new Point(0.0,0.0,0.0);
            	  // The route is first laid along local y with the segment depth, then moved by
            	  // the same permutation as the profile points.
            	  sweepdir[1] = new Point(0.0, y, 0.0);       
            	  planetransform.transform(sweepdir[1]);
            	  
        	
        	          
                  // process profile definition
                  IFCARBITRARYPROFILEDEF aProfile = (IFCARBITRARYPROFILEDEF)(Object)profile;
                  IFCBOUNDEDCURVE curve = (IFCBOUNDEDCURVE)aProfile.getCurveForSurface();
                  // Profile points come from the outer curve with forward sense; when the curve
                  // type is unsupported, the points are null and the route, transformation and
                  // profile are all left unset.
                  Point[] profilePoints = getPointsFromCurve(curve,true);
        
        
                  // pass to extrusion entity
                  if(profilePoints != null)
                  {
                      GeomUtils.transform(profilePoints, planetransform);
                      extrusion.route.setValue(sweepdir,true);                  
                      extrusion.setTransformation(spos);
                      extrusion.profile.setValue(profilePoints,true);
                  }
        
              }
                else if((Object)profile instanceof IFCRECTANGLEPROFILEDEF){
    	            Point sweepdir[] = new Point[2];
            	  	IFCRECTANGLEPROFILEDEF rProfile = (IFCRECTANGLEPROFILEDEF)(Object)profile;
                    
                    TransformationMatrix profiletransform = stepToCoordinateSystem(rProfile.getPosition());
    	            
    	            // In the wall frame the rectangle spans the segment depth on x and XDim on y,
    	            // and YDim becomes the sweep length along z. Example: XDim 0.2, YDim 3, depth
    	            // 2.5 give a 2.5 by 0.2 profile swept 3 along z.
    	            double x = rProfile.getXDim().getValue().getValue();
    	            double y = rProfile.getYDim().getValue().getValue();    	           

    	            double z = segment.getDepth().getValue().getValue();
    	            Point profilepoints[] = new Point[5];
    	            profilepoints[0] = new Point (0.0,0.0,0.0);
    	            profilepoints[1] = new Point (z,0.0,0.0);
    	            profilepoints[2] = new Point (z,x,0.0);
    	            profilepoints[3] = new Point (0.0,x,0.0);
    	            profilepoints[4] = new Point (0.0,0.0,0.0);
    	            // A zero YDim is replaced by 1 so the sweep never has zero length.
    	            if(y==0.0)
    	            	y=1.0;
    	            
    	            
    	            sweepdir[0] = new Point(0.0,0.0,0.0);
    	            sweepdir[1] = new Point(0.0, 0.0, y);        
    	            
                    //setup coordinate system change matrix
              	  double matrixbase[] =
              	  {	0.0, 0.0, 1.0, 0.0,
              	   	1.0, 0.0, 0.0, 0.0,
              	   	0.0, 1.0, 0.0, 0.0,
              	   	0.0, 0.0, 0.0, 1.0
              	  };
              	
              	  TransformationMatrix planetransform = new TransformationMatrix(matrixbase);
              	  TransformationMatrix coordinatesystemchangematrix =  new TransformationMatrix(planetransform);
              	  coordinatesystemchangematrix.invert();
    	            
    	            //change the coordinatesytem while keeping the translation of the object
    	            spos.mul(profiletransform);
    	            spos.mul(coordinatesystemchangematrix);
    	            
    	            extrusion.setTransformation(spos);
    	            extrusion.route.setValue(sweepdir,true);                  
	                extrusion.profile.setValue(profilepoints, true);        			
                }
                // Clipping is applied for any profile type, even when neither profile branch
                // filled the extrusion.
                if((Object)item instanceof IFCATTDRIVENCLIPPEDEXTRUDEDSOLID){
            		Halfspace[] hs = getHalfspaces(((IFCATTDRIVENCLIPPEDEXTRUDEDSOLID)(Object)item).getClippingHalfSpaces());
            		for(int i=0; i<hs.length; i++) {
				getModel().add(hs[i]);
				hs[i].relate(Cuts.class, extrusion);
			}
            	}	
                return extrusion;
       }
	  }
	  
	  return null;
  }
  /**
   * Writes extrusion.profile for the three supported profile types, each placed by the profile's
   * 2D position; any other type leaves the profile untouched.
   */
  private void getProfileDef(Extrusion extrusion, IFCATTDRIVENPROFILEDEF profile)
  {
	  	if ((Object)profile instanceof IFCARBITRARYPROFILEDEF)
        {
			IFCARBITRARYPROFILEDEF aProfile = (IFCARBITRARYPROFILEDEF)(Object)profile;
			IFCAXIS2PLACEMENT2D ppos = aProfile.getPosition();
			TransformationMatrix transform = new TransformationMatrix();
			// A missing position falls back to the identity transform built above.
			if (ppos != null)
				transform = stepToCoordinateSystem(ppos);
			IFCBOUNDEDCURVE curve = (IFCBOUNDEDCURVE)aProfile.getCurveForSurface();
			Point[] profilePoints = getPointsFromCurve(curve,true);
			if (profilePoints != null)
			{
				GeomUtils.transform(profilePoints, transform);
				extrusion.profile.setValue(profilePoints,true);
			}
        }
	  	else 
	    if ((Object)profile instanceof IFCCIRCLEPROFILEDEF)
	    {
	     	IFCCIRCLEPROFILEDEF aProfile = (IFCCIRCLEPROFILEDEF)(Object)profile;
	    	IFCAXIS2PLACEMENT2D ppos = aProfile.getPosition();
	    	double radius = aProfile.getRadius().getValue().getValue();
	    	TransformationMatrix transform = new TransformationMatrix();
	    	if (ppos != null)
				transform = stepToCoordinateSystem(ppos);
	    	// Only the position's translation is used as the circle centre; its rotation has no
	    	// effect on the points.
	    	Point center = transform.getLocation();
	    	Point[] points1 = GeomUtils.getCirclePoints(center.x - radius, center.y - radius, center.x + radius, center.y + radius, center.x, center.y, radius, false);
	    	Point[] points2 = GeomUtils.getCirclePoints(center.x + radius, center.y + radius, center.x - radius, center.y - radius, center.x, center.y, radius, false);
	    	// The result is points1 followed by points2, two GeomUtils.getCirclePoints runs with
	    	// start and end swapped, copied back to back.
	    	Point[] points = new Point[points1.length + points2.length];
	    	for (int i = 0; i < points1.length; i++)
	    		points[i] = points1[i];
	    	for (int i = points1.length; i < points2.length + points1.length; i++)
	    		points[i] = points2[i - points1.length];
	    	extrusion.profile.setValue(points, true);
	    }
	    else
    	if ((Object)profile instanceof IFCRECTANGLEPROFILEDEF)
        {
    		
    		IFCRECTANGLEPROFILEDEF rProfile = (IFCRECTANGLEPROFILEDEF)(Object)profile;
	    	TransformationMatrix transform = stepToCoordinateSystem(rProfile.getPosition());
    		double x = rProfile.getXDim().getValue().getValue();
    		double y = rProfile.getYDim().getValue().getValue();    		
    		Point[] profilePoints = new Point[5];
    		// The rectangle is built with its corner at the local origin and then moved point by
    		// point through the profile position.
    		profilePoints[0] = new Point (0.0,0.0,0.0);
    		profilePoints[1] = new Point (x,0.0,0.0);
    		profilePoints[2] = new Point (x,y,0.0);
    		profilePoints[3] = new Point (0.0,y,0.0);
    		profilePoints[4] = new Point (0.0,0.0,0.0);
    		for(int i = 0; i < profilePoints.length; i++)
	    	{
	    		transform.transform(profilePoints[i]);
	    	}
        	extrusion.profile.setValue(profilePoints,true);
        }
 
  }
  /**
   * Converts each IFC half-space solid into a Halfspace, or into a BoundedHalfspace when the base
   * surface is a curve-bounded plane; the result keeps input order and length.
   */
  public Halfspace[] getHalfspaces(IFCHALFSPACESOLID_VECTOR halfspaceVector)
  {
		Enumeration space_enum = halfspaceVector.elements();
		Halfspace[] ret = new Halfspace[halfspaceVector.size()];
		int cur=0;
	
		Point[] boundingCurve = null; 
        IFCHALFSPACESOLID clipspace; 
        IFCSURFACE clippingplane = null;
        TransformationMatrix clipplanetransform = new TransformationMatrix();
        Point3d clipspacept = new Point3d();
		while(space_enum.hasMoreElements()){
			boundingCurve=null;			
	  		clipspace = (IFCHALFSPACESOLID)space_enum.nextElement();
	  		clippingplane = clipspace.getBaseSurface();
	  		// Reset for every solid so that a surface of neither supported type gets the origin,
	  		// the identity transform and normal (0, 0, 1), not values left over from the previous
	  		// solid.
	  		clipplanetransform = new TransformationMatrix();
	  		clipspacept = new Point3d();
	  		
			if((Object)clippingplane instanceof IFCELEMENTARYSURFACE){
	  			IFCELEMENTARYSURFACE es = (IFCELEMENTARYSURFACE)(Object)clippingplane;
	  			IFCAXIS2PLACEMENT3D placement = es.getPosition();
	  			clipspacept = stepToPoint(placement.getLocation());   
	  			clipplanetransform =  stepToCoordinateSystem(placement); 			
    		}
    		if((Object)clippingplane instanceof IFCCURVEBOUNDEDPLANE){
          		IFCCURVEBOUNDEDPLANE cbp = (IFCCURVEBOUNDEDPLANE)(Object)clippingplane;
          		IFCAXIS2PLACEMENT3D placement = cbp.getBasisSurface().getPosition();
          		clipspacept = stepToPoint(placement.getLocation());
          		clipplanetransform =  stepToCoordinateSystem(placement); 
          		// The boundary is taken from the plane's outer curve in the plane's own 2D
          		// coordinates, with forward sense.
          		boundingCurve = getPointsFromCurve(cbp.getOuterBoundary(),true);
              	Point3d low = new Point3d();
              	Point3d up = new Point3d();
              	GeomUtils.getBoundingBox(boundingCurve, low, up);
              	// cx and cy are the centre of the boundary's axis-aligned box, so scaling below is
              	// about that centre, not the origin.
              	double cx = low.x + (up.x - low.x) / 2.0;
              	double cy = low.y + (up.y - low.y) / 2.0;
              	// enlarge the boundary by 3% around its center
              	for (int i = 0; i < boundingCurve.length; i++)
              	{
              		boundingCurve[i].x -= cx;
              		boundingCurve[i].y -= cy;
              		// Example: x values from 0 to 10 give cx = 5; 10 becomes (10 - 5) * 1.03 + 5 =
              		// 10.15 and 0 becomes -0.15.
              		boundingCurve[i].x *= 1.03;
              		boundingCurve[i].y *= 1.03;
              		boundingCurve[i].x += cx;
              		boundingCurve[i].y += cy;
              	}
    		}
	  		Vector3d clippingplanenormal = new Vector3d(0,0,1);
    		// The local z axis is turned into the plane normal by the placement; for bounded
    		// planes it is reset to local (0, 0, 1) because the boundary is expressed in plane
    		// coordinates.
    		clipplanetransform.transform(clippingplanenormal);
          	if (boundingCurve != null)
          		clippingplanenormal.set(0, 0, 1);
		
    		// A true AgreementFlag flips the normal, selecting the opposite side of the plane as
    		// the half-space.
    		if(clipspace.getAgreementFlag().getBooleanValue()){
    			clippingplanenormal.negate();
    		}
    		
    		Halfspace hs = null;
    		if(boundingCurve == null)
    			hs = new Halfspace(clippingplanenormal,clipspacept,clipplanetransform);
    		else
    			hs = new BoundedHalfspace(clippingplanenormal,clipspacept,clipplanetransform, boundingCurve);
    			
    	    ret[cur] = hs;
    	    cur++;
			
		}	
		return ret;
  }

  // Enumerated attributes
  private final int NOT_DEFINED = 0;
  /**
   * Unit codes compared against solidAngleUnit and the other unit fields.
   */
  private final int DEG = 1;
  private final int RAD = 2;
  private final int MM = 3;
  private final int M = 4;
  
  public int planeAngleUnit = NOT_DEFINED;
  public int lengthUnit = NOT_DEFINED;
  /**
   * Starts as DEG, so getRevolvedExtrusion treats angles as degrees while this value is unchanged.
   */
  public int solidAngleUnit = DEG;

  boolean gotUnits = false;

  public void getUnitAssignments()
  {
      // TODO: Implement unit parsing

  }

  // Bounding box
  @Override
  public BoundingBox getBoundingBox(String sId) throws Exception
  {
    try
    {
      // Returns the first IFCBOUNDINGBOX item across all representations, in order, converted
      // through stepToBoundingBox; null when the id, product, shape or box is missing.
      if (stepModel.getIdToInstances().containsKey(sId))
      {
        IFCPRODUCT oProduct = (IFCPRODUCT)stepModel.getIdToInstances().get(sId);
        if (oProduct != null)
        {
          IFCPRODUCTSHAPE oProductShape = oProduct.getProductShape();
          if (oProductShape != null)
          {
            Vector vShapeRepresentations = oProductShape.getShapeRepresentations();
            if (vShapeRepresentations != null)
            {
              Enumeration enu = vShapeRepresentations.elements();
              while (enu.hasMoreElements())
              {
                IFCSHAPEREPRESENTATION oShapeRepresentation = (IFCSHAPEREPRESENTATION)enu.nextElement();
                Vector vGeometricRepresentationItems = oShapeRepresentation.getItems();
                Enumeration eItems = vGeometricRepresentationItems.elements();
                while (eItems.hasMoreElements())
                {
                  IFCGEOMETRICREPRESENTATIONITEM oGeometricRepresentationItem = (IFCGEOMETRICREPRESENTATIONITEM)eItems.nextElement();
                  if (IFCBOUNDINGBOX.class.isAssignableFrom(oGeometricRepresentationItem.getClass()))
                    return stepToBoundingBox((IFCBOUNDINGBOX)oGeometricRepresentationItem);
                }
              }
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      // A non-product id, a failed cast or a conversion error all surface as one wrapped exception
      // carrying only the original message.
      throw new Exception("\nIfc151Interface#getBoundingBox:"+e);
    }
    return null;
  }

  // Relations
  @Override
  public Vector getConnects(String sId)
  {
    // Each relation getter returns null for an unknown id and throws ClassCastException when the
    // id maps to another relation type.
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCRELCONNECTSELEMENTS oRelation = (IFCRELCONNECTSELEMENTS)stepModel.getIdToInstances().get(sId);

      IFCELEMENT oRelatingObj = oRelation.getRelatingElement();
      String sRelatingId = stepModel.getUniqueID(oRelatingObj);

      IFCELEMENT oRelatedObj = oRelation.getRelatedElement();
      String sRelatedId = stepModel.getUniqueID(oRelatedObj);

      Vector vIds = new Vector();    
      // Order is relating element first, then related element.
      vIds.add(sRelatingId);
      vIds.add(sRelatedId);
      return vIds;
    }
    return null;
  }

  @Override
  public Vector getContains(String sId) 
  {
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCRELCONTAINS oRelation = (IFCRELCONTAINS)stepModel.getIdToInstances().get(sId);

      IFCOBJECT oRelatingObj = oRelation.getRelatingObject();
      String sRelatingId = stepModel.getUniqueID(oRelatingObj);

      IFCOBJECT_VECTOR vObjects = oRelation.getRelatedObjects();

      // The stored flag is negated, so isReferenced is true when the relation is not a
      // containment.
      boolean isReferenced = !oRelation.getContainedOrReferenced().getBooleanValue();

      Vector vIds = new Vector();    
      vIds.add(sRelatingId);
      IFCOBJECT oRelatedObj;
      String sRelatedId;
      for( Enumeration enu = vObjects.elements(); enu.hasMoreElements(); )
      {
        oRelatedObj = (IFCOBJECT) enu.nextElement();
        sRelatedId = stepModel.getUniqueID(oRelatedObj);
        vIds.add(sRelatedId);
      }
      // The vector holds the container id, then each contained id in stored order, and ends with a
      // Boolean rather than an id.
      vIds.add(Boolean.valueOf(isReferenced));
      return vIds;
    }
    return null;
  }
  
  @Override
  public Vector getSeparatesSpaces(String sId)
  {
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCRELSEPARATESSPACES oRelation = (IFCRELSEPARATESSPACES)stepModel.getIdToInstances().get(sId);

      IFCSPACEBOUNDARY_VECTOR ifcBoundaries = oRelation.getRelatedSpaceBoundaries();
      IFCBUILDINGELEMENT relatingBuildingElement = oRelation.getRelatingBuildingElement();
      String sRelatingId = stepModel.getUniqueID(relatingBuildingElement);

      Vector vIds = new Vector();    
      // The building element comes first, followed by one id per separated space boundary in
      // stored order.
      vIds.add(sRelatingId);
      
      IFCSPACEBOUNDARY oRelatedObj;
      String sRelatedId;
      for( Enumeration enu = ifcBoundaries.elements(); enu.hasMoreElements(); )
      {
        oRelatedObj = (IFCSPACEBOUNDARY) enu.nextElement();
        sRelatedId = stepModel.getUniqueID(oRelatedObj);
        vIds.add(sRelatedId);
      }
      return vIds;
    }
    return null;
  }  

  @Override
  public Vector getVoids(String sId)
  {
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCRELVOIDSELEMENT oRelation = (IFCRELVOIDSELEMENT)stepModel.getIdToInstances().get(sId);

      IFCBUILDINGELEMENT oRelatingObj = oRelation.getRelatingBuildingElement();
      String sRelatingId = stepModel.getUniqueID(oRelatingObj);

      IFCOPENINGELEMENT oRelatedObj = oRelation.getRelatedOpeningElement();
      String sRelatedId = stepModel.getUniqueID(oRelatedObj);

      Vector vIds = new Vector();    
      // Order is opening first, then the building element it voids: related before relating, the
      // reverse of getConnects.
      vIds.add(sRelatedId);
      vIds.add(sRelatingId);
      return vIds;
    }
    return null;
  }

  @Override
  public Vector getConnectsPathElements(String sId)
  {
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCRELCONNECTSPATHELEMENTS oRelation = (IFCRELCONNECTSPATHELEMENTS)stepModel.getIdToInstances().get(sId);

      IFCELEMENT oRelatingObj = oRelation.getRelatingElement();
      String sRelatingId = stepModel.getUniqueID(oRelatingObj);

      IFCELEMENT oRelatedObj = oRelation.getRelatedElement();
      String sRelatedId = stepModel.getUniqueID(oRelatedObj);

      Vector vIds = new Vector();    
      // As in getVoids, related comes before relating here, which is the reverse of getConnects
      // for the same two roles.
      vIds.add(sRelatedId);
      vIds.add(sRelatingId);
      return vIds;
    }
    return null;
  }

  @Override
  public Vector getFills(String sId)
  {
    if (stepModel.getIdToInstances().containsKey(sId))
    {
      IFCRELFILLSELEMENT oRelation = (IFCRELFILLSELEMENT)stepModel.getIdToInstances().get(sId);

      IFCOPENINGELEMENT oRelatingObj = oRelation.getRelatingOpeningElement();
      String sRelatingId = stepModel.getUniqueID(oRelatingObj);

      IFCBUILDINGELEMENT oRelatedObj = oRelation.getRelatedBuildingElement();
      String sRelatedId = stepModel.getUniqueID(oRelatedObj);

      Vector vIds = new Vector();
      // The filling element comes first, then the opening it fills.
      vIds.add(sRelatedId);
      vIds.add(sRelatingId);
      return vIds;
    }
    return null;
  }

  // Conversion
  public IFCOWNERHISTORY toStepOwnerHistory() throws Exception
  {
    try
    {
      // Built once and cached, so repeated calls return the same instance; actor and application
      // are 0 and the audit trail is null.
      if (stepOwnerHistory == null)
      {
        INTEGER owningActor = new INTEGER(0);
        INTEGER owningApplication = new INTEGER(0);      
        STRING sApplicationId = toStepString("RedOx");
        STRING sOwnerDescriptor = toStepString("Sample Company");
        IFCAUDITTRAIL auditTrail = null;
        stepOwnerHistory = new IFCOWNERHISTORY(owningActor, owningApplication, sApplicationId, sOwnerDescriptor, auditTrail);         
      }

      return stepOwnerHistory;              
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepOwnerHistory:"+e);
    }
  }

  public STRING toStepString(String s)
  {
    // Adds single quotes unless the string already starts and ends with one. Example: abc becomes
    // 'abc', 'abc' is unchanged, and a lone quote character counts as both and stays as it is.
    if ((!s.startsWith("'")) || (!s.endsWith("'")))
      s = "'"+s+"'";
    return new STRING(s);
  }

  public IFCGLOBALLYUNIQUEID toStepGloballyUniqueId(SEntity oEntity) throws Exception
  {
    try
    {
      // Delegates to the String overload, so a null unique id on the entity produces a freshly
      // generated one.
      return toStepGloballyUniqueId(oEntity.getUniqueId());
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepGloballyUniqueId:"+e);
    }
  }

  public IFCGLOBALLYUNIQUEID toStepGloballyUniqueId() throws Exception
  {
    try
    {
      // toStepString adds quotes only when the generated id is not already enclosed in them.
      String sUniqueId = StepInterface.getQuotedGloballyUniqueId();
      STRING sId = toStepString(sUniqueId);
      IFCGLOBALLYUNIQUEID oStepGloballyUniqueId = new IFCGLOBALLYUNIQUEID(sId.toString());
      return oStepGloballyUniqueId;          
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepGloballyUniqueId:"+e);
    }
  }

  public IFCGLOBALLYUNIQUEID toStepGloballyUniqueId(String sId) throws Exception
  {
    try
    {
      // A generated id is wrapped in single quotes unconditionally here, while a supplied id is
      // quoted only when not already enclosed.
      if (sId == null)
      {
        sId = StepInterface.getQuotedGloballyUniqueId();
        sId = "'"+sId+"'";
      }
      else
        if ((!sId.startsWith("'")) || (!sId.endsWith("'")))
          sId = "'"+sId+"'";
      STRING stringId = new STRING(sId);
      IFCGLOBALLYUNIQUEID oStepGloballyUniqueId = new IFCGLOBALLYUNIQUEID(stringId.toString());
      return oStepGloballyUniqueId;          
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepGloballyUniqueId:"+e);
    }
  }

  public IFCGEOMETRICREPRESENTATIONITEM_VECTOR toStepGeometricRepresentationItems(SProduct oEntity) throws Exception
  {
    try
    {
      IFCGEOMETRICREPRESENTATIONITEM_VECTOR vec = new IFCGEOMETRICREPRESENTATIONITEM_VECTOR();
      GEntity[] geometries = oEntity.getGeometries();
      IFCGEOMETRICREPRESENTATIONITEM item = null;
      for (int i=0; i<geometries.length; i++)
      {
        item = null;
        // Only bounding boxes and extrusions are mapped; other geometry kinds, and any item whose
        // converter returns null, are left out of the vector.
        if (BoundingBox.class.isAssignableFrom(geometries[i].getClass()))
          item = toStepBoundingBox((BoundingBox)geometries[i]);
        else
        if (Extrusion.class.isAssignableFrom(geometries[i].getClass()))
            item = toStepAttDrivenExtrudedSolid((Extrusion)geometries[i]);
        if (item != null)
          vec.add(item);
      }
      return vec;        
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepGeometricRepresentationItems:"+e);
    }
  }

  public IFCGEOMETRICREPRESENTATIONITEM toStepBoundingBox(BoundingBox oBB) throws Exception
  {
    try
    {
      Vector3d location = new Vector3d();
      // The box location is read from its transformation; it is the footprint centre, matching the
      // shift made in stepToBoundingBox.
      oBB.getTransformation().get(location);
      double dXDim = oBB.x.getDoubleValue();
      double dYDim = oBB.y.getDoubleValue();
      double dZDim = oBB.z.getDoubleValue();

      // The IFC corner is recovered by moving back half the x and y sizes, with z unchanged.
      // Example: location (2, 1, 0) with sizes 4, 2, 3 gives corner (0, 0, 0).
      double x = location.x - dXDim / 2.0;
      IFCLENGTHMEASURE xMeasure = new IFCLENGTHMEASURE(x);
      // Every STEP value created here, down to each single measure, is added to stepModel under
      // its own freshly generated id.
      String sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCLENGTHMEASURE",xMeasure, sId);
      
      double y = location.y - dYDim / 2.0;
      IFCLENGTHMEASURE yMeasure = new IFCLENGTHMEASURE(y);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCLENGTHMEASURE",yMeasure, sId);
      
      double z = location.z;
      IFCLENGTHMEASURE zMeasure = new IFCLENGTHMEASURE(z);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCLENGTHMEASURE",zMeasure, sId);
      
      IFCLENGTHMEASURE_VECTOR coordinates = new IFCLENGTHMEASURE_VECTOR();
      coordinates.add(xMeasure);
      coordinates.add(yMeasure);
      coordinates.add(zMeasure);
      IFCCARTESIANPOINT corner = new IFCCARTESIANPOINT(coordinates);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCCARTESIANPOINT",corner, sId);

      IFCLENGTHMEASURE xLength = new IFCLENGTHMEASURE(dXDim);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCLENGTHMEASURE",xLength, sId);
      // Each dimension is first added as a plain length measure and then wrapped in a positive
      // length measure, and both are registered.
      IFCPOSITIVELENGTHMEASURE xDim = new IFCPOSITIVELENGTHMEASURE(xLength);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCPOSITIVELENGTHMEASURE",xDim, sId);
      
      IFCLENGTHMEASURE yLength = new IFCLENGTHMEASURE(dYDim);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCLENGTHMEASURE",yLength, sId);
      IFCPOSITIVELENGTHMEASURE yDim = new IFCPOSITIVELENGTHMEASURE(yLength);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCPOSITIVELENGTHMEASURE",yDim, sId);
      
      IFCLENGTHMEASURE zLength = new IFCLENGTHMEASURE(dZDim);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCLENGTHMEASURE",zLength, sId);
      IFCPOSITIVELENGTHMEASURE zDim = new IFCPOSITIVELENGTHMEASURE(zLength);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCPOSITIVELENGTHMEASURE",zDim, sId);
      
      IFCBOUNDINGBOX box = new IFCBOUNDINGBOX(corner, xDim, yDim, zDim);
      sId = StepInterface.getQuotedGloballyUniqueId();
      stepModel.addInstance("IFCBOUNDINGBOX",box, sId);
      
      return box;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepBoundingBox:"+e);
    }
  }
  
  public IFCGEOMETRICREPRESENTATIONITEM toStepAttDrivenExtrudedSolid(Extrusion oExtrusion) throws Exception
  {
    // TODO: Implement this
    return null;
  }
  
  public IFCAXIS2PLACEMENT3D toStepAxis2Placement3d(CoordinateSystem coords) throws Exception
  {
    // TODO: Implement this
    return null;
  }
  
  public IFCCARTESIANPOINT toStepCartesianPoint(Point oPoint) throws Exception
  {
    try
    {
      // Always writes three coordinates, so a 2D point comes out with z as stored in the Point;
      // unlike toStepBoundingBox, nothing here is added to stepModel.
      IFCLENGTHMEASURE_VECTOR vec = new IFCLENGTHMEASURE_VECTOR();
      IFCLENGTHMEASURE xMeasure = new IFCLENGTHMEASURE(oPoint.x);
      vec.addElement(xMeasure);
      IFCLENGTHMEASURE yMeasure = new IFCLENGTHMEASURE(oPoint.y);
      vec.addElement(yMeasure);
      IFCLENGTHMEASURE zMeasure = new IFCLENGTHMEASURE(oPoint.z);
      vec.addElement(zMeasure);
      IFCCARTESIANPOINT point = new IFCCARTESIANPOINT(vec);
      return point;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepCartesianPoint"+e);
    }
  }

  public IFCDIRECTION toStepDirection(Point oDirection) throws Exception 
  {
    try
    {
      // Components are copied as they are, without normalization, and the direction is not
      // registered in stepModel.
      REAL_VECTOR vec = new REAL_VECTOR();
      REAL xReal = new REAL(oDirection.x);
      vec.add(xReal);
      REAL yReal = new REAL(oDirection.y);
      vec.add(yReal);
      REAL zReal = new REAL(oDirection.z);
      vec.add(zReal);
      IFCDIRECTION dir = new IFCDIRECTION(vec);
      return dir;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepDirection"+e);
    }
  }

  public IFCPOSITIVELENGTHMEASURE toStepPositiveLengthMeasure(double dValue) throws Exception
  {
    try
    {
      // The value is wrapped without any range check, and neither measure is added to stepModel.
      IFCLENGTHMEASURE lmValue = new IFCLENGTHMEASURE(dValue);
      IFCPOSITIVELENGTHMEASURE plmValue = new IFCPOSITIVELENGTHMEASURE(lmValue);
      return plmValue;
    }
    catch(Exception e)
    {
      throw new Exception("\nIfc151Interface#toStepPositiveLengthMeasure"+e);
    }
  }

}
