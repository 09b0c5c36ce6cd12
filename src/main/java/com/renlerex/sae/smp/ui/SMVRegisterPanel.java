/*
 * Supplies the shared parts of the license panels shown in SMVRegisterDialog: fonts and colours,
 * user-name and license-key fields with one shared paste popup, and factory methods for styled
 * buttons and labels. Each button's action does one of four things: it writes the user's choice
 * and the field text into the shared SMVLoginData and hides the dialog, it switches the dialog's
 * CardLayout to another named card, it opens a browser, or it exits the JVM. Card names used here
 * must match those added in SMVRegisterDialog, and all text comes from that dialog's resource
 * bundle.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.smp.integration.SMVLoginData;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.DefaultEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMVRegisterPanel extends JPanel {
	
	
	/**
	 * Every font below is derived from the look-and-feel's default label font as it is when this
	 * class loads.
	 */
	private static final Font          FONT                        = new JLabel().getFont();
	
    private static final long          serialVersionUID            = 1L;
	
	private static final Logger        LOG                         = LoggerFactory.getLogger(SMVRegisterPanel.class);
    
    /**
     * Used as both preferred and minimum size, so GridBagLayout keeps each styled button at 300 by
     * 50 pixels.
     */
    protected static final Dimension   BUTTON_SIZE                 = new Dimension(300, 50);
	
	protected static final Font        BUTTON_FONT                 = FONT.deriveFont(Font.BOLD, 14);
	    
    private static final Color         RENLEREX_YELLOW              = new Color(255, 213, 0);    
    
    private static final Color         RENLEREX_BLUE                = new Color(0, 62, 91);
    
    
    public static final Color          topPanelForeGround          = Color.white;
    
    public static final Color          topPanelBackGround          = new Color(0, 146, 200);

    public static final Font           topPanelFont1               = FONT.deriveFont(Font.BOLD, 22);

    public static final Font           topPanelFontBig             = FONT.deriveFont(Font.PLAIN, 34);
    
    public static final Font           topPanelFontPlain           = FONT.deriveFont(Font.PLAIN, 22);
    
   
    
    public static final Color          bottomPanelForeGround       = new Color(69, 69, 69);
    
    public static final Color          bottomPanelBackGround       = Color.white;
    
    public static final Font           bottomPanelFontBig          = FONT.deriveFont(Font.PLAIN, 24);
    
    public static final Font           bottomPanelFontPlain        = FONT.deriveFont(Font.PLAIN, 16);

    
    
    protected JTextField               licenseKey                  = new JTextField();

    protected JTextField               userName                    = new JTextField();

    
    
    /**
     * One menu instance, created lazily, is attached to both text fields.
     */
    private JPopupMenu                 popupMenu;
    
    private Action                     pasteAction;
    
    private final SMVRegisterDialog    dialog;
    
    protected final SMVLoginData       loginData;
    
    
    
    /**
     * Delegates to the dialog's bundle so every panel reads one resource file.
     */
    protected static String getString(final String key, final Object... params) {
        return SMVRegisterDialog.getString(key, params);
    }
    
    
    public SMVRegisterPanel(final SMVRegisterDialog dlg, final SMVLoginData data) {
        this.dialog = dlg;
        this.loginData = data;
        // Must run before getPopupMenu, which adds pasteAction to the menu it builds.
        this.pasteAction = getPasteAction();
        
        userName.setFont(bottomPanelFontPlain);
        userName.setComponentPopupMenu(getPopupMenu());
        // Hovering focuses the field; the paste action targets the focused text component, so
        // right-clicking a field pastes into that field and not the other one.
        userName.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                userName.requestFocusInWindow();
            }				
        });
        
        licenseKey.setFont(bottomPanelFontPlain);
        licenseKey.setComponentPopupMenu(getPopupMenu());
        licenseKey.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
            	licenseKey.requestFocusInWindow();
            }				
		});
    }
    
    
    
    /**
     * The accelerator uses the platform's menu shortcut modifier, giving Ctrl+V or Command+V
     * depending on the system. The icon path comes from the bundle and getResource resolves it
     * against the runtime class, so a relative path is looked up in that class's package; when
     * nothing is found or loading fails, the action is returned without an icon.
     */
    Action getPasteAction() {        
        Action paste = new DefaultEditorKit.PasteAction();
        paste.putValue(Action.NAME, SMVRegisterDialog.getString("SMVRegisterDialog.Paste"));
        paste.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        final String iconPath = SMVRegisterDialog.getString("SMVRegisterDialog.Paste.SMALL_ICON");
        final URL resource = getClass().getResource(iconPath);
        if (resource != null) {
            try {
                final ImageIcon imageIcon = new ImageIcon(resource);
                paste.putValue(Action.SMALL_ICON, imageIcon);
            } catch (final Exception e) {
                System.err.print(e);
            } catch (final Error e) {
                System.err.print(e);
            }
        }
        return paste;
    }
    
    private JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();
            // A non-focusable menu leaves focus on the text field, which the paste action needs as
            // its target.
            popupMenu.setFocusable(false);
            popupMenu.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Checked each time the menu opens: a non-empty clipboard string enables
                    // Paste, and a read throwing one of the listed exceptions disables it.
                    try {
                        String currentClipboardString = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                        if (currentClipboardString != null && currentClipboardString.length() > 0) {
                            pasteAction.setEnabled(true);
                        }
                    } catch (final HeadlessException | UnsupportedFlavorException | IOException e1) {
                        pasteAction.setEnabled(false);
                    }
                }
                
                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    ;
                }
                
                @Override
                public void popupMenuCanceled(PopupMenuEvent e) {
                    ;
                }
            });
            popupMenu.add(pasteAction);
        }
        return popupMenu;
    }
    
    
        
    protected JPanel createTopPanel() {
        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.setBackground(topPanelBackGround);
        topPanel.setForeground(topPanelForeGround);
        return topPanel;
    }
    
        
    protected JPanel createBottomPanel() {
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.setBackground(bottomPanelBackGround);
        bottomPanel.setForeground(bottomPanelForeGround);
        return bottomPanel;
    }
    
        
    /**
     * Relies on the dialog's content pane having a CardLayout with a card named
     * LocalSMVFreeLicenseFound; CardLayout.show does nothing for a name it has no card for.
     */
    protected JButton createBackButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                Container contentPane = dialog.getContentPane();
                CardLayout layout = (CardLayout) contentPane.getLayout();
                layout.show(contentPane, "LocalSMVFreeLicenseFound");
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.BackButton.text"));
        customizeButton(button, null);
        return button;
    }
    
    
    /**
     * A null colour gives a light grey button; otherwise the colour becomes the background, and
     * the dark blue also gets white text so the label stays readable.
     */
    private void customizeButton(JButton button, final Color color) {
        // Buttons never take focus, so clicking one leaves focus in the text fields.
        button.setFocusable(false);
        button.setFont(BUTTON_FONT);
        button.setPreferredSize(BUTTON_SIZE);
        button.setMinimumSize(BUTTON_SIZE);
        // Content-area filling is off while the button stays opaque, so the background paints as
        // one flat fill instead of the look-and-feel's button surface.
        button.setContentAreaFilled(false);
        button.setOpaque(true);
        button.setBorderPainted(false);
        if (color == null) {
            button.setBackground(Color.lightGray);
        } else {
            if (RENLEREX_BLUE.equals(color)) {
                button.setForeground(Color.WHITE);
            }            
            button.setBackground(color);
        }
    }
    
        
    /**
     * Ends the JVM at once, without recording a user action in loginData.
     */
    protected JButton createExitButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                System.exit(0);
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.ExitButton.text"));
        customizeButton(button, null);
        return button;
    }
    
    
    
    /**
     * Opens the registration URL held in loginData; a browser failure is only logged and the
     * dialog stays as it is.
     */
    protected JButton createFreeLicenseKeyButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                try {
                    BrowserLauncher.openURL(loginData.getRegistrationURL().toString());
                } catch (final IOException ioe) {
                    LOG.error(ioe.getMessage(), ioe);
                }
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.FreeLicenseKeyButton.text"));
        customizeButton(button, RENLEREX_YELLOW);
        return button;
    }
    
        
    /**
     * The field text is copied into loginData before isKeyValid is asked, so validation sees what
     * the user typed. A valid key records AUTHORIZE_SMV_FREE and hides the dialog, ending its
     * modal wait; an invalid one shows an error and keeps the dialog open for another try.
     */
    protected JButton createAuthorizeSMVFreeButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                loginData.setSmvFreeLicenseKey(licenseKey.getText());
                loginData.setUsername(userName.getText());
                if (loginData.isKeyValid()) {
                    loginData.setUserAction(SMVLoginData.UserAction.AUTHORIZE_SMV_FREE);
                    dialog.setVisible(false);
                } else {
                    final String title = getString("SMVRegisterPanel.InvalidLinenseKey.Title");
                    final String message = getString("SMVRegisterPanel.InvalidLinenseKey.Msg");
                    JOptionPane.showMessageDialog(dialog, message, title, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.AuthorizeSMVFreeButton.text"));
        customizeButton(button, RENLEREX_YELLOW);
        return button;
    }
    
    
    /**
     * Copies both fields into loginData and records RENEW_SMV_PRO_LICENSE without calling
     * isKeyValid.
     */
    protected JButton createRenewSMVProButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                loginData.setSmvFreeLicenseKey(licenseKey.getText());
                loginData.setUsername(userName.getText());
                loginData.setUserAction(SMVLoginData.UserAction.RENEW_SMV_PRO_LICENSE);
                dialog.setVisible(false);
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.RenewSMVProButton.text"));
        customizeButton(button, RENLEREX_BLUE);
        return button;
    }
    
    
    /**
     * Records the choice only; the text fields are not read.
     */
    protected JButton createActivateSMVProButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                loginData.setUserAction(SMVLoginData.UserAction.ACTIVATE_SMV_PRO);
                dialog.setVisible(false);
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.ActivateSMVProButton.text"));
        customizeButton(button, RENLEREX_BLUE);
        return button;
    }
    
    
    protected JButton createActivateSMVProWithKeyButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                loginData.setUserAction(SMVLoginData.UserAction.ACTIVATE_SMV_PRO_WITH_KEY);
                dialog.setVisible(false);
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.ActivateSMVProWithKeyButton.text"));
        customizeButton(button, RENLEREX_BLUE);
        return button;
    }
    
    
    
    /**
     * Opens a fixed product page; failures are logged.
     */
    protected JButton createBuySMVProButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                try {
                    BrowserLauncher.openURL("http://www.vendor.example/products/viewer/");
                } catch (final IOException ioe) {
                    LOG.error(ioe.getMessage(), ioe);
                }
            }
        });
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.BuySMVProButton.text"));
        customizeButton(button, RENLEREX_BLUE);
        return button;
    }
    
    
    /**
     * With a local free license, a click records RUN_SMV_FREE and hides the dialog; without one,
     * it switches to the NoLicenseFound card, which SMVRegisterDialog adds only when none of its
     * license flags is set.
     */
    protected JButton createRunSMVFreeButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                if (loginData.isLocalSMVFreeLicenseFound()) {
                    loginData.setUserAction(SMVLoginData.UserAction.RUN_SMV_FREE);
                    dialog.setVisible(false);
                } else {
                    Container contentPane = dialog.getContentPane();
                    CardLayout layout = (CardLayout) contentPane.getLayout();
                    layout.show(contentPane, "NoLicenseFound");
                }
            }
        });
        final String buttonText = SMVRegisterDialog.getString("SMVRegisterDialog.RunSMVFreeButton.text");
        button.setText(buttonText);
        customizeButton(button, RENLEREX_YELLOW);
        if (loginData.isLocalSMVFreeLicenseFound()) {
            // counts down in the button text, then clicks the button automatically
            Timer countdownTimer = new Timer(1000, new ActionListener() {
                // The Swing timer fires on the event thread once a second. Starting from 5, ticks
                // one to five show 4s down to 0s, and the sixth tick finds 0, stops the timer and
                // clicks, about six seconds after the button is built.
                int seconds = 5;
                public void actionPerformed(final ActionEvent e) {
                    if (seconds-- == 0) {
                        ((Timer) e.getSource()).stop();
                        // isVisible reads the button's own visible flag, not whether its card is
                        // on screen.
                        if (button.isVisible()) {
                            button.doClick();
                        }
                    } else {
                        button.setText(buttonText + " (" + seconds + "s)");
                    }
                }
            });
            countdownTimer.start();
        }
        return button;
    }
    
    
    
    protected JButton createRegisterSMVFreeButton() {
        JButton button = new JButton(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
            }
        });        
        button.setText(SMVRegisterDialog.getString("SMVRegisterDialog.RunSMVFreeButton.text"));
        customizeButton(button, RENLEREX_YELLOW);
        return button;
    }
    
    
    
    
    /**
     * Only the first timeout value is used; with none, the button has no countdown. A timeout of 3
     * shows 2s, 1s and 0s on the first three ticks and clicks on the fourth. A negative value
     * never equals zero before its decrement, so the count runs on below zero and the button is
     * never clicked automatically.
     */
    protected JButton createCloseButton(final int... timeout) {
        final String buttonText = SMVRegisterDialog.getString("SMVRegisterDialog.CloseButton.text");
        JButton button = new JButton(new AbstractAction() {
            // Records CLOSE, the same action the dialog sets before showing, and hides the dialog.
            public void actionPerformed(final ActionEvent e) {
                loginData.setUserAction(SMVLoginData.UserAction.CLOSE);
                dialog.setVisible(false);
            }
        });
        button.setText(buttonText);
        customizeButton(button, RENLEREX_YELLOW);
        if (timeout.length > 0) {
            Timer countdownTimer = new Timer(1000, new ActionListener() {
                int seconds = timeout[0];
                public void actionPerformed(final ActionEvent e) {
                    if (seconds-- == 0) {
                        ((Timer) e.getSource()).stop();
                        button.doClick();
                    } else {
                        button.setText(buttonText + " (" + seconds + "s)");
                    }
                }
            });
            countdownTimer.start();
        }
        return button;
    }
    
    
    
    /**
     * big takes precedence; otherwise only the keys SMV and SMV_PRO get the bold font, and every
     * other key gets the plain 22-point font.
     */
    protected JLabel getTopLabel(final String key, final boolean big) {
        JLabel label = new JLabel(SMVRegisterPanel.getString(key));
        if (big) {
            label.setFont(topPanelFontBig);
        } else if ("SMV".equals(key) || "SMV_PRO".equals(key)) {
            label.setFont(topPanelFont1);
        } else {
            label.setFont(topPanelFontPlain);
        }
        label.setForeground(topPanelForeGround);
        return label;
    }
    
    
    
    /**
     * params are formatted into the bundle text through MessageFormat, so a pattern containing {0}
     * takes the first argument.
     */
    protected JLabel getBottomLabel(final String key, final boolean big, final Object... params) {
        JLabel label = new JLabel(SMVRegisterPanel.getString(key, params));
        if (big) {
            label.setFont(bottomPanelFontBig);
        } else {
            label.setFont(bottomPanelFontPlain);
        }
        label.setForeground(bottomPanelForeGround);
        return label;
    }
}
