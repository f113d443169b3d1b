/*
 * Lists RV.letters as scrollable bars inside a viewport, or shows a notice when the list is empty,
 * and opens MLetterDetail when a bar is tapped. updateLetter builds the list. The detail panel
 * calls it again after a letter is claimed, so it first disposes whatever the previous build left.
 * update gives the detail panel the first claim on input, then the scroll handlers, then the close
 * button and the bar taps.
 */
package game.mini_main;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DLetter;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MLetter extends MBase {

	ISprite mask, back,draw;
	IButton close;
	IViewport viewport;
	/**
	 * endPos is the largest scroll offset: total row height minus viewport height. For example, 5
	 * letters in a 400-px viewport give 5*112-400 = 160.
	 */
	int endPos;
	ISprite[] letters;
	MLetterDetail mLetterDetail;

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);

		back = new ISprite(RF.loadBitmap("letter/letter_back1.png"));
		back.setZ(1000);
		back.setXY((540 - back.width) / 2, (960 - back.height) / 2);

		close = new IButton(RF.loadBitmap("receive_break_0.png"), RF.loadBitmap("receive_break_1.png"));
		close.setZ(1001);
		close.setX(440);
		close.setY(back.y + 10);

		updateLetter();
		
		// The detail panel is created once here; it is initialised only when a bar is tapped and
		// is reused for every later tap.
		mLetterDetail = new MLetterDetail();
		
		rund = true;
	}
	
	public void updateLetter(){
		if(draw != null){
			draw.dispose();
		}
		if(viewport != null){
			for(int i=0;i<letters.length;i++){
				letters[i].dispose();
			}
			letters = null;
			viewport.dispose();
			viewport = null;
		}
		if(RV.letters.size()>0){
			Bitmap bk = RF.loadBitmap("letter/letter_bar.png");
			Bitmap bp = RF.loadBitmap("point.png");
			viewport = new IViewport(back.x, back.y + 95, back.width, back.height - 110);
			viewport.setZ(1010);
			letters = new ISprite[RV.letters.size()];
			for(int i=0;i<letters.length;i++){
				DLetter l = RV.letters.get(i);
				ISprite s = new ISprite(IBitmap.CBitmap(bk.getWidth(), bk.getHeight()), viewport);
				s.drawBitmap(bk, 0, 0, false);
				s.drawBitmap(bp, 455, 10, false);
				s.drawText("\\s[20]" + l.title + "（" + l.getTime() + "后过期）", 15, 10);
				String msg;
				// Previews longer than 60 characters are cut to 60 and end with an ellipsis; the
				// detail panel shows the full text.
				if(l.msg.length() > 60){
					msg = l.msg.substring(0,60);
					msg += "...";
				}else{
					msg = l.msg;
				}
				s.drawText("\\s[14]" + msg, 15, 45, true, 450);
				s.x = 8;
				// Rows are 112 px apart, the same step that endPos uses.
				s.y = i * 112;
				s.setZ(i);
				
				// The tag links the bar back to its DLetter, so a tap can open the matching
				// letter.
				s.tag = l;
				
				letters[i] = s;
			}
			
			endPos = letters.length * 112 - viewport.height;
			
			bk.recycle();
			bp.recycle();
		}else{
			draw = new ISprite(IBitmap.CBitmap(back.width, 50));
			draw.x = back.x;
			draw.y = back.y + 320;
			draw.setZ(1005);
			draw.drawText(RF.getSColor() + "\\s[20]没有可以阅读的邮件", 160, 0);
			draw.updateBitmap();
		}
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		
		// While the detail panel is open it takes the whole frame, so the list cannot be scrolled
		// or tapped underneath it.
		if (mLetterDetail.update())
			return true;
		
		if( viewport != null ){
			// If either scroll helper returns true the frame ends here, so a drag is not also
			// taken as a close click or a letter tap.
			if(RF.move_bar(viewport, endPos))return true;
			if(RF.auto_bar(viewport, endPos))return true;
		}

		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		
		if( viewport != null ){
			for(int i=0;i<letters.length;i++){
				if(letters[i].isSelected() && IInput.OnTouchUp){
					mLetterDetail.init(this, (DLetter)letters[i].tag);
				}	
			}
		}
		
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		if(draw != null){
			draw.dispose();
		}
		if(viewport != null){
			for(int i=0;i<letters.length;i++){
				letters[i].dispose();
			}
			letters = null;
			viewport.dispose();
			viewport = null;
		}
		rund = false;
	}
}
