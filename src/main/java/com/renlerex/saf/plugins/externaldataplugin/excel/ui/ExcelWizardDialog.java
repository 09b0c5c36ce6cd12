package com.renlerex.saf.plugins.externaldataplugin.excel.ui;

import com.renlerex.sae.greenox.DefaultTableParameterModel;
import com.renlerex.saf.plugins.externaldataplugin.ExternalDataPlugin;
import com.renlerex.saf.plugins.externaldataplugin.excel.ExcelDataSource;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Modal dialog which firstly asks a proper sheet from the user, then
 * shows the contents of the selected sheet and asks the user to
 * associate columns with the columns present in Renlerex Office and
 * to select the rows to be used. The outcome of the wizard is an
 * instance of {@link ExcelDataSource} which may later be used to
 * import Excel data to Renlerex Office.
 * 
 */
public class ExcelWizardDialog extends JDialog
    implements ActionListener {

    /**
     * Generated serial version id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Constant indicating the wizard was canceled. The dialog information is
     * lost.
     */
    public static final int WIZARD_RESULT_CANCEL  = 0;
    /**
     * Finishing the wizard cause the data source parameter model to be modified according
     * to the user's input.
     */
    public static final int WIZARD_RESULT_FINISH  = 1;
    // //////////////////////////////////////////////////////////////////////
    // Attributes.
    // //////////////////////////////////////////////////////////////////////
    // List of phases to be carried out
    private ArrayList phases;
    /**
     * First phase of the wizard if the workbook has multiple sheets.
     */
    private static final String SELECT_SHEET_PHASE_INSTRUCTIONS =
        ExternalDataPlugin.getInstance().getResources().
        getString("ExcelWizardDialog.SELECT_SHEET_PHASE_INSTRUCTIONS");
    /**
     * Phase of the wizard.
     */
    private static final String MAP_COLUMNS_PHASE_INSTRUCTIONS =
        ExternalDataPlugin.getInstance().getResources().
        getString("ExcelWizardDialog.MAP_COLUMNS_PHASE_INSTRUCTIONS");
    /**
     * Phase of the wizard.
     */
    private static final String SELECT_ROWS_PHASE_INSTRUCTIONS =
        ExternalDataPlugin.getInstance().getResources().
        getString("ExcelWizardDialog.SELECT_ROWS_PHASE_INSTRUCTIONS");
    // Visual components.
    private GridBagLayout gridBagLayout;
    private JLabel instructionLabel;
    private JButton cancelbutton;
    private JButton backButton;
    private JButton nextButton;
    private JButton finishButton;
    private ExcelDataPanel dataPanel;
    private ExcelDataSource dSource;
    private Workbook workbook;
    // Index of the current phase.
    private int currentPhase;
    // Result of the wizard, one of the WIZARD_RESULT_ constants.
    private int wizardResult;
    // //////////////////////////////////////////////////////////////////////
    // Constructor.
    // //////////////////////////////////////////////////////////////////////
    /**
     * Constructor builds initializes a modal wizard dialog.
     */
    public ExcelWizardDialog(final Window owner,
                             final ExcelDataSource dataSource,
                             final Workbook workbook) {
        // APPLICATION_MODAL makes setVisible(true) in runWizard block until the dialog is
        // disposed, so wizardResult is read only after finish or cancel has run.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        gridBagLayout = new GridBagLayout();
        instructionLabel = new JLabel();
        cancelbutton = new JButton();
        backButton = new JButton();
        nextButton = new JButton();
        finishButton = new JButton();
        currentPhase = 0;
        phases = new ArrayList();
        // Starts as cancel, so any path that never reaches finish() reports WIZARD_RESULT_CANCEL.
        wizardResult = WIZARD_RESULT_CANCEL;
        dSource = dataSource;
        this.workbook = workbook;
        // Setup exceptions are only printed; the constructor still returns a dialog and the result
        // stays at cancel.
        try {
            jbInit();
            // Show the dialog relative to the top (parent) panel.
            final Point ownerLoc = owner.getLocation();
            // Places the dialog 50 pixels right of and below the owner's top-left corner, e.g.
            // owner at (100, 200) gives (150, 250).
            ownerLoc.translate(50, 50);
            setTitle(ExternalDataPlugin.getInstance().getResources().
                     getString("ExcelWizardDialog.EXCEL_DATA_IMPORT_WIZARD"));
            setSize(800, 600);
            setLocation(ownerLoc);
            // window closing does not close it but acts like pressing cancel button
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });
            // The sheet phase exists only for workbooks with more than one sheet, so there are two
            // or three phases and index 0 means sheet selection in one case and column mapping in
            // the other.
            if (dataPanel.getSheetCount() > 1) {
                phases.add(SELECT_SHEET_PHASE_INSTRUCTIONS);
            }
            phases.add(MAP_COLUMNS_PHASE_INSTRUCTIONS);
            phases.add(SELECT_ROWS_PHASE_INSTRUCTIONS);
            // Must run after the phases are added, since it reads phases.get(currentPhase).
            updatePhase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    // //////////////////////////////////////////////////////////////////////
    // Private methods.
    // //////////////////////////////////////////////////////////////////////

    private void jbInit() throws Exception {
        // The data panel is created here because the constructor asks it for the sheet count right
        // after jbInit returns.
        dataPanel = new ExcelDataPanel(dSource, workbook);
        instructionLabel.setFont(instructionLabel.getFont().deriveFont(Font.BOLD));
        cancelbutton.setText(ExternalDataPlugin.getInstance().getResources().
            getString("ExcelWizardDialog.CANCEL"));
        backButton.setText(ExternalDataPlugin.getInstance().getResources().
            getString("ExcelWizardDialog.BACK"));
        nextButton.setText(ExternalDataPlugin.getInstance().getResources().
            getString("ExcelWizardDialog.NEXT"));
        finishButton.setText(ExternalDataPlugin.getInstance().getResources().
            getString("ExcelWizardDialog.FINISH"));
        cancelbutton.addActionListener(this);
        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        finishButton.addActionListener(this);
        getContentPane().setLayout(gridBagLayout);
        // Label spans row 0. The data panel takes all vertical weight in row 1. Cancel carries the
        // only horizontal weight and anchors northeast, so the four buttons gather at the right of
        // row 2.
        getContentPane().add(instructionLabel,
                                       new GridBagConstraints(0, 0, 5, 1, 1.0, 0.0,
                                                              GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(10, 10, 0, 10),
                                                              0, 0));
        getContentPane().add(dataPanel,
                                       new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0,
                                                              GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.BOTH,
                                                              new Insets(10, 10, 0, 10),
                                                              0, 0));
        getContentPane().add(cancelbutton,
                                       new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                                                              GridBagConstraints.NORTHEAST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(10, 10, 10, 0),
                                                              0, 0));
        getContentPane().add(backButton,
                                       new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(10, 10, 10, 0),
                                                              0, 0));
        getContentPane().add(nextButton,
                                       new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(10, 10, 10, 0),
                                                              0, 0));
        getContentPane().add(finishButton,
                                       new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
                                                              GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.NONE,
                                                              new Insets(10, 10, 10, 10),
                                                              0, 0));
    }

    /**
     * Performs action depending on the source of the event. Cancels the
     * dialog in case the cancel button has been clicked.
     * @param e action event containing the side effects of an action.
     */
    public void actionPerformed(ActionEvent e) {
        // One listener serves all four buttons, so the source is matched by identity.
        final Object source = e.getSource();
        if (source == cancelbutton) {
            cancel();
        } else if (source == finishButton) {
            finish();
        } else if (source == backButton) {
            // No bounds check here; updatePhase disables Back on the first phase, which keeps
            // currentPhase at 0 or above.
            currentPhase--;
            updatePhase();
        } else if (source == nextButton) {
            // Next is disabled on the last phase, which keeps currentPhase below phases.size().
            currentPhase++;
            updatePhase();
        }
    }

    // Called on finish button action
    private void finish() {
        // Rows and sheet are stored on the data source before convert, because convert reads the
        // rows back from that same data source.
        SheetTableModel sheetTableModel = dataPanel.getSelectedSheetTableModel();
        dSource.setRows(dataPanel.getSelectedRows());
        dSource.setSheet(dataPanel.getSelectedSheetIndex());
        DefaultTableParameterModel tableParameterModel =
            sheetTableModel.convert(dSource);
        dSource.setTableModel(tableParameterModel);
        // The result is set before dispose so runWizard sees it once setVisible returns.
        wizardResult = WIZARD_RESULT_FINISH;
        dispose();
    }

    // Called on cancel button action
    private void cancel() {
        wizardResult = WIZARD_RESULT_CANCEL;
        dispose();
    }

    // Updates the phase by modifying the content of instruction label and enabling
    //  the navigation buttons accordingly.
    private void updatePhase() {
        // Produces text such as "2 / 3 " followed by the phase instructions for the second of
        // three phases.
        instructionLabel.setText(
            (currentPhase + 1) + " / " + phases.size() +
            " " + (String) phases.get(currentPhase));
        backButton.setEnabled(currentPhase != 0);
        // Next and Finish are mutually exclusive: Finish is enabled only on the last phase.
        nextButton.setEnabled(currentPhase != phases.size() - 1);
        finishButton.setEnabled(currentPhase == phases.size() - 1);
    }

    /**
     * Starts the wizard. Method call blocks until wizard is finished.
     * @return {@link #WIZARD_RESULT_FINISH} if the wizard was finished successfully,
     *         {@link #WIZARD_RESULT_CANCEL} otherwise.
     */
    public int runWizard() {
        // Setup did not complete, so the dialog is not shown and the result stays at cancel.
        if (phases.isEmpty()) {
            return wizardResult;
        }
        // Blocks here because the dialog is modal; returns after finish() or cancel() disposes it.
        setVisible(true);
        return wizardResult;
    }

}
