/*
 * Checks that RT runs each queued event's SEvent off the frame thread and its EEvent on the frame
 * thread during update, in queue order, even when an SEvent throws, and that RV.NoThouch holds
 * input until then.
 */
package game.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RTTest {
	@Test
	public void sEventOnWorkerThenEEventOnFrameThreadInOrder() throws Exception {
		RT rt = new RT();
		Thread frame = Thread.currentThread();
		// Synchronized because the worker adds to it while this thread reads its size.
		List<String> log = Collections.synchronizedList(new ArrayList<String>());
		for (int i = 0; i < 3; i++) {
			int n = i;
			rt.SetMainEvent(new RT.Event() {
				public boolean SEvent() {
					// The suffix appears only on the wrong thread, so the plain entries expected
					// below prove where each half ran.
					log.add("S" + n + (Thread.currentThread() == frame ? "frame" : ""));
					if (n == 1)
						throw new RuntimeException("a failing SEvent still ends with its EEvent");
					return false;
				}

				public boolean EEvent() {
					log.add("E" + n + (Thread.currentThread() == frame ? "" : "worker"));
					return false;
				}
			});
		}
		// Polls for up to 500 × 10 ms, about 5 s, until all three SEvents are logged.
		for (int t = 0; t < 500 && log.size() < 3; t++)
			Thread.sleep(10);
		// The extra wait gives any EEvent that ran early a chance to show up before the check.
		Thread.sleep(50);
		assertEquals("[S0, S1, S2]", log.toString());
		assertTrue("input waits while events are in flight", RV.NoThouch);
		rt.update();
		assertEquals("[S0, S1, S2, E0, E1, E2]", log.toString());
		assertFalse(RV.NoThouch);
	}
}
