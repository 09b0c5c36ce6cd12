package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IProject;
import com.renlerex.bcf.interfaces.IProjectExtension;

/**
 * Mutable ProjectExtension holds the project and its extension schema.
 */
public class WProjectExtension implements IProjectExtension
{

    private String schema;
    private WProject project;

    /**
     * p must be a WProject or null, otherwise the cast throws ClassCastException.
     */
    public WProjectExtension(IProject p, String sch)
    {
        project = (WProject) p;
        schema = sch;
    }

    @Override
    public IProject getProject()
    {
        return project;
    }

    /**
     * The same WProject requirement as the constructor applies here.
     */
    public void setProject(IProject p)
    {
        project = (WProject) p;
    }

    /**
     * Path to the XML file describing the extension schema.
     */
    @Override
    public String getExtensionSchema()
    {
        return schema;
    }

    public void setExtensionSchema(String extensionSchema)
    {
        this.schema = extensionSchema;
    }

}
