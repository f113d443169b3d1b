/*
 * Parses an activity configuration array into actItem entries, each with id, name, message, type,
 * start and end times and a list of reward bundles. The item string splits on '|' into bundles,
 * and each bundle splits on '_' into ids and cost, its ids on ',' and each pair on '`', so
 * "5`2,7`1_30" gives id {5,7}, num {2,1}, cost 30.
 */
package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class DActivityCof {
	public actItem[] acts;
	/**
	 * A parse failure is swallowed, so later slots of acts stay null.
	 */
	public DActivityCof(JSONArray ja) {
		try {
			acts=new actItem[ja.length()];
			for (int i = 0; i < acts.length; i++) {
				acts[i]=new actItem(ja.getJSONObject(i));
			}
			
		} catch (Exception e) {}
	}
	
	public class actItem{
		public int sTime;
		public int eTime;
		public actIt[] items;
		public int type;
		public int id;
		public String name;
		public String msg;
		
		public actItem(JSONObject json) {
			try {
				id=json.getInt("id");
				name=json.getString("name");
				msg=json.getString("msg");
				String it=json.getString("item");
				type=json.getInt("type");
				sTime=json.getInt("stime");
				eTime=json.getInt("etime");
				String pat[]=it.split("\\|");
				items=new actIt[pat.length];
				for (int i = 0; i < pat.length; i++) {
					items[i]=new actIt(pat[i]);
				}
			} catch (Exception e) {}
		}
		
		public class actIt{
			public int []id;
			public int []num;
			public int cost;
			public actIt(String str) {
				String pat[]=str.split("_");
				cost=Integer.valueOf(pat[1]);
				pat=pat[0].split(",");
				id=new int[pat.length];
				num=new int[pat.length];
				for (int i = 0; i < pat.length; i++) {
					String p[]=pat[i].split("`");
					id[i]=Integer.valueOf(p[0]);
					num[i]=Integer.valueOf(p[1]);
				}
			}
		}
		
		
	}
}
