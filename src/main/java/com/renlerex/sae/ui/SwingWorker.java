package com.renlerex.sae.ui;

import javax.swing.SwingUtilities;

/**
 * Runs construct on a thread of its own once start is called, then finished on the event
 * dispatch thread. finished is not called when construct throws.
 */
public abstract class SwingWorker {

	private final Thread thread;

	private volatile Thread workerThread;

	private Object value;

	public SwingWorker() {
		this("SwingWorker");
	}

	public SwingWorker(String name) {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					workerThread = null;
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, name);
		workerThread = thread;
	}

	/**
	 * Does the work, off the event dispatch thread.
	 * 
	 * @return The value that getValue gives afterwards.
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct has returned.
	 */
	public void finished() {
	}

	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return The thread running construct, or null once it has ended or was interrupted.
	 */
	public Thread getWorkerThread() {
		return workerThread;
	}

	public void interrupt() {
		Thread t = workerThread;
		if (t != null) {
			t.interrupt();
		}
		workerThread = null;
	}

	public void start() {
		thread.start();
	}
}
