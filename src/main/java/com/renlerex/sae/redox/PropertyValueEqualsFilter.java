package com.renlerex.sae.redox;

/**
 * PropertyFilter for checking property value equality,
 * and calculating the property value if needed.
 */
public class PropertyValueEqualsFilter extends PropertyComparisonFilter {

	/**
	 * Serial version UID
	 */
	static final long serialVersionUID = -6331552597019664607L;

    /**
     * Public constructor
     */
	public PropertyValueEqualsFilter() {
	}
	
    /**
     * Constructor with required parameters
     * @param propertyName Name of the property checked against.
     * @param value The value to use as a filter
     * @param calculateValue If this property should be calculated first, if needed.
     */
	public PropertyValueEqualsFilter(String propertyName, Object value, boolean calculateValue) {
		super(propertyName, value, calculateValue);
	}

	/**
	 * Check property value equality
	 * @param entity The entity for which the accept is called.
	 * @return This <TT>ItemFilter</TT>'s boolean value for the given entity
	 */
	public boolean accept(Entity entity) {
		boolean returnValue = false;
		try {
			// The entity must hold a non-null property in this field, otherwise the next line
			// throws.
			Property property = (Property) this.getPropertyField().get(entity);
			// getValue may calculate the value. checkValue only reads what is stored.
			Object value = (this.calculateValue) ? property.getValue() : property.checkValue();
            if(this.value != null) {
                returnValue = this.value.equals(value);
            } else {
                returnValue = this.value == value;
            }
		} catch (IllegalAccessException e) {
			System.err.println(getProperty() + " could not be accessed in " + entity.toString() + ".");
			e.printStackTrace();
		}
		return returnValue;
	}


}
