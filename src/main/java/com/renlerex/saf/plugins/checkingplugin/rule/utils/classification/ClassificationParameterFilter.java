package com.renlerex.saf.plugins.checkingplugin.rule.utils.classification;

import com.renlerex.sae.greenox.ClassificationParameter;
import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.sae.greenox.TableParameter;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.EntityFilterInterface;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.filteringplugin.Operators;

/**
 * Filters entities based on the combination of the ClassificationParameter representing the classification to be used, 
 * and the table modelling values to be included. 
 * The model table parameter is bound to single table column, defined by the index given in the constructor. 
 * This table column is used to select values to be included. 
 * 
 * @see ClassificationParameter
 * @see TableParameter
 * 
 */
public class ClassificationParameterFilter
    implements EntityFilterInterface
{

    private static final long serialVersionUID = 1L;
    private final ClassificationParameter classParam;
    private final TableParameter tableParam;
    private final Class<?>[] defaultClasses;
    private final int columnIndex;


    /**
     * Creates a filter that uses the first table column. If no classification or no table rows are given,
     * entities of exactly the given default class are accepted.
     * 
     * @param defaultClass
     * @param classificationParameter
     * @param tableParameter
     */
    public ClassificationParameterFilter( Class<?> defaultClass,
						ClassificationParameter classificationParameter, 
						TableParameter tableParameter)
    {		
	this( new Class[] {defaultClass}, classificationParameter, tableParameter, 0 );
    }

    /**
     * Filters entities based on the combination of the ClassificationParameter representing the classification to be used, 
     * and the table modelling values to be included. 
     * The model table parameter is bound to single table column, defined by the index given here. 
     * This table column is used to select values to be included. 
     * 
     * If no classification or no table rows are given, entities whose class is exactly one of the
     * default classes are accepted.
     * 
     * @param defaultClasses
     * @param classificationParameter
     * @param tableParameter
     * @param columnIndex
     */
    public ClassificationParameterFilter(Class<?>[] defaultClasses,
						    ClassificationParameter classificationParameter, 
						    TableParameter tableParameter, 
						    int columnIndex)
    {
	this.defaultClasses = defaultClasses;
	this.classParam = classificationParameter;
	this.tableParam = tableParameter;
	this.columnIndex = columnIndex;
    }

    /**
     * A table entry that is empty or {@literal *} accepts all entities in the selected classification.
     */
    @Override
    public boolean accept( Entity entity )
    {
	if( entity == null )
	{
	    return false;
	}
	Classification classification = null;
	// The classification branch runs only when a classification parameter with a non-null
	// classification and a table with at least one row are both present; otherwise only the
	// default class check applies.
	if( classParam != null && ( classification = classParam.getClassification() ) != null && tableParam != null && tableParam.getTable().getRowCount() > 0 )
	{
	    // An entity that the classification's own filter rejects returns false and never reaches
	    // the default class check.
	    if( classification.getFilter().accept( entity ) )
	    {			
		String clazz = classification.getClassification( entity );
		DefaultTableParameterModel tm = tableParam.getTableModel();
		for (int row = 0; row < tm.getRowCount(); row++)
		{			
		    // Only the column at columnIndex is read. A null cell becomes a null pattern, which
		    // accepts every classified entity.
		    Object value = tm.getValueAt( row, columnIndex );
		    String pattern = value != null ? value.toString() : null;
		    if( isValueIncluded( pattern, clazz ) )
		    {
			return true;
		    }
		}	
	    }
	}
	else if( defaultClasses != null && defaultClasses.length > 0 )
	{
	    Class<?> entityClass = entity.getClass();
	    for( int i=0; i<defaultClasses.length; i++ )
	    {
		// Class identity, not instanceof, so subclasses of a default class are rejected.
		if( entityClass == defaultClasses[i] )
		{
		    return true;
		}
	    }
	    
	}
	return false;						
    }    
   
    private static boolean isValueIncluded(String pattern, String testedValue)
    {
	// Checks run in order: null and "*" accept anything, then case-insensitive equality, then
	// wildcard matching through Operators.MATCHES.
	return pattern == null || "*".equals(pattern) || pattern.equalsIgnoreCase(testedValue) || Operators.MATCHES.accept(testedValue, pattern);
    }
}
