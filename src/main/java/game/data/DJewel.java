/*
 * Parses a JSON object of parts, each holding named items, into a two-level map of DItem keyed by
 * part and then by item name. Top-level values that are not objects are skipped. Any parse failure
 * stops reading and keeps the parts stored before it.
 */
package game.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DJewel {
	HashMap<String, HashMap<String, DItem>> main = new HashMap<String, HashMap<String, DItem>>();

	public DJewel(Object j) {
		try {
			JSONObject json = (JSONObject) j;
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object jw = json.get(key);
				if (jw instanceof JSONObject) {
					JSONObject jwItem = (JSONObject) jw;
					HashMap<String, DItem> item = new HashMap<String, DItem>();
					Iterator<String> keys2 = jwItem.keys();
					while (keys2.hasNext()) {
						String itemname = keys2.next();
						item.put(itemname, new DItem(jwItem.getJSONObject(itemname)));
					}
					main.put(key, item);
				}
			}
		} catch (Exception e) {

		}

	}

	public HashMap<String, DItem> findPart(String key) {
		// An unknown part yields a new empty map, so callers never get null, but anything put into
		// that map is not kept.
		return main.get(key) != null ? main.get(key) : new HashMap<String, DItem>();
	}
	
	public DItem findJewel(String part, String jindex) {
		HashMap<String, DItem> it = findPart(part);
		// Returns null when either the part or the item is missing.
		return it.get(jindex) != null ? it.get(jindex) : null;
	}
}
