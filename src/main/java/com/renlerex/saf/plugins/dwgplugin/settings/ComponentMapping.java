/*
 * Holds one rule that maps a layer-name pattern and a block-name pattern to a component class, and
 * decides whether a given layer name and block name satisfy it. Each setter stores the pattern
 * together with a wildcard flag, and matches reads only those flags to decide which patterns take
 * part, so patterns must always be set through the setters. A rule can be built directly, copied,
 * or rebuilt from the XML element that getElement writes with Class, Layer and Block attributes.
 */
package com.renlerex.saf.plugins.dwgplugin.settings;

import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.filteringplugin.Operators;

import org.jdom.Element;

public class ComponentMapping
{
	/**
	 * Default class, kept by the no-argument constructor and whenever the XML class name cannot be
	 * loaded.
	 */
	private Class<?> clazz          = SObject.class;
	private String   layerPattern   = "";
	private String   blockPattern   = "";
	/**
	 * These two flags are recomputed by the matching setters; true means that side accepts any
	 * name.
	 */
	private boolean  layerPatternEmpty = true;
	private boolean  blockPatternEmpty = true;
	
	/**
	 * Copies through the setters, so the copy gets its own wildcard flags recomputed from the
	 * patterns.
	 */
	ComponentMapping( ComponentMapping src )
	{
		setClazz(              src.getClazz() );
		setLayerPattern( src.getLayerPattern() );
		setBlockPattern( src.getBlockPattern() );
	}
	
	public ComponentMapping( Class<?> clazz, String layerPattern, String blockPattern )
	{
		this.clazz = clazz;
		setLayerPattern( layerPattern );
		setBlockPattern( blockPattern );
	}

	ComponentMapping()
	{
	}

	ComponentMapping( Element element )
	{
		String className = element.getAttributeValue( "Class" );

		try
		{
			// When the class is not found the stack trace is printed and clazz keeps its SObject
			// default.
			clazz = Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			e.printStackTrace();
		}

		setLayerPattern( element.getAttributeValue( "Layer" ) );
		setBlockPattern( element.getAttributeValue( "Block" ) );
	}

	/**
	 * When one input name is empty and the other side's pattern is not a wildcard, only that other
	 * side is tested; otherwise every non-wildcard pattern must pass Operators.MATCHES. Example:
	 * layer "0" with block "Door1", block pattern "*Door*" and layer pattern "Wall" tests the
	 * block alone. If both names are empty and both patterns are wildcards, the result is true.
	 */
	boolean matches( String layerName, String blockName )
	{
		// layer "0" counts as no layer
		boolean layerNameEmpty = layerName == null || layerName.length() == 0 || "0".equals( layerName);
		boolean blockNameEmpty = blockName == null || blockName.length() == 0;

		if (layerNameEmpty && !blockPatternEmpty)
			return Operators.MATCHES.accept( blockName, blockPattern );

		if (blockNameEmpty && !layerPatternEmpty)
			return Operators.MATCHES.accept( layerName, layerPattern );

		boolean layerPatternMatches = layerPatternEmpty ? true : Operators.MATCHES.accept( layerName, layerPattern );
		boolean blockPatternMatches = blockPatternEmpty ? true : Operators.MATCHES.accept( blockName, blockPattern );
		return layerPatternMatches && blockPatternMatches;
	}

	void setLayerPattern( String pattern )
	{
		this.layerPattern = pattern;
		// A null, empty or "*" pattern all count as a wildcard.
		this.layerPatternEmpty = pattern == null || pattern.length() == 0 || "*".equals( pattern );
	}

	String getLayerPattern()
	{
		return layerPattern;
	}

	void setBlockPattern( String pattern )
	{
		blockPattern = pattern;
		this.blockPatternEmpty = pattern == null || pattern.length() == 0 || "*".equals( pattern );
	}

	String getBlockPattern()
	{
		return blockPattern;
	}

	void setClazz( Class<?> clazz )
	{
		this.clazz = clazz;
	}

	Class<?> getClazz()
	{
		return clazz;
	}

	Element getElement()
	{
		Element element = new SafElement( "Mapping" );
		element.setAttribute( "Class", clazz.getName() );
		// A null pattern is written as an empty attribute, which reads back as a wildcard.
		element.setAttribute( "Layer", layerPattern == null ? "" : layerPattern );
		element.setAttribute( "Block", blockPattern == null ? "" : blockPattern );

		return element;
	}
	
	@Override
	public String toString()
	{
		return "Layer: " + layerPattern + " name : " + blockPattern;
	}

}
