/*
 * Accessors for a topic's BIM snippet: its type, an external flag, a reference and a reference
 * schema.
 */
package com.renlerex.bcf.interfaces;

public interface IBimSnippet
{
    String getSnippetType();

    void setSnippetType(String snippetType);

    boolean isExternal();

    void setIsExternal(boolean external);

    String getReference();

    void setReference(String reference);

    String getReferenceSchema();

    void setReferenceSchema(String referenceSchema);
}
