package com.renlerex.saf.plugins.classificationplugin.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.saf.plugins.classificationplugin.Classification;
import com.renlerex.saf.plugins.classificationplugin.ClassificationPlugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * A dialog for choosing a classification.
 * 
 *  
 */
public class ChooseClassificationDialog extends OkCancelDialog {

    private static final long serialVersionUID = 1L;
    // The combo box for selecting a classification
    private JComboBox comboBox = null;
    // Whether to show also locked classifications or not
    private boolean showAll = false;

    /**
     * Creates an object.
     * 
     * @param showAll
     *            whether locked classifications are shown as well or not.
     */
    public ChooseClassificationDialog( final boolean showAll ) {
        super( ClassificationPlugin.getInstance().getResources().getString(
                "ChooseClassificationDialog.TITLE" ) );
        // getComboBox reads showAll, so it is set before initialize().
        this.showAll = showAll;
        initialize();
    }

    /**
     * Gets the combo box for selecting a classification.
     * 
     * @return combo box
     */
    public JComboBox getComboBox() {
        // Built once on first call. The classification list is a snapshot taken then and is not
        // refreshed while the dialog lives.
        if ( comboBox == null ) {

            // Get all classifications in alphabetical order
            Collection<Classification> col = ClassificationPlugin.getInstance().getClassifications();
            Classification[] array = col.toArray( new Classification[col.size()] );
            // Sorting happens before filtering, so the unlocked subset keeps the comparator order.
            Arrays.sort( array, Classification.COMPARATOR );

            if ( showAll ) {
                comboBox = new JComboBox( array );
            } else {
                // Locked classifications are not included
                Classification[] validArray = new Classification[array.length];
                int j = 0;
                for ( int i = 0; i < array.length; i++ ) {
                    Classification classification = array[i];
                    if ( !classification.isLocked() ) {
                        validArray[j++] = classification;
                    }
                }
                validArray = Arrays.copyOf( validArray, j );
                comboBox = new JComboBox( validArray );
            }
            comboBox.setFocusable( false );
            // Keeps the tooltip in step with the selected classification.
            comboBox.addItemListener( new ItemListener() {

                public void itemStateChanged( final ItemEvent event ) {
                    setComboBoxTooltip();
                }
            } );
            comboBox.setRenderer( new ClassificationRenderer() );
            // Sets the tooltip for the initial selection, which fires no item event.
            setComboBoxTooltip();
        }
        return comboBox;
    }

    /**
     * Fetches the filename of the active classification file and sets it as
     * tooltip text, if the file exists.
     */
    private void setComboBoxTooltip() {
        Object selectedItem = comboBox.getSelectedItem();
        if ( selectedItem instanceof Classification ) {
            Classification classification = (Classification) selectedItem;
            File file = classification.getFile();
            // The tooltip is cleared when the selected classification has no file that exists
            // on disk.
            if ( file != null && file.exists() ) {
                comboBox.setToolTipText( file.getAbsolutePath() );
            } else {
                comboBox.setToolTipText( null );
            }
        }
    }

    @Override
    protected JComponent getCustomComponent() {

        JPanel customComponent = new JPanel();

        // Fixed at 200 x 50 pixels; the combo box stretches horizontally inside it.
        customComponent.setPreferredSize( new Dimension( 200, 50 ) );
        customComponent.setLayout( new GridBagLayout() );

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        customComponent.add( getComboBox(), c );

        return customComponent;
    }

    /**
     * A class for controlling how elements are shown.
     *
     */
    private final class ClassificationRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = 1L;

        public Component getListCellRendererComponent( final JList list, Object value, final int index, final boolean isSelected, final boolean cellHasFocus )
        {
            if ( value instanceof Classification ) {
                Classification classification = (Classification)value;
                File file = classification.getFile();
                if ( file != null && file.exists() ) {
                    setToolTipText( file.getAbsolutePath() );
                } else {
                    setToolTipText( null );
                }
                // An empty name is drawn as a single space so the row keeps the height of a line
                // of text instead of collapsing.
                if ( classification.getName().length() == 0 ) {
                    value = " ";
                }
            }
            return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
        }
    }
}
