/*
 * Calls LBase.Login with no server able to answer and checks that it still returns a DJo carrying
 * code -1 and a message.
 */
package game.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cedong.time.games.muse.Host;
import game.data.DJo;
import game.data.DServer;
import game.root.RV;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LBaseTest {
	// No answer still gives a DJo, so the caller can toast its msg.
	@Test
	public void loginWithoutServerAnswersFailure() throws Exception {
		Host.boot();
		// Port 1 on the local host gives the request no server to reach.
		RV.baseUrl = "http://127.0.0.1:1/";
		// The second server entry of StubServer's server.php data.
		DJo st = LBase.Login(new DServer(StubServer.world.getJSONObject("cof").getJSONObject("server.php").getJSONArray("server").getJSONObject(1)));
		assertEquals(-1, st.code);
		assertNotNull(st.msg);
	}
}
