package gamecenter;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game center's canvas: its thread runs the frames of the attached screens, its keys go to them. */
public class GameLoopCanvas extends Canvas implements Runnable {
	private static GameCanvasBase listener;
	public static boolean resumeRequested, paused, keyHeld, pointerHeld, eventFlag, pressed, released;
	/** The key waiting for the next frame, and the key of this frame: a game action or a soft key code. */
	public static Integer pendingEvent, lastEvent;
	public static Object pendingData;
	public static long startTime, lastEventTime;
	public static int eventCount;
	public static int leftSoftKeyCode = -6, rightSoftKeyCode = -7;
	public static String statusMessage;
	/** idleState until the canvas is first shown. */
	public static Object activeState, idleState;

	public GameLoopCanvas() {
		setFullScreenMode(true);
	}

	public static void attach(GameCanvasBase base) {
		listener = base;
	}

	/** This frame's key, 0 for none. */
	public static int key() {
		Integer k = lastEvent;
		return k == null ? 0 : k.intValue();
	}

	public void run() {
		// Stops once a resume is asked for or another canvas becomes displayCanvas.
		while (!resumeRequested && GameCenterCanvas.displayCanvas == this) {
			GameCanvasBase base = listener;
			if (base != null) {
				// The switch runs before this frame's key is taken, so handleCommand still sees
				// the previous frame's key.
				if (base.nextScreenId != base.screenId) {
					base.screenId = base.nextScreenId;
					base.loadTicks = 0;
					base.handleCommand(base.screenId);
				}
				// Taking and clearing under one lock keeps a key pressed in between. Only one key
				// waits per frame; a later press replaces an earlier one.
				synchronized (GameLoopCanvas.class) {
					lastEvent = pendingEvent;
					pendingEvent = null;
				}
				base.updateGameState();
				base.loadTicks++;
				repaint();
			}
			GameCanvasBase.frameTicks++;
			try {
				Thread.sleep(GameCanvasBase.frameDelay * 5);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		// Clears to black before the screens paint.
		g.fillRect(0, 0, getWidth(), getHeight());
		GameCanvasBase base = listener;
		if (base != null) {
			// Sizes are refreshed on every paint, so screens follow the canvas size.
			base.width = getWidth();
			base.height = getHeight();
			base.paintScreens(g);
		}
	}

	protected void showNotify() {
		activeState = this;
	}

	protected void keyPressed(int code) {
		int action = 0;
		try {
			// If the code has no game action or getGameAction throws, action stays 0, the value
			// for no key.
			action = getGameAction(code);
		} catch (Exception e) {
		}
		synchronized (GameLoopCanvas.class) {
			// Soft keys are kept as raw codes; all other keys become game actions.
			pendingEvent = new Integer(code == leftSoftKeyCode || code == rightSoftKeyCode ? code : action);
		}
	}
}
