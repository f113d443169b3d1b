/*
 * Boots the game once, then runs start.txt line by line through Host's taps, Back, typing and
 * frames, printing each line first; a wait whose text never shows only prints a note and never
 * fails the test.
 */
package cedong.time.games.muse;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: `mvn -q test -Dtest=Start` plays src/test/resources/start.txt (tap X Y, tapuntil X Y TEXT, type TEXT, back, frames N, wait TEXT). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Host.boot();
		try (InputStream in = Start.class.getResourceAsStream("/start.txt")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				// Splits at the first space into the command and its argument; a blank or unknown
				// command matches no branch and is skipped.
				String[] w = line.trim().split(" ", 2);
				System.out.println("> " + line.trim());
				if (w[0].equals("tap")) {
					String[] xy = w[1].split(" ");
					Host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
				} else if (w[0].equals("back"))
					Host.back();
				else if (w[0].equals("tapuntil")) {
					// A limit of 3 keeps any spaces inside the awaited text.
					String[] a = w[1].split(" ", 3);
					// Taps at most 300 times, stopping once the text is in Host's log.
					for (int i = 0; i < 300 && !Host.seen(a[2]); i++)
						Host.tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
				} else if (w[0].equals("type"))
					Host.type(w[1]);
				else if (w[0].equals("frames"))
					Host.frames(Integer.parseInt(w[1]));
				else if (w[0].equals("wait") && !Host.until(() -> Host.seen(w[1]), 20000))
					System.out.println("not seen: " + w[1]);
			}
		}
	}
}
