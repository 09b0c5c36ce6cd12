/*
 * Displays plugin tasks as a one-column list in note-yellow, grouped under header rows, and keeps
 * that list in step with task sources and plugin state. Callers register tasks per source through
 * setTasks(Object, Collection), which merges every source into allTasks and drops completed tasks
 * unless showCompleteTasks is set. It then hands the result to setTasks(LinkedHashSet), which
 * sorts it, inserts a DummyTask header wherever the icon changes and notifies TaskTableModel.
 * TaskTableModel reads its rows straight from the tasks vector, and TaskTableCellRenderer draws
 * them. The row-rebuilding paths synchronize on the tasks vector, and a click on a row fires
 * TASK_ACTIVATED before running that task's action.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.icons.Icons;
import com.renlerex.sae.redox.Entity;
import com.renlerex.saf.core.PlugInStateChangedListener;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.swingx.decorator.Highlighter;

public class PluginTaskPanel extends JPanel implements PlugInStateChangedListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Reuses one panel and label for every cell, restyling the label on each call, so every field
     * set below must be set in both branches or it would carry over from the previous row.
     */
    private final class TaskTableCellRenderer extends JPanel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        private final JLabel label = new JLabel();

        private final Font normalFont = label.getFont();
        private final Font boldFont = label.getFont().deriveFont(Font.BOLD);
        private final Font doneFont;
        private final Font todoFont;
        private final ImageIcon emptyIcon = Icons.getIcon("/icons/toolbar/empty_16x16.png");

        private TaskTableCellRenderer()
        {
            super(new BorderLayout());
            add(label, BorderLayout.CENTER);

            Hashtable<TextAttribute, Object> strikeOn = new Hashtable<TextAttribute, Object>();
            strikeOn.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);

            Hashtable<TextAttribute, Object> linkOn = new Hashtable<TextAttribute, Object>();
            linkOn.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);

            // Open tasks get an underline so they read like links, and finished tasks get a
            // strikethrough; both are derived from the label's default font.
            todoFont = normalFont.deriveFont(linkOn);
            doneFont = normalFont.deriveFont(strikeOn);
        }

        @Override
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
            PluginTask task = (PluginTask)value;

            // Header rows show their group icon in bold black; real tasks get a blank icon so
            // their text lines up under the header text.
            if (task instanceof DummyTask)
            {
                label.setIcon(task.getIcon());
                label.setText(task.getName());
                label.setToolTipText(task.getDescription());
                label.setFont(boldFont);
                label.setForeground(Color.BLACK);
            }
            else
            {
                label.setIcon(emptyIcon);
                label.setText(task.getName());
                label.setToolTipText(task.getDescription());
                // Completion is read as it is at paint time, so a repaint alone is enough to
                // restyle a row after its task finishes.
                label.setFont(task.isComplete() ? doneFont : todoFont);
                label.setForeground(task.isComplete() ? Color.GRAY : Color.BLUE);
            }

            setToolTipText(task.getDescription());
            // The background stays note-yellow whatever isSelected or hasFocus say, so selected
            // rows look the same as the others.
            setBackground(NOTE_YELLOW);

            return this;
        }
    };

    /**
     * Header row that setTasks(LinkedHashSet) places before each group of tasks sharing an icon;
     * it has no description, a sort priority of 0, and ignores plugin events and clicks.
     */
    private final class DummyTask extends PluginTask
    {
        private static final long serialVersionUID = 1L;

        private final Icon icon;
        private final String name;

        private DummyTask(String name, Icon icon)
        {
            this.name = name;
            this.icon = icon;
        }

        /**
         * Headers are rebuilt on every setTasks call and are not meant to be copied, so cloning
         * fails at once.
         */
        @Override
        public PluginTask clone(Map<Entity, Entity> oldToNewRuleMap)
        {
            throw new IllegalStateException("DummyTask does not support cloning");
        }

        @Override
        public void plugInChanged(PluginStateChangedEvent changeEvent)
        {
            // Nothing needed.
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Nothing needed.
        }

        @Override
        public Icon getIcon()
        {
            return icon;
        }

        @Override
        protected String getDefaultName()
        {
            return name;
        }

        @Override
        protected String getDefaultDescription()
        {
            return "";
        }

        @Override
        protected int getDefaultSortPriority()
        {
            return 0;
        }

        @Override
        public void checkIsComplete()
        {
        }

        /**
         * Headers have no type of their own; the type of the first task in the group is used as
         * the header's name instead.
         */
        @Override
        public String getType()
        {
            return null;
        }
    }

    /**
     * A single-column model over the tasks vector, so the row count and each row's value include
     * the header rows.
     */
    private final class TaskTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount()
        {
            return tasks.size();
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            return "Task";
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return PluginTask.class;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            return tasks.get(rowIndex);
        }
    };

    public static final String TASK_ACTIVATED = "TASK_ACTIVATED";
    public static final Color NOTE_YELLOW = new Color(252, 250, 175);

    /**
     * Rows as shown: filtered and sorted tasks with headers in between. It also serves as the lock
     * for every synchronized block in this class.
     */
    private final Vector<PluginTask> tasks = new Vector<PluginTask>();

    private final TaskTableModel tableModel = new TaskTableModel();

    private final SafTable table = new SafTable(tableModel);

    private final JPanel centerPanel = new JPanel(new BorderLayout());

    /**
     * Every registered task from all sources, complete or not, kept in insertion order; the counts
     * and refreshUI work from this set, not from the shown rows.
     */
    private final LinkedHashSet<PluginTask> allTasks = new LinkedHashSet<PluginTask>();

    /**
     * Maps each source passed to setTasks(Object, Collection) to its own copy of that source's
     * tasks; one task may be listed under several sources.
     */
    private final HashMap<Object, Collection<PluginTask>> sourceToTasksMap =
        new HashMap<Object, Collection<PluginTask>>();

    /**
     * When false, completed tasks stay in allTasks but are left out of the shown rows.
     */
    private boolean showCompleteTasks = false;

    public PluginTaskPanel()
    {
        super(new BorderLayout());

        add(centerPanel, BorderLayout.CENTER);
        // Header, grid, cell selection and highlighters are turned off so the table reads as a
        // plain list on the note background.
        table.setBorder(null);
        table.setTableHeader(null);
        table.setDefaultRenderer(PluginTask.class, new TaskTableCellRenderer());
        table.setCellSelectionEnabled(false);
        table.setShowGrid(false);
        table.setHighlighters(new Highlighter[0]);

        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // rowAtPoint gives -1 outside any row, and the bounds check also guards against
                // the row count changing between layout and click.
                int row = table.rowAtPoint(e.getPoint());
                if (row >= 0 && row < tasks.size())
                {
                    PluginTask task = tasks.get(row);
                    // The property change fires before the action runs, so listeners on this panel
                    // learn of a click even on a header row, whose action does nothing.
                    firePropertyChange(TASK_ACTIVATED, false, true);
                    task.actionPerformed(null);
                }

            }
        });
        centerPanel.add(table, BorderLayout.CENTER);
        // Runs after the table is added so the table and its children also get the note colour.
        setBackGroundRecursively(getComponents(), NOTE_YELLOW);

    }

    public int getTaskTotalCount()
    {
        return allTasks.size();
    }

    public int getTaskCount(boolean complete)
    {
        return getTaskCount(allTasks, complete);
    }

    private int getTaskCount(Collection<PluginTask> tasks, boolean complete)
    {
        int count = 0;
        for (PluginTask pluginTask : tasks)
        {
            if (pluginTask.isComplete() == complete)
            {
                count++;
            }
        }
        return count;
    }

    /**
     * An unknown owner counts as having no tasks rather than causing an error.
     */
    public int getTaskCount(Object owner, boolean complete)
    {
        Collection<PluginTask> tasks = sourceToTasksMap.get(owner);
        if (tasks == null)
        {
            return 0;
        }
        return getTaskCount(tasks, complete);
    }

    /**
     * Sets this panel's own background at every level, then walks down the whole component tree
     * below the given components.
     */
    private void setBackGroundRecursively(Component[] components, Color noteYellow)
    {
        setBackground(noteYellow);

        for (Component component : components)
        {
            component.setBackground(noteYellow);
            if (component instanceof Container)
            {
                Container container = (Container)component;
                setBackGroundRecursively(container.getComponents(), noteYellow);
            }
        }
    }

    @Override
    public void plugInChanged(PluginStateChangedEvent changeEvent)
    {
        // Only the shown rows receive the event, so completed tasks hidden by showCompleteTasks
        // are not updated here.
        synchronized (tasks)
        {
            boolean completeStatusChanged = false;
            if (changeEvent != null)
            {
                for (PluginTask task : tasks)
                {
                    boolean wasComplete = task.isComplete();
                    task.plugInChanged(changeEvent);
                    // Records whether any task crossed between complete and incomplete, which
                    // decides how much of the view has to change.
                    completeStatusChanged |= task.isComplete() != wasComplete;
                }
            }
            // A completion change only needs a repaint, since the renderer restyles rows; a null
            // event instead rebuilds the rows from allTasks. A non-null event that changes nothing
            // leaves the view as it is.
            if (completeStatusChanged)
            {
                updateCompleteStatus();
            }
            else if (changeEvent == null)
            {
                refreshUI();
            }
        }
    }

    /**
     * Subclasses add to this hook to react when a task's completion changes without the rows being
     * rebuilt.
     */
    protected void updateCompleteStatus()
    {
        table.repaint();
    }

    public void setShowCompleteTasks(boolean showCompleteTasks)
    {
        this.showCompleteTasks = showCompleteTasks;
        refreshUI();
    }

    /**
     * Rebuilds the shown rows from allTasks under the current showCompleteTasks setting, without
     * touching the per-source map.
     */
    private void refreshUI()
    {
        LinkedHashSet<PluginTask> set = new LinkedHashSet<PluginTask>(allTasks);
        if (!showCompleteTasks)
        {
            Iterator<PluginTask> iter = set.iterator();
            while (iter.hasNext())
            {
                PluginTask task = iter.next();
                // checkIsComplete is called first so that isComplete reflects the task's current
                // state before it is used to filter.
                task.checkIsComplete();
                if (task.isComplete())
                {
                    iter.remove();
                }
            }
        }
        setTasks(set);
    }

    public boolean isShowCompleteTasks()
    {
        return showCompleteTasks;
    }

    /**
     * Forgets every source and task and empties the table in one locked step.
     */
    public void clearPluginTasks()
    {
        synchronized (tasks)
        {
            allTasks.clear();
            sourceToTasksMap.clear();
            setTasks(new LinkedHashSet<PluginTask>());
        }
    }

    /**
     * Replaces all tasks registered for one source and rebuilds the view from every source.
     * Example: A had {t1,t2}, B has {t2,t3}; setTasks(A,{t1,t4}) maps A to {t1,t4}, makes allTasks
     * {t2,t3,t1,t4} and returns true because t4 is new for A.
     */
    public boolean setTasks(Object source, Collection<PluginTask> newTasks)
    {
        boolean isNewTasks;
        synchronized (tasks)
        {
            HashSet<PluginTask> newSet = new LinkedHashSet<PluginTask>(newTasks);
            Collection<PluginTask> existingTasks = sourceToTasksMap.get(source);
            // A source seen for the first time always counts as new; for a known source, an empty
            // list or one it already had counts as not new, even if tasks were dropped.
            if (existingTasks != null)
                isNewTasks = !newSet.isEmpty() && !existingTasks.containsAll(newSet);
            else
                isNewTasks = true;

            LinkedHashSet<PluginTask> set = new LinkedHashSet<PluginTask>();
            if (existingTasks != null)
            {
                existingTasks.removeAll(newTasks); // existingTasks = old tasks of this source - newTasks
                for (Object s : sourceToTasksMap.keySet())
                {
                    if (s != source)
                    {
                        Collection<PluginTask> otherSourceTasks = sourceToTasksMap.get(s);
                        existingTasks.removeAll(otherSourceTasks); // existingTasks = old tasks of this
                                                                   // source - newTasks - tasks from
                                                                   // other sources
                        set.addAll(otherSourceTasks); // set = all tasks from other sources
                    }
                }
                tasks.removeAll(existingTasks); // removed tasks
            }
            else
            {
                // For a new source, every task of every other source is kept before the new ones
                // are added.
                for (Collection<PluginTask> ts : sourceToTasksMap.values())
                {
                    set.addAll(ts);
                }
            }

            // Stores a copy, so later changes to the caller's collection do not affect the map.
            sourceToTasksMap.put(source, new HashSet<PluginTask>(newTasks));
            set.addAll(newTasks);

            // allTasks is rebuilt, not updated, so a task dropped by this source disappears unless
            // some other source still lists it.
            allTasks.clear();
            allTasks.addAll(set);

            if (!showCompleteTasks) // remove completed tasks from the shown set
            {
                Iterator<PluginTask> iter = set.iterator();
                while (iter.hasNext())
                {
                    PluginTask task = iter.next();
                    task.checkIsComplete();
                    if (task.isComplete())
                    {
                        iter.remove();
                    }
                }
            }

            setTasks(set);
        }
        return isNewTasks;
    }

    /**
     * Returns a new list that the caller may change; an unknown owner gets an empty list.
     */
    public Collection<PluginTask> getTasks(Object owner, boolean returnCompleteAlso)
    {
        Collection<PluginTask> tasks = sourceToTasksMap.get(owner);
        if (tasks == null)
        {
            return Collections.emptyList();
        }

        Collection<PluginTask> returnTask = new ArrayList<PluginTask>(tasks);
        if (!returnCompleteAlso)
        {
            Iterator<PluginTask> iterator = returnTask.iterator();
            while (iterator.hasNext())
            {
                PluginTask task = iterator.next();
                // Unlike refreshUI, this reads the stored completion state and does not call
                // checkIsComplete first.
                if (task.isComplete())
                {
                    iterator.remove();
                }
            }
        }
        return returnTask;
    }

    /**
     * Fills the tasks vector from the given set, sorts it with Collections.sort, inserts headers
     * and resizes the panel when the row count changes. Subclasses that override it must call this
     * version to keep the table in step.
     */
    protected void setTasks(LinkedHashSet<PluginTask> set)
    {
        synchronized (tasks)
        {
            int oldCount = tasks.size();
            tasks.clear();
            tasks.addAll(set);
            // Sorting puts tasks with the same icon next to each other, which the header pass
            // below relies on to form one group per icon.
            Collections.sort(tasks);

            Icon last = null;
            for (int i = 0; i < tasks.size(); i++)
            {
                PluginTask task = tasks.get(i);
                // Every task must return a non-null icon, since equals is called on it; null is
                // used only as the starting value of last.
                if (!task.getIcon().equals(last))
                {
                    // Inserts the header at i and moves i onto the task, so the loop's own
                    // increment steps past it. Example: [a(X), b(X), c(Y)] becomes [H(X), a, b,
                    // H(Y), c].
                    tasks.insertElementAt(new DummyTask(task.getType(), task.getIcon()), i++);
                    last = task.getIcon();
                }
            }

            tableModel.fireTableDataChanged();

            // The layout is rebuilt only when the row count changes, since it depends on the count
            // alone.
            if (tasks.size() != oldCount)
            {
                centerPanel.removeAll();
                // Up to seven rows the table is shown directly; from eight rows on, it goes into a
                // scroll pane whose viewport height is that of the first eight rows.
                if (tasks.size() < 8)
                {
                    centerPanel.add(table, BorderLayout.CENTER);
                }
                else
                {
                    int height = 0;
                    for (int row = 0; row < 8; row++)
                    {
                        height += table.getRowHeight(row);
                    }
                    Dimension size = new Dimension(table.getPreferredScrollableViewportSize().width, height);
                    table.setPreferredScrollableViewportSize(size);
                    JScrollPane scrollPane = new JScrollPane(table);
                    scrollPane.getViewport().setBackground(NOTE_YELLOW);
                    scrollPane.setBorder(BorderFactory.createEmptyBorder());
                    centerPanel.add(scrollPane, BorderLayout.CENTER);
                }
                updateUI();
            }
        }
    }
}
