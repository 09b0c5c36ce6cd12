/*
 * Holds one application's DWG import settings: a length unit and an ordered list of component
 * mappings. getComponentClass resolves a layer and block name to a component class through these
 * mappings. The list is edited through a table model and taken back by commitTableModel, and the
 * setting round-trips through an XML element with a unit attribute and one child per mapping.
 */
package com.renlerex.saf.plugins.dwgplugin.settings;

import com.renlerex.sae.renlerex.SEntity;
import com.renlerex.sae.renlerex.construction.SObject;
import com.renlerex.saf.core.util.reporting.SafElement;
import com.renlerex.saf.plugins.dwgplugin.DwgPlugin;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.jdom.Element;

public class DwgApplicationSetting
{
	/**
	 * coefficient is the number of millimetres in one unit, e.g. 304.8 for a foot; MODEL_UNIT uses
	 * 1, like millimetres.
	 */
	public enum LENGTH_CONVERSION
	{
		MODEL_UNIT("model",1),
		MILLI_METER("mm",1),
		METER("m",1000),
		CENTI_METER("cm",10),
		FEET   ("ft",304.8f),
		INCHES ("in",25.4f),
		YARDS  ("yard",914.4f);

		private final String key;
		
		public final float coefficient;

		private LENGTH_CONVERSION( String key, float coefficient )
		{
			this.key = key;
			this.coefficient = coefficient;
		}

		
		@Override
		public String toString()
		{
			ResourceBundle res = DwgPlugin.getInstance().getResources();
			// Label keys have the form "LENGTH_CONVERSION." plus the short key, e.g.
			// "LENGTH_CONVERSION.mm".
			return res.getString( "LENGTH_CONVERSION."+key );
		}
	}

	
	private LENGTH_CONVERSION lengthUnit = LENGTH_CONVERSION.MODEL_UNIT;
	private Vector<ComponentMapping> mappings = new Vector<ComponentMapping>();

	public DwgApplicationSetting()
	{
	}

	public DwgApplicationSetting( Element element )
	{
		String unit = element.getAttributeValue( "unit" );
		// Reads the constant name that getElement writes with name(); a missing or unknown value
		// makes valueOf throw.
		lengthUnit = LENGTH_CONVERSION.valueOf( unit );
		
		// Children are read in document order, which keeps the mapping priority used by
		// getComponentClass.
		List<Element> children = element.getChildren();
		Iterator<Element> iterator = children.iterator();

		while( iterator.hasNext() )
		{
			Element child = iterator.next();
			ComponentMapping mapping = new ComponentMapping( child );
			mappings.add( mapping );
		}
	}

	public LENGTH_CONVERSION getLengthUnit()
	{
		return lengthUnit;
	}

	void addMapping( ComponentMapping mapping )
	{
		mappings.add( mapping );
	}

	/**
	 * Three passes over the list in order: both names, then layer only with the block set to null,
	 * then block only with the layer set to null; the first match wins, and SObject is the
	 * fallback. Example: layer "Walls", block "Door1", one mapping with layer "*Wall*" and block
	 * "*Window*": the first pass needs both patterns to match, while the second tests only the
	 * layer.
	 */
	public Class<?> getComponentClass( String layerName, String name )
	{
		Iterator<ComponentMapping> iterator = mappings.iterator();
		while( iterator.hasNext() )
		{
			ComponentMapping mapping = iterator.next();
			if( mapping.matches( layerName, name ) )
				return mapping.getClazz();
		}
		
		iterator = mappings.iterator();
		while( iterator.hasNext() )
		{
			ComponentMapping mapping = iterator.next();
			if( mapping.matches( layerName, null ) )
				return mapping.getClazz();
		}
		
		iterator = mappings.iterator();
		while( iterator.hasNext() )
		{
			ComponentMapping mapping = iterator.next();
			if( mapping.matches( null, name ) )
				return mapping.getClazz();
		}

		return SObject.class;
	}

	public void setLengthUnit( LENGTH_CONVERSION lengthUnit )
	{
		this.lengthUnit = lengthUnit;
	}

	public ComponentMappingTableModel getTableModel()
	{
		return new ComponentMappingTableModel( mappings );
	}

	/**
	 * Takes the model's vector itself, so later edits through the same model change these settings
	 * directly.
	 */
	public void commitTableModel( ComponentMappingTableModel tm )
	{
		mappings = tm.mappings;
	}

	public Element getElement()
	{
		Element element = new SafElement( "Settings" );
		element.setAttribute( "unit", lengthUnit.name() );

		Iterator<ComponentMapping> iterator = mappings.iterator();
		while( iterator.hasNext() )
		{
			ComponentMapping mapping = iterator.next();
			element.addContent( mapping.getElement() );
		}
		return element;
	}

	public static DwgApplicationSetting getDefaultApplicationSettings()
	{
		DwgApplicationSetting settings = new DwgApplicationSetting();
		Class<?>[] classes = BuildingIndustryDomains.getAllClasses();

		for( int i = 0; i < classes.length; ++i )
		{
			// Wrapping the localized class name in "*" on both sides is meant to match names that
			// contain it anywhere, and the same pattern is used for layer and block.
			String pattern = "*" + SEntity.getLocalizedClassName(classes[i]) + "*";
			settings.addMapping(new ComponentMapping( classes[i], pattern, pattern ) );
			// also map a variant with the umlauts replaced by plain letters
			if( pattern.indexOf( 228 ) >= 0 || pattern.indexOf( 246 ) >=0 || pattern.indexOf( 252 ) >= 0 ) {
				pattern = pattern.replace('\u00e4', 'a' );
				pattern = pattern.replace('\u00f6', 'o' );
				pattern = pattern.replace('\u00fc', 'u' );
				settings.addMapping( new ComponentMapping( classes[i], pattern, pattern ) );
			}
		}
		return settings;
	}

}
