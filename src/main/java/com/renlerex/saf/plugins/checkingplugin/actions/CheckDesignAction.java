/*
 * Drives design checking as one toolbar button that either starts a check or cancels the running
 * one. performAction starts a check through check(), either at once or from a PluginTaskDialog
 * that offers checkDesignAnywayAction. check() submits a CheckCallable to CheckingExecutor. The
 * callable shows rule set descriptions, fires CHECKING_STARTED, runs the checking view's check and
 * always ends with CHECKING_ENDED. The state field is shared by the event thread, the executor
 * thread and a cancel thread. setState changes it under the action's monitor and notifies, so
 * stopChecking's background thread can wait for the callable to return to IDLE.
 */
package com.renlerex.saf.plugins.checkingplugin.actions;

import com.renlerex.sae.greenox.ConstraintModel;
import com.renlerex.sae.ui.OkCancelDialog;
import com.renlerex.sae.ui.Ui;
import com.renlerex.saf.core.AbstractPluginAction;
import com.renlerex.saf.core.AbstractSafAction;
import com.renlerex.saf.core.Application;
import com.renlerex.saf.core.Perspective;
import com.renlerex.saf.core.PlugInInterface;
import com.renlerex.saf.core.PluginStateChangedEvent;
import com.renlerex.saf.core.PluginTask;
import com.renlerex.saf.core.ui.PerspectivePanel;
import com.renlerex.saf.core.ui.PluginTaskDialog;
import com.renlerex.saf.plugins.checkingplugin.CheckingExecutor;
import com.renlerex.saf.plugins.checkingplugin.CheckingPlugin;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateChangedEvent;
import com.renlerex.saf.plugins.checkingplugin.CheckingPluginStateEventTypes;
import com.renlerex.saf.plugins.checkingplugin.ui.DescriptionPopupDialog;
import com.renlerex.saf.plugins.modelhandling.ModelHandlingPlugin;
import com.renlerex.saf.plugins.modelhandling.ProductModelHandlingPlugin;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts checking.
 */
public final class CheckDesignAction
    extends AbstractPluginAction<CheckingPlugin>
{
    private static final Logger LOG = LoggerFactory.getLogger(CheckDesignAction.class);

    private static final long serialVersionUID = 1L;

    /**
     * IDLE means no check is running. CHECKING is set by the callable once checking starts.
     * CANCELING is set by the cancel thread and lasts until the callable's finally block sets IDLE
     * again.
     */
    private enum State
    {
        IDLE, CHECKING, CANCELING
    }

    /**
     * Loaded once in the constructor from resource paths and swapped by setCheckIconAndToolTip
     * when the button changes between start and stop.
     */
    private final ImageIcon checkIcon;
    private final ImageIcon cancelIcon;

    private State state = State.IDLE;
    /**
     * Given to PluginTaskDialog so the user can start a check from it even while plugin tasks are
     * incomplete.
     */
    private final CheckDesignAnywayAction checkDesignAnywayAction = new CheckDesignAnywayAction();

    /**
     * Holds the files of rule sets whose description dialog was closed without Cancel; entries are
     * only added, so each such file is not shown again while this action lives.
     */
    private HashSet<File> dontShowDescriptionsRuleSets = new HashSet<>();
    private CheckCallable checkCallable;
    /**
     * Replaced on each start and read by stopChecking; null until the first check is submitted.
     */
    private Future<Object> checkFuture = null;

    /**
     * Runs on a CheckingExecutor thread, so the interrupt from cancel(true) lands on the thread
     * running the check.
     */
    private final class CheckCallable implements Callable<Object>
    {
        private final Object source;

        private CheckCallable(Object source)
        {
            this.source = source;
        }

        @Override
        public Object call()
        {
            CheckingPlugin plugin = CheckingPlugin.getInstance();
            // The plugin is marked busy before the description dialogs appear, and both branches
            // below clear it again.
            plugin.setBusy(true);

            // If the user cancels a description dialog, no events are fired and the state stays
            // IDLE.
            if (showRuleSetDescriptionsIfNeeded()) {
                // Checking runs with the application's class loader as the context class loader of
                // this executor thread.
                Thread.currentThread().setContextClassLoader(Application.getClassLoader());
                try {
                    plugin.firePlugInStateChangedEvent(
                        new CheckingPluginStateChangedEvent(
                            source, plugin, CheckingPluginStateEventTypes.CHECKING_STARTED));
                    LOG.info("Checking started");
                    // CHECKING is set after CHECKING_STARTED has been fired, so listeners reacting
                    // to that event still see IDLE.
                    setState(State.CHECKING);

                    CheckingPlugin.getInstance().getCheckingView().check();

                    LOG.info("Checking ended");
                }
                catch (Throwable e) {
                    // Every Throwable, including one caused by the cancel interrupt, is logged
                    // here so the finally block always resets state and fires CHECKING_ENDED.
                    LOG.error("Error in checking ", e);
                }
                finally {
                    // Returning to IDLE notifies the cancel thread waiting in stopChecking.
                    setState(State.IDLE);
                    plugin.firePlugInStateChangedEvent(
                        new CheckingPluginStateChangedEvent(
                            source, plugin, CheckingPluginStateEventTypes.CHECKING_ENDED));
                    plugin.setBusy(false);
                }
            }
            else {
                plugin.setBusy(false);
            }
            // Restores the start icon whether the check ran or was stopped at a description
            // dialog.
            setCheckIconAndToolTip(true);

            return null;
        }
    }

    private final class CheckDesignAnywayAction
        extends AbstractSafAction
    {
        private static final long serialVersionUID = 1L;

        private CheckDesignAnywayAction()
        {
            super("CheckDesignAnywayAction", CheckingPlugin.getInstance().getResources(), 1);

            setEnabled(true);
        }

        @Override
        public void performAction(ActionEvent e)
        {
            check(e.getSource());
            // Hides the window that holds the pressed button, which is the task dialog when the
            // action is used there.
            getWindowComponentFromEvent(e).setVisible(false);
        }
    }

    /**
     * Constructs and gets the check design action
     * @param plugin
     *            The checking plugin
     */
    public CheckDesignAction(CheckingPlugin plugin)
    {
        super(plugin, "CheckDesignAction", 1);

        ResourceBundle res = plugin.getResources();
        this.checkIcon = new ImageIcon(
            CheckDesignAction.class.getResource(res.getString("CheckDesignAction.SMALL_ICON")));
        this.cancelIcon = new ImageIcon(
            CheckDesignAction.class
                .getResource(res.getString("CheckDesignAction.CANCEL_CHECK_ICON")));

        // The button always starts out in its start appearance.
        setCheckIconAndToolTip(true);
    }

    /**
     * The branch order matters: while CHECKING the button stays enabled so it can stop the check;
     * events from CheckingPlugin enable it unless canceling; a busy model handling plugin disables
     * it. Otherwise it needs a product model, at least one rule set, and neither plugin busy.
     */
    @Override
    public void reactToPluginEvent(PluginStateChangedEvent event)
    {
        PlugInInterface plugin = event.getPlugin();

        if (this.state == State.CHECKING) {
            setEnabled(true);
        }
        else if (plugin instanceof CheckingPlugin) {
            setEnabled(this.state != State.CANCELING);
        }
        else if (plugin instanceof ModelHandlingPlugin && plugin.isBusy()) {
            setEnabled(false);
        }
        else {
            setEnabled(
                ProductModelHandlingPlugin.getInstance().isModel()
                    && CheckingPlugin.getInstance().getModels().size() > 0
                    && !ProductModelHandlingPlugin.getInstance().isBusy()
                    && !getPlugin().isBusy());
        }
    }

    @Override
    public void performAction(ActionEvent event)
    {
        // Does nothing unless isEnoughModules() returns true.
        if (isEnoughModules()) {
            Perspective perspective = Application.getApplication().getPerspective();
            int incompleteTaskCount = perspective.getPluginTasksCount(getPlugin(), false);

            // While checking, a press is a stop request, so the task dialog is skipped and check()
            // routes it to stopChecking.
            if (incompleteTaskCount == 0 || this.state == State.CHECKING) {
                check(event.getSource());
            }
            else {
                Collection<PluginTask> allTasks = perspective.getPluginTasks(getPlugin(), true);
                int nTasksComplete = perspective.getPluginTasksCount(getPlugin(), true);
                // The message is filled with the count from getPluginTasksCount(..., true) and the
                // size of the getPluginTasks(..., true) collection.
                String description =
                    CheckingPlugin.getInstance().getString(
                        "CheckDesignAction.PluginTaskDialog.DESCRIPTION", nTasksComplete,
                        allTasks.size());
                PluginTaskDialog dialog =
                    new PluginTaskDialog(AbstractSafAction.getWindowComponentFromEvent(event),
                        description, allTasks, this.checkDesignAnywayAction);
                Ui.centerInContainer(dialog, CheckingPlugin.getInstance().getCheckingView().getViewPanel());
                dialog.setVisible(true);
            }
        }
    }

    /**
     * true shows the start icon and texts, false the stop ones; the "ShortName" key is set along
     * with the standard Swing keys.
     */
    private void setCheckIconAndToolTip(boolean check)
    {
        ResourceBundle res = getPlugin().getResources();
        if (check) {
            putValue(javax.swing.Action.SMALL_ICON, this.checkIcon);
            putValue(javax.swing.Action.SHORT_DESCRIPTION,
                res.getString("CheckDesignAction.SHORT_DESCRIPTION"));
            putValue("ShortName", res
                .getString("CheckDesignAction.Check.SHORT_NAME"));
        }
        else {
            putValue(javax.swing.Action.SMALL_ICON, this.cancelIcon);
            putValue(javax.swing.Action.SHORT_DESCRIPTION, res
                .getString("CheckDesignAction.CANCEL_CHECK_SHORT_DESCRIPTION"));
            putValue("ShortName", res
                .getString("CheckDesignAction.Stop.SHORT_NAME"));
        }
    }

    /**
     * Changing and notifying under the action's monitor is what lets the cancel runnable's wait
     * loop see the change.
     */
    private void setState(State state)
    {
        synchronized (this) {
            this.state = state;
            notify();
        }
    }

    /**
     * Stops checking, possibly asking confirmation from the user
     * @param source
     *            The source of a cancel event
     * @param ask
     *            Flag for asking cancel confirmation
     * @return false if the user declined or canceling was started in the background, true otherwise
     */
    public boolean stopChecking(Object source, boolean ask)
    {
        // Stays true when nothing is checking, or when checkFuture is null, already done or
        // cancelled.
        boolean succeed = true;
        if (this.state == State.CHECKING) {
            String message = getPlugin().getResources().getString("CheckDesignAction.StopChecking");

            Component parent = Application.getApplication().getFrame();
            // OK_OPTION has the same value as YES_OPTION, so Yes goes on, while No, Cancel or
            // closing the dialog return false.
            if (ask && JOptionPane.showConfirmDialog(parent, message) != JOptionPane.OK_OPTION) {
                return false;
            }

            if (this.checkFuture != null
                && !this.checkFuture.isCancelled() && !this.checkFuture.isDone()) {
                // Switch to the checking tab, to make sure the user knows what is canceled
                PerspectivePanel perspectivePanel =
                    Application.getApplication().getPerspective().getPerspectivePanel();
                perspectivePanel.switchToLayoutContainingView(CheckingPlugin.getInstance()
                    .getCheckingView().getUniqueId(),
                    false);

                // Captured in a final local so the runnable cancels this future even if
                // checkFuture is replaced later.
                final Future<Object> cancelFuture = this.checkFuture;
                final String cancelingProgressName =
                    CheckingPlugin.getInstance().getString("CheckDesignAction.CancelingChecking");
                final Runnable cancelRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            LOG.info("Canceling checking started");
                            // CANCELING is set before cancel so check() ignores further presses
                            // and CheckingPlugin events keep the button disabled.
                            setState(State.CANCELING);
                            // Interrupts the executor thread running check(); the callable's
                            // finally block then sets IDLE.
                            cancelFuture.cancel(true);
                            synchronized (CheckDesignAction.this) {
                                // The loop rechecks the state after every wakeup and leaves only
                                // once the callable has set IDLE.
                                while (CheckDesignAction.this.state != State.IDLE) {
                                    CheckDesignAction.this.wait();
                                }
                            }
                        }
                        // Interrupted while waiting
                        catch (InterruptedException e) {
                            return;
                        }
                        // The future was already canceled, just ignore it and continue
                        catch (CancellationException e) {

                        }
                        catch (Throwable t) {
                            LOG.error("Problem in canceling", t);
                            return;
                        }
                        finally {
                            // Runs on every path, including the early returns, so the progress
                            // entry always ends and the button is re-enabled.
                            Application.getApplication().getStatus().endProgress(cancelingProgressName);
                            setEnabled(true);
                            LOG.info("Canceling checking ended");
                        }
                    }
                };

                // Cancel in the background; the action is enabled again once canceling has ended
                Application.getApplication().getStatus().startProgress(cancelingProgressName, 0);
                setEnabled(false);
                // Waiting happens on its own thread, so the caller, often the event thread, is not
                // blocked.
                new Thread(cancelRunnable).start();

                return false;
            }
        }
        return succeed;
    }

    public boolean isChecking()
    {
        // CANCELING counts as checking, since the callable has not finished yet.
        return this.state == State.CHECKING || this.state == State.CANCELING;
    }

    /**
     * Works as a toggle: ignored while canceling, stops without asking while checking, starts a
     * new check when idle.
     */
    private void check(Object source)
    {
        if (this.state == State.CANCELING) {
            // Just wait for canceling to finish
            return;
        }

        if (this.state == State.CHECKING) {
            stopChecking(source, false);
        }
        else {
            // The stop icon appears before submission, so it already shows while the description
            // dialogs are open.
            setCheckIconAndToolTip(false);

            this.checkCallable = new CheckCallable(source);
            this.checkFuture = CheckingExecutor.submit(this.checkCallable);
        }
    }

    /**
     * @return whether checking should be continued
     */
    private boolean showRuleSetDescriptionsIfNeeded()
    {
        // The first dialog is centered on the frame; each later one is placed 20 pixels right and
        // down from where the previous one was last, e.g. (100,100) then (120,120).
        Point location = null;
        List<ConstraintModel> csets = getPlugin().getModels();
        for (ConstraintModel cset : csets) {
            File file = this.plugin.getFile(cset);
            if (!this.dontShowDescriptionsRuleSets.contains(file)) {
                DescriptionPopupDialog dialog = showDescriptionDialog(cset, location);
                // null means no dialog was shown, so the file is not recorded and is considered
                // again on the next check.
                if (dialog != null) {
                    location = dialog.getLocation();
                    // Cancel stops the whole check; later rule sets are not shown.
                    if (dialog.getButton() == OkCancelDialog.CANCEL_BUTTON) {
                        return false;
                    }
                    this.dontShowDescriptionsRuleSets.add(file);
                }
            }
        }
        return true;
    }

    /**
     * Returns null without showing anything when modal popups are off or the rule set does not ask
     * for its description; the caller reads the pressed button right after setVisible returns.
     */
    private static DescriptionPopupDialog showDescriptionDialog(
        ConstraintModel constraintModel, Point location)
    {
        if (Application.getApplication().showModalPopupDialogs()
            && constraintModel.getShowDescription()) {
            DescriptionPopupDialog dialog = new DescriptionPopupDialog(constraintModel);
            if (location == null) {
                Ui.centerInContainer(dialog, Application.getApplication().getFrame());
            }
            else {
                location.translate(20, 20);
                dialog.setLocation(location);
            }
            dialog.setVisible(true);
            location = dialog.getLocation();
            return dialog;
        }
        return null;
    }

}
