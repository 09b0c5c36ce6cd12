/*
 * Binds the menu-shortcut key plus C and V on a JTable to copy and paste hooks that subclasses
 * implement. It gives those hooks the table, the system clipboard and a helper that turns a cell
 * into text. The constructor registers this object as the keyboard action for each allowed
 * shortcut, and actionPerformed dispatches on the command string to copy() or paste(). getValue
 * reads cell text through the table's renderer, so the text matches what the cell displays rather
 * than the raw model object.
 */
package com.renlerex.sae.ui;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Abstract adapter to {@link Clipboard}
 */
public abstract class AbstractAdapter implements ActionListener
{

    private final Clipboard clipboard;
    private final JTable table;

    public AbstractAdapter(JTable table, boolean copyAllowed, boolean pasteAllowed)
        throws HeadlessException
    {
        super();
        this.table = table;

        // Asking the toolkit for the system clipboard throws HeadlessException when no display is
        // available, which is why the constructor declares it.
        clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        if (copyAllowed) {
            KeyStroke copycut = KeyStroke.getKeyStroke(
                KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
            // The command string "Copy" must match the one actionPerformed tests. WHEN_FOCUSED
            // means the shortcut fires only while the table itself has keyboard focus.
            table.registerKeyboardAction(this, "Copy", copycut, JComponent.WHEN_FOCUSED);
        }

        if (pasteAllowed) {
            KeyStroke paste = KeyStroke.getKeyStroke(
                KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false);
            table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
        }
    }

    /**
     * Null cells give "" and String values are returned as they are. Any other value is rendered
     * as selected and focused, and the text is read from a label, text component or check box. For
     * example, a Boolean shown by a check box yields "true" or "false", and any other component
     * type yields "".
     */
    protected String getValue(int row, int column)
    {
        TableCellRenderer renderer = table.getCellRenderer(row, column);
        Object value = table.getValueAt(row, column);
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        Component component = renderer.getTableCellRendererComponent(table, value, true, true, row,
            column);
        if (component instanceof JLabel) {
            return ((JLabel) component).getText();
        }
        if (component instanceof JTextComponent) {
            return ((JTextComponent) component).getText();
        }
        if (component instanceof JCheckBox) {
            return ((JCheckBox) component).isSelected() ? "true" : "false";
        }
        return "";
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // compareTo returning 0 means the strings are equal; any other command is ignored.
        if (e.getActionCommand().compareTo("Copy") == 0) {
            copy();
        }
        else if (e.getActionCommand().compareTo("Paste") == 0) {
            paste();
        }
    }

    protected abstract void copy();

    protected abstract void paste();

    protected JTable getTable()
    {
        return table;
    }

    protected Clipboard getClipboard()
    {
        return clipboard;
    }
}
