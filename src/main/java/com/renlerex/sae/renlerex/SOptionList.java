package com.renlerex.sae.renlerex;

import com.renlerex.sae.redox.Entity;

import java.util.Vector;

/**
 * A list of values which can be given to a property.<br>
 * 
 */
public class SOptionList extends Entity
{
	static final long serialVersionUID = 5386304797305341379L;

	/** The ordered list of values. */
	protected Vector valueList = new Vector();

	/** The class that has this list of values */
	protected Class classRef;

	/** The property name which has this list of values */
	protected String propertyName;

    /**
     * Leaves classRef and propertyName null until their setters are called.
     */
    public SOptionList() {};
    
	/**
	 * Keeps the given Vector itself, so later changes to it show in this list.
	 */
	public SOptionList(Vector valueList)
	{
		this.valueList = valueList;
	}

    public Class getClassRef()
    {
        return classRef;
    }
    public void setClassRef(Class classRef)
    {
        this.classRef = classRef;
    }

    public String getPropertyName()
    {
        return propertyName;
    }
    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }

    
	/** Returns the ordered list of values. */
	public Vector getValueList()
	{
		// Returns the live Vector, not a copy; changes made through it alter this list.
		return valueList;
	}

	/** Sets the ordered list of values. */
	public void setValueList(Vector valueList)
	{
		this.valueList = valueList;
	}

}
