/*
 * Pairs a project with its extension schema reference, which can be set.
 */
package com.renlerex.bcf.interfaces;

public interface IProjectExtension
{
    IProject getProject();

    String getExtensionSchema();

    void setExtensionSchema(String extensionSchema);
}
