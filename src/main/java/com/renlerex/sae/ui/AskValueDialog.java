/*
 * Modal dialog asking for one text value: a question above either a single-line field or a
 * scrolling text area, with two option buttons shown by a JOptionPane that serves as the content
 * pane. Choosing an option, pressing Enter in the single-line field or closing the window all set
 * the option pane's value. A property listener then turns that value into returnStatus and hides
 * the dialog. showDialog blocks until then and reports whether the first option was chosen, and
 * getText returns the entry only in that case.
 */
package com.renlerex.sae.ui;

import com.renlerex.sae.res.SaeRes;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class AskValueDialog extends CenteredDialog
{
    private static final long serialVersionUID = 1L;

    private boolean returnStatus;
    private JOptionPane optionPane;
    private JTextComponent text = null;

    /**
     * options[0] is the confirming choice; the Enter handler and the listener both compare against
     * it.
     */
    private Object[] options = {
            SaeRes.getString("OK"), SaeRes.getString("CANCEL")
    };

    public AskValueDialog(Component comp, String title, String question)
    {
        this(comp, title, question, null, false);
    }

    public AskValueDialog(Component comp, String title, String question, String defaultValue)
    {
        // A text area is used only when a newline appears after the first character: "a\nb" gives
        // indexOf 1 and multiple lines, while "\nb" gives 0 and a single line.
        this(comp, title, question, defaultValue, defaultValue != null && defaultValue.indexOf('\n') > 0);
    }

    public AskValueDialog(Component comp, String title, String question, String defaultValue,
        boolean multilines)
    {
        super(JOptionPane.getFrameForComponent(comp), true);
        setTitle(title);

        JComponent inputBox = null;
        if (multilines) {
            JScrollPane sp = new JScrollPane();
            text = new JTextArea();
            sp.getViewport().add(text);
            inputBox = sp;
        }
        else {
            final JTextField tf = new JTextField();
            tf.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Enter in the single-line field acts like pressing the first option.
                    optionPane.setValue(options[0]);
                }
            });
            text = tf;
            inputBox = text;
        }
        text.setText(defaultValue);

        Object[] array = new Object[] {
                question, inputBox
        };

        optionPane = new JOptionPane(array,
            JOptionPane.QUESTION_MESSAGE,
            JOptionPane.YES_NO_OPTION,
            null,
            options,
            options[0]);

        // set content pane
        setContentPane(optionPane);

        // handle window closing
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we)
            {
                // With DO_NOTHING_ON_CLOSE the window stays open until the listener hides it.
                // CLOSED_OPTION never equals options[0], so closing counts as cancel.
                optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        // handle input
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                final String prop = e.getPropertyName();

                // The isVisible check ignores value changes made while the dialog is hidden.
                if (isVisible()
                    && (e.getSource() == optionPane)
                    && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop
                        .equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    Object value = optionPane.getValue();
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        // ignore reset
                        return;
                    }
                    if (value.equals(options[0])) {
                        returnStatus = true;
                        setVisible(false);
                    }
                    else {
                        returnStatus = false;
                        setVisible(false);
                    }
                    // Resetting lets the same option be chosen again on a later showing, because
                    // JOptionPane fires a property change only when the value actually changes.
                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                }
            }
        });

        pack();
    }

    public void setOptions(String yes, String no)
    {
        // The new yes label becomes options[0], so the listener and the Enter handler confirm on
        // it from now on.
        options = new String[] {
                yes, no
        };
        optionPane.setOptions(options);
        pack();
    }

    public boolean showDialog()
    {
        Component c = getOwner();
        if (c != null) {
            setLocationRelativeTo(c);
        }
        requestFocus();
        // The dialog is modal, so this call blocks until the listener hides it, and returnStatus
        // is set by then.
        setVisible(true);

        return returnStatus;
    }

    public String getText()
    {
        // Null after cancel or window close, even if the user typed something.
        return returnStatus ? text.getText() : null;
    }
}
