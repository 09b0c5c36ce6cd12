/*
 * Hyperlink filter that accepts items whose runtime class is exactly the given class and whose
 * identification value, read through the IdentificationType, equals the stored value. Equality and
 * hash code cover all three fields, so filters built from the same arguments are equal and act as
 * the same map key. toString shows only the value.
 */
package com.renlerex.saf.plugins.hyperlinkplugin;

import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.HyperlinkFilter;
import com.renlerex.sae.redox.Item;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;

import java.util.Objects;

/**
 * Accepts the entities of one class whose identification value (for example their type) equals the
 * given value. Hyperlinks attached by it are grouped under the identification type.
 */
public final class ClassAndIdentityFilter implements HyperlinkFilter<Item>
{
    private static final long serialVersionUID = 1L;

    private final Class<? extends Entity> clazz;
    private final IdentificationType identificationType;
    private final Object value;

    public ClassAndIdentityFilter(Class<? extends Entity> clazz, IdentificationType identificationType, Object value)
    {
        this.clazz = clazz;
        this.identificationType = identificationType;
        this.value = value;
    }

    public Class<? extends Entity> getFilterClass()
    {
        return clazz;
    }

    @Override
    public boolean accept(Item item)
    {
        // A subclass instance fails the exact class test. Objects.equals lets a null value match
        // entities whose identification is null.
        return item != null && item.getClass() == clazz
            && Objects.equals(identificationType.getValue((Entity) item), value);
    }

    @Override
    public Object getType()
    {
        return identificationType;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(clazz, identificationType, value);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ClassAndIdentityFilter)) {
            return false;
        }
        ClassAndIdentityFilter other = (ClassAndIdentityFilter) obj;
        // Class and identification type are compared by identity and the value by equals, which
        // matches the fields hashed in hashCode.
        return clazz == other.clazz && identificationType == other.identificationType
            && Objects.equals(value, other.value);
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
