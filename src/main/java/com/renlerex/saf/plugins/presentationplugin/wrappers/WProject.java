/*
 * Holds a project's name and id. The no-argument constructor defaults to the name TestProject and
 * a random UUID string as id. The other constructors take both values from their arguments or from
 * a Project. toString returns the name.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.bcfv2.Project;
import com.renlerex.bcf.interfaces.IProject;

import java.util.UUID;

/**
 * Project describes BCFzip project.
 */
public class WProject implements IProject
{

    private String projectName = "TestProject";
    private String projectId = UUID.randomUUID().toString();

    public WProject()
    {
    }

    public WProject(String id, String name)
    {
        projectName = name;
        projectId = id;
    }

    /**
     * proj must not be null; its name and id replace the defaults, even when they are null.
     */
    public WProject(Project proj)
    {
        projectName = proj.getName();
        projectId = proj.getProjectId();
    }

    @Override
    public String getProjectName()
    {
        return projectName;
    }

    @Override
    public void setProjectName(String value)
    {
        projectName = value;
    }

    @Override
    public String getProjectId()
    {
        return projectId;
    }

    @Override
    public void setProjectId(String value)
    {
        projectId = value;
    }

    @Override
    public String toString()
    {
        return getProjectName();
    }

}
