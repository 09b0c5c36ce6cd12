/*
 * Lets the user pick a tutorial video from a list and opens its URL in the system browser. The
 * constructor wraps the given videos in a one-column, read-only table model and then builds the
 * dialog. A double-click on a row launches that video and hides the dialog. Otherwise a press on a
 * row enables OK, and okPressed launches each selected row. A launch failure is printed and shown
 * in an error dialog instead of being thrown.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.LayoutVideos.LayoutVideo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog to choose a video and open it in browser
 */
public final class TutorialVideoDialog
    extends OkCancelDialog
{
    private static final long serialVersionUID = 1L;

    private JPanel panel;

    // For the table of videos
    private final SafTable table = new SafTable();
    private FileTableModel tableModel;

    /**
     * Constructor
     */
    public TutorialVideoDialog( Vector<LayoutVideo> userSpecifiedFiles )
    {
        super( Application.getResources().getString( "TutorialVideoDialog.Title" ) );

        // Set before initialize() so that tableModel is non-null whenever getCustomComponent
        // installs it in the table.
        tableModel = new FileTableModel( userSpecifiedFiles );
        initialize();

        // The same 300 x 400 size is used as both preferred and minimum size, so the dialog cannot
        // be shrunk below it.
        Dimension size = new Dimension( 300, 400 );
        setPreferredSize( size );
        setMinimumSize( size );
    }

    /**
     * @see com.renlerex.sae.ui.OkCancelDialog#getCustomComponent()
     */
    @Override
    protected JComponent getCustomComponent()
    {
        panel = new JPanel( new BorderLayout() );

        // Without a header only the rendered rows show. The extra 20 pixels of row height make
        // room for the renderer's two text lines.
        table.setTableHeader( null );
        table.setRowHeight( table.getRowHeight() + 20 );
        table.setModel( tableModel );
        // Every cell uses the name-and-URL renderer, since the model reports Object.class for its
        // only column.
        table.setDefaultRenderer( Object.class, new URLAndPathRenderer() );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( MouseEvent event )
            {
                int row = table.rowAtPoint( event.getPoint() );
                int column = table.columnAtPoint( event.getPoint() );

                // A press inside a row sets OK from whether any row is selected. A press outside
                // the rows leaves OK unchanged.
                if( ( row != -1 ) && ( column == 0 ) )
                {
                    if( table.getSelectedRowCount() > 0 )
                    {
                        getOkButton().setEnabled( true );
                    }
                    else
                    {
                        getOkButton().setEnabled( false );
                    }
                }
            }

            @Override
            public void mouseClicked( MouseEvent event )
            {
                int row = table.rowAtPoint( event.getPoint() );
                int column = table.columnAtPoint( event.getPoint() );

                // Requires a non-empty list, a row inside the model, a double-click and the first
                // column. For example, a double-click below the last row gives row -1 and does
                // nothing.
                if( ( tableModel.getFiles().size() > 0 ) && ( row != -1 ) && ( row < tableModel.getRowCount() )
                    && ( event.getClickCount() == 2 ) && ( column == 0 ) )
                {
                    // A double-click launches the video directly, bypassing the OK button, and
                    // then hides the dialog.
                    launchVideo( tableModel.getFiles().get( row ) );
                    
                    // Hide myself here
                    setVisible( false );
                }
            }
        } );

        panel.add( Ui.createScrollPane( table, 8 ), BorderLayout.CENTER );
        // OK starts disabled, so it can only be pressed after a row press has enabled it.
        getOkButton().setEnabled( false );

        return panel;
    }

    /**
     * Launches the video represented by the given LayoutVideo
     * 
     * @param layoutVideo LayoutVideo to launch
     */
    private void launchVideo( LayoutVideo layoutVideo )
    {
        try
        {
            BrowserLauncher.openURL( layoutVideo.getUrl().toString() );
        }
        catch( IOException e )
        {
            // A failed launch is printed to the error stream and reported to the user.
            e.printStackTrace();
            // The error dialog shows the exception's class and message under the dialog's title.
            JOptionPane.showMessageDialog( this, e.toString(),
                Application.getResources().getString( "TutorialVideoDialog.Title" ), JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * 
     * @see com.renlerex.sae.ui.OkCancelDialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // The base handling runs first, then each selected row's video is launched. With single
        // selection this is at most one video.
        super.okPressed();

        int[] selectedRows = table.getSelectedRows();
        for( int i = 0; i < selectedRows.length; ++i )
        {
            launchVideo( tableModel.getFiles().get( selectedRows[i] ) );
        }
    }

    /**
     * A private class that is used to show the list of layout videos as a one column selection
     */
    private static final class FileTableModel
        extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        /**
         * The caller's vector is stored as is. getFiles returns it, and the dialog uses it to map
         * row indexes to videos.
         */
        private final Vector<LayoutVideo> files;

        public FileTableModel( Vector<LayoutVideo> files )
        {
            this.files = files;
        }

        public Vector<LayoutVideo> getFiles()
        {
            return this.files;
        }

        @Override
        public int getRowCount()
        {
            return this.files.size();
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @Override
        public Class<?> getColumnClass( int columnIndex )
        {
            return Object.class;
        }

        @Override
        public boolean isCellEditable( int row, int column )
        {
            return false;
        }

        @Override
        public Object getValueAt( int rowIndex, int columnIndex )
        {
            // Rows past the end yield null instead of throwing, and any column other than 0 yields
            // null as well.
            LayoutVideo item = ( rowIndex < files.size() ) ? files.get( rowIndex ) : null;
            if( columnIndex == 0 )
            {
                return item;
            }

            return null;
        }
    }
}
