/*
 * Creates the game canvas the first time the MIDlet starts and shows it on each start; quitApp
 * ends the MIDlet through the instance the constructor stores.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet
{
    public static MainMidlet instance;
    private GameCanvas canvas;

    public MainMidlet()
    {
        instance = this;
    }

    protected final void startApp()
    {
        // Reused on later starts, so resuming keeps the same canvas.
        if (canvas == null)
            canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
    }

    public static void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
