/*
 * Base for reports written to a file: subclasses implement save(parent, file), and the
 * three-argument save calls it and, on success, opens the file in a browser. Static helpers turn
 * exceptions into error dialogs whose title and text come from the application's resource bundle,
 * with the exception message appended after an HTML line break. Each report also carries a title
 * and an image quality, which is HIGH unless set.
 */
package com.renlerex.saf.core.util.reporting;

import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.ui.HtmlEditorPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public abstract class AbstractReport
{
    /**
     * Each constant holds a resource key, so toString looks up its display text in the
     * application's resources on every call.
     */
    public static enum ImageQuality
    {
        HIGH(
            "AbstractReport.ImageQuality.High" ),
        MEDIUM(
            "AbstractReport.ImageQuality.Medium" ),
        LOW(
            "AbstractReport.ImageQuality.Low" );

        private final String key;


        private ImageQuality(String key)
        {
            this.key = key;
        }


        @Override
        public String toString()
        {
            return Application.getResources().getString( key );
        }


        /**
         * Matches the constant name ignoring case, so "low" gives LOW; null or an unknown name
         * falls back to HIGH instead of failing.
         */
        public static ImageQuality getQuality(String qualityName)
        {
            for( final ImageQuality imageQuality : ImageQuality.values() )
            {
                if( imageQuality.name().equalsIgnoreCase( qualityName ) )
                {
                    return imageQuality;
                }
            }
            return HIGH;
        }
    };

    private ImageQuality imageQuality = ImageQuality.HIGH;


    public void setImageQuality(ImageQuality imageQuality)
    {
        this.imageQuality = imageQuality;
    }


    public ImageQuality getImageQuality()
    {
        return this.imageQuality;
    }

    private String reportTitle = "";


    public String getReportTitle()
    {
        return this.reportTitle;
    }


    public void setReportTitle(String reportTitle)
    {
        this.reportTitle = reportTitle;
    }


    /**
     * Implementations write the report to the file and return whether that worked; the
     * three-argument save checks this result before opening a browser.
     */
    public abstract boolean save(Component parent, File file);


    /**
     * Shows the text, which callers build with an HTML line break, inside an HtmlEditorPanel sized
     * 400 by 100, in a dialog owned by the application frame.
     */
    private static void showErrorMessage(
        Component parent,
        String title,
        String message)
    {

        HtmlEditorPanel htmlPanel = new HtmlEditorPanel( false );
        htmlPanel.setText( message );
        htmlPanel.setPreferredSize( new Dimension( 400, 100 ) );

        JOptionPane.showMessageDialog(
            Application.getApplication().getFrame(),
            htmlPanel,
            title,
            JOptionPane.ERROR_MESSAGE );
    }


    /**
     * Reuses the IOException title and message keys, so the user sees an invalid-format error like
     * an I/O error apart from the appended exception message.
     */
    public static void showInvalidFormatMessage(
        Component parent,
        File file,
        InvalidFormatException e)
    {

        ResourceBundle res = Application.getResources();
        final String title = res.getString( "AbstractReporter.IOException.TITLE" );
        final String messsage = res.getString( "AbstractReporter.IOException.MESSAGE" );
        final String fullText = messsage + "<br>" + e.getMessage();
        showErrorMessage( parent, title, fullText );
    }


    public static void showIOExceptionMessage(
        Component parent,
        File file,
        IOException e)
    {

        ResourceBundle res = Application.getResources();
        final String title = res.getString( "AbstractReporter.IOException.TITLE" );
        final String messsage = res.getString( "AbstractReporter.IOException.MESSAGE" );
        final String fullText = messsage + "<br>" + e.getMessage();
        showErrorMessage( parent, title, fullText );
    }


    /**
     * Separate resource keys give a missing file its own title and message.
     */
    public static void showFileNotFoundMessage(
        Component parent,
        File file,
        FileNotFoundException e)
    {

        ResourceBundle res = Application.getResources();
        final String title = res.getString( "AbstractReporter.FileNotFound.TITLE" );
        final String messsage = res.getString( "AbstractReporter.FileNotFound.MESSAGE" );
        final String fullText = messsage + "<br>" + e.getMessage();
        showErrorMessage( parent, title, fullText );
    }


    public static void showLaunchBrowserFailedMessage(
        Component parent,
        File file,
        IOException e)
    {

        ResourceBundle res = Application.getResources();
        final String title = res.getString( "AbstractReporter.LaunchBrowserFailed.TITLE" );
        final String messsage = res.getString( "AbstractReporter.LaunchBrowserFailed.MESSAGE" );
        final String fullText = messsage + "<br>" + e.getMessage();

        showErrorMessage( parent, title, fullText );
    }


    /**
     * A failure to open the file is shown as a dialog rather than thrown, so callers never receive
     * the IOException.
     */
    public static void launchReportInBrowser(Component parent, File file)
    {
        try
        {
            BrowserLauncher.openURL( file );
        }
        catch( IOException e )
        {
            AbstractReport.showLaunchBrowserFailedMessage( parent, file, e );
        }

    }


    /**
     * Opens the browser only after a successful save, so a failed write never launches one; the
     * save result is returned either way.
     */
    public boolean save(Component parent, File file, boolean launchInBrowser)
    {
        boolean saveOk = save( parent, file );
        if( saveOk && launchInBrowser )
        {
            AbstractReport.launchReportInBrowser( parent, file );
        }
        return saveOk;
    }
}
