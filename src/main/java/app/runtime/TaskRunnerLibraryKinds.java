// Library kinds 0-11 cut from TaskRunner.java (no app code creates them; kind 12 stays there).
// Kept for reference; out of the build (out-of-build.txt).

import android.graphics.Typeface;

import android.util.Log;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

	/**
	 * Always uses kind 6, the serial-executor wrapper that chains to the next queued task.
	 */
	public TaskRunner(SerialExecutor serialExecutor, Runnable runnable) {
		// This constructor can only produce kind 6, so a queued runnable always goes through the
		// case 6 branch below.
		kind = 6;
		// target and argument are untyped; each case casts them back to the classes its kind
		// expects, and a mismatch throws ClassCastException.
		target = serialExecutor;
		argument = runnable;
	}


			/**
			 * Cases 0 and 6 do the same work: they run the command, then let the executor start
			 * its next queued task.
			 */
			case 0:
				SerialExecutor executor = (SerialExecutor) target;
				Runnable command = (Runnable) argument;

				// The finally block calls scheduleNext even if the command throws, so one failing
				// task does not stall the queue behind it.
				try {
					command.run();
					// This return still runs the finally block before leaving.
					return;
				} finally {
					executor.scheduleNext();
				}
			case 1:
				p.f_2 loader = (p.f_2) target;
				Typeface typeface = (Typeface) argument;
				/**
				 * Hands the typeface to the loader's m method and does nothing more.
				 */
				loader.m(typeface);
				return;
			case 2:
				z0.j_2 transitionInfo = (z0.j_2) target;
				z0.j1_2 operation = (z0.j1_2) argument;
				transitionInfo.b();
				// Level 2 is Log.VERBOSE, so the completion message is logged only when verbose
				// logging is enabled for the tag.
				if (Log.isLoggable("FragmentManager", 2)) {
					Log.v("FragmentManager", "Transition for operation " + operation + " has completed");
					return;
				}

				return;
			case 4:
				String label = (String) target;
				a1.e_2 violation = (a1.e_2) argument;
				a1.b_2 policy = a1.c_2.a;
				// Logs first, then rethrows the violation, so the thread running this task fails.
				Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + label, violation);
				throw violation;
			case 5:
				/**
				 * Kind 5 keeps its work in notifyObservers, which casts the same two fields.
				 */
				notifyObservers();
				return;
			case 6:
				Runnable runnable = (Runnable) argument;
				SerialExecutor serialExecutor1 = (SerialExecutor) target;

				// The finally block starts the next queued task whether the runnable returns or
				// throws.
				try {
					runnable.run();
					return;
				} finally {
					serialExecutor1.scheduleNext();
				}
			case 7:
				z1.k0_2 holder = (z1.k0_2) target;
				/**
				 * argument is cast to r3.a_2 but held as a Future, and only cancel is called on
				 * it.
				 */
				Future future = (r3.a_2) argument;
				// The future is cancelled with interruption allowed, and only when this instanceof
				// check matches.
				if (holder.r.a instanceof j2.a_2) {
					future.cancel(true);
				}
				return;
			case 8:
				a2.d_2 dispatcher = (a2.d_2) target;
				z1.x_2 token = (z1.x_2) argument;
				dispatcher.b.a(token, 3);
				return;
			case 9:
				List listeners = (List) target;
				f2.f_2 host = (f2.f_2) argument;
				Iterator iterator = listeners.iterator();

				/**
				 * Each listener gets host.e in list order; an empty list does nothing.
				 */
				while (iterator.hasNext()) {
					e2.c_2 listener = (e2.c_2) iterator.next();
					listener.a(host.e);
				}

				return;
			case 10:
				i2.s_2 sourceState = (i2.s_2) target;
				j2.j_2 future1 = (j2.j_2) argument;
				// Either completes future1 with the value from sourceState.f or cancels it; it
				// never does both.
				if (!(sourceState.c.a instanceof j2.a_2)) {
					future1.l(sourceState.f.a());
				} else {
					future1.cancel(true);
				}

				return;
			case 11:
				ConstraintTrackingWorker worker = (ConstraintTrackingWorker) target;
				r3.a_2 innerFuture = (r3.a_2) argument;
				// The check of worker.g and the write to worker.h happen under worker.f, so both
				// run as one step.
				synchronized (worker.f) {
					if (worker.g) {
						j2.j_2 future2 = worker.h;
						String label1 = l2.a_2.a;
						// When worker.g is set, worker.h gets a new y1.n_2 through j and
						// innerFuture is left alone.
						future2.j(new y1.n_2());
					} else {
						// Otherwise innerFuture is handed to worker.h through l.
						worker.h.l(innerFuture);
					}

					return;
				}

	private void notifyObservers() {
		n1.q_2 holder = (n1.q_2) target;
		String[] tables = (String[]) argument;
		int i = n1.o_2.b;
		n1.l_2 tracker = holder.b;
		// Copies the table names before taking the tracker lock.
		String[] array = Arrays.copyOf(tables, tables.length);
		// getClass() throws NullPointerException when tracker is null, before the lock is taken.
		tracker.getClass();
		// The whole walk runs while holding the monitor of tracker.j, and the method returns from
		// inside it once the iterator is exhausted.
		synchronized (tracker.j) {
			Iterator entry = tracker.j.iterator();
			while (true) {
				// The same iterator object is cast on every pass, so each pass moves it forward by
				// one entry.
				q.e_2 iter = (q.e_2) entry;
				if (!iter.hasNext()) {
					return;
				}

				Map.Entry keyValue = (Map.Entry) iter.next();
				n1.n_2 observer = (n1.n_2) keyValue.getKey();
				n1.k_2 tableObserver = (n1.k_2) keyValue.getValue();
				// As with tracker, getClass() throws NullPointerException for a null key, which
				// ends the walk.
				observer.getClass();
			}
		}
	}

