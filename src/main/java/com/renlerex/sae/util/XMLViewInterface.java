package com.renlerex.sae.util;

import org.jdom.Element;

/**
 * Implement this interface to make it possible to insert a view into an
 * XML document.
 * The interface just returns an element that can be inserted directly into the
 * document.
 **/
public interface XMLViewInterface {

	/**
	 * Returns a DOM element that represents the view.
	 *
	 * @return A DOM element that represents the view.
	 **/
	public Element getDOMElement();

}
