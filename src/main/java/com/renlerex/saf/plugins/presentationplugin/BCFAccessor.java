package com.renlerex.saf.plugins.presentationplugin;

import java.util.List;

import javax.swing.Action;
import javax.swing.JRadioButton;

/**
 * Exposes the BCF-related Swing controls and the topic status, topic type and stage value lists
 * held by a BCF server. Every list getter needs the server information. Stages are only offered
 * per project, while statuses and types also have a variant without a project name.
 */
public interface BCFAccessor
{
    /**
     * Gets the new presentation radio button.
     * 
     * @return the new presentation radio button
     */
    public JRadioButton getNewPresentationRadioButton();

    /**
     * Gets the synchronization action.
     * 
     * @return the synchronization action
     */
    public Action getSynchronizeAction();

    /**
     * Gets the bim topic statuses.
     *
     * @param serverInfo the server information
     * @return the topic statuses
     */
    public List<String> getTopicStatuses(ServerInfo serverInfo);

    /**
     * Gets the bim topic statuses for a project.
     *
     * @param serverInfo the server information
     * @param projectName the project name
     * @return the topic statuses
     */
    public List<String> getTopicStatuses(ServerInfo serverInfo, String projectName);

    /**
     * Gets the bim topic types.
     *
     * @param serverInfo the server information
     * @return the topic types
     */
    public List<String> getTopicTypes(ServerInfo serverInfo);

    /**
     * Gets the bim topic types for a project.
     *
     * @param serverInfo the server information
     * @param projectName the project name
     * @return the topic types
     */
    public List<String> getTopicTypes(ServerInfo serverInfo, String projectName);

    /**
     * Gets the bim stages.
     *
     * @param serverInfo the server information
     * @param projectName the project name
     * @return the stages
     */
    public List<String> getStages(ServerInfo serverInfo, String projectName);
}
