/*
 * Runs each Event's SEvent on one daemon worker thread in queue order. update then runs the
 * matching EEvent on whichever thread calls it, in order of completion. RV.NoThouch stays true
 * while any queued event has not yet had its EEvent run.
 */
package game.root;

import java.util.ArrayDeque;
import java.util.concurrent.LinkedBlockingQueue;

public class RT {
	public interface Event {
		boolean SEvent();

		boolean EEvent();
	}

	private final LinkedBlockingQueue<Event> queue = new LinkedBlockingQueue<Event>();
	private final ArrayDeque<Event> done = new ArrayDeque<Event>();
	// Events queued and not yet finished; input waits (RV.NoThouch) while any is in flight.
	private int pending;

	public RT() {
		RV.NoThouch = false;
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Event e;
					try {
						// take blocks until an event arrives, and an interrupt ends the thread.
						e = queue.take();
					} catch (InterruptedException ex) {
						return;
					}
					// A throwing SEvent is only logged. The event still goes to done, so its
					// EEvent runs and the pending count falls.
					try {
						e.SEvent();
					} catch (Throwable t) {
						t.printStackTrace();
					}
					synchronized (done) {
						done.add(e);
					}
				}
			}
		}, "RT");
		worker.setDaemon(true);
		worker.start();
	}

	public void SetMainEvent(Event e) {
		synchronized (done) {
			// The count and the flag change under the same lock update uses, so the flag cannot be
			// cleared between the two steps.
			pending++;
			RV.NoThouch = true;
		}
		queue.add(e);
	}

	public void update() {
		while (true) {
			Event e;
			synchronized (done) {
				e = done.poll();
				if (e != null)
					RV.NoThouch = --pending > 0;
			}
			if (e == null)
				return;
			// Runs outside the lock so an EEvent can queue a new event.
			e.EEvent();
		}
	}
}
