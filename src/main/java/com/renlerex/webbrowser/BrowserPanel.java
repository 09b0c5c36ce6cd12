/*
 * Embeds a read-only HTML view of one web address in a Swing panel. The constructor builds the
 * editor pane and its link handler, then calls load, which starts a SwingWorker. Its construct
 * method reads the whole response as text away from the event thread. Its finished method then
 * sets the document base and the text. If reading fails, construct returns null and the pane keeps
 * its empty content.
 */
package com.renlerex.webbrowser;

import com.renlerex.sae.ui.SwingWorker;
import com.renlerex.sae.util.BrowserLauncher;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a web page. The page is read off the event thread; links open in the desktop browser.
 * The panel stays empty if the page cannot be read.
 */
public class BrowserPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final Logger LOG = LoggerFactory.getLogger(BrowserPanel.class);

    private final JEditorPane pane = new JEditorPane();

    /**
     * @param url Address of the page without query
     * @param parameters Query of the page, without '?', may be empty
     */
    public BrowserPanel(String url, String parameters)
    {
        super(new BorderLayout());
        pane.setEditable(false);
        pane.setContentType("text/html");
        // Only ACTIVATED events (clicks) are handled and hover events are ignored. Each clicked
        // link is handed to the desktop browser instead of being followed inside the pane.
        pane.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                {
                    try
                    {
                        BrowserLauncher.openURL(e.getURL().toString());
                    }
                    catch (IOException ex)
                    {
                        LOG.error("", ex);
                    }
                }
            }
        });
        add(new JScrollPane(pane), BorderLayout.CENTER);
        load(parameters.isEmpty() ? url : url + '?' + parameters);
    }

    private void load(final String address)
    {
        new SwingWorker("Loading " + address)
        {
            @Override
            public Object construct()
            {
                try (InputStream in = new URL(address).openStream())
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    return out.toString(StandardCharsets.UTF_8);
                }
                catch (IOException e)
                {
                    LOG.warn("Cannot read " + address, e);
                    return null;
                }
            }

            @Override
            public void finished()
            {
                if (getValue() != null)
                {
                    // The base is set before the text, so relative links and images in the page
                    // resolve against the page address. If the base cannot be set, the text is
                    // still shown.
                    try
                    {
                        ((HTMLDocument)pane.getDocument()).setBase(new URL(address));
                    }
                    catch (IOException e)
                    {
                        LOG.error("", e);
                    }
                    pane.setText((String)getValue());
                }
            }
        }.start();
    }
}
