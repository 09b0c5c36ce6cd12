/*
 * Shows the comments of every issue viewpoint of a problem in one single-column table, with a text
 * field above it for quick entry and dialog-based add, edit and remove actions.
 * setProblemStateInterface commits any pending text, resolves the source problem and its current
 * viewpoint's position, then setIssueViewpoint reloads the table from getAllComments, which tags
 * each comment with the index of its viewpoint. Those tags drive the renderer's highlight, slide
 * selection on click, removal from the right viewpoint and commit(), which writes back only the
 * rows of the current viewpoint. Changes to a comment need the session user to be its author, and
 * the table model is static, so every instance shares it.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.IssueViewpoint;
import com.renlerex.sae.greenox.Problem;
import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.sae.redox.IssueCoordination;
import com.renlerex.sae.redox.Session;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.ui.PopupMenuListener;
import com.renlerex.saf.core.ui.SafPopupMenu;
import com.renlerex.saf.core.ui.SafTable;
import com.renlerex.saf.plugins.presentationplugin.Comment;
import com.renlerex.saf.plugins.presentationplugin.CommentSupport;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;
import com.renlerex.saf.plugins.presentationplugin.PresentationUtils;
import com.renlerex.saf.plugins.presentationplugin.Slide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Component handling issue viewpoint comments in a table.
 */
public final class CommentSupportUI
{
  /**
   * Builds a new panel for each cell: an author badge coloured from the author name on the left,
   * the wrapped comment text in the centre and a square viewpoint-number box on the right.
   */
  private class TextAreaRenderer
      implements TableCellRenderer
  { 
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      panel.setBorder(new EmptyBorder(1,0,0,2));
      
      // The cast assumes every cell value is a Comment; any other value throws ClassCastException.
      Comment cmt = (Comment) value;
      JLabel authorLabel = new JLabel();
      authorLabel.setOpaque(true);
      authorLabel.setVerticalAlignment( SwingConstants.TOP );
      authorLabel.setText(" " + Utils.createAbbreviation(cmt.getAuthor()) + " ");
      authorLabel.setBackground(ResponsibilitiesAndLabelsPanel.getColorForString(cmt.getAuthor()));
      authorLabel.setForeground(Color.WHITE);
      
      JTextArea commentTextArea = new JTextArea(cmt.getText());
      commentTextArea.setLineWrap(true);
      commentTextArea.setWrapStyleWord(true);
      // Taking the font of a fresh JLabel makes the text match the author badge instead of the
      // text area's own default font.
      commentTextArea.setFont(new JLabel().getFont());
      commentTextArea.setMargin(new Insets(0,5,0,0));
      // Left transparent so the panel's selection or normal background set below shows through the
      // text.
      commentTextArea.setOpaque(false);

      // The row height also sets the side of the square viewpoint box, so a 22 px row gives a 22 x
      // 22 box.
      int h = table.getRowHeight();
      JLabel vpLabel = getLabel(cmt);
      vpLabel.setPreferredSize(new Dimension(h, h));
      
      // adjust the font size for bigger rows
      if(h == CommentSupportUI.BIG_ROW_HEIGHT)
      {
        // Only a row height of exactly BIG_ROW_HEIGHT scales the fonts; any other height keeps the
        // default sizes.
        float fs = 18.0f;
        authorLabel.setFont(authorLabel.getFont().deriveFont(fs));
        commentTextArea.setFont(commentTextArea.getFont().deriveFont(fs));
        vpLabel.setFont(commentTextArea.getFont().deriveFont(fs));
      }
      
      panel.add(authorLabel, BorderLayout.WEST);
      panel.add(commentTextArea, BorderLayout.CENTER);
      panel.add(vpLabel, BorderLayout.EAST);
      
      // Only the panel follows the table's selection colours; the author badge is opaque and keeps
      // its own colour.
      if(isSelected)
      {
        panel.setBackground(table.getSelectionBackground());
        panel.setForeground(table.getSelectionForeground());
      }
      else
      {
        panel.setBackground(table.getBackground());
        panel.setForeground(table.getForeground());
      }
      
      return panel;
    }
    
    /**
     * A negative index marks an untagged comment and gives an empty label with no border or text.
     * Otherwise it shows the 1-based number, so index 0 reads "1", and only when the index equals
     * the current vpIndex is the label opaque, showing the blue fill with white text.
     */
    private JLabel getLabel(Comment cmt)
    {
      JLabel l = new JLabel();
      l.setBackground(new Color(51, 153, 255));
      int i = cmt.getVpIndex();
      if(i >= 0)
      {
        l.setBorder(new LineBorder(Color.BLACK));
        l.setForeground(vpIndex == i ? Color.WHITE : Color.BLACK);
        l.setOpaque(vpIndex == i);
        l.setText(Integer.toString(i + 1));
        l.setHorizontalAlignment(SwingConstants.CENTER);
      }
      return l;  
    }
  }
  
  /**
   * Edits the text of one comment; for a user who may not edit it, the pane is read-only and OK is
   * hidden. OK is enabled only after a document change leaves non-blank trimmed text.
   */
  final class CommentEditorDialog extends OkCancelDialog
  {
    private static final long serialVersionUID = 1L;
    private final JTextPane textPane = new JTextPane();

    CommentEditorDialog(String title, Comment comment)
    {
      super(title);
      // disable components if the current user is not comment author
      if( !isCommentEditable(comment, false) )
      {
        textPane.setEditable(false);
        getOkButton().setVisible(false);
      }
      // The listener is attached before setText below, so loading the comment's text fires it too.
      textPane.getDocument().addDocumentListener(new DocumentListener()
      {
        @Override
        public void removeUpdate(DocumentEvent e)
        {
          // Uses the trimmed text, so a pane holding only spaces or newlines keeps OK disabled.
          getOkButton().setEnabled(getText().length() > 0);
        }
        
        @Override
        public void insertUpdate(DocumentEvent e)
        {
          getOkButton().setEnabled(getText().length() > 0);
        }
        
        @Override
        public void changedUpdate(DocumentEvent e)
        {
          getOkButton().setEnabled(getText().length() > 0);
        }
      });
      setMinimumSize(new Dimension(350, 200));
      maximumHeight = 600;
      initialize();
      textPane.setText(comment.getText());
      // setText above has just enabled OK for any non-empty comment through the listener;
      // disabling it again means OK needs a real edit by the user.
      getOkButton().setEnabled(false);
    }
    
    @Override
    public void setVisible(boolean b)
    {
      if(b)
      {
        // Focus the text pane so that typing works without clicking it first.
        textPane.requestFocusInWindow();
      }
      super.setVisible(b);
    }

    void enableOkButton()
    {
      getOkButton().setEnabled(true);
    }

    String getText()
    {
      // Trimmed, so doAdd and doEdit store text without leading or trailing whitespace.
      return textPane.getText().trim();
    }

    @Override
    protected JComponent getCustomComponent()
    {
      return new JScrollPane(textPane);
    }
  }
  
  /**
   * Built on first call to getTable; the constructor makes that call, so it is set once
   * construction finishes.
   */
  private SafTable commentTable = null;
  /**
   * Static, so every CommentSupportUI instance shows and edits the same model; loading comments in
   * one instance replaces them in all.
   */
  private static final CommentsTableModel tableModel = new CommentsTableModel();
  private final RemoveCommentAction removeCommentAction = new RemoveCommentAction();
  /**
   * Add and edit share one class; the flag picks the resource keys and what performAction does.
   */
  private final AddOrEditCommentAction addCommentAction = new AddOrEditCommentAction(false);
  private final AddOrEditCommentAction editCommentAction = new AddOrEditCommentAction(true);
  /**
   * Row height for big rows, against 22 for normal rows; the renderer also compares against it to
   * choose 18 pt fonts.
   */
  final private static int BIG_ROW_HEIGHT = 27;

  private final JPanel commentPanel = new JPanel(new BorderLayout());
  private IssueViewpoint viewpoint = null;
  private JPanel commentEditor;
  private JLabel commentUserLabel = new JLabel();
  final JTextField textField = new JTextField();
  /**
   * Holds the source problem of whatever was passed to setProblemStateInterface, or null.
   */
  private ProblemStateInterface psi;
  /**
   * Position of the current viewpoint in the problem's viewpoint list, or -1 until a problem with
   * a current viewpoint is set; the renderer highlights comments with this index and commit keeps
   * them.
   */
  int vpIndex = -1;

  /**
   * Constructor.
   * @param rows Number of table rows visible.
   * @param bigRows True if comments should be presented using big rows, 
   * false otherwise.
   */
  public CommentSupportUI(int rows, boolean bigRows)
  {
    // This is the first call to getTable, so bigRows fixes the row height here; later calls return
    // the same table whatever flag they pass.
    JScrollPane tableScrollPane = Ui.createScrollPane(getTable(bigRows), rows);
    tableScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    commentPanel.add(getCommentEditor(), BorderLayout.NORTH);
    commentPanel.add(tableScrollPane, BorderLayout.CENTER);
  }

  /**
   * Get the index of the current issue viewpoint.
   * @return The index of the current issue viewpoint.
   */
  public int getVpIndex()
  {
    return vpIndex;
  }

  /**
   * Set issue viewpoint.
   * @param viewpoint Viewpoint.
   * @param vpIndex The index of the viewpoint.
   */
  void setIssueViewpoint(IssueViewpoint viewpoint, int vpIndex)
  {
    // The index argument goes only to the model; the vpIndex field is left as it is.
    this.viewpoint = viewpoint;
    if(viewpoint != null)
    {
      // Loads the comments of all of psi's viewpoints, not just this one; psi is non-null on this
      // path when called from setProblemStateInterface, because the viewpoint comes from psi.
      CommentSupport comments = getAllComments( psi );
      tableModel.setComments(comments);
      tableModel.setViewpointIndex(vpIndex);
    }
    else
    {
      tableModel.setComments(new CommentSupport());
      tableModel.setViewpointIndex(vpIndex);
    }
    updateButtonState();
  }

  /**
   * Flattens the comments of all viewpoints and sets each comment's vpIndex to the position of its
   * viewpoint in place, then sorts them in Comment's natural order. For viewpoints A with two
   * comments and B with one, the tags are 0, 0 and 1.
   */
  private CommentSupport getAllComments(ProblemStateInterface problem)
  {
    int i = 0;
    CommentSupport allComments = new CommentSupport();
    for(IssueViewpoint ivp : problem.getIssueViewpoints())
    {
      for(Comment comment : ivp.getComments())
      {
        comment.setVpIndex(i);
        allComments.add(comment);
      }
      i++;
    }
    Collections.sort(allComments);
    return allComments;
  }
  /**
   * Commit possible changes done to the current issue viewpoint.
   * @return boolean True if the viewpoint was changed.
   */
  boolean commit()
  {
    boolean updated = false;
    if(viewpoint != null)
    {
      // The current viewpoint's own list is updated in place below, so anything else holding that
      // list sees the change.
      CommentSupport oldComments = viewpoint.getComments();
      CommentSupport newComments = new CommentSupport();
      // The table lists the comments of all viewpoints. Only those of this viewpoint and the new,
      // untagged ones belong to it.
      for(Comment comment : tableModel.getComments())
      {
        // Keeps rows tagged with the current index plus any negative, untagged ones; rows of other
        // viewpoints are dropped.
        if(comment.getVpIndex() < 0 || comment.getVpIndex() == vpIndex)
        {
          newComments.add(comment);
        }
      }
      // Relies on CommentSupport.equals to spot any difference; an unchanged list leaves the
      // viewpoint untouched and returns false.
      updated = !oldComments.equals(newComments);
      if(updated)
      {
        oldComments.clear();
        oldComments.addAll(newComments);
      }
    }
    return updated;
  }

  /**
   * Same check as the static variant below, but with showMessage true it warns the user, naming
   * the comment's author, when editing is refused.
   */
  private boolean isCommentEditable(Comment comment, boolean showMessage)
  {
    boolean editable = CommentSupportUI.isCommentEditable(comment);
    if(!editable && showMessage)
    {
      String author = comment != null ? comment.getAuthor() : null;
      String msg = PresentationPlugin.getInstance().getString("CommentSupportUI.CannotEditComment", 
          author);
      JOptionPane.showMessageDialog(getCommentPanel(), msg, "", JOptionPane.WARNING_MESSAGE);
    }
    return editable;
  }
  
  static boolean isCommentEditable(Comment comment)
  {
    // A null comment has a null author, which the check below accepts, so new comments are always
    // editable.
    String author = comment != null ? comment.getAuthor() : null;
    return isSessionAuthor(author);
  }
  
  /**
   * A null or empty author counts as the session user; only a different, non-empty name returns
   * false, so "" passes and a name other than Session.getUserName() fails.
   */
  public static boolean isSessionAuthor(String author)
  {
    if (   author != null
        && !author.isEmpty()
        && !author.equals(Session.getUserName()))
    {
      return false;
    }
    
    return true;
  }
  
  /*
   * Add/edit the comment text for the currently selected comment if the current user is the 
   * author.
   */
  public void setCurrentComment(String text)
  {
    // With no selection a new comment is added as the first row.
    int row = getTable().getSelectedRow();
    Comment comment = row >= 0 ? (Comment)tableModel.getValueAt(row, 0) : null;
    if(isCommentEditable(comment, true))
    {
      // user is author and has edit rights
      if( row != -1 )
      {
        // Besides the new text, the comment's date and author are refreshed, unlike doEdit, which
        // only sets the modified date.
        comment.setText(text);
        comment.updateDateAndAuthor();
        // Writing the comment back through setValueAt lets the model notify the table of the
        // change.
        tableModel.setValueAt(comment, row, 0);
      }
      else
      {
        tableModel.add(-1, new Comment(text, IssueCoordination.Resolution.OPEN.toString()));
      }
    }
    
    updateButtonState();
  }

  private static String getCommentTooltip(Comment comment)
  {
    return comment != null ? comment.getAuthorAndDate(true, true) : null;
  }

  /**
   * Starts disabled; updateButtonState enables it only when one editable row is selected.
   */
  public final class RemoveCommentAction extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;

    public RemoveCommentAction()
    {
      super(
          "CommentSupportUI.RemoveCommentAction.NAME", //$NON-NLS-1$
          "CommentSupportUI.RemoveCommentAction.SHORT_DESCRIPTION", //$NON-NLS-1$
          "CommentSupportUI.RemoveCommentAction.SMALL_ICON", //$NON-NLS-1$
          PresentationPlugin.getInstance().getResources(),
          0);
      setEnabled(false);
    }

    @Override
    public void performAction(ActionEvent event)
    {
      // Check that all selected rows contain editable comments
      boolean canRemove = true;
      // A single comment that is not editable aborts the whole removal after a warning.
      for(int row : getTable().getSelectedRows())
      {
        Comment c = (Comment)tableModel.getValueAt(row, 0);
        if(!isCommentEditable(c, true))
        {
          canRemove = false;
          break;
        }
      }
      if(canRemove)
      {
        if(tableModel.getRowCount() > 0)
        {
          int[] selectedRows = getTable().getSelectedRows();
          // With no selection the last row is dropped from the table only; no viewpoint list is
          // changed on this path.
          if(selectedRows.length == 0)
          {
            int rowCount = tableModel.getRowCount();
            tableModel.removeRow(rowCount - 1);
          }
          else
          {
            // Removing from the highest index down keeps the lower indices valid; with rows 1 and
            // 3 selected, removing 1 first would move row 3 to row 2.
            for(int i = selectedRows.length -1; i >= 0; i--)
            {
              // The comment is read before removeRow, because afterwards that row holds a
              // different comment or none at all.
              Comment c = (Comment)tableModel.getValueAt(selectedRows[i], 0);
              tableModel.removeRow(selectedRows[i]);
              // The comment is also removed from the viewpoint it was tagged with in
              // getAllComments; an untagged comment was added to the current viewpoint.
              IssueViewpoint ivp = c.getVpIndex() < 0 ? psi.getIssueViewpoint()
                                                      : psi.getIssueViewpoints().get( c.getVpIndex() );
              if(ivp != null)
              {
                ivp.getComments().remove(c);
              }
            }
          }
          // Propagates and marks the problem modified, then tells listeners the slide data
          // changed, in the same order used by doEdit and commitComment.
          Problem.propagateForward(psi);
          Problem.markProblemModified(psi);
          PresentationUtils.fireSlideDataChanged(this);
        }
        updateButtonState();
      }
    }
  }

  public final class AddOrEditCommentAction extends AbstractSafAction
  {
    private static final long serialVersionUID = 1L;
    private final boolean edit;

    public AddOrEditCommentAction(boolean edit)
    {
      // The add variant passes no name key, only a description and an icon key.
      super(
          edit ? "CommentSupportUI.EditCommentAction.NAME" : null, //$NON-NLS-1$
          edit ? "CommentSupportUI.EditCommentAction.SHORT_DESCRIPTION" //$NON-NLS-1$
               : "CommentSupportUI.AddCommentAction.SHORT_DESCRIPTION", //$NON-NLS-1$
          edit ? "CommentSupportUI.EditCommentAction.SMALL_ICON" //$NON-NLS-1$
               : "CommentSupportUI.AddCommentAction.SMALL_ICON", //$NON-NLS-1$
          PresentationPlugin.getInstance().getResources(),
          0);
      this.edit = edit;
      setEnabled(true);
    }

    @Override
    public void performAction(ActionEvent event)
    {
      int selectedRow = getTable().getSelectedRow();
      if(edit)
      {
        if(selectedRow != -1)
        {
          // Edit does nothing without a selection, while add proceeds with row -1.
          doEdit(selectedRow);
        }
      }
      else
      {
        doAdd(selectedRow);
      }

      updateButtonState();
    }

    /**
     * On OK with non-blank text, changes the comment's text and modified date in place, stores it
     * back through setValueAt and then propagates, marks and notifies like removal does.
     */
    private void doEdit(int row)
    {
      Comment comment = row == -1 ? null : (Comment)tableModel.getValueAt(row, 0);
      if(comment == null)
      {
        return;
      }

      // "ShortDescription" is the value of Action.SHORT_DESCRIPTION, so the dialog title is the
      // action's localized description.
      String title = (String) getValue("ShortDescription");
      CommentEditorDialog dialog = new CommentEditorDialog(title, comment);
      Ui.centerInContainer(dialog, getCommentPanel());
      dialog.setVisible(true);

      // The pressed button is read right after setVisible returns; Cancel or a hidden OK leaves
      // the comment unchanged.
      if(dialog.getButton() == OkCancelDialog.OK_BUTTON)
      {
        String text = dialog.getText();
        if(text != null && text.length() > 0)
        {
          comment.setText(text);
          comment.setModifiedDate(new Date());
          tableModel.setValueAt(comment, row, 0);
          Problem.propagateForward(psi);
          Problem.markProblemModified(psi);
          PresentationUtils.fireSlideDataChanged(this);
        }
      }
    }
    
    private void doAdd(int row)
    {
      String title = (String) getValue("ShortDescription");
      // The empty comment only serves as the dialog's starting text; it is never added to the
      // table.
      CommentEditorDialog dialog = new CommentEditorDialog(title, new Comment(""));
      Ui.centerInContainer(dialog, getCommentPanel());
      dialog.setVisible(true);

      if(dialog.getButton() == OkCancelDialog.OK_BUTTON)
      {
        String text = dialog.getText();
        if(text != null && text.length() > 0)
        {
          // The new comment goes only into the table model; it is not added to any viewpoint here,
          // and neither propagation nor change notification runs.
          Comment comment = new Comment(text, IssueCoordination.Resolution.OPEN.toString());
          // if single empty comment, it is replaced
          if ( (tableModel.getRowCount() == 1)  &&
              (tableModel.getValueAt(0, 0).toString().length() == 0))
          {
            // A table whose only row has empty text has that row overwritten instead of getting a
            // second row.
            tableModel.setValueAt(comment, 0, 0);
          }
          else
          {
        	// otherwise the new comment is added at the currently selected row 
            tableModel.add(row, comment);
          }
        }
      }
    }
  }

  /**
   * Edit and remove are enabled only when exactly one row is selected and that comment is
   * editable; the add action is never changed here.
   */
  private void updateButtonState()
  {
    if(getTable().getSelectedRows().length == 1)
    {
      Comment comment = (Comment)tableModel.getValueAt(getTable().getSelectedRow(), 0);
      removeCommentAction.setEnabled(isCommentEditable(comment, false));
      editCommentAction.setEnabled(isCommentEditable(comment, false));
    }
    else
    {
      editCommentAction.setEnabled(false);
      removeCommentAction.setEnabled(false);
    }
  }

  /**
   * Get JPanel containing the comments of the selected issue viewpoint.
   * @return The JPanel containing the comments.
   */
  public final JPanel getCommentPanel()
  {
    return commentPanel;
  }
  
  /**
   * @return The panel containing the text field for adding new comments.
   */
  public JPanel getCommentEditor()
  {
    // Built once and cached: the current user's badge followed by a text field that stretches
    // across the rest of the width.
    if (commentEditor == null)
    {
      commentEditor = new JPanel(new GridBagLayout());
      commentEditor.setBorder(new EmptyBorder(0, 0, 5, 0));
      GridBagConstraints gbc = new GridBagConstraints(
          0, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
      commentUserLabel.setOpaque(true);
      commentUserLabel.setForeground(Color.WHITE);
      commentUserLabel.addHierarchyListener(new HierarchyListener()
      {
        @Override
        public void hierarchyChanged(HierarchyEvent e)
        {
          // Refreshes the badge whenever the label's showing state changes, so it follows the
          // current user each time the editor is shown.
          if ( (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 )
          {
            refreshCommentUserLabel();
          } 
        }
      });
      commentEditor.add(commentUserLabel, gbc);
      gbc.gridx++;
      gbc.weightx = 1;
      gbc.insets = new Insets(0,5,0,0);
      textField.setBorder(new LineBorder(Color.DARK_GRAY));
      commentEditor.add(textField, gbc);
      textField.addKeyListener(new KeyAdapter()
      {
        @Override
        public void keyTyped(KeyEvent e)
        {
          super.keyTyped(e);
          // Enter commits the field's text as a new comment.
          if (e.getKeyChar() == KeyEvent.VK_ENTER)
          {
            commitComment(true);
          }
        }
      });
      textField.addFocusListener(new FocusListener()
      {
        @Override
        public void focusLost(FocusEvent e)
        {
          // Leaving the field also commits; because commitComment clears the field, pressing Enter
          // and then losing focus adds the comment only once.
          commitComment(true);
        }
        @Override
        public void focusGained(FocusEvent e)
        {
        }
      });
    }
    return commentEditor;
  }

  /**
   * Empty text, or no problem set, does nothing. With updateTable false, the comment goes only to
   * the problem's viewpoint and the table model is left unchanged.
   */
  private void commitComment(boolean updateTable)
  {
    // Empty text or no problem does nothing, so repeated focus loss on an empty field is harmless.
    String text = textField.getText();
    if (psi != null && text != null && !text.isEmpty())
    {
      Comment comment = new Comment(text, IssueCoordination.Resolution.OPEN.toString());
      if (updateTable)
      {
        // The comment is appended straight to the model's list; update() below then reloads the
        // model from the viewpoint anyway.
        tableModel.getComments().add(comment);
      }
      
      ProblemStateInterface src = psi;
      // A Slide is redirected to its source problem so the comment lands on the problem's
      // viewpoint; psi set through setProblemStateInterface is already a source problem.
      if (psi instanceof Slide)
      {
        ProblemStateInterface problem = Problem.getSourceProblem(psi);
        if (problem != null)
        {
          src = problem;
        }
      }
      if (src.getIssueViewpoint() != null)
      {
        // With no current viewpoint the comment stays only in the table model and is stored in no
        // viewpoint.
        src.getIssueViewpoint().getComments().add(comment);
      }
      Problem.propagateForward(src);
      if (updateTable)
      {
        // Reloads the model from the current viewpoint only, so after a quick entry the table
        // lists just that viewpoint's comments, untagged.
        update();
      }
      textField.setText("");
      Problem.markProblemModified(src);
      PresentationUtils.fireCommentAdded(this);
    }
  }
  
  /**
   * Set the new Problem state interface. If the current comment editor contains any text
   * it will be committed.
   * @param problem The new ProblemStateInterface.
   */
  public void setProblemStateInterface(ProblemStateInterface problem)
  {
    // Pending text goes to the old problem before psi is replaced; updateTable false leaves the
    // model alone because it is reloaded below.
    commitComment(false);
    psi = Problem.getSourceProblem(problem);
    IssueViewpoint ivp = null;
    if (psi != null)
    {
      ProblemStateInterface src = Problem.getSourceProblem(psi);
      ivp = src.getIssueViewpoint();
      if (ivp != null)
      {
        // vpIndex becomes the current viewpoint's position in the problem's viewpoint list. When
        // problem or its current viewpoint is null, vpIndex keeps its old value.
        vpIndex = src.getIssueViewpoints().indexOf(ivp);
      }
    }
    // Reloads the table from the new problem, or empties it when there is no problem or no current
    // viewpoint.
    setIssueViewpoint(ivp, vpIndex);
  }
  
  /**
   * Get the JTable containing the comments. The table is visible in the same
   * panel as the comment text field.
   * @return The JTable containing the comments.
   */
  public SafTable getTable()
  {
    return getTable(false);
  }
  
  /**
   * Creates the table once; bigRows only matters on that first call.
   */
  public SafTable getTable(boolean bigRows)
  {
    if(commentTable == null)
    {
      commentTable = new SafTable(tableModel)
      {
        private static final long serialVersionUID = 1L;

        @Override
        public String getToolTipText(MouseEvent e)
        {
          Point p = e.getPoint();
          // Outside any row rowAtPoint gives -1 and no tooltip is shown; the row is used directly
          // as a model index.
          int row = commentTable.rowAtPoint(p);
          String tooltip = null;
          if(row >= 0)
          {
            Comment comment = (Comment)commentTable.getModel().getValueAt(row, 0);
            tooltip = getCommentTooltip(comment);
          }
          return tooltip;
        }
      };
      commentTable.setTableHeader(null);
      // Single selection means the selected-row arrays used by the actions hold at most one entry
      // when changed through the table.
      commentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      commentTable.setDefaultRenderer(Object.class, new TextAreaRenderer());
      commentTable.setRowHeight(bigRows ? BIG_ROW_HEIGHT : 22);
      commentTable.addMouseListener(new PopupMenuListener()
      {
        private SafPopupMenu popup;

        @Override
        public void mouseEntered(MouseEvent e)
        {
          // Sets the table's tooltip when the mouse enters, using the row-based text from
          // getToolTipText.
          commentTable.setToolTipText(commentTable.getToolTipText(e));
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
          // start editing the comment
          if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
          {
            // A double click runs the edit action only when isEnoughModules allows it.
            if(editCommentAction.isEnoughModules())
            {
              editCommentAction.actionPerformed(null);
            }
          }
          // clicking selects the corresponding slide
          else if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
          {
            int row = commentTable.getSelectedRow();
            if (row > -1)
            {
              Comment valueAt = (Comment) tableModel.getValueAt(row, 0);
              // Selects the slide whose index equals the comment's viewpoint tag; an untagged
              // comment passes -1.
              PresentationPlugin.getInstance()
                  .getPanel()
                  .getSlideShowControls()
                  .getSelectionControlPanel()
                  .selectSlide(valueAt.getVpIndex());
              // Selection is set again to the clicked row after the slide change, so that row
              // stays selected.
              commentTable.getSelectionModel().setSelectionInterval(row, row);
            }
          }
        }

        @Override
        public void showPopup(MouseEvent e)
        {
          // Edit and remove are offered only for exactly one selected row; the button states are
          // refreshed just before showing.
          if(commentTable.getSelectedRows().length == 1)
          {
            updateButtonState();
            getPopup().show((Component)e.getSource(), e.getX(), e.getY());
          }
        }

        private SafPopupMenu getPopup()
        {
          if(popup == null)
          {
            // The popup is built lazily and shares the two action objects, so their enabled states
            // match the rest of the panel.
            popup = new SafPopupMenu();
            popup.add(editCommentAction);
            popup.add(removeCommentAction);
          }
          return popup;
        }
      });
      commentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        @Override
        public void valueChanged(ListSelectionEvent e)
        {
          // Each selection change re-evaluates which actions are enabled.
          updateButtonState();
        }
      });
    }
    return commentTable;
  }

  /**
   * Get the oldest comment in the table.
   * @return The oldest comment or null if empty.
   */
  Comment getFirstComment()
  {
    // Reads the model's comment list directly; null when the table is empty.
    return tableModel.comments.getOldestComment();
  }

  /**
   * Launches the add comment dialog.
   */
  public void addComment()
  {
    // Row 0 means a confirmed comment goes in at the top, unless the table holds one empty row,
    // which is replaced.
    addCommentAction.doAdd(0);
  }
  
  /**
   * Update the table with the new comments.
   */
  public void update()
  {
    if(psi != null)
    {
      // Unlike setIssueViewpoint, this shows only the current viewpoint's comments; with a problem
      // but no viewpoint, the model keeps its contents and is only redrawn.
      IssueViewpoint ivp = Problem.getSourceProblem(psi).getIssueViewpoint();
      if(ivp != null)
      {
        tableModel.setComments(ivp.getComments());
      } 
    }
    else
    {
      tableModel.setComments(new CommentSupport());
    }
    tableModel.fireTableDataChanged();
  }
  
  private void refreshCommentUserLabel()
  {
    // Badge text is the current user's abbreviation, padded with spaces, on a background colour
    // derived from the user name; the full name is the tooltip.
    String user = Utils.getCurrentUser();
    commentUserLabel.setText(" " + Utils.createAbbreviation(user) + " ");
    commentUserLabel.setToolTipText(user);
    commentUserLabel.setBackground(
        ResponsibilitiesAndLabelsPanel.getColorForString(user));
  }

  /**
   * Add a Focus listener to the text field and the comment table in this panel.
   * @param focusListener The FocusListener
   */
  void addFocusListener(FocusListener focusListener)
  {
    textField.addFocusListener(focusListener);
    // commentTable is already set, because the constructor builds it through getTable.
    commentTable.addFocusListener(focusListener);
  }
}
