/*
 * Extends the material setting dialog with a third button for classification colors. That button
 * closes the dialog and records DEFAULT_COLOR_BUTTON, so callers can tell "use the components' own
 * color" apart from OK and Cancel. The dialog is parented to the application frame and takes its
 * title from the plugin's resources. Its button panel is built lazily and cached in the inherited
 * field.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The default color setting dialog for classifications.
 *
 */
public final class ClassificationColorDialog extends MaterialSettingDialog
{
    private static final long serialVersionUID = 1L;

    /** The button pressed value for setting the default classification color. */
    public static final int DEFAULT_COLOR_BUTTON = 2;

    /**
     * The button for setting the default classification color.
     */
    private JButton defaultColorButton = null;

    /**
     * Creates an object.
     */
    public ClassificationColorDialog()
    {
        super( Application.getApplication().getFrame() );
    }

    @Override
    protected String getTitleString()
    {
        return ClassificationPlugin.getInstance().getString( "ClassificationColorDialog.TITLE" );
    }

    /**
     * Gets the default color button.
     *
     * @return the button that closes the dialog choosing the components' own
     *         color.
     */
    private JButton getDefaultColorButton()
    {
        // Created only once, so the listener is attached a single time even if the panel is
        // rebuilt or the getter is called again.
        if ( defaultColorButton == null ) {
            defaultColorButton = new JButton();
            String text = ClassificationPlugin.getInstance().getString( "ClassificationColorDialog.UseComponentsColor" );
            defaultColorButton.setText( text );
            defaultColorButton.addActionListener( new ActionListener() {
                public void actionPerformed( final ActionEvent event )
                {
                    // Indicate that the color picker picked the default value
                    button = DEFAULT_COLOR_BUTTON;
                    // Hiding the dialog here bypasses the OK and Cancel handling. A caller reading
                    // the inherited button field afterwards sees 2 rather than an OK or Cancel
                    // value.
                    setVisible( false );
                }
            } );
        }
        return defaultColorButton;
    }

    @Override
    protected JPanel getButtonPanel()
    {
        // Builds the panel only while the inherited field is still null. After that, this layout
        // replaces the parent's for the life of the dialog.
        if ( buttonPanel == null ) {
            GridBagConstraints defaultButtonConstraints = new GridBagConstraints();
            defaultButtonConstraints.insets = new Insets( 10, 10, 10, 10 );
            defaultButtonConstraints.anchor = GridBagConstraints.EAST;
            defaultButtonConstraints.gridx = 0;
            defaultButtonConstraints.gridy = 0;
            // Only column 0 has weight, so its cell takes all spare width. Because the anchor is
            // EAST, the default button sits at that cell's right edge, which keeps all three
            // buttons grouped on the right.
            defaultButtonConstraints.weightx = 1.0;

            GridBagConstraints okButtonConstraints = new GridBagConstraints();
            okButtonConstraints.anchor = GridBagConstraints.EAST;
            // The OK and Cancel insets have a zero left side, so the 10-pixel gaps between the
            // buttons come from each preceding button's right inset.
            okButtonConstraints.insets = new Insets( 10, 0, 10, 10 );
            okButtonConstraints.gridx = 1;
            okButtonConstraints.gridy = 0;

            GridBagConstraints cancelButtonConstraints = new GridBagConstraints();
            cancelButtonConstraints.anchor = GridBagConstraints.EAST;
            cancelButtonConstraints.insets = new Insets( 10, 0, 10, 10);
            cancelButtonConstraints.gridx = 2;
            cancelButtonConstraints.gridy = 0;

            buttonPanel = new JPanel( new GridBagLayout() );
            buttonPanel.add( getDefaultColorButton(), defaultButtonConstraints );
            buttonPanel.add( getOkButton(), okButtonConstraints );
            buttonPanel.add( getCancelButton(), cancelButtonConstraints );
        }
        return buttonPanel;
    }
}
