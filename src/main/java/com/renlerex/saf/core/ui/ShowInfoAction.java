/*
 * Shows a fixed piece of text in a modal information dialog when the action fires. The
 * constructors store the title and text once. performAction puts the text in a read-only,
 * non-focusable, transparent text pane, switching it to HTML rendering when the text begins with
 * "<html". It then passes that pane to a JOptionPane message dialog owned by the window taken from
 * the event.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

/**
 * Action used for viewing information text
 */
public class ShowInfoAction
    extends AbstractSafAction
{
    private static final long serialVersionUID = 1L;

    private final String infoText;
    private final String title;

    /**
     * Constructor
     *
     * @param infoText the text to be displayed
     */
    public ShowInfoAction( String infoText, int modules )
    {
        // Delegates with an empty title, so the dialog shows no caption text.
        this( "", infoText, modules );
    }

    /**
     * Constructor
     *
     * @param infoText the text to be displayed
     */
    public ShowInfoAction( String title, String infoText, int modules )
    {
        super( "ShowInfoAction", Application.getResources(), modules );

        this.title = title;
        this.infoText = infoText;
        setEnabled( true );
    }


    @Override
    public void performAction( ActionEvent e )
    {
        Window window = getWindowComponentFromEvent( e );

        JTextPane textPane = new JTextPane();
        // The prefix test is case-sensitive, so text starting with "<HTML>" or with leading
        // whitespace stays plain and shows its tags literally.
        if( infoText.startsWith( "<html" ) )
        {
            textPane.setContentType( "text/html" );
        }
        textPane.setText( infoText );
        textPane.setEditable( false );
        textPane.setFocusable( false );
        textPane.setOpaque( false );

        JOptionPane.showMessageDialog( window, textPane, title, JOptionPane.INFORMATION_MESSAGE );
    }
}
