/*
 * Drives the story scene's screen layer: fifty picture slots in one 540x960 viewport, a
 * full-screen flash sprite, a shake offset, a weather particle layer, a choice menu, the message
 * box and a score meter. The owning scene calls Update once per frame. Each call first advances
 * the pending score animation, then steps the choice, shake, flash and weather state, copies the
 * shake into the viewport offset and types the message text. Shake and flash are started by
 * StartShack and StatFlash and then decay inside that same pass. Clear resets everything for
 * reuse, while Dispose frees it and sets isDispose so later Update calls do nothing.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;
import game.scene.SStory;

import java.util.Random;

public class PCanvs {
    public IViewport viewport;
    public ISprite[] pics;
    /**
     * 1x1 placeholder bitmap shared by every empty picture slot and by hrNow; showHeart checks
     * against it before freeing hrNow's image.
     */
    private Bitmap nBitmap;
    public ISprite hrNow;
    public heart ht;
    boolean isDispose;
    public PMessage message;
    private Random rand;
    private ISprite flashSprite;
    private PWeather weather;
    /**
     * Current shake offset in pixels; updateViewPort copies it into the viewport with a random
     * sign on each axis.
     */
    private int Shake;
    private int ShakePower;
    private int ShakeSpeed;
    private int ShakeDuration;
    /**
     * Step multiplier for the shake. UpdateShack moves it by one for each frame the offset is past
     * twice the power, so the motion turns around gradually rather than bouncing.
     */
    private int ShakeDirection;
    /**
     * Frames left in the flash fade; 0 means no fade is running.
     */
    private int FlashDuration;
    public PChoice pChoice;
    SStory main;
    /**
     * Frames until the centred score image moves to the meter; -1 once that has run.
     */
    int waitHeart;
    /**
     * Running score total; the meter shows it as a fraction of 300.
     */
    int socre;

    public PCanvs(SStory m) {
        main = m;
        nBitmap = IBitmap.CBitmap(1, 1);
        rand = new Random();
        // A 10x10 bitmap that StatFlash stretches over the screen; z 8599 keeps it above the
        // message box and the meter.
        flashSprite = new ISprite(IBitmap.CBitmap(10, 10));
        flashSprite.setZ(8599);
        viewport = new IViewport(0, 0, 540, 960);
        pics = new ISprite[50];
        for (int i = 0; i < pics.length; i++) {
            pics[i] = new ISprite(nBitmap, viewport);
            pics[i].opacity = 0;
            // Each slot's z equals its index, so a higher slot draws over a lower one.
            pics[i].setZ(i);
            pics[i].visible = false;
        }
        message = new PMessage();
        pChoice = new PChoice();
        // The meter sits 70 plus 18 pixels in from the right edge of the 540-wide screen.
        ht = new heart(540 - 70 - 18, 10, 8000);
        hrNow = new ISprite(nBitmap);
        hrNow.setZ(8005);
        hrNow.visible = false;
        ShakeInit();
        FlashInit();
        WeatherInit();
        socre = 0;
    }

    public void Update() {
        if (isDispose == false) {
            // Counts down the 30 frames set by showHeart. At zero the image shrinks and fades
            // toward the meter and the meter is set once; -1 then stops further runs. Example:
            // socre 150 gives setValue(0.5). Because the field starts at 0, the first Update also
            // runs this branch once.
            if (waitHeart > 0) {
                waitHeart--;
            } else if (waitHeart == 0) {
                waitHeart = -1;
                hrNow.scaleTo(0.1f, 0.1f, 10);
                hrNow.slideTo(418 + 32, 10, 10);
                hrNow.fadeTo(0, 15);
                ht.setValue(socre * 1.f / 300.f);
            }
            pChoice.Update();
            UpdateShack();
            updateFalsh();
            UpdateWeather();
            // Runs after UpdateShack so the viewport takes this frame's shake value.
            updateViewPort();
            message.updateDraw();
        }
    }

    /**
     * Frees every sprite, bitmap and sub-component and nulls the fields, so this must be the last
     * call; Update checks isDispose, but other methods use the nulled fields.
     */
    public void Dispose() {
        for (int i = 0; i < pics.length; i++) {
            pics[i].dispose();
            pics[i] = null;
        }
        pics = null;
        flashSprite.dispose();
        flashSprite = null;
        pChoice.Dispose();
        pChoice = null;
        weather.dispose();
        weather = null;
        // nBitmap is recycled only after every sprite that shares it has been disposed.
        nBitmap.recycle();
        nBitmap = null;
        viewport.dispose();
        message.dispose();
        message = null;
        isDispose = true;
        ht.dispose();
        ht = null;
        hrNow.dispose();
        hrNow = null;
    }

    /**
     * Resets the layer for a new scene without freeing it: picture slots lose their bitmaps and
     * hide, shake and flash stop, and weather and the choice menu are rebuilt from scratch.
     */
    public void Clear() {
        for (ISprite s : pics) {
            s.opacity = 0;
            s.visible = false;
            s.setBitmap(null);
        }
        ShakeInit();
        FlashInit();
        weather.dispose();
        WeatherInit();
        pChoice.Dispose();
        pChoice = new PChoice();
        flashSprite.opacity = 0;
    }

    /**
     * Fades every picture slot out over 30 frames and closes any open choice; the message box is
     * left as it is.
     */
    public void FadeOut() {
        for (int i = 0; i < pics.length; i++)
            pics[i].fadeTo(0, 30);
        pChoice.CloseChoice();
    }

    /**
     * Shows the score image for this type centred on screen, adds value to socre and arms the
     * 30-frame wait that Update uses to move it to the meter.
     */
    public void showHeart(int type, int value) {
        // The shared placeholder must not be freed, so only an image loaded by an earlier call is
        // disposed.
        if (hrNow.getBitmap() != nBitmap)
            hrNow.disposeBitmap();

        hrNow.changelBitmap(RF.loadBitmap("mission/message/score_" + type + ".png"));
        hrNow.visible = true;
        hrNow.opacity = 1;
        hrNow.zoomX = 1;
        hrNow.zoomY = 1;

        // Centres using the new bitmap's size; the zoom is reset first because the previous run
        // left it at 0.1.
        hrNow.setXY((540 - hrNow.width) / 2, (960 - hrNow.height) / 2);
        socre += value;
        waitHeart = 30;
    }

    /**
     * 初始化震动
     */
    private void ShakeInit() {
        //震动
        ShakePower = 0;    //幅度
        ShakeSpeed = 0;    //速度
        ShakeDuration = 0;	//时间
        ShakeDirection = 1;
        Shake = 0;
    }

    public void FlashInit() {
        FlashDuration = 0;
    }

    /**
     * 开始震
     *
     * @param power    幅度 10为1倍
     * @param speed    速度
     * @param duration 时长 -1为持续 0为关闭
     */
    public void StartShack(int power, int speed, int duration) {
        // Only sets the parameters. UpdateShack produces the motion each frame, and Shake and
        // ShakeDirection keep their current values.
        ShakePower = power;    //幅度
        ShakeSpeed = speed;    //速度
        ShakeDuration = duration;//时间
    }

    /**
     * 开始天气效果
     *
     * @param type 类型
     */
    public void StartWeather(int type) {
        // Rebuilds the weather object first so the new type starts from fresh particles;
        // SetWeatherType needs the particle that Init creates.
        WeatherInit();
        weather.SetWeatherType(type);
    }

    public void UpdateWeather() {
        weather.update();
    }

    /**
     * 天气模块初始化
     */
    public void WeatherInit() {
        if (weather != null) {
            weather.dispose();
            weather = null;
        }
        weather = new PWeather(0, 40, 0, 0, viewport);
        weather.Init();
    }

    /**
     * 开始闪屏
     *
     * @param color 颜色
     * @param time  长
     */
    public void StatFlash(IColor color, int time) {
        // 540/10 and 960/10 stretch the 10x10 bitmap over the whole 540x960 screen.
        flashSprite.zoomX = 540 / 10;
        flashSprite.zoomY = 960 / 10;
        flashSprite.drawRect(flashSprite.GetRect(), color);
        flashSprite.updateBitmap();
        flashSprite.opacity = 1f;
        flashSprite.visible = true;
        FlashDuration = time;
    }

    /**
     * 震动处理
     */
    public void UpdateShack() {

        // Runs while time remains, while a shake is held with -1, or while the offset is still
        // non-zero. Example: power 10, speed 5 and direction 1 give delta 5. With duration 3 the
        // offset goes 5, then 10, then back to 0 once one frame is left, and the next call skips.
        if (ShakeDuration >= 1 || Shake != 0 || ShakeDuration == -1) {

            int delta = (int) (ShakePower * ShakeSpeed * ShakeDirection / 10.0f);
            // The product test stops the offset from crossing zero in one step; a crossing, or a
            // duration down to its last frame, snaps it to 0 instead.
            if ((ShakeDuration == -1 || ShakeDuration > 1) && Shake * (Shake + delta) >= 0)
                Shake += delta;
            else
                Shake = 0;

            // The bounds are twice the power, for example 20 and -20 for power 10.
            if (Shake > ShakePower * 2)
                ShakeDirection -= 1;
            if (Shake < -ShakePower * 2)
                ShakeDirection += 1;

            if (ShakeDuration >= 1)
                ShakeDuration -= 1;

            // Nudges a zero offset to 1 so the shake keeps moving while time remains.
            if (Shake == 0 && ShakeDuration >= 1)
                Shake = 1;
        }
    }

    //闪屏
    private void updateFalsh() {
        // Multiplying by (d-1)/d each frame gives a linear fade. With time 4 the opacity goes 1,
        // 0.75, 0.5, 0.25, 0.
        if (FlashDuration >= 1) {
            float d = (FlashDuration * 1.0f);

            flashSprite.opacity = flashSprite.opacity * (d - 1.0f) / d;
            FlashDuration--;
        }
    }

    /**
     * Score meter made of a back image, two fill images clipped by a small viewport, and a
     * percentage label; setValue moves the viewport so the fill shows from the bottom up.
     */
    public class heart {
        IViewport viewport;
        ISprite top1;
        ISprite top2;
        ISprite back;
        ISprite draw;
        int baseY;

        public heart(int x, int y, int z) {
            back = new ISprite(RF.loadBitmap("mission/message/score_back.png"));
            // The clip viewport is 20 pixels larger than the back image in each direction; only
            // its y changes later.
            viewport = new IViewport(x, y, back.width + 20, back.height + 20);
            top1 = new ISprite(RF.loadBitmap("mission/message/score_1.png"), viewport);
            top2 = new ISprite(RF.loadBitmap("mission/message/score_2.png"), viewport);
            draw = new ISprite(IBitmap.CBitmap(top1.width, top1.height));

            back.x = x;
            back.y = baseY = y;
            back.setZ(z);
            viewport.setZ(z + 1);
            draw.setZ(z + 2);

            draw.x = x;
            draw.y = baseY - 10;
            top1.setZ(1);
            top2.setZ(2);

            setValue(0);
            // In this mode every meter sprite is hidden, though setValue still updates them.
            if (RV.isFMission) {
                back.visible = false;
                viewport.visible = false;
                top1.visible = false;
                top2.visible = false;
                draw.visible = false;
            }
        }

        /**
         * Values above 1 are clamped. The viewport top drops by back.height*(1-v), and the fill
         * images are offset by the same amount so they stay fixed on screen. Example: back.height
         * 60 and v 0.5 put viewport.y at baseY+30 and top1.y at -30, showing the lower half.
         */
        public void setValue(float v) {
            if (v > 1)
                v = 1;
            viewport.y = (int) (baseY + back.height - back.height * v);
            top1.y = baseY - viewport.y;
            top2.y = baseY - viewport.y;
            // top2's opacity doubles as the stored value that updateDrawText turns into a
            // percentage.
            top2.opacity = v;
            updateDrawText();
        }

        public void updateDrawText() {
            draw.clearBitmap();
            // 0.5 becomes 50, drawn as "50%" centred on the fill image.
            int percent = (int) (top2.opacity * 100);
            Paint p = new Paint();
            p.setTextSize(18f);
            int w = IFont.GetWidth(percent + "%", p);
            int h = IFont.GetHeight(percent + " %", p);
            draw.drawText("\\s[18]" + percent + "%", (top1.width - w) / 2, (top1.height - h) / 2, 2, IColor.Black());
            draw.updateBitmap();
        }

        public void dispose() {
            back.dispose();
            top1.dispose();
            top2.dispose();
            draw.dispose();
            viewport.dispose();
        }
    }

    //视口震动偏移
    public void updateViewPort() {
        // Each axis gets the shake offset with a random sign, chosen from an even or odd draw, so
        // the screen jitters instead of sliding.
        int f = rand.nextInt(10);

        if (viewport.ox != 0 && viewport.oy != 0)
            Log.d("ox,oy", viewport.ox + "," + viewport.oy);

        viewport.ox = f % 2 == 0 ? Shake : Shake * -1;
        f = rand.nextInt(10);
        viewport.oy = f % 2 == 0 ? Shake : Shake * -1;
    }
}
