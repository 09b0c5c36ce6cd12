package com.renlerex.sae.smp;

/**
 * A product version, major.minor.
 */
final class Version implements Comparable<Version>
{
    private final int major;
    private final int minor;

    Version(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Finds the highest version among the comma separated entries that start with the prefix, e.g.
     * "SMC-9.7,SMV-10.0,SMC-9.8" with prefix "SMC-" gives 9.8. Without such an entry it is 0.0.
     *
     * @throws NumberFormatException if a matching entry is no major.minor version
     */
    static Version getMaxVersion(String versions, String prefix)
    {
        Version max = new Version(0, 0);
        for (String entry : versions.split(","))
        {
            entry = entry.trim();
            if (entry.startsWith(prefix))
            {
                String[] parts = entry.substring(prefix.length()).split("\\.");
                Version version = new Version(Integer.parseInt(parts[0].trim()),
                    parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
                if (version.compareTo(max) > 0)
                {
                    max = version;
                }
            }
        }
        return max;
    }

    @Override
    public int compareTo(Version other)
    {
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public String toString()
    {
        return major + "." + minor;
    }
}
