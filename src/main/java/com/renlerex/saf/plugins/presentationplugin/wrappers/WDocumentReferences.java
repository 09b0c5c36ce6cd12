/*
 * Adapts a DocReference to the IDocumentReferences interface, forwarding each getter and setter to
 * the wrapped reference. The package-private constructor marks the wrapper new and adopts the
 * given reference. The public no-argument constructor keeps a fresh DocReference and does not set
 * the new flag.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IDocumentReferences;
import com.renlerex.sae.redox.DocReference;

/**
 * DocumentReference is reference to single external document.
 */
public class WDocumentReferences extends WBase implements IDocumentReferences
{
    private DocReference reference = new DocReference();

    WDocumentReferences(DocReference ref)
    {
        super.setNew(true);
        // A null ref keeps the empty DocReference from the field initializer, so the delegating
        // accessors never work on a null reference.
        if (ref != null) {
            reference = ref;
        }

    }

    public WDocumentReferences()
    {
    }

    @Override
    public String getReferencedDocument()
    {
        return reference.getReferencedDocument();
    }

    public void setReferencedDocument(String value)
    {
        reference.setReferencedDocument(value);
    }

    @Override
    public String getDescription()
    {
        return reference.getDescription();
    }

    public void setDescription(String value)
    {
        reference.setDescription(value);
    }

    @Override
    public String getGuid()
    {
        return reference.getId();
    }

    public void setGuid(String value)
    {
        reference.setId(value);
    }

    @Override
    public boolean isExternal()
    {
        return reference.isExternal();
    }

    public void setExternal(boolean value)
    {
        reference.setExternal(value);
    }

}
