/*
 * Builds the register-dialog page for the no-licence case: a three-label header on top and two
 * stacked sections below it. One section offers a free licence key button. The other lets the user
 * enter a user name and licence key, then authorize the free edition or go back. Each section is
 * its own GridBagLayout panel painted with the inherited bottomPanelForeGround and
 * bottomPanelBackGround colours, so the nested panels blend with the page. The constructor builds
 * the whole tree once, and getAuthorizeSMVFreePanel in turn builds the user licence fields panel
 * and the button row.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.smp.integration.SMVLoginData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SMVNoLicenseKeyPanel extends SMVRegisterPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param dlg parent dialog
     * @param data login data instance
     */
    public SMVNoLicenseKeyPanel(SMVRegisterDialog dlg, SMVLoginData data)
    {
        super( dlg, data );

        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBottomPanel(), BorderLayout.CENTER );
    }

    private JPanel getBottomPanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setForeground( bottomPanelForeGround );
        panel.setBackground( bottomPanelBackGround );

        // Both sections get 30-pixel side and bottom margins and stretch horizontally; the first
        // sits at row 0 and the second at row 1.
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets( 5, 30, 30, 30 ),
            0,
            0 );

        panel.add( getFreeLicenseKeyPanel(), gbc );

        gbc.gridy++;
        panel.add( getAuthorizeSMVFreePanel(), gbc );

        return panel;
    }

    private JPanel getTopPanel()
    {
        JPanel topPanel = createTopPanel();
        JLabel topLabel = getTopLabel( "SMV", false );
        JLabel middleLabel = getTopLabel( "SMVRegisterDialog.SMVRegisterKey.header1", true );
        JLabel bottomLabel = getTopLabel( "SMVRegisterDialog.SMVRegisterKey.header2", false );

        // Header rows share one constraints object: 30 pixels above the first label, 5 above the
        // others, and 30 below the last once insets.bottom changes.
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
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

    private JPanel getFreeLicenseKeyPanel()
    {
        JPanel freeLicenseKeyPanel = new JPanel( new GridBagLayout() );
        freeLicenseKeyPanel.setForeground( bottomPanelForeGround );
        freeLicenseKeyPanel.setBackground( bottomPanelBackGround );

        GridBagConstraints left = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets( 5, 5, 5, 5 ),
            0,
            0 );

        JLabel label = getBottomLabel( "SMVRegisterDialog.NoLicenseFound.panel1.topLabel", true );
        // gridy advances before each add, twice before the second label, giving rows 1, 3 and 4.
        // Empty rows have no height, so the three components stack without gaps.
        left.gridy++;
        freeLicenseKeyPanel.add( label, left );

        left.gridy++;
        label = getBottomLabel( "SMVRegisterDialog.NoLicenseFound.panel1.bottomLabel", false );
        left.gridy++;
        freeLicenseKeyPanel.add( label, left );

        left.gridy++;
        // Fill NONE keeps the button at its preferred size, anchored north-west, instead of
        // stretching it to the panel width.
        left.fill = GridBagConstraints.NONE;
        freeLicenseKeyPanel.add( createFreeLicenseKeyButton(), left );

        return freeLicenseKeyPanel;
    }

    private JPanel getAuthorizeSMVFreePanel()
    {
        JPanel authorizeSMVFreePanel = new JPanel( new GridBagLayout() );
        authorizeSMVFreePanel.setForeground( bottomPanelForeGround );
        authorizeSMVFreePanel.setBackground( bottomPanelBackGround );

        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets( 0, 0, 0, 0 ),
            0,
            0 );

        // With weight 0 the two labels take no share of spare width; the fields panel below gets
        // weight 1 so it absorbs the extra space.
        authorizeSMVFreePanel.add( getBottomLabel( "SMVRegisterDialog.NoLicenseFound.panel2.topLabel", true ), gbc );

        gbc.gridy++;
        authorizeSMVFreePanel.add( getBottomLabel( "SMVRegisterDialog.NoLicenseFound.panel2.bottomLabel", false ), gbc );

        gbc.gridy++;
        gbc.weightx = 1;
        authorizeSMVFreePanel.add( getUserLicensePanel(), gbc );

        gbc.gridy++;
        // Clearing fill while the anchor stays north-west keeps the button row at its preferred
        // width against the left edge.
        gbc.fill = GridBagConstraints.NONE;
        authorizeSMVFreePanel.add( getButtonPanel(), gbc );
        return authorizeSMVFreePanel;
    }

    private JPanel getButtonPanel()
    {
        JPanel p = createBottomPanel();

        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets( 5, 5, 5, 5 ),
            0,
            0 );
        // Back and authorize buttons sit side by side in columns 0 and 1 of the same row.
        p.add( createBackButton(), gbc );

        gbc.gridx++;
        p.add( createAuthorizeSMVFreeButton(), gbc );
        return p;
    }

    private JPanel getUserLicensePanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setForeground( bottomPanelForeGround );
        panel.setBackground( bottomPanelBackGround );

        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            1.0,
            0.0,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL,
            new Insets( 5, 5, 0, 5 ),
            0,
            0 );
        // Two columns, each a caption above its field: user name in column 0 and licence key in
        // column 1. gridy is reset to 0 before moving to column 1 so both captions share the top
        // row.
        panel.add( getBottomLabel( "SMVRegisterDialog.NoLicenseFound.UserName", false ), gbc );
        gbc.gridy++;
        // userName and licenseKey are not created here. A Swing component has only one parent, so
        // adding them to another container would remove them from this panel.
        panel.add( userName, gbc );

        gbc.gridy = 0;
        gbc.gridx++;
        panel.add( getBottomLabel( "SMVRegisterDialog.NoLicenseFound.LicenseKey", false ), gbc );
        gbc.gridy++;
        panel.add( licenseKey, gbc );

        return panel;
    }

}
