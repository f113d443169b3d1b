/*
 * Steps through a story's event array one entry at a time, keeping the position, the current step
 * and a stack of branch, loop and if records. Update runs each frame. When there is no current
 * step, or it has finished, Update advances to the next event and builds and initialises its step.
 * Otherwise it updates the current step and returns. Choice steps move the position through
 * JumpToIndex. When the array runs out, the end handler routes to the next scene or result flow
 * according to global mode flags, then clears the state.
 */
package game.story;

import meltera.rt.IAudio;
import meltera.rt.IVal;

import game.data.DGet;
import game.data.DStory;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SDate;
import game.scene.SMain;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

public class IMain
{

	/* 负责人 */
	SStory main;

	public String StoryName;
	

	public List<LogicInfo> IndentStack;

	public IMain SubStory;

	private IEventBase Event;
	public LogicInfo endLogic;
	public DStory.DEvent[] Story;
	private boolean IsEnd;
	
	//暂停
	public boolean isPaused;

	public int Pos;

	/**
	 * The interpreter starts out ended, so Update would run the end handler unless a JumpStory
	 * call loads events first.
	 */
	public IMain(SStory story)
	{
		main=story;
		
		StoryName = "";
		IndentStack = new ArrayList<LogicInfo>();
		SubStory = null;
		Event = null;
		Story = null;
		IsEnd = true;
		isPaused=false;
		Pos = -1;
	}

	public void Dispose()
	{
		if (Story != null)
		{
			for (int i = 0; i < Story.length; i++)
			{
				for (int j = 0; j < Story[i].Argv.length; j++)
				{
					Story[i].Argv[j] = null;
				}
				Story[i] = null;
			}
			Story = null;
		}

		if (SubStory != null)
		{
			SubStory.Dispose();
		}
	}

	public void JumpStory(int id)
	{
		Story = null;
		
		DStory.DMapInfo data;
		if(RV.isDate){
			data=RV.date.findMap(id);
		}else{
			data=RV.Story.findMap(id);
		}

		SubStory = null;
		StoryName = data.Name;
		Story = data.Events;
		// The position is -1 because PosAdd increments before reading, so the first event made is
		// at index 0.
		Pos = -1;
		IndentStack.clear();
		Event = null;
		IsEnd = false;
		
	}

	/**
	 * Unlike the id version, this leaves StoryName and SubStory as they are.
	 */
	public void JumpStory(DStory.DEvent[] event)
	{
		Pos = -1;
		IndentStack.clear();
		Event = null;
		IsEnd = false;
		Story = event;
	}

	public boolean IsFinish()
	{
		return IsEnd;
	}
	public void EndInterpreter()
	{
	
		
		// There are four routes. A special mission returns to the main scene with music at 60
		// times the music setting. A date with isRember set goes to the date scene, and other
		// dates queue dEvent. Any other story starts the lose flow when the score is below 100,
		// and otherwise queues oEvent.
		if (RV.isFMission)
		{
			IAudio.StartBGM("music/mainbgm.mp3", 60*RV.save.music);
			RV.isFMission=false;
			main.dispose();
			IVal.scene=new SMain();
			
		}else if(RV.isDate){
			if(RV.isRember){
				main.dispose();
				RV.isDate=false;
				RV.isRember=false;
				IVal.scene=new SDate();
			}else{
				RV.rTask.SetMainEvent(dEvent);				
			}
		}else{
			if(RV.StoryCanvas.socre<100){ 
				main.mLoseStory.init(main);
			}else{
				RV.rTask.SetMainEvent(oEvent);
			}
			
		}
		IsEnd = true;
		SubStory = null;
		Event = null;
		Story = null;
		Pos = -1;
		
	}
	public void Update()
	{
		
		
		if(IsEnd){
			// While isPaused is set, a finished story holds off its end handling.
			if(!isPaused){
				EndInterpreter();
			}
			return;
		}
	
			
		// A running sub-story takes over updates, and it is dropped once it reports finished.
		if (SubStory != null && SubStory.IsFinish())
		{
			SubStory = null;
		}

		if (SubStory != null && !SubStory.IsFinish())
		{
			SubStory.Update();
		}
		else
		{
			// A step that is already finished when made, or a record that makes no step, lets the
			// loop advance again in the same frame. Instant events therefore run back to back, and
			// only a step that is still waiting gets Update and ends the frame.
			do
			{
				if (Event == null && IsEnd)
					return;
				if (Event == null || Event.IsFinish())
				{
					if (PosAdd())
						return;
				}
				if (Event != null && !Event.IsFinish())
				{
					Event.Update();
					return;
				}
			}
			while (true);
		}
	}

	public boolean PosAdd()
	{
		boolean moved = false;
		Pos++;
		// Running past the end marks the story ended, and the next Update runs the end handler.
		if (Pos >= Story.length)
		{
			IsEnd = true;
			Event = null;
		}
		else
		{
			if (MakerEvent(Story[Pos]))
			{
				moved = true;
			}
		}
		return moved;
	}

	public boolean MakerEvent(DStory.DEvent e)
	{
		Event = new IEventList().MakeEvent(e, this);

		if (Event == null)
			return false;
		else
			return Event.Init();
	}

	public void JumpToIndex(int index)
	{
		Event = null;
		// The index is stored minus one because PosAdd increments first: JumpToIndex(12) sets Pos
		// to 11, so Story[12] is the next event made.
		Pos = index - 1;

		if (Pos >= Story.length)
		{
			IsEnd = true;
			Event = null;
		}
	}

	/**
	 * Pops records from the top until it reaches a BranchInfo, discarding any other records above
	 * it. When the stack empties first, both the result and endLogic are null.
	 */
	public BranchInfo AuxFetchBranchinfo()
	{
		LogicInfo info;
		do
		{
			if (IndentStack.size() > 0)
			{
				info = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
			}
			else
			{
				info = null;
				break;
			}

		}
		while (info != null && !(info instanceof BranchInfo));
		
		endLogic= (BranchInfo) info;
		
		return (BranchInfo) info;
	}

	/**
	 * This works like AuxFetchBranchinfo, but for LoopInfo.
	 */
	public LoopInfo AuxFetchLoopinfo()
	{
		LogicInfo info;
		do
		{
			if (IndentStack.size() > 0)
			{
				info = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
			}
			else
			{
				info = null;
				break;
			}

		}
		while (info != null && !(info instanceof LoopInfo));

		endLogic= (LoopInfo) info;
		return (LoopInfo) info;
	}

	/**
	 * This works like AuxFetchBranchinfo, but for IFInfo.
	 */
	public IFInfo AuxFetchIfinfo()
	{
		LogicInfo info;
		do
		{
			if (IndentStack.size() > 0)
			{
				info = IndentStack.get(IndentStack.size() - 1);
				IndentStack.remove(IndentStack.size() - 1);
			}
			else
			{
				info = null;
				break;
			}

		}
		while (info != null && !(info instanceof IFInfo));
		
		endLogic=(IFInfo) info;
		return (IFInfo) info;
	}

	public abstract class LogicInfo{}
	
	public class IFInfo extends LogicInfo
	{
		public int FinishJumpIndex;

		public IFInfo(int FIndex)
		{
			FinishJumpIndex = FIndex;
		}

	}

	public class LoopInfo extends LogicInfo
	{
		public int LoopIndex;
		public int BreakIndex;

		public LoopInfo(int l, int b)
		{
			LoopIndex = l;
			BreakIndex = b;
		}
	}

	public class BranchInfo extends LogicInfo
	{
		public BranchInfo(int[] Cindex, int FIndex)
		{
			ChoiceJumpIndex = Cindex;
			FinishJumpIndex = FIndex;
		}

		public int GetJumpIndex(int selectIndex)
		{
			// selectIndex must lie within the option array built by the choice step.
			return ChoiceJumpIndex[selectIndex];
		}
		
		private int[] ChoiceJumpIndex;
		public int FinishJumpIndex;
	}

	/**
	 * SEvent reports the mission with the score divided by 100, and any exception leaves e as it
	 * was. EEvent then moves the tutorial on from step 11 or 14 and opens the win panel only when
	 * a result exists.
	 */
	RT.Event oEvent = new RT.Event()
	{
		DGet e;
		@Override
		public boolean SEvent()
		{
			try
			{
			 e=LUser.MissionComplete(main.data.findex, main.data.id, 0, RV.StoryCanvas.socre/100);
			}catch(Exception ex){}
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(e!=null)
			{	
				if(RF.isTeach(0, 11)){
					RV.save.teachIndex[0]=12;
				}
				if(RF.isTeach(0, 14)){
					RV.save.teachIndex[0]=15;
				}
				main.mWin.init(main,RV.StoryCanvas.socre/100,e,false);
				
			}
			return false;
		}
	};
	
	/**
	 * This mirrors oEvent for dates. It passes the raw score, and the panel also receives the
	 * user's choice.
	 */
	RT.Event dEvent = new RT.Event()
	{
		DGet e;
		@Override
		public boolean SEvent()
		{
			try
			{
			 e=LUser.dateComplete(main.data.findex, main.data.id, RV.StoryCanvas.socre);
			}catch(Exception ex){}
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(e!=null)
			main.mWinGoodwill.init(main,
					RV.StoryCanvas.socre,
					e,RV.User.choice);
			return false;
		}
	};
}
