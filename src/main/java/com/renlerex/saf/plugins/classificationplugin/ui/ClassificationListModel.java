package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;

/**
 * ListModel for mapping the component Identification names. Implements the
 * ActionListener
 * so it can be registered on model refresh events and notify its list
 * listeners.
 *
 */
public class ClassificationListModel extends AbstractListModel implements ActionListener
{
    private static final long serialVersionUID = 1L;

    /** The model data. */
    protected String[] values = new String[] {};

    /**
     * Predefined model values that are not interpreted as component name. (Non-interpreted identifiers.)
     */
    private String[] defaults;

    /**
     * Component data source. Non-null.
     */
    private final ClassificationSource source;

    /**
     * Creates an object of this class.
     *
     * @param source Source of component data for the model. Used by the model
     *            to obtain component identifiers.
     * @param defaultIdentifiers Identifiers that will always be provided for
     *            showing the model (e.g. no class and unique class).
     */
    public ClassificationListModel( ClassificationSource source, String[] defaultIdentifiers )
    {
        this.source = source;
        // Must not be null: refreshValues reads its length right away and would throw
        // NullPointerException.
        defaults = defaultIdentifiers;
        refreshValues();
    }

    private void refreshValues()
    {
        Classification classification = source.getClassification();
        // With no classification only the defaults are listed. For example, 2 defaults and 3 names
        // give 5 values, with the names at indices 2 to 4.
        String[] classificationNames = classification != null ? classification.getAllClassifications() : new String[0];
        values = new String[classificationNames.length + defaults.length];
        System.arraycopy( defaults, 0, values, 0, defaults.length );
        System.arraycopy( classificationNames, 0, values, defaults.length, classificationNames.length );
    }

    @Override
    public int getSize()
    {
        return values.length;
    }

    @Override
    public Object getElementAt( int index )
    {
        return values[index];
    }

    /**
     * Refreshes the model.
     *
     * @param e Event object.
     */
    public void actionPerformed( ActionEvent e )
    {
        // Listeners are told that every old row was removed and then every new row was added. The
        // emptiness checks avoid firing an interval whose end index is -1.
        if ( values.length > 0 ) {
            fireIntervalRemoved( this, 0, values.length - 1 );
        }
        refreshValues();
        if ( values.length > 0 ) {
            fireIntervalAdded( this, 0, values.length - 1 );
        }
    }

    /**
     * Returns the source used for model data.
     *
     * @return Source.
     */
    public ClassificationSource getSource( )
    {
        return source;
    }

    /**
     * A string already among the defaults is ignored. A new one is placed first, ahead of the
     * existing defaults, and values is rebuilt. No event is fired, so lists only see it after the
     * next actionPerformed.
     */
    void addDefault( String string )
    {
        if ( defaults != null ) {
            for ( String def : defaults ) {
                if ( def.equals( string ) ) {
                    return;
                }
            }
        }
        String[] newdefs = new String[( defaults != null ) ? defaults.length + 1 : 1];

        if ( defaults == null ) {
            newdefs[0] = string;
        } else {
            System.arraycopy( defaults, 0, newdefs, 1, defaults.length );
            newdefs[0] = string;
        }
        defaults = newdefs;
        refreshValues();
    }
}
