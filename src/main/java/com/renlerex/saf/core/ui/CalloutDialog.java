package com.renlerex.saf.core.ui;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Balloon with a tip text whose corner points at a place on the screen. A click closes it.
 */
public class CalloutDialog extends JWindow
{
    private static final long serialVersionUID = 1L;

    private static final int AUTO_HIDE_DELAY = 10000;

    private CalloutDialog(Window owner, String text, Color color)
    {
        super(owner);
        JLabel label = new JLabel("<html><div width=250>" + text + "</div></html>");
        label.setOpaque(true);
        label.setBackground(color != null ? color : UIManager.getColor("ToolTip.background"));
        label.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Colors.grey), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        label.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                setVisible(false);
            }
        });
        setContentPane(label);
        pack();
    }

    /**
     * @param owner Window over which the callout is shown
     * @param text Tip text, may hold HTML
     * @param location Screen point the callout points at
     * @param color Background color, or null for the tool tip color
     * @param autoHide True to close the callout by itself after a while
     * @return The callout, or null if the owner is not showing
     */
    public static CalloutDialog createCalloutDialog(Window owner, String text, Point location,
        Color color, boolean autoHide)
    {
        if (owner == null || !owner.isShowing())
        {
            return null;
        }
        final CalloutDialog dialog = new CalloutDialog(owner, text, color);
        dialog.setLocation(location);
        if (autoHide)
        {
            Timer timer = new Timer(AUTO_HIDE_DELAY, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dialog.setVisible(false);
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
        return dialog;
    }
}
