package com.renlerex.sae.step;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SType;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBeamType;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SColumnType;
import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SRoofType;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSlabType;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWallType;
import com.renlerex.sae.step.ifc2x.IFCDOOR;
import com.renlerex.sae.step.ifc2x.IFCDOORSTYLE;
import com.renlerex.sae.step.ifc2x.IFCGLOBALLYUNIQUEID;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL;
import com.renlerex.sae.step.ifc2x.IFCMATERIALDEFINITIONREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCMATERIALDEFINITIONREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYER;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYERSET;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYERSETUSAGE;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLAYER_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCMATERIALLIST;
import com.renlerex.sae.step.ifc2x.IFCMATERIALSELECT;
import com.renlerex.sae.step.ifc2x.IFCMATERIAL_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCOBJECT;
import com.renlerex.sae.step.ifc2x.IFCOBJECT_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCPRODUCT;
import com.renlerex.sae.step.ifc2x.IFCRELASSOCIATESMATERIAL;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINESBYTYPE_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCRELDEFINES_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATIONITEM_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCREPRESENTATION_VECTOR;
import com.renlerex.sae.step.ifc2x.IFCROOT;
import com.renlerex.sae.step.ifc2x.IFCTYPEOBJECT;
import com.renlerex.sae.step.ifc2x.IFCWINDOW;
import com.renlerex.sae.step.ifc2x.IFCWINDOWSTYLE;
import com.renlerex.saf.plugins.ifcplugin.StepInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class Ifc2xInterface provides methods to convert entities from IFC2x format
 * to the internal format of the tool.
 */
public class Ifc2xInterface
    extends StepInterface
{

    /** The main logger. */
    private static final Logger LOG = LoggerFactory.getLogger(Ifc2xInterface.class);

    /**
     * Transforms material layers into a list of materials.
     */
    private List<SMaterial> getMaterialListFromLayerSet(IFCMATERIALLAYER_VECTOR materials)
    {
	// Keeps the order of the layers, and null results from getMaterial are not added.
	List<SMaterial> list = new ArrayList<SMaterial>(materials.size());

	for (Iterator<?> iter = materials.iterator(); iter.hasNext();) {
	    SMaterial mat = getMaterial((IFCMATERIALLAYER) iter.next());
	    if (mat != null)
		list.add(mat);
	}

	return list;
    }

    /**
     * Fills a list with ifc materials retrieved from an ifc material.
     *
     * @param material
     *            ifc material object where the ifc materials should be retrieved.
     * @param list
     *            list in which the retrieved ifc materials are added.
     */
    private void getIfcMaterials(IFCMATERIALSELECT material, ArrayList<IFCMATERIAL> list)
    {
	// Walks the material structure from usage to layer set to layers to materials and adds
	// materials in layer order. The same material is added again for each layer that uses it. A
	// layer without a material matches no branch and adds nothing.
	if (material instanceof IFCMATERIAL) {
	    list.add((IFCMATERIAL) material);
	} else if (material instanceof IFCMATERIALLAYER) {
	    IFCMATERIALLAYER layer = (IFCMATERIALLAYER) material;
	    getIfcMaterials(layer.getMaterial(), list);
	} else if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    getIfcMaterials(usage.getForLayerSet(), list);
	} else if (material instanceof IFCMATERIALLAYERSET) {
	    IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET) material;
	    IFCMATERIALLAYER_VECTOR materials = layerSet.getMaterialLayers();
	    if (materials == null || materials.isEmpty())
		return;
	    for (Object obj : materials)
		getIfcMaterials((IFCMATERIALLAYER) obj, list);
	} else if (material instanceof IFCMATERIALLIST) {
	    IFCMATERIALLIST materialList = (IFCMATERIALLIST) material;
	    IFCMATERIAL_VECTOR materials = materialList.getMaterials();
	    if (materials == null || materials.isEmpty())
		return;
	    // Null entries in a material list are skipped.
	    for (Object obj : materials)
		if (obj != null)
		    list.add((IFCMATERIAL) obj);
	}
    }

    /**
     * Mapping from <code>IFCMATERIAL</code> to internal material.
     */
    protected transient HashMap<IFCMATERIAL, SMaterial> materialMap = null;

    /**
     * Retrieves a material from the hashmap or creates a new one in the case it is
     * not there. If a new one is created, it is also assigned with a thickness.
     */
    protected SMaterial getMaterial(IFCMATERIALLAYER ifcMaterial)
    {
	// The map is created on first use and shared by both getMaterial overloads.
	if (materialMap == null)
	    materialMap = new HashMap<>(51);
	SMaterial material = materialMap.get(ifcMaterial);

	if (material == null) {
	    // A new material is created when the layer is not in the map. Its name comes from the
	    // layer's material, and its thickness from the layer.
	    material = getModel().create(SMaterial.class);
	    if (ifcMaterial != null) {
		IFCMATERIAL mat = ifcMaterial.getMaterial();
		if (mat != null) {
		    String name = convertLabelToString(mat.getName());
		    if (name != null)
			material.name.setValue(name, true);
		}
	    }
	    if (material != null) {
		double thickness = convertPositiveLengthMeasure(ifcMaterial.getLayerThickness());
		material.thickness.setValue(thickness, true);
	    }
	}
	return material;
    }

    /**
     * Retrieves a material from the hashmap or inserts one in the case it is not
     * there already.
     */
    protected SMaterial getMaterial(IFCMATERIAL ifcMaterial)
    {
	if (materialMap == null)
	    materialMap = new HashMap<>(51);
	SMaterial material = materialMap.get(ifcMaterial);

	if (material == null) {
	    // The new material is stored under its IFC material, so later calls with the same material
	    // return the same instance.
	    material = getModel().create(SMaterial.class);
	    if (ifcMaterial != null) {
		String name = convertLabelToString(ifcMaterial.getName());
		if (name != null)
		    material.name.setValue(name, true);
	    }
	    materialMap.put(ifcMaterial, material);
	}
	return material;
    }

    /**
     * Returns a hash key based on the material type names and thicknesses.
     * 
     * To recognize identical materials the key is built with the material layer
     * set name and all its material names and layer thicknesses.
     */
    private Integer getMaterialHashKey(IFCMATERIALSELECT material)
    {
	int hashCode = 0;

	// A usage is replaced by the layer set it points to, so a usage and its bare layer set produce
	// the same key. A usage with no layer set matches no branch and keeps key 0.
	if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
	    if (layerSet != null)
		material = layerSet;
	}

	if (material instanceof IFCMATERIALLAYERSET) {
	    // The key joins the set name, then each layer's material name and converted thickness. For
	    // example, set "W1" with Brick 0.1 and Insulation 0.05 gives
	    // "W1,Brick,0.1,Insulation,0.05,". A layer without a material name still adds its
	    // thickness.
	    StringBuilder key = new StringBuilder(30);
	    IFCMATERIALLAYERSET layerSet = (IFCMATERIALLAYERSET) material;
	    String typeName = convertLabelToString(layerSet.getLayerSetName());
	    if (typeName != null) {
		key.append(typeName).append(',');
	    }
	    IFCMATERIALLAYER_VECTOR materials = layerSet.getMaterialLayers();
	    for (Iterator iter = materials.iterator(); iter.hasNext();) {
		IFCMATERIALLAYER layer = (IFCMATERIALLAYER) iter.next();
		IFCMATERIAL mat = layer.getMaterial();
		if (mat != null) {
		    String materialName = convertLabelToString(mat.getName());
		    if (materialName != null)
			key.append(materialName).append(',');
		}
		double thickness = convertPositiveLengthMeasure(layer.getLayerThickness());
		key.append(thickness).append(',');
	    }

	    hashCode = key.toString().hashCode();
	} else if (material instanceof IFCMATERIAL) {
	    String typeName = convertLabelToString(((IFCMATERIAL) material).getName());
	    hashCode = typeName.hashCode();
	} else if (material instanceof IFCMATERIALLIST) {
	    // A material list is keyed by the object's own hashCode, not by a key built from its
	    // contents.
	    hashCode = ((Object) material).hashCode();
	}

	return new Integer(hashCode);
    }

    /**
     * Returns the name of the type that should be created from a given material.
     */
    private String getTypeName(IFCMATERIALSELECT material)
    {
	String typeName = null;
	// Only a layer set usage or a single material gives a name. A bare layer set or a material
	// list gives null, so no type is set from it.
	if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
	    if (layerSet != null)
		typeName = convertLabelToString(layerSet.getLayerSetName());
	} else if (material instanceof IFCMATERIAL) {
	    typeName = convertLabelToString(((IFCMATERIAL) material).getName());
	} else if (material instanceof IFCMATERIALLIST) {
	    // no type name is read from a material list
	}
	// Surrounding spaces are dropped, so " W1 " and "W1" name the same type.
	if (typeName != null)
	    typeName = typeName.trim();
	return typeName;
    }

    /**
     * Sets the type and the thickness of the given component based on the given
     * material information.
     */
    protected void setTypeFromMaterial(IFCMATERIALSELECT material, SElement component)
    {
	String typeName = getTypeName(material);
	double thickness = 0;
	// Thickness is the sum of the converted layer thicknesses, read only through a usage. For
	// example, layers of 0.1 and 0.05 give 0.15.
	if (material instanceof IFCMATERIALLAYERSETUSAGE) {
	    IFCMATERIALLAYERSETUSAGE usage = (IFCMATERIALLAYERSETUSAGE) material;
	    IFCMATERIALLAYERSET layerSet = usage.getForLayerSet();
	    if (layerSet != null) {
		IFCMATERIALLAYER_VECTOR materials = layerSet.getMaterialLayers();
		for (Iterator iter = materials.iterator(); iter.hasNext();)
		    thickness += convertPositiveLengthMeasure(((IFCMATERIALLAYER) iter.next()).getLayerThickness());
	    }
	} else if (material instanceof IFCMATERIALLIST) {
	    // no thickness is read from a material list
	}
	if (typeName != null) {
	    Class<? extends SType> typeClass = null;
	    // Types are created only for walls, columns, beams, slabs and roofs; other elements keep
	    // their type.
	    if (component instanceof SWall)
		typeClass = SWallType.class;
	    else if (component instanceof SColumn)
		typeClass = SColumnType.class;
	    else if (component instanceof SBeam)
		typeClass = SBeamType.class;
	    else if (component instanceof SSlab)
		typeClass = SSlabType.class;
	    else if (component instanceof SRoof)
		typeClass = SRoofType.class;

	    if (typeClass != null) {
		SType type = importType(typeClass, typeName);
		LOG.debug("Setting type from material for {}", component.getUniqueId());
		component.type.setValue(type, true);
	    }
	}
	// The value must be positive, so an element keeps its thickness when no layers were summed.
	// Only walls, slabs and roofs take a thickness.
	if (thickness > 0) {
	    if (component instanceof SWall)
		((SWall) component).thickness.setDoubleValue(thickness);
	    else if (component instanceof SSlab)
		((SSlab) component).thickness.setDoubleValue(thickness);
	    else if (component instanceof SRoof)
		((SRoof) component).thickness.setDoubleValue(thickness);
	}
    }

    /**
     * Exports the information that is described by this relation.
     */
    protected void exportIfcRelAssociatesMaterial(IFCRELASSOCIATESMATERIAL relation)
    {
	IFCMATERIALSELECT relatingMaterial = relation.getRelatingMaterial();
	if (relatingMaterial == null) {
	    return;
	}
	List<SMaterial> materialList = getMaterialList(relatingMaterial);
	Iterator<?> relatedElements = relation.getRelatedObjects().iterator();
	while (relatedElements.hasNext()) {
	    IFCROOT element = (IFCROOT) relatedElements.next();
	    // For a type object, its instances are filled first without overriding materials they
	    // already have. Then the imported type gets the same list.
	    if (element instanceof IFCTYPEOBJECT) {
		assignMaterialFromType(relatingMaterial, materialList, (IFCTYPEOBJECT) element);
		assignMaterialToType((IFCTYPEOBJECT) element, materialList);
	    } else {
		IFCGLOBALLYUNIQUEID globalId = element.getGlobalId();
		// A material associated directly with an element overrides any material taken from its
		// type.
		assignMaterial(relatingMaterial, materialList, globalId, true);
	    }
	}
    }

    /**
     * Assigns the given material list to the corresponding type for a given ifc type.
     */
    private void assignMaterialToType(IFCTYPEOBJECT ifcType, List<SMaterial> materialList)
    {
	SType type = getImportedType(ifcType);
	if (type != null) {
	    type.material.setValue(materialList);
	}
    }

    /**
     * Finds the type class from the imported objects that use the given ifc type and
     * then imports the type with the given ifc type.
     */
    SType getImportedType(IFCTYPEOBJECT ifcType)
    {
	Class<? extends SType> typeClass = null;
	// The type class is taken from an imported instance of this type. If no instance maps to a
	// class, typeClass stays null and no type is imported.
	IFCRELDEFINESBYTYPE_VECTOR definesByTypeVector = ifcType.getObjectTypeOf();
	if (definesByTypeVector != null) {
	    for (Object object : definesByTypeVector) {
		IFCRELDEFINESBYTYPE definesByType = (IFCRELDEFINESBYTYPE) object;
		IFCOBJECT_VECTOR objects = definesByType.getRelatedObjects();
		for (Object component : objects) {
		    if (component != null) {
			IFCGLOBALLYUNIQUEID globalId = ((IFCOBJECT) component).getGlobalId();
			SEntity imported = (SEntity) getModel().getImportedObjects().get(globalId.getValue());
			typeClass = getTypeClass(imported);
			if (typeClass != null) {
			    break;
			}
		    }
		}
	    }
	}

	return getImportedType(ifcType, typeClass);
    }

    /**
     * Returns the corresponding type for an given Ifc type object.
     *
     * @param ifcType
     *            type object that is imported.
     * @param typeClass
     *            class of the type is defined by these objects.
     *
     * @return the corresponding type.
     */
    SType getImportedType(IFCTYPEOBJECT ifcType, Class<? extends SType> typeClass)
    {
	String code = convertLabelToString(ifcType.getName());
	// A missing name becomes an empty code, so the type is still imported.
	if (code == null) {
	    code = "";
	}

	if (typeClass != null) {
	    IFCGLOBALLYUNIQUEID typeId = ifcType.getGlobalId();
	    // The global id string is passed when present, and null otherwise.
	    SType type = importType(typeClass, code, (typeId != null) ? typeId.getStringValue() : null);

	    String description = convertLabelToString(ifcType.getDescription());
	    type.description.setValue(description, true);

	    Ifc2xPredefinedTypeUtils.importPredefinedType(ifcType, type);
	    return type;
	}
	// Callers treat null as "no type to assign".
	return null;
    }

    /**
     * Assigns the material information of the relating material to the geometry of
     * the related elements.
     */
    protected void exportMaterialFromIfcRelAssociatesMaterial(IFCRELASSOCIATESMATERIAL relation)
    {
	IFCMATERIALSELECT relatingMaterial = relation.getRelatingMaterial();
	if (relatingMaterial == null) {
	    return;
	}
	ArrayList<IFCMATERIAL> list = new ArrayList<IFCMATERIAL>();
	getIfcMaterials(relatingMaterial, list);
	MaterialInfo materialInfo = null;
	// Only the first representation of each material is read. The first material that yields
	// information is used for all related elements.
	if (!list.isEmpty()) {
	    for (IFCMATERIAL ifcMaterial : list) {
		IFCMATERIALDEFINITIONREPRESENTATION_VECTOR representations = ifcMaterial
		        .getHasRepresentation();
		if (representations != null && representations.size() > 0) {
		    for (Object obj : representations) {
			materialInfo = getMaterialInfo((IFCMATERIALDEFINITIONREPRESENTATION) obj);
			break;
		    }
		}
		if (materialInfo != null) {
		    break;
		}
	    }
	}
	if (materialInfo == null) {
	    return;
	}
	Iterator<?> relatedElements = relation.getRelatedObjects().iterator();
	while (relatedElements.hasNext()) {
	    IFCROOT element = (IFCROOT) relatedElements.next();
	    IFCGLOBALLYUNIQUEID globalId = element.getGlobalId();
	    if (globalId != null) {
		Object component = getModel().getImportedObjects().get(globalId.getValue());
		if (component instanceof SElement) {
		    SElement sElement = (SElement) component;
		    GEntity geometry = sElement.getGeometry();
		    // Geometry that already has imported material information keeps it, so the first
		    // relation processed for an element wins.
		    if (geometry != null && geometry.getImportedMaterialInfo() == null) {
			geometry.setImportedMaterialInfo(materialInfo);
		    }
		}
	    }
	}
    }

    /**
     * Returns material information from a material definition.
     */
    private MaterialInfo getMaterialInfo(IFCMATERIALDEFINITIONREPRESENTATION matdef)
    {
	MaterialInfo materialInfo = null;
	if (matdef == null) {
	    return materialInfo;
	}
	IFCREPRESENTATION_VECTOR representations = matdef.getRepresentations();
	if (representations == null || representations.isEmpty())
	    return materialInfo;

	// Returns the first representation item that converts to material information, or null when
	// none does.
	for (Object repObj : representations) {
	    IFCREPRESENTATION representation = (IFCREPRESENTATION) repObj;
	    IFCREPRESENTATIONITEM_VECTOR items = representation.getItems();
	    if (items != null) {
		for (Object itemObj : items) {
		    IFCREPRESENTATIONITEM item = (IFCREPRESENTATIONITEM) itemObj;
		    materialInfo = convertToMaterialInfo(item);
		    if (materialInfo != null) {
			return materialInfo;
		    }
		}
	    }
	}
	return materialInfo;
    }

    /**
     * Assigns the material from a type object to all elements that use the type.
     */
    private void assignMaterialFromType(IFCMATERIALSELECT relatingMaterial, List<SMaterial> materialList,
                                        IFCTYPEOBJECT type)
    {
	IFCRELDEFINESBYTYPE_VECTOR definesByTypeVector = type.getObjectTypeOf();
	if (definesByTypeVector != null) {
	    for (Object object : definesByTypeVector) {
		IFCRELDEFINESBYTYPE definesByType = (IFCRELDEFINESBYTYPE) object;
		IFCOBJECT_VECTOR objects = definesByType.getRelatedObjects();
		for (Object o : objects) {
		    IFCOBJECT component = (IFCOBJECT) o;
		    assignMaterial(relatingMaterial, materialList, component.getGlobalId(), false);
		}
	    }
	}
    }

    /**
     * Sets the given materials for the component with the given id.
     */
    private void assignMaterial(IFCMATERIALSELECT relatingMaterial, List<SMaterial> materialList,
                                IFCGLOBALLYUNIQUEID globalId, boolean override)
    {
	if (globalId != null) {
	    SEntity component = (SEntity) getModel().getImportedObjects().get(globalId.getValue());
	    if (component instanceof SElement) {
		// With override false, an element that already has a material value is left unchanged, so
		// a material set directly wins over one coming from a type.
		if (override || !((SElement) component).material.isValue()) {
		    ((SElement) component).material.setValue(materialList, true);
		    setTypeFromMaterial(relatingMaterial, (SElement) component);
		}
	    }
	}
    }

    private <T extends SType> T getType(Class<T> typeClass, IFCPRODUCT product)
    {
	// Property sets take precedence. A door or window falls back to the name of its style only
	// when they give no type name.
	String code = getTypeFromPset(product);

	// if the type name could not be read from the property sets, try to use the
	// name of the DoorStyle or WindowStyle (which the element might be linked to in the file)
        if (code == null && (product instanceof IFCDOOR || product instanceof IFCWINDOW)) {
	    code = getTypeFromStyle(product);
	    if (code != null) {
	        LOG.debug("Getting type from style for door/window: {}", product.getGuid());
	    }
	}

	if (code != null) {
	    return importType(typeClass, code);
	}
	return null;
    }

    /**
     * Try to get the type name from the door or window style that the element uses.
     *
     * @param product
     *            The product (i.e. door or window) object.
     *
     * @return The type name from the door style or window style of the product.
     */
    private String getTypeFromStyle(IFCPRODUCT product)
    {
	String type = null;
	IFCRELDEFINES_VECTOR definedBy = product.getIsDefinedBy();
	if (definedBy != null)
	    for (Iterator iter = definedBy.iterator(); iter.hasNext();) {
		IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
		if (defines instanceof IFCRELDEFINESBYTYPE) {
		    IFCRELDEFINESBYTYPE definesbytype = (IFCRELDEFINESBYTYPE) defines;
		    IFCTYPEOBJECT relatingType = definesbytype.getRelatingType();
		    if (product instanceof IFCDOOR && relatingType instanceof IFCDOORSTYLE)
			type = convertLabelToString(((IFCDOORSTYLE) relatingType).getName());
		    else if (product instanceof IFCWINDOW && relatingType instanceof IFCWINDOWSTYLE)
			type = convertLabelToString(((IFCWINDOWSTYLE) relatingType).getName());
		}
	    }
	return type;
    }

    /**
     * Try to get the operation type from the door style that the element uses.
     *
     * @param door
     *            The door object.
     *
     * @return The operation type from the door style of the door.
     */
    private String getOperationFromStyle(IFCDOOR door)
    {
	String operation = null;
	IFCRELDEFINES_VECTOR definedBy = door.getIsDefinedBy();
	// The last door style found among the by-type relations decides the operation type. Without a
	// door style the result is null.
	if (definedBy != null)
	    for (Iterator iter = definedBy.iterator(); iter.hasNext();) {
		IFCRELDEFINES defines = (IFCRELDEFINES) iter.next();
		if (defines instanceof IFCRELDEFINESBYTYPE) {
		    IFCRELDEFINESBYTYPE definesbytype = (IFCRELDEFINESBYTYPE) defines;
		    IFCTYPEOBJECT relatingType = definesbytype.getRelatingType();
		    if (relatingType instanceof IFCDOORSTYLE) {
			IFCDOORSTYLE ifcDoorStyle = (IFCDOORSTYLE) relatingType;
			operation = ifcDoorStyle.getOperationType().getKey();
		    }
		}
	    }
	return operation;
    }

}
