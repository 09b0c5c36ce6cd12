/*
 * Builds one bordered card per product, showing a logo, the name, the developer, the first version
 * number, an HTML short description, a hidden progress bar and up to two action buttons.
 * refreshButtonStates picks the buttons' actions from the product type and, for extensions, from
 * the ExtensionHandler status. The download, install and update actions all call
 * ProductAction.download. That method asks the licensing session's integration to download the
 * product and passes a DownloadStreamHandler, which writes the bytes to a file in the download
 * folder while feeding the card's single shared progress bar. Install and update then hand that
 * file to ExtensionHandler and delete it, while download opens the folder that contains it.
 */
package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.modelchecker.plugins.fileplugin.FilePlugin;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ApplicationPaths;
import com.renlerex.saf.core.ExtensionHandler;
import com.renlerex.saf.core.ui.AntialisedLabel;
import com.renlerex.saf.core.ui.ProgressBarInputStream;
import com.renlerex.smp.data.dataobject.product.SMPProduct;
import com.renlerex.smp.data.dataobject.product.SMPVersion;
import com.renlerex.smp.data.dataobject.user.SMPCompany;
import com.renlerex.smp.integration.InputStreamHandler;
import com.renlerex.smp.integration.ProductType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/**
 * The card uses a GridBagLayout: the logo sits in column 0 across rows 0 to 2, text and
 * description fill columns 1 and 2, and the progress bar and button row span all three columns
 * below.
 */
final class ProductCard extends JPanel {
    /**
     * A flat button painted in its own background colour; its colours and action are reassigned as
     * the product's status changes.
     */
    private static final class ProductButton extends JButton {
        private static final long serialVersionUID = 1L;

        private ProductButton() {
            // With the look-and-feel content area switched off and the button opaque, the button
            // shows as a plain rectangle of its background colour.
            setContentAreaFilled(false);
            setBorderPainted(false);
            setBackground(SolutionCenterPanel.SSC_FOREGROUND);
            setForeground(Color.WHITE);

            setFont(getFont().deriveFont(Font.BOLD));

            setOpaque(true);
        }

        @Override
        public void setAction(Action action) {
            // super.setAction copies the action's name into the text; the lines below then replace
            // that text with an upper-case copy, or clear it for a null action.
            super.setAction(action);

            // Labels for all action buttons are in upper case.
            if (action != null) {
                Object name = action.getValue(Action.NAME);
                if (name instanceof String) {
                    setText(((String) name).toUpperCase());
                }
            } else {
                setText("");
            }
        }

        @Override
        @SuppressWarnings("boxing")
        public void paint(Graphics g) {
            // When pressed, a white outline is drawn one pixel inside the edge: on a 100x30 button
            // the rectangle starts at (1,1) and is 97x27, so it ends at x=98 and y=28.
            if (isEnabled()) {
                if (getModel().isPressed()) {
                    super.paint(g);

                    g.setColor(Color.WHITE);
                    g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
                } else {
                    super.paint(g);
                }
            } else {
                // A disabled button is painted light gray, and its own background is put back
                // afterwards so the caller's colour returns once it is enabled again.
                Color color = getBackground();
                setBackground(Color.LIGHT_GRAY);

                super.paint(g);

                setBackground(color);
            }
        }
    }

    private final class CancelDownloadAction extends ProductAction {
        private static final long serialVersionUID = 1L;

        private CancelDownloadAction() {
            super("CancelDownloadAction", 3);
        }

        @Override
        public void performAction(ActionEvent event) {
            if (!isEnabled()) {
                return;
            }
        }
    }

    private final class DownloadAction extends ProductAction {
        private static final long serialVersionUID = 1L;

        private DownloadAction() {
            super("DownloadAction", 3);
        }

        @Override
        public void performAction(ActionEvent event) {
            if (!isEnabled()) {
                return;
            }

            // The action is disabled while the download runs. On success the parent folder of the
            // saved file is opened through BrowserLauncher, and any failure there is only printed.
            // The action is re-enabled in every case.
            SwingWorker worker = new SwingWorker("Downloading " + product.getName()) {
                @Override
                public Object construct() {
                    DownloadAction.this.setEnabled(false);

                    File exeFile = DownloadAction.this.download();
                    if (exeFile != null) {
                        File downloadFolder = exeFile.getParentFile();

                        try {
                            BrowserLauncher.openURL(downloadFolder);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    DownloadAction.this.setEnabled(true);
                    return null;
                }
            };
            worker.start();
        }
    }

    /**
     * Callback handed to downloadProduct; it remembers the file it chose so that
     * ProductAction.download can fetch it with getFile once the download reports success.
     */
    private class DownloadStreamHandler implements InputStreamHandler {
        private File file = null;

        private File getTempFile(String fileName) {
            // Only the last name component is used, so the file is created directly in the download folder.
            fileName = new File(fileName).getName();
            File downloadFolder = getDownloadFolder();
            File tempFile;
            if (downloadFolder != null) {
                tempFile = new File(downloadFolder, fileName);
            } else {
                tempFile = new File(fileName);
            }

            // An existing name gets a numbered suffix, tried from 1 to 99: if "tool.exe" exists,
            // "tool(1).exe" is tried, then "tool(2).exe", and so on.
            if (tempFile.exists()) {
                for (int i = 1; i < 100; i++) {
                    // The suffix goes before the last dot, so "a.tar.gz" becomes "a.tar(1).gz"; a
                    // name without a dot, such as "tool", becomes "tool(1)".
                    final int index = fileName.lastIndexOf('.');
                    if (index >= 0) {
                        tempFile = new File(downloadFolder, fileName.substring(0, index) + '(' + i + ')'
                            + fileName.substring(index));
                    } else {
                        tempFile = new File(downloadFolder, fileName + '(' + i + ')');
                    }
                    if (!tempFile.exists()) {
                        return tempFile;
                    }
                }
                // No free numbered name found; the last candidate is used as is.
                return tempFile;
            }

            return tempFile;
        }

        @Override
        public boolean handle(InputStream inputStream, long streamLength, String fileName) {
            boolean success = false;
            // The target file is chosen before the stream is checked, so getFile names it even
            // when nothing was written; download() reads it only after downloadProduct returns
            // true.
            file = getTempFile(fileName);

            if (inputStream != null && file != null) {
                OutputStream os = null;
                ProgressBarInputStream pbis = null;
                try {
                    inputStream = new BufferedInputStream(inputStream);
                    // The buffered stream is wrapped together with the expected length and the
                    // card's progress bar, and all reads during the copy go through this wrapper.
                    pbis = new ProgressBarInputStream(inputStream, streamLength, progressBar);

                    os = new FileOutputStream(file);

                    copy(pbis, os);
                    success = true;
                } catch (Exception ex) {
                    // A failure is reported on the parent panel and handle returns false, which
                    // makes downloadProduct's outcome drive the error dialog in download().
                    parentPanel.setErrorText(ex);
                    ex.printStackTrace();
                } finally {
                    // Each stream is closed in its own try block, so a failure while closing the
                    // output stream does not stop the input wrapper from being closed.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (pbis != null) {
                        try {
                            pbis.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            return success;
        }

        public File getFile() {
            return file;
        }

        /**
         * Copies in 4096-byte chunks until read returns -1 and returns the total number of bytes;
         * for a 10000-byte stream this is two full chunks plus one of 1808 bytes.
         */
        private long copy(InputStream input, OutputStream output) throws IOException {
            byte[] buffer = new byte[4096];
            long count = 0;
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        }

    }

    private final class InstallAction extends ProductAction {
        private static final long serialVersionUID = 1L;

        private InstallAction() {
            super("InstallAction", 3);
        }

        @Override
        public void performAction(ActionEvent event) {
            if (!isEnabled()) {
                return;
            }

            // After a successful download the bar turns indeterminate while ExtensionHandler
            // installs the jar. The jar is then deleted and refreshButtonStates re-reads the
            // status, so the card shows whatever state the handler now reports. On failure
            // download() has already shown an error dialog, and only the button is re-enabled.
            SwingWorker worker = new SwingWorker("Installing " + product.getName()) {
                @Override
                public Object construct() {
                    InstallAction.this.setEnabled(false);

                    File jarFile = InstallAction.this.download();
                    if (jarFile != null) {
                        progressBar.setIndeterminate(true);
                        progressBar.setVisible(true);
                        ExtensionHandler.getInstance().installExtension(product, jarFile);
                        jarFile.delete();
                        progressBar.setVisible(false);
                        refreshButtonStates();
                    } else {
                        // Something went wrong. Re-enable the button
                        // No retry yet...
                        InstallAction.this.setEnabled(true);
                    }
                    return null;
                }
            };
            worker.start();
        }
    }

    private abstract class ProductAction extends AbstractSafAction {
        private static final long serialVersionUID = 1L;

        private ProductAction(final String actionId, final int mnemo) {
            // The action id is the resource key base, looked up in the plugin's resources; every
            // subclass here passes 3 as the mnemonic argument.
            super(actionId, FilePlugin.getInstance().getResources(), mnemo);
        }

        /**
         * Shows the progress bar, indeterminate, with the starting-download text until the stream
         * handler takes over. It returns the written file on success; on failure it shows an error
         * dialog and returns null, which callers test. The bar is hidden before returning on both
         * paths.
         */
        protected File download() {
            progressBar.setVisible(true);
            progressBar.setIndeterminate(true);
            progressBar.setStringPainted(true);
            progressBar.setString(FilePlugin.getInstance().getString("InstallAction.StartingDownload"));

            DownloadStreamHandler downloadStreamHandler = new DownloadStreamHandler();
            // The product, the panel's platform constant and the handler go to the integration;
            // only its boolean result decides between returning the file and showing the error.
            boolean ok = Session.getLicensing().getSMPIntegration()
                .downloadProduct(product, SolutionCenterPanel.PLATFORM, downloadStreamHandler);

            File result = null;
            if (ok) {
                result = downloadStreamHandler.getFile();
            } else {
                String message = FilePlugin.getInstance().getString("InstallAction.DownloadFailed",
                    new Object[] {product.getName()});
                String title = FilePlugin.getInstance().getString("InstallAction.Installation");
                JOptionPane.showMessageDialog(ProductCard.this, message, title, JOptionPane.ERROR_MESSAGE);
            }

            progressBar.setVisible(false);
            return result;
        }
    }

    private final class UninstallAction extends ProductAction {
        private static final long serialVersionUID = 1L;

        private UninstallAction() {
            super("UninstallAction", 3);
        }

        @Override
        public void performAction(ActionEvent event) {
            if (!isEnabled()) {
                return;
            }

            // The removal is requested, a resource message about the incomplete uninstall is
            // shown, and disableUninstall greys out the button instead of re-reading the extension
            // status.
            ExtensionHandler.getInstance().removeExtension(product);

            JOptionPane.showMessageDialog(parentPanel,
                FilePlugin.getInstance().getString("UninstallAction.Incomplete", new Object[] {product.getName()}),
                product.getName(), JOptionPane.INFORMATION_MESSAGE);
            disableUninstall();
        }
    }

    private final class UpdateAction extends ProductAction {
        private static final long serialVersionUID = 1L;

        private UpdateAction() {
            super("UpdateAction", 3);
        }

        @Override
        public void performAction(ActionEvent event) {
            if (!isEnabled()) {
                return;
            }

            // This action disables itself before the worker starts, while InstallAction disables
            // itself inside the worker.
            setEnabled(false);
            SwingWorker worker = new SwingWorker("Updating " + product.getName()) {
                @Override
                public Object construct() {
                    File jarFile = UpdateAction.this.download();
                    if (jarFile != null) {
                        progressBar.setIndeterminate(true);
                        progressBar.setVisible(true);
                        ExtensionHandler.getInstance().installExtension(product, jarFile);
                        jarFile.delete();
                        progressBar.setVisible(false);

                        JOptionPane.showMessageDialog(parentPanel,
                            FilePlugin.getInstance().getString("UpdateAction.Incomplete",
                                new Object[] {product.getName()}),
                            product.getName(), JOptionPane.INFORMATION_MESSAGE);
                        // After an update only uninstall is offered: disableUpdate moves uninstall
                        // onto the first button and hides the second.
                        disableUpdate();
                    } else {
                        // Something went wrong. Re-enable the button
                        // No retry yet...
                        UpdateAction.this.setEnabled(true);
                    }
                    return null;
                }
            };
            worker.start();
        }
    }

    /**
     * Fallback order: the configured download_folder if it exists and is writable, then
     * user.home/Downloads under the same test, then user.home itself with no check, and null only
     * when user.home is unset.
     */
    private static File getDownloadFolder() {
        String downloadPath = ApplicationPaths.getPath("download_folder", null);
        File downLoadFolder = null;
        if (downloadPath != null) {
            downLoadFolder = new File(downloadPath);
            if (downLoadFolder.exists() && downLoadFolder.canWrite()) {
                return downLoadFolder;
            }
        }

        String userHome = System.getProperty("user.home");
        if (userHome != null) {
            downLoadFolder = new File(userHome, "Downloads");
            if (downLoadFolder.exists() && downLoadFolder.canWrite()) {
                return downLoadFolder;
            }
        }

        return userHome != null ? new File(userHome) : null;
    }

    private static final int LOGO_HEIGHT = 128;
    private static final int LOGO_WIDTH = 128;

    private static final long serialVersionUID = 1L;
    private static final Font TITLE_FONT;

    static {
        // The title font is the default button font, bold and two points larger; a 12-point
        // default gives a 14-point bold title.
        JButton b = new JButton();
        Font font = b.getFont();
        TITLE_FONT = font.deriveFont(Font.BOLD, font.getSize() + 2);
    }

    private static ImageIcon getIcon(SMPProduct product) {
        byte[] logo = product.getLogo();
        ImageIcon profile = null;

        // A 128x128 logo is used as decoded; any other size is smoothly scaled to 128x128, so a
        // 256x64 image gets stretched. Any exception while decoding is printed and leaves the icon
        // null, so the label then shows no image.
        if (logo != null && logo.length > 0) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(logo);
                BufferedImage image = ImageIO.read(bais);
                if (image.getWidth() == LOGO_WIDTH && image.getHeight() == LOGO_HEIGHT) {
                    profile = new ImageIcon(image);
                } else {
                    Image scaledImage = image.getScaledInstance(LOGO_WIDTH, LOGO_HEIGHT, Image.SCALE_SMOOTH);
                    profile = new ImageIcon(scaledImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without logo bytes a transparent 128x128 placeholder is drawn with a light-gray
            // square inset 10 pixels, covering pixels 10 to 117 on each axis.
            BufferedImage bufferedIcon = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = bufferedIcon.createGraphics();
            g2.setColor(Color.LIGHT_GRAY);
            g2.fillRect(10, 10, 108, 108);
            profile = new ImageIcon(bufferedIcon);
        }

        return profile;
    }

    private final SolutionCenterPanel parentPanel;
    private final SMPProduct product;
    /**
     * Shared by every action and by the stream handler; it stays hidden until a download starts.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final DownloadAction downloadAction;
    private final InstallAction installAction;
    private final UninstallAction uninstallAction;
    private final UpdateAction updateAction;

    /**
     * The two buttons' actions, colours and visibility are reassigned by refreshButtonStates,
     * disableUpdate and disableUninstall.
     */
    private final ProductButton actionButton1 = new ProductButton();

    private final ProductButton actionButton2 = new ProductButton();

    ProductCard(SolutionCenterPanel parentPanel, SMPProduct product) {
        super(new GridBagLayout());
        setOpaque(true);
        setBackground(Color.WHITE);

        actionButton1.setFocusPainted(false);
        actionButton2.setFocusPainted(false);

        progressBar.setVisible(false);
        this.parentPanel = parentPanel;
        this.product = product;

        downloadAction = new DownloadAction();
        installAction = new InstallAction();
        uninstallAction = new UninstallAction();
        updateAction = new UpdateAction();

        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 3, 0, 1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);
        GridBagConstraints contentConstraints = new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);

        JLabel logoLabel = new JLabel(ProductCard.getIcon(product));
        logoLabel.setBackground(getBackground());
        logoLabel.setToolTipText(product.getName());
        add(logoLabel, gbc);

        // The same constraints object is reused: the progress bar goes to row 3, spans all three
        // columns and fills its cell, and the button row follows in row 4 with fill turned off.
        gbc.gridy += 3;
        gbc.weighty = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.right = 10;
        add(progressBar, gbc);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.setOpaque(false);
        buttonPanel.add(actionButton1);
        buttonPanel.add(actionButton2);
        gbc.gridy++;
        gbc.insets.bottom = 10;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        add(buttonPanel, gbc);

        AntialisedLabel nameLabel = new AntialisedLabel(product.getName());
        nameLabel.setForeground(SolutionCenterPanel.SSC_FOREGROUND);
        nameLabel.setToolTipText(product.getName());
        nameLabel.setFont(TITLE_FONT);
        add(nameLabel, contentConstraints);

        SMPCompany company = product.getDeveloper();
        JLabel dev = new JLabel(company != null ? company.getName() : "-");
        dev.setForeground(Color.GRAY);
        contentConstraints.fill = GridBagConstraints.NONE;
        contentConstraints.insets.top = 5;
        contentConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentConstraints.gridx = 1;
        contentConstraints.gridwidth = 1;
        contentConstraints.gridy++;
        contentConstraints.weighty = 0;
        add(dev, contentConstraints);

        contentConstraints.gridx++;
        contentConstraints.anchor = GridBagConstraints.NORTHEAST;
        List<SMPVersion> versions = product.getVersionList();
        // Only the first entry of the version list is shown, prefixed with "v."; a null or empty
        // list leaves the label blank.
        String versionNumber = versions != null && !versions.isEmpty() ? "v." + versions.get(0).getNumber() : "";
        JLabel version = new JLabel(versionNumber);
        version.setForeground(Color.GRAY);
        add(version, contentConstraints);

        JEditorPane descriptionArea = new JEditorPane();

        descriptionArea.setContentType("text/html");
        descriptionArea.addHyperlinkListener(parentPanel.hLinkListener);

        String shortDescription = product.getShortDescription();
        final int maxDescriptionWidth = 500;
        // A description longer than 501 characters is cut at the first space at or after index
        // 500, and "..." is appended. For example, with a space at index 520, the remainder's
        // indexOf returns 20 and the first 520 characters are kept.
        if (shortDescription != null && shortDescription.length() > maxDescriptionWidth + 1) {
            String remainder = shortDescription.substring(maxDescriptionWidth);
            final int whiteSpaceIndex = remainder.indexOf(' ');
            shortDescription = shortDescription.substring(0, maxDescriptionWidth + whiteSpaceIndex) + "...";
        }
        descriptionArea.setForeground(SolutionCenterPanel.SSC_FOREGROUND);
        descriptionArea.setText(shortDescription);
        descriptionArea.setBackground(getBackground());
        descriptionArea.setEditable(false);
        descriptionArea.setFont(new JLabel().getFont());
        contentConstraints.fill = GridBagConstraints.BOTH;
        contentConstraints.gridx = 1;
        contentConstraints.gridwidth = 2;
        contentConstraints.anchor = GridBagConstraints.NORTHWEST;
        contentConstraints.gridy++;

        JScrollPane scrollPane = new JScrollPane(descriptionArea);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        add(scrollPane, contentConstraints);

        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, SolutionCenterPanel.SSC_FOREGROUND));

        // Buttons are set up before the preferred size is fixed; the width is forced to 384 while
        // the height stays whatever the layout computed.
        refreshButtonStates();

        setPreferredSize(new Dimension(384, (int) getPreferredSize().getHeight()));
    }

    /**
     * Uninstall is enabled on the first button with a light-gray background and black text; the
     * second button loses its action and is hidden.
     */
    private void disableUpdate() {
        updateAction.setEnabled(false);
        uninstallAction.setEnabled(true);
        actionButton1.setAction(uninstallAction);
        actionButton1.setBackground(Color.lightGray);
        actionButton1.setForeground(Color.BLACK);
        actionButton2.setAction(null);
        actionButton2.setVisible(false);
    }

    /**
     * Both actions are disabled, and the first button keeps the disabled uninstall action, so
     * ProductButton.paint draws it light gray; white text is set for that state.
     */
    private void disableUninstall() {
        uninstallAction.setEnabled(false);
        updateAction.setEnabled(false);
        actionButton1.setAction(uninstallAction);
        actionButton2.setVisible(false);
        actionButton1.setBackground(Color.lightGray);
        actionButton1.setForeground(Color.WHITE);
    }

    private void refreshButtonStates() {
        // Every action is disabled and both buttons are cleared and hidden first, so each branch
        // below only enables and shows what it needs.
        downloadAction.setEnabled(false);
        installAction.setEnabled(false);
        updateAction.setEnabled(false);
        uninstallAction.setEnabled(false);
        actionButton1.setAction(null);
        actionButton2.setAction(null);
        actionButton1.setVisible(false);
        actionButton2.setVisible(false);

        // Products are told apart by type id: extensions get install, update or uninstall buttons
        // from their status, and every other type gets a single download button.
        if (product.getType().getId().longValue() == ProductType.extension.getId()) {
            downloadAction.setEnabled(false);

            ExtensionHandler.Status status = ExtensionHandler.getInstance().getExtensionStatus(product);
            switch (status) {
            case NotInstalled:
                installAction.setEnabled(true);
                actionButton1.setAction(installAction);
                actionButton1.setVisible(true);
                break;

            case UpToDate:
                uninstallAction.setEnabled(true);
                actionButton1.setAction(uninstallAction);
                actionButton1.setVisible(true);
                actionButton1.setBackground(Color.lightGray);
                actionButton1.setForeground(Color.BLACK);
                break;

            case UpdatesAvailable:
                updateAction.setEnabled(true);
                uninstallAction.setEnabled(true);
                actionButton1.setAction(updateAction);
                actionButton2.setAction(uninstallAction);
                actionButton1.setVisible(true);
                // Available updates put an amber update button first and a light-gray uninstall
                // button second.
                actionButton1.setBackground(new Color(254, 213, 68));
                actionButton1.setForeground(Color.BLACK);
                actionButton2.setBackground(Color.lightGray);
                actionButton2.setForeground(Color.BLACK);
                actionButton2.setVisible(true);
                break;

            // In the pending states the first button carries an action that stays disabled from
            // the reset above, so it is shown but painted light gray.
            case UninstallPending:
                installAction.setEnabled(false);
                actionButton1.setAction(uninstallAction);
                actionButton1.setVisible(true);
                break;

            case InstallPending:
                installAction.setEnabled(false);
                actionButton1.setAction(updateAction);
                actionButton1.setVisible(true);
                break;
            }
        } else {
            downloadAction.setEnabled(true);
            actionButton1.setAction(downloadAction);
            actionButton1.setVisible(true);
        }
    }
}
