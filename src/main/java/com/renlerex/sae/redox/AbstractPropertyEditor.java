package com.renlerex.sae.redox;

import java.awt.Component;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;

abstract class AbstractPropertyEditor extends java.beans.PropertyEditorSupport {

	protected Object source = null;
	/**
	 *  GUI component
	 */
	protected Component editor;
	/**
	 *  Property descriptor of the property to be edited
	 */
	protected PropertyDescriptor prop = null;

	/**
	 * Constructor
	 */
	public AbstractPropertyEditor(Object bean, PropertyDescriptor prop) {
		// The bean is both the source given to PropertyEditorSupport and the object whose property
		// is read and written.
		super(bean);

		this.source = bean;
		this.prop = prop;
	}

	/**
	 * Implement: Register the appropriate listeners so that changes to the property are propagated to the element
	 */
	protected abstract void registerEditorListener();
}
