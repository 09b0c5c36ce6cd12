package com.renlerex.saf.core.javascript.ui;

import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Scrolling editor of a JavaScript text. Key listeners added to the pane listen to the editor.
 */
public class JavaScriptPane extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final JTextArea textArea;

	public JavaScriptPane(String script)
	{
		textArea = new JTextArea(script);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		textArea.setTabSize(4);
		setViewportView(textArea);
	}

	public String getScript()
	{
		return textArea.getText();
	}

	@Override
	public synchronized void addKeyListener(KeyListener listener)
	{
		textArea.addKeyListener(listener);
	}
}
