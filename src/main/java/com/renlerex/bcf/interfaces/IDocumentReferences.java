/*
 * Accessors for a document referenced by a topic: its guid, the referenced document, a description
 * and an external flag.
 */
package com.renlerex.bcf.interfaces;

public interface IDocumentReferences
{
    String getGuid();

    void setGuid(String value);

    String getReferencedDocument();

    void setReferencedDocument(String value);

    String getDescription();

    void setDescription(String value);

    boolean isExternal();

    void setExternal(boolean value);
}
