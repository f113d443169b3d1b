package meltera.rt;

/** A sound effect slot of IAnim. The game never gives it a sound, so there is nothing to play. */
public class ISound {
	public void play() {
	}
}
