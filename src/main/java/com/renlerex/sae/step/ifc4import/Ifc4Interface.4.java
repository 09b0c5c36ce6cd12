package com.renlerex.sae.step.ifc4import;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SConnectedTo;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SDecomposes;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SPartiallyVoids;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SCovering;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.buildingservices.SPort;
import com.renlerex.sae.renlerex.construction.buildingservices.SServes;
import com.renlerex.sae.step.ifc4.IFCCOVERING;
import com.renlerex.sae.step.ifc4.IFCDEFINITIONSELECT;
import com.renlerex.sae.step.ifc4.IFCDISTRIBUTIONPORT;
import com.renlerex.sae.step.ifc4.IFCELEMENT;
import com.renlerex.sae.step.ifc4.IFCFEATUREELEMENTSUBTRACTION;
import com.renlerex.sae.step.ifc4.IFCFLOWDIRECTIONENUM;
import com.renlerex.sae.step.ifc4.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc4.IFCLABEL;
import com.renlerex.sae.step.ifc4.IFCMATERIAL;
import com.renlerex.sae.step.ifc4.IFCMATERIALDEFINITIONREPRESENTATION;
import com.renlerex.sae.step.ifc4.IFCMATERIALLAYER;
import com.renlerex.sae.step.ifc4.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc4.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc4.IFCMATERIALLIST;
import com.renlerex.sae.step.ifc4.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc4.IFCOBJECT;
import com.renlerex.sae.step.ifc4.IFCOBJECTDEFINITION;
import com.renlerex.sae.step.ifc4.IFCPORT;
import com.renlerex.sae.step.ifc4.IFCPRODUCT;
import com.renlerex.sae.step.ifc4.IFCRELAGGREGATES;
import com.renlerex.sae.step.ifc4.IFCRELASSOCIATESMATERIAL;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSELEMENTS;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSPATHELEMENTS;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSPORTS;
import com.renlerex.sae.step.ifc4.IFCRELCONNECTSPORTTOELEMENT;
import com.renlerex.sae.step.ifc4.IFCRELCONTAINEDINSPATIALSTRUCTURE;
import com.renlerex.sae.step.ifc4.IFCRELCOVERSBLDGELEMENTS;
import com.renlerex.sae.step.ifc4.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc4.IFCRELSERVICESBUILDINGS;
import com.renlerex.sae.step.ifc4.IFCRELVOIDSELEMENT;
import com.renlerex.sae.step.ifc4.IFCROOT;
import com.renlerex.sae.step.ifc4.IFCSPATIALELEMENT;
import com.renlerex.sae.step.ifc4.IFCSYSTEM;
import com.renlerex.sae.step.ifc4.IFCTYPEOBJECT;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Converts IFC4 relations and material selects into S-model relations and SMaterial lists, caching
 * material conversions for each instance.
 */
public class Ifc4Interface extends StepInterface
{
  /**
   * convert relation IfcRelVoidsElement object
   */
  protected void exportIfcRelVoidsElement( IFCRELVOIDSELEMENT ifcRelation )
  {
    ifcRelation.getGlobalId().getStringValue();
    IFCELEMENT relatingBuildingElement= ifcRelation.getRelatingBuildingElement();
    String relatingObjectID = relatingBuildingElement.getGlobalId().getValue();
    IFCFEATUREELEMENTSUBTRACTION relatedOpening = ifcRelation.getRelatedOpeningElement();
    String openingID = relatedOpening.getGlobalId().getValue();
    Class relationClass= SVoids.class;
    IFCLABEL objectType = relatedOpening.getObjectType();
    // The match ignores case, so "RECESS" also counts. A missing object type gives a full void.
    if ( objectType!=null && objectType.getStringValue().compareToIgnoreCase("Recess")==0) {
      // An opening with object type "Recess" is only a recess, i.e. it does not pass through the element.
      relationClass= SPartiallyVoids.class;
    } 
    // The opening is passed first and the voided element second, the reverse of the other
    // relations here.
    createRelation( relationClass,  ifcRelation, openingID, relatingObjectID );
  }
  /**
   * convert relation IfcRelAggregates object  (e.g. to ifcSite, ifcBuilding or ifcBuildingStorey)
   */
  protected void exportIfcRelAggregates( IFCRELAGGREGATES relatedElements )
  {
    Vector relElementsIDs = new Vector();
    IFCOBJECTDEFINITION relatingObject =  relatedElements.getRelatingObject();
    // An element as the aggregate gives a decomposition. Anything else, such as a site, building
    // or storey, gives containment.
    Class cRelation= relatingObject instanceof IFCELEMENT?SDecomposes.class:SContains.class;
    String relatingObjectID = relatingObject.getGlobalId().getValue();
    List<IFCOBJECTDEFINITION> relatedObjects = relatedElements.getRelatedObjects();
    for( IFCOBJECTDEFINITION relatedObject : relatedObjects ) {
      IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
      // Related objects without a GlobalId are dropped. The relation is still created, even if the
      // ID list ends up empty.
      if ( globalId != null ) {
        String relatedObjectID = globalId.getValue();
        relElementsIDs.add( relatedObjectID );
      }
    }
    createRelation( cRelation,  relatedElements, relatingObjectID, relElementsIDs );
  }
  
  
  
  
  
  /**
   * convert relation IfcRelContainedInSpatialStructure object
   */
  protected void exportIfcRelContainedInSpatialStructure( IFCRELCONTAINEDINSPATIALSTRUCTURE relatedElements )
  {
    Vector relElementsIDs = new Vector();
    IFCSPATIALELEMENT relatingStructure =  relatedElements.getRelatingStructure();
    String relatingStructureID = relatingStructure.getGlobalId().getValue();
    List<IFCPRODUCT> relatedElems = relatedElements.getRelatedElements();
    for( IFCPRODUCT relatedElem : relatedElems ) {
      IFCGLOBALLYUNIQUEID globalId = relatedElem.getGlobalId();
      if ( globalId != null ) {
        String relatedElementID=  globalId.getValue();
        relElementsIDs.add( relatedElementID );
      }
    }
    createRelation( SContains.class,  relatedElements, relatingStructureID, relElementsIDs );
  }
  
  
  /**
   * convert IfcRelConnectsElements object
   */
  private void exportIfcRelConnectsElements( IFCRELCONNECTSELEMENTS ifcRelation )
  {
    IFCELEMENT relatingElement= ifcRelation.getRelatingElement();
    String  relatingelementID = relatingElement.getGlobalId().getStringValue();
    IFCELEMENT relatedElement= ifcRelation.getRelatedElement();
    createRelation( SConnects.class, ifcRelation, relatingelementID, relatedElement.getGlobalId().getStringValue() );
  }
  
  
  
  /**
   * convert IfcRelServicesBuildings object
   */
  private void exportIfcRelServicesBuildings( IFCRELSERVICESBUILDINGS ifcRelation )
  {
    IFCSYSTEM system = ifcRelation.getRelatingSystem();
    // Without a relating system nothing is created. Otherwise each served building gets its own
    // SServes relation.
    if ( system!=null ) {
      List<IFCSPATIALELEMENT> relatedElements= ifcRelation.getRelatedBuildings();
      String  relatingelementID = system.getGlobalId().getStringValue();
      for ( IFCSPATIALELEMENT ifcproduct : relatedElements )
        createRelation( SServes.class, ifcRelation, relatingelementID, ifcproduct.getGlobalId().getStringValue() );
    }
  }
  
  
  /**
   * convert IfcRelConnectsPathElements object
   */
  protected void exportIfcRelConnectsPathElements( IFCRELCONNECTSPATHELEMENTS ifcRelation )
  {
    IFCELEMENT relatingElement= ifcRelation.getRelatingElement();
    String  relatingelementID = relatingElement.getGlobalId().getStringValue();
    IFCELEMENT relatedElement= ifcRelation.getRelatedElement();
    createRelation( SConnectsPathElements.class, ifcRelation, relatingelementID, relatedElement.getGlobalId().getStringValue() );
  }
  
  
  
  
  /**
   * convert IfcRelCoversBldgElements object (i.e. SCovering to SWall relation)
   */
  private void exportRelCoversBldgElements( IFCRELCOVERSBLDGELEMENTS ifcRelation )
  {
    Vector<String> relElementsIDs = new Vector<String>();
    IFCOBJECTDEFINITION relatingObject =  ifcRelation.getRelatingBuildingElement();
    String relatingObjectID = relatingObject.getGlobalId().getStringValue();
    List<IFCCOVERING> relatedObjects = ifcRelation.getRelatedCoverings();
    for( IFCCOVERING relatedObject : relatedObjects )
      {
      IFCGLOBALLYUNIQUEID globalId = relatedObject.getGlobalId();
      if ( globalId!= null ) {
        String relatedObjectID = globalId.getValue();     
        relElementsIDs.add( relatedObjectID );
      }
    }
    createRelation( SCovering.COVERS_ELEMENTS_RELATION,  ifcRelation, relatingObjectID, relElementsIDs );   
  }
  
  
  
  /**
   * convert the port connections reachable from an IfcRelConnectsPortToElement object.
   *   For each IfcRelConnectsPorts of the relating port, the elements containing the two ports are related:
   *     SConnects relation goes between the elements of the relating and related port
   *     SConnectedTo relation goes between the same elements and also relates the two imported ports (source/target)
   */
  private void exportIfcRelConnectsPortToElement( IFCRELCONNECTSPORTTOELEMENT ifcRelation ) 
  {
    // Only connections leaving this relation's port are followed, and this relation is recorded as
    // the source of every relation created.
    List<IFCRELCONNECTSPORTS> connectedFrom = ifcRelation.getRelatingPort().getConnectedFrom();
    for (IFCRELCONNECTSPORTS connectsPorts : connectedFrom) {
      IFCPORT relatingPort= connectsPorts.getRelatingPort();
      // Only the first containing IfcRelConnectsPortToElement counts. A port that is not contained
      // in any element is skipped, and no relations are made for that connection.
      IFCELEMENT relatingElement= relatingPort.getContainedIn().isEmpty() ? null : ((IFCRELCONNECTSPORTTOELEMENT)relatingPort.getContainedIn().get(0)).getRelatedElement();
      IFCPORT relatedPort= connectsPorts.getRelatedPort();
      if ( relatingElement!=null && !relatedPort.getContainedIn().isEmpty()) {
        IFCELEMENT relatedElement= ((IFCRELCONNECTSPORTTOELEMENT)relatedPort.getContainedIn().get(0)).getRelatedElement();
        // Both relations use the same element pair and the same source relation. SConnects comes
        // first and SConnectedTo second, and the port pair is attached to SConnectedTo.
        createRelation( SConnects.class, ifcRelation, relatingElement.getGlobalId().getStringValue(), relatedElement.getGlobalId().getStringValue() );
        SConnectedTo connected = (SConnectedTo)createRelation( SConnectedTo.class, ifcRelation, relatingElement.getGlobalId().getStringValue(), relatedElement.getGlobalId().getStringValue() );
        // A new SPort is built on every call, so a port reached through several connections is
        // imported once for each of them.
        SPort importedRelatingPort = importPort(relatingPort);            
        SPort importedRelatedPort  = importPort(relatedPort); 
        connected.relatePorts(importedRelatingPort, importedRelatedPort);
      }
    }
  }          
  
  
  /**
   * Create SPort from IFCPORT
   */
  private SPort importPort(IFCPORT port)
  {
    String guid = port.getGlobalId().getStringValue();
    String name = convertLabelToString(port.getName());
    String description = convertLabelToString(port.getDescription());
    String flowDirection = null;
  
    // Only distribution ports carry a flow direction; every other port gets null.
    if ((Object)port instanceof IFCDISTRIBUTIONPORT) {
      IFCFLOWDIRECTIONENUM direction = ((IFCDISTRIBUTIONPORT)(Object)port).getFlowDirection();
      flowDirection = direction!=null? direction.getStringValue() : null;
    }
    return new SPort(guid, flowDirection, name, description);
  }
  
  
  
  /**
   * Transient caches, created lazily on first use. Equal layer set content yields one shared
   * SMaterial list.
   */
  protected transient HashMap<Integer,List<SMaterial>> materialLayerSetMap= null;
  protected List<SMaterial> getMaterialList( IFCMATERIALSELECT material )
  {
    if (materialLayerSetMap==null) materialLayerSetMap = new HashMap<Integer,List<SMaterial>>(51);
    Integer materialKey = getMaterialHashKey( material );
    List<SMaterial> list = materialLayerSetMap.get(materialKey);
    if ( list==null ) {
      // A usage resolves to its layer set. If the set or its layers are null, the list stays null.
      if ((Object)material instanceof IFCMATERIALLAYERSETUSAGE) { 
        IFCMATERIALLAYERSET layerSet = ((IFCMATERIALLAYERSETUSAGE)(Object)material).getForLayerSet();
        if ( layerSet!=null )

          list = layerSet.getMaterialLayers()!=null ? getMaterialListFromLayerSet(layerSet.getMaterialLayers()) : null;
      }  else if ( material instanceof IFCMATERIAL) {
        SMaterial mat= getMaterial((IFCMATERIAL)material);
        if ( mat!=null ) {
          list= new ArrayList<SMaterial>(1);
          list.add(mat);
        }
      }
      else if ((Object)material instanceof IFCMATERIALLIST) {
        List<IFCMATERIAL> materials = ((IFCMATERIALLIST)(Object)material).getMaterials();
        list= new ArrayList<SMaterial>(materials.size());
        for ( IFCMATERIAL item : materials ) {
          SMaterial mat= getMaterial(item);
          if ( mat!=null) list.add(mat);
        }
      }
      else if ( material instanceof IFCMATERIALLAYERSET ) {
        IFCMATERIALLAYERSET ifcmateriallayerset = (IFCMATERIALLAYERSET)material;
        list= getMaterialListFromLayerSet(ifcmateriallayerset.getMaterialLayers()); 
      } 
      // Null results are not cached, so a usage without a layer set is resolved again on every
      // call.
      if (list!=null && materialKey!=null) materialLayerSetMap.put(materialKey, list );
    }
    return list;
  }
  
  
  private List<SMaterial> getMaterialListFromLayerSet(List<IFCMATERIALLAYER> layers)
  {
    List<SMaterial> list= new ArrayList<SMaterial>(layers.size());
    for ( IFCMATERIALLAYER item : layers ) {
      SMaterial mat= getMaterial(item);
      if ( mat!=null) list.add(mat);
    }
    return list;
  }

  
  
  /**
   * Flattens any material select into plain IfcMaterial objects in encounter order. The chain runs
   * usage, then layer set, then layer, then material. A layer without a material adds nothing,
   * null list entries are skipped, and unknown kinds add nothing.
   */
  private void getIfcMaterials( IFCMATERIALSELECT material, ArrayList<IFCMATERIAL> list)
  {
    if ( material instanceof IFCMATERIAL) {
      list.add((IFCMATERIAL)material);
      return;
    }
    if (material instanceof IFCMATERIALLAYER) {
      IFCMATERIALLAYER layer=(IFCMATERIALLAYER)material;
      getIfcMaterials(layer.getMaterial(), list);
      return;
    }
    if ((Object)material instanceof IFCMATERIALLAYERSETUSAGE) { 
      IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE)(Object)material;
      getIfcMaterials(usage.getForLayerSet(), list);
      return;
    }
    if ( material instanceof IFCMATERIALLAYERSET ) {
      IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET)material;
      List<IFCMATERIALLAYER> materials = layerSet.getMaterialLayers();
      for ( Object obj : materials )
        getIfcMaterials((IFCMATERIALLAYER)obj, list);
      return;
    }    
    if ( (Object)material instanceof IFCMATERIALLIST) {
      IFCMATERIALLIST materialList = (IFCMATERIALLIST)(Object)material;
      List<IFCMATERIAL> materials = materialList.getMaterials();
      for ( Object obj : materials )
        if ( obj!=null )
          list.add((IFCMATERIAL)obj);
      return;
    }
  }
    
  
  
  
  protected transient HashMap<IFCMATERIAL,SMaterial> materialMap = null;
  /**
   * The lookup uses the layer's material, but the result is never stored here. If that material
   * was already mapped through getMaterial(IFCMATERIAL), the shared SMaterial comes back without a
   * thickness being set. Otherwise every call creates a new SMaterial carrying this layer's
   * thickness.
   */
  protected SMaterial getMaterial(IFCMATERIALLAYER ifcMaterial)
  {
    if (materialMap==null) materialMap = new HashMap<IFCMATERIAL,SMaterial>(51);
    IFCMATERIAL layerMaterial = ifcMaterial.getMaterial();
    SMaterial material = materialMap.get(layerMaterial);
    if ( material==null ) {
      material= (SMaterial)getModel().create(SMaterial.class);
      if ( layerMaterial!=null ) {
        String name = convertLabelToString(layerMaterial.getName());
        if ( name!=null ) material.name.setValue(name,true); // override for previous material
      }
      if ( material!=null ) {
        double thickness= convertPositiveLengthMeasure(ifcMaterial.getLayerThickness());
        material.thickness.setValue(thickness, true);
      }
    }
    return material;
  }
  
  
  
  /**
   * HashMap allows a null key, so every null material maps to one shared, unnamed SMaterial.
   */
  protected SMaterial getMaterial(IFCMATERIAL ifcMaterial)
  { // returns the SMaterial corresponding to IFC Material
    if (materialMap==null) materialMap = new HashMap<IFCMATERIAL,SMaterial>(51);
    SMaterial material = materialMap.get(ifcMaterial);
    if ( material==null ) {
      material= (SMaterial)getModel().create(SMaterial.class);
      if ( ifcMaterial!=null ) {
        String name = convertLabelToString(ifcMaterial.getName());
        if ( name!=null ) material.name.setValue(name,true); // override for previous material
      }
      materialMap.put(ifcMaterial, material);
    }
    return material;
  }
  
  
  
  /**
   * The cache key is the String hash of the layer set name and each layer's material name and
   * thickness, each followed by a comma. For example, set "W1" with Brick at 0.1 and Plaster at
   * 0.015 gives the hash of "W1,Brick,0.1,Plaster,0.015,". A usage is first replaced by its layer
   * set, so a usage and its bare set share one key.
   */
  private Integer getMaterialHashKey( IFCMATERIALSELECT material )
  {
    int hashCode = 0;
    if ((Object)material instanceof IFCMATERIALLAYERSETUSAGE) { 
      IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE)(Object)material;
      IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
      if ( layerSet!=null )
        material = layerSet;
    }
    if ( material instanceof IFCMATERIALLAYERSET ) {
      StringBuilder key = new StringBuilder(30);
      IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET)material;
      String typeName = convertLabelToString(layerSet.getLayerSetName());
      if ( typeName!=null ) key.append(typeName).append(',');
      List<IFCMATERIALLAYER> materials = layerSet.getMaterialLayers();
      for ( IFCMATERIALLAYER layer : materials) {
        IFCMATERIAL mat = layer.getMaterial();
        if ( mat!=null ) {
          String materialName = convertLabelToString(mat.getName());   
          if ( materialName!=null ) key.append(materialName).append(',');
        }
        double thickness= this.convertPositiveLengthMeasure(layer.getLayerThickness());
        key.append(thickness).append(',');
      }
      hashCode = key.toString().hashCode();
    }  else if ( material instanceof IFCMATERIAL) {
      String typeName = convertLabelToString(((IFCMATERIAL)material).getName());
      // A single IfcMaterial is keyed by its name alone, so two materials with the same name share
      // one cached list.
      hashCode = typeName.hashCode();
    }  else if ((Object)material instanceof IFCMATERIALLIST) {
      // Material lists are keyed by the list object's own hashCode, not by content, so equal lists
      // from separate objects are cached apart. Any other kind of select gets the key 0.
      hashCode = ((Object)material).hashCode();
    }
    return new Integer(hashCode);
  }
  
  
  
   
  /**
   * Thickness is summed only from a layer set usage. For example, layers of 0.2 and 0.05 give
   * 0.25. A bare layer set or a material list leaves the total at 0.
   */
  protected void setThicknessFromMaterial( IFCMATERIALSELECT material, SElement component )
  {
    double thickness=0.0;
    
    if ((Object)material instanceof IFCMATERIALLAYERSETUSAGE) { 
      // 1. If there is a IfcMaterialLayerSetUsage get thickness from there
      IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE)(Object)material;
      IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
      if ( layerSet!=null ) {
        List<IFCMATERIALLAYER> materials = layerSet.getMaterialLayers();
        for ( IFCMATERIALLAYER mat : materials)
          thickness+= convertPositiveLengthMeasure(mat.getLayerThickness());  
      }
    }
    else if ( (Object)material instanceof IFCMATERIALLIST) {
      // 2. Thickness is not read from IfcMaterialList
    }
    
    // A zero total leaves the component's thickness unchanged. Only walls, slabs and roofs receive
    // a value.
    if ( thickness>0 ) {
      if ( component instanceof SWall )
        ((SWall)component).thickness.setDoubleValue(thickness);
      else if ( component instanceof SSlab )
        ((SSlab)component).thickness.setDoubleValue(thickness);
      else if ( component instanceof SRoof )
        ((SRoof)component).thickness.setDoubleValue(thickness);
    }
  }
  
    
  /**
   * convert IfcRelAssociatesMaterial object to SMaterial relation with SEntity that use it
   */
  protected void exportIfcRelAssociatesMaterial( IFCRELASSOCIATESMATERIAL relation )
  {
    IFCMATERIALSELECT relatingMaterial = relation.getRelatingMaterial();
    if ( relatingMaterial==null )
      return; // material not specified
    List<SMaterial> materialList= getMaterialList(relatingMaterial);
    List<IFCDEFINITIONSELECT> relatedElements = relation.getRelatedObjects();
    for( IFCDEFINITIONSELECT element : relatedElements ) {
      
      // A type object gets the material twice: through assignMaterialFromType, and by setting the
      // list on its imported SType.
      if ( (Object)element instanceof IFCTYPEOBJECT ) {
        assignMaterialFromType( relatingMaterial, materialList, (IFCTYPEOBJECT)(Object)element );
        assignMaterialToType((IFCTYPEOBJECT)(Object)element, materialList);
      }
      else {
        // Anything that is not a type object must be an IfcRoot here.
        IFCGLOBALLYUNIQUEID globalId = ((IFCROOT)(Object)element).getGlobalId();
        assignMaterial(relatingMaterial, materialList, globalId, true);
      }

    }
  }
  
  
  
  
  private void assignMaterialToType(IFCTYPEOBJECT ifcType, List<SMaterial> materialList)
  {
    SType type = getImportedType(ifcType);
    if (type!=null)
      type.material.setValue(materialList);
  }
  
  
  /**
   * The SType class is taken from the imported occurrences. The break leaves only the inner loop,
   * so every later IfcRelDefinesByType evaluates typeClass again, and the last one decides.
   */
  SType getImportedType(IFCTYPEOBJECT ifcType)
  {
    Class<? extends SType> typeClass = null;
    List<IFCRELDEFINESBYTYPE> definesByTypeVector = ifcType.getTypes();
    for ( Object object : definesByTypeVector) {
      IFCRELDEFINESBYTYPE definesByType = (IFCRELDEFINESBYTYPE)object;
      List<IFCOBJECT> objects = definesByType.getRelatedObjects();
      for ( IFCOBJECT component : objects ) {
        IFCGLOBALLYUNIQUEID globalId = component.getGlobalId();
        SEntity imported = (SEntity)getModel().getImportedObjects().get(globalId.getValue());
        typeClass=getTypeClass(imported);
        if ( typeClass!=null ) break;  // Wall, Slab, etc.
      }
    }
    return getImportedType(ifcType,typeClass);
  }
  
  
  
  SType getImportedType(IFCTYPEOBJECT ifcType, Class<? extends SType> typeClass)
  {   
    String code= convertLabelToString(ifcType.getName());
    // A type is imported only when both a class and a name are known; otherwise null is returned.
    if ( (typeClass!=null) && (code!=null) ) {
      SType type;
      IFCGLOBALLYUNIQUEID typeId=ifcType.getGlobalId();
      type=importType(typeClass, code, typeId!=null?typeId.getStringValue():null);
      
      String description= convertLabelToString(ifcType.getDescription());
      type.description.setValue(description, true);
      return type;
    }
    return null;
  }
  
  
  /**
   * convert IfcRelAssociatesMaterial object that produces material Info for geometry export.
   */
  protected void exportMaterialFromIfcRelAssociatesMaterial( IFCRELASSOCIATESMATERIAL ifcRelation )
  {
    IFCMATERIALSELECT relatingMaterial = ifcRelation.getRelatingMaterial();
    if ( relatingMaterial==null )
      return; // material not specified

    ArrayList<IFCMATERIAL> list = new ArrayList<IFCMATERIAL>(); // all possible materials
    getIfcMaterials(relatingMaterial, list); // gets actual IfcMaterial for IfcMaterialLayer, IfcMaterialList and IfcMaterialLayerSet
    
    MaterialInfo materialInfo = null;

    // Only the first representation of each material is tried. Materials without representations
    // are passed over until one yields material info.
    if ( !list.isEmpty() )    // use the first material whose first representation gives material info
      for ( IFCMATERIAL ifcMaterial : list ) {
        List<IFCMATERIALDEFINITIONREPRESENTATION> representations = ifcMaterial.getHasRepresentation();
        for ( IFCMATERIALDEFINITIONREPRESENTATION obj : representations ) {
          materialInfo = getMaterialInfo(obj);
          break;
        }
        if ( materialInfo!=null ) break;
      }

    if ( materialInfo == null )
      return;  // there is no material info
    
    List<IFCDEFINITIONSELECT> relatedElements = ifcRelation.getRelatedObjects();
    for( Object obj : relatedElements ) {
      IFCROOT element = (IFCROOT)obj;
      IFCGLOBALLYUNIQUEID globalId = element.getGlobalId();
      // Objects without a GlobalId, or not imported as an SElement with geometry, are ignored.
      if ( globalId!=null ) {
        Object component = getModel().getImportedObjects().get(globalId.getValue());
        if ( component instanceof SElement ) {
          SElement sElement = (SElement)component;
          GEntity geometry = sElement.getGeometry();
          if ( geometry!=null ) {
            // The first relation to set material info on a geometry keeps it; later relations do
            // not overwrite it.
            if (geometry.getImportedMaterialInfo()!=null) continue; // keep material info already set on the geometry
            geometry.setImportedMaterialInfo(materialInfo);
          }
        }
      }
    }
  }
}
