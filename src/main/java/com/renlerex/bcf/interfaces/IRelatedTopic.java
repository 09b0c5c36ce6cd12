/*
 * Refers to another topic through that topic's guid.
 */
package com.renlerex.bcf.interfaces;

public interface IRelatedTopic
{
    String getGuid();

    void setGuid(String guid);
}
