package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.ifc.express.EXPRESS_Attribute;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.express.EXPRESS_NamedDataType;
import com.renlerex.ifc.express.EXPRESS_Type;
import com.renlerex.ifc.express.Schema;
import com.renlerex.ifc.ifc.EXPRESS_SIMPLE;
import com.renlerex.ifc.ifc.StepModel;
import com.renlerex.ifc.ifc.SuperRoot;
import com.renlerex.ifc.units.AngleUnitConverter;
import com.renlerex.ifc.units.AreaUnitConverter;
import com.renlerex.ifc.units.LengthUnitConverter;
import com.renlerex.ifc.units.UnitConverter;
import com.renlerex.ifc.units.VolumeUnitConverter;
import com.renlerex.sae.cad.ImportInterface;
import com.renlerex.sae.geometry.BoundaryRepresentation;
import com.renlerex.sae.geometry.BoundingBox;
import com.renlerex.sae.geometry.CoordinateSystem;
import com.renlerex.sae.geometry.Extrusion;
import com.renlerex.sae.geometry.GEntity;
import com.renlerex.sae.geometry.MappedGeometry;
import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.geometry.TransformationMatrix;
import com.renlerex.sae.redox.PropertyValueEqualsFilter;
import com.renlerex.sae.renlerex.SConnects;
import com.renlerex.sae.renlerex.SConnectsPathElements;
import com.renlerex.sae.renlerex.SContains;
import com.renlerex.sae.renlerex.SContainsReferenced;
import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.SFills;
import com.renlerex.sae.renlerex.SOrganization;
import com.renlerex.sae.renlerex.SProvides;
import com.renlerex.sae.renlerex.SVoids;
import com.renlerex.sae.renlerex.construction.SBeam;
import com.renlerex.sae.renlerex.construction.SBuilding;
import com.renlerex.sae.renlerex.construction.SBuildingStorey;
import com.renlerex.sae.renlerex.construction.SColumn;
import com.renlerex.sae.renlerex.construction.SDoor;
import com.renlerex.sae.renlerex.construction.SManufacturerInformation;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.renlerex.construction.SOpening;
import com.renlerex.sae.renlerex.construction.SProject;
import com.renlerex.sae.renlerex.construction.SRoof;
import com.renlerex.sae.renlerex.construction.SSite;
import com.renlerex.sae.renlerex.construction.SSlab;
import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.sae.renlerex.construction.SSpaceBoundary;
import com.renlerex.sae.renlerex.construction.SSpaceType;
import com.renlerex.sae.renlerex.construction.SWall;
import com.renlerex.sae.renlerex.construction.SWindow;
import com.renlerex.saf.plugins.java3dplugin.GeometryCache;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * An abstract base class for step-interfaces.
 */

public abstract class StepInterface extends ImportInterface {
    // Manages the Step model (Schema+data)
    protected StepModel stepModel;
    
    // Holds Strings for File/Stream Writing
    protected HashMap<String, String> STEPStrings;
    
    // Holds Step/Id Objects for File/Stream Writing
    protected HashMap<Object, String> identifiers = new HashMap<Object, String>();
    
    // Varibel for creating unique id
    protected int uniqueID;
    
    // Current long step id
    protected int stepID;    
    
    // Step model schema representation
    protected Schema schema;
    
    // Original STEP data string
    protected StringBuffer originalDataString;
    
    // If data set successfuly
    protected boolean dataOK;
    
    // Set html saving format on or off
    protected boolean html;    
              
    // Unit converter objects
    protected UnitConverter lenghtUnitConverter;
    protected UnitConverter areaUnitConverter;
    protected UnitConverter solidAngleUnitConverter;
    protected UnitConverter planeAngleUnitConverter;
    protected UnitConverter volumeUnitConverter;
    
    // Caching shared geometries
    protected GeometryCache geometryCache;

    /**
     * Creates a new step interface
     * @param schemaName name of the schema
     */
    public StepInterface(String schemaName) {
        schema = null;
        originalDataString = new StringBuffer();
        dataOK = false;
        stepModel = null;
        STEPStrings = new HashMap<String, String>();
        identifiers = new HashMap<Object, String>();
        uniqueID = 1;
        stepID = 1;
        // The schema is created from the given name. importIfcOpening compares this name against
        // IFC2X3.
        schema = new Schema(schemaName);
        html = false;
        // Default units are millimetres for length, square and cubic metres for area and volume,
        // and degrees for both angle kinds.
        lenghtUnitConverter = LengthUnitConverter.MILLIMETERS;
        areaUnitConverter = AreaUnitConverter.SQUAREMETERS;
        volumeUnitConverter = VolumeUnitConverter.CUBICMETERS;
        solidAngleUnitConverter = AngleUnitConverter.DEGREES;
        planeAngleUnitConverter = AngleUnitConverter.DEGREES;
        geometryCache = null;
    
        setRole("IFC");
    }

    /**
    * Provides the step model.
    * @return the step model
    */
    public StepModel getStepModel() {
        return stepModel;
    }

    /**
    * Provides the extended step model representation of EXPRESS format.
    * @return the schema
    */
    public Schema getSchema() {
        return schema;
    }

    /**
    * Creates a new step model. Use this when exporting.
    */
    public void createStepModel() {
        stepModel = new StepModel();
    }

    /**
    * Sets a new step model to the ifc interface. Use this when importing.
    * @param oStepModel the new step model
    */
    public void setStepModel(StepModel oStepModel) {
        stepModel = oStepModel;
    }

    /**
    * Sets a new schema to the ifc interface. Use this when importing.
    * @param oSchema the new schema
    */
    public void setSchema(Schema oSchema) {
        schema = oSchema;
    }

    /**
     * Saves the ifc model to a file.
     * @param sFileName the name and pathof the ifc file
     * @exception IOException thrown if an I/O error occurred.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void saveModel(String sFileName) throws IOException {
        try {
            // Create temporary string buffer
            StringBuilder sStepString = new StringBuilder();
            int i;
            // Numbering restarts at #1 and both maps are cleared, so each save produces a
            // self-contained numbering.
            stepID = 1;
            STEPStrings.clear();
            identifiers.clear();
            Object instance = null;
            EXPRESS_Entity entity = null;
            String instanceName = "";

            // For each instance
            Hashtable instances = stepModel.getIdToInstances();
            Enumeration enu = instances.elements();
            while (enu.hasMoreElements()) {
                // determine the id and type of the next element
                instance = enu.nextElement();
                instanceName = instance.getClass().getName();
                // Simple class name: "a.b.IFCWALL" gives "IFCWALL". With no package, lastIndexOf
                // returns -1 and the whole name is used.
                instanceName = instanceName.substring(instanceName.lastIndexOf(".") + 1);
                entity = schema.getArrangedExpressEntities().checkEntity(instanceName);
                if (entity != null) {
                    getStepId(instance);
                }
            }

            // Head of HTML saving format
            if (html) {
                // HTML mode wraps the whole file in PRE so the STEP text stays as written. Ids
                // become anchors and links.
                sStepString.append("<HTML>\n");
                sStepString.append("<HEAD>\n");
                sStepString.append("<TITLE>EXPRESS HTML Converter</TITLE>\n");
                sStepString.append("</HEAD>\n");
                sStepString.append("<BODY> \n");
                sStepString.append("<PRE>\n");
            }

            // Creates the header of the saved file
            sStepString.append("ISO-10303-21;\n\n");
            // The header comment and FILE_NAME both embed Date.toString() text taken at save time.
            sStepString.append("/* Generated by RedOx from Renlerex " + new Date() + " */\n\n");
            sStepString.append("HEADER;\n");
            sStepString.append("FILE_DESCRIPTION(('No description'),'1;1');\n");
            sStepString.append("FILE_NAME('" + stepModel.getName() + "','" + new Date() + "',('RedOx'),('Solibri'),'Automatic','Automatic','AUTHOR');\n");
            // The schema name must match the entities written in DATA, since lookups use this
            // schema.
            sStepString.append("FILE_SCHEMA (('" + schema.getName() + "'));\n");
            sStepString.append("ENDSEC;\n");
            sStepString.append("DATA;\n");
            // Ids are contiguous from #1 to stepID-1, since each new id adds exactly one
            // STEPStrings entry. Lines are written in id order.
            for (i = 1; i < stepID; i++) {
                sStepString.append(STEPStrings.get("#" + i));
            }
        
            sStepString.append("ENDSEC;\n");
            sStepString.append("END-ISO-10303-21;\n");

            // Tail of the HTML saving format
            if (html) {
                sStepString.append("</PRE>\n");
                sStepString.append("</BODY>\n");
                sStepString.append("</HTML>\n");
            }

            // Creates file
            File file = new File(sFileName);
            // FileWriter uses the platform default charset.
            try (FileWriter out = new FileWriter(file)) {
                out.write(sStepString.toString());
            }
        } catch (IOException ex) {
            // Rethrown with a method prefix. The message carries the original exception's text.
            throw new IOException("StepInterface#saveModel:" + ex);
        }
    }


    /** 
     * Gets the instance's STEP id.
     * @param instance element to be converted to STEP id.
     * @return the instance's STEP id as a String.
     */
    private String getStepId(Object instance) {
        String id = "";
        String sStepString = "";

        // Check out if the id is found already
        if (identifiers.get(instance) != null) {
            id = identifiers.get(instance);
        } else {
            // Creates a new id
            id = "#" + stepID;
            // The id is registered before the instance's own text is built, so a reference back to
            // this instance during the recursive build finds the id instead of recursing forever.
            // Ids follow depth-first discovery order: an instance gets a lower number than any
            // instance first reached through its attributes.
            stepID++;
            identifiers.put(instance, id);

            // Creates the document (STEP-code) and adds it to STEP rows
            sStepString = getHtmlNameString(id) + "=" + createStepString(instance);
            STEPStrings.put(id, sStepString);
        }

        // In HTML mode, references are links and the defining line uses the matching anchor from
        // getHtmlNameString.
        return getHtmlHrefString(id);
    }

    /**
    * Creates a STEP string for saving a file
    * @param stepInstance the current step instance
    * @return the current step instance as a string
    */
    @SuppressWarnings({ "rawtypes" })
    private String createStepString(Object stepInstance) {
        // Creates buffer for object string
        StringBuilder sStepString = new StringBuilder();
        Object instance = stepInstance;
        Object attributeInstance = null;
        String instanceName = instance.getClass().getName();
        instanceName = instanceName.substring(instanceName.lastIndexOf(".") + 1);
        EXPRESS_Entity entity = schema.getArrangedExpressEntities().checkEntity(instanceName);
        EXPRESS_Attribute attribute = null;
        boolean putComma = false;

        // Creates the string (STEP-code)
        sStepString.append(instanceName + "(");
        // Index i has to point at the same attribute in both lists: getAllAttributes() must follow
        // the schema attribute order and include slots for inverse and derived attributes, or
        // values land in the wrong position.
        for (int i = 0; i < entity.getAttributes().size(); i++) {
            // Current attribute
            attribute = entity.getAttributes().elementAt(i);
            attributeInstance = ((SuperRoot)instance).getAllAttributes().get(i);

            // Inverse attributes are never written. Derived attributes are written as '*' only for
            // the entities listed below and are skipped for all others.
            if (attribute.isInverse() || attribute.isDerive()) {
                if (attribute.isDerive()) {
                    // The separator is part of the literal here, so putComma is left unchanged.
                    if (instanceName.equals("IFCWALL") || instanceName.equals("IFCROOFSLAB") || instanceName.equals("IFCFLOOR") || instanceName.equals("IFCSLAB")) {
                        // Derived attribute written as '*'
                        sStepString.append(",*");
                    } else if (instanceName.equals("IFCARBITRARYPROFILEDEF") || instanceName.equals("IFCSIUNIT")) {
                        // Derived attribute written as '*'
                        sStepString.append("*,");
                    } else if (instanceName.equals("IFCATTDRIVENEXTRUDEDSEGMENT") && (attribute.getName().equalsIgnoreCase("SweptArea") || attribute.getName().equalsIgnoreCase("ExtrudedDirection"))) {
                        // Derived attribute written as '*'
                        sStepString.append("*,");
                    }
                }
            } else {
                // A comma goes before every attribute written except the first. Skipped inverse
                // and derived attributes add none.
                if (putComma) {
                    sStepString.append(",");
                }

                putComma = true;
                String attributeName = attribute.getType().getName().toUpperCase();

                if (attributeInstance != null) {
                    // An empty aggregate type means a single value. An entity-typed value becomes
                    // "#n" and any other becomes a typed value. Aggregates are written as a
                    // parenthesized list.
                    if (attribute.getAggregateType().equals("")) {
                        // Tarkistetaan, onko attribuutin tyyppi entiteetti
                        if (schema.getArrangedExpressEntities().checkEntity(attributeName) != null) {
                	            sStepString.append(getStepId(attributeInstance));
                        } else {
                            sStepString.append(getTypeValue(attributeInstance));
                        }
                    } else {
                        sStepString.append("(");
                        sStepString.append(getVectorValue(attributeInstance));
                        sStepString.append(")");
                    }

                } else {
                    // "$" marks an unset value in STEP.
                    sStepString.append("$");
                }
            }

        }

        sStepString.append(");\n");

        return sStepString.toString();
    }

    /**
     * Returns a vector as a string.
     * @param vectorValue a Vector to be converted
     * @return the value of the vector as a string buffer
     */
    @SuppressWarnings("rawtypes")
    private StringBuffer getVectorValue(Object vectorValue) {
        // Creates the string buffer
        StringBuffer sStepString = new StringBuffer();
        Object valueOfAttribute = null;

        // An empty vector gives an empty string, so the caller writes "()".
        if (((Vector)vectorValue).size() != 0) {
            for (int i = 0; i < ((Vector)vectorValue).size(); i++) {
                // Tassa tyyppi on muodossa pakkaus.tyyppi@hexa
                valueOfAttribute = ((Vector)vectorValue).elementAt(i);

                if (valueOfAttribute != null) {

                    String value = null;

                    value = valueOfAttribute.toString();
                    // Depends on toString having the default "package.Type@hash" form. For
                    // example, "x.y.IFCLABEL@1a2b" gives "IFCLABEL". If there is no '@', substring
                    // throws StringIndexOutOfBoundsException.
                    value = value.substring(value.lastIndexOf(".") + 1, value.lastIndexOf("@"));

                    // Jokaiselle riville tulee pilkku paitsi ensimmaiselle
                    if (i > 0) {
                        sStepString.append(",");
                    }
            
                    // A name known as a schema type is written as a value. Anything else is
                    // written as an entity reference and gets an id if it has none.
                    if (!(Vector.class.isInstance(valueOfAttribute))) {
                        if (schema.getExpressTypes().checkType(value) != null) {
                            sStepString.append(getTypeValue(valueOfAttribute));
                        } else {
                            sStepString.append(getStepId(valueOfAttribute));
                        }
                    } else {
                        // Jos alkio on vielä vector
                        sStepString.append("(");
                        sStepString.append(getVectorValue(valueOfAttribute));
                        sStepString.append(")");
                    }
                }
            }
        }

        return sStepString;
    }

    /**
     * Returns a type value as a String value.
     * @param valueOfAttribute value of the instance as an object to be converted
     * @return the value of the object as a string buffer
     */
    private StringBuffer getTypeValue(Object valueOfAttribute) {
        // Creates the string buffer
        StringBuffer sStepString = new StringBuffer();

        if (valueOfAttribute != null) {
            // Class.toString() is "class a.b.Name", so the text after the last '.' is the simple
            // name.
            String value = valueOfAttribute.getClass().toString();
            value = value.substring(value.lastIndexOf(".") + 1);

            EXPRESS_Type type = schema.getExpressTypes().checkType(value);

            // Check if is an Express-type
            if (type != null) {
                try {
                    if (type.getType().equals("SELECT")) {
                        // Only the first item of the select decides the branch. If it is a defined
                        // type, the wrapped value is written as a typed parameter, e.g.
                        // IFCLABEL('x'). Otherwise the wrapped value is an entity and is written
                        // as a reference.
                        if (schema.getExpressTypes().checkType(((EXPRESS_NamedDataType)type.getItems().elementAt(0)).getName()) != null) {
                            valueOfAttribute = ((SuperRoot)valueOfAttribute).getAllAttributes().get(0);
                            value = valueOfAttribute.getClass().toString();
                            value = value.substring(value.lastIndexOf(".") + 1);
                            type = schema.getExpressTypes().checkType(value);
                            sStepString.append(type.getName() + "(");
                            sStepString.append(getTypeValue(valueOfAttribute));
                            sStepString.append(")");
                        } else {

                            sStepString.append(getStepId(((SuperRoot)valueOfAttribute).getAllAttributes().get(0)));
                        }
                    } else if (type.getType().equals("TYPE")) {
                        sStepString.append(getTypeValue(((SuperRoot)valueOfAttribute).getAllAttributes().get(0)));
                    } else if (type.getType().equals("ENUMERATION")) {
                        // Enumeration values are enclosed in dots, e.g. ".ELEMENT.".
                        sStepString.append(".");
                        sStepString.append(getTypeValue(((SuperRoot)valueOfAttribute).getAllAttributes().get(0)));
                        sStepString.append(".");
                    } else if (type.getType().equals("SIMPLE")) {
                        sStepString.append(getSimpleValue(valueOfAttribute));
                    } else {
                        sStepString.append(getTypeValue(((SuperRoot)valueOfAttribute).getAllAttributes().get(0)));
                    }
                } catch (Exception exc) {
                    throw new IllegalStateException("Error writing STEP-file: " + exc, exc);
                }

            } else if (value.equals("Vector")) {
                sStepString.append("(");
                sStepString.append(getVectorValue(valueOfAttribute));
                sStepString.append(")");
            }
        } else {
            sStepString.append("$");
        }
        return sStepString;
    }

    /**
     * Returns the value of a simple type (real, int, number, string) as a string.
     * @param valueOfAttribute object to be converted.
     * @return the value of the object as a string buffer
     */
    private StringBuffer getSimpleValue(Object valueOfAttribute) {
        // Creates StringBuffer
        StringBuffer sStepString = new StringBuffer();
        sStepString.append(((EXPRESS_SIMPLE)valueOfAttribute).getStringValue());

        return sStepString;
    }

    /**
     * Gets the String for Hypertext reference
     * @param str the step id
     * @return the String for HTML saving format's Hypertext reference
     */
    private String getHtmlNameString(String str) {
        if (html) {
            return "<A NAME=\"" + str + "\">" + str + "</A>";
        }
        return str;
    }

    /**
    * Gets the String for Hypertext link
     * @param str the step id
     * @return the String for HTML saving format's Hypertext link
     */
    private String getHtmlHrefString(String str) {
        if (html) {
            return "<A HREF=\"#" + str + "\">" + str + "</A>";
        }
        return str;
    }

    /**
    * Provides the world coordinate system of the given product instance.
    * @param sId id of the instance
    * @return the world coordinate system of the given product
    */
    public TransformationMatrix getCoordinateSystem(String sId) throws Exception {
        // Returns null here. importIfcCoordinateSystem treats null as no coordinate system.
        return null;
    }

    /**
    * Provides the representation of the given product instance.
    * @param sId id of the instance
    * @return the representation of the instance
    */
    public GEntity getProductShape(String sId, SEntity type, Class shapeClass) {
        // Returns null here, so importIfcGeometry finds no shape and removes the entity's
        // geometry.
        return null;
    }

    /**
    * Provides the bounding box of the product instance.
    * @param sId id of the instance
    * @return the bounding box of the instance
    */
    public BoundingBox getBoundingBox(String sId) throws Exception {
        // Returns null here. importIfcBoundingBox then adds nothing.
        return null;
    }

    /**
    * Provides the component ids of the given connects relation instance, ie. the relating instancce id in the first place
    * and the others in the rest of the indecies.
    * @param sId id of the instance
    * @return the ids of the components included in the ifcRelConnects relation
    */
    @SuppressWarnings("rawtypes")
    public Vector getConnects(String sId) {
        // Returns null here. importIfcRelation then relates nothing.
        return null;
    }

    /**
    * Provides the component ids of the given containts relation instance, ie. the relating instancce id in the first place
    * and the others in the rest of the indecies.
    * @param sId id of the instance
    * @return the ids of the components included in the ifcRelContains relation
    */
    @SuppressWarnings("rawtypes")
    public Vector getContains(String sId) {
        return null;
    }

    /**
    * Provides the component ids of the given voids relation instance, ie. the relating instancce id in the first place
    * and the others in the rest of the indecies.
    * @param sId id of the instance
    * @return the ids of the components included in the ifcRelVoids relation
    */
    @SuppressWarnings("rawtypes")
    public Vector getVoids(String sId) {
        return null;
    }

    /**
    * Provides the component ids of the given fills relation instance, ie. the relating instancce id in the first place
    * and the others in the rest of the indecies.
    * @param sId id of the instance
    * @return the ids of the components included in the ifcRelFills relation
    */
    @SuppressWarnings("rawtypes")
    public Vector getFills(String sId) {
        return null;
    }

    /**
    * Provides the component ids of the given connects paths relation instance, ie. the relating instancce id in the first place
    * and the others in the rest of the indecies.
    * @param sId id of the instance
    * @return the ids of the components included in the ifcRelConnectsPathElements relation
    */
    @SuppressWarnings("rawtypes")
    public Vector getConnectsPathElements(String sId) {
        return null;
    }

    /**
    * Provides the component ids of the given seperates relation instance, ie. the relating instancce id in the first place
    * and the others in the rest of the indecies.
    * @param sId id of the instance
    * @return the ids of the components included in the ifcRelSeperates relation
    */
    @SuppressWarnings("rawtypes")
    public Vector getSeparatesSpaces(String sId) {
        return null;
    }

    /**
    * Saves the topological model into an ifc file
    * @param oJFrame a parent component for Warning message dialogs etc
    * @param oFactory the IFC factory used for the export
    * @exception Exception thrown if a serious error occurs
    */
    public abstract void export(java.awt.Component oJFrame, IfcFactory oFactory) throws Exception;

    /**
    * Imports model's instances and geometries to Renlerex import interface
    * @param oModel Model to be imported
    */
    public void importModel(SModel oModel) throws Exception {
    }

    /**
     * Fetch a material with a specific name from a list, or create
     * a new one if not found.
     * @param materials the list containing materials (extended)
     * @param name the name of the material to look for
     * @return the material with the given name
     */
    protected SMaterial getMaterialWithName(ArrayList materials, String name) {
        // A null list returns null and creates nothing.
        if (materials == null)
            return null;
        Iterator iter = materials.iterator();
        while (iter.hasNext()) {
            SMaterial material = (SMaterial) iter.next();
            // name must not be null. Matching is exact and case-sensitive.
            if (name.equals(material.name.getValue()))
                return material;
        }

        // The new material is added to the list, so a later call with the same list finds it.
        SMaterial material = getModel().create(SMaterial.class);
        material.name.setValue(name, true);
        materials.add(material);
        return material;
    }

    /**
     * Remove from the list of materials any material whose name is
     * missing or not in a list of names.
     * @param materials the list of materials
     * @param names a list of names of materials to keep
     */
    protected void removeUnexistingMaterials(ArrayList materials, ArrayList names) {
        if (materials == null)
            return;
        Iterator iter = materials.iterator();
        while (iter.hasNext()) {
            SMaterial material = (SMaterial) iter.next();
            String name = material.name.getStringValue();
            if (name == null || !names.contains(name)) {
                // Removed through the iterator so the list is not modified during iteration. The
                // material is removed from the list before it is deleted from the model.
                iter.remove();
                material.delete();
            }
        }
    }

    /** 
    * Creates SProject object from the given values
    * @param sId the SProject object's SEntity's GUID
    * @param name the name of the project
    * @param phase the phase of the project
    */ 
    public void importIfcProject(String sId, String name, String phase) {
        SProject oProject = (SProject)getComponentInstance(SProject.class, sId);
        // Null values leave the matching field unchanged.
        if (name != null) {
            oProject.label.setValue(name, true);
        }
        if (phase != null) {
            oProject.phase.setValue(phase, true);
        }
    }

    /** 
    * Creates a new SSite object from the given values
    * @param sId the SSite object's SEntity's GUID
    * @param dArea area of the site
    * @param dPerimeter perimeter of the site
    * @param name name of the site
    * @return the created instance of SSite
    */
    public SSite importIfcSite(String sId, double dArea, double dPerimeter, String name) {
        SSite oSite = (SSite)getComponentInstance(SSite.class, sId);
        oSite.area.setValue(dArea, true);
        oSite.perimeter.setValue(dPerimeter, true);
        oSite.label.setValue(name, true);
        this.importIfcCoordinateSystem(sId, oSite);
        return oSite;
    }

    /**
    * Creates a new SBuilding object from the given values
    * @param sId the SBuilding object's SEntity's GUID
    * @param name name of the building
    * @param dArea area of the building
    * @param dVolume volume of the building
    * @param sType type of the building
    * @return the created instance of SBuilding
    */
    public SBuilding importIfcBuilding(String sId, String name, double dArea, double dVolume, String sType) {
        SBuilding oBuilding = (SBuilding)getComponentInstance(SBuilding.class, sId);
        // Zero or negative values are treated as unknown and left unset.
        if (dArea > 0) {
            oBuilding.grossArea.setValue(dArea, true);
        }
        if (dVolume > 0) {
            oBuilding.volume.setValue(dVolume, true);
        }
        if (name != null) {
            oBuilding.label.setValue(name, true);
        }
        this.importIfcCoordinateSystem(sId, oBuilding);

        return oBuilding;
    }

    /**
    * Creates a new SBuildingStorey object from the given values
    * @param sId the SBuildingStorey object's SEntity's GUID
    * @param name the name of the storey
    * @param dArea the area of the storey
    * @param dHeight the height of the storey
    * @param dVolume the volume of the storey
    * @return the created intance of SBuildingStorey
    */
    public SBuildingStorey importIfcBuildingStorey(String sId, String name, Double dArea, Double dHeight, Double dVolume) {
        SBuildingStorey oBuildingStorey = (SBuildingStorey)getComponentInstance(SBuildingStorey.class, sId);
        // Boxed values: null means absent. Zero is stored.
        if (dArea != null) {
            oBuildingStorey.area.setValue(dArea, true);
        }
        if (dHeight != null) {
            oBuildingStorey.height.setValue(dHeight, true);
        }
        if (dVolume != null) {
            oBuildingStorey.volume.setValue(dVolume, true);
        }
        // Blank or whitespace-only names are not stored.
        if (name != null && !name.trim().equals("")) {
            oBuildingStorey.name.setValue(name, true);
        }
        this.importIfcCoordinateSystem(sId, oBuildingStorey);

        return oBuildingStorey;
    }

    /**
     * Creates a new SSpace object from the given values
    * @param sId the SSpace object's SEntity's GUID
    * @param name the name of the space
    * @param number the space number string if defined.
    * @param dArea the area of the space
    * @param dHeight the height of the space
    * @param dPerimeter the perimeter of the space
    * @param dVolume the volume of the space
    * @return the created instance of SSpace
    */
    public SSpace importIfcSpace(String sId, String name, String number, double dArea, double dHeight, double dPerimeter, double dVolume, String sType) {
        SSpace oSpace = (SSpace)getComponentInstance(SSpace.class, sId);
        // Only positive measures are stored. Zero or negative counts as unknown.
        if (dArea > 0) {
            oSpace.area.setValue(dArea, true);
        }
        if (dHeight > 0) {
            oSpace.height.setValue(dHeight, true);
        }
        if (dPerimeter > 0) {
            oSpace.perimeter.setValue(dPerimeter, true);
        }
        if (dVolume > 0) {
            oSpace.volume.setValue(dVolume, true);
        }
        if (name != null) {
            oSpace.name.setValue(name, true);
        }
        if (number != null) {
            oSpace.spaceNumber.setValue(number, true);
        }
        // Null or empty type strings create no space type.
        if (sType != null &&!"".equals(sType)) {
            SSpaceType type = importType(SSpaceType.class, sType);
            oSpace.type.setValue(type, true);
        }
        this.importIfcCoordinateSystem(sId, oSpace);

        return oSpace;
    }

    /** 
    * Creates a new SSpaceBoundary object from the given values
    * @param sId the SSpaceBoundary object's SEntity's GUID
    * @param dArea the boundary area
    * @param bounds an array where collisions to other boundaries are collected 
    * @param isPhysical if this is a physical boundary
    * @param providedBy the space which this boundary belongs to
    */ 
    public void importIfcSpaceBoundary(String sId, double dArea, Vector bounds, boolean isPhysical, Vector providedBy) {
    
        SSpaceBoundary oSpaceBoundary = (SSpaceBoundary)getComponentInstance(SSpaceBoundary.class, sId);
        oSpaceBoundary.area.setValue(dArea, true);
        oSpaceBoundary.isPhysical.setValue(isPhysical, true);
    }

    public static int wallnum = 0;
    
    /**
     * Creates a new SWall object from the given values.
    * @param sId the SWall object's SEntity's GUID
    * @param dVolume the wall volume
    */ 
    public void importIfcWall(String sId, double dVolume) {
    
        SWall oWall = (SWall)getComponentInstance(SWall.class, sId);

        // Only exact zero counts as absent. Negative volumes are stored.
        if (dVolume != 0) {
            oWall.volume.setValue(dVolume, true);
        }

        this.importIfcCoordinateSystem(sId, oWall);
    }

    /** 
    * Creates a new SColumn object from the given values
    * @param sId the SColumn object's SEntity's GUID
    * @param dArea the column area
    * @param dVolume the column volume
    * @param dSectionArea the column section area
    * @param sType the column type
    */ 
    public void importIfcColumn(String sId, double dArea, double dVolume, double dSectionArea, String sType) {
        
        // Create a Renlerex column
        SColumn oColumn = (SColumn)getComponentInstance(SColumn.class, sId);
        // A null component ends the import without touching coordinates.
        if (oColumn == null) {
            return;
        }
        // Set properties for the component
        if (dVolume > 0) {
            oColumn.volume.setValue(dVolume, true);
        }

        this.importIfcCoordinateSystem(sId, oColumn);
    }

    /** 
    * Creates a new SBeam object from the given values
    * @param sId the SBeam object's SEntity's GUID
    * @param dArea the beam area
    * @param dVolume the beam volume
    * @param dSectionArea the beam section area
    * @param sType the beam type
    */ 
    public void importIfcBeam(String sId, double dArea, double dVolume, double dSectionArea, String  sType) {
        
        // Create a Renlerex beam
        SBeam oBeam = (SBeam)getComponentInstance(SBeam.class, sId);
        // Set properties for the component
        if (dVolume > 0) {
            oBeam.volume.setValue(dVolume, true);
        }

        this.importIfcCoordinateSystem(sId, oBeam);
    }

    /**
     * @param guid The unique identifier of the info
     * @param organization The product manufacturer
     * @param label A label of the product
     * @param reference A reference for the product
     */
    public void importIfcManufacturerInformation(String guid, SOrganization organization, String label, String reference) {
        SManufacturerInformation info = (SManufacturerInformation)getComponentInstance(SManufacturerInformation.class, guid);
        // Null arguments leave the matching field unchanged.
        if (info != null) {
            if (organization != null) {
                info.manufacturer.setValue(organization, true);
            }
            if (label != null) {
                info.label.setValue(label, true);
            }
            if (reference != null) {
                info.reference.setValue(reference, true);
            }
        }
    }

    /**
     * One filter object shared by every instance of this class. Entity class and value must be set
     * right before each find, as importIfcOrganization does.
     */
    private static final PropertyValueEqualsFilter organizationFilter =
        new PropertyValueEqualsFilter("name", null, false);

    /**
     * Get (creating it if necessary) an SOrganization object
     * having a given name.
     */
    public SOrganization importIfcOrganization(String name) {
        organizationFilter.setEntityClass(SOrganization.class);
        organizationFilter.setValue(name);
        // Finds an organization by exact name. If none matches, one is created with that name.
        SOrganization organization = getModel().find(SOrganization.class, organizationFilter);
        if (organization != null)
            return organization;
        organization = getModel().create(SOrganization.class);
        organization.name.setValue(name, true);
        return organization;
    }

    /** 
    * Creates a new SWindow object from the given values
    * @param sId the Swindow object's SEntity's GUID
    */ 
    public void importIfcWindow(String sId) {
        
        SWindow oWindow = (SWindow)getComponentInstance(SWindow.class, sId);

        this.importIfcCoordinateSystem(sId, oWindow);
    }

    /** 
    * Creates a new SOpening object from the given values
    * @param sId the SOpening object's SEntity's GUID
    * @param dArea area of the opening
    */ 
    public void importIfcOpening(String sId, double dArea) {

        SOpening oOpening = (SOpening)getComponentInstance(SOpening.class, sId);
        this.getSchema();

        if (dArea > 0) {
            oOpening.area.setValue(dArea, true);
        }
        // The two flags are always opposite. An IFC2X3 schema cuts profile holes without
        // over-dimensioning, and other schemas do the reverse.
        boolean ifc2x3 = this.getSchema().getName().startsWith("IFC2X3");
        oOpening.setOverDimension(!ifc2x3);
        oOpening.setCutProfileHoles(ifc2x3);

        this.importIfcCoordinateSystem(sId, oOpening);
    }

    /**
     * Creates a new SDoor object from the given values
     * @param sId the SDoor object's SEntity's GUID
     */ 
    public void importIfcDoor(String sId) {
        
        SDoor oDoor = (SDoor)getComponentInstance(SDoor.class, sId);

        this.importIfcCoordinateSystem(sId, oDoor);
    }
        
    /** 
    * Creates a new SSlab object from the given values
    * @param sId the SSlab object's SEntity's GUID
    * @param dArea the slab area
    * @param dVolume the slab volume
    */ 
    public void importIfcSlab(String sId, double dArea, double dVolume, String sType) {
    
        SSlab oSlab = (SSlab)getComponentInstance(SSlab.class, sId);
        // Only exact zero counts as absent here. Negative values are stored.
        if (dArea != 0) {
            oSlab.area.setValue(dArea, true);
        }
        if (dVolume != 0) {
            oSlab.volume.setValue(dVolume, true);
        }

        this.importIfcCoordinateSystem(sId, oSlab);
    }

    /**
     * Creates a new SRoof object from the given values.
    * @param sId the SRoof object's SEntity's GUID
    * @param dArea the roof area
    * @param dVolume the roof volume
    * @return the created instance of SRoof
    */ 
    public SRoof importIfcRoof(String sId, double dArea, double dVolume) {

        SRoof oRoof = (SRoof)getComponentInstance(SRoof.class, sId);

        // Only exact zero counts as absent. Negative values are stored.
        if (dArea != 0) {
            oRoof.area.setValue(dArea, true);
        }
        if (dVolume != 0) {
            oRoof.volume.setValue(dVolume, true);
        }

        this.importIfcCoordinateSystem(sId, oRoof);

        return oRoof;
    }

    /** 
    * Gets the products coordinate system and creates it to Renlerex model
    * @param sId the SEntity object's SEntity's GUID
    * @param oEntity the object where the coordinate system to be set
    */ 
    public void importIfcCoordinateSystem(String sId, SEntity oEntity) {

        TransformationMatrix tMatrix;
        try {
            tMatrix = this.getCoordinateSystem(sId);
            // A null matrix leaves the entity without a coordinate system. Exceptions are printed
            // and treated the same way.
            if (tMatrix != null) {
                CoordinateSystem oSystem = new CoordinateSystem(oEntity, tMatrix);
                // The system is added to the model before it is assigned to the entity.
                this.getModel().add(oSystem);
                oEntity.setCoordinateSystem(oSystem);
            }
        } catch (Exception exc) {
            System.out.println(exc);
        }
    }

    /**
     * Adds a geometry to a SEntity:
     * <ul>
     * <li> First checks the Java3dPlugin geometry cache {@link GeometryCache}; if already cached uses a MappedGeometry
     * <li> If not yet cached caches the actual geometry so it can be used later
     * </ul>
     * @param gEntity the geometry to be added
     * @param sEntity the entity where the geometry is to be added.
     * @return the geometry added to the entity
     */
    protected GEntity addGeometry (GEntity gEntity, SEntity sEntity) {
        if (gEntity != null) {
            gEntity.setParent(sEntity);
            // Origin is the entity's coordinate system. Set it before adding so the geometry sits
            // in the entity's frame.
            gEntity.origin.setValue(sEntity.getCoordinateSystem(), true);

            boolean addToCache = false;
            // A MappedGeometry is never looked up or cached, so cached entries are never mappings
            // themselves.
            if (!(gEntity instanceof MappedGeometry)) {
                GEntity mappedGEntity =
                        Java3dPlugin.getInstance().getGeometryCache().getGEntity(gEntity);
                // The cache returns one of three things: this same object (it is already cached),
                // null (not cached yet), or another geometry that matches it. Only the last case
                // leads to sharing.
                if (mappedGEntity != gEntity) {
                    if (mappedGEntity != null) {
                        // A matching geometry already owned by this entity is returned as it is.
                        // The new geometry is not added to the model and not set on the entity.
                        if (mappedGEntity.getParent() == sEntity) {
                            // Keep the existing shared geometry of this entity
                            return mappedGEntity;
                        } else {
                            // Replace the geometry with a mapped geometry of the cached one
                            TransformationMatrix matrix = gEntity.getTransformation();
                            MaterialInfo importedMaterialInfo = gEntity.getImportedMaterialInfo();
                            gEntity.delete();
                            gEntity = new MappedGeometry(sEntity, mappedGEntity);
                            gEntity.setImportedMaterialInfo(importedMaterialInfo);
                            gEntity.setTransformation(matrix);
                            gEntity.origin.setValue(sEntity.getCoordinateSystem(), true);
                        }
                    } else {
                        addToCache = true;
                    }
                }
            }

            sEntity.getModel().add(gEntity);
            sEntity.setGeometry(gEntity);

            // The entity is put in the cache only after it has been added to the model and set on
            // the entity, so the cache never holds geometry that is detached.
            if (addToCache) {
                Java3dPlugin.getInstance().getGeometryCache().addGEntity(gEntity);
            }
        }
        return gEntity;
    }

    // Geometry classes tried in order of preference
    private static final Class<?> geometryClasses[] = {
        Extrusion.class,
        BoundaryRepresentation.class,
        BoundingBox.class
    };

    /** 
    * Imports geometry from the indicated IfcProduct
    * @param sId the SEntity object's SEntity's GUID
    * @param oEntity the object where the geometry to be imported
    */ 
    public GEntity importIfcGeometry(String sId, SEntity oEntity) {
        GEntity best = null;
        try {
            // Shapes are tried in geometryClasses order until one is non-null. Setting i to the
            // length ends the loop.
            int i = 0;
            while (i < geometryClasses.length) {
                if (best != null)
                    i = geometryClasses.length;
                else
                    best = this.getProductShape(sId, oEntity, geometryClasses[i++]);
            }

            if (best != null) {
                best = addGeometry(best, oEntity);
            } else {
                oEntity.removeGeometry();
            }
        } catch (Exception exc) {
            System.out.println("Exception during geometry import for:" + oEntity);
            exc.printStackTrace();
        }
        return best;
    }

    /**
     * Creates the bounding box for the instance indicated.
     * 
     * @param sId the SEntity object's SEntity's GUID
     * @param oEntity the object where the bounding box to be added 
     **/
    public void importIfcBoundingBox(String sId, SEntity oEntity) {

        try {            
            BoundingBox oBB = this.getBoundingBox(sId);
            
            if (oBB != null) {
                oBB.setParent(oEntity);
                CoordinateSystem oSystem = oEntity.getCoordinateSystem();
                oBB.origin.setValue(oSystem, true);
                // Added with addGeometry, next to any existing geometry, and without the geometry
                // cache.
                oEntity.getModel().add(oBB);
                oEntity.addGeometry(oBB);                
            }
        } catch (Exception exc) {
            System.out.println(exc);
        }
    }
     
     
    /**
    * Imports a relation between the components of the indicated relation instance
    * @param sRelation the type name of the relation
    * @param sRelationId id of the relation instance
    */ 
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void importIfcRelation(String sRelation, String sRelationId) {

        Vector vIds = null;
        String sRelatingId = null;
        SEntity oRelatingEntity = null;
        SEntity oRelatedEntity = null;

        Class cRelation = null;

        // Relation names are matched by suffix, so a name with a prefix still matches. Any name
        // not listed leaves cRelation null and the call does nothing.
        if (sRelation.endsWith("IFCRELCONNECTSELEMENTS")) {
            cRelation = SConnects.class;
            vIds = this.getConnects(sRelationId);
        } else if (sRelation.endsWith("IFCRELCONTAINS")) {
            vIds = this.getContains(sRelationId);
            int size = vIds.size();
            // getContains must return a non-null vector whose last element is a Boolean flag. The
            // flag picks SContainsReferenced over SContains and is removed before the loop,
            // because the loop casts every element to String.
            Boolean isReferenced = (Boolean)vIds.elementAt(size - 1);
            if (!isReferenced.booleanValue()) {
                cRelation = SContains.class;
            } else {
                cRelation = SContainsReferenced.class;
            }
            vIds.remove(size - 1);
        } else if (sRelation.endsWith("IFCRELVOIDSELEMENT")) {
            cRelation = SVoids.class;
            vIds = this.getVoids(sRelationId);
        } else if (sRelation.endsWith("IFCRELFILLSELEMENT")) {
            cRelation = SFills.class;
            vIds = this.getFills(sRelationId);
        } else if (sRelation.endsWith("IFCRELSEPARATESSPACES")) {
            // IFCRELSEPARATESSPACES is imported as an SProvides relation.
            cRelation = SProvides.class;
            vIds = this.getSeparatesSpaces(sRelationId);
        } else if (sRelation.endsWith("IFCRELCONNECTSPATHELEMENTS")) {
            cRelation = SConnectsPathElements.class;
            vIds = this.getConnectsPathElements(sRelationId);
        }

        // Vector layout is the relating id at index 0 and related ids after it. Index 0 is visited
        // again in the loop, but the identity check stops an entity from being related to itself.
        // Ids with no imported object are skipped, and if the relating id is missing nothing is
        // related.
        if (cRelation != null && vIds != null) {
            sRelatingId = (String)vIds.elementAt(0);
            if (this.getModel().getImportedObjects().containsKey(sRelatingId)) {
                oRelatingEntity = getModel().getImportedObjects().get(sRelatingId);
            }
            Enumeration enu = vIds.elements();
            while (enu.hasMoreElements()) {
                String sId = (String)enu.nextElement();
                if (this.getModel().getImportedObjects().containsKey(sId)) {
                    oRelatedEntity = getModel().getImportedObjects().get(sId);
                    if (oRelatedEntity != null && oRelatingEntity != null && oRelatingEntity != oRelatedEntity) {
                        oRelatingEntity.relate(cRelation, oRelatedEntity);
                    }
                }
            }
        }
    }

    /**
    * Imports coordinate system relation
    * @param sRefId the GUID of the entity whose coordinate system is the reference
    * @param sId the GUID of the entity whose coordinate system is to be set
    */ 
    public void importIfcCoordinateSystemRelation(String sRefId, String sId) {
        SEntity oRefEntity = null;
        SEntity oEntity = null;

        if (this.getModel().getImportedObjects().containsKey(sRefId)) {
            oRefEntity = getModel().getImportedObjects().get(sRefId);
        }
        if (this.getModel().getImportedObjects().containsKey(sId)) {
            oEntity = getModel().getImportedObjects().get(sId);
        }
      
        if (oRefEntity != null && oEntity != null) {
            CoordinateSystem oCoord = oEntity.getCoordinateSystem();
            CoordinateSystem oRefCoord = oRefEntity.getCoordinateSystem();
            if (oRefCoord != null && oCoord != null) {
                // The entity's coordinate system is placed relative to the reference entity's
                // system. Nothing changes unless both entities are imported and both have
                // coordinate systems.
                oCoord.origin.setValue(oRefCoord, true);
            }
        }
    }
 
    /**
     * Get a globally unique id fast.
     * 
     * Use a current time in milliseconds and user name. Additionaly count the 
     * appearance if the same millisecond.
     * 
     * @see #getGloballyUniqueId()
     * @return quoted GUID
     */
    public static String getQuotedGloballyUniqueId() {
        String uniqueId = getGloballyUniqueId();
        // Room for the id plus two quotes, giving a STEP string literal.
        StringBuilder buffer = new StringBuilder(uniqueId.length() + 2);
        buffer.append('\'').append(uniqueId).append('\'');
        return buffer.toString();
    }
   
    /**
     * Get a globally unique id fast.
     * 
     * Use a current time in milliseconds and user name. Additionaly count the 
     * appearance if the same millisecond.
     * 
     * @see #getQuotedGloballyUniqueId()
     * @return GUID
     */
    public static String getGloballyUniqueId() {        
        long lNow = System.currentTimeMillis();
        
        // Calls within the same millisecond increase the index, and a new millisecond resets it to
        // 0.
        if (lNow == lastTime) {
            ++lastIndex;
        } else {
            lastIndex = 0;
        }
        
        lastTime = lNow;
        
        // Index, user name and time are concatenated. Index 2, user "nobody" and time 12345 give
        // "2nobody12345".
        return new String(lastIndex + user + lastTime);
    }
    private static int lastIndex = 0;

    /**
     * Don't create a new String for every ID.
     */
    private static final String user = System.getProperty("user.name", "nobody");
    
    private static long lastTime = 0;

}
