/*
 * The constructor runs Bulid(args) then Init(). A subclass's field initialisers run only after
 * both have returned.
 */
package game.scene;

public class SBase {

	public SBase() {
		this((Object[]) null);
	}

	public SBase(Object... args) {
		Bulid(args);
		Init();
	}

	public void Bulid(Object... args) {
	}

	public void Init() {
	}

	public void update() {
	}

	public void dispose() {
	}
}
