/*
 * A modal dialog that shows a rule set's HTML description under the set's name, with a checkbox
 * for not showing it again. The show-description flag is cleared only when OK is pressed with the
 * box ticked; cancel, or OK without the tick, leaves it unchanged. The description panel and the
 * checkbox are built in the constructor and then placed by getCustomComponent, the panel in the
 * centre and the box below it.
 */
package com.renlerex.saf.plugins.checkingplugin.ui;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Dialog for showing the checking rule description
 * and possibly disabling the showing of it again.
 */
public class DescriptionPopupDialog
    extends OkCancelDialog
{
    private final ConstraintModel cset;
    private final JCheckBox showDialogCheckBox;
    private final HtmlEditorPanel htmlEditorPanel;

    private static final long serialVersionUID = 1L;

    public DescriptionPopupDialog(ConstraintModel cset)
    {
        super(cset.getName());
        setModal(true);
        this.cset = cset;
        String checkBoxName =
            CheckingPlugin.getInstance().getResources().getString(
                "DescriptionPopupDialog.DONT_SHOW");
        showDialogCheckBox = new JCheckBox(checkBoxName);
        htmlEditorPanel = new HtmlEditorPanel(false);
        htmlEditorPanel.setText(cset.getDescription());
        // A preferred size of 450 by 200 sets the description area's starting size in the dialog's
        // layout.
        htmlEditorPanel.setPreferredSize(new Dimension(450, 200));
        initialize();
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(htmlEditorPanel, BorderLayout.CENTER);
        panel.add(showDialogCheckBox, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected void okPressed()
    {
        // Only a ticked box changes the model, and this dialog never sets the flag back to true.
        if (showDialogCheckBox.isSelected()) {
            cset.setShowDescription(false);
        }
        // The superclass's OK handling runs after the model has been updated.
        super.okPressed();
    }
}
