/*
 * Holds the id, name and extension schema of a presentation's BCF project as a serializable bean
 * whose equality and hash code depend on all three strings together.
 */
package com.renlerex.saf.plugins.presentationplugin;

import java.io.Serializable;
import java.util.Objects;

/**
 * The BCF project of a presentation: id, name and extension schema.
 */
public class BCFProject implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Fields start as empty strings rather than null, so a new project already has text for
     * toString; setters still accept null, which equals and hashCode handle through Objects.
     */
    private String id = "";
    private String name = "";
    private String schema = "";

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSchema()
    {
        return schema;
    }

    public void setSchema(String schema)
    {
        this.schema = schema;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof BCFProject))
        {
            return false;
        }
        BCFProject other = (BCFProject) obj;
        // Equal only when id, name and schema all match, and hashCode hashes the same three
        // fields, so equal projects always share a hash.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name) && Objects.equals(schema, other.schema);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, name, schema);
    }

    /**
     * The name, as the project is offered for choice.
     */
    @Override
    public String toString()
    {
        return name;
    }
}
