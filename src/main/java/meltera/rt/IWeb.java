package meltera.rt;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IWeb {
	/** HTTP GET, the body parsed as JSON; null on any failure. Not for the UI thread. */
	public static JSONObject getJsonObj(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(15000);
			InputStream in = c.getInputStream();
			String body = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return new JSONObject(body);
		} catch (Exception e) {
			return null;
		}
	}
}
