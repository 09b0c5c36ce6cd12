package com.renlerex.saf.plugins.itoplugin.data;

/**
 * A row of an information takeoff table.
 */
public interface IItoRow
{
    /**
     * @return the row's value in the named column, or null
     */
    public Object getValue(String columnName);
}
