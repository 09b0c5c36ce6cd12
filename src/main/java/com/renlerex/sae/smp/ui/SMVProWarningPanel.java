/*
 * Builds the register-dialog page warning that a professional licence is expiring. It has a
 * two-label header and a body with a heading, a message that carries the expiry date, and a close
 * button. The constructor reads the expiration date from the login data before building the body,
 * because getBottomPanel formats that stored value.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;
import com.renlerex.smp.integration.SMVLoginData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class SMVProWarningPanel extends SMVRegisterPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Expiration date read from the login data at construction. When it is null, the message label
     * receives a null date string.
     */
    private Date expirationDate;

    /**
     * @param dlg parent dialog
     * @param data login data instance
     */
    public SMVProWarningPanel(SMVRegisterDialog dlg, SMVLoginData data)
    {
        super( dlg, data );
        // Must run before getBottomPanel, which reads this field; assigning it later would leave
        // it null while the message is built.
        expirationDate = data.getLicenseExpirationDate();
        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBottomPanel(), BorderLayout.CENTER );
    }

    private Component getBottomPanel()
    {
        JPanel bottomPanel = createBottomPanel();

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

        JLabel label = getBottomLabel( "SMVRegisterDialog.SMVProWarningPanel.LicenseExpiring.topLabel", true );
        bottomPanel.add( label, gbc );

        gbc.insets.top = 5;
        gbc.gridy++;

        // dateStr stays null when no expiration date is known. Otherwise it is formatted with the
        // date format held by the UnitSettingPlugin instance.
        String dateStr = null;
        if( expirationDate != null )
        {
            dateStr = UnitSettingPlugin.getInstance().getDateFormat().format( expirationDate );
        }

        label = getBottomLabel( "SMVRegisterDialog.SMVProWarningPanel.LicenseExpiring.bottomLabel", true, dateStr );
        bottomPanel.add( label, gbc );

        gbc.gridy++;
        // A weightless wrapper centres the close button at its preferred size, and the wrapper
        // shares the body background.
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
            new Insets( 20, 5, 20, 5 ),
            0,
            0 );
        p.add( createCloseButton( 5 ), gbc1 );

        // The button row closes the body with a 20-pixel bottom margin instead of the 5 used by
        // the rows above.
        gbc.insets.bottom = 20;
        bottomPanel.add( p, gbc );
        return bottomPanel;
    }

    private Component getTopPanel()
    {
        JPanel topPanel = createTopPanel();

        JLabel topLabel = getTopLabel( "SMV_PRO", false );
        JLabel middleLabel = getTopLabel( "SMVRegisterDialog.SMVProWarningPanel.LicenseExpiring.header1", true );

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
        // With only two header rows, the second label gets both the 5-pixel top margin and the
        // 30-pixel bottom margin.
        gbc.insets.top = 5;
        gbc.insets.bottom = 30;
        gbc.gridy++;
        topPanel.add( middleLabel, gbc );

        return topPanel;
    }

}
