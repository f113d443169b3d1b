/*
 * Runs a practice overlay where the player starts a timed practice session, finishes it early for
 * gems, buys extra practice time and collects the experience earned. init builds the sprites and
 * picks one of three states in type from the user's study values. update routes input to the
 * message box and level-up popup first, then to the buttons. Button presses queue RT.Event objects
 * through RV.rTask.SetMainEvent; each stores the result of an LUser call and, when that result is
 * true, swaps button images and labels and moves type to the next state. updateDraw repaints the
 * remaining time, projected experience and instant-finish cost.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;

import game.logic.LUser;
import game.mini_other.MLevelUp;
import game.mini_other.MMessageBox;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MPractice extends MBase
{
	ISprite mask;
	ISprite back;
	IButton close;
	IButton add;
	IButton play;
	IButton end;
	ISprite character;
	ISprite draw;
	
	/**
	 * Set by the study event when collecting leaves expNow at or above expMax; the next update
	 * clears it and queues oEvent, so the level-up call is made once per collection.
	 */
	boolean isLevelUp;
	
	MMessageBox messageBox;
	MLevelUp    mLevelUp;
	
	Bitmap[] buttonBitmaps;
	
	IParticle particle;
	
	/**
	 * Practice state: 1 idle (play starts a session), 2 session running (play grayed, end in
	 * colour), 3 time used up with experience waiting to be collected. Only init and the study and
	 * over events assign it.
	 */
	int type;
	
	int wait;
	
	public void init()
	{
		rund = true;
		
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		
		back = new ISprite(RF.loadBitmap("practice/practice_back.png"));
		back.setZ(1000);
		back.setXY((540 - back.width)/2,(960 - back.height)/2);
		
		close = new IButton(RF.loadBitmap("receive_break_0.png"),
				            RF.loadBitmap("receive_break_1.png"));
		close.setZ(1001);
		close.setX(460);
		close.setY(back.y+15);
		
		// Canvas the size of the panel, placed at the panel's origin, so the x and y values in
		// updateDraw are panel-relative.
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setZ(1002);
		draw.x = back.x;
		draw.y = back.y;
		
		character = new ISprite(RF.loadBitmap("practice/q_myself.png"));
		character.x = (540 - character.width)/2;
		character.pivotDY = character.height/2-50;
		character.y = 335;
		character.setZ(1100);
		
		// 0/1: normal button images, 2/3: their grayscale versions
		buttonBitmaps = new Bitmap[4];
		buttonBitmaps[0] = RF.loadBitmap("practice/practice_allbutton_0.png");
		buttonBitmaps[1] = RF.loadBitmap("practice/practice_allbutton_1.png");
		
		buttonBitmaps[2] = IBitmap.toGrayscale(buttonBitmaps[0], false);
		buttonBitmaps[3] = IBitmap.toGrayscale(buttonBitmaps[1], false);
		
		// Time elapsed since study[0]; study[1] is the session length, so study[1] - time is what
		// remains. Example: study[1] = 1800 and time = 600 leave 1200, which selects the running
		// state.
		int time = (int)(RV.time - RV.User.study[0]);
		
		Bitmap[] b;
		
		String bstr;
		
		if ( RV.User.doStudy == 0 )
		{
			b = new Bitmap[] {buttonBitmaps[0], buttonBitmaps[1]};
			bstr = "开始练习";
			type = 1;
		}
		else if ( RV.User.doStudy == 1 && RV.User.study[1] - time > 0 )
		{
			b = new Bitmap[] {buttonBitmaps[2], buttonBitmaps[3]};
			bstr = "练习中....";
			type = 2;
		}
		else
		{
			// Reached when doStudy is nonzero and the branch above failed, for example doStudy is
			// 1 but no time remains, so the play button offers to collect.
			b = new Bitmap[] {buttonBitmaps[0], buttonBitmaps[1]};
			bstr = "收取经验";
			type = 3;
		}
		
		play = new IButton(b[0], b[1], bstr, null, false);
		play.setZ(1020);
		play.setX(120);
		play.setY(710);
		
		// The instant-finish button is in colour only while a session is running; every other
		// state uses the grayscale pair.
		end = new IButton(type==2 ? buttonBitmaps[0] : buttonBitmaps[2],
				          type==2 ? buttonBitmaps[1] : buttonBitmaps[3],
				          "立即完成", null, false);
		end.setX(320);
		end.setY(710);
		end.setZ(1021);
		
		// Restarts the character's swinging animation when the overlay opens during a session or
		// with experience still to collect.
		if ( type > 1 ) doPlay();
		
		wait = 60;
		
		add = new IButton(RF.loadBitmap("practice/practice_add_0.png"),
				          RF.loadBitmap("practice/practice_add_1.png"));
		add.setZ(1030);
		add.setX(400);
		add.setY(253);
		
		messageBox = new MMessageBox();
		mLevelUp = new MLevelUp();
		
		particle = new IParticle(new Bitmap[]{
				RF.loadBitmap("practice/point_b.png"),
				RF.loadBitmap("practice/point_s.png"),
				},20,120,0,null);
		particle.setZ(1080);
		// Particle area is the panel inset by 100 at the top, 150 at the bottom and 50 on the
		// right; line is set to that area's height.
		particle.rect = new Rect(back.x,back.y+100,
				                 back.x+back.width-50,back.y+back.height-150);
		particle.dir = 0;
		particle.line = particle.rect.height();
		
		updateDraw();
	}
	
	/**
	 * Redraws the text layer from the user's study values. The remaining time counts down only
	 * while doStudy is 1; otherwise the full study[1] is shown. A negative result is clamped to 0.
	 */
	public void updateDraw()
	{
		draw.clearBitmap();
		int time;
		if ( RV.User.doStudy == 1 )
		{
			time = (int)(RV.User.study[1]-(RV.time - RV.User.study[0]));
		}
		else
		{
			time = RV.User.study[1];
		}
		if ( time < 0 ) time = 0;
		draw.drawText(RF.getSColor()+"\\s[20]剩余练习时间：\\c[0,255,0]"+
	                 RF.makerTimeAll(time), 140, 87);
		
		if ( RV.User.doStudy==1 )
		{
			// Projected experience is the elapsed time capped at study[1], divided by 60 with
			// truncation, times twice the level. Example: level 5 and 1250 elapsed give 1250 / 60
			// = 20, then 20 * 10 = 200.
			int base = RV.User.level * 2;
			int t;
			if ( (RV.time-RV.User.study[0])<=RV.User.study[1] )
			{
				t = (int)(RV.time - RV.User.study[0]);
			}
			else
			{
				t = RV.User.study[1];
			}
			int exp = t / 60 * base;
			Paint p = new Paint();
			p.setTextSize(16);
			String str = "预计获得经验:"+exp+"点";
			// Width is measured on the plain string at size 16, so the colour escape codes are not
			// counted; the x expression centres the text under play and subtracts draw.x to turn
			// screen x into canvas x.
			int w = IFont.GetWidth(str, p);
			draw.drawText("\\s[16]预计获得经验:\\c[0,255,0]"+exp+"\\c[255,255,255]点",
					 play.getX()+(play.width()-w)/2-draw.x,600);
			if ( type==2 )
			{
				// One gem per full 60 of remaining time, truncated: 1200 remaining costs 20, and
				// 59 remaining costs 0.
				int gem = time / 60;
				w = IFont.GetWidth("花费钻石"+gem, p);
				draw.drawText("\\s[16]花费钻石:\\c[0,255,0]"+gem,end.getX()+(end.width()-w)/2-draw.x,600);
			}
		}
		draw.updateBitmap();
	}
	
	@Override
	public boolean update()
	{
		if ( !rund ) return false;
		
		// The popups take input first; while either returns true, nothing else on the panel
		// reacts.
		if ( messageBox.update() ) return true;
		
		if ( mLevelUp.update() ) return true;
		
		// Status 1 is handled once and reset to -1. The free allowance is the VIP test value / 60
		// / 30, and each exchange beyond it costs 100 gems. Example: test 5400 gives 3 free; with
		// studyTimes 4 the cost is 100.
		if ( messageBox.status==1 )
		{
			messageBox.status = -1;
			if ( RV.User.gem < Math.max(0, RV.User.studyTimes - RV.vips.get(RV.User.vipLevel).test / 60 / 30) * 100 )
			{
				MainActivity.ShowToast("钻石不足");
				return true;
			}
			RV.rTask.SetMainEvent(addE);
		}
		
		// Particles move only while doStudy is 1.
		if ( RV.User.doStudy==1 ) particle.update();
		
		if ( isLevelUp )
		{
			isLevelUp = false;
			RV.rTask.SetMainEvent(oEvent);
		}
		
		if ( wait <= 0 )
		{
			wait = 60;
		}
		if ( wait==60 ) updateDraw();
		
		close.update();
		if ( close.isClick() )
		{
			dispose();
			return true;
		}
		
		add.update();
		if ( add.isClick() )
		{
			// A negative tnow means free exchanges remain and is negated for display: studyTimes 1
			// with 3 free shows 2 remaining.
			int times = RV.User.studyTimes;
			int free = RV.vips.get(RV.User.vipLevel).test / 60 / 30;
			int tnow = times - free;
			if ( tnow >= 0 )
			{
				messageBox.init("是否花费"+(tnow*100)+"钻石\n兑换30分钟练习时间？\\n\\n今日已兑换"+tnow+"次");
			}
			else
			{
				tnow *= -1;
				messageBox.init("是否兑换30分钟练习时间？\\n本次兑换不需要消耗钻石\\n\\n剩余免费次数"+tnow+"次");
			}
			return true;
		}
		
		end.update();
		if ( end.isClick() )
		{
			// Outside the running state the click does nothing, but it is still consumed, so play
			// is not checked in the same call.
			if ( type==2 ) RV.rTask.SetMainEvent(over);
			return true;
		}
		
		play.update();
		if ( play.isClick() )
		{
			// When study[1] is not positive the study event is not queued, whatever the state.
			if ( RV.User.study[1]<=0 )
			{
				MainActivity.ShowToast("练习时间已用尽");
				return true;
			}
			RV.rTask.SetMainEvent(study);
		}
		// While running, update returns true even when nothing was clicked; as documented in MSet,
		// true means this overlay holds touch.
		return true;
	}
	
	/**
	 * Sends the current type to LUser.study. On success, type 3 returns the buttons to the idle
	 * look, stops the animation and flags a level-up if expNow reached expMax; type 1 grays play,
	 * colours end and starts the animation.
	 */
	RT.Event study = new RT.Event()
	{
		boolean e;
		
		@Override
		public boolean SEvent()
		{
			e = LUser.study(type);
			return false;
		}
		
		@Override
		public boolean EEvent()
		{
			if ( e ) 
			{
				if ( type == 3 )
				{
					MainActivity.ShowToast("已结束练习");
					play.setBitmap(buttonBitmaps[0], buttonBitmaps[1], false);
					end.setBitmap(buttonBitmaps[2], buttonBitmaps[3], false);
					play.drawTitle("开始练习");
					type = 1;
					endPlay();
					if ( RV.User.expNow >= RV.User.expMax )
					{
						isLevelUp = true;
					}
				}
				else if ( type == 1 )
				{
					play.setBitmap(buttonBitmaps[2], buttonBitmaps[3], false);
					end.setBitmap(buttonBitmaps[0], buttonBitmaps[1], false);
					play.drawTitle("练习中....");
					type = 2;
					doPlay();
				}
			}
			return false;
		}
	};
	
	/**
	 * Instant finish: on success it moves straight to the collect state and redraws, while the
	 * character keeps swinging until the study event collects.
	 */
	RT.Event over = new RT.Event()
	{
		boolean e;

		@Override
		public boolean SEvent()
		{
			e = LUser.studyOver();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if ( e )
			{
				type = 3;
				MainActivity.ShowToast("练习已完成");
				end.setBitmap(buttonBitmaps[2], buttonBitmaps[3], false);
				play.setBitmap(buttonBitmaps[0], buttonBitmaps[1], false);
				play.drawTitle("收取经验");
				updateDraw();
			}
			return false;
		}
	};
	
	/**
	 * Queued from update only after the gem check has passed; on success the only visible effect
	 * here is the toast.
	 */
	RT.Event addE = new RT.Event()
	{
		boolean e;

		@Override
		public boolean SEvent()
		{
			e = LUser.studyAdd();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if ( e )
			{
				MainActivity.ShowToast("增加练习时间30分钟");
			}
			return false;
		}
	};
	
	/**
	 * On a successful LUser.levelUp it opens the level-up popup with a fixed array of values.
	 */
	RT.Event oEvent = new RT.Event()
	{
		boolean e;
		
		@Override
		public boolean SEvent()
		{
			e = LUser.levelUp();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if ( e ) mLevelUp.init(new int[]{60,30,40,10,20,18});
			return false;
		}
	};
	/**是否还有免费兑换次数*/
	public static boolean haveJump()
	{
		int times = RV.User.studyTimes;
		int free = RV.vips.get(RV.User.vipLevel).test / 60 / 30;
		// Uses the same count as the add button: true only while studyTimes is below the free
		// allowance.
		int tnow = times - free;
		if ( tnow < 0 ) return true;
		return false;
	}
	
	public void doPlay()
	{
		// With actionLoop set, the queue of rotate 5, wait, rotate -5 and wait repeats until
		// endPlay.
		character.actionLoop = true;
		character.addAction(IPlane.action.rotate, 5 , 40);
		character.addAction(IPlane.action.wait, 50);
		character.addAction(IPlane.action.rotate, -5 , 40);
		character.addAction(IPlane.action.wait, 50);
	}
	
	public void endPlay()
	{
		// Stops the loop and turns the character back to 0 so it does not stay tilted.
		character.endAction();
		character.rotateTo(0, 1);
	}
	
	public void dispose()
	{
		// Once rund is false, update returns false at its first line.
		rund = false;
		mask.disposeMin();
		draw.dispose();
		back.dispose();
		close.dispose();
		end.dispose();
		character.dispose();
		play.dispose();
		add.dispose();
		particle.dispose();
	}
}
