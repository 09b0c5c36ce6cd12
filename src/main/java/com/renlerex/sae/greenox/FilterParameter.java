package com.renlerex.sae.greenox;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.TotalFilter;
import com.renlerex.saf.plugins.filteringplugin.properties.ClassificationPropertyReference;
import com.renlerex.saf.plugins.filteringplugin.properties.IdentificationPropertyReference;
import com.renlerex.saf.plugins.modelhandling.BuildingIndustryDomains;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * Parameter holding a collection of class and property filters.
 * 
 */
@SuppressWarnings("rawtypes")
public class FilterParameter extends ConstraintParameter
{
	/**
	 * unique id for serialization/comparison
	 */
	private static final long serialVersionUID = -2277992434715255297L;

	/**
	 * Creates a new Filter parameter for a given rule.
	 * 
	 * @param rule
	 *            the rule to be set as owner of the parameter
	 * @param nameID
	 *            The name ID of this parameter
	 */
	public FilterParameter( Constraint rule, String nameID )
	{
		super( rule, nameID );
		// Starts as an empty Vector so getFilter and the casts in this class get a list rather
		// than null.
		setValue( new Vector() );
	}

	@Override
	public Object getDefaultValue()
	{
		return null;
	}

	/**
	 * Gets the setting panel for this parameter.
	 * 
	 * @return the setting panel.
	 */
	@Override
	public ConstraintParameterSettingPanel<FilterParameter> getSettingParameterPanel()
	{
		if ( settingPanel == null )
		{
			// Created lazily once and reused on later calls.
			settingPanel = new FilterParameterSettingPanel( this );
		}
		return settingPanel;
	}

	@Override
	public ConstraintParameterTypeEnumeration getType()
	{
		return ConstraintParameterTypeEnumeration.TABLE;
	}

	/**
	 * the value is not shown as a string.
	 */
	@Override
	public String getValueAsString()
	{
		return "";
	}
	
	@Override
	public Object cloneValue()
	{
		@SuppressWarnings("unchecked")
		Vector<ClassAndPropertyFilter> current = (Vector) getValue();
		return FilteringUtils.cloneFilters( current );
	}
	
    /**
	 * Get a {@link TotalFilter} with used filters in this parameter
	 * 
	 * @return a total filter with all the filters of this parameter.
	 */
	public EntityFilterInterface getFilter()
	{
		return new TotalFilter( (List) getValue() );
	}
	

	@SuppressWarnings("unchecked")
	public void getFilters( Collection<ClassAndPropertyFilter> valueFilters )
	{
		// Appends to the caller's collection without clearing it; a null value adds nothing.
		Collection<? extends ClassAndPropertyFilter> filters = (Collection<? extends ClassAndPropertyFilter>)getValue();
		if ( filters != null )
		{
			valueFilters.addAll( filters );
		}
	}

	public Collection<Class<? extends Entity>> getComponentClasses()
	{
		Collection<ClassAndPropertyFilter> filters = new ArrayList<ClassAndPropertyFilter>();
		getFilters( filters );
		return FilteringUtils.getComponentClasses( filters );
	}

	public Collection<BuildingIndustryDomains> getDomains()
    {
		Collection<ClassAndPropertyFilter> filters = new ArrayList<ClassAndPropertyFilter>();
		getFilters( filters );
		return FilteringUtils.getDomains( filters );
    }

	/**
	 * generate a {@link ClassAndPropertyFilter} with the given parameters. If only one value then
	 * matches, if multiple values use one of comparison.
	 * 
	 * @param clazz
	 *            the class of filter
	 * @param ref
	 *            the property to check
	 * @param values
	 *            an non empty collection of properties
	 * @return a ClassAndPropertyFilter that matches the properties of the given collection of values
	 */
	public static  ClassAndPropertyFilter getClassAndPropertyFilter( Class<? extends Entity> clazz, PropertyReference ref, Collection<String> values )
	{
		ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
		filter.setClazz( clazz );
		filter.setPropertyReference( ref );
		// Examples: ["Wall"] gives MATCHES "Wall"; ["*?*"] gives IS_DEFINED; ["A","B"] gives
		// ONE_OF [A, B]. With several values, "*?*" is kept as a literal in the ONE_OF list. An
		// empty collection falls through to ONE_OF with an empty list.
		if ( values.size() == 1 )
		{
			String value = values.iterator().next();
			if ( "*?*".equals( value) )
			{
				filter.setOperator( Operators.IS_DEFINED );
			}
			else
			{
				filter.setOperator( Operators.MATCHES );
				filter.setTargetValue( value );
			}
		}
		else
		{
			filter.setOperator( Operators.ONE_OF );
			filter.setTargetValue( new ArrayList<String>( values ) );
		}
		return filter;
	}
	
	/**
	 * Converts from old type to new FilterParameter. If filter class column does not have classes
	 * then take the discipline parameter to select
	 *
	 * @param disciplineParameter parameters with disciplines
	 * @param classificationParameter parameter with the classification used
	 * @param tableParameter parameter with filters
	 * @param classColumn column with the entity classes
	 * @param typeColumn the column with the type
	 * @param classificationColumn the column with the classification names
	 */
	public void convertFilterValue( ConstraintParameter disciplineParameter,
									ClassificationParameter classificationParameter,
									TableParameter tableParameter,
									int classColumn,
									int typeColumn,
									int classificationColumn )
	{
		Vector<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>( 3 );
		
		// Returns before setValue, so the current value is kept.
		if ( tableParameter == null )
		{
			return;
		}
		
		String classificationName = null;
		// Classification names are collected only when a classification is in use.
		if ( classificationParameter != null && !classificationParameter.isNotRequiredValue() )
		{
			classificationName = classificationParameter.getClassificationName();
		}

		DefaultTableParameterModel tm = tableParameter.getTableModel();
		// Insertion-ordered sets keep classes and names in first-seen row order and drop
		// duplicates, so the filter order follows the table.
		LinkedHashSet<Class<? extends Entity>> classes = new LinkedHashSet<Class<? extends Entity>>();
		HashMap<Class<? extends Entity>, Collection<String>> namesMap = new HashMap<Class<? extends Entity>, Collection<String>>();
		HashMap<Class<? extends Entity>, Collection<String>> typesMap = new HashMap<Class<? extends Entity>, Collection<String>>();
		int columnCount = tm.getColumnCount();
		for ( int row = 0; row < tm.getRowCount(); row++ )
		{
			// Without a class column every row counts as Entity; a null class cell skips the whole
			// row.
			Class<? extends Entity> clazz = Entity.class;
			if ( classColumn >= 0 && classColumn < columnCount )
			{
				@SuppressWarnings("unchecked")
				Class<? extends Entity> c = (Class<? extends Entity>)tm.getValueAt( row, classColumn );
				clazz = c;
			}
			if ( clazz != null )
			{
				classes.add( clazz );
				// now insert the name
				if ( classificationName != null && classificationColumn >= 0 && classificationColumn < columnCount )
				{
					String name = (String)tm.getValueAt( row, classificationColumn );
					if ( name != null && !name.isEmpty() )
					{
						Collection<String> names = namesMap.get( clazz );
						if ( names == null )
						{
							names = new LinkedHashSet<String>();
							namesMap.put( clazz, names );
						}
						names.add( name );
					}
				}
				if ( typeColumn >= 0 && typeColumn < columnCount )
				{
					String type = (String)tm.getValueAt( row, typeColumn );
					if ( type != null && !type.isEmpty() )
					{
						Collection<String> types = typesMap.get( clazz );
						if ( types == null )
						{
							types = new LinkedHashSet<String>( 1 );
							typesMap.put( clazz, types );
						}
						types.add( type );
					}
				}
			}
		}
		
		ArrayList<BuildingIndustryDomains> disciplines = getDisciplines( disciplineParameter );
		// When Entity is present, the domain filter is attached to Entity only. Otherwise each
		// class gets its own. Example: {Wall, Door} gives two domain filters; {Entity, Wall} gives
		// one, on Entity.
		boolean hasAny = classes.contains( Entity.class );
		for ( Class<? extends Entity> clazz : classes )
		{
			// Snapshot used below to tell whether this class got any filter.
			int size = filters.size();

			// domains always before; only on the base entity when it is present
			if ( disciplines != null && !disciplines.isEmpty() && (clazz == Entity.class || !hasAny) )
			{
				ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
				filter.setClazz( clazz );
				filter.setPropertyReference( new IdentificationPropertyReference( IdentificationType.DOMAIN ) );
				filter.setOperator( Operators.ONE_OF );
				filter.setTargetValue( disciplines );
				filters.add( filter );
			}

			// classification names
			Collection<String> names = namesMap.get( clazz );
			if ( names != null && names.size() > 0 )
			{
				ClassificationPropertyReference ref = new ClassificationPropertyReference( classificationName );
				filters.add( FilterParameter.getClassAndPropertyFilter( clazz, ref, names ) );
			}

			// types, skipped when the only type is "*"
			Collection<String> types = typesMap.get( clazz );
			// Example: types {"*"} adds nothing; {"*", "X"} becomes ONE_OF ["*", "X"].
			if ( types != null && types.size() > 0 &&
				(types.size() != 1 || !"*".equals( types.iterator().next() )) )
			{
				IdentificationPropertyReference ref = new IdentificationPropertyReference( IdentificationType.TYPE );
				filters.add( FilterParameter.getClassAndPropertyFilter( clazz, ref, types ) );
			}
			
			// put the class alone when no other filter was added for it
			if ( size == filters.size() )
			{
				// Class-only filter with a null property reference and a null operator.
				ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
				filter.setClazz( clazz );
				filter.setPropertyReference( null );
				filter.setOperator( null );
				filters.add( filter );
			}
		}

		// Replaces the whole value with the converted filters.
		setValue( filters );
	}

	public ArrayList<BuildingIndustryDomains> getDisciplines( ConstraintParameter disciplineParameter )
    {
	    // get the discipline values,
	    ArrayList<BuildingIndustryDomains> disciplines = null;
	    // An enumeration yields at most one domain; a table yields column 0 of each row; any other
	    // type gives null.
	    if ( disciplineParameter instanceof EnumerationParameter )
	    {
	    	Object selected = ((EnumerationParameter)disciplineParameter).getEnumValue().getSelectedItem();
	    	disciplines = new ArrayList<BuildingIndustryDomains>( 1 );
	    	addToDisciplines( selected, disciplines );
	    }
	    else if ( disciplineParameter instanceof TableParameter )
	    {
	    	TableParameter dp = (TableParameter)disciplineParameter;
	    	DefaultTableParameterModel oldMod = dp.getTableModel();
	    	int size = oldMod.getRowCount();
	    	if ( size > 0 )
	    	{
	    		// With zero rows the list stays null, and callers here treat null like an empty
	    		// list.
	    		disciplines = new ArrayList<BuildingIndustryDomains>( size );
	    	}
	    	for ( int i = 0; i < oldMod.getRowCount(); i++ )
	    	{
	    		// Column 0 cells must hold BuildingIndustryDomains or null for this cast.
	    		addToDisciplines( (BuildingIndustryDomains)oldMod.getValueAt( i, 0 ), disciplines );
	    	}
	    }
	    return disciplines;
    }

	private void addToDisciplines( Object selected, ArrayList<BuildingIndustryDomains> disciplines )
	{
	    // ANY and non-domain values are dropped, so selecting only ANY produces no domain filter.
	    if ( selected instanceof BuildingIndustryDomains && (selected != BuildingIndustryDomains.ANY) )
	    {
	    	disciplines.add( (BuildingIndustryDomains)selected );
	    }
    }

	/**
	 * Adds a filter on the base entity restricting to the given disciplines.
	 * @param disciplines the domains (aka disciplines) to use
	 */
	public void setDefaulDiscipline( BuildingIndustryDomains... disciplines )
	{
		// Appends to the existing filters; each call adds another domain filter on Entity.
		Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
		getFilters( filters );
		ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
		filter.setClazz( Entity.class );
		filter.setPropertyReference( new IdentificationPropertyReference( IdentificationType.DOMAIN ) );
		filter.setOperator( Operators.ONE_OF );
		ArrayList<BuildingIndustryDomains> list = new ArrayList<BuildingIndustryDomains>( 1 );
		list.addAll( Arrays.asList( disciplines ) );
		filter.setTargetValue( list );
		filters.add( filter );
		setValue( filters );
	}

	@SuppressWarnings("unchecked")
	public void setDefaultClassesWithDisciplines( Class<?>[] classes, BuildingIndustryDomains... disciplines )
	{
		Collection<ClassAndPropertyFilter> filters = new Vector<ClassAndPropertyFilter>();
		getFilters( filters );
		// One domain filter per class, each with its own copy of the discipline list.
		for (Class<?> clazz : classes)
		{
			ClassAndPropertyFilter filter = new ClassAndPropertyFilter();
			filter.setClazz( (Class)clazz );
			filter.setPropertyReference( new IdentificationPropertyReference( IdentificationType.DOMAIN ) );
			filter.setOperator( Operators.ONE_OF );
			ArrayList<BuildingIndustryDomains> list = new ArrayList<BuildingIndustryDomains>( 1 );
			list.addAll( Arrays.asList( disciplines ) );
			filter.setTargetValue( list );
			filters.add( filter );
		}
		setValue( filters );
	}
}
