/*
 * Provides a Swing panel for editing several selected issues at once. setProblemStateInterfaces
 * stores the selection, fills the resolution and status combo boxes from the union of the options
 * each issue allows, and passes the selection to the responsibilities panel. Item listeners on the
 * combo boxes write the chosen value to the source problem of every selected issue, mark it
 * modified, propagate the coordination and fire a slide data change. The comment field adds a
 * Comment to each issue's viewpoint when Enter is typed or focus leaves. The listeners and
 * commitComment all read the shared psis array, which setProblemStateInterfaces replaces.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MultiIssuePanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Current selection, read by both combo box listeners and by commitComment; only
     * setProblemStateInterfaces assigns it.
     */
    private ProblemStateInterface[] psis;

    private final JLabel resolutionLabel = new JLabel(PresentationPlugin.getInstance()
        .getString("CoordinationPanel.Resolution")); //$NON-NLS-1$
    private final JLabel bcfStatusLabel = new JLabel(PresentationPlugin.getInstance()
        .getString("CoordinationPanel.BCFStatus")); //$NON-NLS-1$
    private final JComboBox<Object> resolutionComboBox = new JComboBox<Object>();
    private final JComboBox<Object> bcfStatusComboBox = new JComboBox<Object>();

    private final ResponsibilitiesAndLabelsPanel responsibilityListPanel =
        new ResponsibilitiesAndLabelsPanel();

    /**
     * Created in the constructor and detached by refillComboBox while it refills, so programmatic
     * changes are not written back to the issues.
     */
    private ItemListener resolutionListener;
    private ItemListener bcfStatusListener;

    private DefaultViewToolBar tb = new DefaultViewToolBar();

    private JLabel tbLabel = new JLabel();
    private JTextField commentEditor = new JTextField();

    private JLabel commentUserLabel = new JLabel();
    /**
     * Placeholder entry shown when the selected issues hold different values, or all hold an empty
     * one.
     */
    private String multipleValues =
        PresentationPlugin.getInstance().getString("CoordinationPanel.Multiple"); //$NON-NLS-1$

    public MultiIssuePanel()
    {
        setLayout(new GridBagLayout());

        tb.add(tbLabel);

        GridBagConstraints left =
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0);
        GridBagConstraints right =
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 10), 0, 0);

        // Each row first increments right.gridy and then copies it to left, so the rows run 1, 2,
        // 3, 4 and row 0 stays empty.
        left.gridy = ++right.gridy;
        add(resolutionLabel, left);

        resolutionComboBox.setEnabled(!Session.isViewer());
        resolutionComboBox.setEditable(true);
        // The combo box's own display uses index -1, so a null selection shows the placeholder
        // text there; refillComboBox adds null when every issue has an empty resolution.
        resolutionComboBox.setRenderer(new DefaultListCellRenderer()
        {

            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
            {
                JLabel c =
                    (JLabel)super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                if (index == -1 && value == null)
                {
                    c.setText(multipleValues);
                }
                return c;
            }

        });
        add(resolutionComboBox, right);

        // Reacts only to SELECTED, so the DESELECTED event of each change pair writes nothing.
        // Because the box is editable, a typed value also arrives here and is recorded through
        // PresentationUtils.addResolution.
        resolutionListener = new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    // Once a real value is chosen, the null and placeholder entries are dropped so
                    // they cannot be picked as a resolution.
                    resolutionComboBox.removeItem(null);
                    resolutionComboBox.removeItem(multipleValues);

                    for (ProblemStateInterface psi : psis)
                    {
                        ProblemStateInterface problem = Problem.getSourceProblem(psi);
                        IssueCoordination coord = problem.getCoordination();
                        String selectedItem = (String)resolutionComboBox.getSelectedItem();
                        // Only issues whose resolution actually differs are changed, marked
                        // modified and propagated; e.g. with three issues and two already
                        // matching, one is touched.
                        if (!coord.getResolution().equals(selectedItem))
                        {
                            coord.setResolution(selectedItem);
                            PresentationUtils.addResolution(selectedItem);
                            Problem.markProblemModified(problem);
                            Problem.propagateCoordination(problem);
                        }
                    }
                    PresentationUtils.fireSlideDataChanged(this);
                }
            }

        };

        left.gridy = ++right.gridy;
        add(bcfStatusLabel, left);

        bcfStatusComboBox.setEnabled(!Session.isViewer());
        // Unlike resolution, the status accepts only listed values, so no typed text reaches the
        // listener.
        bcfStatusComboBox.setEditable(false);
        add(bcfStatusComboBox, right);

        bcfStatusListener = new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                if (e.getStateChange() == ItemEvent.SELECTED)
                {
                    bcfStatusComboBox.removeItem(null);
                    bcfStatusComboBox.removeItem(multipleValues);

                    for (ProblemStateInterface psi : psis)
                    {
                        ProblemStateInterface problem = Problem.getSourceProblem(psi);
                        IssueCoordination coord = problem.getCoordination();
                        String selectedItem = (String)bcfStatusComboBox.getSelectedItem();
                        // Same per-issue comparison as for resolution, applied to the topic type
                        // shown as status.
                        if (!coord.getTopicType().equals(selectedItem))
                        {
                            coord.setTopicType(selectedItem);
                            Problem.markProblemModified(problem);
                            Problem.propagateCoordination(problem);
                        }
                    }

                    PresentationUtils.fireSlideDataChanged(this);
                }
            }

        };

        left.gridy = ++right.gridy;
        // The responsibilities panel spans both columns; gridwidth and fill are restored
        // afterwards so the comment row uses single-column constraints again.
        left.gridwidth = 2;
        left.fill = GridBagConstraints.HORIZONTAL;
        add(responsibilityListPanel, left);
        left.gridwidth = 1;
        left.fill = GridBagConstraints.NONE;

        left.gridy = ++right.gridy;
        commentUserLabel.setOpaque(true);
        commentUserLabel.setForeground(Color.WHITE);
        commentUserLabel.addHierarchyListener(new HierarchyListener()
        {

            @Override
            public void hierarchyChanged(HierarchyEvent e)
            {
                // Refreshes whenever the showing state changes, so the label reflects the current
                // user each time the panel appears.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
                    refreshCommentUserLabel();
            }

        });
        add(commentUserLabel, left);
        add(commentEditor, right);

        commentEditor.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {
                super.keyTyped(e);
                // Enter commits the comment; commitComment then clears the field, so the later
                // focus loss finds empty text and adds no duplicate.
                if (e.getKeyChar() == '\n')
                    commitComment();
            }
        });

        commentEditor.addFocusListener(new FocusListener()
        {

            @Override
            public void focusLost(FocusEvent e)
            {
                // Committing on focus loss keeps typed text from being dropped when the user moves
                // to another control.
                commitComment();
            }

            @Override
            public void focusGained(FocusEvent e)
            {
                // do nothing
            }

        });

    }

    /**
     * Null or empty text is ignored. Otherwise each selected issue's viewpoint gets its own
     * Comment with the same text; an issue without a viewpoint is still marked modified and
     * propagated forward. The field is cleared afterwards, so repeated calls add the text only
     * once.
     */
    private void commitComment()
    {
        String text = commentEditor.getText();

        if (text != null && !text.isEmpty())
        {
            for (ProblemStateInterface psi : psis)
            {
                ProblemStateInterface problem = Problem.getSourceProblem(psi);
                IssueViewpoint viewpoint = problem == null ? null : problem.getIssueViewpoint();
                if (viewpoint != null)
                    viewpoint.getComments().add(new Comment(text));

                Problem.markProblemModified(problem);
                Problem.propagateForward(problem);
            }
            commentEditor.setText(""); //$NON-NLS-1$
            PresentationUtils.fireCommentAdded(this);
        }
    }

    public void setProblemStateInterfaces(ProblemStateInterface[] problems)
    {
        // Any pending comment is committed to the previous selection before psis is replaced.
        commitComment();
        psis = problems;

        PresentationPlugin plugin = PresentationPlugin.getInstance();
        // The toolbar label receives the number of selected issues, and the toolbar is installed
        // in the issue details view.
        tbLabel.setText(plugin.getString("MultiIssuePanel.tb.text", psis.length));
        plugin.getIssueDetailsView().setToolBar(tb);

        // The all-sets collect the union of allowed options for the combo items; the psi-sets
        // collect distinct current values. E.g. statuses "Open", "Open", "Closed" give psiStatuses
        // a size of 2, so the placeholder is selected.
        HashSet<Object> allResolutions = new HashSet<>();
        HashSet<Object> allStatus = new HashSet<>();
        HashSet<Object> psiResolutions = new HashSet<>();
        HashSet<Object> psiStatuses = new HashSet<>();
        for (ProblemStateInterface psi : psis)
        {
            ArrayList<Object> resolutions = new ArrayList<Object>(3);
            plugin.getResolutions(psi, resolutions);
            allResolutions.addAll(resolutions);

            ArrayList<Object> statuses = new ArrayList<Object>(3);
            plugin.getStatuses(psi, statuses);
            allStatus.addAll(statuses);

            psiResolutions.add(psi.getCoordination().getResolution());
            psiStatuses.add(psi.getCoordination().getTopicType());
        }

        refillComboBox(resolutionComboBox, resolutionListener, allResolutions, psiResolutions);
        refillComboBox(bcfStatusComboBox, bcfStatusListener, allStatus, psiStatuses);

        responsibilityListPanel.setProblemStateInterface(psis);
    }

    private void refillComboBox(
        JComboBox<Object> cb,
        ItemListener listener,
        HashSet<Object> allOptions,
        Collection<Object> selected)
    {
        // The listener is removed first because removeAllItems, addItem and setSelectedItem fire
        // item events that would otherwise write to every issue.
        cb.removeItemListener(listener);
        cb.removeAllItems();
        // Items follow HashSet iteration order, so their order in the list is not fixed.
        for (Object object : allOptions)
            cb.addItem(object);

        // Exactly one distinct value is selected directly, except an empty string, which becomes a
        // null entry rendered as the placeholder. Several values select the placeholder item. With
        // no values, no explicit selection is made.
        if (selected.size() == 1)
        {
            Object value = selected.toArray()[0];
            if ("".equals(value)) //$NON-NLS-1$
            {
                cb.addItem(null);
                cb.setSelectedItem(null);
            }
            else
                cb.setSelectedItem(value);
        }
        else if (selected.size() > 1)
        {
            cb.addItem(multipleValues);
            cb.setSelectedItem(multipleValues);
        }
        cb.addItemListener(listener);
    }

    private void refreshCommentUserLabel()
    {
        // Shows the user's abbreviation padded with spaces, the full name as tooltip and a
        // background color derived from the name; the white foreground is set in the constructor.
        String user = Utils.getCurrentUser();
        commentUserLabel.setText(" " + Utils.createAbbreviation(user) + " "); //$NON-NLS-1$ //$NON-NLS-2$
        commentUserLabel.setToolTipText(user);
        commentUserLabel.setBackground(ResponsibilitiesAndLabelsPanel.getColorForString(user));
    }

}
