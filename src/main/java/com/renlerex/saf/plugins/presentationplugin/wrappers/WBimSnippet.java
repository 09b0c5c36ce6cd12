/*
 * Plain value holder for a BIM snippet: a reference, a reference schema, a snippet type and an
 * external flag. Each is read and written through its own accessor with no checks and no derived
 * state.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IBimSnippet;

/**
 * Bim snippet implementation
 */
public class WBimSnippet implements IBimSnippet
{
    /**
     * The snippet reference
     */
    private String reference;

    /**
     * The snippet reference schema
     */
    private String referenceSchema;

    /**
     * The snippet type
     */
    private String snippetType;

    /**
     * Is the snippet external
     */
    private boolean external;

    /**
     * Constructor
     */
    public WBimSnippet()
    {
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public String getReferenceSchema()
    {
        return referenceSchema;
    }

    public void setReferenceSchema(String referenceSchema)
    {
        this.referenceSchema = referenceSchema;
    }

    public String getSnippetType()
    {
        return snippetType;
    }

    public void setSnippetType(String snippetType)
    {
        this.snippetType = snippetType;
    }

    public boolean isExternal()
    {
        return external;
    }

    /**
     * This setter is named setIsExternal, while its getter is isExternal. The flag starts false
     * until this is called.
     */
    public void setIsExternal(boolean external)
    {
        this.external = external;

    }

}
