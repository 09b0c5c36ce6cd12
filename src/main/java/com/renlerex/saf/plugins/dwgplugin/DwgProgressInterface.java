package com.renlerex.saf.plugins.dwgplugin;

/**
 * Receives the progress of {@link DwgFile#parseData}.
 */
public interface DwgProgressInterface
{
    /**
     * @param max number of DWG entities to be read, -1 if not known
     */
    void start(int max);

    /**
     * @return false to cancel the parsing
     */
    boolean increment(int units);

    void end();
}
