/*
 * Builds the objects a STEP parser needs while it reads an IFC file. setHeaderEntities must run
 * first: it reads the FILE_SCHEMA header, picks the schema interface class and class package by
 * version prefix, loads the schema and creates the step model. Every later call that uses
 * stepInterface or the package name depends on that step. Entities, primitives, lists and
 * enumerations are then built by reflection from upper-case class names, and length measures and
 * cartesian points are shared through hash maps so that equal values reuse one object.
 * clearTemporaryMaps sets those maps to null, so it belongs after the last create call.
 */
package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.ifc.compiler.ParseException;
import com.renlerex.ifc.compiler.StepFactory;
import com.renlerex.ifc.compiler.StepPFCompiler;
import com.renlerex.ifc.express.EXPRESS_Attribute;
import com.renlerex.ifc.express.EXPRESS_Attribute_Vector;
import com.renlerex.ifc.express.EXPRESS_Entity;
import com.renlerex.ifc.ifc.ENUMERATION;
import com.renlerex.ifc.ifc.STRING;
import com.renlerex.ifc.ifc.SuperRoot;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.saf.core.Application;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Produces step objects to be used in ifc classes.
 */
public class IfcFactory implements StepFactory<SuperRoot>
{
    /**
     * Holds the class package prefix chosen in createIFCInterface; every class lookup and fast
     * instantiation goes through it.
     */
    private final IfcReflection ifcReflection = new IfcReflection();
    /**
     * Reused one-slot arrays for the reflective setter lookup and call in setNthAttribute; each
     * call overwrites slot 0 before using it.
     */
    private final Class<?>[] parameterTypeArray = new Class<?>[1];
    private final Object[] argumentArray = new Object[1];

    /**
     * Null until setHeaderEntities has run.
     */
    private StepInterface stepInterface;
    private HashMap headers;
    private final URL ifcFile;
    private SModel subModel;

    /**
     * subModel may be null; createIFCInterface replaces it with the model the chosen interface
     * prepares.
     */
    public IfcFactory(URL url, SModel subModel)
    {
        this.ifcFile = url;
        this.subModel = subModel;
    }
    
    public IfcFactory(File ifcFile) throws MalformedURLException
    {
        // Passes no sub-model, so the interface's prepareModelForImport receives null.
        this(ifcFile.toURI().toURL(), null);
    }

    @SuppressWarnings("unchecked")
    public void setEntityNames(HashMap<Integer, SuperRoot> names)
    {
        // Only the map's values reach the step model; the integer keys are dropped.
        stepInterface.getStepModel().setEntities(names.values());
    }

    public HashMap getHeaders()
    {
        return headers;
    }

    public StepInterface getInterface()
    {
        return stepInterface;
    }

    public SModel getSubModel()
    {
        return subModel;
    }

    /**
     * Create new interface instance of the found schema
     *
     * @param IFCVersion
     *            the name of the ifc version
     * @return name of the schema (IFC2x3, IFC4, IFC20 or IFC151)
     * @throws Exception
     */
    private String createIFCInterface(final String IFCVersion, final URL ifcFile) throws Exception
    {
        // The default is never returned as is: every branch below sets its own name, and no match
        // throws.
        Class<?> stepInterfaceClass = null;
        String schemaName = "IFC2x3";
        String IFCVersionCopy = IFCVersion;
        // Upper-casing first lets a header such as "Ifc2x3" match the upper-case constants.
        IFCVersionCopy = IFCVersionCopy.toUpperCase();
        // Tests run in this order on the prefix. IFC151 and IFC20 come before the IFC2X test; IFC4
        // has its own branch. Any IFC2X-prefixed value, including IFC2X2, IFC2X3 and IFC2X_FINAL,
        // lands in the ifc2x branch.
        if (IFCVersionCopy.startsWith(IFC151))
        {
            ifcReflection.setPackageName("com.renlerex.sae.step.ifc151.");

            stepInterfaceClass = Class.forName("com.renlerex.sae.step.Ifc151Interface");
            schemaName = IFC151;
        }
        else if (IFCVersionCopy.startsWith(IFC20))
        {
            ifcReflection.setPackageName("com.renlerex.sae.step.ifc20.");
            stepInterfaceClass = Class.forName("com.renlerex.sae.step.Ifc20Interface");
            schemaName = IFC20;
        }
        else if (IFCVersionCopy.startsWith(IFC4))
        {
            ifcReflection.setPackageName("com.renlerex.sae.step.ifc4.");
            // A value like "IFC4ADD2" also starts with IFC4 and is handled here, returning "IFC4".
            stepInterfaceClass = Class.forName("com.renlerex.sae.step.ifc4import.Ifc4Interface");
            schemaName = IFC4;
        }
        else if (IFCVersionCopy.startsWith(IFC2X) || IFCVersionCopy.startsWith(IFC2X2)
                || IFCVersionCopy.startsWith(IFC2X3))
        {
            ifcReflection.setPackageName("com.renlerex.sae.step.ifc2x.");
            stepInterfaceClass = Class.forName("com.renlerex.sae.step.Ifc2xInterface");
            // Returned in mixed case, e.g. "IFC2X3" becomes "IFC2x3", and setHeaderEntities loads
            // the schema under that name.
            schemaName = "IFC2x3";
        }

        if (stepInterfaceClass == null)
        {
            throw new Exception("Unsupported IFC schema: " + IFCVersion);
        }
        // The interface class needs an accessible no-argument constructor.
        stepInterface = (StepInterface)stepInterfaceClass.newInstance();
        // Resolved against the current working directory, while setHeaderEntities reads the schema
        // from the installation folder.
        stepInterface.getSchema().setDirectory(new File("Schemas").getAbsolutePath());
        stepInterface.prepareModelForImport(ifcFile, subModel);
        // From here on getSubModel returns the interface's model rather than the one passed to the
        // constructor.
        subModel = stepInterface.getModel();
        // Keeps the upper-cased raw version, e.g. "IFC2X3", not the mapped name returned below.
        stepInterface.getSchema().setName(IFCVersionCopy);

        return schemaName;
    }

    private static final String IFC151 = "IFC151";
    private static final String IFC20 = "IFC20";
    private static final String IFC2X = "IFC2X";
    private static final String IFC2X_FINAL = "IFC2X_FINAL";
    private static final String IFC2X2 = "IFC2X2";
    private static final String IFC2X3 = "IFC2X3";
    private static final String IFC4 = "IFC4";
    private static final HashMap<String, String> schemaMappings =
            new HashMap<String, String>();
    static
    {
        schemaMappings.put(IFC151, IFC151);
        schemaMappings.put(IFC20, IFC20);
        schemaMappings.put(IFC2X, IFC2X3);
        schemaMappings.put(IFC2X_FINAL, IFC2X3);
        schemaMappings.put(IFC2X2, IFC2X3);
        schemaMappings.put(IFC2X3, IFC2X3);
    }

    /**
     * @param headers
     * @return schema name (mapped)
     * @throws Exception
     */
    public String setHeaderEntities(final HashMap headers) throws Exception
    {
        // Expects FILE_SCHEMA to map to a list whose first item is a vector whose first item is a
        // STRING: FILE_SCHEMA(('IFC2X3')) yields "IFC2X3". A missing key or other shape throws
        // here.
        this.headers = headers;
        final ArrayList parameters = (ArrayList)headers.get("FILE_SCHEMA");
        final Vector firstParameter = (Vector)parameters.get(0);
        final STRING schemaName = (STRING)firstParameter.get(0);

        final String mappedSchemaName = createIFCInterface(schemaName.getValue(), ifcFile);

        // The schema must be loaded before createStepModel and before any call that asks the
        // schema for entities.
        stepInterface.getSchema().readSchema(new File(Application.getInstallationFolder(), "Schemas"), mappedSchemaName);
        stepInterface.createStepModel();

        return mappedSchemaName;
    }
    /**
     * @param cachedSchemaName
     * @return whether generics are in use for the schema (IFC4 only)
     */
    public boolean isGenericsInUse(String cachedSchemaName)
    {
        // Exact match: createIFCInterface returns "IFC4" for every IFC4-prefixed version, so all
        // of them count.
        return IFC4.equals(cachedSchemaName);
    }

    public void addInstance(Object instance)
    {
        stepInterface.getStepModel().addInstance(instance);
    }

    public Class getStepClass(String className)
    {
        // Returns null when the lookup throws, after printing the compiler's parse exception and
        // the stack trace. createList checks for null.
        Class clazz = null;
        try
        {
            clazz = ifcReflection.getClass(className);
        }
        catch (Exception e)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            e.printStackTrace();
        }
        return clazz;
    }

    public Object createObject(Integer id, String className, Object stuff)
    {
        try
        {
            // A non-null stuff selects a one-argument constructor; null selects the no-argument
            // one.
            Class clazz = getStepClass(className);
            Object ifcObject = null;

            if (stuff != null)
            {
                ifcObject = ifcReflection.fastInstanceObjectParam(clazz, stuff);
            }
            else
            {
                ifcObject = ifcReflection.fastInstanceNoParams(clazz);
            }
            // Only SuperRoot objects carry the parser's instance id.
            if (ifcObject instanceof SuperRoot)
            {
                ((SuperRoot)ifcObject).setReference(id);
            }

            return ifcObject;
        }
        catch (NoSuchMethodException e)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            e.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            ex.printStackTrace();
        }
        catch (InstantiationException ex)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            ex.printStackTrace();
        }
        // Every caught reflection failure ends here, so a failed creation raises instead of
        // returning null.
        throw new IllegalStateException("Could not create entity " + className + " #" + id);
    }

    /**
     * Shares equal IfcLengthMeasure instances.
     */
    private HashMap<Object, Object> ifcLengthMeasureMap = new HashMap(10001);
    
    public Object createPrimitive(String className, String token)
    {
        // With no class name the raw token comes back unchanged as a String.
        if (className == null)
        {
            return token;
        }

        try
        {
            // Trimming-select tokens are built as parameter values.
            if ("IFCTRIMMINGSELECT".equals(className))
            {
                className = "IFCPARAMETERVALUE";
            }
            
            Class<?> clazz = getStepClass(className);
            Object object = ifcReflection.fastInstanceStringParam(clazz, token);
            
            // The first instance seen wins: if two "0.5" tokens give equal objects, the second
            // call returns the first object.
            if ("IFCLENGTHMEASURE".equals(className))
            {
                Object mapped = ifcLengthMeasureMap.get(object);
                if (mapped != null)
                {
                    return mapped;
                }
                else
                {
                    ifcLengthMeasureMap.put(object,object);
                }
            }
            
            return object;
        }
        catch (NoSuchMethodException e)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            e.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            ex.printStackTrace();
        }
        catch (InstantiationException ex)
        {
            ParseException et = StepPFCompiler.generateParseException();
            System.err.println(et.toString());
            ex.printStackTrace();
        }

        throw new IllegalStateException("Could not create primitive " + className + " from " + token);
    }

    public List<?> createList(String className)
    {
        // Returns an instance of the named class only if it implements List and has a public
        // no-argument constructor. A null name, a failed lookup, a non-List class or a reflection
        // error all fall through to a plain Vector.
        if (className != null)
        {
            Class<?> stepClass = getStepClass(className);

            if (stepClass != null && List.class.isAssignableFrom(stepClass))
            {
                try
                {
                    final Constructor<?> constructor = stepClass.getConstructor();
                    return (List<?>) constructor.newInstance();
                }
                catch (final NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (final SecurityException e)
                {
                    e.printStackTrace();
                }
                catch (final InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (final IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (final IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (final InvocationTargetException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return new Vector<Object>();
    }

    public void setAllAttributes(Object targetEntity, List attributes)
    {
        // Objects that are not SuperRoot are silently left unchanged.
        if (targetEntity instanceof SuperRoot)
        {
            ((SuperRoot)targetEntity).setAllAttributes(attributes);
        }
    }

    /**
     * used for supplying supertype references that are from the different
     * package.
     *
     * @param targetEntity
     * @param n
     * @param parameterType
     * @param missingEntity
     */
    @SuppressWarnings("unchecked")
    public void setNthAttribute(
            Object targetEntity,
            int n,
            Class parameterType,
            Object missingEntity)
    {
        try
        {
            // Keeps the simple class name, e.g. "IfcWall" from a fully qualified name, to find the
            // EXPRESS entity.
            String targetClassName = targetEntity.getClass().getName();
            targetClassName = targetClassName.substring(targetClassName.lastIndexOf('.') + 1);
            EXPRESS_Entity eEntity = stepInterface.getSchema().getEntityWithName(targetClassName);

            EXPRESS_Attribute_Vector eAttributes = eEntity.getAttributes();
            // n indexes the entity's full attribute vector, which includes attributes that record
            // a supertype in getInheritedFrom.
            EXPRESS_Attribute attribute = eAttributes.getNthAttribute(n);
            String attributeName = attribute.getName();

            Class attributeDefiningClass = targetEntity.getClass();
            EXPRESS_Entity inheritedFrom = attribute.getInheritedFrom();
            if (inheritedFrom != null)
            {
                // getDeclaredMethod only sees methods declared on the class itself. For an
                // inherited attribute the setter is therefore looked up on the supertype's class,
                // found by its upper-cased name.
                attributeDefiningClass = getStepClass((inheritedFrom.getName()).toUpperCase());
            }

            parameterTypeArray[0] = parameterType;
            // The setter must be named "set" plus the EXPRESS attribute name and take exactly
            // parameterType.
            Method setter = attributeDefiningClass.getDeclaredMethod("set" + attributeName,
                                                                     parameterTypeArray);
            argumentArray[0] = missingEntity;
            setter.invoke(targetEntity, argumentArray);
        }
        catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e)
        {
            e.printStackTrace();
            // Wraps the reflection failure so the caller sees it with the attribute index and
            // class.
            throw new IllegalStateException("Could not set attribute " + n + " of " + targetEntity.getClass().getName(), e);
        }
    }
    //Caches for sharing equal instances during import.
    private HashMap ifcCartesianPointMap = new HashMap(10001);
    private HashMap ifcPolyloopMap = new HashMap(10001);
    private HashMap ifcFaceMap = new HashMap(10001);
    private HashMap ifcFaceOuterBoundMap = new HashMap(10001);
    

    public Object createObject(Integer id, String className, List parameters) throws InstantiationException, IllegalAccessException
    {
        Class clazz = getStepClass(className);
        // Needs a no-argument constructor, and the class must be a SuperRoot or the cast throws.
        SuperRoot ifcObject =(SuperRoot) clazz.newInstance();
        // Attributes are filled before the cache lookup, so the map compares points that already
        // hold their values.
        ifcObject.setAllAttributes(parameters);
        if("IFCCARTESIANPOINT".equals(className)) 
        {
            ifcObject = mapObject(ifcObject,ifcCartesianPointMap);
        }
        // The reference is set after mapping. If #10 and #25 map to one shared point, that object
        // ends with reference 25.
        ifcObject.setReference(id);
        return ifcObject;
    }

    private SuperRoot mapObject(SuperRoot ifcObject, HashMap map)
    {
        //Returns an equal instance already in the map, or registers this one.
        Object mapped = map.get(ifcObject);   
        if(mapped != null)
        {
            ifcObject = (SuperRoot)mapped;    
        }
        else
        {
            // Key and value are the same object, so a later equal lookup returns this first
            // instance.
            map.put(ifcObject, ifcObject);
        } 
        return ifcObject;
    }

    /**
     * This method is called for each token that belongs to ENUMERATION, e.g.:
     * (.ASSEMBLY. .BACKGROUND. ...)
     *
     * @param parameterType
     * @param value
     * @return abstract object to be set as parameter to holder
     */
    public Object getEnumeration(String parameterType, String value)
    {
        // parameterType names the enumeration class; the resolved class and the token go to
        // ENUMERATION.getEnum.
        return ENUMERATION.getEnum(getStepClass(parameterType), value);
    }

    public EXPRESS_Entity getExpressEntity(String className)
    {
        // Needs stepInterface, so it only works after setHeaderEntities.
        if (className != null)
        {
            return stepInterface.getSchema().getEntityWithName(className);
        }
        return null;
    }
    
    /**
     * Clear the temp references (of internal types)
     */
    public void clearTemporaryMaps()
    {
        // The maps are set to null, so a second call, or a later cartesian-point or length-measure
        // creation, fails on the null field.
        ifcCartesianPointMap.clear();
        ifcCartesianPointMap = null;
        ifcLengthMeasureMap.clear();
        ifcLengthMeasureMap = null;
        ifcPolyloopMap.clear();
        ifcPolyloopMap = null;
        ifcFaceMap.clear();
        ifcFaceMap = null;
        ifcFaceOuterBoundMap = null;
    }
}
