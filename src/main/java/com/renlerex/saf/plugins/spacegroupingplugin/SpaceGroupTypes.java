package com.renlerex.saf.plugins.spacegroupingplugin;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Space Group Types encapsulate the type and the classes these types can belongs to.
 * 
 */
public final class SpaceGroupTypes implements Serializable, Comparable
{
	
	/**
	 * Only ordinal is written to the stream; key, name and groups are transient, and readResolve
	 * swaps the read object for the matching constant.
	 */
	private static final long serialVersionUID = -541121223262093952L;
	/**
	 * Keyed by the localized display name, not the key. It must be declared before the constants
	 * below, because each constructor adds itself to this map during static initialization. If two
	 * types share a translation, the later one replaces the earlier.
	 */
	private static final HashMap<String, SpaceGroupTypes> NAME_TO_TYPE = new HashMap<String, SpaceGroupTypes>();
	/**
	 * Returns the type whose display name matches. For an unknown non-empty name it returns the
	 * name string itself, and for null or empty it returns null. Callers must therefore handle
	 * either a SpaceGroupTypes or a String.
	 */
	public static Object getType(String name)
	{
		Object type = NAME_TO_TYPE.get(name);
		if(type == null
				&& name != null && name.length() > 0)
		{
			type = name;
		}
		return type;
	}

	
	/**
	 * Must stay above the constants. Static initializers run in text order, so declaring it later
	 * would reset it to 0 after the ordinals were handed out.
	 */
	private static int nextOrdinal = 0;
	public static final SpaceGroupTypes SPACE_GROUP = new SpaceGroupTypes("SPACE_GROUP", true);
	public static final SpaceGroupTypes BLOCK = new SpaceGroupTypes("BLOCK", true);
	public static final SpaceGroupTypes GROSS_AREA = new SpaceGroupTypes("GROSS_AREA", true);
	public static final SpaceGroupTypes USABLE_AREA = new SpaceGroupTypes("USABLE_AREA", true);
	public static final SpaceGroupTypes OTHER = new SpaceGroupTypes("OTHER", true);
	public static final SpaceGroupTypes NOT_SPACE_GROUP = new SpaceGroupTypes("NOT_SPACE_GROUP", false);
	public static final SpaceGroupTypes APARTMENT = new SpaceGroupTypes("APARTMENT", true);
	/**
	 * The order must match the construction order above, since readResolve indexes this array by
	 * ordinal. New types go at the end of both lists.
	 */
	public static final SpaceGroupTypes[] ALL_VALUES = new SpaceGroupTypes[]{
		SPACE_GROUP, BLOCK, GROSS_AREA, USABLE_AREA, OTHER, NOT_SPACE_GROUP, APARTMENT};

	public static final String[] ALL_KEYS = new String[ALL_VALUES.length];
	static
	{
		for(int i = 0; i < ALL_VALUES.length; i++)
		{
			ALL_KEYS[i] = ALL_VALUES[i].getKey();
		}
	}
	private final transient String key;
	private final transient String name;
	private final transient boolean groups;


	/** ordinal of this enumerated type */
	private final int ordinal;

	/**
	 * Private constructor.
	 * 
	 * @param resourceKey
	 *            Key to resources.
	 * @param groups
	 *            A value indicating whether this type places a space in a group.
	 */
	private SpaceGroupTypes(String resourceKey, boolean groups)
	{
		this.ordinal = nextOrdinal++;
		this.key = resourceKey;
		this.groups = groups;
		// Resolved from the plugin's resources when the class loads, so toString, compareTo and
		// getType all depend on the locale in effect then.
		this.name = SpaceGroupingPlugin.getResources(SpaceGroupingPlugin.class).getString(
			"SpaceGroupTypes." + resourceKey);

		NAME_TO_TYPE.put(this.name,this);
	}

	/**
	 * Gets a list of all possible values.
	 * 
	 * @return A list of the values.
	 */
	public static List getAllValues()
	{
		return Collections.unmodifiableList(Arrays.asList(ALL_VALUES));
	}

	/**
	 * Returns a value indicating whether this type places a space in a group.
	 * 
	 * @return The value.
	 */
	public boolean isGroupingType()
	{
		return groups;
	}

	/**
	 * Replace the deserialized object with one of the static values.
	 * 
	 * @return the deserialized enumerated type.
	 */
	private Object readResolve() throws ObjectStreamException
	{
		// A stream with an ordinal beyond this array resolves to OTHER instead of failing.
		return ALL_VALUES.length <= this.ordinal ? OTHER : ALL_VALUES[this.ordinal];
	}

	/**
	 * Returns a string presentation of the object.
	 * 
	 * @return A string presentation.
	 */
	public String toString()
	{
		return name;
	}

	/**
	 * Returns the associated key or null, if none is specified.
	 * 
	 * @return the associated key or null, if none is specified.
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Compares two types by their string presentations.
	 * 
	 * @param object
	 *            Object to be compared.
	 * @throws NullPointerException
	 *             When trying to compare a type to null.
	 */
	public int compareTo(Object object)
	{
		// Orders by localized name, so the sort order changes with the locale.
		return toString().compareTo(object.toString());
	} // compareTo
	
} // SpaceGroupTypes
