/*
 * Menu bar that paints no background of its own and makes every menu added through add(JMenu)
 * transparent as well.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.sae.util.Utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Transparent menu bar.
 */
public class SafMenuBar extends JMenuBar {

    private static final long serialVersionUID = 1L;

    public SafMenuBar() {
        setOpaque(false);
        setBorder(null);
        // Outside Mac the height is copied from a throwaway bar holding one menu, so this bar
        // keeps normal menu height even when empty.
        if (!Utils.isMac) {
            JMenuBar tmp = new JMenuBar();
            tmp.add(new JMenu("TMP"));
            Dimension dim = new Dimension(0, tmp.getPreferredSize().height);
            setMinimumSize(dim);
            setPreferredSize(dim);
        }
    }

    /**
     * Painting nothing lets the parent's background show through.
     */
    @Override
    protected void paintComponent(Graphics g) {}

    @Override
    public JMenu add(JMenu c) {
        c.setOpaque(false);
        c.setRolloverEnabled(false);
        c.setBackground(new Color(0,0,0,0)); // Transparent color
        super.add(c);
        return c;
    }
}
