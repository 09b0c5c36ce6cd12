/*
 * Runs CAD message tasks on one worker thread that starts in the constructor, dispatching them in
 * the order addTask queued them. The task list serves as the lock shared by the producers and the
 * worker.
 */
package com.renlerex.sae.cad;

import java.util.LinkedList;

public class DispatchQueue implements Runnable {

    private final LinkedList<Task> tasks = new LinkedList<Task>();

    /**
     * The thread is created during field initialization with this as its Runnable, and it starts
     * at the end of the constructor.
     */
    private final Thread taskThread = new Thread(this);

    private final ArchiCadMessageDispatcher dispatcher;

    public DispatchQueue(ArchiCadMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        taskThread.setName("CAD message task thread");
        taskThread.start();
    }

    public void addTask(String task, Object params[]) {
        synchronized (tasks) {
            tasks.addLast(new Task(task, params));
            // Wakes the worker if it is blocked in tasks.wait().
            tasks.notify();
        }
    }

    @Override
    public void run() {
        // the outer loop keeps the worker running after a failed task
        while (true) {
            try {
                while (true) {
                    synchronized (tasks) {
                        while (!tasks.isEmpty()) {
                            Task task = tasks.removeFirst();
                            // Dispatch runs while the lock is held, so addTask callers block until
                            // the whole backlog has been dispatched.
                            dispatcher.dispatch(task.task, task.params);
                        }
                    }
                    synchronized (tasks) {
                        while (tasks.isEmpty()) {
                            tasks.wait();
                        }
                    }
                }
            } catch (Exception e) {
                // The failing task has already been removed and is dropped; the outer loop then
                // resumes with the remaining tasks.
                e.printStackTrace();
            }
        }
    }
}
