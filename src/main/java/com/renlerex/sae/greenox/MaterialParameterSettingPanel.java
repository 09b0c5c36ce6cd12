/*
 * Swing editor for a MaterialParameter: a small bordered label whose background shows the material
 * color and whose text shows its transparency as a percentage. A double left click or any right
 * click on the label opens the material dialog from Java3dPlugin; on OK the new material is shown
 * and stored in the parameter, with a change notice only when it differs from the stored one.
 * updateValue and cancel repaint the label from a given value or from the parameter's stored
 * value.
 */
package com.renlerex.sae.greenox;

import com.renlerex.sae.geometry.MaterialInfo;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.plugins.java3dplugin.Java3dPlugin;
import com.renlerex.saf.plugins.java3dplugin.ui.MaterialSettingDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MaterialParameterSettingPanel
    extends ConstraintParameterSettingPanel<MaterialParameter>
{
    /** Label displaying the color to edit.  */
    private JLabel colorLabel = null;

    /** The actual color panel
     */
    private JPanel colorPanelContainer = null;

    public MaterialParameterSettingPanel( MaterialParameter parameter )
    {
        super( parameter );
    }

    @Override
    protected Component
    createValueComponent()
    {
        // The components are built once; later calls return the same container.
        if( colorPanelContainer == null )
        {
            // Initialize the color panel.
            colorLabel = new JLabel();
            colorLabel.setVerticalAlignment( JLabel.CENTER );
            colorLabel.setHorizontalAlignment( JLabel.CENTER );
            colorLabel.setOpaque( true );
            colorLabel.setPreferredSize( new Dimension( 45, 18 ) );
            colorLabel.setBorder( BorderFactory.createLineBorder( Color.BLACK, 1 ) );
            // setMaterial paints colorLabel, so the label has to exist before this call.
            setMaterial( getParameter().getMaterialValue() );

            // Create the panel.
            colorPanelContainer = new JPanel();
            colorPanelContainer.setLayout( new BorderLayout() );
            colorPanelContainer.add( colorLabel, BorderLayout.WEST );
            colorLabel.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Clicks are ignored while the container is disabled.
                    if( !colorPanelContainer.isEnabled() )
                        return;
                    // The && binds tighter than ||, so this reads as a double left click, or a
                    // right click with any click count.
                    if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 2 || SwingUtilities.isRightMouseButton( e ) )
                    {
                        MaterialInfo mi = ( MaterialInfo ) parameter.getValue();

                        MaterialSettingDialog dialog = Java3dPlugin.getInstance().getMaterialSettingDialog();
                        // With no material on the parameter, setMaterialInfo isn't called and the
                        // dialog opens with whatever material it already holds.
                        if( mi != null )
                            dialog.setMaterialInfo( mi );
                        // display the new material setting dialog
                        Ui.centerInContainer(
                            dialog, AbstractSafAction.getWindowComponentFromEvent( e ) );

                        dialog.setVisible( true );
                        if( dialog.getButton() == OkCancelDialog.OK_BUTTON )
                        {
                            mi = dialog.getMaterialInfo();

                            // The change notice is sent only when the chosen material differs from
                            // the stored one, and it is sent before the value is stored below.
                            if( !mi.equals( parameter.getMaterialValue() ) )
                                notifyParameterChange();

                            setMaterial( mi );
                            parameter.setValue( mi );
                        }
                    }
                }
            } );
        }
        return colorPanelContainer;
    }


    @Override
    protected void
    updateValue( Object value )
    {
        // The value is cast to MaterialInfo and only repaints the label; the parameter is not
        // changed here.
        setMaterial( ( MaterialInfo ) value );
    }

    @Override
    public void
    cancel()
    {
        super.cancel();
        // After the base cancel, the label is repainted from the parameter's stored material,
        // dropping any shown but unstored one.
        setMaterial( getParameter().getMaterialValue() );
    }

    private void
    setMaterial( MaterialInfo material )
    {
        // A null material leaves the label's color and text as they were.
        if(material != null) {
            colorLabel.setBackground( material.getColor() );
            // Transparency is shown as a percentage, e.g. 0.25 shows as "25%"; 0 or less shows no
            // text.
            if( material.transparency > 0 )
                colorLabel.setText( NumberFormat.getPercentInstance().format( material.transparency ) );
            else
                colorLabel.setText( "" );

        }
    }
}
