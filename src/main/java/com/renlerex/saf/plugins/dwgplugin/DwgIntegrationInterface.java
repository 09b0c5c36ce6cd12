package com.renlerex.saf.plugins.dwgplugin;

import com.renlerex.saf.plugins.dwgplugin.data.DwgItem;

/**
 * Receives what the native DWG reader hands out during {@link DwgFile#parseData}.
 */
public interface DwgIntegrationInterface
{
    /**
     * Takes one data item read from the file.
     */
    void add(DwgItem data);

    /**
     * Reports a {@link DwgResult} code of the parsing.
     */
    void inform(int resultCode);

    /**
     * Reports a {@link DwgResult} code with its varying argument, e.g. a file name.
     */
    void inform(int resultCode, String arg1);

    /**
     * Called once after all data is handed out; the last reported code is the ending result.
     */
    void end();
}
