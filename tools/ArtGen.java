/*
 * Turns each line of the table T into one or two image files: range lines are expanded, "_#" lines
 * split into a full-colour and a darkened copy, and each copy gets a filled shape, an optional
 * centred label, and its own PNG encoder. Data flows main → pair → one, then one → word for text
 * and one → png → chunk for the bytes. The static font must be loaded before any drawing, and
 * count and bytes add up across all calls for the closing summary.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.*;

/**
 * Placeholder UI art under src/main/assets/res/ (read by RF.loadBitmap): one solid shape each, sized for the layout math.
 * Run from the project root: java -Djava.awt.headless=true tools/ArtGen.java
 * Table: path w h shape colour [word]. Shapes: R rectangle, U rounded, C circle, N transparent, D digit strip 0-9.
 * Colour RRGGBB[AA]. "_#" in a path makes a button pair: _0 normal, _1 pressed (darker). "{a-b}" repeats the line, "{}" in
 * the word is the number. .jpg names hold PNG bytes.
 */
public class ArtGen {
	/**
	 * W has eight hex digits, so one() reads it as RRGGBBAA with its own alpha; the other
	 * constants have six and come out opaque.
	 */
	static final String W = "3c2c5aee", BAR = "5a4a80", X = "d04848", OK = "3ca050", GO = "e08a2a", BL = "3a7ad0", GR = "8a8a8a";
	/**
	 * Fields are split on single spaces, so a label cannot contain one; underscores become spaces
	 * when drawn. Every line needs a colour field, even the N shape, which draws nothing with it.
	 */
	static final String[] T = {
		// title, login, new game
		"title/bg.jpg 540 960 R 3c1e50", "title/start_button_# 240 70 U " + GO + " Start",
		"title/serverchoice_button_# 400 56 U 6a3a80", "title/loading_bar_0 440 24 U 302838", "title/loading_bar_1 440 24 U ff6aa0",
		"title/notice_bg 500 600 U " + W, "title/server_bg 460 500 U " + W, "title/server_bar 210 50 U " + BAR,
		"title/icon_1 48 28 U " + GR + " Maint", "title/icon_2 48 28 U d04040 Hot", "title/icon_3 48 28 U 40b050 New", "title/null 48 28 N 0",
		"newgame/star_# 240 120 U b05080", "newgame/name_bar 400 56 U 202030",
		"bling 24 24 C fff0a0", "bling_small 14 14 C fff0a0", "point 16 16 C ff3030", "light 980 980 C fff0a040",
		// shared windows and buttons
		"cancel_# 50 50 C " + X + " X", "ok_# 160 60 U " + OK + " OK", "break_a 50 50 C " + X + " X", "break_b 50 50 C 883030 X", "receive_break_# 50 50 C " + X + " X",
		"m_button_ok 110 48 U " + OK, "m_button_cancel 110 48 U " + X, "messageBox 412 302 U " + W, "receive_back 440 480 U " + W,
		"levelup_back 480 620 U " + W, "levelup 480 120 U d0a030 LEVEL_UP", "level_anim{1-4} 40 24 U 40d060", "suipian 24 24 C e08a2a",
		"main/main_bg.jpg 540 960 R 4a2c48", "main/button_# 120 60 U 8a4a9a", "main/tv_bar 540 30 R 000000a0",
		// story
		"mission/story/choice_bar_# 460 60 U 7a5aa0", "mission/story/name_bar 180 40 U 803060", "mission/story/story_bar 540 240 R 000000c0",
		"mission/story/story_face 146 146 U 603050", "mission/story/speedf_# 56 56 C " + GO + " Fast",
		"mission/story/speedn_# 56 56 C " + BL + " Norm", "mission/story/story_back_# 56 56 C " + X + " Back",
		"mission/message/score_back 60 60 C 402030", "mission/message/score_1 60 60 C ff6090", "mission/message/score_2 60 60 C ffa0c0",
		// missions
		"mission/message 72 72 C 40a0d0 SMS", "mission/story 72 72 C d07040 Story", "mission/pk 72 72 C d04060 PK", "mission/bbs 72 72 C 60b060 BBS",
		"mission/missiontip_bar 470 632 U " + W, "mission/mypower 158 70 U 503070", "mission/mission_add_# 40 40 C " + OK + " +",
		"mission/quicklypass10_# 105 70 U " + GO, "mission/quicklypass1_# 105 70 U " + GO,
		"mission/nbpass_# 105 70 U " + BL + " Pass", "mission/mstart_# 105 70 U " + OK + " Start", "mission/star_large 80 80 C ffd040",
		"mission/win_back 470 632 U " + W, "mission/lose_back2 470 632 U 3a2a40ee", "notice/noticewin_back 470 632 U " + W,
		// arena and tower
		"fight/rules_back 480 720 U " + W, "fight/cancel_# 50 50 C " + X + " X", "fight/line1 440 2 R ffcaa0",
		"fight/store_back 450 620 U " + W, "fight/store_bar 134 136 U " + BAR, "fight/mark{0-5} 44 24 U d04040 Max{}",
		"fight/exchangebutton_# 120 44 U " + BL, "fight/score_buy_0 100 36 U " + GO, "fight/score_1 24 24 C ffd040",
		"tower/tower_back 540 960 R 28304a", "tower/tower_back_# 80 60 U " + X + " Back", "tower/rulesbutton_0 110 50 U " + BL + " Rules",
		"tower/shop_# 110 50 U " + GO + " Shop", "tower/start_# 140 60 U " + OK + " Start", "tower/go_over_# 140 60 U " + GO + " Sweep",
		"tower/go_over_2 140 60 U " + GR + " Sweep", "tower/restart_# 140 60 U " + BL + " Reset", "tower/restart_2 140 60 U " + GR + " Reset",
		"tower/score_buy_0 100 36 U " + GO, "tower/score_1 24 24 C 60c0ff",
		"fight/pvp_back.jpg 540 960 R 3a2448", "notice/notice_back.jpg 540 960 R 402a40",
		// date
		"date/date_bg.jpg 540 960 R 4a2a3a", "date/dateback_# 80 60 U " + X + " Back", "date/date_add_# 50 50 C " + OK + " +",
		"date/datebar_0 300 22 U 302838", "date/datebar_1 300 22 U ff6aa0", "date/dateplace{1-10} 220 150 U a05070 Place_{}",
		"date/lock 220 150 R 00000090", "date/datedetail_back 480 560 U " + W, "date/date_cancel_# 50 50 C " + X + " X",
		"date/memory_# 140 60 U d0508a Memory", "date/godating_# 140 60 U " + GO + " Date", "date/datewin_back 470 632 U " + W,
		"date/datewinbar_0 200 20 U 302838", "date/datewinbar_1 200 20 U 50d060", "date/heartbig_0 80 80 C 402030", "date/heartbig_1 80 80 C ff6090",
		"date/memory_back 440 680 U " + W, "date/memory_bar1 150 46 U " + BAR, "date/memory_bar2 150 46 U 8a5ab0",
		// bag
		"bag/bag_bg.jpg 540 960 R 303850", "bag/bag_button_# 100 50 U " + BL + " Bag", "bag/dress_button_# 100 50 U " + BL + " Dress",
		"bag/bag_backbutton_# 80 60 U " + X + " Back", "bag/bag_allbutton_# 120 50 U " + GO, "bag/cleanup_button_# 100 44 U " + BL + " Sort",
		"bag/bag_choice 80 80 R ffe06070", "bag/bag_cancel_# 44 44 C " + X + " X", "bag/empty_back 72 72 U 4a4a60", "bag/lock_back 72 72 U 2a2a30 Lock",
		"bag/line 290 8 U 8080a0", "bag/min_# 50 34 U " + BL + " Min", "bag/max_# 50 34 U " + BL + " Max", "bag/num_back 44 30 U 202020",
		"bag/point 20 20 C ffd040", "bag/use_back 502 354 U " + W, "mall/use_back 502 354 U 2c3c5aee",
		"bag/item_back_1 72 72 U 909090", "bag/item_back_2 72 72 U 30a040", "bag/item_back_3 72 72 U 2080c0",
		"bag/item_back_4 72 72 U 8030c0", "bag/item_back_5 72 72 U d06a10", "bag/item_back_6 72 72 U c03a30",
		// character and equipment
		"character/character_bg.jpg 540 960 R 3a2c50", "character/character_backbutton_# 80 60 U " + X + " Back",
		"character/{1-10}_equip 80 80 U " + BAR + " E{}", "character/strongertop_# 150 50 U " + GO + " Power_up",
		"character/detail_back 500 660 U " + W, "character/detail2_back 500 450 U " + W, "character/detail_button1_# 100 50 U " + X + " Unequip",
		"character/detail_button2_# 100 50 U " + BL + " Swap", "character/detail_button3_# 100 50 U " + GO + " Enhance",
		"character/detail_button4_# 100 50 U " + OK + " Evolve",
		"equip/qianghua_back 460 620 U " + W, "equip/select_# 80 80 U 4a4a60 +", "equip/qianghua_# 110 50 U " + GO + " Enhance",
		"equip/yijian_# 110 50 U " + BL + " Auto", "equip/gold 20 20 C ffd040",
		"equip/select_back 480 720 U " + W, "equip/select_bar_# 440 90 U " + BAR,
		"jewel/jewel_ctrl_back 480 280 U " + W, "jewel/close_# 44 44 C " + X + " X", "jewel/unload_2 100 44 U " + X + " Remove",
		"jewel/unload_1 100 44 U 883030 Remove", "jewel/exchange_# 100 44 U " + BL + " Swap", "jewel/group_# 100 44 U " + OK + " Merge",
		"clothstore/get_back 480 640 U " + W, "clothstore/cs_cancel_# 50 50 C " + X + " X", "clothstore/goto_button_# 100 50 U " + GO + " Go",
		"clothstore/noopen_button 100 50 U " + GR + " Closed",
		// particles
		"light/l1 24 24 C fff0a0", "light/l2 16 16 C ffffff", "light/g{1-3} 40 40 C c0d0ff80", "light/rain 4 30 R a0c0ffc0",
		"light/snow 12 12 C ffffffe0",
		// hi
		"hi/hi_back 540 960 R 402a48", "hi/hi_back_# 80 60 U " + X + " Back", "hi/msg_# 90 44 U " + BL + " Rules",
		"hi/hi_go_# 90 44 U " + GO + " Hi", "hi/hi_go_2 90 44 U " + GR + " Hi", "hi/get_# 90 44 U " + OK + " Get",
		"hi/bar_0 230 20 U 302838", "hi/bar_1 230 20 U ff6aa0", "hi/item 470 160 U 5a3a68", "hi/hert 18 18 C ff5080",
		"hi/gift/gift_back 480 460 U " + W, "hi/gift/close_# 50 50 C " + X + " X", "hi/gift/button_# 110 110 U d0508a",
		// menus
		"letter/letter_back1 500 700 U " + W, "letter/letter_back2 500 600 U " + W, "letter/letter_bar 480 104 U " + BAR,
		"letter/button_receive_# 160 56 U " + OK + " Claim",
		"practice/practice_back 500 760 U " + W, "practice/q_myself 180 260 U e0a0b0", "practice/practice_add_# 44 44 C " + OK + " +",
		"practice/practice_allbutton_# 140 60 U " + GO, "practice/point_b 16 16 C a0ffa0", "practice/point_s 10 10 C ffffff",
		"rank/rank_back 540 960 R 283048", "rank/close_# 80 60 U " + X + " Back", "rank/choice_# 110 44 U " + BL,
		"rank/bar_0 490 60 U " + BAR, "rank/bar_1 490 60 U 9a4a8a", "rank/no1 50 44 C ffd040 1", "rank/no2 50 44 C c0c0c8 2",
		"rank/no3 50 44 C c08040 3", "vip/vip{0-10} 56 28 U c08020 V{}", "job/job{0-10} 100 40 U a03070 VIP{}",
		"self/code_back 480 340 U " + W, "self/close_# 44 44 C " + X + " X", "self/get_# 140 50 U " + OK + " Claim",
		"self/set_back 460 330 U " + W, "self/swift_0 100 40 U " + GR + " OFF", "self/swift_1 100 40 U " + OK + " ON",
		"self/bbs_# 200 50 U " + BL + " Forum",
		"seven/sevengift_back 500 660 U " + W, "seven/seven_cancel_# 50 50 C " + X + " X", "seven/get_# 100 44 U " + OK + " Get",
		"seven/get_2 100 44 U " + GR + " Get", "seven/alreadyget_0 100 44 U 4a6a50 Done", "seven/sevengift_bar 482 102 U " + BAR,
		"sign/sign_back 500 720 U " + W, "sign/sign_cancel_# 50 50 C " + X + " X", "sign/already 72 72 R 40c06090 OK",
		"sign/miss 72 72 R c0404090 Miss",
		"task/task_back 500 760 U " + W, "task/complete_bar_0 400 20 U 302838", "task/complete_bar_1 400 20 U 50d060",
		"task/gift_0 56 56 C 707070", "task/gift_1 56 56 C ffc030 !", "task/gift_3 56 56 C 4a6a50", "task/get_# 100 50 U " + OK + " Get",
		"task/get_over 100 50 U " + GR + " Done", "task/goto_0 100 50 U " + BL + " Go", "task/task_bar 463 104 U " + BAR,
		"teach/teach_back 506 156 U 202040e0", "teach/loop 80 80 C ffe06090", "teach/arrow 60 60 U ffe060 V", "teach/hand 60 70 U ffd0b0",
		"firstpay/firstpay_back 500 640 U " + W, "firstpay/everydaypay_back 500 600 U " + W, "firstpay/firstpay_cancel_# 50 50 C " + X + " X",
		"firstpay/get_# 160 56 U " + OK + " Claim", "firstpay/gotopay_# 160 56 U " + GO + " Pay",
		// activities (page viewport about 480 wide)
		"activity/pay_back 484 440 U 4a3a6a", "activity/wordactivity_back 484 600 U 4a3a6a", "activity/food_back 484 400 U 4a3a6a",
		"activity/get_# 100 44 U " + OK + " Get", "activity/get_2 100 44 U " + GR + " Get", "activity/alreadyget_0 100 44 U 4a6a50 Done",
		"activity/gotopay_# 80 36 U " + GO + " Pay", "activity/paybar_0 20 450 U 302838", "activity/paybar_1 20 450 U ffc030",
		"activity/paytext1_1 60 30 U ffc030", "activity/paytext0_1 60 30 U 806020", "activity/paytext1_0 60 30 U a0a0c0",
		"activity/paytext0_0 60 30 U 505060", "activity/invest_0 100 44 U " + GO + " Invest", "activity/pay_# 100 44 U " + OK + " Top_up",
		"activity/moneywords 200 30 U 806020 Rebate", "activity/zuan 20 20 C 60d0ff", "pay/num 200 24 D ffffff",
		"activity/cdkey_bar 342 44 U 202030", "activity/lingqu_# 140 50 U " + OK + " Claim", "activity/forevercard_back 440 260 U 6a3a5a",
		"activity/monthcard_back 444 390 U 6a3a5a", "activity/buy_# 110 50 U " + GO + " Buy", "activity/lottery_# 160 40 U " + GO + " Spin",
		"pay/refresh_# 50 50 C " + OK + " R", "pay/goods_# 480 90 U " + BL, "mall/mall_back 500 700 U " + W,
	};
	/**
	 * Set once in main before the loop; word() derives each size from it, so a call made before
	 * main runs would fail on null.
	 */
	static Font font;
	/**
	 * Number of files written and the sum of their sizes on disk, printed when the table is done.
	 */
	static int count;
	static long bytes;

	public static void main(String[] a) throws Exception {
		// Joined to the names by plain concatenation, so a custom output root must end with a
		// separator.
		String out = a.length > 0 ? a[0] : "src/main/assets/res/";
		// Read from a fixed system path; if the file is absent this throws before any image is
		// written.
		font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"));
		for (String line : T) {
			// find() is called once, so only the first {a-b} in a line is expanded.
			Matcher m = Pattern.compile("\\{(\\d+)-(\\d+)\\}").matcher(line);
			if (m.find()) {
				// Both the range text and every "{}" get the same number. For example,
				// "fight/mark{0-5} … Max{}" yields mark0 labelled Max0 through mark5 labelled
				// Max5.
				for (int i = Integer.parseInt(m.group(1)); i <= Integer.parseInt(m.group(2)); i++)
					pair(out, line.replace(m.group(), "" + i).replace("{}", "" + i));
			} else pair(out, line);
		}
		System.out.println(count + " images, " + bytes + " bytes");
	}

	static void pair(String out, String line) throws Exception {
		String[] p = line.split(" ");
		// A "_#" line writes two files. For example, "cancel_# 50 50 C d04848 X" yields cancel_0
		// at full colour and cancel_1 at 0.65 of it, both with the label.
		if (p[0].contains("_#")) {
			one(out, p, p[0].replace("_#", "_0"), 1f);
			one(out, p, p[0].replace("_#", "_1"), 0.65f);
		} else one(out, p, p[0], 1f);
	}

	static void one(String out, String[] p, String name, float k) throws Exception {
		int w = Integer.parseInt(p[1]), h = Integer.parseInt(p[2]);
		// Parsed as long because an eight-digit value such as ffffffe0 is above the int range and
		// would make Integer.parseInt throw.
		long v = Long.parseLong(p[4], 16);
		// The field length picks the layout: "000000a0" gives black at alpha 160, while "d04848"
		// gives red 208, green 72, blue 72 at full alpha.
		Color c = p[4].length() > 6 ? new Color((int) (v >> 24), (int) (v >> 16 & 255), (int) (v >> 8 & 255), (int) (v & 255))
				: new Color((int) (v >> 16), (int) (v >> 8 & 255), (int) (v & 255));
		// Only RGB is scaled; alpha is kept. The int cast truncates, so red 208 × 0.65 becomes
		// 135. With k = 1 the colour is unchanged.
		c = new Color((int) (c.getRed() * k), (int) (c.getGreen() * k), (int) (c.getBlue() * k), c.getAlpha());
		// ARGB starts fully transparent, so pixels outside a round rectangle or ellipse, and the
		// whole N shape, stay clear.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		// A letter with no case here, such as N, draws nothing but can still carry a label.
		switch (p[3]) {
			case "R": g.fillRect(0, 0, w, h); break;
			// The corner arc is the smaller of 24 and half the shorter side: 160×60 gets 24, 40×24
			// gets 12, and 20×450 gets 10.
			case "U": g.fill(new RoundRectangle2D.Float(0, 0, w, h, Math.min(24, Math.min(w, h) / 2f), Math.min(24, Math.min(w, h) / 2f))); break;
			case "C": g.fill(new Ellipse2D.Float(0, 0, w, h)); break;
			// Draws the digits 0 to 9 in ten equal cells, each starting at i*w/10, in the shape
			// colour itself on a transparent background; pay/num at 200 wide gets 20-pixel cells.
			case "D": for (int i = 0; i < 10; i++) word(g, "" + i, i * w / 10, w / 10, h, c); break;
		}
		if (p.length > 5) {
			// Weighted luminance (299/587/114 per mille) of the already darkened colour, so the
			// two halves of a pair can get different text colours. For example, e08a2a gives 152,
			// so it gets dark text, but its 0.65 copy (145, 89, 27) gives 98, so it gets white
			// text.
			int lum = (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
			word(g, p[5].replace('_', ' '), 0, w, h, lum < 150 ? Color.WHITE : new Color(30, 30, 30));
		}
		g.dispose();
		// A name that already has an extension keeps it, so .jpg files hold PNG bytes; other names
		// get ".png".
		File f = new File(out + (name.contains(".") ? name : name + ".png"));
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), png(img));
		count++;
		// The file length is read after the write, so the total counts the encoded size.
		bytes += f.length();
	}

	// Palette PNG (1-8 bits a pixel) with the Up filter on every row, so solid runs deflate to almost nothing.
	static byte[] png(BufferedImage img) throws Exception {
		int w = img.getWidth(), h = img.getHeight();
		// Maps each distinct ARGB value to a palette index in first-seen order, so the top-left
		// pixel's colour is index 0.
		java.util.LinkedHashMap<Integer, Integer> pal = new java.util.LinkedHashMap<>();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) pal.putIfAbsent(img.getRGB(x, y), pal.size());
		// A PNG palette index is at most 8 bits; an image with more distinct values, including
		// text edges, stops the run here.
		if (pal.size() > 256) throw new IllegalStateException("too many colours");
		// Takes the smallest depth that fits the palette, e.g. 3 colours give 2 bits. Bytes per
		// row round up: a width of 50 at 2 bits needs (100+7)/8 = 13.
		int bits = pal.size() <= 2 ? 1 : pal.size() <= 4 ? 2 : pal.size() <= 16 ? 4 : 8, rb = (w * bits + 7) / 8;
		// Each row in raw is one filter byte followed by rb data bytes. prev starts as zeros, so
		// the first row's Up difference equals its own bytes.
		byte[] raw = new byte[h * (rb + 1)], prev = new byte[rb], row = new byte[rb];
		for (int y = 0, o = 0; y < h; y++) {
			// Needed because pixels are OR-ed in and this buffer still holds the row from two
			// steps back after the swap.
			java.util.Arrays.fill(row, (byte) 0);
			// Packs from the high bits down: at 2 bits, x = 5 goes to byte 1 shifted left by 8-2-2
			// = 4.
			for (int x = 0; x < w; x++)
				row[x * bits / 8] |= pal.get(img.getRGB(x, y)) << (8 - bits - x * bits % 8);
			// Filter type 2 is Up: each byte is stored minus the byte above it.
			raw[o++] = 2;
			// The byte subtraction wraps modulo 256 as the filter expects; a row identical to the
			// one above becomes all zeros.
			for (int i = 0; i < rb; i++) raw[o++] = (byte) (row[i] - prev[i]);
			// Swapping keeps prev as this row's unfiltered bytes and reuses the old buffer for the
			// next row.
			byte[] t = prev; prev = row; row = t;
		}
		// Three RGB bytes and one alpha byte per entry, so every image carries tRNS, with 255 for
		// opaque entries.
		byte[] plte = new byte[pal.size() * 3], trns = new byte[pal.size()];
		for (java.util.Map.Entry<Integer, Integer> e : pal.entrySet()) {
			int v = e.getKey(), i = e.getValue();
			// Each byte cast keeps the low 8 bits of the shifted ARGB value; >>> gives the alpha.
			plte[i * 3] = (byte) (v >> 16); plte[i * 3 + 1] = (byte) (v >> 8); plte[i * 3 + 2] = (byte) v; trns[i] = (byte) (v >>> 24);
		}
		java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream(), out = new java.io.ByteArrayOutputStream();
		// DeflaterOutputStream writes a zlib stream, which IDAT requires, at level 9. Closing the
		// stream in try finishes it before z is read.
		try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z, new java.util.zip.Deflater(9))) { d.write(raw); }
		// Fixed PNG signature bytes.
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		// 13 bytes: width, height, bit depth, colour type 3 (indexed), then compression, filter
		// method and interlace all 0.
		chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {(byte) bits, 3, 0, 0, 0}).array());
		// PLTE must come before tRNS and IDAT, and IEND must come last, so this order is required.
		chunk(out, "PLTE", plte);
		chunk(out, "tRNS", trns);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/**
	 * Writes one chunk: the big-endian length (ByteBuffer's default), the 4-byte type, the data,
	 * then a CRC.
	 */
	static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] d) throws Exception {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(type.getBytes());
		// The CRC covers the type and the data but not the length field.
		crc.update(d);
		out.write(java.nio.ByteBuffer.allocate(8).putInt(d.length).put(type.getBytes()).array());
		out.write(d);
		// The int cast keeps the low 32 bits of the CRC value.
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/**
	 * Fits s into width w minus a 3-pixel margin on each side by shrinking the font, then centres
	 * it in the strip starting at x.
	 */
	static void word(Graphics2D g, String s, int x, int w, int h, Color c) {
		// Starts at the smaller of 22 and 55 % of the height, e.g. 13.2 for h = 24.
		float size = Math.min(22, h * 0.55f);
		FontMetrics fm;
		// The font is set before size drops, and the loop ends once size reaches 7, so the
		// smallest size applied is 8; text still too wide at that size is drawn anyway and may
		// overflow.
		do {
			g.setFont(font.deriveFont(size));
			fm = g.getFontMetrics();
			size--;
		} while (fm.stringWidth(s) > w - 6 && size > 7);
		g.setColor(c);
		// Centred across the strip and vertically on the font's line height; the baseline is that
		// top edge plus the ascent, and integer division rounds down.
		g.drawString(s, x + (w - fm.stringWidth(s)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
	}
}
