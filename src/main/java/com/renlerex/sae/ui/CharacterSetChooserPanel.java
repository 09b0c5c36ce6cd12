/*
 * ComboBoxPanel whose chooser dialog shows the supplied list model in a single-selection JList.
 * Confirming the dialog, by OK or by a double click, adds the selected value to the combo box and
 * selects it. The optional cell renderer is applied only when the dialog's list is first created.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.res.SaeRes;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Custom ComboBoxPanel for showing a list of character set values.
 * 
 */
public class CharacterSetChooserPanel extends ComboBoxPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Shared directly with the dialog's list, so later changes to this model show up there.
     */
    private final ListModel m_listModel;
    private ListCellRenderer m_cellRenderer = null;

    /**
     * Constructor
     * 
     * @param model
     * @param listener
     * @param editable
     */
    public CharacterSetChooserPanel(ListModel model, ActionListener listener, boolean editable)
    {
        this(model, editable);
        setButtonListener(listener);
    }

    /**
     * Constructor
     * 
     * @param model
     * @param editable
     */
    public CharacterSetChooserPanel(ListModel model, boolean editable)
    {
        super(editable);
        m_listModel = model;
    }

    /**
     * Read only when the dialog's JList is first created, so a renderer set after that does not
     * reach an existing list.
     */
    public void setListCellRenderer(ListCellRenderer cellRenderer)
    {
        m_cellRenderer = cellRenderer;
    }

    @Override
    protected OkCancelDialog createDialog()
    {
        String header_name = SaeRes.getString("SELECT");
        ListDialog dialog = new ListDialog(header_name);
        return dialog;
    }

    @Override
    protected void dialogOkPressed()
    {
        ListDialog listDialog = (ListDialog) getDialog();
        Object value = listDialog.getList().getSelectedValue();

        if (value != null) {
            // addItem does not check for an equal existing entry, so picking the same value twice
            // adds it twice; a null selection adds nothing.
            getJComboBox().addItem(value);
            getJComboBox().setSelectedItem(value);
        }
    }

    /**
     * Class for the dialog.
     */
    private class ListDialog extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;

        private JList m_list = null;

        private ListDialog(String title)
        {
            super(title);
            // getList creates the JList on first use, so the model and renderer are attached
            // before initialize runs.
            getList().setModel(m_listModel);
            initialize();
        }

        @Override
        public void setVisible(boolean b)
        {
            // Each time the dialog opens, the first entry is preselected, so OK without clicking
            // picks index 0. An empty model leaves no selection, and then OK changes nothing.
            if (b && getList().getModel().getSize() > 0) {
                getList().setSelectedIndex(0);
            }
            super.setVisible(b);
        }

        private JList getList()
        {
            if (m_list == null) {
                m_list = new JList();
                if (m_cellRenderer != null) {
                    m_list.setCellRenderer(m_cellRenderer);
                }
                m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            }
            return m_list;
        }

        @Override
        protected JComponent getCustomComponent()
        {
            JScrollPane listScrollPane = new JScrollPane();
            listScrollPane.setViewportView(getList());

            getList().addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e)
                {
                    // A click count of two or more confirms like OK. A new listener is added each
                    // time getCustomComponent runs.
                    if (e.getClickCount() > 1) {
                        okPressed();
                    }
                }
            });

            return listScrollPane;
        }
    }
}
