/*
 * Action that reopens the perspective's plugin task window. setNumberOfTasks keeps its label,
 * highlight and enabled state in step with the task counts, and disables the action while there
 * are no tasks.
 */
package com.renlerex.saf.core.ui;

import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Perspective;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

/**
 * Action to restore PluginTaskWindow when it is closed.
 */
public class RestorePluginTaskWindowAction extends AbstractSafAction {
    private static final long serialVersionUID = 1L;
    private final Perspective perspective;

    /**
     * Constructs a new restore action to restore PluginTaskWindow.
     * @param perspective the perspective
     */
    public RestorePluginTaskWindowAction(Perspective perspective) {
        // The bundle key prefix names this action's resource entries.
        super("PluginTaskWindow.RestoreAction", Application.getResources(), 1);
        this.perspective = perspective;
        setEnabled(true);
    }

    @Override
    public void performAction(ActionEvent e) {
        perspective.getPluginTaskWindow().setVisible(true);
    }

    /**
     * Update number of tasks in the action
     */
    void setNumberOfTasks(int nrIncompleteTasks, int allTasks) {
        // With 2 incomplete of 5 tasks the count format gets 3 and 5, completed first; with 0
        // tasks the plain short name is used.
        String name = allTasks>0
                        ? MessageFormat.format(Application.getResources()
                                                          .getString("PluginTaskWindow.RestoreAction.SHORT_NAME_COUNT"),
                                               (allTasks-nrIncompleteTasks),
                                               allTasks)
                        : Application.getResources().getString("PluginTaskWindow.RestoreAction.SHORT_NAME");
        putValue("ShortName", name);
        // The highlight stays yellow only while some task is incomplete; null clears it.
        putValue("HighlightBackground", (nrIncompleteTasks>0)?PluginTaskPanel.NOTE_YELLOW:null);
        setEnabled(allTasks>0);
    }
}
