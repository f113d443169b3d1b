/*
 * Holds battle opponent stats and finds one by id. A battleData is built from an actor, from a
 * level formula, or read in sequence from a binary file. Each battleData copies its six stats into
 * array in the order hp, watk, fatk, wdef, fdef, speed, and getPow weights that array into one
 * power number. DBattle(IRWFile) reads a count followed by that many records into list; the
 * no-argument constructor leaves list null, so findBattle needs the reading constructor first.
 */
package game.data;

import meltera.rt.IRWFile;

import java.util.ArrayList;
import java.util.List;

public class DBattle {
	public class battleData {
		public int id;// 战斗id
		public String name;// 战斗名
		public String who;// 战斗人物
		public int sex;// 战斗对方性别 1 男，2 女
		public int hp;// 特殊数据hp
		public int watk;// 物理攻击
		public int fatk;// 法术攻击
		public int wdef;// 物理防御
		public int fdef;// 法术防御
		public int speed;// 速度
		public int face;// 战斗立牌显示动画
		public int[] array;
		
		/**
		 * Takes the actor's computed stats through its getters; id is -1 and name empty, as in the
		 * level form.
		 */
		public battleData(DActor who){
			this.id = -1;
			this.name = "";
			this.who = who.name;
			this.sex = 1;
			this.hp = who.getHp();
			this.watk = who.getWAtk();
			this.fatk = who.getFAtk();
			this.wdef = who.getWDef();
			this.fdef = who.getFDef();
			this.speed = who.getSpeed();
			this.face = who.face;
			this.array = new int[] { hp, watk, fatk, wdef, fdef, speed };
		}

		/**
		 * Stats grow linearly with lv, e.g. lv 1 gives hp 240, watk 110, fatk 160, wdef 30, fdef
		 * 60, speed 48.
		 */
		public battleData(int lv, String who) {
			this.id = -1;
			this.name = "";
			this.who = who;
			this.sex = 1;
			this.hp = 60 * lv + 180;
			this.watk = 30 * lv + 80;
			this.fatk = 40 * lv + 120;
			this.wdef = 10 * lv + 20;
			this.fdef = 20 * lv + 40;
			this.speed = 18 * lv + 30;
			this.face = 1;
			this.array = new int[] { hp, watk, fatk, wdef, fdef, speed };
		}

		/**
		 * Reads id, name, sex, who, hp, speed, watk, wdef, fatk, fdef in exactly this order; face
		 * is not read and stays 0.
		 */
		public battleData(IRWFile read) {
			this.id = read.readInt32();
			this.name = read.readString();
			this.sex = read.readInt32();
			this.who = read.readString();
			this.hp = read.readInt32();
			this.speed = read.readInt32();
			this.watk = read.readInt32();
			this.wdef = read.readInt32();
			this.fatk = read.readInt32();
			this.fdef = read.readInt32();
			// The array order differs from the read order; getPow's weights rely on the hp, watk,
			// fatk, wdef, fdef, speed order.
			this.array = new int[] { hp, watk, fatk, wdef, fdef, speed };
		}

		/**
		 * Weighted sum truncated to int, e.g. the lv 1 stats give 240*1 + 110*3 + 160*0.8 + 30*3 +
		 * 60*0.8 + 48*2 = 932.
		 */
		public int getPow() {
			float[] f = { 1f, 3f, .8f, 3f, .8f, 2f };
			float pow = 0;
			for (int i = 0; i < f.length; i++) {
				pow += array[i] * f[i];
			}
			return (int) pow;
		}
	}

	List<battleData> list;

	public DBattle() {

	}

	public DBattle(IRWFile read) {
		this.list = new ArrayList<battleData>();
		int length = read.readInt32();
		for (int i = 0; i < length; i++) {
			this.list.add(new battleData(read));
		}
	}
	
	/**
	 * Returns the first record with a matching id, or null when none matches.
	 */
	public battleData findBattle(int id){
		for(battleData b : list){
			if(b.id==id){
				return b;
			}
		}
		return null;
	}
}
