/*
 * Runs the story message box: a name bar with an optional portrait, a text area that types the
 * message out one character at a time, and a faint preview of the next character. talk sets up the
 * speaker and the message and turns inline escapes into single marker characters. updateDraw,
 * called every frame, consumes that text and acts on the markers for line breaks, colour changes
 * and the player's name. A touch release makes the rest of the message appear at once. fadeOut
 * hides the box and dispose frees its sprites.
 */
package game.story;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.RF;
import game.root.RV;

public class PMessage {
    public ISprite pointText;
    public ISprite face;
    public ISprite nameBack;
    public ISprite nameDraw;
    public ISprite faceback;
    public ISprite talkBack = new ISprite(RF.loadBitmap("mission/story/story_bar.png"));
    public ISprite talkDraw;
    public int speed;
    public String makeText;
    public String showText;
    IColor color;
    boolean isDrawAll;
    /**
     * Frames left before the next character is drawn; reset to speed after each draw.
     */
    public int speedTmp;
    /**
     * Pen position within talkDraw for the next character.
     */
    public int dx, dy;

    public PMessage() {
        talkBack.setZ(8000);
        // The box and its layers are anchored to the bottom of the 960-high screen, and z 8000 to
        // 8006 stacks them in order.
        talkBack.y = 960 - talkBack.height;
        talkDraw = new ISprite(IBitmap.CBitmap(540, talkBack.height - 40));
        talkDraw.setZ(8001);
        talkDraw.y = 960 - talkBack.height + 30;
        talkDraw.x = 15;
        nameBack = new ISprite(RF.loadBitmap("mission/story/name_bar.png"));
        nameBack.setZ(8002);
        nameBack.y = 960 - talkBack.height + 10;
        nameDraw = new ISprite(IBitmap.CBitmap(nameBack.width, nameBack.height));
        nameDraw.setZ(8003);
        nameDraw.y = nameBack.y;
        pointText = new ISprite(IBitmap.CBitmap(50, 50));
        pointText.setZ(8004);
        // Half transparent and shrunk, so the next-character preview reads as a hint.
        pointText.opacity = 0.5f;
        pointText.zoomX = 0.8f;
        pointText.zoomY = 0.8f;

        faceback = new ISprite(RF.loadBitmap("mission/story/story_face.png"));
        faceback.setZ(8005);
        faceback.y = 960 - talkBack.height - faceback.height;
        faceback.visible = false;
    }

    /**
     * Frees the previous portrait. A new one is shown only when the name is not in the fixed list
     * below, has an entry in RV.face and RF.getFace returns a bitmap; otherwise the frame is
     * hidden.
     */
    public void drawface(String name) {
        if (face != null) {
            face.dispose();
            face = null;
        }
        final String[] str = {"男孩", "尼坤", "世勋", "伯贤", "灿烈", "林静茵", "卓娪"};
        for (int i = 0; i < str.length; i++) {
            if (name.equals(str[i])) {
                faceback.visible = false;
                return;
            }
        }

        if (RV.face.get(name) == null) {
            faceback.visible = false;
        } else {
            Bitmap bmp = RF.getFace(name);
            if (bmp != null) {
                face = new ISprite(bmp);
                // Offset 3 pixels inside the frame and one z above it.
                face.x = faceback.x + 3;
                face.y = faceback.y + 3;
                face.setZ(8006);
                faceback.visible = true;
            } else {
                faceback.visible = false;
            }
        }
    }

    public void drawName(String name) {
        // An empty name hides the name bar; it is still drawn as empty text.
        if (name.length() <= 0) {
            nameDraw.visible = false;
            nameBack.visible = false;
        } else {
            nameDraw.visible = true;
            nameBack.visible = true;
        }
        // The escape \p or \P marks the player: the player's name is shown and no portrait.
        if (name.equals("\\p") || name.equals("\\P")) {
            name = RV.User.name;
            faceback.visible = false;
            if (face != null)
                face.visible = false;
        } else {
            drawface(name);
        }
        nameDraw.x = nameBack.x;
        nameDraw.paint.setTextSize(20f);
        int w = IFont.GetWidth(name, nameDraw.paint);
        int h = IFont.GetHeight(name, nameDraw.paint);
        nameDraw.clearBitmap();
        // Centred using the width and height measured at size 20.
        nameDraw.drawText(RF.getSColor() + "\\s[20]" + name, (nameDraw.width - w) / 2, (nameDraw.height - h) / 2);
        nameDraw.updateBitmap();
    }

    //检查是否在显示
    public boolean isShowing() {
        return showText.length() > 0;
    }

    //文本更新
    public void updateDraw() {

        // Example: talk sets speed and speedTmp to 3, so the count goes 3, 2, 1, 0 and one
        // character is drawn on every fourth call.
        if (showText != null && showText.length() > 0) {
            if (speedTmp <= 0) {
                speedTmp = speed;
                // A touch release switches to draw-all mode for the rest of this message, so the
                // loop below empties showText in one pass.
                if (IInput.OnTouchUp) {
                    isDrawAll = true;
                    pointText.visible = false;
                }
                while (showText.length() > 0) {
                    talkDraw.paint.setColor(RF.getUColor().CColor());
                    String one = showText.substring(0, 1);
                    showText = showText.substring(1, showText.length());
                    char c = one.toCharArray()[0];
                    // Marker 200, from \N, starts a new line.
                    if (c == 200) {
                        dy += IFont.GetHeight(one, talkDraw.paint) * IVal.Space;
                        dx = 0;
                    } else if (c == 201) {
                        String[] returnS = TextToTemp(showText, "[", "]", "\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
                        color = new IColor(returnS[0]);
                        showText = returnS[1];
                    } else if (c == 300) {
                        showText = RV.User.name + showText;
                        break;
                    } else {
                        talkDraw.drawText(one, dx, dy, color, 20f);
                        talkDraw.paint.setTextSize(20f);
                        if (showText.length() > 0) {
                            int w = IFont.GetWidth(showText.substring(0, 1), talkDraw.paint);
                            dx += IFont.GetWidth(one, talkDraw.paint);
                            // Wraps when the next character would come within 30 pixels of the
                            // right edge; the line height is the character height times
                            // IVal.Space.
                            if (dx + w >= talkDraw.width - 30) {
                                dx = 0;
                                dy += IFont.GetHeight(one, talkDraw.paint) * IVal.Space;
                            }
                        }

                        // The preview sits just after the last drawn character.
                        pointText.x = talkDraw.x + dx + 4;
                        pointText.y = talkDraw.y + dy + 4;
                    }
                    if (!isDrawAll)
                        break;
                }
                pointText.visible = true;
                pointText.clearBitmap();
                pointText.drawText(findNextText(), 0, 0, RF.getUColor(), 20f);
                pointText.updateBitmap();

                talkDraw.updateBitmap();
            } else {
                speedTmp--;
            }
        }
    }

    /**
     * Scans a copy of showText with the same marker rules as updateDraw, skipping line breaks,
     * colour blocks and 300 markers. It returns the first printable character, or an empty string
     * if none is left.
     */
    public String findNextText() {
        String s = "";
        String sn = new String(showText);
        while (sn.length() > 0) {
            String one = sn.substring(0, 1);
            sn = sn.substring(1, sn.length());
            char c = one.toCharArray()[0];
            if (c == 200)
                continue;
            else if (c == 201) {
                String[] returnS = TextToTemp(sn, "[", "]", "\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
                sn = returnS[1];
            } else if (c != 300) {
                s = one;
                break;
            }
        }
        return s;
    }

    //开始显示文本
    public void talk(String name, String msg) {

        // drawName runs first because it sets nameBack's visibility, which decides below whether
        // the text area starts 65 or 20 pixels into the box.
        drawName(name);

        makeText = msg;
        // Player and nickname escapes are replaced before TextAnalysis; \o and \O fall back to the
        // name when the nickname is empty.
        makeText = makeText.replace("\\P", RV.User.name);
        makeText = makeText.replace("\\p", RV.User.name);
        makeText = makeText.replace("\\o", RV.User.nickname.length() > 0 ? RV.User.nickname : RV.User.name);
        makeText = makeText.replace("\\O", RV.User.nickname.length() > 0 ? RV.User.nickname : RV.User.name);
        talkDraw.clearBitmap();
        showText = TextAnalysis(makeText);

        talkBack.visible = true;
        dx = 0;
        dy = 0;
        isDrawAll = false;
        color = RF.getUColor();
        speed = 3;
        speedTmp = speed;
        if (nameBack.visible)
            talkDraw.y = 960 - talkBack.height + 65;
        else
            talkDraw.y = 960 - talkBack.height + 20;
        talkBack.visible = true;
        talkDraw.visible = true;

    }

    //隐藏消息框
    public void fadeOut() {
        talkBack.visible = false;
        talkDraw.visible = false;
        nameBack.visible = false;
        nameDraw.visible = false;
        faceback.visible = false;
        if (face != null) face.visible = false;
    }

    //文本解析
    private String TextAnalysis(String str) {
        // Each escape becomes one marker character; the colour marker keeps its bracket so
        // TextToTemp can read it.
        String s = new String(str);
        s = s.replaceAll("\\\\[Nn]", CharToAScII(200));
        s = s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]", CharToAScII(201) + "[$1]");
        s = s.replaceAll("\\\\[Pp]", CharToAScII(300));
        return s;
    }

    private String CharToAScII(int num) {
        return String.valueOf((char) num);
    }

    /**
     * Returns the text between the first s and the first e, with spaces removed and full-width
     * commas turned into ASCII ones, together with the rest of the text. The rest is cut by
     * length, so s must be the first character. Example: "[255,0,0]abc" gives "255,0,0" and "abc".
     */
    private String[] TextToTemp(String maintext, String s, String e, String rex) {
        String tmp = maintext.substring(maintext.indexOf(s) + 1, maintext.indexOf(e));
        String s1 = maintext.substring(tmp.length() + s.length() + e.length(), maintext.length());
        return new String[]{tmp.replaceAll(rex, "$1").replaceAll(" ", "").replaceAll("，", ","), s1};
    }

    public void dispose() {
        nameBack.dispose();
        nameDraw.dispose();
        talkBack.dispose();
        talkDraw.dispose();
        pointText.dispose();
        faceback.dispose();
        if (face != null) face.dispose();
    }
}
