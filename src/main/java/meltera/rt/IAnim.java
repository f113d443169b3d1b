/*
 * Plays a frame-by-frame animation by swapping bitmaps on one ISprite. update must be called once
 * per game frame, and the image advances every speed calls. statr starts playback and plays se
 * when starting from the beginning. A run that is not looping hides the sprite when it ends.
 */
package meltera.rt;

import android.graphics.Bitmap;

public class IAnim
{
	private Bitmap[] bitmaps;
	public ISprite sanim;
	private int index;
	/**
	 * speed_now counts down to the next frame change. It starts at 0, so update does nothing until
	 * setSpeed gives it a positive value.
	 */
	private int speed=1,speed_now;
	private boolean statr = false;
	public boolean isLoop = false;
	public ISound se;
	
	public IAnim(Bitmap[] frames,int z)
	{
		sanim = new ISprite(frames[0]);
		sanim.setZ(z);
		// -1 means not started; the first advance shows frame 0.
		index = -1;
		bitmaps = frames;
	}
	public IAnim(String[] name,boolean fromAssets,int z)
	{
		bitmaps = new Bitmap[name.length];
		index = -1;
		
		for(int i=0;i<bitmaps.length;i++)
		{
			if(fromAssets)
				bitmaps[i] = IBitmap.ABitmap(name[i]);
			else
				bitmaps[i] = IBitmap.SDBitmap(name[i]);
		}
		sanim = new ISprite(bitmaps[0]);
		sanim.setZ(z);
	}
	
	public void setXY(int xx,int yy)
	{		
		sanim.x = xx;
		sanim.y = yy;
	}
	public void setSpeed(int s)
	{
		speed = s;
		speed_now = s;
	}
	
	public void statr()
	{
		statr = true;
		sanim.visible = true;
		// A finished run resets to -1 so it starts over and the sound plays again.
		if(index >= bitmaps.length)
			index = -1;
		if(index == -1)//没在播放播放声音
			if(se != null)se.play();
	}
	public void stop()
	{
		statr = false;
		sanim.visible = false;
		index = -1;
	}
	
	public void update()
	{
		if(statr)
		{			
			if(speed_now>0)
			{
				speed_now--;
				if(speed_now==0)
				{

					speed_now = speed;
					// With speed 3, the frame changes on every third update.
					index++;
										
					if(index<bitmaps.length)
					{
						sanim.setBitmap(bitmaps[index]);
					}					
					else
					{
						// Looping resets to -1, so the last frame stays on screen for one more
						// period before frame 0 shows again.
						if(isLoop)
							index=-1;
						else
						{
							statr = false;
							index = -1;
							sanim.visible = false;
						}
					}
				}
			}
		}
		
	}
	public void dispose()
	{
		// Recycles every frame bitmap and clears its slot, so this animation cannot be played
		// after dispose.
		sanim.disposeMin();
		for(int i=0;i<bitmaps.length;i++)
		{
			if(bitmaps[i]!=null)
			{								
				if(bitmaps[i].isRecycled()==false)
					bitmaps[i].recycle();
				
				bitmaps[i] = null;
			}
		}
	}

}
