/*
 * Shows the classification names a component has in one named classification. The header is the
 * classification's localized name, or the raw identifier when the plugin does not know it.
 * getValue looks the classification up on each call and picks its result by case. A multi-name
 * classification gives a String for one name, a List for several, and a localized "unclassified"
 * text for none. A single-name classification gives the name or the same text. An unknown but
 * non-empty identifier gives a "not available" message, and a null or empty identifier gives null.
 * Cell editing is delegated to the classification's own editor when it exists.
 */
package com.renlerex.saf.plugins.itoplugin.data;

import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.sai.pmi.IComponent;

import java.util.Arrays;

import javax.swing.table.TableCellEditor;

/**
 * Column that shows the classification names of components in the given classification.
 */
public final class ClassificationColumn
        extends ItoColumn {

    private static final long serialVersionUID = 1L;


    private String classification;

    /**
     * Defaults to true. It is only read and written through its accessors and copied by
     * createCopy.
     */
    private boolean valuesToOneRow = true;


    /**
     * This is static because it is evaluated inside the super(...) call, before any instance field
     * is assigned.
     */
    private static String getDefaultName( String classification ) {
        Classification c = ClassificationPlugin.getInstance().getClassification( classification );
        return c != null ? c.getLocalizedName() : classification;
    }


    public ClassificationColumn( String classification ) {
        super( getDefaultName( classification ) );

        this.classification = classification;
    }

    @Override
    protected ItoColumn createCopy() {
        ClassificationColumn copy = new ClassificationColumn( this.classification );
        // The flag must be copied by hand because the constructor always resets it to true.
        copy.valuesToOneRow = this.valuesToOneRow;
        super.copyValues( copy );
        return copy;
    }

    public boolean isValuesToOneRow() {
        return this.valuesToOneRow;
    }

    public void setValuesToOneRow( boolean valuesToOneRow ) {
        this.valuesToOneRow = valuesToOneRow;
    }



    public String getClassification() {
        return classification;
    }

    public void setClassification( String classification ) {
        this.classification = classification;
    }

    @Override
    public Object getValue( IComponent component ) {
        Classification c = ClassificationPlugin.getInstance().getClassification( this.classification );
        if ( c != null ) {
            if ( c.isMultiName() ) {
                // For example, names {"Carpentry"} give the String "Carpentry", and names
                // {"A","B"} give a List view backed by that array.
                String[] names = c.getClassifications( (Entity)component );
                if ( names != null && names.length != 0 ) {
                    if ( names.length == 1 ) {
                        return  names[0];
                    }

                    return Arrays.asList( names );
                }
                // Both null and an empty array count as unclassified.
                return ItoPlugin.getInstance().getString( "ClassificationColumn.Unclassified" );
            } else {
                String classificationName = c.getClassification( (Entity)component );
                return classificationName != null ? classificationName : ItoPlugin.getInstance().getString( "ClassificationColumn.Unclassified" );
            }

        } else if ( this.classification != null && this.classification.length() > 0 ) {
            return ItoPlugin.getInstance().getString( "ClassificationColumn.NotAvailable", this.classification );
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass() {
        return Classification.class;
    }

    @Override
    public TableCellEditor getTableCellEditor() {
        // Falls back to the base editor when the classification cannot be found.
        Classification c = ClassificationPlugin.getInstance().getClassification( this.classification );
        if ( c != null ) {
            return c.getClassificationTableCellEditor();
        }

        return super.getTableCellEditor();
    }
}
