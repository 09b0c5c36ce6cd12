package com.renlerex.sae.util;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes SocketServer explicitly instead of leaving it to introspection.
 */
public class SocketServerBeanInfo
extends SimpleBeanInfo {

	// //////
	// BeanInfo
	// ////
	Class beanClass = SocketServer.class;
	/**
	 * Unless these are assigned, getIcon returns null for every icon kind.
	 */
	String iconColor16x16Filename;
	String iconColor32x32Filename;
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	/**
	 * Gets the beans's <code>PropertyDescriptor</code>s.
	 * 
	 * @return An array of PropertyDescriptors describing the editable
	 *         properties supported by this bean. May return null if the
	 *         information should be obtained by automatic analysis.
	 *         <p>
	 *         If a property is indexed, then its entry in the result array will
	 *         belong to the IndexedPropertyDescriptor subclass of
	 *         PropertyDescriptor. A client of getPropertyDescriptors can use
	 *         "instanceof" to check if a given PropertyDescriptor is an
	 *         IndexedPropertyDescriptor.
	 */

	public PropertyDescriptor[] getPropertyDescriptors() {
		// If any one descriptor fails, all of them are dropped and null is returned.
		try {
			PropertyDescriptor endByte = new PropertyDescriptor("endByte",
					beanClass, null, "setEndByte");
			// No read method is given, so this property is write-only.
			PropertyDescriptor evalTimeOut = new PropertyDescriptor(
					"evalTimeOut", beanClass, null, "setEvalTimeOut");
			PropertyDescriptor inPort = new PropertyDescriptor("inPort",
					beanClass, "getInPort", "setInPort");
			PropertyDescriptor outPort = new PropertyDescriptor("outPort",
					beanClass, "getOutPort", "setOutPort");
			// No write method is given, so this property is read-only.
			PropertyDescriptor pendingSockets = new PropertyDescriptor(
					"pendingSockets", beanClass, "getPendingSockets", null);
			PropertyDescriptor traceStream = new PropertyDescriptor(
					"traceStream", beanClass, "getTraceStream", "setTraceStream");
			PropertyDescriptor[] pds = { endByte, evalTimeOut, inPort,
					outPort, pendingSockets, traceStream };
			return pds;
		}
		catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		try {
			// The add and remove methods are derived from the listener type: addMessageListener
			// and removeMessageListener.
			EventSetDescriptor message = new EventSetDescriptor(beanClass,
					"messageArrived", MessageListener.class, "messageArrived");
			EventSetDescriptor[] events = { message };
			return events;
		}
		catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public java.awt.Image getIcon(int iconKind) {
		switch (iconKind) {
			case BeanInfo.ICON_COLOR_16x16:
				return iconColor16x16Filename != null ?
					loadImage(iconColor16x16Filename) : null;
			case BeanInfo.ICON_COLOR_32x32:
				return iconColor32x32Filename != null ?
					loadImage(iconColor32x32Filename) : null;
			case BeanInfo.ICON_MONO_16x16:
				return iconMono16x16Filename != null ?
					loadImage(iconMono16x16Filename) : null;
			case BeanInfo.ICON_MONO_32x32:
				return iconMono32x32Filename != null ?
					loadImage(iconMono32x32Filename) : null;
			default:
				return null;
		}
	}
}
