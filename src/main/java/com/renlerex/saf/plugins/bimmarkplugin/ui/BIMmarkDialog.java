/*
 * Builds a modal Swing dialog that computes a BIMmark score from the checking plugin's current
 * rule set and posts it to a web endpoint. Components are created lazily by getter methods during
 * initialize(), with the model alias, user alias and application name prefilled. The first Run
 * press calls runBIMMark(true), which hands run() to a BIMmarkWorker; run() checks the rule set if
 * needed, totals ratio-weighted scores per subset, stores the resulting BIMmarkData and relabels
 * the button Submit. Later presses call submit(), which posts the data string and checksum, scans
 * the reply for a success link and opens it in a browser.
 */
package com.renlerex.saf.plugins.bimmarkplugin.ui;

import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.greenox.ConstraintResultsEnumeration;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.renlerex.construction.SModel;
import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.bimmarkplugin.BIMmarkData;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.componentviewerplugin.ui.IdentificationType;
import com.renlerex.saf.plugins.modelfactory.ProductModelFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog for BIMmark data.
 */
public class BIMmarkDialog extends JDialog
{

    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    private JButton closeButton = null;

    private JButton runButton = null;

    private JProgressBar progressBar = null;

    private JPanel controlPanel = null;

    private JLabel progressLabel = null;

    private JLabel logoLabel = null;

    private JLabel marksLabel = null;

    /**
     * Stays null until run() finishes with a non-ERROR result; the Run listener tests it to choose
     * between computing and submitting, and nothing in this class sets it back to null, so later
     * presses resubmit the same data.
     */
    private BIMmarkData bimMarkData = null;

    private JPanel resultPanel = null;

    private JLabel modelIdLabel = null;

    private JLabel userIdLabel = null;

    private JTextField modelIdTextField = null;

    private JTextField userIdTextField = null;

    private JLabel cadLabel = null;

    /**
     * Shows the model's application name, read once when the results panel is built; run() sends
     * this label's text as the CAD name.
     */
    private JLabel cadFieldLabel = null;

    /**
     * Target of the POST in submit(), and also the base URL against which a relative link in the
     * server's reply is resolved.
     */
    private static final String BIM_MARK_URL = "http://server.example/bimmark/index.php?option=com_bimmark";

    /**
     * Creates a BIMmark dialog window.
     * 
     * @param owner
     *            the owner frame
     */
    public BIMmarkDialog(Frame owner)
    {
        // The 300x300 size and the content are set in initialize() before the dialog is centered
        // over its owner.
        super(owner);
        initialize();
        Ui.centerInContainer(this, owner);
    }

    /**
     * Initializes the GUI.
     */
    private void initialize()
    {
        this.setSize(300, 300);
        // Modal, so showing the dialog blocks input to the owner frame until it is hidden again.
        this.setModal(true);
        this.setTitle("BIMmark 2007");
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        // Built once and cached; the rows are the control panel (0), the results panel (1) and the
        // two buttons (2), with both panels spanning two columns and sharing the spare vertical
        // space through weighty 1.0.
        if (jContentPane == null)
        {
            GridBagConstraints resultPanelConstraints = new GridBagConstraints();
            resultPanelConstraints.gridx = 0;
            resultPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            resultPanelConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
            resultPanelConstraints.weightx = 1.0D;
            resultPanelConstraints.weighty = 1.0D;
            resultPanelConstraints.fill = GridBagConstraints.BOTH;
            resultPanelConstraints.ipadx = 0;
            resultPanelConstraints.gridwidth = 2;
            resultPanelConstraints.gridy = 1;
            GridBagConstraints controlPanelConstraints = new GridBagConstraints();
            controlPanelConstraints.gridx = 0;
            controlPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
            controlPanelConstraints.fill = GridBagConstraints.BOTH;
            controlPanelConstraints.weightx = 1.0D;
            controlPanelConstraints.weighty = 1.0D;
            controlPanelConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
            controlPanelConstraints.gridwidth = 2;
            controlPanelConstraints.gridy = 0;
            GridBagConstraints runButtonConstraints = new GridBagConstraints();
            runButtonConstraints.gridx = 0;
            runButtonConstraints.anchor = GridBagConstraints.NORTHEAST;
            runButtonConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
            // Giving the Run cell all spare width while anchoring it northeast pushes Run against
            // Close at the right edge of row 2.
            runButtonConstraints.weightx = 1.0D;
            runButtonConstraints.gridy = 2;
            GridBagConstraints closeButtonConstraints = new GridBagConstraints();
            closeButtonConstraints.gridx = 1;
            closeButtonConstraints.anchor = GridBagConstraints.NORTHEAST;
            closeButtonConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
            closeButtonConstraints.gridy = 2;
            jContentPane = new JPanel();
            jContentPane.setLayout(new GridBagLayout());
            jContentPane.add(getCloseButton(), closeButtonConstraints);
            jContentPane.add(getRunButton(), runButtonConstraints);
            jContentPane.add(getControlPanel(), controlPanelConstraints);
            jContentPane.add(getResultPanel(), resultPanelConstraints);
        }
        return jContentPane;
    }

    /**
     * This method initializes closeButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getCloseButton()
    {
        if (closeButton == null)
        {
            closeButton = new JButton();
            closeButton.setText("Close");
            closeButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // The dialog is only hidden, not disposed; a computed bimMarkData stays on
                    // this instance, though BIMmarkPlugin builds a new dialog on each request.
                    BIMmarkDialog.this.setVisible(false);
                }
            });
        }
        return closeButton;
    }

    /**
     * This method initializes runButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getRunButton()
    {
        if (runButton == null)
        {
            runButton = new JButton();
            runButton.setText("Run");
            runButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // The button's mode depends only on bimMarkData: null means compute, otherwise
                    // submit the stored data.
                    if (bimMarkData == null)
                    {
                        // Passes true so run() executes in a BIMmarkWorker rather than directly
                        // inside this listener.
                        runBIMMark(true);
                    }
                    else
                    {
                        // Send to URL
                        String url = submit();
                        // submit() has already shown an error dialog when it returns null, so
                        // nothing more is done here.
                        if (url != null)
                        {
                            try
                            {
                                BrowserLauncher.openURL(url);
                            }
                            catch (IOException exception)
                            {
                                // A browser launch failure is only printed to the error stream;
                                // the user sees no message.
                                exception.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        return runButton;
    }

    /**
     * This method initializes jProgressBar
     * 
     * @return javax.swing.JProgressBar
     */
    private JProgressBar getProgressBar()
    {
        if (progressBar == null)
        {
            progressBar = new JProgressBar();
        }
        return progressBar;
    }

    /**
     * This method initializes control panel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getControlPanel()
    {
        // Column 1 stacks the logo (row 0), the marks label (row 1) and the progress label (row
        // 2); the progress bar sits in row 3, spanning both columns and stretching horizontally.
        if (controlPanel == null)
        {
            GridBagConstraints marksLabelConstraints = new GridBagConstraints();
            marksLabelConstraints.gridx = 1;
            marksLabelConstraints.fill = GridBagConstraints.BOTH;
            marksLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
            marksLabelConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
            marksLabelConstraints.weightx = 1.0D;
            marksLabelConstraints.weighty = 1.0D;
            marksLabelConstraints.gridy = 1;
            marksLabel = new JLabel();
            marksLabel.setText("-");
            marksLabel.setHorizontalAlignment(SwingConstants.CENTER);
            marksLabel.setFont(new Font("Dialog", Font.BOLD, 24));
            GridBagConstraints logoLabelConstraints = new GridBagConstraints();
            logoLabelConstraints.gridx = 1;
            logoLabelConstraints.fill = GridBagConstraints.BOTH;
            logoLabelConstraints.weightx = 1.0D;
            logoLabelConstraints.weighty = 1.0D;
            logoLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
            logoLabelConstraints.gridy = 0;
            logoLabel = new JLabel();
            logoLabel.setText("BIMmarks");
            logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
            logoLabel.setFont(new Font("Dialog", Font.BOLD, 24));
            logoLabel.setForeground(new Color(0, 0, 153));
            GridBagConstraints progressLabelConstraints = new GridBagConstraints();
            progressLabelConstraints.gridx = 1;
            progressLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
            progressLabelConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
            progressLabelConstraints.fill = GridBagConstraints.VERTICAL;
            progressLabelConstraints.gridy = 2;
            progressLabel = new JLabel();
            progressLabel.setText("Progress:");
            GridBagConstraints progressBarConstraints = new GridBagConstraints();
            progressBarConstraints.anchor = GridBagConstraints.NORTHWEST;
            progressBarConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
            progressBarConstraints.gridwidth = 2;
            progressBarConstraints.gridx = 0;
            progressBarConstraints.gridy = 3;
            progressBarConstraints.weightx = 1.0D;
            progressBarConstraints.fill = GridBagConstraints.HORIZONTAL;
            controlPanel = new JPanel();
            controlPanel.setLayout(new GridBagLayout());
            controlPanel.add(getProgressBar(), progressBarConstraints);
            controlPanel.add(progressLabel, progressLabelConstraints);
            controlPanel.add(logoLabel, logoLabelConstraints);
            controlPanel.add(marksLabel, marksLabelConstraints);
        }
        return controlPanel;
    }

    /**
     * This method initializes resultPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getResultPanel()
    {
        // Lays out three label/value rows: model alias, user alias and model application, with
        // labels in column 0 and values in column 1, where weightx 1.0 gives the values all spare
        // width.
        if (resultPanel == null)
        {
            GridBagConstraints cadFieldConstraints = new GridBagConstraints();
            cadFieldConstraints.gridx = 1;
            cadFieldConstraints.fill = GridBagConstraints.HORIZONTAL;
            cadFieldConstraints.weightx = 1.0D;
            cadFieldConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
            cadFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
            cadFieldConstraints.gridy = 2;
            cadFieldLabel = new JLabel();
            // Read only once, when the panel is built; a model loaded later changes neither this
            // label nor the CAD name that run() sends.
            cadFieldLabel.setText(IdentificationType.APPLICATION.getStringValue(getModel()));
            GridBagConstraints cadLabelConstraints = new GridBagConstraints();
            cadLabelConstraints.gridx = 0;
            cadLabelConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
            cadLabelConstraints.anchor = GridBagConstraints.WEST;
            cadLabelConstraints.gridy = 2;
            cadLabel = new JLabel();
            cadLabel.setText("Model Application");
            GridBagConstraints userIdFieldConstraints = new GridBagConstraints();
            userIdFieldConstraints.fill = GridBagConstraints.BOTH;
            userIdFieldConstraints.gridy = 1;
            userIdFieldConstraints.weightx = 1.0;
            userIdFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
            userIdFieldConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
            userIdFieldConstraints.gridx = 1;
            GridBagConstraints modelIdLabelConstraints = new GridBagConstraints();
            modelIdLabelConstraints.gridx = 0;
            modelIdLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
            modelIdLabelConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
            modelIdLabelConstraints.gridy = 0;
            GridBagConstraints modelIdFieldConstraints = new GridBagConstraints();
            modelIdFieldConstraints.fill = GridBagConstraints.BOTH;
            modelIdFieldConstraints.gridy = 0;
            modelIdFieldConstraints.weightx = 1.0;
            modelIdFieldConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
            modelIdFieldConstraints.anchor = GridBagConstraints.NORTHWEST;
            modelIdFieldConstraints.gridx = 1;
            GridBagConstraints userIdLabelConstraints = new GridBagConstraints();
            userIdLabelConstraints.gridx = 0;
            userIdLabelConstraints.anchor = GridBagConstraints.NORTHWEST;
            userIdLabelConstraints.insets = new java.awt.Insets(5, 10, 0, 0);
            userIdLabelConstraints.gridy = 1;
            userIdLabel = new JLabel();
            userIdLabel.setText("User Alias");
            modelIdLabel = new JLabel();
            modelIdLabel.setText("Model Alias");
            resultPanel = new JPanel();
            resultPanel.setLayout(new GridBagLayout());
            resultPanel.setBorder(BorderFactory.createTitledBorder("Results"));
            resultPanel.add(modelIdLabel, modelIdLabelConstraints);
            resultPanel.add(userIdLabel, userIdLabelConstraints);
            resultPanel.add(getModelIdTextField(), modelIdFieldConstraints);
            resultPanel.add(getUserIdTextField(), userIdFieldConstraints);
            resultPanel.add(cadLabel, cadLabelConstraints);
            resultPanel.add(cadFieldLabel, cadFieldConstraints);
        }
        return resultPanel;
    }

    /**
     * This method initializes modelIdTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getModelIdTextField()
    {
        if (modelIdTextField == null)
        {
            modelIdTextField = new JTextField();
            // With no model loaded the field starts empty and the user can type an alias.
            SModel model = getModel();
            if (model != null)
            {
                modelIdTextField.setText(model.getName());
            }
        }
        return modelIdTextField;
    }

    /**
     * This method initializes userIdTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getUserIdTextField()
    {
        if (userIdTextField == null)
        {
            userIdTextField = new JTextField();
            // Prefilled with the session's user name and editable like the model alias.
            userIdTextField.setText(Session.getUserName());
        }
        return userIdTextField;
    }

    /**
     * Runs the BIMmark computation.
     * 
     * @param async
     *            <code>true</code> if an asynchronous thread should be used
     */
    public void runBIMMark(boolean async)
    {
        // With no current rule set nothing happens and no message appears; the button keeps its
        // Run label.
        ConstraintModel ruleSet = CheckingPlugin.getInstance().getCurrentModel();

        // The unbraced else binds to the inner if (async), so both branches are reached only when
        // a rule set exists.
        if (ruleSet != null)
            if (async)
            {
                BIMmarkWorker worker = new BIMmarkWorker(ruleSet);
                worker.start();
            }
            else
            {
                run(ruleSet);
            }
    }

    /**
     * Internal worker class.
     */
    private class BIMmarkWorker extends SwingWorker
    {
        /**
         * Captures the rule set that was current at the Run press, so construct() works on that
         * set even if the plugin's current model changes afterwards.
         */
        private final ConstraintModel csetModel;

        /**
         * Creates a swing worker object.
         * 
         * @param csetModel
         *            the rule set model
         */
        private BIMmarkWorker(ConstraintModel csetModel)
        {
            super("BIMmark");
            this.csetModel = csetModel;
        }

        /**
         * {@inheritDoc}
         */
        public Object construct()
        {
            // Returns null because the outcome is stored in bimMarkData and the button label
            // rather than passed back through the worker.
            BIMmarkDialog.this.run(csetModel);
            return null;
        }
    }

    /**
     * Gets the SMC model object.
     * 
     * @return SMC model
     */
    private static SModel getModel()
    {
        // Starts from the factory's model; if it contains SModel entities, the first one
        // enumerated replaces it; otherwise the factory's model itself is returned, or null when
        // none is loaded.
        SModel model = ProductModelFactory.getInstance().getModel();
        if (model != null)
        {
            Enumeration models = model.getEntities(SModel.class);
            if (models.hasMoreElements())
                model = (SModel) models.nextElement();
        }
        return model;
    }

    /**
     * Runs the BIMmark computation.
     * 
     * @param ruleSet
     *            the constraint set to be used in the computation
     */
    private void run(ConstraintModel ruleSet)
    {
        // Check if necessary
        if (!ruleSet.isChecked())
        {
            // Checks only when the rule set reports it is not checked, so the result test and
            // scores below are not read from an unchecked set.
            CheckingPlugin.getInstance().getCheckingView().check();
        }

        // An ERROR result ends the run silently: bimMarkData keeps its previous value (null on the
        // first run) and the button text is unchanged.
        if (ruleSet.getResult() != ConstraintResultsEnumeration.ERROR)
        {
            // Loop through subsets
            java.util.List subMarks = new ArrayList();
            // Each subset becomes one BIMmarks entry, kept in enumeration order, which is also the
            // order of the entries in BIMmarkData's data string.
            Enumeration subSets = ruleSet.getEntities(ConstraintModel.class, Utils.ACCEPT_ALL_FILTER,
                    false);
            while (subSets.hasMoreElements())
            {
                ConstraintModel subRuleSet = (ConstraintModel) subSets.nextElement();
                Constraint[] rules = subRuleSet.findAll(Constraint.class);
                double scores = 0, ratios = 0;
                for (int i = 0; i < rules.length; i++)
                {
                    // Scores are weighted by their ratio: rules with score 0.8, ratio 2 and score
                    // 0.5, ratio 1 give scores 2.1 and ratios 3, shown as 0.7; BIMmarkData then
                    // divides the summed scores by the summed ratios of all subsets and stores
                    // (int)(100 * 10^(2 * average)), so an average of 0.7 gives 2511. A subset
                    // without rules adds 0 and 0 and prints as NaN.
                    scores += rules[i].getScore() * rules[i].getScoreRatio();
                    ratios += rules[i].getScoreRatio();
                }
                String name = subRuleSet.getDisplayName();
                subMarks.add(new BIMmarkData.BIMmarks(scores, ratios, name));
            }

            // Create data
            String version = Application.getApplication().getVersionNumber();
            String build = Application.getApplication().getBuildNumber();
            // The aliases and application name are read when run() executes; because bimMarkData
            // is built only once, edits made after the first successful run are not submitted.
            String applicationName = cadFieldLabel.getText();
            BIMmarkData.BIMmarks[] subMarkArray = (BIMmarkData.BIMmarks[]) subMarks
                    .toArray(new BIMmarkData.BIMmarks[subMarks.size()]);
            String modelId = getModelIdTextField().getText();
            String userId = getUserIdTextField().getText();
            // The BIMmarkData constructor computes the total marks and the MD5 checksum of its
            // string form right away, so the checksum sent later matches the data string built
            // from these inputs.
            bimMarkData = new BIMmarkData("proto", version, build, applicationName, modelId,
                    userId, subMarkArray);
            // The new label reflects the switch to submit mode; the listener itself decides by
            // bimMarkData, not by this text.
            getRunButton().setText("Submit");
        }
    }

    /**
     * Matches a reply line holding an anchor whose text is BIMmark Submit OK, with group 1
     * capturing the href; for <a href="done">BIMmark Submit OK</a> it captures done.
     */
    private static final Pattern SUBMITOK_PATTERN = Pattern
            .compile(".*<a href=\"(.+)\">BIMmark Submit OK</a>.*");

    /**
     * Submits the data to the URL endpoint. If there is a problem communicating with the server, a
     * dialog indicating this is shown. If the server returns a result URL, that is returned as a
     * string.
     * 
     * @return the URL of the resulting BIMmark view or <code>null</code> if a problem occurred
     */
    public String submit()
    {
        String resultUrl = null;
        // Without computed data nothing is sent and, unlike the failure paths below, no dialog is
        // shown; null is returned.
        if (bimMarkData != null)
        {
            String message = null;
            try
            {
                String dataString = bimMarkData.toString();
                // The body is two form pairs, data=<string form> and bmcm=<checksum>, each name
                // and value UTF-8 URL-encoded so the $$ and && separators arrive intact.
                String checksum = bimMarkData.getChecksum();
                // Construct data
                String data = URLEncoder.encode("data", "UTF-8") + "=" +
                        URLEncoder.encode(dataString, "UTF-8")
                        + "&" + URLEncoder.encode("bmcm", "UTF-8") + "="
                        + URLEncoder.encode(checksum, "UTF-8");

                // Send data
                URL url = new URL(BIM_MARK_URL);
                URLConnection conn = url.openConnection();
                // Must precede getOutputStream(); for an HTTP URL this sends the request as a
                // POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                // The body is flushed so that it is fully written before the reply is read.
                wr.flush();

                // Get the response
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                // Reads the reply line by line and stops at the first matching line; the pattern
                // cannot match an anchor split across lines.
                while ((line = rd.readLine()) != null)
                {
                    Matcher m = SUBMITOK_PATTERN.matcher(line);
                    System.out.println(line);
                    if (m.find())
                    {
                        // groupCount() is 1 here, so this is the href; a relative href is resolved
                        // against BIM_MARK_URL.
                        URL result = new URL(url, m.group(m.groupCount()));
                        String protocol = result.getProtocol();
                        // Any other scheme leaves resultUrl null while still ending the loop, so
                        // the failure dialog follows.
                        if ("http".equals(protocol) || "https".equals(protocol))
                        {
                            resultUrl = result.toExternalForm();
                        }
                        break;
                    }
                }
                wr.close();
                rd.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // The exception text becomes the dialog message; other failures leave message
                // null.
                message = e.toString();
            }

            // Reached after an exception, when no reply line matched, or when the link was not
            // http or https.
            if (resultUrl == null)
            {
                JOptionPane.showMessageDialog(this, message, "BIMmark Submit Failed",
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        // Null on every failure path; callers rely on submit() having already informed the user,
        // except when no data exists.
        return resultUrl;
    }
}
