/*
 * Forms the base of popup windows. rund marks one as open, and update returns true when the window
 * took the frame.
 */
package game.root;

public abstract class MBase {
	public boolean rund;

	public boolean update() {
		return false;
	}
}
