/*
 * Holds the current event record and interpreter, and defines one inner step class for each kind
 * of event. Each step parses its arguments from the record's Argv strings. It then acts on the
 * shared story canvas, on the audio player or on the interpreter's position and branch stack. The
 * interpreter calls Init once when it makes a step, and every Init here returns false. The steps
 * that override Finish hold the story until their condition holds: a text being dismissed, a
 * choice being picked, a wait counting down or the heart counter running out.
 */
package game.story;

import meltera.rt.IAudio;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;

import game.data.DStory;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class IEventMaker
{
	DStory.DEvent event;
	IMain main;

	public void SetEM(DStory.DEvent event, IMain main)
	{
		this.event = event;
		this.main = main;
	}

	public class IDieposeText extends IEventBase
	{

		@Override
		public boolean Init()
		{
			return false;
		}
		
	}
	public class IDisposePic extends IEventBase
	{

		@Override
		public boolean Init()
		{
			// Argv[0] picks the picture slot. The bitmap is disposed only when one is present and
			// not yet recycled.
			ISprite sp=RV.StoryCanvas.pics[Integer.valueOf(event.Argv[0])];
			if (sp.getBitmap()!=null&&!sp.getBitmap().isRecycled()) sp.disposeBitmap();
			sp.visible=false;
			return false;
		}
		
	}
	public class IFadeBGM extends IEventBase
	{

		@Override
		public boolean Init()
		{
			IAudio.BgmFade(Integer.valueOf(event.Argv[0]));
			return false;
		}
		
	}
	public class IFadeBGS extends IEventBase
	{

		@Override
		public boolean Init()
		{
			// The fade time is not read here; the background sound stops at once.
			IAudio.StopBGS();;
			return false;
		}
		
	}
	public class IFlash extends IEventBase
	{

		@Override
		public boolean Init()
		{
			RV.StoryCanvas.StatFlash(new IColor(event.Argv[0]), 
					Integer.valueOf(event.Argv[1]));
			return false;
		}
		
	}
	public class IHeart extends IEventBase
	{

		@Override
		public boolean Init()
		{
			RV.StoryCanvas.showHeart(Integer.valueOf(event.Argv[0])
					,Integer.valueOf(event.Argv[1]));
			return false;
		}
		@Override
		public boolean Finish()
		{
			// The step holds the story until the canvas's waitHeart counter drops to zero or
			// below.
			return RV.StoryCanvas.waitHeart<=0;
		}
	}
	public class IMovePic extends IEventBase
	{

		@Override
		public boolean Init()
		{
			ISprite sp=RV.StoryCanvas.pics[Integer.valueOf(event.Argv[0])];
			int frames= Integer.valueOf(event.Argv[6]);
			int endX=Integer.valueOf(event.Argv[1]);
			// 1000 is a placement code. For X it centres the sprite in a width of 540, so a sprite
			// 200 wide gets (540-200)/2 = 170. For Y it sets the bottom edge at 960.
			if (endX==1000) endX=(540-sp.width)/2;
			int endY=Integer.valueOf(event.Argv[2]);
			if (endY==1000) endY=960-sp.height;
			
			// With a positive frame count, opacity, position and scale animate over that many
			// frames. Otherwise they are set at once. Scale arguments are percentages, so 100
			// gives 1.0, and opacity runs from 0 to 255, so 255 gives 1.0.
			if (frames>0){
			sp.fadeTo(Float.valueOf(event.Argv[5])/255.0f, frames);//透明度
			sp.slideTo(endX, endY, frames);//图片位置
			sp.scaleTo(Float.valueOf(event.Argv[3])/100.0f, Float.valueOf(event.Argv[4])/100.0f, frames);//缩放
			}else{
				sp.opacity=Float.valueOf(event.Argv[5])/255.0f;//透明度
				sp.x=endX;
				sp.y=endY;//图片位置
				sp.zoomX=Float.valueOf(event.Argv[3])/100.0f;
				sp.zoomY=Float.valueOf(event.Argv[4])/100.0f;;//缩放
			}
			
			return false;
		}

		

	}
	public class IShake extends IEventBase
	{

		@Override
		public boolean Init()
		{
			int prower = Integer.valueOf(event.Argv[0]);
			int speed = Integer.valueOf(event.Argv[1]);
			// Argv[3] is parsed only when Argv[2] is not "1"; an endless shake may leave it empty or
			// out.
			int duration = event.Argv[2].equals("1") ? -1 : Integer.valueOf(event.Argv[3]);

			GameShake(prower, speed, duration);
			return false;

		}

		private void GameShake(int prower, int speed, int duration)
		{
			RV.StoryCanvas.StartShack(prower, speed
							, event.Argv[2].equals("1")? -1:duration
							);
		}

	}
	public class IShowPic extends IEventBase
	{

		@Override
		public boolean Init()
		{
			ISprite sp=RV.StoryCanvas.pics[Integer.valueOf(event.Argv[0])];
			if (sp.getBitmap()!=null&&!sp.getBitmap().isRecycled()) sp.disposeBitmap();
			// The old bitmap was released just above, so loading a new one replaces the picture in
			// the slot. The sprite's width is read after this load, so centring code 1000 uses the
			// new picture's size.
			sp.changelBitmap( RF.loadRBitmap("story/"+event.Argv[1]));
			sp.x=Integer.valueOf(event.Argv[2]);
			if (sp.x==1000) sp.x=(540-sp.width)/2;
			sp.y=Integer.valueOf(event.Argv[3]);
			if (sp.y==1000) sp.y=960-sp.height;
			sp.zoomX=Float.valueOf(event.Argv[4])/100.0f;
			sp.zoomY=Float.valueOf(event.Argv[5])/100.0f;
			sp.opacity=Float.valueOf(event.Argv[6])/255.0f;
			sp.visible=true;
			return false;
		}
		
	}
	public class IStartBGM extends IEventBase
	{

		@Override
		public boolean Init()
		{
			String path=event.Argv[0];
			// Everything up to and including the first slash is dropped, so "bgm/a.mp3" plays from
			// "music/a.mp3". A name with no slash is kept whole, since indexOf returns -1.
			path=path.substring(path.indexOf("/")+1);
			// The volume is Argv[1] plus 20, times the music setting, so 50 becomes 70 times the
			// setting. BGS and SE use Argv[1] unchanged.
			IAudio.StartBGM("music/"+path, (Integer.valueOf(event.Argv[1])+20)*RV.save.music);
			return false;
		}

		
	}
	public class IStartBGS extends IEventBase
	{

		@Override
		public boolean Init()
		{
			String filename=event.Argv[0];
			filename=filename.substring(filename.indexOf("/")+1);
			IAudio.StartBGS("music/"+filename, Integer.valueOf(event.Argv[1])*RV.save.music);
			return false;
		}
		
	}
	public class IStartSE extends IEventBase
	{

		@Override
		public boolean Init()
		{
			String path=event.Argv[0];
			path=path.substring(path.indexOf("/")+1);
			IAudio.PalyerSE("music/"+path, Integer.valueOf(event.Argv[1])*RV.save.sound);
			return false;
		}
		
	}
	public class IStartVoice extends IEventBase
	{

		@Override
		public boolean Init()
		{
			// The voice volume is not scaled by any saved setting.
			IAudio.PalyerVoice("Audio/"+event.Argv[0], Integer.valueOf(event.Argv[1]));
			return false;
		}

		
	}
	public class IStopSE extends IEventBase
	{

		@Override
		public boolean Init()
		{
			IAudio.StopSE();
			return false;
		}

	}
	public class IStopVoice extends IEventBase
	{

		@Override
		public boolean Init()
		{
			IAudio.StopVoice();
			return false;
		}

		
	}

	public class IText extends IEventBase
	{
		@Override
		public boolean Init()
		{
			RV.StoryCanvas.message.talk(event.Argv[0], event.Argv[1]);

			// In fast mode the whole message is drawn at once instead of being revealed gradually.
			if (main.main.speed)
			{
				RV.StoryCanvas.message.isDrawAll=true;
			}

			return false;
		}

		@Override
		public boolean Finish()
		{
			// Fast mode moves on at once. Otherwise the story waits until the message has stopped
			// showing and a touch-up is flagged.
			return main.main.speed||(!RV.StoryCanvas.message.isShowing()&&IInput.OnTouchUp);
		}
	}

	public class ITextChoice extends IEventBase
	{

		@Override
		public boolean Init()
		{
			try
			{
				// This runs when normal flow reaches a choice marker, code 103, after the option
				// just played. It pops the nearest branch record and jumps past the whole choice
				// block. If no branch record exists, reading FinishJumpIndex from null throws; the
				// catch prints it, and the story goes on with the next event.
				main.JumpToIndex(main.AuxFetchBranchinfo().FinishJumpIndex);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

	}

	public class ITextDif extends IEventBase
	{
		@Override
		public boolean Init()
		{
			// Scans forward from the current position. Each code 103 records the index after it as
			// an option's start, and the first 102 gives the end. For example, with Pos 10,
			// markers at 11 and 15 and an end at 19, the options become {12,16} and endJump
			// becomes 20. If no 102 follows, endJump stays 0.
			List<Integer> jumList = new ArrayList<Integer>();
			int i, endJump = 0;

			for (i = main.Pos; i < main.Story.length; i++)
			{
				DStory.DEvent e = main.Story[i];
				if (e.Code == 103)
				{
					jumList.add(i + 1);
				}
				else if (e.Code == 102)
				{
					endJump = i + 1;
					break;
				}
			}

			int[] JumpIndex = new int[jumList.size()];
			for (i = 0; i < jumList.size(); i++)
			{
				JumpIndex[i] = jumList.get(i);
			}

			// The record is pushed so that the later 103 and 102 steps can pop it.
			main.IndentStack.add(main.new BranchInfo(JumpIndex, endJump));

			RV.StoryCanvas.pChoice.SetuptChoice(event.Argv);

			return false;
		}

		@Override
		public boolean Finish()
		{
			if (!RV.StoryCanvas.pChoice.IsFinish())
				return false;
			else
			{
				// The chosen index must be below the number of 103 markers found. The jump lands
				// on the first event of that option.
				main.JumpToIndex(((IMain.BranchInfo) main.IndentStack.get(
						main.IndentStack.size() - 1)).GetJumpIndex(RV.StoryCanvas.pChoice.index));
			}

			return true;
		}
	}

	public class ITextEnd extends IEventBase
	{
		@Override
		public boolean Init()
		{
			// Pops records up to and including the nearest branch record. The result is only kept
			// in endLogic.
			main.AuxFetchBranchinfo();
			return false;
		}
	}

	;

	public class IWait extends IEventBase
	{
		int time = 0;

		@Override
		public boolean Init()
		{
			// Argv[0] is a count of frames; Update takes one off each frame. Waits of 30 or more
			// also fade out the message box, and fast mode cuts the wait to one frame.
			time = Integer.valueOf(event.Argv[0]);
			if(time>=30) RV.StoryCanvas.message.fadeOut();
			if (main.main.speed) time=1;
			return false;
		}

		@Override
		public void Update()
		{
			time--;
		}
		
		@Override
		public boolean Finish()
		{
			return time<=0;
		}
		
	}

	public class IWeather extends IEventBase
	{

		@Override
		public boolean Init()
		{
			// Argv[0] selects the weather passed to the canvas.
			RV.StoryCanvas.StartWeather(Integer.valueOf(event.Argv[0]));
			return false;
		}

	}
}
