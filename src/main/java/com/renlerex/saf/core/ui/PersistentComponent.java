package com.renlerex.saf.core.ui;

import org.jdom.Element;

/**
 * A UI component that knows how to persist it self to an XML element.
 */
public interface PersistentComponent {

    /**
     * Returns the element with the properties of this object as XML.
     *
     * @return An XML element presenting this object.
     */
    public Element getElement();
}
