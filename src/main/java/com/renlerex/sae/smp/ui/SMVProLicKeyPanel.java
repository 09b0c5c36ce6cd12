/*
 * Builds the register-dialog page shown when an offline lease has expired. It has a header from
 * the OfflineLeaseExpired keys, a section offering to run the free edition, a section about
 * obtaining the professional edition, and an exit button. getSMVFreePanel and getObtainSMVProPanel
 * each build a nested GridBagLayout panel in the inherited bottom colours. getBottomPanel stacks
 * them using one shared constraints object that it changes between adds.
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

public class SMVProLicKeyPanel extends SMVRegisterPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param dlg parent dialog
     * @param data login data instance
     */
    public SMVProLicKeyPanel(SMVRegisterDialog dlg, SMVLoginData data)
    {
        super( dlg, data );

        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBottomPanel(), BorderLayout.CENTER );
    }

    private JPanel getBottomPanel()
    {
        JPanel panel = createBottomPanel();

        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            3,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets( 30, 30, 5, 30 ),
            0,
            0 );

        // The gridheight of 3 given to the constructor is replaced by 1 before any add. Starting
        // at gridy 3 leaves rows 0 to 2 empty, but empty rows take no height, so the sections
        // still begin at the top.
        gbc.gridheight = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        panel.add( getSMVFreePanel(), gbc );
        gbc.insets.top = 5;
        gbc.gridy++;
        panel.add( getObtainSMVProPanel(), gbc );
        gbc.gridy++;
        // For the exit button, weight and fill are cleared so it keeps its preferred size in the
        // north-west corner of its cell, with a 30-pixel bottom margin.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.bottom = 30;
        panel.add( createExitButton(), gbc );

        return panel;
    }

    private Component getObtainSMVProPanel()
    {
        // A default GridBagConstraints has gridx and gridy set to RELATIVE, which is -1, so the
        // first gridy++ yields row 0.
        GridBagConstraints left;
        left = new GridBagConstraints();
        left.fill = GridBagConstraints.HORIZONTAL;
        left.anchor = GridBagConstraints.NORTHWEST;
        JPanel obtainSMVProPanel = new JPanel( new GridBagLayout() );
        obtainSMVProPanel.setForeground( bottomPanelForeGround );
        obtainSMVProPanel.setBackground( bottomPanelBackGround );

        // The top label spans rows 0 and 1. The empty JPanel at column 2, starting at row 1, spans
        // rows 1 and 2 with a 10-pixel left inset and no horizontal weight.
        left.gridheight = 2;
        JLabel label = getBottomLabel( "SMVRegisterDialog.ObtainSMVProPanel.panel1.topLabel", true );
        left.gridy++;
        obtainSMVProPanel.add( label, left );
        left.gridx = 2;
        left.gridy++;
        left.anchor = GridBagConstraints.EAST;
        left.insets.left = 10;
        left.weightx = 0;
        obtainSMVProPanel.add( new JPanel(), left );
        left.insets.left = 0;
        left.anchor = GridBagConstraints.NORTHWEST;
        // Resetting gridx, gridheight and weightx puts the bottom label at column 0, row 2, where
        // it takes the spare width.
        left.gridx = 0;
        left.gridheight = 1;
        left.weightx = 1;

        label = getBottomLabel( "SMVRegisterDialog.ObtainSMVProPanel.panel1.bottomLabel", false );
        left.gridy++;
        obtainSMVProPanel.add( label, left );

        return obtainSMVProPanel;
    }

    private Component getSMVFreePanel()
    {
        GridBagConstraints left;
        left = new GridBagConstraints();
        JPanel smvFreePanel = new JPanel( new GridBagLayout() );
        smvFreePanel.setForeground( bottomPanelForeGround );
        smvFreePanel.setBackground( bottomPanelBackGround );
        left.fill = GridBagConstraints.HORIZONTAL;
        left.anchor = GridBagConstraints.NORTHWEST;
        left.weightx = 1.0;
        left.gridheight = 1;

        JLabel label = getBottomLabel( "SMVRegisterDialog.OfflineLeaseExpired.panel1.topLabel", true );
        // As in getObtainSMVProPanel, RELATIVE (-1) plus one puts the top label at row 0, and the
        // next increment puts the bottom label at row 1.
        left.gridy++;
        smvFreePanel.add( label, left );
        left.insets.left = 0;
        left.anchor = GridBagConstraints.NORTHWEST;
        // With weighty 1 on the later components, they share any spare vertical height in this
        // panel.
        left.weighty = 1;

        left.gridx = 0;
        left.weightx = 1;

        label = getBottomLabel( "SMVRegisterDialog.OfflineLeaseExpired.panel1.bottomLabel", false );
        left.gridy++;
        smvFreePanel.add( label, left );
        left.gridx = 0;

        // The run button keeps its preferred size with a 30-pixel top inset, a height of three
        // rows and no horizontal weight.
        left.fill = GridBagConstraints.NONE;
        left.anchor = GridBagConstraints.NORTHWEST;
        left.gridheight = 3;
        left.weightx = 0;
        left.weighty = 1.0;
        left.insets.top = 30;
        smvFreePanel.add( createRunSMVFreeButton(), left );

        return smvFreePanel;
    }

    private Component getTopPanel()
    {
        JPanel topPanel = createTopPanel();

        JLabel topLabel = getTopLabel( "SMV", false );
        JLabel middleLabel = getTopLabel( "SMVRegisterDialog.OfflineLeaseExpired.header1", true );
        JLabel bottomLabel = getTopLabel( "SMVRegisterDialog.OfflineLeaseExpired.header2", false );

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
