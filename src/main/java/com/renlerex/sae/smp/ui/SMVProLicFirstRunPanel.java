/*
 * Builds the register-dialog page shown on a first run with a professional licence. It has a
 * three-label header from the SMVProLicFirstRun keys and a body with two labels and a single close
 * button. The constructor assembles the north header and centre body once, using the inherited top
 * and bottom panel and label factories.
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

public class SMVProLicFirstRunPanel extends SMVRegisterPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * @param dlg parent dialog
     * @param data login data instance
     */
    public SMVProLicFirstRunPanel(SMVRegisterDialog dlg, SMVLoginData data)
    {
        super( dlg, data );

        setLayout( new BorderLayout() );
        add( getTopPanel(), BorderLayout.NORTH );
        add( getBottomPanel(), BorderLayout.CENTER );
    }

    private Component getBottomPanel()
    {
        JPanel bottomPanel = createBottomPanel();

        // Fill BOTH with weightx 1 lets each body row stretch across the width; weighty 0 leaves
        // any spare height unused below the rows.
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

        JLabel label = getBottomLabel( "SMVRegisterDialog.SMVProLicFirstRun.panel1.topLabel", true );
        bottomPanel.add( label, gbc );
        // Only the first label gets the 30-pixel top margin; later rows start 5 pixels below the
        // previous one.
        gbc.insets.top = 5;
        gbc.gridy++;
        label = getBottomLabel( "SMVRegisterDialog.SMVProLicFirstRun.panel1.bottomLabel", false );
        bottomPanel.add( label, gbc );

        gbc.gridy++;
        // A GridBagLayout wrapper with no weights centres the close button at its preferred size
        // while the wrapper itself stretches with the row. Copying the background keeps the
        // wrapper from showing a different colour.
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
            new Insets( 0, 0, 0, 0 ),
            0,
            0 );
        p.add( createCloseButton(), gbc1 );

        // A 30-pixel bottom margin closes off the body below the button row.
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

        // Header rows share one constraints object: 30 pixels above the first label, 5 between
        // rows, and 30 below the last after insets.bottom changes.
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
