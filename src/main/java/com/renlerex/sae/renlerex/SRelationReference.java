package com.renlerex.sae.renlerex;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Holds the relating id, relation class and related ids. relationClass must be loadable on read,
 * or ClassNotFoundException is thrown.
 */
public class SRelationReference implements Serializable
{
	static final long serialVersionUID = -5450434211479429471L;

	/**
	 * Id of the relating entity.
	 * */
	private String relatingId = null;
	/**
	 * Class of the relation.
	 * */
	private Class relationClass = null;
	/**
	 * Ids of the related entities.
	 * */
	private Vector relatedIds = null;

                                            
    /**
	 * Creates an empty relation reference.
	 * */
	public SRelationReference()
	{
	}


	/**
	 * Creates a relation references between given entities
	 * with given relation class.
	 * */
	public SRelationReference(String relatingId, Class relationClass, Vector relatedIds)
	{
        // Stores the given Vector itself, not a copy.
        this.relatingId = relatingId;
        this.relationClass = relationClass;
        this.relatedIds = relatedIds;
    }


	/**
	 * Sets the id of the relating entity.
	 * */
	public void setRelatingId(String relatingId)
	{
		this.relatingId = relatingId;
	}
	
	
	/**
	 * Returns the id of the relating entity.
	 */
	public String getRelatingId()
	{
		return relatingId;
	}


	/**
	 * Sets the class of the relation.
	 * @param relationClass 
	 */
	public void setRelationClass(Class relationClass)
	{
		this.relationClass = relationClass;
	}
	
	
	/**
	 * Returns the class of the relation.
	 */
	public Class getRelationClass()
	{
		return relationClass;
	}
	
	
	/**
	 * Sets the ids of the related entities.
	 * @param relatedIds vector of related entities' ids
	 */
	public void setRelatedIds(Vector relatedIds)
	{
		 this.relatedIds = relatedIds;
	}


	/**
	 * Returns the ids of the related entities.
	 */
	public Vector getRelatedIds()
	{
		return relatedIds;
	}
	
	
    private void readObject(ObjectInputStream stream) 
    	throws ClassNotFoundException, IOException
    {
    	// Reading fields by name lets streams with either the full names or the single-letter
    	// names a, b and c load.
    	ObjectInputStream.GetField fields = stream.readFields();
    	this.relatingId = (String)fields.get("relatingId", null);
    	this.relationClass = (Class)fields.get("relationClass", null);
    	this.relatedIds = (Vector)fields.get("relatedIds", null);
    	
    	// Only relatingId decides. When it is absent, all three fields come from a, b and c,
    	// overwriting the full-named values read above.
    	if (fields.defaulted("relatingId")) {
    		//If the full field names are not present,
    		//read the older single-letter field names. 
    		this.relatingId = (String)fields.get("a", null);
    		this.relationClass = (Class)fields.get("b", null);
    		this.relatedIds = (Vector)fields.get("c", null);
    	}
    	
    }
}
