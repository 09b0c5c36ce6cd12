/*
 * Table cell renderer that stacks two borderless, transparent text fields: a bold, slightly larger
 * name above a URL. One panel instance serves every cell, and each call refills both fields and
 * the selection colors. A value that is not a UrlAndName shows its toString as the name, with an
 * empty URL line. Foreground colors other than white are replaced by the view text color, and the
 * URL line uses a brighter shade of that color.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.util.UrlAndName;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for item with name and url
 */
public class URLAndPathRenderer
    extends JPanel
    implements TableCellRenderer
{
    private static final long serialVersionUID = 1L;

    private JTextField nameField;
    private JTextField urlField;

    /**
     * Constructor
     */
    public URLAndPathRenderer()
    {
        super();
        nameField = new JTextField();
        urlField = new JTextField();

        setLayout( new GridBagLayout() );

        Border emptyBorder = BorderFactory.createEmptyBorder();
        nameField.setBorder( emptyBorder );
        urlField.setBorder( emptyBorder );

        nameField.setOpaque( false );
        // Bold
        Font font = nameField.getFont();
        // Bold and two points larger; for example, a 12-point default becomes 14-point bold.
        nameField.setFont( font.deriveFont( Font.BOLD , font.getSize() + 2 ) );

        urlField.setOpaque( false );
        // Starts from a full constraint and then overrides it. A gridheight of 1, weightx of 1 and
        // horizontal fill make each field stretch across the cell width on its own row.
        GridBagConstraints gbc =
            new GridBagConstraints( 0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                5, 5, 0, 5 ), 0, 0 );
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.weightx = 1.0d;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        final int Width = 300;

        Ui.setPreferredWidth( nameField, Width );
        add( nameField, gbc );

        // The URL row's insets move the 5-pixel gap from top to bottom, so the pair gets a 5-pixel
        // margin on all sides.
        gbc.gridy = 1;
        gbc.insets = new Insets( 0, 5, 5, 5 );

        Ui.setPreferredWidth( urlField, Width );
        add( urlField, gbc );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column )
    {
        setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
        setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );

        if( value instanceof UrlAndName )
        {
            // The URL must be non-null here, because toString is called on it.
            URL url = ( (UrlAndName)value ).getUrl();
            nameField.setText( ( (UrlAndName)value ).getName() );
            urlField.setText( url.toString() );
        }
        else
        {
            // A null value renders as an empty name.
            nameField.setText( value == null ? "" : value.toString() );
            urlField.setText( "" );
        }

        return this;
    }

    @Override
    public void setBackground( Color bg )
    {
        super.setBackground( bg );
        // JPanel's constructor installs look-and-feel colors before the fields exist, so these
        // overrides run once with null fields and must skip them.
        if( nameField != null )
        {
            nameField.setBackground( bg );
            urlField.setBackground( bg );
        }
    }

    @Override
    public void setForeground( Color fg )
    {
        // Only exact white is kept. Any other color, including the table's normal foreground,
        // becomes VIEW_TEXT_COLOR.
        if( !fg.equals( Color.WHITE ) )
        {
            // Use the view text color
            fg = PerspectivePanel.VIEW_TEXT_COLOR;
        }

        super.setForeground( fg );
        if( nameField != null )
        {
            nameField.setForeground( fg );
            // brighter() gives the URL line lighter text than the name. White stays white, since
            // it cannot get brighter.
            urlField.setForeground( fg.brighter() );
        }
    }
}
