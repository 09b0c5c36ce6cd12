package com.renlerex.saf.core;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class is a ResourceBundle implementation that merges two Resource bundles into one by utilizing another
 * ResourceBundle as a parent for the other. It uses the delegation pattern.
 */

public class BackwardLinkedResourceBundle extends ResourceBundle
    {

    /**
     * Lookups try the wrapped bundle first and use the parent only for keys it lacks.
     */
    private ResourceBundle parentResourceBundle;
    private ResourceBundle resourceBundle;

    /**
     * Creates a new instance of this class.
     * 
     * @param aParentResourceBundle
     *            the parent resource bundle
     * @param aResourceBundle
     *            the resource bundle which is wrapped around the parent resource bundle
     */
    public BackwardLinkedResourceBundle(ResourceBundle aParentResourceBundle, ResourceBundle aResourceBundle)
        {
        parentResourceBundle = aParentResourceBundle;
        resourceBundle = aResourceBundle;
        }

    @Override
    public Enumeration getKeys()
        {
        // Wrapped keys are listed first; a key defined in both bundles appears twice.
        ChainedEnumeration chainedKeys = new ChainedEnumeration(parentResourceBundle.getKeys(),
                resourceBundle.getKeys());
        return chainedKeys;
        }

    @Override
    protected Object handleGetObject(String aKey)
        {
        try
            {
            // getObject also searches the wrapped bundle's own parent chain before this falls
            // back.
            return resourceBundle.getObject(aKey);
            }
        catch (MissingResourceException e)
            {
            // A key missing from both bundles throws MissingResourceException from the parent
            // instead of returning null.
            return parentResourceBundle.getObject(aKey);
            }
        }

    /**
     * This class is <code>Enumeration</code> implementation that combines the results of two <code>Enumerations</code>
     * into one.
     * 
     */
    public class ChainedEnumeration implements Enumeration
        {
        Enumeration parentEnum;
        Enumeration delegatedEnum;

        /**
         * Creates a new instance of this class.
         * 
         * @param aParent
         *            the parent enumeration
         * @param aEnum
         *            the delegated enumeration
         */
        ChainedEnumeration(Enumeration aParent, Enumeration aEnum)
            {
            this.parentEnum = aParent;
            this.delegatedEnum = aEnum;
            }

        /**
         * Returns next element (according to the delegated enumeration if it has elements left, the parent enumeration
         * otherwise).
         * 
         * @return the next element
         */
        public Object nextElement()
            {
            // The delegated enumeration is drained first; once both are exhausted, the parent's
            // own end-of-enumeration behaviour applies.
            if (delegatedEnum.hasMoreElements()) { return delegatedEnum.nextElement(); }
            return parentEnum.nextElement();
            }

        /**
         * Returns <code>true</code> if either the parent enumeration or the delegated enumeration has more elements.
         * 
         * @return boolean value indicating if either the parent enumeration or the delegated enumeration has more
         *         elements
         */
        public boolean hasMoreElements()
            {
            if (delegatedEnum.hasMoreElements()) { return true; }
            return parentEnum.hasMoreElements();
            }
        }
    }
