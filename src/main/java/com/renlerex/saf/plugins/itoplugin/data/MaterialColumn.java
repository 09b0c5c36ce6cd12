package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.renlerex.construction.SElement;
import com.renlerex.sae.renlerex.construction.SMaterial;
import com.renlerex.saf.plugins.filteringplugin.Operators;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.unitsettingplugin.LengthFormat;
import com.renlerex.sai.pmi.IComponent;

import java.util.Iterator;
import java.util.List;

/**
 * This class is data model for material column
 */
public final class MaterialColumn extends ItoColumn {

    private static final long serialVersionUID = -2198264776684683861L;

    private static final String DEFAULT_NAME = ItoPlugin.getInstance().getString(MaterialColumn.class.getSimpleName() +
            ".DEFAULT_NAME");

    // Pattern to accept any layer (element has materials)
    private String layerName = "*";

    /**
     * Construct material column data
     */
    public MaterialColumn() {
        super(DEFAULT_NAME);
        // By default thickness is summed over rows and the column does not group them.
        setOperator(ItoColumnValueOperator.SUM);
        setGrouping(false);
        // default is NO GROUPING applied with MATERIAL accept all
    }

    /* (non-Javadoc)
     * @see com.renlerex.saf.plugins.itoplugin.data.ItoColumn#createCopy()
     */
    @Override
    protected ItoColumn createCopy() {
        MaterialColumn copy = new MaterialColumn();
        copyValues(copy);
        // The layer pattern is copied after the inherited values.
        copy.layerName = layerName;
        return copy;
    }

    /**
     * Set value of layer name property
     *
     * @param layerName
     */
    public void setLayerName(final String layerName) {
        this.layerName = layerName;
    }

    /**
     * Get value of layer name proeprty
     *
     * @return the material name
     */
    public String getLayerName() {
        return layerName;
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
        // Only elements carry a material list. Any other component, or an element with no
        // materials, gives null.
        if (!(component instanceof SElement)) {
            return null;
        }
        SElement e = (SElement) component;
        List<?> list = e.material.getValue();
        if (list == null || list.isEmpty()) {
            return null;
        }
        double sum = 0;
        boolean matches = false;
        Iterator<?> i = list.iterator();
        while (i.hasNext()) {
            SMaterial mat = (SMaterial) i.next();
            String name = mat.name.getStringValue();
            double thickness = mat.thickness.getDoubleValue();
            // A null layer name accepts every layer. Otherwise only layers whose name matches the
            // pattern add their thickness, e.g. matching layers of 0.1 and 0.2 give 0.3.
            if (layerName == null || Operators.MATCHES.accept(name, layerName)) {
                matches = true;
                sum += thickness;
            }
        }
        // With a pattern set and no matching layer the result is null rather than 0, so the cell
        // stays empty.
        if (layerName != null && matches == false) {
            return null;
        }
        return new Double(sum);
    }
}
