/*
 * Holds a clipped, scrollable layer of sprites drawn with OpenGL. Construction registers the
 * viewport with IVal.xgMain.sb and dispose removes it. Each update first advances any Shifting
 * animation of the offset ox/oy, then draws the sprites inside a scissor rectangle, skipping those
 * outside the visible area. updateMove handles drag scrolling along dir, with optional overscroll
 * and spring-back when isAutoMove is set.
 */
package meltera.rt;

import android.graphics.Rect;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class IViewport extends IPlane{
	public int height,width;

	//移动
	private boolean isMove,reMove;//纵向
	private boolean isMove_l, reMove_l;//横向

	//变量
	private List<ISprite> list;
	public enum Dir{None,Vertical,Horizontal,All}
	public IViewport.Dir dir;//移动方向
	/**
	 * Scroll offset, 0 at rest and negative once the content is dragged toward its far end.
	 */
	public int ox,oy;//坐标
	//EndPos
	public int endPosDX,endPosDY;//极限点的偏移
	private int endPosX,endPosY;//极限点
	/**
	 * When true, a drag may overshoot by up to 300 and springs back after release; when false the
	 * drag is clamped to the content.
	 */
	public boolean isAutoMove;//自动归位

	
	public IViewport(int x,int y,int w,int h){
		this.x=x;this.y=y;this.width=w;this.height=h;
		init();
	}
	public IViewport(Rect r){
		x=r.left;y=r.top;width=r.right-r.left;height=r.bottom-r.top;
		init();
	}
	private void init(){
		list=new ArrayList<ISprite>();
		IVal.xgMain.sb.add(this);
		// Calling setZ once makes the owner re-sort its viewports with this one included.
		setZ(z);//执行一次排序
		endPosDX = 0;endPosDY=0;
		dir = Dir.None;
	}
	/**
	 * Vertical is handled before horizontal, and the first step that reports movement returns, so
	 * with dir All the horizontal pass is skipped on that call.
	 */
	public boolean updateMove() {
		if(dir ==Dir.Vertical||dir==Dir.All){
			getEndPosY();//取处于最后位置的元素的位置，(加上endPosD)
			if (move_bar())
				return true;
			if (isAutoMove)
				if (auto_bar())
					return true;
		}
		if(dir ==Dir.Horizontal||dir==Dir.All){
			getEndPosX();//取处于最后位置的元素的位置，(加上endPosD)
			if (move_bar_l())
				return true;
			if (isAutoMove)
				if (auto_bar_l())
					return true;
		}
		return false;
	}
	@Override
	public void update(GL10 gl){
		super.update(gl);
		updateShifting();//滑动
		draw(gl);
	}
	/**
	 * Content extent is the largest right edge, starting from 0, plus endPosDX; an empty list
	 * gives just endPosDX.
	 */
	private void getEndPosX(){
		int endTmp = 0;
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).x + list.get(i).width > endTmp)
				endTmp = list.get(i).x + list.get(i).width;
		endPosX = endTmp + endPosDX;
	}
	private void getEndPosY(){
		int endTmp = 0;
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).y + list.get(i).height > endTmp)
				endTmp = list.get(i).y + list.get(i).height;
		endPosY = endTmp + endPosDY;
	}
	@Override
	public void dispose(){
		super.dispose();
		IVal.xgMain.sb.Remove(this);//移除
	}
	@Override
	public void draw(GL10 gl){
		gl.glPushMatrix();
		gl.glColor4f(1, 1, 1, opacity);
		gl.glEnable(GL10.GL_SCISSOR_TEST);
		//裁剪
		float sy=y*IVal.SZoom;
		float sh=height*IVal.SZoom;
		gl.glScissor(IVal.SceneDX+(int)(x*IVal.SZoom),
				(int)(IVal.SHeight-sh-sy-IVal.SceneDY)
				,(int)(width*IVal.SZoom),(int)(sh));
		// Every sprite is updated even when off screen; only drawing is skipped.
		for(int i=0;i<list.size();i++){
			//判断超过边界就不用再画了，在显示区域在画
			list.get(i).update(gl);
			
			// With ox = -100 and width 480, a sprite is drawn when its scaled right edge is at
			// least 100 and its x is at most 580.
			if((list.get(i).x+list.get(i).width * list.get(i).zoomX >= -ox&&list.get(i).x<=this.width-this.ox)&&
					(list.get(i).y+list.get(i).height* list.get(i).zoomY >=-oy&&list.get(i).y<=this.height-this.oy)){
				list.get(i).draw(gl);
			}
		}
		gl.glDisable(GL10.GL_SCISSOR_TEST);

		gl.glPopMatrix();
	}
	public int getSize(){return list.size();}
	//重写与sprite的Z
	public IPlane setZ(int z)
	{
		this.z=z;
		IVal.xgMain.sb.set_zs();
		return this;
	}
	protected void Set_Z()
	{
		// Bubble sort by ascending z that swaps only on strictly greater, so sprites with equal z
		// keep their add order and lower z is drawn earlier.
		for(int i=0;i<list.size()-1;i++)
		{
			for(int i2=0;i2<list.size()-1-i;i2++)
			{
				if(list.get(i2).z>list.get(i2+1).z)
				{
					ISprite tmp=list.get(i2);
					list.set(i2, list.get(i2+1));
					list.set(i2+1, tmp);
				}
			}
		}
	}
	public void add(ISprite s){
		list.add(s);
	}
	public void Remove(ISprite s)
	{
		list.remove(s);
	}
	//触碰
	public boolean IsIn(){
		int tx = (int) (x * IVal.SZoom);//Zoom
		int ty = (int) (y * IVal.SZoom);
		int tx2= tx+(int) (width * IVal.SZoom);
		int ty2 = ty+(int) (height * IVal.SZoom);
		// Bounds are scaled by SZoom and inclusive on all four edges.
		return IInput.TouchX >= tx && IInput.TouchX <= tx2
				&& IInput.TouchY >= ty
				&& IInput.TouchY <= ty2;
	}
	//坐标滑动
	private int OFrames = 0;
	private int endOX = 0, endOY = 0;
	private float diffOX = 0, diffOY = 0;
	/**
	 * Float accumulators keep the fractional position so truncating to int does not drift over
	 * many frames.
	 */
	private float tmpOX = 0, tmpOY = 0;  // 精度
	
	//判断是否正在滑动 return　true->滑动　false->非滑动
	public boolean isShifting(){
		return OFrames > 0;
	}
	// 准备滑动
	/**
	 * 移动图层
	 * @param begOX 开始x位置
	 * @param begOY
	 * @param endOX 结束x位置
	 * @param endOY
	 * @param frames<=0 没有动作
	 */
	public void Shifting(int begOX, int begOY, int endOX, int endOY, int frames) {
		// A frame count of zero or less jumps straight to the end offset.
		if (frames <= 0) {
			this.ox = endOX;
			this.oy = endOY;
		} else {
			this.OFrames = frames;   // 保存路线及时间参数，供节点修改使用
			this.endOX = endOX;
			this.endOY = endOY;
			// Moving from 0 to 100 over 3 frames gives a step of 33.33, so ox becomes 33, 66 and
			// then exactly 100.
			this.diffOX = (endOX - begOX) / (frames * 1f);  // 计算分段坐标
			this.diffOY = (endOY - begOY) / (frames * 1f);
			this.tmpOX = begOX;
			this.tmpOY = begOY;
			this.ox = begOX;
			this.oy = begOY;
		}
	}
	/**
	 * 开始移动指定frame到指定x、oy
	 * @param endOX
	 * @param endOY
	 * @param frames
	 */
	public void ShiftingTo(int endOX,int endOY,int frames){
		this.Shifting(this.ox, this.oy, endOX, endOY, frames);
	}
	// 节点修改
	private void updateShifting() {
		if (OFrames > 0) {
			OFrames--;
			
			// The last frame snaps to the stored end so rounding error never remains.
			if (OFrames <= 0) {
				this.ox = this.endOX;
				this.oy = this.endOY;
			} else {            // 叠加位移速度，积累误差，转换为整型坐标
				tmpOX += diffOX;
				tmpOY += diffOY;

				this.ox = (int) tmpOX;
				this.oy = (int) tmpOY;
			}
		}
	}
	/**
	 * 计算横向位置
	 * @return
	 */
	private boolean move_bar_l() {
		// 移动距离 > 10
		if (IInput.OnTouchMove && IsIn() && Math.abs(IInput.TouchDX - IInput.TouchX) > 10) {
					//当前位移
					int oOX=(int) (this.ox - (IInput.TouchDX - IInput.TouchX) * IVal.SZoomF);
					//当前极限距离位置
					int endpos = this.endPosX - this.width;
					
					// With endpos 200 the accepted range is -500 to 300; an out-of-range move is
					// dropped and TouchDX is not reset, yet the method still returns true.
					if(oOX<=300&&oOX>=(endpos>0?-endpos-300:0))
					{
						//允许执行的操作
						if(!this.isAutoMove)//lock menu
						{
							if(oOX<this.width-this.endPosX)oOX=this.width-this.endPosX;
							if(oOX>0)oOX=0;
						}
						this.ox=oOX;
						// Resetting the reference point makes each later delta relative to the
						// last accepted touch.
						IInput.TouchDX = IInput.TouchX;//刷新
						this.reMove_l=true;
					}
					return(true);
		} else {
			// Releasing after an accepted drag starts the spring-back in auto_bar_l.
			if (this.reMove_l && IInput.OnTouchUp) {
				this.reMove_l = false;
				this.isMove_l = true;
			}
		}
		return false;
	}
	private boolean auto_bar_l() {
		if (this.isMove_l) {

			// Spring-back moves 30 per call toward the nearest limit: ox 70 becomes 40, 10 and
			// then 0.
			int S = 30;  // 移动速度
			//获取当前极限位置
			int endpos = this.endPosX - this.width;
			//上下检测位置调整
			if (this.ox > 0) {
				if (this.ox - S <= 0) {
					this.ox = 0;
					this.isMove_l = false;
				} else {
					this.ox -= S;
					return true;
				}
			} else if (this.ox < -endpos) {
				if (this.ox + S >= -endpos) {
					this.ox = -endpos;
					this.isMove_l = false;
				} else {
					this.ox+= S;
					return true;
				}
			} else {
				this.isMove_l = false;  // 无法移动
			}
		}
		return false;
	}
	/**
	 * 计算纵向位置
	 * @return
	 */
	private boolean move_bar() {//移动图层
		//验证前
		int oldOY=this.oy;
		int endPos = this.endPosY - this.height;
		// 移动距离 > 10
		if (IInput.OnTouchMove && IsIn() && Math.abs(IInput.TouchDY - IInput.TouchY) > 10) {
					//当前位移
					int oOY=(int) (this.oy - (IInput.TouchDY - IInput.TouchY) * IVal.SZoomF);
					
					// Same acceptance window as the horizontal drag, using the vertical content
					// extent.
					if(oOY<=300&&oOY>=(endPos>0?-endPos-300:0))
					{
						//允许执行的操作
						if(!this.isAutoMove)//lock menu
						{
							if(oOY<this.height-this.endPosY)oOY=this.height-this.endPosY;
							if(oOY>0)oOY=0;
						}
						this.oy=oOY;
						IInput.TouchDY = IInput.TouchY;//刷新
						this.reMove=true;
					}
					// Reports movement only when oy actually changed, so a rejected drag falls
					// through to the release check.
					if(Math.abs(oldOY-this.oy)>0)
						return(true);//验证
		}
		if (this.reMove && IInput.OnTouchUp) {
			this.reMove = false;
			this.isMove = true;
		}
		return false;
	}
	private boolean auto_bar() {
		if (this.isMove) {

			int S = 30;  // 移动速度
			int endPos = this.endPosY - this.height;
			if (this.oy > 0) {
				if (this.oy - S <= 0) {//是否超过0点，返回0
					this.oy = 0;
					this.isMove = false;//已返回
				} else {
					this.oy = this.oy - S;
					return true;
				}
			} else if (this.oy < -endPos) {
				// Reaching the far limit snaps exactly to -endPos and ends the spring-back.
				if (this.oy + S >= -endPos) {
					this.oy = -endPos;
					this.isMove = false;
				} else {
					this.oy = this.oy + S;
					return true;
				}
			} else {
				this.isMove = false;  // 无法移动bar
			}
		}
		return false;
		
			
	}

}
