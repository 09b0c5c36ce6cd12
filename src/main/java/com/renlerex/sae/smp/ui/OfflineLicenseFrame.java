/*
 * A Swing window for offline licensing, showing scrollable HTML instructions above a row of four
 * buttons, each bound to one inner action. CreateCredentialsAction registers into a temporary
 * folder and zips it into a credentials file; InstallCredentialsAction hands such a file to
 * LicensingUtils.saveCredentials; CreateOfflineTicketAction writes a ticket zip once credentials
 * are available; InstallLicenseAction installs an authorization file and reports the outcome. All
 * visible text comes from a resource bundle, and the folder of the last saved credentials zip is
 * kept in a package Preferences node to seed later save dialogs.
 */
package com.renlerex.sae.smp.ui;

import com.renlerex.sae.smp.Licensing;
import com.renlerex.sae.smp.LicensingUtils;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.FileTypeFilter;
import com.renlerex.sae.util.Utils;
import com.renlerex.sae.util.ZipUtils;
import com.renlerex.saf.core.util.HostName;
import com.renlerex.smp.integration.ApplicationIntegration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineLicenseFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(OfflineLicenseFrame.class);
	/**
	 * Each filter's getDefaultExtension also supplies the suffix of the file name proposed in save
	 * dialogs.
	 */
	private static final FileTypeFilter AUTHORIZATION_FILTER = new FileTypeFilter("authorization");
	private static final FileTypeFilter TICKET_FILTER = new FileTypeFilter("ticket");
	private static final FileTypeFilter CREDENTIALS_FILTER = new FileTypeFilter("credentials");
	/**
	 * Static and shared by all frames; only the "default_dir" key is used.
	 */
	private static Preferences prefs = Preferences.userNodeForPackage(OfflineLicenseFrame.class);
	private LicensingUtils licensingUtils;
	private class CreateCredentialsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		public CreateCredentialsAction()
		{
			putValue(NAME, res.getString("OfflineLicenseFrame.CreateCredentialsAction.NAME"));
			putValue(SHORT_DESCRIPTION,
				res.getString("OfflineLicenseFrame.CreateCredentialsAction.SHORT_DESCRIPTION"));
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The instructions are shown in a modal dialog, so registration starts only after the
			// user closes it.
			JPanel pane = createHtmlPane("OfflineLicenseFrame.OfflineActivationInstructions",
				"OfflineLicenseFrame.PrintHeader", "OfflineLicenseFrame.PrintFooter");
			JOptionPane.showMessageDialog(OfflineLicenseFrame.this, pane, "",
				JOptionPane.PLAIN_MESSAGE);
			try
			{
				// A fresh temporary folder receives the registration output; it is removed at the
				// end of the try block, so after a save the credentials remain only in the chosen
				// zip.
				File credentialsFolder = LicensingUtils.createTempDirectory();
				Licensing licensing = new Licensing(credentialsFolder);
				ApplicationIntegration.RegisterResult result = licensing.register(OfflineLicenseFrame.this);
				if (result.registrationSuccessful)
				{
					// Passing the credentials folder lets the proposed file name include the user
					// name read from its config file.
					File zipFile = getFile(
						credentialsFolder,
						res.getString("OfflineLicenseFrame.CreateCredentialsAction.ChooseCredentialsFileLocation"),
						CREDENTIALS_FILTER);
					// A null result means the dialog was cancelled, and nothing is zipped.
					if (zipFile != null)
					{
						ZipUtils.zipDirectory(credentialsFolder, zipFile);
						// Stores the zip's parent folder so the next save dialog starts there.
						setDefaultDirectory(zipFile);
						LOG.info("Credentials saved to: " + zipFile);
						BrowserLauncher.openURL(zipFile.getParentFile());
					}
				}
				Utils.deleteRecursive(credentialsFolder);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
	}
	private class InstallCredentialsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		InstallCredentialsAction()
		{
			putValue(NAME, res.getString("OfflineLicenseFrame.InstallCredentialsAction.NAME"));
			putValue(
				SHORT_DESCRIPTION,
				res.getString("OfflineLicenseFrame.InstallCredentialsAction.SHORT_DESCRIPTION"));
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(CREDENTIALS_FILTER);
			int result = chooser.showOpenDialog(OfflineLicenseFrame.this);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				// A false result shows no message; only success is confirmed.
				boolean success = licensingUtils.saveCredentials(chooser.getSelectedFile());
				if (success)
				{
					JOptionPane.showConfirmDialog(
						OfflineLicenseFrame.this,
						res.getString("OfflineLicenseFrame.CredentialsSavedSuccessfully"), "",
						JOptionPane.DEFAULT_OPTION);
				}
			}
		}
	}
	private class CreateOfflineTicketAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		CreateOfflineTicketAction()
		{
			putValue(NAME, res.getString("OfflineLicenseFrame.CreateOfflineTicketAction.NAME"));
			putValue(SHORT_DESCRIPTION,
				res.getString("OfflineLicenseFrame.CreateOfflineTicketAction.SHORT_DESCRIPTION"));
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Ticket creation is refused with a message when LicensingUtils reports no
			// credentials.
			if (!licensingUtils.isCredentialsAvailable())
			{
				JOptionPane
					.showMessageDialog(
						OfflineLicenseFrame.this,
						res.getString("OfflineLicenseFrame.CreateOfflineTicketAction.CredentialsNotAvailable"));
			}
			else
			{
				File file = getFile(
					licensingUtils.getLicensingParentFolder(),
					res.getString("OfflineLicenseFrame.CreateOfflineTicketAction.ChooseTicketFileLocation"),
					TICKET_FILTER);
				if (file != null)
				{
					int nrDays = getNumberOfDays();
					try
					{
						// The validity is passed in seconds: 365 days × 86,400 = 31,536,000.
						licensingUtils.saveTicketToZip(file, nrDays * 24 * 60 * 60);
						BrowserLauncher.openURL(file.getParentFile());
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					getInstructionsPanel();
				}
			}
		}
		private int getNumberOfDays()
		{
			return 365;
		}
	}
	/**
	 * Prints one text pane; the header and footer strings are MessageFormat patterns, and
	 * JTextComponent.getPrintable fills argument {0} with the page number.
	 */
	private class PrintAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private JTextPane textPane;
		private String headerFormat;
		private String footerFormat;
		PrintAction(JTextPane textPane, String headerFormat, String footerFormat)
		{
			this.textPane = textPane;
			this.headerFormat = headerFormat;
			this.footerFormat = footerFormat;
			putValue(NAME, res.getString("OfflineLicenseFrame.PrintAction.NAME"));
			putValue(SHORT_DESCRIPTION,
				res.getString("OfflineLicenseFrame.PrintAction.SHORT_DESCRIPTION"));
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{
			PrinterJob job = PrinterJob.getPrinterJob();
			MessageFormat headerFormat = new MessageFormat(this.headerFormat);
			MessageFormat footerFormat = new MessageFormat(this.footerFormat);
			Printable printable = textPane.getPrintable(headerFormat, footerFormat);
			job.setPrintable(printable);
			// printDialog returns false when the user cancels, so nothing is printed.
			boolean doPrint = job.printDialog();
			if (doPrint)
			{
				try
				{
					job.print();
				}
				catch (PrinterException pe)
				{
				}
			}
		}
	}
	private class InstallLicenseAction extends AbstractAction
	{
		private static final long serialVersionUID = 4428265558405470470L;
		InstallLicenseAction()
		{
			putValue(NAME, res.getString("OfflineLicenseFrame.InstallLicenseAction.NAME"));
			putValue(SHORT_DESCRIPTION,
				res.getString("OfflineLicenseFrame.InstallLicenseAction.SHORT_DESCRIPTION"));
		}
		@Override
		public void actionPerformed(ActionEvent e)
		{

			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileFilter(AUTHORIZATION_FILTER);
			int result = fileChooser.showOpenDialog(OfflineLicenseFrame.this);
			if (result == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					LicensingUtils.InstallStatus status = licensingUtils.installLicense(fileChooser
						.getSelectedFile());
					// Each known status maps to its own message; any other value falls to the
					// default branch and shows nothing.
					switch (status)
					{
					case SUCCESS:
						JOptionPane
							.showMessageDialog(
								OfflineLicenseFrame.this,
								res.getString("OfflineLicenseFrame.InstallLicenseAction.InstallationSuccessful"),
								"", JOptionPane.INFORMATION_MESSAGE);
						break;
					case FAILURE:
						JOptionPane
							.showMessageDialog(
								OfflineLicenseFrame.this,
								res.getString("OfflineLicenseFrame.InstallLicenseAction.InstallationFailed"),
								"", JOptionPane.WARNING_MESSAGE);
						break;
					case WRONG_FORMAT:

						JOptionPane.showMessageDialog(
							OfflineLicenseFrame.this,
							res.getString("OfflineLicenseFrame.InstallLicenseAction.WrongFormat"),
							"", JOptionPane.WARNING_MESSAGE);

						break;
					default:
						break;
					}
				}
				catch (IOException e1)
				{
					// An IOException shows the failure text followed by the exception's localized
					// message.
					JOptionPane
						.showMessageDialog(
							OfflineLicenseFrame.this,
							res.getString("OfflineLicenseFrame.InstallLicenseAction.InstallationFailed")
								+ " " + e1.getLocalizedMessage(), "", JOptionPane.ERROR_MESSAGE);
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * Instance initializers run in declaration order before the constructor body, so res must stay
	 * above the button fields below, whose actions read it in their constructors.
	 */
	private ResourceBundle res = ResourceBundle
		.getBundle("com.renlerex.sae.smp.res.OfflineLicenseFrame");
	private JButton createCredentialsButton = new JButton(new CreateCredentialsAction());
	private JButton installCredentialsButton = new JButton(new InstallCredentialsAction());
	private JButton createOfflineTicket = new JButton(new CreateOfflineTicketAction());
	private JButton installOfflineToken = new JButton(new InstallLicenseAction());
	/**
	 * licensingUtils is set here, after the actions exist; they only touch it when a button is
	 * clicked, by which time construction has finished.
	 */
	public OfflineLicenseFrame(LicensingUtils licensingUtils)
	{
		this.licensingUtils = licensingUtils;
		JPanel pane = new JPanel(new BorderLayout(0, 10));
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pane.add(new JScrollPane(getInstructionsPanel()), BorderLayout.CENTER);
		pane.add(createButtonPanel(), BorderLayout.SOUTH);
		setContentPane(pane);
		pack();
	}
	/**
	 * Opens a save dialog in the remembered folder with a proposed file name; callers treat a null
	 * result as cancelled.
	 */
	private File getFile(File credentialsFolder, String title, FileTypeFilter filter)
	{
		File startDir = getDefaultDirectory();
		File defaultFile = getDefaultFile(startDir, credentialsFolder,
				filter.getDefaultExtension());
		File zipFile = Ui.getFileWithCustomButton(this, title, filter,
				JFileChooser.SAVE_DIALOG, null, startDir, defaultFile);
		return zipFile;
	}
	private File getDefaultDirectory()
	{
		// Falls back to the user's home folder when no folder has been stored yet.
		String defaultDir = prefs.get("default_dir", System.getProperty("user.home"));
		return new File(defaultDir);
	}
	/**
	 * Accepts a file or a folder; an existing file is replaced by its parent, so a saved zip's
	 * folder is what gets stored.
	 */
	private void setDefaultDirectory(File directory)
	{
		if (directory != null)
		{
			if (directory.isFile())
				directory = directory.getParentFile();
			prefs.put("default_dir", directory.getAbsolutePath());
		}
	}
	/**
	 * The name is date, user and host joined by underscores, with forbidden characters replaced:
	 * user "bob" on host "ws1" with extension "credentials" gives
	 * "<yyyy-MM-dd>_bob_ws1.credentials".
	 */
	private File getDefaultFile(File dir, File credentialsFolder, String extension)
	{
		File configFile = new File(credentialsFolder, "configs/integration.config");
		String userName = Licensing.getUserNameFromConfigFile(configFile);
		String hostName = HostName.getHostName();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String fileName = fmt.format(new Date()) + "_" + userName + "_" + hostName;
		fileName = Utils.replaceForbiddenCharsInFileName(fileName);
		return new File(dir, fileName + "." + extension);
	}
	private JPanel createButtonPanel()
	{
		Dimension padding = new Dimension(5, 0);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(createCredentialsButton);
		buttonPanel.add(Box.createRigidArea(padding));
		buttonPanel.add(installCredentialsButton);
		buttonPanel.add(Box.createRigidArea(padding));
		buttonPanel.add(createOfflineTicket);
		buttonPanel.add(Box.createRigidArea(padding));
		buttonPanel.add(installOfflineToken);
		return buttonPanel;
	}
	private JPanel getInstructionsPanel()
	{
		JPanel pane = createHtmlPane("OfflineLicenseFrame.LicensingInstructions",
			"OfflineLicenseFrame.PrintHeader", "OfflineLicenseFrame.PrintFooter");
		return pane;
	}
	/**
	 * Builds a read-only HTML pane from the bundle text, with a Print button in a strip above it.
	 */
	private JPanel createHtmlPane(String key, String headerFormatKey, String footerFormatKey)
	{
		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setContentType("text/html");
		textPane.setText(res.getString(key));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		// The outer panel copies the text pane's background and the strip is transparent, so the
		// button area matches the text.
		panel.setBackground(textPane.getBackground());
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		topPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		topPanel.add(
			new JButton(new PrintAction(textPane, res.getString(headerFormatKey), res
				.getString(footerFormatKey))), BorderLayout.WEST);
		panel.add(topPanel, BorderLayout.NORTH);
		panel.add(textPane);
		return panel;
	}
}
