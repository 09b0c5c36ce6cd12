package com.renlerex.saf.core.ui;

import com.renlerex.sae.redox.StringProperty;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Mouse listener that listens clicking on an URL or file path
 */
public class UrlMouseListener extends MouseAdapter
{
    private final JTable safTable;
    private final int targetColumn;

    // Special values for targetColumn
    /**
     * For ignoring listening URL with this Mouse listener
     */
    public static final int NO_URL_LISTENER = -2;
    /**
     * For listening All column in SafTable
     */
    public static final int ALL_COLUMN_URL_LISTENER = -1;


    /**
     * Constructor for UrlMouseListener
     *
     * @param safTable
     * @param targetColumn
     */
    public UrlMouseListener( JTable safTable, int targetColumn )
    {
        this.safTable = safTable;
        this.targetColumn = targetColumn;
    }


    @Override
    public void mouseClicked( MouseEvent e )
    {
        Point p = e.getPoint();
        int row = safTable.rowAtPoint( p );
        if( row == -1 )
        {
            return;
        }
        int column = safTable.columnAtPoint( p );
        // With ALL_COLUMN_URL_LISTENER, a click on any real column qualifies; otherwise only
        // targetColumn does.
        if( ( column >= 0 && targetColumn == ALL_COLUMN_URL_LISTENER ) || targetColumn == column )
        {
            // Create string value for URL check
            Object value = safTable.getValueAt( row, column );
            if ( value instanceof StringProperty )
            {
                // StringProperty cells are unwrapped so their value, not the wrapper, is tested as
                // a URL or path.
                value = ((StringProperty)value).getValue();
            }
            String stringValue = null;
            if ( value != null )
            {
                stringValue = value.toString();
            }

            if ( stringValue != null 
                 && (Utils.isUrl( stringValue ) || Utils.isFile( stringValue ) ) )
            {
                // Check if clicked position is on URL
                // by checking the string width of the cell and clicked point
                TableCellRenderer renderer = safTable.getCellRenderer( row, column );
                // The cell's own renderer component gives the font needed to measure the text as
                // it is drawn.
                Component label =
                    renderer.getTableCellRendererComponent( safTable, stringValue, false, false, row, column );
                FontMetrics fm = label.getFontMetrics( label.getFont() );
                int sWidth = SwingUtilities.computeStringWidth( fm, stringValue );
                Rectangle cellRect = safTable.getCellRect( row, column, false );
                // Only clicks within the text width from the cell's left edge count. For example,
                // with the cell at x 100 and text 80 px wide, clicks left of x 180 open it.
                if( cellRect.x + sWidth  > p.x )
                {
                    try
                    {
                        if( Utils.isUrl( stringValue ) )
                        {
                            BrowserLauncher.openURL( stringValue );
                        }
                        else
                        {
                            File file = new File( stringValue );
                            boolean success = false;
                            // An existing path, absolute or relative to the working directory,
                            // opens directly.
                            if ( file.exists() )
                            {
                                BrowserLauncher.openURL( file );
                                success = true;
                            }
                            else if ( ! file.isAbsolute() ) // relative path 
                            {
                                // A relative path that did not resolve is tried again against the
                                // folder of the current model's root file.
                                File modelFile = ProductModelHandlingPlugin.getInstance().getCurrentModel()
                                    .getRootModel().getFile();
                                // A model without a file, or a file without a parent folder, skips
                                // the retry and ends in the warning.
                                if ( modelFile != null && modelFile.getParent() != null )
                                {
                                    file = Utils.getAbsoluteFromRelativePath( stringValue,
                                                                              modelFile.getParentFile() );
                                    if ( file.exists() )
                                    {
                                        BrowserLauncher.openURL( file );
                                        success = true;
                                    }
                                }
                            }
                            // The warning names the path exactly as it was written in the cell.
                            if ( ! success )
                            {
                                String title = 
                                    Application.getResources().getString( "UrlMouseListener.FILE_NOT_FOUND.Title" );
                                String msg = 
                                    MessageFormat.format( 
                                        Application.getResources().getString( 
                                            "UrlMouseListener.FILE_NOT_FOUND.Msg" ), 
                                            stringValue );
                                JOptionPane.showMessageDialog( safTable, msg, title, JOptionPane.WARNING_MESSAGE );
                            }
                        }
                    }
                    catch( IOException e1 )
                    {
                        // Launch errors are only printed; no dialog is shown for them.
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
