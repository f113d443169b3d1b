/*
 * Wraps one particle emitter in the given viewport to show storm, rain or snow. Init must run
 * before SetWeatherType, because it loads the image sets and creates the particle that
 * SetWeatherType reconfigures. update then steps the particles each frame unless the type is 0,
 * and dispose recycles the images and the emitter.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IParticle;
import meltera.rt.IViewport;

import game.root.RF;

public class PWeather {
    private IViewport viewport;
    private int type;
    private Bitmap[] bitmap = null;
    private IParticle particle;
    private Bitmap null_bitmap;
    private Bitmap[] rainBitmaps;
    private Bitmap[] snowBitmaps;
    private Bitmap[] stormBitmaps;

    public PWeather(int t, int m, int x, int y, IViewport ov) {
        type = t;
        viewport = ov;
        null_bitmap = IBitmap.CBitmap(10, 10);
    }

    //Rain bitmaps
    private void rain_init() {
        rainBitmaps = new Bitmap[]{RF.loadBitmap("light/rain.png")};
    }

    //Snow bitmaps
    private void snow_init() {
        snowBitmaps = new Bitmap[]{RF.loadBitmap("light/snow.png")};
    }

    //Storm bitmaps
    private void storm_init() {
        stormBitmaps = new Bitmap[]{RF.loadBitmap("light/g1.png"),
                RF.loadBitmap("light/g2.png"),
                RF.loadBitmap("light/g3.png")};
    }


    //Set the type weather
    public void SetWeatherType(int ptype) {
        // The defaults of 10 particles and life 60 apply only to types 0 and 4.
        int count = 10;
        int life = 60;
        // Out of range leaves the particle as it is but sets type 0, so update stops stepping it.
        if (ptype < 0 || ptype > 4) {
            type = 0;
            bitmap = null;
            return;
        }
        type = ptype;
        // Types 1 to 3 select the storm, rain or snow images, each with its own count, life and
        // emitter settings.
        if (type == 1) {
            count = 20;
            life = 120;
            particle.dir = 0;
            bitmap = stormBitmaps;
        } else if (type == 2) {
            bitmap = rainBitmaps;
            count = 80;
            life = 60;
            particle.line = 960;
            particle.dir = 1;
        } else if (type == 3) {
            count = 40;
            life = 120;
            particle.dir = 1;
            particle.line = 960;
            bitmap = snowBitmaps;
        } else {
            bitmap = new Bitmap[]{null_bitmap};
        }
        // Types without images go back to the 10x10 placeholder particle.
        if (bitmap != null)
            particle.changeParticle(bitmap, count, life, 0, null);
    }

    //Initialization
    public void Init() {
        storm_init();
        snow_init();
        rain_init();
        // Starts as a single 10x10 placeholder particle confined to the 540x960 screen rect.
        particle = new IParticle(new Bitmap[]{null_bitmap}, 1, 1, 0, viewport);
        particle.rect = new Rect(0, 0, 540, 960);
    }

    //Update the particles
    public void update() {
        // Type 0 freezes the particles; the emitter itself still exists.
        if (type != 0)
            particle.update();
    }

    public void dispose() {
        // Only objects created by Init are freed, so a second call finds particle null and does
        // nothing.
        if (particle != null) {
            null_bitmap.recycle();
            null_bitmap = null;
            rainBitmaps[0].recycle();
            rainBitmaps = null;
            snowBitmaps[0].recycle();
            snowBitmaps = null;
            stormBitmaps[0].recycle();
            stormBitmaps[1].recycle();
            stormBitmaps[2].recycle();
            stormBitmaps = null;
            particle.dispose();
            particle = null;
        }
    }

}
