package meltera.rt;

import android.graphics.Bitmap;

import java.util.List;

/** A radio box: the first image when checked, the second when not. A tap checks it and unchecks its group. */
public class ICheck extends IButton {
	public boolean mouseOn;
	private boolean checked;
	private List<ICheck> group;

	public ICheck(Bitmap checkedImg, Bitmap uncheckedImg, String title, IViewport vp, boolean checked) {
		super(checkedImg, uncheckedImg, title, vp, false);
		this.checked = checked;
		show();
	}

	@Override
	void show() {
		Bitmap b = checked ? b0 : b1;
		if (back.getBitmap() != b)
			back.setBitmap(b);
	}

	/** mouseOn is true only in the frame this box was tapped. */
	@Override
	public boolean update() {
		mouseOn = super.update();
		if (mouseOn)
			clickBox();
		return mouseOn;
	}

	public void setOtherCheck(List<ICheck> group) {
		this.group = group;
	}

	public void clickBox() {
		if (group != null)
			for (ICheck c : group) {
				c.checked = false;
				c.show();
			}
		checked = true;
		show();
	}
}
