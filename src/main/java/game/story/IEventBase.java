package game.story;

/** One story event: Init when it starts, Update each frame until IsFinish. */
public abstract class IEventBase {
	public abstract boolean Init();

	public boolean Finish() {
		return true;
	}

	public void Update() {
	}

	public boolean IsFinish() {
		return Finish();
	}
}
