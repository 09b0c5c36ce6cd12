/*
 * Declares one method by which implementers return a JDOM Element.
 */
package com.renlerex.saf.plugins.checkingplugin;

import org.jdom.Element;

public interface XMLViewInterface {
	public Element getDOMElement();
}
