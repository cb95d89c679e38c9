/*
 * Shows a title until a key is pressed or 25 updates pass, then a music prompt; either soft key
 * starts the game, the right one leaving music off. start must run before getInstance returns a
 * screen.
 */
package core;

import javax.microedition.lcdui.Graphics;

public final class SplashScreen
{
    private static SplashScreen instance;
    private final Callback callback;
    private int ticks;
    private boolean asking;
    private boolean musicOn;

    private SplashScreen(Callback callback)
    {
        this.callback = callback;
    }

    public static void start(Callback callback)
    {
        instance = new SplashScreen(callback);
    }

    public static SplashScreen getInstance()
    {
        return instance;
    }

    public final boolean isMusicOn()
    {
        return musicOn;
    }

    public final void update()
    {
        if (!asking) {
            // ticks reaches 26 on the 26th update, the first to pass 25.
            asking = ++ticks > 25 || callback.isAnyKeyPressed();
        } else if (callback.isLeftSoftKeyPressed() || callback.isRightSoftKeyPressed()) {
            // With both soft keys down, the right one wins and music stays off.
            musicOn = !callback.isRightSoftKeyPressed();
            callback.startGame();
        }
    }

    public final void render(Graphics g)
    {
        g.setColor(0xffffff);
        if (!asking) {
            g.drawString("\u5361\u4e01\u8f66\u5927\u5192\u9669", 120, 150, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", 120, 150, Graphics.HCENTER | Graphics.TOP);
        g.drawString("\u662f", 4, 316, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("\u5426", 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
