/*
 * Edits a classification's name, description and filters in a two-column grid with labels on the
 * left and editors on the right. set() fills the editors from a classification, and setEditable
 * turns them on or off. While the panel is editable, a key release in the name field, any change
 * to the description document and any filter table change all call edited(). That method is empty
 * here and is meant to be overridden. The editors are created lazily by their getters, which the
 * constructor calls to lay them out.
 */
package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.greenox.FilterTablePanel;
import com.renlerex.sae.res.SaeRes;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;
import com.renlerex.saf.plugins.filteringplugin.ClassAndPropertyFilter;
import com.renlerex.saf.plugins.modelhandling.ui.ClassSelectionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The panel for managing the parameters of the classification.
 *
 */
class ClassificationParametersPanel extends JPanel implements
    TableModelListener,
    KeyListener,
    DocumentListener
{
    private static final long serialVersionUID = 1L;

    /** The field for the classification name. */
    private JTextField nameField = null;
    /** Classification description. */
    private HtmlEditorPanel descriptionPanel;
    /** The table view for the filters. */
    private FilterTablePanel filterTable;

    /**
     * Follows the filter flag of the last setEditable call. It starts false, so no edits are
     * reported until setEditable enables it.
     */
    private boolean editable = false;

    /**
     * Create a panel for classification parameters.
     */
    ClassificationParametersPanel()
    {
        super( new GridBagLayout() );

        ClassificationPlugin cp = ClassificationPlugin.getInstance();
        JLabel filterLabel = new JLabel( cp.getString( "ClassificationSettingsDialog.Filter.Name" ) );
        filterLabel.setToolTipText( cp.getString( "ClassificationSettingsDialog.Filter.Tooltip" ) );

        // Labels go in column 0 from row 1: the name label in row 1, the description label in row
        // 2 and the filter label in row 3. Their top insets of 2, 14 and 40 pull each label down
        // to line up with its editor in column 1.
        GridBagConstraints c = new GridBagConstraints( 0, 1, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets( 2, 0, 0, 0 ), 1, 1 );

        add( new JLabel( cp.getString( "ClassificationSettingsDialog.Name" ) ), c );
        c.insets.top = 14;
        c.gridy++;
        add( new JLabel( cp.getString( "ClassificationSettingsDialog.Description" ) ), c );
        c.gridy++;

        c.insets.top = 40;
        add( filterLabel, c );

        // The editors share column 1 with weightx 0.5 and a 5-pixel left gap from the labels.
        c = new GridBagConstraints( 1, 1, 1, 1, 0.5, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 0, 0 ), 1, 1 );

        add( getNameField(), c );
        c.gridy++;
        c.insets.top = 10;
        // Both remaining editors fill their cells. Weighty is raised only after the description is
        // added, so the filter table alone takes all spare vertical space.
        c.fill = GridBagConstraints.BOTH;
        add( getDescriptionPanel(), c );
        c.gridy++;
        c.weighty = 1.0;
        add( getFilterTable(), c );
    }

    /**
     * Sets the editability of the parameters.
     *
     * @param nameEdit Whether the name can be edited for this panel.
     * @param descEdit Whether the description can be edited for this panel.
     * @param filterEdit Whether the filters can be edited for this panel.
     */
    public void setEditable( boolean nameEdit, boolean descEdit, boolean filterEdit )
    {
        // Name and description are editable only when the filters are too. For example,
        // setEditable(true, true, false) disables all three.
        nameEdit &= filterEdit;
        descEdit &= filterEdit;

        getNameField().setEnabled( nameEdit );
        getNameField().setEditable( nameEdit );
        getDescriptionPanel().setEnabled( descEdit );
        getDescriptionPanel().setEditable( descEdit );
        getFilterTable().setEnabled( filterEdit );
        editable = filterEdit;
    }

    /**
     * Gets the text field for the classification name.
     *
     * @return the textfield
     */
    public JTextField getNameField()
    {
        if ( nameField == null ) {
            nameField = new JTextField( 20 );
            // A key listener rather than a document listener is used here. Calling setText from
            // set() therefore does not report an edit; only keys released in the field do.
            nameField.addKeyListener( this );
        }
        return nameField;
    }

    /**
     * Gets the description panel.
     *
     * @return the description panel.
     */
    public HtmlEditorPanel getDescriptionPanel()
    {
        if ( descriptionPanel == null ) {
            descriptionPanel = new HtmlEditorPanel( true, true );
            descriptionPanel.setPromptText( SaeRes.getString( "Default.Description" ) );
            // This listens to the document itself, so any text change, including one made by
            // set(), calls edited() while the panel is editable.
            descriptionPanel.getDocument().addDocumentListener( this );
        }
        
        return descriptionPanel;
    }

    /**
     * Gets the visual table for the classification filter.
     *
     * @return the table panel for the filters
     */
    public FilterTablePanel getFilterTable()
    {
        if (filterTable == null) {
            filterTable = new FilterTablePanel(
                new Vector<ClassAndPropertyFilter>(),
                new JLabel(),
                ClassSelectionDialog.ContainerOption.Classifiable_Containers );
            // Filter table model changes reach tableChanged, which reports an edit only while the
            // panel is editable.
            filterTable.addTableModelListener( this );
        }
        return filterTable;
    }
    
    public void set( Classification cl )
    {
        // Expects a non-null classification. The caret is reset to 0 so a long name shows from its
        // start.
        getNameField().setText( cl.getName() );
        getNameField().setCaretPosition( 0 );
        getDescriptionPanel().setText( cl.getDescription() );
        getFilterTable().setFilters( cl.getFilters() );
    }

    /**
     * All three document callbacks apply the same editable check before reporting an edit.
     */
    public void insertUpdate( DocumentEvent evt )
    {
        if (editable) {
            edited();
        }
    }

    public void removeUpdate( DocumentEvent evt )
    {
        if (editable) {
            edited();
        }
    }

    public void changedUpdate( DocumentEvent evt )
    {
        if (editable) {
            edited();
        }
    }

    public void keyTyped( KeyEvent e )
    {
    }

    public void keyPressed( KeyEvent e )
    {
    }

    /**
     * Only key release reports an edit, so each keystroke in the name field yields one edited()
     * call.
     */
    public void keyReleased( KeyEvent e )
    {
        if (editable) {
            edited();
        }
    }

    public void tableChanged( TableModelEvent arg0 )
    {
        if (editable) {
            edited();
        }
    }

    /**
     * Does nothing here. Because it is protected, an override receives every edit this panel
     * reports while editable.
     */
    protected void edited()
    {
    }
}
