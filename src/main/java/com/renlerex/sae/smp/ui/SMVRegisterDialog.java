/*
 * Shows a document-modal license dialog whose content pane is a CardLayout holding one or two
 * panels chosen from the flags of an SMVLoginData. The dialog and the data are handed to each
 * panel, and the button factories in SMVRegisterPanel use them to record a user action, switch
 * cards or hide the dialog. The user action starts as CLOSE, so closing the window without
 * pressing a button leaves that value.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.smp.integration.SMVLoginData;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SMVRegisterDialog extends JDialog {
    
    private static final long            serialVersionUID = 1L;
    
    private static ResourceBundle        res;
    
    /**
     * Loads the bundle on first use and formats the entry with MessageFormat, so {0}-style
     * placeholders are filled from params; an unknown key throws MissingResourceException.
     */
    public static String getString(final String key, final Object... params) {
        if (res == null) {
            res = ResourceBundle.getBundle("com.renlerex.sae.smp.res.SMVRegisterDialog");
        }
        return MessageFormat.format(res.getString(key), params);
    }
    


    public static void main(final String[] args) throws MalformedURLException {
        SMVLoginData data = new SMVLoginData();
        data.setLocalSMVFreeLicenseFound(false);
        data.setLocalExpiredSMVProLicenseFound(false);
        data.setProLicenseFirstRun(false);
        data.setProLicenseOfflineLeaseStarted(false);
        data.setRegistrationURL(new URL("http://www.vendor.example"));
        new SMVRegisterDialog(new JFrame("test"), data).setVisible(true);
    }
    
    
    public SMVRegisterDialog(final JFrame parent, final SMVLoginData data) {
        super(parent, "Renlerex Model Viewer", Dialog.ModalityType.DOCUMENT_MODAL);
        data.setUserAction(SMVLoginData.UserAction.CLOSE);
        // Closing the parent frame ends the JVM.
        parent.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setBackground(Color.BLUE);
        // JDialog forwards setLayout and add to its content pane, so the panels can cast
        // getContentPane().getLayout() to CardLayout.
        setLayout(new CardLayout());
        
        JPanel panel = null;
        
        // Flags are tested in this order and the first true one wins; a CardLayout first shows the
        // card added first.
        if (data.isLocalSMVFreeLicenseFound()) {
            panel = new SMVFreeLicKeyPanel(this, data);
            add(panel, "LocalSMVFreeLicenseFound");
            
        } else if (data.isLocalExpiredSMVProLicenseFound()) {
            panel = new SMVProLicKeyPanel(this, data);
            add(panel, "LocalSMVProLicenseFound");
            
        } else if (data.isProLicenseFirstRun()) {
            panel = new SMVProLicFirstRunPanel(this, data);
            add(panel, "ProLicenseFirstRun");
            
        } else if (data.isProLicenseOfflineLeaseStarted()) {
            panel = new SMVProLicOfflineLeaseStartedPanel(this, data);            
            add(panel, "ProLicenseOfflineLeaseStarted");
            
        } else if (data.isProLicenseExpiringSoon()) {
            panel = new SMVProWarningPanel(this, data);
            add(panel, "ProLicenseExpiringSoon");
            
        } else {
            panel = new SMVFreeLicKeyPanel(this, data);
            add(panel, "LocalSMVFreeLicenseFound");
            
            panel = new SMVNoLicenseKeyPanel(this, data);
            add(panel, "NoLicenseFound");
        }
        
        // Fixing the minimum at the packed size stops the user shrinking the dialog below what its
        // panel needs.
        pack();
        setMinimumSize(getPreferredSize());
    }
}
