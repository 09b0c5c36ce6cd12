/*
 * Builds the register-dialog page shown after an offline lease for a professional licence has
 * started. It has a header that reuses the SMVProLicFirstRun header keys and a body with two
 * SMVProLicOfflineLeaseStarted labels and a close button. The constructor creates the north and
 * centre panels once through the inherited factories.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.smp.integration.SMVLoginData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SMVProLicOfflineLeaseStartedPanel extends SMVRegisterPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * @param dlg parent dialog
     * @param data login data instance
     */
    public SMVProLicOfflineLeaseStartedPanel(SMVRegisterDialog dlg, SMVLoginData data)
    {
        super( dlg, data );

        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBottomPanel(), BorderLayout.CENTER );
    }

    private Component getBottomPanel()
    {
        JPanel bottomPanel = createBottomPanel();

        // Fill BOTH with weightx 1 stretches each body row across the width, and the first row
        // starts 30 pixels below the header.
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets( 30, 30, 5, 30 ),
            0,
            0 );

        JLabel label = getBottomLabel( "SMVRegisterDialog.SMVProLicOfflineLeaseStarted.panel1.topLabel", true );
        bottomPanel.add( label, gbc );
        // Only the bottom inset changes here, to its existing value of 5, so the second label
        // keeps the 30-pixel top margin of the first.
        gbc.insets.bottom = 5;
        gbc.gridy++;
        label = getBottomLabel( "SMVRegisterDialog.SMVProLicOfflineLeaseStarted.panel1.bottomLabel", false );
        bottomPanel.add( label, gbc );

        gbc.gridy++;
        // The close button sits alone in a weightless GridBagLayout wrapper so it stays centred at
        // its preferred size. Its 20-pixel bottom inset adds to the 30-pixel row margin set below,
        // and the wrapper copies the body background.
        JPanel p = new JPanel( new GridBagLayout() );
        p.setBackground( bottomPanel.getBackground() );
        GridBagConstraints gbc1 = new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.NORTH,
            GridBagConstraints.NONE,
            new Insets( 5, 5, 20, 5 ),
            0,
            0 );
        p.add( createCloseButton(), gbc1 );
        gbc.insets.bottom = 30;
        bottomPanel.add( p, gbc );
        return bottomPanel;
    }

    private Component getTopPanel()
    {
        JPanel topPanel = createTopPanel();

        JLabel topLabel = getTopLabel( "SMV", false );
        JLabel middleLabel = getTopLabel( "SMVRegisterDialog.SMVProLicFirstRun.header1", true );
        JLabel bottomLabel = getTopLabel( "SMVRegisterDialog.SMVProLicFirstRun.header2", false );

        // Header rows share one constraints object: 30 pixels above the first label, 5 above the
        // others, and 30 below the last.
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets( 30, 30, 5, 30 ),
            0,
            0 );
        topPanel.add( topLabel, gbc );
        gbc.insets.top = 5;
        gbc.gridy++;
        topPanel.add( middleLabel, gbc );
        gbc.gridy++;
        gbc.insets.bottom = 30;
        topPanel.add( bottomLabel, gbc );
        return topPanel;
    }
}
