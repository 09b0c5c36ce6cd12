package com.renlerex.saf.core.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.BrowserLauncher;
import com.renlerex.sae.util.StringUtils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.DefaultViewToolBar;
import com.renlerex.saf.core.IView;
import com.renlerex.saf.core.Perspective;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

/**
 * Panel that allows editing of styled text.
 */
public class HtmlEditorPanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Prefix that InternalLinkDialog puts before a view's unique id and that
     * UrlAndViewHyperListener strips again to find the view to show.
     */
    private static final String INTERNAL_LINK = "internal://";

    /**
     * Modal editing window used by EditableAction; it wraps a fresh Editor-mode panel that is
     * seeded from the outer panel and read back by the caller after the dialog closes.
     */
    private class HTMLEditorDialog
        extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;

        private final HtmlEditorPanel panel = new HtmlEditorPanel(EditorType.Editor, true);

        public HTMLEditorDialog(String title)
        {
            super(title);
            // Field initializers run as soon as super(title) returns, so panel already exists when
            // initialize runs here.
            initialize();
        }

        @Override
        protected JComponent getCustomComponent()
        {
            panel.setPreferredSize(new Dimension(500, 300));
            // Reads the outer field text, the processed copy saved by setText, rather than the
            // outer pane's content, so prompt text shown in the outer pane is not carried into the
            // editor.
            panel.setText(HtmlEditorPanel.this.text);

            return panel;
        }
    }

    /**
     * Opens HTMLEditorDialog for non-Editor panels; it is placed on the toolbar and also fired by
     * a double-click in Editable mode.
     */
    private class EditableAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private EditableAction()
        {
            super("HtmlEditorPanel.EditableAction", Application.getResources(), 1);
            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            HTMLEditorDialog dialog = new HTMLEditorDialog(
                Application.getResources().getString("HtmlEditorPanel.EditableAction.SHORT_NAME"));
            // Centres on the window found from the event source, which for a double-click is the
            // text pane itself.
            Ui.centerInContainer(dialog, AbstractSafAction.getWindowComponentFromEvent(e));
            dialog.setVisible(true);
            // Only a dialog result of OK_BUTTON copies the edited text back. Any other result discards the
            // edits.
            if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                HtmlEditorPanel.this.setText(dialog.panel.getText());
            }
        }
    }

    /**
     * Uneditable leaves the pane read-only and shows no toolbar; Editable keeps the pane read-only
     * but shows the dialog button; Editor makes the pane editable with formatting tools.
     * isEditable is true only for Editable.
     */
    public enum EditorType
    {
        Uneditable, Editable, Editor
    }

    /**
     * One stylesheet shared by every instance; its rules are filled once in the static block below
     * before any editor kit uses it.
     */
    private static final StyleSheet CSS = new StyleSheet();

    static {
        // Takes the default label font, so HTML body text uses the same family and point size as
        // ordinary Swing labels.
        JLabel label = new JLabel();
        int size = label.getFont().getSize();
        String family = label.getFont().getFamily();
        CSS.addRule("body {font-family: " + family + "; font-size: " + size +
            "pt; font-style: normal; font-weight: normal;}");
        CSS.addRule("a {color: blue; text-decoration: underline}");

        // Create a dummy instance, so that setStyleSheet gets called on an editor kit.
        new HtmlEditorPanel(false);
    }

    /**
     * Last value given to setText, already passed through processText; it stays "" only until the
     * first setText, which setPromptText relies on.
     */
    private String text = "";
    /**
     * Processed prompt shown in an Editable panel whose text is empty.
     */
    private String promptText = "";

    private final JTextPane textPane = new JTextPane();
    /**
     * Wraps textPane, but it is put into the layout only when the constructor's useScrollPane is
     * true.
     */
    private final JScrollPane scrollPane = new JScrollPane(textPane);
    /**
     * Added to the NORTH of the panel only while setToolbarVisible(true) is in effect.
     */
    private final DefaultViewToolBar toolBar = new DefaultViewToolBar("");

    /**
     * Per-instance kit whose view factory gives inline text a minimum height; it receives the
     * shared CSS in the constructor.
     */
    private final EditorKit htmlEditorKit = new EditorKit();

    /**
     * StyledEditorKit actions find their target from the event source or the focused text
     * component, which is why the key listener passes textPane as the source.
     */
    private final Action boldAction = new StyledEditorKit.BoldAction();
    private final Action underlineAction = new StyledEditorKit.UnderlineAction();
    private final Action italicAction = new StyledEditorKit.ItalicAction();
    private final Action addExternalLinkAction = new AddExternalLinkAction();
    private final Action addInternalLinkAction = new AddInternalLinkAction();
    /**
     * Bound to the Enter key in Editor mode through the pane's input and action maps.
     */
    private final BreakAction breakAction = new BreakAction();
    /**
     * Changed later by setEditable, so the listeners check it when each event arrives instead of
     * relying on the value at construction.
     */
    private EditorType editorType;

    private final EditableAction editableAction = new EditableAction();

    /**
     * @param editable - if true the toolbar is visible and the text is editable by the user.
     */
    public HtmlEditorPanel(boolean editable)
    {
        this(editable, true);
    }

    /**
     * Creates a HTML panel, with a toolbar which enables user to edit text through secondary
     * window.
     *
     * @param editable - if true the toolbar is visible and the text is editable by the user.
     * @param useScrollPane - if true then panel size is adjusted and a scrollPane is added.
     */
    public HtmlEditorPanel(boolean editable, boolean useScrollPane)
    {
        // A boolean can only choose Editable or Uneditable; Editor mode needs the EditorType
        // constructor.
        this(editable ? EditorType.Editable : EditorType.Uneditable, useScrollPane);
    }

    /**
     * @param type - if EditorType.Editor, the editor is a full editor with toolbar; if
     * EditorType.Editable, there is manual editing in a separate dialog; otherwise the text is not
     * editable.
     * @param useScrollPane - if true then panel size is adjusted and a scrollPane is added.
     */
    public HtmlEditorPanel(EditorType type, boolean useScrollPane)
    {
        setLayout(new BorderLayout());

        // Starts read-only; only the Editor branch turns editing on, after its key bindings are in
        // place.
        textPane.setEditable(false);
        editorType = type;

        if (useScrollPane) {
            // A small preferred size lets the enclosing layout, not the length of the content,
            // decide how big the scroll pane is.
            setPreferredSize(new Dimension(100, 100));
        }

        textPane.setContentType("text/html");

        // Swing's HTML kit reports link activation only while the pane is not editable, so links
        // are followed in Uneditable and Editable modes but not in Editor mode.
        textPane.addHyperlinkListener(new UrlAndViewHyperListener(this));
        // Setting the kit after the content type replaces the stock HTML kit with EditorKit, and
        // the pane gets a new document built by this kit.
        textPane.setEditorKit(htmlEditorKit);

        // In Swing's HTMLEditorKit this stylesheet is shared by all kit instances and is used by
        // documents created afterwards, which is why the static block builds a throwaway instance
        // first.
        htmlEditorKit.setStyleSheet(CSS);

        // Icons and tooltips are put on the action objects in every mode, even where the toolbar
        // never shows them.
        setTooltipAndIcon(boldAction, "HtmlEditorPanel.BOLD", "/icons/toolbar/bold_16x16.png");
        setTooltipAndIcon(italicAction, "HtmlEditorPanel.ITALIC",
            "/icons/toolbar/italic_16x16.png");
        setTooltipAndIcon(underlineAction, "HtmlEditorPanel.UNDERLINE",
            "/icons/toolbar/underline_16x16.png");

        if (editorType == EditorType.Editor) {
            textPane.setEditable(false);

            toolBar.add(boldAction);
            toolBar.add(italicAction);
            toolBar.add(underlineAction);
            toolBar.addSeparator();
            toolBar.add(addExternalLinkAction);
            toolBar.add(addInternalLinkAction);

            // Enter is taken out of the keymap and rerouted through the input map under the name
            // InsertHardBreak to breakAction, so it adds a <br> inside the current paragraph
            // instead of starting a new one.
            Keymap map = textPane.getKeymap();
            KeyStroke vkEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            map.removeKeyStrokeBinding(vkEnter);
            textPane.getInputMap().put(vkEnter, "InsertHardBreak");
            textPane.getActionMap().put("InsertHardBreak", breakAction);

            // Backspace resets the caret dot; Ctrl+B/U/I toggle bold, underline and italic.
            textPane.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    // Keys are ignored once setEditable has moved the panel out of Editor mode.
                    if (editorType != EditorType.Editor) {
                        return;
                    }
                    int keyCode = e.getKeyCode();
                    // Key listeners run before key bindings, so on a plain Backspace with no
                    // selection this moves dot and mark together to the caret just before the
                    // default delete action runs.
                    if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                        int selectionStart = textPane.getSelectionStart();
                        int selectionEnd = textPane.getSelectionEnd();
                        if (selectionStart == selectionEnd) {

                            JEditorPane editor = (JEditorPane) e.getComponent();
                            editor.getCaret().setDot(editor.getCaretPosition());
                        }
                    }
                    else {
                        if (e.isControlDown()) {
                            if (keyCode == KeyEvent.VK_B) {
                                boldAction.actionPerformed(new ActionEvent(textPane, 0, ""));
                            }
                            else {
                                if (keyCode == KeyEvent.VK_U) {
                                    underlineAction.actionPerformed(new ActionEvent(textPane, 0, ""));
                                }
                                else {
                                    if (keyCode == KeyEvent.VK_I) {
                                        italicAction.actionPerformed(new ActionEvent(textPane, 0, ""));
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // Editing is enabled only after the toolbar, Enter binding and key listener are
            // installed.
            textPane.setEditable(true);

            setToolbarVisible(true);
        }
        else {
            // Outside Editor mode the toolbar holds only the dialog button; an Uneditable panel
            // builds it but does not show it.
            toolBar.add(editableAction);

            textPane.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // Only a double-click in Editable mode opens the dialog; mode is checked at
                    // click time so setEditable can switch this on or off.
                    if (e.getClickCount() == 2 && editorType == EditorType.Editable) {
                        // Keeps the mouse event's source so that EditableAction can find the
                        // enclosing window to centre the dialog.
                        ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), "");
                        editableAction.actionPerformed(ae);
                    }
                }
            });

            if (editorType == EditorType.Editable) {
               setToolbarVisible(true);
            }
        }

        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // With useScrollPane false the bare text pane fills the centre, and scrollPane stays out
        // of the layout although getScrollPane still returns it.
        add(useScrollPane ? scrollPane : textPane, BorderLayout.CENTER);
    }

    /**
     * The JPanel constructor can call setBackground while installing look-and-feel colours, before
     * the fields of this class are initialized, hence the null checks.
     */
    @Override
    public void setBackground(Color bg)
    {
        super.setBackground(bg);

        if (scrollPane != null) {
            scrollPane.setBackground(bg);
            scrollPane.getViewport().setBackground(bg);
        }

        if (textPane != null) {
            textPane.setBackground(bg);
        }
    }

    /**
     * Looks up the icon and the localized tooltip and stores them on the action; the link actions
     * later read SHORT_DESCRIPTION back as their dialog title.
     */
    private static void setTooltipAndIcon(Action action, String tooltipKey, String iconKey)
    {
        ImageIcon icon = Icons.getIcon(iconKey);
        String tooltip = Application.getResources().getString(tooltipKey);
        action.putValue(Action.SMALL_ICON, icon);
        action.putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    /**
     * Action which inserts a BR element at the selection start of the associated text pane.
     */
    private class BreakAction
        extends HTMLEditorKit.InsertHTMLTextAction
    {
        private static final long serialVersionUID = 1L;

        public BreakAction()
        {
            // Only the action name matters here, because actionPerformed below does its own
            // insertion instead of using these parent arguments.
            super("InsertBR", "<br>", null, HTML.Tag.BR, null, null);
        }

        @Override
        public void actionPerformed(ActionEvent event)
        {
            // getEditor returns the event source when it is a JEditorPane, otherwise the focused
            // text component, and may return null, in which case nothing happens.
            JEditorPane editor = getEditor(event);
            if (editor != null) {
                try {
                    HTMLDocument doc = getHTMLDocument(editor);
                    int offset = editor.getSelectionStart();
                    // With zero pops and zero pushes the <br> is inserted inline at the selection
                    // start, so no paragraph is closed or opened.
                    htmlEditorKit.insertHTML(doc, offset, "<br>", 0, 0, HTML.Tag.BR);
                    // Sets dot and mark to the caret's current position, collapsing any selection
                    // left after the insert.
                    editor.getCaret().setDot(editor.getCaretPosition());
                }
                catch (Exception ex) {
                    // Failures are printed and swallowed so that an exception never escapes the
                    // key binding.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared base for the two link actions: subclasses override actionPerformed to run a dialog
     * and then call insertLink with its values.
     */
    private abstract class AddLinkAction
        extends HTMLEditorKit.InsertHTMLTextAction
    {
        private static final long serialVersionUID = 1L;

        private AddLinkAction()
        {
            super("InsertLink", "<a href=\" www.vendor.example \">TEST</a>", null, HTML.Tag.A, null,
                null);
        }

        /**
         * Inserts a link, replacing the selection if there is one.
         */
        protected void insertLink(String text, String url, Element element)
        {
            // An empty or null text or url inserts nothing; the internal dialog's url is null when
            // no view is selected, so such a link is never added.
            if (url == null || url.length() <= 0 || text == null || text.length() <= 0) {
                return;
            }

            // Text and url are inserted into the markup exactly as given, so any HTML characters
            // they contain are parsed as markup.
            String string = "<a href=\"" + url + "\">" + text + "</a> ";

            try {
                HTMLDocument document = getDocument();
                int offset = textPane.getSelectionStart();
                int selectionEnd = textPane.getSelectionEnd();
                // At offset 1 without a selection, insert at the start of the paragraph
                if (offset == 1 && selectionEnd == 1) {
                    // Despite its name, body is the paragraph containing offset 1, and
                    // insertAfterStart makes the link that paragraph's first child.
                    Element body = document.getParagraphElement(selectionEnd);
                    document.insertAfterStart(body, string);
                }
                else {
                    // Removing the selection first makes the link replace the selected text; the
                    // removal ends at selectionEnd, so offset stays valid for the insert.
                    if (selectionEnd > offset) {
                        document.remove(offset, selectionEnd - offset);
                    }
                    htmlEditorKit.insertHTML(document, offset, string, 0, 0, HTML.Tag.A);
                }
            }
            catch (BadLocationException ex) {
                ex.printStackTrace();
            }
            catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        /**
         * Builds a new dialog on each call, preset from the character element at the caret and the
         * current selection.
         */
        protected abstract LinkDialog getDialogLazy(String linkTopic);
    }

    private class AddExternalLinkAction
        extends AddLinkAction
    {
        private static final long serialVersionUID = 1L;

        private AddExternalLinkAction()
        {
            super();

            // This tooltip is also read by getDialogLazy as the dialog's title.
            setTooltipAndIcon(this, "HtmlEditorPanel.ADD_EXTERNAL_LINK",
                "/icons/file/hyperlink_manager_16x16.png");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Null when nothing is selected; LinkDialog then leaves the text field at its default.
            String selectedText = textPane.getSelectedText();

            // Create dialog for target link and text
            LinkDialog dialog = getDialogLazy(selectedText);
            Ui.centerInContainer(dialog, HtmlEditorPanel.this);
            dialog.setVisible(true);

            if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                insertLink(dialog.getLinkText(), dialog.getLinkUrl(), dialog.getElement());
            }
        }

        /**
         * Creates the link dialog for the element at the caret position.
         */
        @Override
        protected LinkDialog getDialogLazy(String linkTopic)
        {
            // Get the element from the caret position
            Element element = getDocument().getCharacterElement(textPane.getCaretPosition());

            // The dialog title is the action's localized tooltip set in the constructor.
            LinkDialog dialog = new ExternalLinkDialog(
                (String) AddExternalLinkAction.this.getValue(Action.SHORT_DESCRIPTION));
            dialog.setElementAndText(element, linkTopic);
            return dialog;
        }
    }

    private class AddInternalLinkAction
        extends AddLinkAction
    {
        private static final long serialVersionUID = 1L;

        private AddInternalLinkAction()
        {
            super();

            // Reuses a toolbar icon image for the internal link button; its tooltip becomes the
            // dialog title.
            setTooltipAndIcon(this, "HtmlEditorPanel.ADD_INTERNAL_LINK",
                "/icons/toolbar/maximize_view_16x16.png");
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            String selectedText = textPane.getSelectedText();

            // Create dialog for target link and text
            LinkDialog dialog = getDialogLazy(selectedText);
            // Widens a narrow dialog to at least 300 pixels, e.g. a 220-wide dialog becomes 300
            // wide, while a 350-wide one and any height are left unchanged.
            dialog.setSize(Math.max(dialog.getWidth(), 300), dialog.getHeight());
            Ui.centerInContainer(dialog, HtmlEditorPanel.this);
            dialog.setVisible(true);

            if (dialog.getButton() == OkCancelDialog.OK_BUTTON) {
                insertLink(dialog.getLinkText(), dialog.getLinkUrl(), dialog.getElement());
            }
        }

        /**
         * Creates the link dialog for the element at the caret position.
         */
        @Override
        protected LinkDialog getDialogLazy(String linkTopic)
        {
            // Get the element from the caret position
            Element element = getDocument().getCharacterElement(textPane.getCaretPosition());

            LinkDialog dialog = new InternalLinkDialog(
                (String) AddInternalLinkAction.this.getValue(Action.SHORT_DESCRIPTION));
            dialog.setElementAndText(element, linkTopic);
            return dialog;
        }
    }

    /**
     * Base for the two link dialogs; it keeps the caret's element only when that element is
     * already part of a link, and subclasses decide how text and url are shown and read.
     */
    private abstract static class LinkDialog
        extends OkCancelDialog
    {
        private static final long serialVersionUID = 1L;
        private Element element;

        public LinkDialog(String title)
        {
            super(title);
        }

        private void setElementAndText(Element element, String selectedText)
        {
            // In an HTMLDocument an anchor's attributes are stored under the HTML.Tag.A key of
            // each character element inside the link, so a non-null anchor means the caret is in a
            // link.
            AttributeSet as = element.getAttributes();
            AttributeSet anchor = (AttributeSet) as.getAttribute(HTML.Tag.A);
            String href = anchor != null ? (String) anchor.getAttribute(HTML.Attribute.HREF) : null;

            // Reads the whole character run of the element, which for an existing link is the
            // linked text, e.g. caret inside a link reading Docs gives text Docs.
            String text = "";
            try {
                text = element.getDocument().getText(element.getStartOffset(),
                    element.getEndOffset() - element.getStartOffset());
            }
            catch (BadLocationException e) {
                e.printStackTrace();
            }

            if (href != null) {
                this.element = element;
            }

            // Inside a link the prefill is the run's text and its href; elsewhere it is the
            // selected text and a null url, which the subclass setters ignore, keeping their
            // defaults.
            setText(href != null ? text : selectedText);
            setUrl(href);
        }

        protected abstract void setText(String text);

        protected abstract void setUrl(String url);

        private Element getElement()
        {
            return element;
        }

        protected abstract String getLinkText();

        protected abstract String getLinkUrl();
    }

    /**
     * Two-field dialog for a free link text and url; both fields start with fixed sample values
     * that remain when nothing is prefilled.
     */
    private static class ExternalLinkDialog
        extends LinkDialog
    {
        private static final long serialVersionUID = 1L;
        private final JTextField textField;
        private final JTextField urlField = new JTextField("http://www.vendor.example", 40);

        private ExternalLinkDialog(String title)
        {
            super(title);
            // textField and urlField must both exist before initialize, since getCustomComponent
            // places them in the layout.
            textField = new JTextField("Vendor", 40);
            initialize();
        }

        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());

            JLabel textLabel = new JLabel(Application.getResources().getString(
                "HtmlEditorPanel.TEXT"));
            JLabel urlLabel = new JLabel(Application.getResources().getString(
                "HtmlEditorPanel.LINK"));

            // Labels go in column 0 and fields in column 1; only column 1 grows sideways, and row
            // 1 takes the spare height with NORTHWEST anchoring so both rows stay at the top.
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.insets = new Insets(0, 0, 0, 0);

            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridx = 0;
            gbc2.gridy = 1;
            gbc2.insets = new Insets(10, 0, 0, 0);
            gbc2.weighty = 1.0;
            gbc2.anchor = GridBagConstraints.NORTHWEST;

            GridBagConstraints gbc3 = new GridBagConstraints();
            gbc3.gridx = 1;
            gbc3.gridy = 0;
            gbc3.insets = new Insets(0, 10, 0, 0);
            gbc3.weightx = 1.0;
            gbc3.fill = GridBagConstraints.HORIZONTAL;

            GridBagConstraints gbc4 = new GridBagConstraints();
            gbc4.gridx = 1;
            gbc4.gridy = 1;
            gbc4.insets = new Insets(10, 10, 0, 0);
            gbc4.weightx = 1.0;
            gbc4.weighty = 1.0;
            gbc4.anchor = GridBagConstraints.NORTHWEST;
            gbc4.fill = GridBagConstraints.HORIZONTAL;

            panel.add(textLabel, gbc1);
            panel.add(urlLabel, gbc2);
            panel.add(textField, gbc3);
            panel.add(urlField, gbc4);
            return panel;
        }

        @Override
        protected String getLinkText()
        {
            return textField.getText();
        }

        @Override
        protected String getLinkUrl()
        {
            return urlField.getText();
        }

        @Override
        protected void setText(String text)
        {
            // Null or empty input leaves the current field value in place.
            if (text != null && text.length() > 0) {
                textField.setText(text);
            }
        }

        @Override
        protected void setUrl(String url)
        {
            // Null or empty input, e.g. no existing href, keeps the default url.
            if (url != null && url.length() > 0) {
                urlField.setText(url);
            }
        }
    }

    /**
     * Lets the user pick a view as the link target; link text and url are both derived from the
     * chosen view, so setText does nothing.
     */
    private static class InternalLinkDialog
        extends LinkDialog
    {
        private static final long serialVersionUID = 1L;

        private final JComboBox linkComboBox = new JComboBox();

        private InternalLinkDialog(String title)
        {
            super(title);

            // Lists only the views of perspectives whose id is SMC; with none, the combo box is
            // empty and no link can be inserted.
            Perspective[] perspectives = Application.getApplication().getPerspectives();
            for (int i = 0; i < perspectives.length; i++) {
                if ("SMC".equals(perspectives[i].getId())) {
                    IView[] views = perspectives[i].getViews();
                    for (int j = 0; j < views.length; j++) {
                        linkComboBox.addItem(views[j]);
                    }
                }
            }
            // Shows each IView by its name and icon, and leaves any other value to the default
            // renderer.
            linkComboBox.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
                {
                    if (value instanceof IView) {
                        IView view = (IView) value;
                        setText(view.getName());
                        setIcon(view.getIcon());

                        return this;
                    }
                    return super.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                }
            });
            // The combo box is filled and its renderer set before initialize lays out the dialog.
            initialize();
        }

        @Override
        protected JComponent getCustomComponent()
        {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());

            JLabel urlLabel = new JLabel(Application.getResources().getString(
                "HtmlEditorPanel.LINK"));

            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridx = 0;
            gbc2.gridy = 0;
            gbc2.insets = new Insets(0, 0, 0, 0);

            GridBagConstraints gbc4 = new GridBagConstraints();
            gbc4.gridx = 1;
            gbc4.gridy = 0;
            gbc4.insets = new Insets(0, 10, 0, 0);
            gbc4.weightx = 1.0;
            gbc4.fill = GridBagConstraints.HORIZONTAL;

            panel.add(urlLabel, gbc2);
            panel.add(linkComboBox, gbc4);
            return panel;
        }

        @Override
        protected String getLinkText()
        {
            // The resource string is a MessageFormat pattern with the view name as argument {0}; a
            // pattern View {0} with a view named Alarms gives View Alarms.
            String fmt = Application.getResources().getString("HtmlEditorPanel.VIEW");
            Object selectedItem = linkComboBox.getSelectedItem();

            if (selectedItem instanceof IView) {
                IView view = (IView) selectedItem;
                return MessageFormat.format(fmt, view.getName());
            }
            else {
                // Fallback text for an empty combo box; getLinkUrl then returns null, so
                // insertLink adds nothing.
                return "view";
            }
        }

        @Override
        protected String getLinkUrl()
        {
            Object selectedItem = linkComboBox.getSelectedItem();
            if (selectedItem instanceof IView) {
                IView view = (IView) selectedItem;
                return INTERNAL_LINK + view.getUniqueId();
            }
            else {
                return null;
            }
        }

        @Override
        protected void setText(String text)
        {
        }

        @Override
        protected void setUrl(String url)
        {
            // Selects the first view in list order whose id string ends the url; with a url ending
            // in 12 and ids 2 then 12 in that order, the view with id 2 is chosen.
            if (url != null && url.length() > 0) {
                for (int i = 0; i < linkComboBox.getItemCount(); i++) {
                    Object item = ((IView) linkComboBox.getItemAt(i)).getUniqueId();
                    if (url.endsWith(item.toString())) {
                        linkComboBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds or removes the toolbar at NORTH and revalidates so the layout picks up the change.
     */
    private void setToolbarVisible(boolean b)
    {
        if (b) {
            add(toolBar, BorderLayout.NORTH);
        }
        else {
            remove(toolBar);
        }
        revalidate();
    }

    /**
     * True only for Editable, so an Editor-mode panel reports false and never shows prompt text.
     */
    public boolean isEditable()
    {
        return editorType == EditorType.Editable;
    }

    /**
     * Switches only between Editable and Uneditable and the toolbar; the text pane's own editable
     * flag is not changed.
     */
    public void setEditable(boolean editable)
    {
        editorType = editable ? EditorType.Editable : EditorType.Uneditable;
        setToolbarVisible(editable);
        textPane.setBackground(getBackground());
        revalidate();
    }

    public HTMLDocument getDocument()
    {
        // The cast holds because the pane's document comes from EditorKit, an HTMLEditorKit.
        return (HTMLDocument) textPane.getDocument();
    }

    public void addDocumentListener(DocumentListener listener)
    {
        // Listeners go on the document of the moment; the constructor is the only place here that
        // swaps the pane's document.
        getDocument().addDocumentListener(listener);
    }

    public void removeDocumentListener(DocumentListener listener)
    {
        getDocument().removeDocumentListener(listener);
    }

    public JTextPane getTextPane()
    {
        return textPane;
    }

    public JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    public String getText()
    {
        // The kit writes its output starting with <html>, so processText only strips HTML comments
        // from it.
        String text = textPane.getText();
        text = processText(text);
        return text;
    }

    public void setText(String text)
    {
        // The stored copy is processed, while the pane receives the raw argument.
        this.text = processText(text);
        if (text != null && !text.isEmpty()) {
            setTextToTextPane(text);
        }
        else {
            // Empty or null text shows the prompt only in Editable mode with a non-empty prompt;
            // otherwise the pane is cleared.
            if (!isEditable() || promptText == null || promptText.isEmpty()) {
                // Clear any existing text
                setTextToTextPane("");
            }
            else {
                setTextToTextPane(promptText);
            }
        }
    }

    private void setTextToTextPane(String text)
    {
        textPane.setText(text);
        // Putting the caret at 0 scrolls the view back to the start of the new text.
        textPane.setCaretPosition(0);
    }

    /**
     * Turns any input into an HTML string: null becomes empty, input starting with <html> just
     * loses its comments, and other text is wrapped with each line followed by <br>. For example a
     * then b on two lines gives <html><body>a<br>b<br></body></html>. StringTokenizer skips empty
     * tokens, so blank lines disappear, and the result is never empty.
     */
    private String processText(String text)
    {
        if (text == null) {
            text = "";
        }
        // Add html tags unless already existing.
        if (text.startsWith("<html>")) {
            text = StringUtils.removeHtmlComments(text);
        }
        else {
            StringBuilder sb = new StringBuilder();
            sb.append("<html><body>");

            StringTokenizer t = new StringTokenizer(text, "\n");
            while (t.hasMoreTokens()) {
                sb.append(t.nextToken());
                sb.append("<br>");
            }
            sb.append("</body></html>");
            text = sb.toString();
        }
        return text;
    }

    public void setPromptText(String promptText)
    {
        this.promptText = processText(promptText);
        // text is empty only before the first setText, because processText never returns an empty
        // string; the raw prompt is shown only then.
        if (text == null || text.isEmpty()) {
            setTextToTextPane(promptText);
        }
    }

    /**
     * Inserts the HTML plus a newline just before the first </body> of the current pane text and
     * sets the result; if that tag is missing or the text is empty, nothing changes.
     */
    public void addHtmlToEnd(String text)
    {
        if (text != null && text.length() > 0) {
            String currentText = getText();
            int start = currentText.indexOf("</body>");

            if (start > 0) {
                StringBuilder buffer = new StringBuilder(currentText);
                buffer.insert(start, text + '\n');

                setText(buffer.toString());
            }
        }
    }

    /**
     * Follows activated links in non-editable panes, with message dialogs over parent when a
     * target cannot be opened.
     */
    private static class UrlAndViewHyperListener
        implements HyperlinkListener
    {
        private final Component parent;

        private UrlAndViewHyperListener(Component parent)
        {
            this.parent = parent;
        }

        private void showMessage(String message)
        {
            JOptionPane.showMessageDialog(parent, message);
        }

        @Override
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            // Only clicks are handled; entering or leaving a link is ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    String description = e.getDescription();

                    if (description.startsWith(INTERNAL_LINK)) {
                        String viewId = description.substring(INTERNAL_LINK.length());

                        // The view id is looked up in the current perspective only; if it is not
                        // there the message names that perspective.
                        Perspective perspective = Application.getApplication().getPerspective();
                        IView view = perspective.getView(viewId);
                        if (view != null) {
                            perspective.showView(view);
                        }
                        else {
                            String message = MessageFormat.format(Application.getResources().getString(
                                "HtmlEditorPanel.CANNOT_OPEN_VIEW"), perspective.getName());
                            showMessage(message);
                        }
                    }
                    else {
                        // Other links open only when Swing could parse them as a URL, and the
                        // browser receives the description string.
                        URL url = e.getURL();
                        if (url != null) {
                            BrowserLauncher.openURL(e.getDescription());
                        }
                        else {
                            showMessage(Application.getResources().getString(
                                "HtmlEditorPanel.CANNOT_OPEN_LINK"));
                        }
                    }
                }
                catch (IOException e1) {
                    showMessage(Application.getResources().getString(
                        "HtmlEditorPanel.CANNOT_OPEN_LINK"));
                }
            }
        }
    }

    /**
     * HTMLEditorKit whose inline views have a minimum height.
     */
    private class EditorKit
        extends HTMLEditorKit
    {
        private static final long serialVersionUID = 1L;

        /**
         * Lower bound, in view units, on the vertical spans of the inline views created below.
         */
        private static final int MIN_HEIGHT_VIEWS = 16;

        @Override
        public ViewFactory getViewFactory()
        {
            // A new factory is built on each call; it overrides only the views for inline text.
            return new HTMLFactory() {
                @Override
                public View create(Element e)
                {
                    View v = super.create(e);
                    if (v instanceof InlineView
                            // Skip the non-public BRView
                            && !v.getClass().getSimpleName().equals("BRView")) {
                        // Replaces the view from super with a new InlineView for the same element;
                        // every other kind of view is returned unchanged.
                        v = new InlineView(e) {
                            @Override
                            public float getMaximumSpan(int axis)
                            {
                                float result = super.getMaximumSpan(axis);
                                if (axis == View.Y_AXIS) {
                                    // Raises the vertical span to the floor, e.g. a run measured
                                    // 12 high reports 16, while 20 stays 20; horizontal spans are
                                    // untouched.
                                    result = Math.max(result, MIN_HEIGHT_VIEWS);
                                }
                                return result;
                            }

                            @Override
                            public float getMinimumSpan(int axis)
                            {
                                float result = super.getMinimumSpan(axis);
                                if (axis == View.Y_AXIS) {
                                    result = Math.max(result, MIN_HEIGHT_VIEWS);
                                }
                                return result;
                            }

                            @Override
                            public float getPreferredSpan(int axis)
                            {
                                float result = super.getPreferredSpan(axis);
                                if (axis == View.Y_AXIS) {
                                    result = Math.max(result, MIN_HEIGHT_VIEWS);
                                }
                                return result;
                            }
                        };
                    }
                    return v;
                }
            };
        }
    }
}
