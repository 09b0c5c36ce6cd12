package com.renlerex.bcf.interfaces;

/**
 * Thrown for a BCF version that cannot be read or written.
 */
public class UnsupportedVersionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UnsupportedVersionException(String version)
    {
        super("Unsupported BCF version: " + version);
    }
}
