/*
 * Provides a page setup dialog, and an action that opens it, for editing the orientation, paper
 * size and four margins held in a ReportingSettings object. The action builds a fresh dialog each
 * time, centres it over its parent container and shows it. The dialog's builder methods seed each
 * widget from the settings and keep references to them in fields. okPressed later reads those
 * fields back and writes every value into the same settings object, so nothing is written unless
 * OK is pressed.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.checkingplugin.ReportingSettings;
import com.renlerex.saf.plugins.unitsettingplugin.UnitSettingPlugin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog to set portrait/landscape, margins, and paper size of the page to be printed. User can
 * also adjust the space between page's borders and rendered output with margins.
 */
public class PageSetupDialog extends OkCancelDialog
{
    /**
     * Action that opens the page setup dialog for the settings object it was created with; it is
     * enabled from construction.
     */
    public static class PageSetupAction extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;
        private final Container parent;
        private final ReportingSettings settings;

        public PageSetupAction(Container parent, ReportingSettings settings)
        {
            super("ReportDialog.PageSetupAction", Application.getResources(), 1);
            this.parent = parent;
            this.settings = settings;
            this.setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent event)
        {
            // A new dialog per call means every opening re-reads the current settings instead of
            // showing stale widget state.
            PageSetupDialog dlg = new PageSetupDialog(settings);
            Ui.centerInContainer(dlg, parent);
            dlg.setVisible(true);
        }
    }

    private static final long serialVersionUID = 1L;
    /**
     * Widget references are filled in by the panel builders and read by okPressed; they stay null
     * until those builders have run.
     */
    private JRadioButton landscapeRadioButton = null;
    private JRadioButton portraitRadioButton = null;
    private JComboBox pageSizeComboBox = null;
    private JFormattedTextField topMarginTextField = null;
    private JFormattedTextField bottomMarginTextField = null;
    private JFormattedTextField leftMarginTextField = null;
    private JFormattedTextField rightMarginTextField = null;

    /**
     * The caller's settings object is read when the widgets are seeded and changed in place by
     * okPressed, so the caller sees the edits without any return value.
     */
    private final ReportingSettings reportingSettings;

    public PageSetupDialog(ReportingSettings reportingSettings)
    {
        super(Application.getApplication().getFrame(), Application.getResources().getString(
            "PageSetupDialog.TITLE"));

        this.reportingSettings = reportingSettings;

        this.setResizable(false);

        initialize();
    }

    @Override
    protected JComponent getCustomComponent()
    {
        ResourceBundle res = Application.getResources();
        JPanel panel = new JPanel(new GridBagLayout());

        String text;
        text = res.getString("PageSetupDialog.Page");
        // The top-left cell (column 0, row 0) holds the orientation panel; the same constraints
        // object is changed for each following cell.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0);

        panel.add(createOrientationPanel(), gbc);

        // Row 1 of column 0 takes the paper size panel, with a 5-pixel top gap separating it from
        // the orientation panel above.
        gbc.gridy++;
        gbc.insets = new java.awt.Insets(5, 0, 0, 0);
        text = res.getString("PageSetupDialog.Size");
        JPanel pageSizePanel = new JPanel(new BorderLayout());
        pageSizePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
            .createTitledBorder(text), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // The combo lists every page size constant and preselects the one currently stored.
        pageSizeComboBox = new JComboBox(ReportingSettings.PageSizeEnumeration.ALL);
        pageSizeComboBox.setSelectedItem(reportingSettings.getPageSize());
        pageSizePanel.add(pageSizeComboBox, BorderLayout.CENTER);
        panel.add(pageSizePanel, gbc);

        // The margins panel moves to column 1, back at row 0, and spans both rows with a 5-pixel
        // left gap, so with BOTH fill it stretches to the height of the two panels stacked on the
        // left.
        gbc.gridx++;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.insets = new java.awt.Insets(0, 5, 0, 0);

        panel.add(createMarginsPanel(), gbc);

        return panel;
    }

    @Override
    protected void okPressed()
    {
        // After the superclass handling, every widget value is copied into the settings; this is
        // the only place the dialog writes them.
        super.okPressed();

        // The button group keeps exactly one button selected, so landscape is simply the case
        // where portrait is not.
        reportingSettings.setPortrait(portraitRadioButton.isSelected());
        reportingSettings.setPageSize((ReportingSettings.PageSizeEnumeration)pageSizeComboBox.getSelectedItem());
        // Argument order is left, right, top, bottom, unlike the top, bottom, left, right order of
        // the fields on screen; casting to Number rather than Double accepts whichever numeric
        // type the length format commits.
        reportingSettings.setMargins(((Number)leftMarginTextField.getValue()).floatValue(),
            ((Number)rightMarginTextField.getValue()).floatValue(),
            ((Number)topMarginTextField.getValue()).floatValue(),
            ((Number)bottomMarginTextField.getValue()).floatValue());
    }

    private JPanel createOrientationPanel()
    {
        ResourceBundle res = Application.getResources();

        String text = res.getString("PageSetupDialog.Orientation");
        JPanel panel = new JPanel(new GridLayout(2, 1));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(text),
            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        text = res.getString("PageSetupDialog.Portrait");
        portraitRadioButton = new JRadioButton(text);
        portraitRadioButton.setSelected(reportingSettings.isPortrait());

        panel.add(portraitRadioButton);

        text = res.getString("PageSetupDialog.Landscape");
        landscapeRadioButton = new JRadioButton(text);
        landscapeRadioButton.setSelected(!reportingSettings.isPortrait());

        panel.add(landscapeRadioButton);

        // Grouping makes the buttons mutually exclusive, which okPressed relies on when it reads
        // only the portrait button.
        ButtonGroup orientationGroup = new ButtonGroup();
        orientationGroup.add(portraitRadioButton);
        orientationGroup.add(landscapeRadioButton);

        return panel;
    }

    private JPanel createMarginsPanel()
    {
        ResourceBundle res = Application.getResources();
        String text = res.getString("PageSetupDialog.Margins");
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(text));

        // Labels go in column 0 and fields in column 1, one margin per row, each cell padded by 5
        // pixels; after each field the row advances and the column resets to 0.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new java.awt.Insets(5, 5, 5, 5), 0, 0);
        text = res.getString("PageSetupDialog.Top");
        panel.add(new JLabel(text), gbc);
        gbc.gridx = 1;
        // Each margin field parses and formats through the length format from UnitSettingPlugin
        // and starts with the stored margin boxed as a Double.
        topMarginTextField = new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
        topMarginTextField.setColumns(10);
        topMarginTextField.setValue(new Double(reportingSettings.getMarginTop()));
        panel.add(topMarginTextField, gbc);
        gbc.gridy++;
        gbc.gridx = 0;

        text = res.getString("PageSetupDialog.Bottom");
        panel.add(new JLabel(text), gbc);
        gbc.gridx = 1;
        bottomMarginTextField = new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
        bottomMarginTextField.setValue(new Double(reportingSettings.getMarginBottom()));
        panel.add(bottomMarginTextField, gbc);
        gbc.gridy++;
        gbc.gridx = 0;

        text = res.getString("PageSetupDialog.Left");
        panel.add(new JLabel(text), gbc);
        gbc.gridx = 1;
        leftMarginTextField = new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
        leftMarginTextField.setValue(new Double(reportingSettings.getMarginLeft()));
        panel.add(leftMarginTextField, gbc);
        gbc.gridy++;
        gbc.gridx = 0;

        text = res.getString("PageSetupDialog.Right");
        panel.add(new JLabel(text), gbc);
        gbc.gridx = 1;
        rightMarginTextField = new JFormattedTextField(UnitSettingPlugin.getInstance().getLengthFormat());
        rightMarginTextField.setValue(new Double(reportingSettings.getMarginRight()));
        panel.add(rightMarginTextField, gbc);
        gbc.gridy++;
        gbc.gridx = 0;

        return panel;
    }
}
