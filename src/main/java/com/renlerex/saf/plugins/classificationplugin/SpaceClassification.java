package com.renlerex.saf.plugins.classificationplugin;

import com.renlerex.sae.renlerex.construction.SSpace;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.filteringplugin.FilteringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

/**
 * Represents Space Classification.
 */
public class SpaceClassification extends Classification
{

    private static final long serialVersionUID = -41695404242912671L;

    /**
     * Index at which the layer cell is inserted into stored rows that lack it.
     */
    private static final int SPACE_LAYER_PATTERN = 1;

    // ---------------------------------------------------------------------------------------------
    // Private Constructors
    // ---------------------------------------------------------------------------------------------

    /**
     * Copy constructor.
     *
     * @param other the Classification that we construct a copy of
     */
    private SpaceClassification(SpaceClassification other)
    {
        super(other);
    }

    // ---------------------------------------------------------------------------------------------
    // Serialization
    // ---------------------------------------------------------------------------------------------

    /**
     * Reads classification object.
     *
     * @param stream The input stream of this Classification
     *
     * @throws ClassNotFoundException if the class of a serialized object could not be found.
     * @throws IOException If the serialized data for stream is invalid or stream is empty.
     */
    private void readObject(java.io.ObjectInputStream stream)
        throws ClassNotFoundException, IOException
    {
        // Read the serialized fields
        java.io.ObjectInputStream.GetField fields = stream.readFields();

        // Superclass state is restored before this method runs, so `data` and the classification
        // columns already hold the stored values here. `GetField.get` throws for a name the
        // stream's class description lacks, so the field is looked up first.
        Class[] classes = null;
        if (fields.getObjectStreamClass().getField("classes") != null) {
            classes = (Class[])fields.get("classes", null);
        }

        // no stored classes: construct filter directly from the space type
        if (classes == null) {
            classes = new Class[] { SSpace.class };
        }

        // do filter modifications first
        setFilters(FilteringUtils.convertClassesToClassFilters(classes));

        // rows saved without the layer column get a wildcard in its place
        if (data.size() > 0) {
            // Only rows with fewer than 6 cells get the layer cell, so rows that already have it
            // are not shifted again when read back.
            for (Vector<Object> row : data) {
                // insert the layer column
                if (row.size() < 6) {
                    // The "*" wildcard matches any layer, so an inserted cell never stops a stored
                    // row from matching.
                    row.insertElementAt("*", SPACE_LAYER_PATTERN);
                }
            }
        }

        // no classification pattern defined -> use default:
        if (getClassificationColumns().size() == 0) {
            // LAYER is second here, the same position SPACE_LAYER_PATTERN uses when filling rows.
            classificationColumns
                .add(new PropertyClassificationColumn(IdentificationType.TYPE));
            classificationColumns
                .add(new PropertyClassificationColumn(IdentificationType.LAYER));
            classificationColumns
                .add(new PropertyClassificationColumn(IdentificationType.NAME));
            classificationColumns
                .add(new PropertyClassificationColumn(IdentificationType.NUMBER));
        }
    }
}
