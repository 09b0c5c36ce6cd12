/*
 * Defines a column headed "Profile" that returns null for every component, whatever it is. Its
 * values are reported in length format. A copy gets the base column settings through copyValues.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.sai.pmi.IComponent;

/**
 * Column for presenting profile/material for an object
 */
public final class ProfileColumn extends ItoColumn {
    private static final long serialVersionUID = -7708464447232805095L;

    /**
     * Construct a new ProfileColumn
     */
    public ProfileColumn() {
        super("Profile");
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#createCopy()
     */
    @Override
    protected ItoColumn createCopy() {
        ProfileColumn copy = new ProfileColumn();
        // The class has no fields of its own, so copying the base column state makes a complete
        // copy.
        copyValues(copy);
        return copy;
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getColumnClass()
     */
    @Override
    public Class<?> getColumnClass() {
        return LengthFormat.class;
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#getValue(
     *          com.renlerex.sai.pmi.IComponent)
     */
    @Override
    public Object getValue(final IComponent component) {
        return null;
    }
}
