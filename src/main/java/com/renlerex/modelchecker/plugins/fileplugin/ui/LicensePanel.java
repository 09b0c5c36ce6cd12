/*
 * Shows the application's license text in a read-only, word-wrapped text area inside a scroll
 * pane. A deferred call moves the view back to the top once Swing has handled the pending layout
 * work.
 */
package com.renlerex.modelchecker.plugins.fileplugin.ui;

import com.renlerex.saf.core.Application;

import java.awt.BorderLayout;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Displays the licensing terms.
 *
 */
public final class LicensePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public LicensePanel()
    {
        super(new BorderLayout());
        setName("LICENSE");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        String licenseText = Application.getApplication().getLicenseText();;

        final JTextArea licenseTextArea = new JTextArea();
        // Wrapping at word boundaries lets the text fit the width without a horizontal scroll bar.
        licenseTextArea.setLineWrap(true);
        licenseTextArea.setWrapStyleWord(true);
        licenseTextArea.setEditable(false);
        licenseTextArea.setCaretPosition(0);
        licenseTextArea.setText(licenseText);

        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(licenseTextArea);

        // Scroll the view to the top once the pane has been laid out
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                scrollPane.getViewport().setViewPosition(new Point(0, 0));
            }
        });
        // The horizontal scroll bar is turned off because line wrapping already keeps the text
        // within the viewport width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);
    }
}
