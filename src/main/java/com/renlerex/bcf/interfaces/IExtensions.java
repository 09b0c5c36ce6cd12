package com.renlerex.bcf.interfaces;

import java.util.List;

/**
 * Values allowed by a project's extension schema.
 */
public interface IExtensions
{
    List<String> getTopicTypes();

    List<String> getTopicStatuses();

    List<String> getTopicLabels();

    List<String> getSnippetTypes();

    List<String> getPriorities();

    List<String> getUserIdTypes();
}
