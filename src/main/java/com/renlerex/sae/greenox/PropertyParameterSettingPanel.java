/*
 * Edits a PropertyParameter with a label that shows the chosen property and a button that opens a
 * PropertyChooserDialog. The value changes only through that dialog. When the user picks a
 * reference and presses OK, the reference is serialized to an XML string, stored on the parameter
 * and shown in the label. entityClass and quantityTypes must be set before the button is pressed,
 * because the dialog reads them when it opens.
 */
package com.renlerex.sae.greenox;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.plugins.filteringplugin.PropertyReference;
import com.renlerex.saf.plugins.filteringplugin.PropertyReferenceSerializer;
import com.renlerex.saf.plugins.filteringplugin.ui.PropertyChooserDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PropertyParameterSettingPanel
    extends ConstraintParameterSettingPanel<PropertyParameter>
{
    private final PropertyLabel propertyLabel = new PropertyLabel();
    private final JButton propertyButton = new JButton( new PropertyDialogAction() );

    /**
     * Defaults to Entity.class, the upper bound of the field's type, until setEntityClass narrows
     * it. The dialog is given this class as the one whose properties are listed.
     */
    private Class<? extends Entity> entityClass = Entity.class;
    /**
     * Stays null unless setQuantityTypes is called, and while null the dialog is not given any
     * quantity types.
     */
    private Class<?>[] quantityTypes;
    

    public PropertyParameterSettingPanel( PropertyParameter parameter )
    {
        super( parameter );

        // The label is filled only when the stored string yields a reference; otherwise it keeps
        // its empty initial text.
        final PropertyReference propertyReference = parameter.getPropertyReference();
        if ( propertyReference != null ) {
            setPropertyReference( propertyReference );
        }
    }


    public void setEntityClass( final Class<? extends Entity> entityClass )
    {
        this.entityClass = entityClass;
    }


    public void setQuantityTypes( final Class<?>... quantityTypes )
    {
        this.quantityTypes = quantityTypes;
    }


    public Class<? extends Entity> getEntityClass()
    {
        return entityClass;
    }


    @Override
    protected Component createValueComponent()
    {
        propertyLabel.setBorder( BorderFactory.createEtchedBorder() );

        // No button margins, so the button sits flush next to the label.
        propertyButton.setMargin( new Insets( 0, 0, 0, 0 ) );

        // Horizontal gap of 5 pixels and no vertical gap: the label fills the centre and the
        // button sits to its right.
        final JPanel panel = new JPanel( new BorderLayout( 5, 0 ) );
        panel.add( propertyLabel, BorderLayout.CENTER );
        panel.add( propertyButton, BorderLayout.EAST );

        return panel;
    }


    @Override
    protected void updateValue( final Object value )
    {
        // The value is not updated from here - only from the property dialog.
    }


    @Override
    public void setEnabled( final boolean enabled )
    {
        propertyButton.setEnabled( enabled );
        propertyLabel.setEnabled( enabled );

        super.setEnabled( enabled );
    }


    public void setPropertyReference( final PropertyReference ref )
    {
        propertyLabel.setPropertyReference( ref );
        // Runs after the label is updated, both from the constructor and after a dialog selection.
        notifyParameterChange();
    }

    /**
     * A label for displaying the PropertyReference field in the ConstraintParameterSettingsPanel.
     * It is constructed using a PropertyReference object and then turned into an user-readable string representation.
     */
    private class PropertyLabel
        extends JLabel
    {
        private static final long serialVersionUID = 1L;

        private void setPropertyReference( final PropertyReference ref )
        {
            // Callers in this class pass only a non-null ref; a null one would throw
            // NullPointerException here.
            setText( ref.toString() );
        }
    }


    /**
     * Action for opening the dialog from which a property can be selected.
     */
    private class PropertyDialogAction
        extends AbstractAction
    {
        private static final long serialVersionUID = 1L;


        private PropertyDialogAction()
        {
            // The action has no text, only an icon; its tooltip comes from the resource string set
            // next.
            super( null, Icons.getIcon( "/icons/toolbar/dots_16x16.png" ) );

            putValue( SHORT_DESCRIPTION,
                SaeRes.getString( "PropertyParameterSettingPanel.PropertyDialogAction.SHORT_DESCRIPTION" ) );
        }


        @Override
        public void actionPerformed( final ActionEvent e )
        {
            final PropertyChooserDialog dialog =
                new PropertyChooserDialog( SwingUtilities.getWindowAncestor( propertyButton ) );
            if ( quantityTypes != null ) {
                dialog.setQuantityTypes( quantityTypes );
            }
            // Places the dialog at the centre (0.5, 0.5) of the window that contains the button.
            Ui.setLocationRelativeToComponent( dialog,
                SwingUtilities.getWindowAncestor( propertyButton ),
                0.5, 0.5, true );
            // The dialog opens on the configured entity class and receives the parameter's current
            // reference.
            dialog.setClass( getEntityClass(), parameter.getPropertyReference() );
            dialog.setVisible( true );

            // Hand out the selected propertyReference as a propertyString.
            PropertyReference reference = dialog.getPropertyReference();
            // The value is stored only when a reference was chosen and the dialog was accepted;
            // otherwise the parameter stays unchanged.
            if ( reference != null && dialog.getButton() == OkCancelDialog.OK_BUTTON ) {
                // Serialized as XML text, the same form that
                // PropertyParameter.getPropertyReference parses back.
                final PropertyReferenceSerializer container = new PropertyReferenceSerializer( reference );
                final String propertyString = container.toXmlString();

                parameter.setValue( propertyString );
                // Called after setValue, so the parameter already holds the new string when
                // notifyParameterChange runs.
                setPropertyReference( reference );
            }
        }
    }
}
