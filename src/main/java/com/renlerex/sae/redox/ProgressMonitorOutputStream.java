/*
 * Buffers bytes written to a file while showing a modal progress dialog with the amount saved. The
 * dialog is built over the application frame, or the Swing root frame when there is no
 * application. Each write adds to a byte count and polls the dialog; a cancel closes stream and
 * dialog, deletes the file and throws InterruptedIOException.
 */
package com.renlerex.sae.redox;

import com.renlerex.sae.res.SaeRes;
import com.renlerex.sae.ui.ProgressBarDialog;
import com.renlerex.saf.core.Application;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ProgressMonitorOutputStream extends BufferedOutputStream
{

    private ProgressBarDialog pm = null;
    
    private File file = null;
    
    private long bytesWritten = 0;

    private long lastStep = 0;
    private long currentStep = 0;
    /**
     * Note granularity in bytes; ten steps make one displayed megabyte unit.
     */
    private long step = 100000L;

    /**
     * Set only on the cancel path, so callers can tell after the exception that the user stopped
     * the save.
     */
    private  boolean isCanceled = false;

    private String getNoteString()
    {
    	String size = SaeRes.getString("SIZE"); //$NON-NLS-1$
        String mb = SaeRes.getString("MB"); //$NON-NLS-1$
        // Integer division by step comes before division by 10.0, giving one decimal: 2,350,000
        // bytes gives 23, then 2.3.
        return size + ": " + bytesWritten / step / 10. + " " + mb; //$NON-NLS-1$ //$NON-NLS-2$
    }
        
    public boolean isCanceled()
    {
    	return isCanceled;
    }
    
    public ProgressMonitorOutputStream( OutputStream os, File file )
    {
        super( os );
        this.file = file;
        Frame frame = null;
        Application application = Application.getApplication();
        if ( application != null ) //Non-Headless case
        {
        	frame = application.getFrame();
        }
        else
        {
        	frame = JOptionPane.getRootFrame();
        }
        pm = new ProgressBarDialog( frame, SaeRes.getString("SAVING") + " " + file, getNoteString(),  //$NON-NLS-1$ //$NON-NLS-2$
        	0, 100000 );
        pm.setMillisToDecideToPopup( 0 );
        pm.setMillisToPopup( 0 );
        pm.getProgressBar().setIndeterminate( true );
        
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                JDialog progressDialog = pm.getDialog( 1 );
                progressDialog.setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
                progressDialog.setVisible( true );
            }
        };
        // Showing an application-modal dialog blocks, so it is queued on the event thread instead
        // of run in the constructor.
        SwingUtilities.invokeLater( r );
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        super.write( b, off, len );
        bytesWritten += len;
        // The note changes only when a step boundary is crossed, not on every write.
        currentStep = bytesWritten / step;
        if (currentStep > lastStep)
        {
            lastStep = currentStep;
            pm.setNote(getNoteString());
        }
        if (pm.isCanceled())
        {
        	isCanceled = true;
        	close();
            file.delete();
			InterruptedIOException exc
                = new InterruptedIOException("Saving of " + file  //$NON-NLS-1$
                + " was cancelled"); //$NON-NLS-1$
            throw exc;
        }
    }
    
    @Override
    public void write(int b) throws IOException 
    {
    	// Single-byte writes check for cancellation before buffering but never refresh the note.
    	bytesWritten++;
        if (pm.isCanceled())
        {
        	isCanceled = true;
        	close();
            file.delete();
			InterruptedIOException exc
                = new InterruptedIOException("Saving of " + file  //$NON-NLS-1$
                + " was cancelled"); //$NON-NLS-1$
            throw exc;
        }
    	super.write( b );
    }
    
    @Override
    public void close() throws IOException
    {
        pm.close();
        super.close();
    }
    
}
