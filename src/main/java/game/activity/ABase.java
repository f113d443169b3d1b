package game.activity;

import meltera.rt.IViewport;

import game.data.DActivityCof;
import game.scene.SActivity;

/**
 * A page of SActivity: it adds its sprites to the viewport it is given and is updated every frame.
 */
public abstract class ABase {
	public void setAct(DActivityCof.actItem act) {
	}

	public abstract void init(SActivity scene, IViewport viewport);

	public abstract void update();

	public abstract void dispose();
}
