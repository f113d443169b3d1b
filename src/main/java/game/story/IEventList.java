/*
 * Turns one story event record into the step object that the interpreter runs, choosing the step
 * type from the record's numeric code. Each step is an inner instance of one maker that this list
 * keeps, so the step reads the record and interpreter that the maker holds.
 */
package game.story;

import game.data.DStory;

public class IEventList
{
	private IEventMaker maker = new IEventMaker();

	public IEventBase MakeEvent(DStory.DEvent e, IMain m)
	{
		IEventBase base = null;
		if (e != null)
		{
			// This must run before the switch, because the steps read their arguments from the
			// maker's fields and not from fields of their own.
			maker.SetEM(e, m);
			switch (e.Code)
			{
			case 100:
				base = maker.new IText();
				
				break;

			case 101:
				base = maker.new ITextDif();
				
				break;

			case 102:
				base = maker.new ITextEnd();
				
				break;

			case 103:
				base = maker.new ITextChoice();
				
				break;

			case 104:
				base = maker.new IDieposeText();
				
				break;

			case 201:
				base = maker.new IWait();
				
				break;

			case 301:
				base = maker.new IWeather();//天气
				
				break;

			case 302:
				base = maker.new IShake();
				
				break;

			case 303:
				base = maker.new IFlash();
				
				break;

			case 400:
				base = maker.new IShowPic();
				
				break;

			case 401:
				base = maker.new IDisposePic();
				
				break;

			case 402:
				base = maker.new IMovePic();
				
				break;

			case 501:
				base = maker.new IStartBGM();
				
				break;

			case 502:
				base = maker.new IStartSE();
				
				break;

			case 503:
				base = maker.new IStartVoice();
				
				break;

			case 504:
				base = maker.new IStartBGS();
				
				break;

			case 505:
				base = maker.new IFadeBGM();
				
				break;

			case 506:
				base = maker.new IStopSE();
				
				break;

			case 507:
				base = maker.new IStopVoice();
				
				break;

			case 508:
				base = maker.new IFadeBGS();
				
				break;

			case 601:
				base = maker.new IHeart();
				
				break;
			}
		}
		// A null record, or a code not listed above, gives null. The interpreter then makes
		// nothing for that entry and moves on to the next one.
		return base;
	}
}
