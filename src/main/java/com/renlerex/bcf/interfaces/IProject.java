/*
 * Accessors for the id and the name of a BCF project.
 */
package com.renlerex.bcf.interfaces;

public interface IProject
{
    String getProjectId();

    void setProjectId(String value);

    String getProjectName();

    void setProjectName(String value);
}
