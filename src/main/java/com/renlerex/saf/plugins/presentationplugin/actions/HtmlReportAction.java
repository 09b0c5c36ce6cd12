/*
 * Builds an HTML page listing the names and descriptions of roles, classifications, ITOs and
 * rulesets found in folders the user picks, then opens it in a browser. performAction shows a
 * dialog of five path panels, settles the report file, and hands the dialog to collectInformation.
 * collectInformation appends one two-column table for each source panel whose getFile is non-null,
 * in the order roles, classifications, ITOs, rulesets. Ruleset folders are walked recursively,
 * while the other sources read a single folder level. Each path panel caches a File, which is set
 * by its chooser button or taken lazily from the typed path when that path exists. The tables are
 * assembled by the small string helpers openHTMLTable, conv2TblRow, conv2TblData and
 * closeHTMLTable.
 */
package com.renlerex.saf.plugins.presentationplugin.actions;

import com.renlerex.resource.ResourceFile;
import com.renlerex.sae.greenox.Constraint;
import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.redox.Model;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.ToolBarButton;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.ResourceType;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.itoplugin.ItoPlugin;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.roleplugin.Role;
import com.renlerex.saf.plugins.roleplugin.RolePlugin;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The HtmlReportAction exports the names and descriptions of roles, classifications, ITOs and rulesets to an HTML report
 */

public class HtmlReportAction extends AbstractPluginAction<PresentationPlugin>
{

    private static final long serialVersionUID = 1L;

    /**
     * Form dialog for the export: the five panel fields are assigned only inside
     * getCustomComponent, so they stay null until that method has run.
     */
    private final class ExportHTMLDialog extends OkCancelDialog
    {

        private static final long serialVersionUID = 1L;

        private FileChooserPanel roleFolderPanel;

        private FileChooserPanel rulesetFolderPanel;

        private FileChooserPanel classificationFolderPanel;

        private FileChooserPanel itoFolderPanel;

        private FileChooserPanel reportFilePanel;

        /**
         * A null value doubles as the "form not built yet" marker for getCustomComponent.
         */
        private JPanel htmlReportPanel = null;

        /**
         * This method sets the title for the export dialog
         *
         */
        public ExportHTMLDialog()
        {
            super("Export HTML");
            initialize();
        }

        /**
         * This method adds the role,classification, ito, rulesets and report text panel
         *
         */
        @Override
        protected JComponent getCustomComponent()
        {

            // The form is built once, and later calls return the same panel, so the
            // FileChooserPanels are not recreated and typed paths are kept.
            if (htmlReportPanel == null)
            {
                roleFolderPanel = new FileChooserPanel();
                rulesetFolderPanel = new FileChooserPanel();
                classificationFolderPanel = new FileChooserPanel();
                itoFolderPanel = new FileChooserPanel();
                // Passing false gives the report row a file chooser with a save dialog and an HTML
                // filter, instead of a folder chooser.
                reportFilePanel = new FileChooserPanel(false);
                htmlReportPanel = new JPanel(new GridBagLayout());
                htmlReportPanel.setPreferredSize(new Dimension(500, 150));

                // labels for the panel
                GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.,
                        1.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0);

                // The labels fill column 0 in rows 0 to 4, and the panels are added afterwards in
                // the same row order, so each panel lines up with its label.
                htmlReportPanel.add(new JLabel("Roles Folder : "), gbc);
                gbc.gridy++;
                htmlReportPanel.add(new JLabel("Rulesets Folder: "), gbc);
                gbc.gridy++;
                htmlReportPanel.add(new JLabel("Classifications Folder: "),
                        gbc);
                gbc.gridy++;
                htmlReportPanel.add(new JLabel("ITOs Folder: "), gbc);
                gbc.gridy++;
                htmlReportPanel.add(new JLabel("Report File : "), gbc);

                // adding the filepanel to their respective labels
                gbc.gridx = 1;
                // Column 1 takes all extra width. weighty is still 1.0 from the initial
                // constraints, so every row shares the spare height.
                gbc.weightx = 1;
                gbc.gridy = 0;
                gbc.fill = GridBagConstraints.BOTH;

                htmlReportPanel.add(roleFolderPanel, gbc);
                gbc.gridy++;

                htmlReportPanel.add(rulesetFolderPanel, gbc);
                gbc.gridy++;

                htmlReportPanel.add(classificationFolderPanel, gbc);
                gbc.gridy++;

                htmlReportPanel.add(itoFolderPanel, gbc);
                gbc.gridy++;
                gbc.weighty = 1;
                htmlReportPanel.add(reportFilePanel, gbc);
            }
            return htmlReportPanel;
        }

    }

    /**
     * Filepanel
     *
     */
    private final class FileChooserPanel extends JPanel
    {
        private static final long serialVersionUID = 1L;

        /**
         * Shows the chosen path and is also the fallback source that getFile reads when no file is
         * cached.
         */
        private final JTextField pathField = new JTextField();

        /**
         * Button action that opens a JFileChooser. On approval it stores the selection in the
         * panel's file cache and copies the final path into pathField.
         */
        private final class FileChooserAction extends AbstractSafAction
        {
            private static final long serialVersionUID = 1L;

            /**
             * Decides between an open dialog restricted to directories and a save dialog
             * restricted to .html and .htm files.
             */
            private boolean isDirectory;

            private FileChooserAction(boolean isDirectory)
            {

                super("", PresentationPlugin.getInstance().getResources(),
                        1);

                this.isDirectory = isDirectory;
                setEnabled(true);

            }

            /**
             * Performs the action
             */
            @Override
            public void performAction(ActionEvent e)
            {
                JFileChooser fileChooser = new JFileChooser();
                // The chooser starts in the folder that holds the current file. With no file it
                // starts in the user data directory, and getFile here may already pick up a typed
                // path that exists.
                fileChooser.setCurrentDirectory(getFile() != null
                        ? getFile().getParentFile()
                        : Application.getUserDataDirectory());
                fileChooser.setDialogTitle("Choose folder");
                fileChooser.setAcceptAllFileFilterUsed(false);
                // Clearing first means a cancelled dialog leaves no cached file. getFile then
                // falls back to the path text, which counts only if that path exists; for a
                // report file not yet created, performAction takes the path text itself.
                setFile(null);

                // Set in both branches below, so it is always assigned before the check for
                // APPROVE_OPTION.
                int result;
                if (isDirectory)
                {
                    fileChooser.setFileFilter(
                            new FileNameExtensionFilter("Directories", "  "));

                    fileChooser.setFileSelectionMode(
                            JFileChooser.DIRECTORIES_ONLY);
                    result = fileChooser.showOpenDialog(
                            Application.getApplication().getFrame());
                }
                else
                {
                    fileChooser
                            .setFileSelectionMode(JFileChooser.FILES_ONLY);
                    fileChooser.setFileFilter(new FileNameExtensionFilter(
                            "HTML File", "html", "htm"));

                    // A save dialog lets the user enter the name of a report file that does not
                    // exist yet.
                    result = fileChooser.showSaveDialog(
                            Application.getApplication().getFrame());
                }

                // On cancel or error, the cache stays null (cleared above) and pathField keeps its
                // old text.
                if (result == JFileChooser.APPROVE_OPTION)
                {
                    setFile(fileChooser.getSelectedFile());
                    String absolutePath = getFile().getAbsolutePath();
                    // The check ignores letter case and accepts ".html" and ".htm": "report" becomes
                    // "report.html", and "report.htm" stays as it is.
                    if (!isDirectory && !absolutePath.toLowerCase().endsWith(".html")
                            && !absolutePath.toLowerCase().endsWith(".htm"))
                    {
                        absolutePath = absolutePath.concat(".html");
                        setFile(new File(absolutePath));
                    }
                    // The field shows the final path, including any ".html" that was appended, so
                    // the text and the cache agree.
                    pathField.setText(absolutePath);
                }

            }
        }

        /**
         * Cached selection. Null means "not resolved yet", and getFile then tries pathField.
         */
        private File file = null;

        /**
         * The no-argument form always gives a directory chooser, as used by the four source rows.
         */
        public FileChooserPanel()
        {
            this(true); // true for directories
        }

        public FileChooserPanel(boolean isDirectory)
        {

            setLayout(new GridBagLayout());

            FileChooserAction fileChooserAction = new FileChooserAction(
                    isDirectory);

            int gridX = 0;
            GridBagConstraints gbc = new GridBagConstraints(gridX, 0, 1, 1,
                    0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0,
                    0);

            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.BOTH;
            pathField.setText(
                    getFile() != null ? getFile().getAbsolutePath() : "");
            // Sets the preferred width of pathField to 300 pixels; the weight of 1 above still
            // lets the field grow with the panel.
            Ui.setPreferredWidth(pathField, 300);
            add(pathField, gbc);
            gbc.gridx++;
            // GridBagLayout copies the constraints when a component is added, so changing gbc and
            // its insets now leaves the text field unchanged. The button column gets no extra
            // width and no gap on its right.
            gbc.weightx = 0;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets.right = 0;

            ToolBarButton fileChooserButton = new ToolBarButton(
                    fileChooserAction);
            fileChooserButton.setText(" ... ");
            fileChooserButton.setBorderPainted(true);
            add(fileChooserButton, gbc);
        }

        /**
         * Returns the file.
         *
         */
        private File getFile()
        {
            // Once a file is cached, it is returned whatever the text field says later. Only
            // setFile(null), which runs at the start of each chooser use, makes getFile read the
            // text again.
            if (file == null)
            {
                File f = new File(pathField.getText());
                if (f.exists())
                {
                    // a typed path is only used when it exists
                    file = f;
                }
            }
            return file;
        }

        /**
         * Accepts null, which clears the cache so that the next getFile falls back to pathField.
         */
        private void setFile(File file)
        {
            this.file = file;
        }

    }

    /**
     * Create new HtmlReportAction
     */
    public HtmlReportAction()
    {
        super(PresentationPlugin.getInstance(), "", 1);
        setEnabled(true);
        // Sets the label and the tooltip text that Swing shows for this action.
        putValue(NAME, "HTML Report");
        putValue(SHORT_DESCRIPTION, "HTML Report of Name and Description");
    }

    /**
     * Action triggered when the HTML report is to be exported
     *
     */
    @Override
    public void performAction(ActionEvent e)
    {
        // A new dialog is built on each call, so no paths carry over from an earlier export.
        ExportHTMLDialog dialog = new ExportHTMLDialog();

        Ui.centerInContainer(dialog,
                Application.getApplication().getFrame());
        // getButton is read right after setVisible returns. Any choice other than OK ends the
        // action without writing.
        dialog.setVisible(true);
        if (dialog.getButton() == OkCancelDialog.OK_BUTTON)
        {
            // A typed report path is used even when the file does not exist yet. Without any
            // path, a message is shown and nothing is written.
            File reportFile = dialog.reportFilePanel.getFile();
            // The raw text is needed because getFile returns null for a typed path that does not
            // exist yet.
            String reportPath = dialog.reportFilePanel.pathField.getText();
            if (reportFile == null && !reportPath.isEmpty())
            {
                reportFile = new File(reportPath);
                // Caching this matters because collectInformation and getRulesetData call
                // reportFilePanel.getFile() again. Without it, a new file's path would give null
                // there, and collectInformation would show "No Target File" and add no tables.
                dialog.reportFilePanel.setFile(reportFile);
            }
            if (reportFile == null)
            {
                JOptionPane.showMessageDialog(
                        Application.getApplication().getFrame(),
                        "No Target File Selected", "No Target File",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Builds all the tables in memory before the file is opened for writing.
            StringBuilder buffer = collectInformation(dialog);

            // writing to html
            try
            {
                // Writing the collected data into the html file
                try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(reportFile), StandardCharsets.UTF_8)))
                {
                    // Writes the whole page in one call: a UTF-8 meta tag, a title, a link to
                    // "stylesheet.css" resolved relative to the report's folder, a heading, and
                    // then the collected tables.
                    out.write(
                            "<html>\n" + "<head>\n"
                                    + "<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n"
                                    + "<title>Extract of the names and discriptions of SMC Resources</title>\n"
                                    + "<link title=\"Style\" type=\"text/css\" rel=\"stylesheet\" href=\"stylesheet.css\">\n"
                                    + "</head>\n"
                                    + "<body>\n <h1>Extract of the names and discriptions of SMC Resources</h1><br>"
                                    + buffer.toString() + "</body>\n</html>\n");
                }

                // The browser opens only after the whole page was written. On an IOException the
                // trace is printed, a message is shown and nothing is opened.
                BrowserLauncher.openURL(reportFile);
            }
            catch (IOException e1)
            {
                // The stack trace goes to standard error, and the user sees the exception message
                // in the dialog.
                e1.printStackTrace();
                JOptionPane.showMessageDialog(
                        Application.getApplication().getFrame(),
                        "Could not write or open the HTML report: " + e1.getMessage(),
                        "Export HTML", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // This is printed only when the report was written and opened.
            System.out.println("Writing extraction done");
        }
    }

    /**
     * Collect all the details for the selected resource and returns the resource table's string format
     *
     */
    private StringBuilder collectInformation(ExportHTMLDialog dialog)
    {
        // Stays empty when no report file resolves, and the caller then writes a page with only
        // the heading.
        StringBuilder buffer = new StringBuilder();
        // Tables are appended in the order roles, classifications, ITOs, rulesets, which differs
        // from the order of the dialog rows (roles, rulesets, classifications, ITOs).
        if (dialog.reportFilePanel.getFile() != null)
        {
            if (dialog.roleFolderPanel.getFile() != null)
            {
                buffer.append(getRoleData(dialog));
            }
            if (dialog.classificationFolderPanel.getFile() != null)
            {
                buffer.append(getClassificationData(dialog));
            }
            if (dialog.itoFolderPanel.getFile() != null)
            {
                buffer.append(getITOData(dialog));
            }

            if (dialog.rulesetFolderPanel.getFile() != null)
            {
                buffer.append(getRulesetData(dialog));
            }

        }
        else
            JOptionPane.showMessageDialog(
                    Application.getApplication().getFrame(),
                    "No Target File Selected", "No Target File",
                    JOptionPane.ERROR_MESSAGE);

        return buffer;
    }

    /**
     * Returns the string format of the exported input rulsets
     *
     */
    private StringBuilder getRulesetData(ExportHTMLDialog dialog)
    {
        // The returned buffer is empty when the walk throws, for example because a listing is
        // null.
        StringBuilder buffer = new StringBuilder();
        // The result is appended only after the whole folder walk returns. A .cset file that
        // cannot be read as a ruleset is skipped on its own.
        try
        {
            // A null childPath marks the top level, so the walk creates no subfolder for the
            // starting folder itself.
            buffer.append(exportRulesetData(dialog.rulesetFolderPanel.getFile(),
                    dialog.reportFilePanel.getFile(), null));
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        return buffer;
    }

    /**
     * Export the nested rulesets
     *
     */
    private StringBuilder exportRulesetData(File ruleSetsFolder,
            File targetFolder, String childPath)
    {
        StringBuilder buffer = new StringBuilder();
        // Arrays.sort orders entries by File.compareTo, that is by pathname, so files and
        // subfolders are handled in name order.
        File[] files = ruleSetsFolder.listFiles();
        Arrays.sort(files);
        // At each nested level, a directory named after the subfolder is made under targetFolder.
        // The result of mkdir is not checked, and targetFolder is otherwise only passed down.
        if (childPath != null)
        {
            targetFolder = new File(targetFolder, childPath);
            targetFolder.mkdir();
        }
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];
            String fileName = file.getName();

            if (file.isDirectory())
            {
                // Depth-first recursion. A subfolder's tables are spliced in at that folder's
                // sorted position among its siblings.
                buffer.append(exportRulesetData(file, targetFolder, fileName));
            }
            else if (fileName.toLowerCase().endsWith(".cset"))
            {
                try
                {
                    // A model that is not a ConstraintModel fails the cast with
                    // ClassCastException. The catch below handles it, and only that file is
                    // skipped.
                    ConstraintModel model = (ConstraintModel) Model.openModel(file,
                            false);
                    buffer.append(exportRuleSetData(model));
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Export the ruleset
     *
     */
    private StringBuilder exportRuleSetData(ConstraintModel model)
    {
        // Each ruleset gets its own table: a header row, a name and description row, task rows,
        // then rule rows and nested models.
        StringBuilder buffer = new StringBuilder();

        // table start and header row
        buffer.append(openHTMLTable()
                + "<tr><th>Ruleset Name </th><th>Ruleset Description </th></tr>");
        // The file name is shown in brackets under the ruleset name when the model has one. For
        // example, "Basic" from basic.cset becomes "Basic <br>( basic.cset ) ".
        String fileName = model.getFileName();
        buffer.append(conv2TblRow(
                conv2TblData(model.getLocalizedDescriptiveName().getValue()
                        + (fileName == null ? ""
                                : " <br>( " + fileName + " ) "))
                        + conv2TblData(model.getLocalizedDescription().getValue())));

        // exporting the constraint model plugin tasks
        List<PluginTask> pluginTasks = model.getPluginTasks();
        // Task rows follow the ruleset's own row directly, before any rule rows.
        buffer.append(exportPluginTasks(pluginTasks));

        // Going through nested ConstraintModels and exporting the constraints of the constraintModel
        Enumeration<Entity> entities = model.getEntities(Entity.class, null,
                false);

        // A nested ConstraintModel writes its whole table into the middle of this one's rows, and
        // this table is closed only after the loop.
        while (entities.hasMoreElements())
        {
            Entity ent = entities.nextElement();
            if (ent instanceof ConstraintModel)
            {
                ConstraintModel curModel = (ConstraintModel) ent;
                buffer.append(exportRuleSetData(curModel));
            }
            else if (ent instanceof Constraint)
            {
                Constraint constraint = (Constraint) ent;
                // A rule row has an empty first cell. The second cell holds the rule's name and
                // explanation, and a null localized value shows as blanks.
                buffer.append(conv2TblRow(
                        conv2TblData("  ")
                                + conv2TblData("<br><b>Rule Name : </b>"
                                        + (constraint
                                                .getLocalizedName() != null
                                                        ? constraint
                                                                .getLocalizedName()
                                                                .getValue()
                                                        : "  ")
                                        + "<br><b>Rule Description : </b>"
                                        + (constraint
                                                .getLocalizedExplanation() != null
                                                        ? constraint
                                                                .getLocalizedExplanation()
                                                                .getValue()
                                                        : "   "))));
            }
        }
        buffer.append(closeHTMLTable());
        return buffer;
    }

    /**
     * Returns a html tag to mean the start of a table (with a width% of 100 of the page)
     *
     */
    private String openHTMLTable()
    {
        // The colgroup gives the first column (names) 25% of the table width.
        return "<table border=\"1\" width = \"100%\"> <colgroup span=\"1\" width=\"25%\"></colgroup>";
    }

    /**
     * Returns the string format of Ruleset or ITO plugin tasks
     *
     */
    private Object exportPluginTasks(List<PluginTask> pluginTasks)
    {
        // append(Object) at the call sites uses toString, so the Object return type still adds the
        // row markup.
        StringBuilder buffer = new StringBuilder();
        for (PluginTask pluginTask : pluginTasks)
        {
            // Each task row has an empty first cell, so the task sits under the description
            // column.
            buffer.append(conv2TblRow(conv2TblData("    ")
                    + conv2TblData("<br><b> Task Name : </b>"
                            + pluginTask.getName()
                            + "<br> <b>Task Description : </b>"
                            + pluginTask.getDescription())));
        }
        return buffer;
    }

    /**
     * Returns the string format of the exported ITO
     *
     */
    private Object getITOData(ExportHTMLDialog dialog)
    {
        StringBuilder buffer = new StringBuilder();
        // listFiles gives null when the folder cannot be listed, and the empty array below then
        // gives a table with just the header row.
        File[] itoFiles = dialog.itoFolderPanel.getFile()
                .listFiles(ItoPlugin.ITO_FILE_FILTER);
        if (itoFiles == null)
            itoFiles = new File[0];

        // The filter's result may include directories, which ItoSettings could not open.
        ArrayList<File> cleaned = removeDirectories(itoFiles);
        itoFiles = cleaned.toArray(new File[cleaned.size()]);

        try
        {
            Arrays.sort(itoFiles);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        buffer.append(openHTMLTable()
                + "<tr><th>ITO Name </th><th>ITO Description </th></tr>");
        for (File f : itoFiles)
        {
            if (f != null)
            {
                try
                {
                    // A file that fails to open or cast is printed and skipped, and the table goes
                    // on with the next file.
                    ItoSettings ito = (ItoSettings) ItoSettings.openModel(f,
                            false);
                    buffer.append(conv2TblRow(conv2TblData(ito.getName())
                            + conv2TblData(ito.getDescription())));

                    // export of the ITO model plugin tasks
                    List<PluginTask> pluginTasks = ito.getPluginTasks();
                    buffer.append(exportPluginTasks(pluginTasks));

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        buffer.append(closeHTMLTable());
        return buffer;
    }

    /**
     * Returns the string format of the exported classification
     *
     */
    private StringBuilder getClassificationData(ExportHTMLDialog dialog)
    {
        StringBuilder buffer = new StringBuilder();
        File[] classificationFiles = dialog.classificationFolderPanel.getFile()
                .listFiles(ClassificationPlugin.CLASSIFICATION_FILTER);
        if (classificationFiles == null)
            classificationFiles = new File[0];

        // The target array has the original length, so when directories were removed its trailing
        // slots stay null. This is why the loop checks file != null.
        classificationFiles = removeDirectories(classificationFiles)
                .toArray(new File[classificationFiles.length]);

        buffer.append(openHTMLTable()
                + "<tr><th>Classification Name </th><th>Classification Description </th></tr>");
        for (File file : classificationFiles)
        {
            if (file != null)
            {
                // This call has no catch here, so a failure propagates out of collectInformation
                // and performAction, and the report is not written.
                Classification classification = Classification
                        .openClassification(file);
                buffer.append(conv2TblRow(
                        conv2TblData(classification.getName())
                                + conv2TblData(classification.getDescription())));
            }
        }
        buffer.append(closeHTMLTable());
        return buffer;
    }

    /**
     * Returns a row's string format of table's row coloumn
     *
     */
    private String conv2TblRow(String content)
    {
        return "<tr>" + content + "</tr>";
    }

    /**
     * Returns the given files without the directories
     *
     * @param files
     * @return file Arraylist
     */
    private ArrayList<File> removeDirectories(File[] files)
    {
        // Keeps the input order, so sorted input stays sorted.
        ArrayList<File> result = new ArrayList<File>();
        for (File file : files)
        {
            if (!file.isDirectory())
            {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Returns the string format of the exported roles
     *
     */
    private Object getRoleData(ExportHTMLDialog dialog)
    {
        StringBuilder buffer = new StringBuilder();
        RolePlugin curPlugin = RolePlugin.getInstance();
        ArrayList<File> rolefiles = curPlugin
                .filterRoleFiles(dialog.roleFolderPanel.getFile().listFiles());

        // Round-trips through an array because removeDirectories takes a File array.
        rolefiles = removeDirectories(
                rolefiles.toArray(new File[rolefiles.size()]));
        buffer.append(openHTMLTable()
                + "<tr><th>Role Name </th><th>Role Description </th></tr>");

        for (File file : rolefiles)
        {
            if (file != null)
            {
                // Each file is wrapped as a resource of type Role before Role.openRole reads it.
                ResourceFile roleResource = new ResourceFile(file,
                        ResourceType.Role.name());
                Role role = Role.openRole(roleResource, false);
                buffer.append(conv2TblRow(conv2TblData(role.getName())
                        + conv2TblData(role.getDesription())));
            }
        }
        buffer.append(closeHTMLTable());
        return buffer;
    }

    /**
     * Returns the end of a table string format
     *
     */
    private String closeHTMLTable()
    {
        // The line break keeps consecutive tables visually apart.
        return "</table><br>";
    }

    /**
     * Returns a cell data in html format
     *
     */
    private String conv2TblData(String content)
    {
        return "<td>" + content + "</td>";
    }

    /**
     * The action does not react to plugin state changes.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
    }

}
