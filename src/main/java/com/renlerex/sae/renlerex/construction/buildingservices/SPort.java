package com.renlerex.sae.renlerex.construction.buildingservices;

/**
 * A port of a building services element: guid, flow direction, name and description.
 */
public class SPort
{
    private final String[] data;

    public SPort(String guid, String flowDirection, String name, String description)
    {
        this(new String[] { guid, flowDirection, name, description });
    }

    /**
     * @param data as given by getData()
     */
    public SPort(String[] data)
    {
        this.data = data;
    }

    public String[] getData()
    {
        return data;
    }
}
