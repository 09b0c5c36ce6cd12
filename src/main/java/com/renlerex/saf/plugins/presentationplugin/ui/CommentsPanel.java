/*
 * Wraps one CommentSupportUI in a padded, named panel and passes updates, problem changes and
 * focus listeners on to it.
 */
package com.renlerex.saf.plugins.presentationplugin.ui;

import com.renlerex.sae.greenox.ProblemStateInterface;
import com.renlerex.saf.plugins.presentationplugin.PresentationPlugin;

import java.awt.BorderLayout;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Panel containing the comments controls.
 */
public class CommentsPanel extends JPanel
{
  /** Serial version UID. */
  private static final long serialVersionUID = 1L;
  
  /**
   * Created by the constructor and placed in the centre; the forwarding methods below use it.
   */
  CommentSupportUI commentSupportUI;
  
  public CommentsPanel(int rows, boolean bigRows)
  {
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
    setName(PresentationPlugin.getInstance().getString("CommentsPanel.Name"));
    
    commentSupportUI = new CommentSupportUI(rows, bigRows);
    add(commentSupportUI.getCommentPanel(), BorderLayout.CENTER);
  }

  public void update()
  {
    commentSupportUI.update();
  }

  public void setProblemStateInterface(ProblemStateInterface problem)
  {
    commentSupportUI.setProblemStateInterface(problem);
  }

  @Override
  public void addFocusListener(FocusListener focusListener)
  {
    commentSupportUI.addFocusListener(focusListener);
  }
}
