package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stage tree: sheets, chapters, stages. Stream: sheet count, then per sheet name and chapter
 * count; per chapter name, index and stage count; per stage id, name, type, typeId, tl, times,
 * who, item.
 */
public class DMFrame {
	public class Sheel {
		public String name;
		public List<Chap> list = new ArrayList<Chap>();
	}

	public class Chap {
		public String name;
		public int index;// 章节/约会地点
		public boolean isRew;// 已领取章节奖励
		public List<data> list = new ArrayList<data>();
	}

	public class data {
		public int id;// 关卡ID
		public int findex;// 所属章节index
		public String name;
		public int type;// 0短信 1剧情 2战斗 3论坛
		public int typeId;// 对应短信/剧情/战斗id
		public String item;// 掉落 "id:num,e12:1"
		public int tl;// 消耗体力
		public int times;// 每日次数
		public int timesNow;// 剩余次数
		public int score;// 星级 0-3
		public String who;// 对话/对战人物
	}

	public List<Sheel> list = new ArrayList<Sheel>();

	public DMFrame() {
	}

	public DMFrame(IRWFile read) {
		int sn = read.readInt32();
		for (int i = 0; i < sn; i++) {
			Sheel s = new Sheel();
			s.name = read.readString();
			int cn = read.readInt32();
			for (int j = 0; j < cn; j++) {
				Chap c = new Chap();
				c.name = read.readString();
				c.index = read.readInt32();
				int dn = read.readInt32();
				for (int k = 0; k < dn; k++) {
					data d = new data();
					d.id = read.readInt32();
					d.name = read.readString();
					d.type = read.readInt32();
					d.typeId = read.readInt32();
					d.tl = read.readInt32();
					d.times = read.readInt32();
					d.who = read.readString();
					d.item = read.readString();
					d.findex = c.index;
					d.timesNow = d.times;
					c.list.add(d);
				}
				s.list.add(c);
			}
			list.add(s);
		}
	}

	/**
	 * First chapter with the index wins; null when none matches.
	 */
	public Chap findChap(int id) {
		for (Sheel s : list) {
			for (Chap c : s.list) {
				if (c.index == id) {
					return c;
				}
			}
		}
		return null;
	}

	public data findData(int id) {
		for (Sheel s : list) {
			for (Chap c : s.list) {
				for (data d : c.list) {
					if (d.id == id) {
						return d;
					}
				}
			}
		}
		return null;
	}
}
