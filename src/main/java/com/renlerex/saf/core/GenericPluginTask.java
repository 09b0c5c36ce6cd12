/*
 * Models a user-created task with a name and HTML description, optionally linked to a checking
 * Rule, and shows it in a modal viewer dialog when its action fires. actionPerformed builds
 * TaskViewerDialog. Its OK button toggles the task's completion flag, and its optional extra
 * button jumps to the rule's parameters. Each of these paths ends with the perspective refreshing
 * its plugin tasks. The rule link is remapped on clone, dropped on write if the rule is deleted,
 * and restored field by field on read, while custom panels come from one static factory shared by
 * every instance.
 */
package com.renlerex.saf.core;

import com.renlerex.icons.Icons;
import com.renlerex.sae.greenox.ConstraintControlInterface;
import com.renlerex.sae.redox.Entity;
import com.renlerex.sae.ui.CommitablePanel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.sae.util.Utils;
import com.renlerex.saf.core.ui.HtmlEditorPanel;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.rule.Rule;
import com.renlerex.saf.plugins.checkingplugin.ui.CheckingViewPanel;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class GenericPluginTask extends PluginTask
{
  private static final long serialVersionUID = -466113068032984060L;

  /**
   * Stateless factory with a single shared INSTANCE (its constructor is private). Its createPanel
   * returns null for every task, so it supplies no custom panel.
   */
  public static class DefaultGenericPluginTaskPanelFactory implements GenericPluginTaskPanelFactory
  {
    public static final DefaultGenericPluginTaskPanelFactory INSTANCE = new DefaultGenericPluginTaskPanelFactory();

    private DefaultGenericPluginTaskPanelFactory()
    {
    }

    @Override
    public CommitablePanel createPanel(GenericPluginTask task)
    {
      return null;
    }
  }

  private final static class TaskViewerDialog extends OkCancelDialog
  {
    private static final long serialVersionUID = 1L;
    private GenericPluginTask task = null;

    static private String getTaskName(GenericPluginTask task)
    {
      String taskName = task.getName();
      taskName = Utils.shortenStringToMaxLength(task.getName(), 50);
      return taskName;
    }

    /**
     * Button action that selects the linked rule in the checking view, brings up the parameters
     * view, closes the dialog and marks the task complete, in that order.
     */
    private final class ShowParametersAction extends AbstractSafAction
    {
      private static final long serialVersionUID = 1L;
      private Rule associatedRule = null;

      public ShowParametersAction(Rule rule)
      {
        super("ShowParametersAction", Application.getResources(), 0);
        associatedRule = rule;
        setEnabled(true);
      }

      @Override
      public void performAction(ActionEvent e)
      {
        CheckingPlugin checkingPlugin = CheckingPlugin.getInstance();

        CheckingViewPanel viewPanel = (CheckingViewPanel) checkingPlugin.getCheckingView().getViewPanel();

        // The cast requires the stored Rule to also implement ConstraintControlInterface;
        // otherwise a ClassCastException is thrown before any view changes.
        viewPanel.select((ConstraintControlInterface)associatedRule);
        Application.getApplication().getPerspective().showView(checkingPlugin.getParametersView());
        TaskViewerDialog.this.setVisible(false);
        TaskViewerDialog.this.task.setComplete(true);
        // The refresh runs after the completion flag changes so the task list shows the new state;
        // the same null-argument call ends every action in this dialog.
        Application.getApplication().getPerspective().updatePluginTasks(null);

      }
    }

    private final class MarkCompletedTaskAction extends AbstractSafAction
    {
      private static final long serialVersionUID = 1L;

      protected MarkCompletedTaskAction()
      {
        super("MarkCompletedTaskAction", Application.getResources(), 0);
        setEnabled(true);
      }

      @Override
      public void performAction(ActionEvent e)
      {
        TaskViewerDialog.this.task.setComplete(true);
        Application.getApplication().getPerspective().updatePluginTasks(null);
      }
    }

    private final class MarkIncompletedTaskAction extends AbstractSafAction
    {
      private static final long serialVersionUID = 1L;

      protected MarkIncompletedTaskAction()
      {
        super("MarkIncompletedTaskAction", Application.getResources(), 0);
        setEnabled(true);
      }

      @Override
      public void performAction(ActionEvent e)
      {
        TaskViewerDialog.this.task.setComplete(false);
        Application.getApplication().getPerspective().updatePluginTasks(null);
      }
    }

    public TaskViewerDialog(GenericPluginTask task)
    {
      super(getTaskName(task));
      // task is assigned before initialize(); getCustomComponent and getButtons both dereference
      // it, so it must be set whenever they run.
      this.task = task;
      setModal(true);
      initialize();
      setSize(450, 300);

      JButton okButton = getOkButton();

      // The OK button becomes a toggle: for an incomplete task it marks it complete, and for a
      // complete one it marks it incomplete, so a press always flips the state.
      if (!task.isComplete())
      {
        okButton.setAction(new MarkCompletedTaskAction());
      }
      else
      {
        okButton.setAction(new MarkIncompletedTaskAction());
      }

    }

    @Override
    protected JComponent getCustomComponent()
    {
      HtmlEditorPanel descriptionPane = new HtmlEditorPanel(false, true);
      descriptionPane.setText(task.getDescription());
      return descriptionPane;
    }

    @Override
    protected Vector<JButton> getButtons()
    {
      Vector<JButton> buttons = new Vector<JButton>();
      Rule associatedRule = task.getAssociatedRule();
      // The show-parameters button is added only when a rule is linked, ahead of OK and Cancel, so
      // dialogs for unlinked tasks show just the two standard buttons.
      if (associatedRule != null)
      {
        buttons.add(new JButton(getShowParametersAction(associatedRule)));
      }
      buttons.add(getOkButton());
      buttons.add(getCancelButton());
      return buttons;
    }

    private AbstractSafAction getShowParametersAction(Rule associatedRule)
    {
      return new ShowParametersAction(associatedRule);
    }

  }

  private static final ImageIcon ICON = Icons.getIcon("/icons/file/task_16x16.png");
  /**
   * The field name is also the serialized field key read back in readObject; renaming it breaks
   * the lookup of "assosiatedRule" and compatibility with streams already written.
   */
  private Rule assosiatedRule = null;
  /**
   * Shared by all instances and only set through setPanelFactory; getCustomPanel dereferences it,
   * so it must be set before any getCustomPanel call.
   */
  private static GenericPluginTaskPanelFactory panelFactory;

  public Rule getAssociatedRule()
  {
    return assosiatedRule;
  }

  public void setAssociatedRule(Rule rule)
  {
    assosiatedRule = rule;
  }

  /**
   * Creates an generic plug-in task with the given name and description.
   * 
   * @param name
   *          The name of the task.
   * @param description
   *          The description of the task.
   */
  public GenericPluginTask(String name, String description)
  {
    setName(name);
    setDescription(description);
  }

  @Override
  /**
   * {@inheritDoc}
   */
  public PluginTask clone(Map<Entity, Entity> oldToNewRuleMap)
  {
    GenericPluginTask copy = new GenericPluginTask(getName(), getDescription());
    copy.set(this);
    // Assigned after set(this) so the mapped rule is what the copy keeps; a rule missing from
    // oldToNewRuleMap leaves the copy with null.
    copy.assosiatedRule = (Rule) oldToNewRuleMap.get(assosiatedRule);
    return copy;
  }

  @Override
  public CommitablePanel getCustomPanel()
  {
    return panelFactory.createPanel(this);
  }

  private void writeObject(ObjectOutputStream stream) throws IOException
  {
    // A link to a deleted rule is cleared on the live object, not just in the stream, so after
    // saving the task is no longer linked to that rule.
    if (assosiatedRule != null && assosiatedRule.isDeleted())
    {
      assosiatedRule = null;
    }
    stream.defaultWriteObject();
  }

  @SuppressWarnings("deprecation")
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    // Reset first so that a stream lacking the rule field leaves the link null.
    assosiatedRule = null;
    // readFields consumes the default field data in place of defaultReadObject, which lets each
    // field be checked for presence in the stream's class descriptor before it is read.
    ObjectInputStream.GetField fields = stream.readFields();
    if (fields.getObjectStreamClass().getField("name") != null)
    {
      String name = (String) fields.get("name", null);
      String description = (String) fields.get("description", null);
      // A stored null name or description keeps the value the object already has instead of
      // overwriting it.
      if (name != null)
      {
        setName(name);
      }
      if (description != null)
      {
        setDescription(description);
      }
    }
    if (fields.getObjectStreamClass().getField("assosiatedRule") != null)
    {
      assosiatedRule = (Rule) fields.get("assosiatedRule", null);
    }
  }

  @Override
  public boolean isEditable()
  {
    return true;
  }

  @Override
  public void plugInChanged(PluginStateChangedEvent changeEvent)
  {
    // do nothing.
  }

  /**
   * Dummy implementation as we don't check the completeness of generic plug-in tasks.
   */
  @Override
  public void checkIsComplete()
  {
    // do nothing.
  }

  /**
   * Shows the task in a modal viewer dialog.
   * 
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    TaskViewerDialog dialog = new TaskViewerDialog(this);
    Ui.centerInContainer(dialog, Application.getApplication().getFrame());
    dialog.setVisible(true);
  }

  @Override
  public Icon getIcon()
  {
    return ICON;
  }

  @Override
  public String getType()
  {
    return Application.getResources().getString("GenericPluginTask.TYPE");
  }

  @Override
  protected String getDefaultName()
  {
    // The defaults mirror the current name and description, so a default is whatever was last set.
    return getName();
  }

  @Override
  protected String getDefaultDescription()
  {
    return getDescription();
  }

  @Override
  protected int getDefaultSortPriority()
  {
    return 6000;
  }

  public interface GenericPluginTaskPanelFactory
  {
    CommitablePanel createPanel(GenericPluginTask task);
  }

  public static void setPanelFactory(GenericPluginTaskPanelFactory factory)
  {
    panelFactory = factory;
  }
}
