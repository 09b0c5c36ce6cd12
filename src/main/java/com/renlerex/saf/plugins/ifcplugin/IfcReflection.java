/*
 * Resolves type names to classes and creates instances of them reflectively through public
 * constructors, caching every lookup. getClass checks a per-instance name map that starts with
 * seven simple types and otherwise loads the class by prefixing packageName, storing the result
 * for later calls. The three fastInstance methods then build objects through a no-argument, a
 * single Object or a single String constructor, each caching the found Constructor in a static map
 * shared by all instances. Because names are cached once resolved, setPackageName only affects
 * names that have not been looked up yet.
 */
package com.renlerex.saf.plugins.ifcplugin;

import com.renlerex.ifc.ifc.BINARY;
import com.renlerex.ifc.ifc.BOOLEAN;
import com.renlerex.ifc.ifc.INTEGER;
import com.renlerex.ifc.ifc.LOGICAL;
import com.renlerex.ifc.ifc.NUMBER;
import com.renlerex.ifc.ifc.REAL;
import com.renlerex.ifc.ifc.STRING;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * This class is used internally for reflecting the entity classes which
 * are used by the step compiler.
 */
final class IfcReflection {

    /**
     * Initial capacity for the class map and the three constructor caches; it only sizes the
     * tables, and more entries simply make them grow.
     */
    private static final int MAP_SIZE = 997;

    /**
     * Keyed by the bare type name without any package prefix, and held per instance, unlike the
     * static constructor caches below.
     */
    private final HashMap<String, Class<? extends Object>> ifcClassesMap
            = new HashMap<String, Class<? extends Object>>(MAP_SIZE);

    // -- Static caches of looked up constructors

	private static final HashMap<Class<? extends Object>, Constructor<? extends Object>> CONSTRUCTOR_MAP = 
			new HashMap<Class<? extends Object>, Constructor<? extends Object>>(MAP_SIZE);

	/**
	 * Filled by fastInstanceObjectParam with each class's public constructor taking exactly one
	 * Object; being static, entries outlive any single IfcReflection.
	 */
	private static final HashMap<Class<? extends Object>, Constructor<? extends Object>> OBJECT_CONSTRUCTOR_MAP =
			new HashMap<Class<? extends Object>, Constructor<? extends Object>>(MAP_SIZE);

	/**
	 * Filled by fastInstanceStringParam with each class's public constructor taking exactly one
	 * String.
	 */
	private static final HashMap<Class<? extends Object>,Constructor<? extends Object>> STRING_CONSTRUCTOR_MAP =
			new HashMap<Class<? extends Object>, Constructor<? extends Object>>(MAP_SIZE);

    /**
     * Empty parameter-type list, which makes getConstructor select the public no-argument
     * constructor.
     */
    private final Class<?>[] CLASSES_0 = new Class[0];

    private final Class<?>[] CLASSES_1_OBJECT = new Class<?>[] {Object.class};

    private final Class<?>[] CLASSES_1_STRING = new Class<?>[] {String.class};

    private final Object[] OBJECT_0 = new Object[0];
    /**
     * Shared argument holder for the one-argument constructors; each call overwrites slot 0 right
     * before newInstance, so no array is allocated per call.
     */
    private final Object[] OBJECT_1 = new Object[1];
    
    /**
     * Joined directly to the type name in getClass, so it must end with a dot: a name such as
     * "IfcWall" is loaded as this prefix followed by "IfcWall".
     */
    private String packageName = "com.renlerex.sae.step.ifc2x.";
    
    /**
     * These seven classes come from a different package than packageName, so registering them here
     * lets getClass return them without ever calling Class.forName.
     */
    IfcReflection() {
        ifcClassesMap.put("BOOLEAN", BOOLEAN.class);
        ifcClassesMap.put("LOGICAL", LOGICAL.class);
        ifcClassesMap.put("BINARY", BINARY.class);
        ifcClassesMap.put("INTEGER", INTEGER.class);
        ifcClassesMap.put("NUMBER", NUMBER.class);
        ifcClassesMap.put("REAL", REAL.class);
        ifcClassesMap.put("STRING", STRING.class);
    }
    
    void setPackageName(String packageName){
    	this.packageName = packageName;
    }

    /**
     * A failed Class.forName throws ClassNotFoundException before the put, so unknown names are
     * not cached and a later call retries the load.
     */
    Class<?> getClass(String className) throws ClassNotFoundException {
        Class<?> clazz = ifcClassesMap.get(className);
        if (clazz == null) {
            clazz = Class.forName(packageName + className);
            ifcClassesMap.put(className, clazz);
        }
        return clazz;
    }

    /**
     * getConstructor only matches public constructors; if none takes no arguments,
     * NoSuchMethodException is thrown and nothing is cached, and exceptions thrown by the
     * constructor itself arrive wrapped in InvocationTargetException.
     */
    Object fastInstanceNoParams(Class<?> clazz)
            throws SecurityException, NoSuchMethodException, IllegalArgumentException
            , InstantiationException, IllegalAccessException, InvocationTargetException {
    	Constructor<? extends Object> constructor = CONSTRUCTOR_MAP.get(clazz);
        if (constructor == null) {
            constructor = clazz.getConstructor(CLASSES_0);
            CONSTRUCTOR_MAP.put(clazz, constructor);
        }
        return constructor.newInstance(OBJECT_0);
    }

    /**
     * getConstructor matches declared parameter types exactly, so the class needs a public
     * constructor whose parameter is Object itself; one taking a narrower type is not found.
     */
    Object fastInstanceObjectParam(Class<?> clazz, Object param)
            throws SecurityException, NoSuchMethodException
                        , IllegalArgumentException, InstantiationException
                        , IllegalAccessException, InvocationTargetException {

    	Constructor<? extends Object> constructor = OBJECT_CONSTRUCTOR_MAP.get(clazz);
        if (constructor == null) {
            constructor = clazz.getConstructor(CLASSES_1_OBJECT);
            OBJECT_CONSTRUCTOR_MAP.put(clazz, constructor);
        }

        OBJECT_1[0] = param;
        return constructor.newInstance(OBJECT_1);
    }

    /**
     * Same caching scheme as fastInstanceObjectParam, but the matched public constructor must
     * declare exactly one String parameter.
     */
    Object fastInstanceStringParam(Class<?> clazz, String param)
                                throws SecurityException, NoSuchMethodException
                        , IllegalArgumentException, InstantiationException
                        , IllegalAccessException, InvocationTargetException {

    	Constructor<? extends Object> constructor = STRING_CONSTRUCTOR_MAP.get(clazz);
        if (constructor == null) {
            constructor = clazz.getConstructor(CLASSES_1_STRING);
            STRING_CONSTRUCTOR_MAP.put(clazz, constructor);
        }

        OBJECT_1[0] = param;
        return constructor.newInstance(OBJECT_1);
    }

}
