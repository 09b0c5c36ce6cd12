/*
 * Maps each supported BCF version to its id string; toString gives the id and fromString looks it
 * up.
 */
package com.renlerex.bcf.interfaces;

/**
 * BCF-XML versions handled through the version-neutral interfaces.
 */
public enum BCFVersion
{
    v2_0("2.0"), v2_1("2.1");

    private final String id;

    BCFVersion(String id)
    {
        this.id = id;
    }

    @Override
    public String toString()
    {
        return id;
    }

    /**
     * Compares exactly against each id, so "2.1" gives v2_1, while "2.10" or null matches none and
     * throws UnsupportedVersionException.
     */
    public static BCFVersion fromString(String version) throws UnsupportedVersionException
    {
        for (BCFVersion v : values())
        {
            if (v.id.equals(version))
            {
                return v;
            }
        }
        throw new UnsupportedVersionException(version);
    }
}
