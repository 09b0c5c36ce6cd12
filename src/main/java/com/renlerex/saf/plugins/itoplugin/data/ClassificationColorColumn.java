/*
 * Maps each component to the color of its classification name within one named classification.
 * Only the classification identifier is stored. Each getValue call looks the classification up
 * through ClassificationPlugin, asks it for the component's single classification name, and turns
 * that name into a MaterialInfo. If either step yields null, the cell is null. When a component
 * has several names, the classification's getClassification decides which one is shown.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.sai.pmi.IComponent;

/**
 * Information that relates a classification to a color. If there are multiple classifications
 * for one component, this column shows only one of them.
 */
public final class ClassificationColorColumn
        extends ItoColumn {

    private static final long serialVersionUID = -7240703459357958375L;

    /**
     * Resolved once when the class loads, so every instance gets the same header whatever
     * classification it shows.
     */
    private static final String DEFAULT_NAME = ItoPlugin.getInstance().getString( "ClassificationColorColumn.DEFAULT_NAME" );

    private String classification;

    public ClassificationColorColumn( String classification ) {
        super( DEFAULT_NAME );
        this.classification = classification;
    }

    @Override
    protected ItoColumn createCopy() {
        // The copy is rebuilt from the identifier, and copyValues then carries over the state held
        // by the base class.
        ClassificationColorColumn copy = new ClassificationColorColumn( this.classification );
        super.copyValues( copy );
        return copy;
    }


    public String getClassification() {
        return classification;
    }

    public void setClassification( String classification ) {
        this.classification = classification;
    }

    @Override
    public Object getValue( IComponent component ) {
        // The lookup runs on every call, so later changes in the plugin's registry show up without
        // rebuilding the column.
        Classification c = ClassificationPlugin.getInstance().getClassification( classification );
        if ( c != null ) {
            // Components must be Entity instances; any other IComponent fails here with a
            // ClassCastException.
            String s = c.getClassification( (Entity)component );
            if ( s != null ) {
                return c.getMaterialInfo( s );
            }
        }
        return null;
    }

    @Override
    public Class<?> getColumnClass() {
        return MaterialInfo.class;
    }

}
