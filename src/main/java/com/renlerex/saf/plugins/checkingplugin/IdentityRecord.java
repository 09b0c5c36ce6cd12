/*
 * Detects repeated guids among slides, their issue viewpoints and their comments, and asks the
 * user whether to go on. checkDuplicateGuids gathers the accepted slides from the presentations
 * and passes them to checkForDuplicates, which walks them through collectDuplicates. Every guid
 * goes into one shared set, and a guid seen before adds a formatted message under the SLIDE,
 * VIEWPOINT or COMMENT key. If any message exists they are shown as HTML in an OK/Cancel dialog,
 * whose answer either sets updatePending or resets all state through clear.
 */
package com.renlerex.saf.plugins.checkingplugin;

import com.google.common.collect.HashMultimap;
import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.redox.ItemFilter;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.Presentation;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects guids of slides, viewpoints and comments and reports duplicates.
 */
public class IdentityRecord
{
    private static final String SLIDE = "SLIDE";
    private static final String VIEWPOINT = "VIEWPOINT";
    private static final String COMMENT = "COMMENT";

    private static final Logger LOG = LoggerFactory.getLogger(IdentityRecord.class);

    /**
     * One set holds all three kinds of guid, so a viewpoint guid equal to a slide guid also counts
     * as a duplicate.
     */
    private HashSet<String> guids = new HashSet<String>();
    private boolean updatePending = false;

    /**
     * Maps each kind key to the messages for its duplicates; a HashMultimap keeps each key and
     * message pair only once.
     */
    private HashMultimap<String, Object> map = HashMultimap.create();

    boolean addGuid(String guid)
    {
        // Returns false when the guid was already recorded, which is the duplicate signal used by
        // collectDuplicates.
        return guids.add(guid);
    }

    void clear()
    {
        guids.clear();
        setUpdatePending(false);
        map.clear();
    }

    private boolean put(String key, Object value)
    {
        return map.put(key, value);
    }

    private Set<Object> get(String key)
    {
        return map.get(key);
    }

    private void setUpdatePending(boolean pending)
    {
        updatePending = pending;
    }

    boolean isUpdatePending()
    {
        return updatePending;
    }

    private String getMessage()
    {
        // Guava's get returns an empty set for a key with no entries, so a kind without duplicates
        // simply skips its section. Each section is a localized header followed by its messages,
        // each ending in <br> for the HTML text pane, and the order within a section follows the
        // hash set.
        Set<Object> set = get(SLIDE);
        StringBuilder msg = new StringBuilder();
        CheckingPlugin plugin = CheckingPlugin.getInstance();
        if (set.size() > 0)
        {
            msg.append(plugin.getString("IdentityRecord.DuplicateIssueMsg"));
            for (Object object : set)
            {
                msg.append(object + "<br>");
            }
        }
        set = get(VIEWPOINT);
        if (set.size() > 0)
        {
            msg.append(plugin.getString("IdentityRecord.DuplicateVPMsg"));
            for (Object object : set)
            {
                msg.append(object + "<br>");
            }
        }
        set = get(COMMENT);
        if (set.size() > 0)
        {
            msg.append(plugin.getString("IdentityRecord.DuplicateCommentMsg"));
            for (Object object : set)
            {
                msg.append(object + "<br>");
            }
        }
        if (msg.length() > 0)
        {
            LOG.debug(msg.toString());
        }
        return msg.toString();
    }

    private void collectDuplicates(Slide[] slides)
    {

        CheckingPlugin plugin = CheckingPlugin.getInstance();
        for (Slide slide : slides)
        {
            final String topicGuid = slide.getGuid().toString();
            // The first occurrence of a guid is only recorded and each later one produces a
            // message; a slide guid seen three times gives two puts of the same text, which the
            // multimap keeps as one.
            if (!addGuid(topicGuid))
            {
                put(SLIDE,
                    MessageFormat.format(plugin.getString("IdentityRecord.Topic"), topicGuid));
            }

            for (IssueViewpoint ivp : slide.getIssueViewpoints())
            {
                final String vpGuid = ivp.getGuid();
                if (!addGuid(vpGuid))
                {
                    // The viewpoint is named by its slide's topic guid and its position in that
                    // slide's viewpoint list.
                    put(VIEWPOINT, 
                        MessageFormat.format(plugin.getString("IdentityRecord.Viewpoint"), 
                                topicGuid, 
                                slide.getIssueViewpoints().indexOf(ivp)));
                }

                for (Comment comment : ivp.getComments())
                {
                    final String commentGuid = comment.getGUID().toString();
                    if (!addGuid(commentGuid))
                    {
                        put(COMMENT, 
                            MessageFormat.format(plugin.getString("IdentityRecord.Comment"), 
                                    topicGuid, comment.getAuthorAndDate(true, true), comment.toString()));
                    }
                }
            }
        }
    }

    boolean checkForDuplicates(Slide[] slides)
    {
        collectDuplicates(slides);
        if (!map.isEmpty())
        {
            // On duplicates the product model is marked unmodified before the user answers.
            ProductModelHandlingPlugin.getInstance().setModelModified(false);
            LOG.info("Slide(s) contain duplicate guids.");
            final CheckingPlugin plugin = CheckingPlugin.getInstance();
            // Closing the dialog gives CLOSED_OPTION and is handled like cancel.
            if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(Application.getApplication().getFrame(),
                                                   getDialogPanel(),
                                                   plugin.getString("IdentityRecord.DuplicateGUIDTitle"),
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.PLAIN_MESSAGE))
            {
                // OK keeps the collected messages and sets the update flag, but empties the guid
                // set so the next check starts without earlier guids.
                setUpdatePending(true);
                guids.clear();
                return true;
            }
            else
            {
                // Cancel or closing the dialog wipes the guid set, the messages and the flag.
                clear();
                return false;
            }
        }
        // Without duplicates the seen guids stay recorded, so a later call counts them as already
        // seen until clear is called.
        return true;
    }

    private JComponent getDialogPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        JLabel label = new JLabel(CheckingPlugin.getInstance().getString("IdentityRecord.DuplicateGUIDMessage"));

        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setContentType("text/html");
        textPane.setText(getMessage());
        JScrollPane scrollPane = new JScrollPane(textPane);
        // The message area scrolls within a 400 by 200 preferred size below the label, and fill
        // BOTH stretches it over its grid cell.
        scrollPane.setPreferredSize(new Dimension(400, 200));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        panel.add(label, gbc);

        gbc.gridy++;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(scrollPane, gbc);

        return panel;
    }

    boolean checkDuplicateGuids(Presentation[] presentations,
                                ItemFilter slideFilter)
    {
        ArrayList<Slide> slides = new ArrayList<Slide>();

        for (Presentation presentation : presentations)
        {

            for (Slide slide : presentation.getSlides())
            {
                // Only slides the filter accepts are checked, in presentation order and then slide
                // order.
                if (slideFilter.accept(slide))
                {
                    slides.add(slide);
                }
            }
        }
        return checkForDuplicates(slides.toArray(new Slide[slides.size()]));
    }




}
