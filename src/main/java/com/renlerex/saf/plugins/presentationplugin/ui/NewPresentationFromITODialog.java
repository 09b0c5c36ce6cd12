/*
 * Builds an OK/Cancel dialog that gathers the options for making a presentation from an
 * ItoSettings table and returns them as a PresentationFromItoParameters. The constructor counts
 * the rows and the relation slide count, fills the title and description combos with the table's
 * columns, and creates the checkboxes and warning label before calling initialize().
 * getCustomComponent then lays these out in three titled panels above the warning label. The radio
 * buttons exist only after createTopPanel has run, so getParameters must be called after the
 * dialog content is built. The warning label shows a slide count only when it exceeds 100, and
 * toggling the relation checkbox switches which count it shows.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.batchplugin.tasks.PresentationFromITOTask;
import com.renlerex.saf.plugins.batchplugin.tasks.PresentationFromItoParameters;
import com.renlerex.saf.plugins.itoplugin.data.CustomColorColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoColumn;
import com.renlerex.saf.plugins.itoplugin.data.ItoRow;
import com.renlerex.saf.plugins.itoplugin.data.ItoSettings;
import com.renlerex.saf.plugins.itoplugin.data.RelationColumn;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;

public class NewPresentationFromITODialog extends OkCancelDialog
{
    /**
     * Shared plugin instance used for localized strings and resources.
     */
    private static final PresentationPlugin plugin = PresentationPlugin.getInstance();

    /**
     * The table the presentation is built from; it is handed unchanged to the parameters in
     * getParameters.
     */
    private final ItoSettings ito;

    private JRadioButton eachRow;
    private JRadioButton incPrevRow;
    private JCheckBox linkComps;
    private JCheckBox linkCompRelations;
    private JCheckBox autoZoom;

    private JComboBox titleCombo;

    private JComboBox descCombo;

    private JLabel warningLabel;

    private final ArrayList<RelationColumn> relationColumns;

    /**
     * Slide count when each row gets its own slide; it also drives the 1000-row limit in the
     * relation checkbox listener.
     */
    private final int itoRows;

    /**
     * Slide count used while relation linking is on, computed once by getRelationSlideCount.
     */
    private final int relationGroups;

    private final String warningMsg;

    /**
     * Kept so setWarningLabel can put the icon back after clearing it.
     */
    private final ImageIcon warningIcon;

    public NewPresentationFromITODialog(ItoSettings ito, String itoName)
    {
        super(plugin.getString("NewPresentationFromITODialog.TITLE", itoName));

        this.ito = ito;
        itoRows = ito.getRows().length;
        relationColumns = PresentationFromITOTask.getRelationColumns(ito);
        relationGroups = getRelationSlideCount(ito, relationColumns);
        // Uses the relation count when relation columns exist and the row count otherwise; the
        // label text is replaced by setWarningLabel at the end of the constructor.
        warningMsg = plugin.getString(
                "NewPresentationFromITODialog.StatusMsg",
                relationColumns.size() > 0 ? Integer.valueOf(getRelationSlideCount(ito, relationColumns)) : Integer
                        .valueOf(itoRows));
        warningLabel = new JLabel(warningMsg);
        warningIcon = new ImageIcon(PresentationPluginPanel.class.getResource(PresentationPlugin
                .getInstance().getResources().getString("NewPresentationFromITODialog.StatusIcon")));
        warningLabel.setIcon(warningIcon);

        ArrayList<ItoColumn> columns = new ArrayList<ItoColumn>(ito.getColumns());

        // The cast holds because prepareColList returns the same ArrayList it was given.
        columns = (ArrayList<ItoColumn>)prepareColList(columns);

        titleCombo = new JComboBox(columns.toArray());
        // Index 0 is the null "no column" entry, so index 1 picks the first real column. When no
        // column other than a CustomColorColumn exists, the list holds only null and stays on it.
        if (columns.size() > 1)
        {
            titleCombo.setSelectedIndex(1);
        }
        // Unlike the title combo, this one stays on index 0, so no description column is chosen by
        // default.
        descCombo = new JComboBox(columns.toArray());

        titleCombo.setPreferredSize(new Dimension(300, titleCombo.getPreferredSize().height));
        descCombo.setPreferredSize(new Dimension(300, descCombo.getPreferredSize().height));

        linkComps = new JCheckBox(plugin.getString("NewPresentationFromITODialog.linkComps"));
        autoZoom = new JCheckBox(plugin.getString("NewPresentationFromITODialog.autoZoom"));
        // The relation checkbox is created only when relation columns exist; otherwise it stays
        // null, and later code checks for null or for an empty relationColumns before touching it.
        if (PresentationFromITOTask.getRelationColumns(ito).size() > 0)
        {
            linkCompRelations = new JCheckBox(plugin.getString("NewPresentationFromITODialog.linkCompRels"));
            linkCompRelations.setSelected(true);
            linkCompRelations.addItemListener(new ItemListener()
            {

                @Override
                public void itemStateChanged(ItemEvent event)
                {
                    if (event.getStateChange() == ItemEvent.SELECTED)
                    {
                        setWarningLabel(relationGroups);

                    }
                    else if (event.getStateChange() == ItemEvent.DESELECTED)
                    {
                        // Turning relation linking off means one slide per row. With 1200 rows,
                        // for example, the user is told and the box is re-ticked, which fires a
                        // SELECTED event that restores the relation count on the label.
                        if (itoRows < 1000)
                        {
                            setWarningLabel(itoRows);
                        }
                        else
                        {
                            JOptionPane
                                    .showMessageDialog(
                                            descCombo,
                                            plugin.getString("NewPresentationAction.CancelMsg", Integer.valueOf(itoRows)),
                                            plugin.getString("NewPresentationFromITODialog.TITLE", ito.getDisplayName()),
                                            JOptionPane.INFORMATION_MESSAGE);
                            linkCompRelations.setSelected(true);
                        }
                    }
                }
            });
        }

        // linkComps, autoZoom, warningLabel and the combos are all created above, because
        // getCustomComponent and its panels add them without creating them.
        initialize();

        if (linkCompRelations != null && linkCompRelations.isSelected())
        {
            setWarningLabel(relationGroups);
        }
        else
        {
            setWarningLabel(itoRows);
        }

        getOkButton().setText(plugin.getString("NewPresentationFromITODialog.Create"));
    }

    /**
     * Removes every CustomColorColumn and puts a null at the front as the "no column" choice. The
     * iterator's remove is used because removing through the list inside the loop would throw
     * ConcurrentModificationException.
     */
    private Collection< ? extends ItoColumn> prepareColList(ArrayList<ItoColumn> columns)
    {
        Iterator<ItoColumn> iterator = columns.iterator();
        while (iterator.hasNext())
        {
            ItoColumn itoCol = iterator.next();
            if (itoCol instanceof CustomColorColumn)
            {
                iterator.remove();
            }
        }
        columns.add(0, null);

        return columns;
    }

    /**
     * Sets the warning label if the amount of slides is over 100
     * 
     * @param slideCount amount of slides
     */
    private void setWarningLabel(int slideCount)
    {
        // For example, 150 slides shows the message and icon, while 100 or fewer clears both.
        if (slideCount > 100)
        {
            warningLabel
                    .setText(plugin.getString("NewPresentationFromITODialog.StatusMsg", Integer.valueOf(slideCount)));
            warningLabel.setIcon(warningIcon);
        }
        else
        {
            // A single space is used instead of empty text, together with removing the icon.
            warningLabel.setText(" ");
            warningLabel.setIcon(null);
        }
    }

    /**
     * Returns the number of rows whose relation columns have no value
     */
    public static int getRelationSlideCount(ItoSettings ito, ArrayList<RelationColumn> relationColumns)
    {
        int relationSlideCount = 0;
        for (ItoRow issueToModify : ito.getRows())
        {
            if (!PresentationFromITOTask.relationColumnsHaveValue(issueToModify, relationColumns))
            {
                relationSlideCount++;
            }
        }

        return relationSlideCount;
    }

    @Override
    protected JComponent getCustomComponent()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        // One column, four rows, each stretched horizontally with 5-pixel insets: top, middle and
        // bottom panels, then the warning label.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
        panel.add(createTopPanel(), gbc);
        gbc.gridy++;
        panel.add(createMiddlePanel(), gbc);
        gbc.gridy++;
        panel.add(createBottomPanel(), gbc);
        gbc.gridy++;
        panel.add(warningLabel, gbc);
        return panel;
    }

    private Component createTopPanel()
    {
        JPanel top = new JPanel(new GridBagLayout());
        eachRow = new JRadioButton(plugin.getString("NewPresentationFromITODialog.eachRow"));
        incPrevRow = new JRadioButton(plugin.getString("NewPresentationFromITODialog.incPrevRow"));

        ButtonGroup bg = new ButtonGroup();
        bg.add(eachRow);
        bg.add(incPrevRow);

        // One-slide-per-row is the default; getParameters reads only incPrevRow, so choosing
        // eachRow means the option is false.
        eachRow.setSelected(true);
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
        top.add(eachRow, gbc);
        gbc.gridy++;
        top.add(incPrevRow, gbc);

        top.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(plugin.getResources().getString(
                "NewPresentationFromITODialog.topPanel.TITLE")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        return top;
    }

    private Component createMiddlePanel()
    {
        JPanel mid = new JPanel(new GridBagLayout());
        ResourceBundle res = plugin.getResources();
        mid.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(res
                .getString("NewPresentationFromITODialog.midPanel.TITLE")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Two-by-two grid of labels and combos; only the title combo gets weightx 1, so column 1
        // takes the spare width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        mid.add(new JLabel(plugin.getString("NewPresentationFromITODialog.IssueTitle")), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        // Leaves a 10-pixel gap between each label and its combo; the second row also gets 5
        // pixels above it.
        gbc.insets = new Insets(0, 10, 0, 0);
        mid.add(titleCombo, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 0, 0, 0);
        mid.add(new JLabel(plugin.getString("NewPresentationFromITODialog.IssueDesc")), gbc);

        gbc.gridx = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(5, 10, 0, 0);
        mid.add(descCombo, gbc);

        return mid;
    }

    private Component createBottomPanel()
    {
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

        JPanel p = new JPanel(new GridBagLayout());
        p.add(linkComps, gbc);
        // The relation checkbox is added only when it was created, so the bottom panel shows
        // either two or three checkboxes.
        if (relationColumns.size() > 0)
        {
            gbc.gridy++;
            p.add(linkCompRelations, gbc);
        }
        gbc.gridy++;
        // The last row takes the extra vertical space, so the checkboxes stay packed at the
        // top-left.
        gbc.weighty = 1;
        p.add(autoZoom, gbc);

        p.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(plugin.getResources().getString(
                "NewPresentationFromITODialog.botPanel.TITLE")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        return p;
    }

    public PresentationFromItoParameters getParameters()
    {
        PresentationFromItoParameters params = new PresentationFromItoParameters();
        params.setIto(this.ito);
        // A selected index 0 yields null, meaning no title or description column.
        params.setTitleColumn((ItoColumn)this.titleCombo.getSelectedItem());
        params.setDescColumn((ItoColumn)this.descCombo.getSelectedItem());
        params.setIncPreviousRow(this.incPrevRow.isSelected());
        params.setLinkComponents(this.linkComps.isSelected());
        // Without relation columns the link-relations setting is never set and keeps whatever
        // PresentationFromItoParameters starts with.
        if (linkCompRelations != null)
        {
            params.setLinkCompRelations(this.linkCompRelations.isSelected());
        }
        params.setAutoZoom(this.autoZoom.isSelected());
        return params;
    }

}
