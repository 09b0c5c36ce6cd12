/*
 * Holds the GUID of a related topic, which stays null until setGuid is called.
 */
package com.renlerex.saf.plugins.presentationplugin.wrappers;

import com.renlerex.bcf.interfaces.IRelatedTopic;

public class WRelatedTopic extends WBase implements IRelatedTopic
{
    String guid;

    public WRelatedTopic()
    {
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid=guid;
    }



}
