/*
 * Builds the register-dialog page for the free licence case: a header strip in the north and a
 * grid of labels and action buttons in the centre. Both are filled from localized keys through the
 * inherited label and button factories. The constructor calls getTopPanel and getBottomPanel once
 * each. Both read loginData.isLocalSMVFreeLicenseFound(): it picks the heading and decides whether
 * a hint appears beside the run button. getButtonPanel builds a nested grid whose rows depend on
 * the default locale.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.smp.integration.SMVLoginData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SMVFreeLicKeyPanel extends SMVRegisterPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param dlg parent dialog
     * @param data login data instance
     */
    public SMVFreeLicKeyPanel(SMVRegisterDialog dlg, SMVLoginData data)
    {
        super( dlg, data );

        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBottomPanel(), BorderLayout.CENTER );
    }

    private JPanel getBottomPanel()
    {
        JPanel bottomPanel = createBottomPanel();

        // One constraints object is changed between adds, so each change carries over to every
        // later component until it is reset. For example, the 30-pixel right inset set for row 1
        // still applies to the button panel in row 3. With weight 0 in every cell, GridBagLayout
        // keeps the grid at its preferred size and centres it in the panel.
        GridBagConstraints gbc = new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0,
            0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets( 30, 30, 5, 5 ),
            0,
            0 );
        gbc.gridx = 0;
        // Spanning both columns lets the first label run above both the run button and its
        // description.
        gbc.gridwidth = 2;
        bottomPanel.add( getBottomLabel( "SMVRegisterDialog.LocalSMVFreeLicenseFound.left.text1", true ), gbc );

        gbc.gridy++;
        gbc.insets.top = 5;
        gbc.gridwidth = 1;

        gbc.gridx = 0;
        bottomPanel.add( createRunSMVFreeButton(), gbc );

        gbc.gridx = 1;
        gbc.insets.left = 15;
        gbc.insets.right = 30;
        // When a local free licence is found, column 1 of row 1 stays empty and the run button
        // stands alone in that row.
        if( !loginData.isLocalSMVFreeLicenseFound() )
        {
            bottomPanel.add( getBottomLabel( "SMVRegisterDialog.LocalSMVFreeLicenseFound.left.text2", false ), gbc );
        }

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets.left = 30;
        gbc.insets.top = 30;
        // The third label spans both columns again and gets a 30-pixel top margin, separating it
        // from the button row above.
        gbc.gridwidth = 2;
        bottomPanel.add( getBottomLabel( "SMVRegisterDialog.LocalSMVFreeLicenseFound.left.text3", true ), gbc );

        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.insets.left = 15;
        gbc.insets.top = 0;
        bottomPanel.add( getButtonPanel(), gbc );

        return bottomPanel;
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
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets( 5, 15, 15, 5 ),
            0,
            0 );

        Locale locale = Locale.getDefault();
        // If the default language is Japanese, the buy row is left out and the activate button
        // takes row 0. Otherwise gridy moves past the buy row, so the activate button lands on row
        // 1.
        if( !locale.getLanguage().equals( "ja" ) )
        {
            p.add( createBuySMVProButton(), gbc );
            gbc.gridx++;
            p.add( getBottomLabel( "SMVRegisterDialog.BuySMVProButton.desc", false ), gbc );
            gbc.gridy++;
        }

        gbc.gridx = 0;
        p.add( createActivateSMVProButton(), gbc );
        gbc.gridx = 1;
        p.add( getBottomLabel( "SMVRegisterDialog.ActivateSMVProButton.desc", false ), gbc );

        // gridy is advanced twice, but a GridBagLayout row with no component has no height, so the
        // key activation row sits directly below the activate row.
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridy++;
        p.add( createActivateSMVProWithKeyButton(), gbc );
        gbc.gridx = 1;
        p.add( getBottomLabel( "SMVRegisterDialog.ActivateSMVProWithKeyButton.desc", false ), gbc );

        gbc.gridy++;
        return p;
    }

    private JPanel getTopPanel()
    {
        JPanel topPanel = createTopPanel();
        JLabel topLabel = getTopLabel( "SMV", false );
        JLabel middleLabel = getTopLabel( "SMVRegisterDialog.LocalSMVFreeLicenseFound.header1", true );
        // header1 is built first and replaced by header1a when a local free licence exists.
        if( loginData.isLocalSMVFreeLicenseFound() )
        {
            middleLabel = getTopLabel( "SMVRegisterDialog.LocalSMVFreeLicenseFound.header1a", true );
        }

        JLabel bottomLabel = getTopLabel( "SMVRegisterDialog.LocalSMVFreeLicenseFound.header2", false );

        // Full horizontal weight and fill let each header label stretch to the panel width. The
        // first row gets a 30-pixel top margin, later rows 5 pixels, and the last row a 30-pixel
        // bottom margin.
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

}
