package com.renlerex.saf.core;

import com.renlerex.sae.util.Utils;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.data.dataobject.product.SMPVersion;

import java.io.Serializable;
import java.util.List;

/**
 * Object to represent a product in main panel of view-plugin. Compares products by their
 * name.
 */
public final class SMPProductInfo
    implements Serializable, Comparable<SMPProductInfo>

{
    /**
     * UID for Serializeable
     */
    private static final long serialVersionUID = 2618447266301652486L;

    private final String name;

    private final String id;

    private final String versionNumber;

    /**
     * Array containing the Layout names supplied with the SMPProduct file.
     */
    private String[] layoutNames;

    /**
     * Creates a simple instance from SMP product.
     * 
     * @param source The SMP product from where to create the instance.
     */
    SMPProductInfo(SMPProduct source)
    {
        // The version comes from the first entry of the version list. A null or empty list gives
        // "0.0.0".
        id = source.getProductId();
        name = source.getName();
        List<SMPVersion> versions = source.getVersionList();
        if (versions != null && !versions.isEmpty())
        {
            SMPVersion version = versions.get(0);
            versionNumber = version.getNumber();
        }
        else
        {
            versionNumber = "0.0.0";
        }
    }

    /**
     * Creates a simple instance from given parameters.
     * 
     * @param id Plugin identifier of the product.
     * @param name Name of the product to be displayed.
     * @param versionNumber Version number of the product.
     */
    SMPProductInfo(String id, String name, String versionNumber)
    {
        this.id = id;
        this.name = name;
        // Both constructors leave layoutNames null until setLayoutNames is called.
        this.versionNumber = versionNumber;
    }

    /**
     * Returns id of the product.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns name of the product.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the version number of the product.
     */
    public String getVersionNumber()
    {
        return versionNumber;
    }

    /**
     * Sets layout names to be shown when the product title is expanded.
     */
    void setLayoutNames(String[] layoutNames)
    {
        // The array is stored as given. Later changes by the caller show through.
        this.layoutNames = layoutNames;
    }

    /**
     * Returns layout names to be shown when the product title is expanded.
     */
    String[] getLayoutNames()
    {
        return layoutNames;
    }

    @Override
    public int hashCode()
    {
        // Identity is the id alone. Sorting uses the name, so two products with the same name and
        // different ids compare as 0 without being equal.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof SMPProductInfo)
        {
            SMPProductInfo other = (SMPProductInfo)obj;
            return id.equals(other.id);
        }
        return false;
    }

    /**
     * Returns true if the input version number is less than or equal to current version number
     * 
     * @param latestVesion
     */
    public boolean isUpToDate(String latestVesion)
    {
        // The stored version comes first: true when it is greater than or equal to the given one.
        return Utils.isVersionNumberGreaterThanOrEqual(versionNumber, latestVesion);
    }

    /**
     * Compares products by name to allow sorting.
     */
    @Override
    public int compareTo(SMPProductInfo o)
    {
        return getName().compareTo(o.getName());
    }
}
