package game.data;

import meltera.rt.IRWFile;

/**
 * SMS and forum chats use the story layout and event codes; DSMS.DMapInfo is DStory.DMapInfo.
 */
public class DSMS extends DStory {
	public DSMS(IRWFile read) {
		super(read);
	}
}
