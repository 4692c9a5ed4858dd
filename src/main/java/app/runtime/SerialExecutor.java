/*
 * Each submitted Runnable is wrapped in a TaskRunner, added to one queue under a shared lock, and
 * handed to the wrapped executor only when no task is active. scheduleNext polls the next wrapped
 * task into active and dispatches it, and active stays set until scheduleNext runs again, so later
 * submissions wait in the queue until then.
 */
package app.runtime;

import app.runtime.m0_2;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs submitted tasks one after another on the wrapped executor.
public final class SerialExecutor implements Executor {
  public final int kind;

	public final Executor executor;

	public final Object lock = new Object();

	public final ArrayDeque tasks = new ArrayDeque();

	/**
	 * The wrapped task last handed to the executor, or null after a poll found the queue empty; it
	 * is read and written only under lock.
	 */
	public Runnable active;

	public SerialExecutor(m0_2 executor) {
		this.kind = 0;
		this.executor = executor;
	}

	private void enqueue(Runnable runnable) {
		synchronized (lock) {
			tasks.add(new TaskRunner(this, 0, runnable));
			if (active == null) {
				// When a task is already active, this one just waits in the queue for a later
				// scheduleNext call.
				scheduleNext();
			}

		}
	}

	private void runNextTask() {
		synchronized (lock) {
			// On an empty queue poll returns null, so active goes back to null and the next
			// execute call restarts dispatch.
			active = (Runnable) tasks.poll();
			if (active != null)
				executor.execute(active);
		}
	}

	public final void scheduleNext() {
		switch (this.kind) {
			case 0:
				runNextTask();
				return;
			default:
				synchronized (lock) {
					Object polled = tasks.poll();
					active = (Runnable) polled;
					if (polled != null)
						executor.execute(active);
				}
		}
	}

	@Override
	public final void execute(Runnable runnable) {
		switch (this.kind) {
			case 0:
				enqueue(runnable);
				return;
			default:
				synchronized (lock) {
					tasks.offer(new TaskRunner(this, runnable));
					if (active == null) {
						scheduleNext();
					}
				}
		}
	}
}
